/*
 * Screen for writing a new activity-feed post: the user types text and may attach one picture from
 * the gallery or the camera, then submits from the options menu. A picked or captured image is
 * scaled to about 1024 px, turned upright, shown in place of the upload prompt and saved as
 * feed_media.jpg in private app storage. Submitting starts HttpRequestService, and its SUBMIT_FEED
 * broadcast stores the returned feed in the local database. If an image was attached,
 * UploadFeedMedia is then started with that file. The UPLOAD_FEED_MEDIA broadcast stores the media
 * row, and both paths end by leaving the screen.
 */
package com.quaverix.event.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.UploadFeedMedia;
import com.quaverix.event.storage.ActivityFeedMiceDBAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedCreateNewFeedFragment extends Fragment {
    /**
     * Last image chosen or captured, already scaled and rotated; it is recycled when the screen
     * closes.
     */
    Bitmap selectedBitmap;
    Context mContext;
    /**
     * Read from the fragment arguments in onCreate; selectedAttendeeId goes with both the feed
     * submit and the media upload, selectedEventId only with the submit.
     */
    String selectedEventId,selectedAttendeeId;
    /**
     * Request codes 301 and 302 route onActivityResult to the gallery branch or the camera branch,
     * so they must stay distinct.
     */
    private static final int SELECT_FEED_MEDIA = 301;
    ImageView imageViewFeedMedia;
    /**
     * Name of the single private file the chosen image is saved under; each new pick overwrites
     * it, and uploadFeedMedia rebuilds the same path from getFilesDir().
     */
    public static final String feedMedia = "feed_media.jpg";
    LinearLayout linearLayoutUploadPicture ;
    private static final int REQUEST_IMAGE_CAPTURE = 302;
    /**
     * Content URI given to the camera app as its output target; takenPhoto is the same file as a
     * plain path, used later to read the capture and its EXIF data.
     */
    private Uri mImageUri;
    File takenPhoto;

    View rootView;
    ResponseReceiver mResponseReceiver;
/**
 * Set once an image has been stored; decides whether a successful submit is followed by a media
 * upload or closes the screen at once.
 */
boolean isNewFeedWithImage = false;

    EditText editTextFeed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context used for broadcasts, services, files and toasts; registering and
        // unregistering must go through the same LocalBroadcastManager it yields.
        mContext = getActivity().getApplicationContext();

        // Both ids are read from the arguments bundle; getArguments() returns null if the fragment
        // was created without one, and this line would then throw.
        selectedEventId =  getArguments().getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId =  getArguments().getString("com.quaverix.event.selectedAttendeeId");

        // The two actions differ in their prefix, "quaverix" and "miceapp". Each one must match
        // the sender's action string exactly, so neither can be changed alone.
        IntentFilter dexIF = new IntentFilter(
                "com.quaverix.event.SUBMIT_FEED");
        IntentFilter iF = new IntentFilter(
                "com.miceapp.event.UPLOAD_FEED_MEDIA");
        mResponseReceiver = new ResponseReceiver();

        // One receiver serves both actions, and onReceive tells them apart by the intent action.
        // It stays registered from here until onDestroy, so results still arrive while the
        // fragment is stopped.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, dexIF);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, iF);

        // An empty builder yields a VM policy with no checks enabled, and it replaces any VM
        // policy set earlier for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.pop_feed_create_new, container,
                false);
        // Required for onCreateOptionsMenu to be called, which supplies the submit item.
        setHasOptionsMenu(true);
        getActivity().setTitle("New Feed");
        linearLayoutUploadPicture = (LinearLayout)rootView.findViewById(R.id.upload_image_layout);
        linearLayoutUploadPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBottomSheetAddPhotoTakePhoto();
            }
        });

        imageViewFeedMedia = (ImageView) rootView.findViewById(R.id.new_feed_selected_photo);
        // The preview opens the same picker as the prompt, so tapping a chosen image lets the user
        // replace it.
        imageViewFeedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBottomSheetAddPhotoTakePhoto();
            }
        });

        editTextFeed = (EditText) rootView.findViewById(R.id.new_feed_edit_text);

        return rootView;
    }

    private void chooseProfilePic() {
        // Gallery pick; the result arrives in onActivityResult under SELECT_FEED_MEDIA, with the
        // image URI in data.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent,SELECT_FEED_MEDIA);
    }

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The temp file is created to get a unique name under the external .temp folder and is
            // then deleted, so the path passed as EXTRA_OUTPUT holds nothing until the camera
            // writes it.
            takenPhoto = createTemporaryFile("picture", ".jpg");
            takenPhoto.delete();
            // The authority must match a FileProvider the app declares; if none matches,
            // getUriForFile throws and the catch below shows the SD card toast. A failure in
            // createTemporaryFile ends there too.
            mImageUri = FileProvider.getUriForFile(mContext, "com.quaverix.event.provider", takenPhoto);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // If no app handles image capture, nothing happens and no message is shown.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                if (ContextCompat
                        .checkSelfPermission(mContext,
                                Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 5 pairs with the case in onRequestPermissionsResult, which
                    // calls takePhoto again once the camera permission is granted, creating a
                    // fresh temp file.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            5);
                } else {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        } catch (Exception e) {
            Toast.makeText(mContext,"Please check your SD card. take photo require SD card" , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Other request codes are ignored, and a denial leaves the screen without any message.
        switch (requestCode) {
            case 5:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unregister call removes the receiver from both actions registered in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mResponseReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery path: decodeUri subsamples the image and rotates it by the media store
        // orientation. A cancelled pick has a result code other than RESULT_OK and leaves the
        // current image unchanged.
        if (requestCode == SELECT_FEED_MEDIA && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            try {
                selectedBitmap = decodeUri(selectedImageUri);
                storeFileMedia(selectedBitmap,mContext);
                imageViewFeedMedia.setImageBitmap(selectedBitmap);
                imageViewFeedMedia.setVisibility(View.VISIBLE);
                // The preview replaces the upload prompt, and the flag below makes a later submit
                // also upload the stored file.
                linearLayoutUploadPicture.setVisibility(View.GONE);
                isNewFeedWithImage=true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            try {
                Uri selectedImageUri = Uri.fromFile(takenPhoto);
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                selectedBitmap = resizeBitmap(bitmap);
                ExifInterface ei = new ExifInterface(takenPhoto.getAbsolutePath());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Only the three pure rotations are handled; mirrored or undefined EXIF values
                // leave the bitmap as decoded.
                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        selectedBitmap= rotateImage(selectedBitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        selectedBitmap  = rotateImage(selectedBitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        selectedBitmap   = rotateImage(selectedBitmap, 270);

                }
                // Saved after rotation, so the uploaded file matches what the preview shows.
                storeFileMedia(selectedBitmap, mContext);
                imageViewFeedMedia.setImageBitmap(selectedBitmap);
                imageViewFeedMedia.setVisibility(View.VISIBLE);
                linearLayoutUploadPicture.setVisibility(View.GONE);
                isNewFeedWithImage=true;
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
    /**
     * Returns a new bitmap rotated clockwise by angle degrees. createBitmap sizes the result to
     * the rotated bounds, so 90 or 270 swaps width and height; for example, 1024x768 becomes
     * 768x1024.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Creates a uniquely named empty file under the external files dir's .temp folder, making the
     * folder if needed. getExternalFilesDir returns null when external storage is unavailable, and
     * that throws here into the caller's catch.
     */
    private File createTemporaryFile(String part, String ext) throws Exception
    {
        File tempDir= mContext.getExternalFilesDir(null);
        tempDir=new File(tempDir.getAbsolutePath()+"/.temp/");
        if(!tempDir.exists())
        {
            tempDir.mkdirs();
        }
        return File.createTempFile(part, ext, tempDir);
    }
    /**
     * Scales so the longer side is exactly 1024 px while keeping the aspect ratio, and smaller
     * images are scaled up. Example: 4000x3000 gives a = 3.90625 and so 1024x768; 600x800 gives a
     * = 0.78125 and so 768x1024. A square image takes the height branch with the same result.
     */
    private Bitmap resizeBitmap(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        float a;
        // scale so that the longer side becomes 1024 px
        if (width > height) {
            a = width / 1024f;
        }else {
            a = height / 1024f;
        }

        int newWidth = Math.round(width / a);
        int newHeight = Math.round(height / a);
        return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
    }

    /**
     * Decodes a content URI at reduced size, then rotates it by the orientation column the media
     * store reports for it.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions. It consumes its stream, so the second decode
        // opens a new one.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage), null,o);
        final int REQUIRED_SIZE = 1024;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves while both halves stay at or above 1024, giving a power-of-two sample size.
        // Example: 4000x3000 halves once to 2000x1500 (scale 2), then stops because 1000 < 1024; a
        // 1500x1000 image keeps scale 1. No further resizing follows, so the decoded sides may
        // exceed 1024.
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // With inSampleSize 2, the decoder keeps every second pixel in each direction, so a
        // 4000x3000 image comes out near 2000x1500.
        Bitmap b1 = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage), null, o2);


        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        Cursor cur = mContext.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
        // If the query returns no row, the image is not rotated.
        int orientation = 0;
        if (cur != null && cur.moveToFirst()) {
            orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
        }
        if (cur != null) {
            cur.close();
        }

        Matrix matrix = new Matrix();
        // The orientation column holds degrees, for example 90, so it is used directly as the
        // rotation angle, and 0 leaves the image unrotated.
        matrix.postRotate(orientation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(),  b1.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_create_new, menu);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The submit item is hidden while EventDetailActivity's drawer is open; this reads that
        // activity's static drawer fields, which must already be set when the menu is prepared.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout
                .isDrawerOpen(EventDetailActivity.mDrawerList);

        menu.findItem(R.id.create_new_submit).setVisible(!drawerOpen);



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.create_new_submit) {
            // Any non-empty text is accepted, including text that is only spaces; an empty box
            // shows a toast and sends nothing.
            if(editTextFeed.getText().toString().length()>0){

                createNewFeed(editTextFeed.getText().toString());
            }else{
                Toast.makeText(mContext,
                        mContext.getString(R.string.empty_feed), Toast.LENGTH_SHORT)
                        .show();

            }



        }
        // The superclass result is returned even when the submit item was handled here.
        return super.onOptionsItemSelected(item);

    }


    /**
     * Sends the text to HttpRequestService under the submit_activity_feed action with type
     * attendee; the answer comes back as the SUBMIT_FEED broadcast handled in ResponseReceiver.
     */
    void createNewFeed(String feeds){
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent msgIntent = new Intent(mContext,
                    HttpRequestService.class);
            msgIntent.setAction("submit_activity_feed");
            msgIntent.putExtra("com.quaverix.event.selectedEventId",selectedEventId);
            msgIntent.putExtra("com.quaverix.event.selectedAttendeeId",selectedAttendeeId);
            msgIntent.putExtra("feeds", feeds);
            msgIntent.putExtra("type", "attendee");
            mContext.startService(msgIntent);

            // Inputs are locked once the request has started, so the text and image cannot change
            // while the post is sent; without a network nothing is sent and they stay enabled.
            editTextFeed.setEnabled(false);
            imageViewFeedMedia.setEnabled(false);
            linearLayoutUploadPicture.setEnabled(false);

            Toast.makeText(mContext,
                    mContext.getString(R.string.uploading_new_feed), Toast.LENGTH_SHORT)
                    .show();

        }else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts UploadFeedMedia with the saved feed_media.jpg and the new feed's id; its result comes
     * back as the UPLOAD_FEED_MEDIA broadcast. Without a network only a toast is shown.
     */
    void uploadFeedMedia(String feedId){
        if (LocalUtil.isNetworkAvailable(mContext)) {
            String feedMediaPath = mContext.getFilesDir().toString() + File.separator
                    + feedMedia;
            Intent msgIntent = new Intent(mContext, UploadFeedMedia.class);
            msgIntent.setAction("uploadFeedMediaRequest");
            msgIntent.putExtra("feedMediaPath", feedMediaPath);
            msgIntent.putExtra("attendee_id", selectedAttendeeId);
            msgIntent.putExtra("feedId", feedId);
            msgIntent.putExtra("caption", "");

            mContext.startService(msgIntent);


        }else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into the app's private files, replacing any
     * earlier feed_media.jpg. Because it is static it needs the context passed in, and a write
     * error is only logged.
     */
    public static void storeFileMedia(Bitmap bitmapImage,Context mContext) {
        FileOutputStream fos;
        try {
            fos = mContext.openFileOutput(feedMedia,
                    Context.MODE_PRIVATE);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the feed fields from the response's EventActivityFeed object and the poster's names
     * from EventAttendee into a new database row. A missing key throws JSONException, which is
     * logged and skips the insert; the database is closed either way.
     */
    void storeFeedToDb(JSONObject jsonObject) {
        ActivityFeedMiceDBAdapter db = new ActivityFeedMiceDBAdapter(
                mContext);
        db.open();


        try {
            db.insertFeedRow(jsonObject.getJSONObject("EventActivityFeed")
                            .getString("id"),
                    jsonObject.getJSONObject(
                            "EventActivityFeed").getString(
                            "event_id"), jsonObject
                            .getJSONObject("EventActivityFeed")
                            .getString("event_attendee_id"), jsonObject
                            .getJSONObject("EventActivityFeed")
                            .getString("type"), jsonObject.getJSONObject(
                            "EventActivityFeed").getString(
                            "feeds"), jsonObject.getJSONObject(
                            "EventActivityFeed").getString(
                            "action_timestamp"), jsonObject
                            .getJSONObject("EventActivityFeed")
                            .getString("is_shown"), jsonObject
                            .getJSONObject("EventAttendee")
                            .getString("username"), jsonObject
                            .getJSONObject("EventAttendee")
                            .getString("first_name"), jsonObject
                            .getJSONObject("EventAttendee").getString(
                            "middle_name"), jsonObject.getJSONObject(
                            "EventAttendee").getString("last_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Inserts the media row from the upload response's EventActivityFeedMedia object, then closes
     * the screen; this is the final step when an image was attached. A missing key skips the
     * insert, but the screen still closes.
     */
    void storeMediaToDb(JSONObject jsonObject) {
        ActivityFeedMiceDBAdapter db = new ActivityFeedMiceDBAdapter(
                mContext);
        db.open();
        try {
            db.insertFeedMediaRow(jsonObject.getJSONObject("EventActivityFeedMedia")
                            .getString("id"),
                    jsonObject.getJSONObject(
                            "EventActivityFeedMedia").getString(
                            "event_activity_feed_id"), jsonObject
                            .getJSONObject("EventActivityFeedMedia")
                            .getString("caption"), jsonObject
                            .getJSONObject("EventActivityFeedMedia")
                            .getString("media_id"), jsonObject.getJSONObject(
                            "EventActivityFeedMedia").getString(
                            "media_type"), jsonObject.getJSONObject(
                            "EventActivityFeedMedia").getString(
                            "action_timestamp"), jsonObject.getJSONObject(
                            "EventActivityFeedMedia").getString(
                            "action_timestamp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();
        closeCreateNewFeed();

    }
    /**
     * Hides the keyboard, frees the preview bitmap and leaves through the activity's back
     * handling. A recycled bitmap can no longer be drawn, so this must be the last use of
     * selectedBitmap.
     */
    void closeCreateNewFeed(){
        LocalUtil.hideKeyboard(rootView, mContext);
        if (selectedBitmap != null) {
            selectedBitmap.recycle();
        }
        getActivity().onBackPressed();
    }
    /**
     * Handles both result broadcasts registered in onCreate and continues the flow that
     * createNewFeed started.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    "com.quaverix.event.SUBMIT_FEED")) {
                // The extra key must match the sender's key exactly; the result JSON holds the
                // saved feed under data.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    String feedId = jsonObject.getJSONObject("EventActivityFeed").getString("id");
                    // A successful submit is stored first. After that, the attached image is
                    // uploaded, or the screen closes at once if there is none. A parse failure is
                    // only logged, and the screen stays open.
                    if(feedId!= null){
                        storeFeedToDb(jsonObject);
                        if(isNewFeedWithImage){
                            uploadFeedMedia(feedId);
                        }else{
                            closeCreateNewFeed();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (intent.getAction().equals(
                    "com.miceapp.event.UPLOAD_FEED_MEDIA")) {
                // The extra key must match the sender's key exactly; the media row is read from
                // the status object of the result.
                String result = intent
                        .getStringExtra("om.miceapp.event.REQUEST_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    try {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("status");
                        storeMediaToDb(jsonObject2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Shows a full-width dialog at the bottom of the screen with two choices, picking from the
     * gallery or taking a photo. Each choice dismisses the dialog before starting its intent.
     */
    void openBottomSheetAddPhotoTakePhoto() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_add_photo_take_pic, null);
        TextView textViewAdd = (TextView) view.findViewById(R.id.dialog_bottom_sheet_add_photo);
        TextView textViewTakePic = (TextView) view.findViewById(R.id.dialog_bottom_sheet_take_pic);

        textViewAdd.setText(getString(R.string.bottom_sheet_add_photo));
        textViewTakePic.setText(getString(R.string.bottom_sheet_take_pic));

        // These listeners stay registered, so every layout pass reapplies the icon at 50x50 px.
        // setBounds is required because setCompoundDrawables draws the drawable with its bounds as
        // given.
        final ViewTreeObserver cb1 = textViewAdd.getViewTreeObserver();
        cb1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable buttonDrawable = ContextCompat.getDrawable(mContext, R.drawable.picture);
                buttonDrawable.setBounds(0, 0, 50, 50);
                textViewAdd.setCompoundDrawables(buttonDrawable, null, null, null);
            }
        });
        final ViewTreeObserver cb2 = textViewTakePic.getViewTreeObserver();
        cb2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable buttonDrawable = ContextCompat.getDrawable(mContext, R.drawable.camera);
                buttonDrawable.setBounds(0,0,50,50);
                textViewTakePic.setCompoundDrawables(buttonDrawable, null, null, null);
            }
        });


        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Set after setContentView, so the window spans the full width and wraps its height.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                chooseProfilePic();
            }
        });
        textViewTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                takePhoto();
            }
        });

    }

}
