/*
 * Shows an attendee's badge for one event. It reads a row from the local event database for the
 * selected event, fills in the name, company and country text, draws the attendee code as a QR
 * image and shows a profile picture. onCreate must run before onCreateView, because it opens the
 * database, builds the image loader and registers the upload receiver; onDestroy unregisters that
 * receiver and closes the database. Tapping the picture starts an image picker, and the chosen
 * image is scaled, rotated, saved to internal storage and handed to an upload service. The
 * service's broadcast reply is written into the Firebase users tree. A toolbar spinner swaps this
 * fragment for the contact fragment.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.UploadProfilePic;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.util.ImageLoader;
import com.quaverix.event.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeFragment extends Fragment {

    /**
     * Request code matched in onActivityResult to recognise the picker's result.
     */
    private static final int SELECT_PHOTO = 300;

    /**
     * The text "null", not a Java null, marks a missing URL; assignData tests for that text.
     */
    String imageURL = "null";
    ImageLoader imageLoader;

    private Tracker mTracker;

    /**
     * Name of the picture file in the app's private files directory. storeProfilePic writes it,
     * checkProfilePic reads it, and uploadProfilePic passes its full path to the upload service.
     */
    public final static String profilePic = "profile_pic.jpg";

    ImageView imageViewAttendeeQRCode, imageViewProfilePic;

    TextView textViewAttendeeInfoCaption, textViewAttendeeCodeCaption, textViewAttendeeFullName, textViewAttendeeComapnyName, textViewAttendeeCountry;
    Spinner menuSpinner;
    private Context mContext;
    /**
     * Set only by a touch on the spinner, so the selection callback that fires when the adapter is
     * first attached does not navigate.
     */
    private boolean userSelect = false;

    final int menuSelectedPos = 0;

    /**
     * Spinner entry text that leads to the contact screen; it is compared against the selected
     * item's string.
     */
    private final String contact = "contact";

    private String eventAttendeeId;

    private ResponseReceiver mResponseReceiver;

    EventDBAdapter eventDB;
    private String selectedEventId;

    /**
     * Built when the fragment object is constructed. refUsers is the users node under which
     * updateProfileToFirebase writes users, event id, attendee id, photo_URL.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

    DatabaseReference refUsers = ref.child("users");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept rather than the activity, so the receiver, database
        // adapter and image loader are tied to a context that outlives this activity.
        mContext = getActivity().getApplicationContext();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();


        // The arguments must carry both keys; a fragment created without arguments fails here on
        // the null bundle.
        Bundle bundle = this.getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        eventAttendeeId = bundle.getString("attendee_id");
        // Opened here and closed in onDestroy; assignData, called from onCreateView, relies on it
        // being open.
        openDB();

        imageLoader = new ImageLoader(mContext);

        // Construct an IntentFilter
        IntentFilter filter = new IntentFilter("com.miceapp.event.UPLOAD_PROFILE_PIC");

        // Get a local broadcast manager instance
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);

        // Create a new ResponseReceiver
        mResponseReceiver = new ResponseReceiver();

        // Register the receiver with the intent filter object
        manager.registerReceiver(mResponseReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.attendee_fragment, container, false);


        textViewAttendeeInfoCaption = (TextView) view.findViewById(R.id.attendee_info_caption);
        textViewAttendeeCodeCaption = (TextView) view.findViewById(R.id.attendee_code_caption);
        textViewAttendeeFullName = (TextView) view.findViewById(R.id.attendee_full_name_tv);
        textViewAttendeeComapnyName = (TextView) view.findViewById(R.id.attendee_company_name_tv);
        textViewAttendeeCountry = (TextView) view.findViewById(R.id.attendee_country_tv);
        imageViewAttendeeQRCode = (ImageView) view.findViewById(R.id.attendee_qr_code);
        imageViewProfilePic = (ImageView) view.findViewById(R.id.profile_image_view);
        imageViewProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseProfilePic();
            }
        });


        // Needs the text and image views above to be looked up first, since it writes into them.
        assignData();


        ArrayList<ImageView> imageViewArray = new ArrayList<ImageView>();
        imageViewArray.add((ImageView) view.findViewById(R.id.attendee_profile_info_image));
        imageViewArray.add((ImageView) view.findViewById(R.id.attendee_profile_qr_code_image));

        // Tints the two section icons with the event's theme colour.
        Utils.SetupStaticImageColor(imageViewArray, EventDetailActivity.themeColor, mContext);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; both go through the application context, so the
        // same manager instance is addressed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        closeDB();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("ProfileFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adds a spinner as the action view of a menu item. Its adapter paints the collapsed text
     * white and paints drop-down rows in the theme colour, or in forest green when that colour is
     * the text "null".
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fav_menu, menu);

        // add spinner
        MenuItem item = menu.findItem(R.id.action_map_spinner);
        menuSpinner = (Spinner) item.getActionView();
        ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                mContext.getResources().getStringArray(R.array.attendee_array))
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getDropDownView(position, convertView, parent);
                // Color.parseColor throws on an unparseable string, so only the literal "null"
                // falls back to the resource colour.
                if (!EventDetailActivity.themeColor.equals("null"))
                    v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                else
                    v.setBackgroundColor(ContextCompat.getColor(mContext,R.color.forest_green));

                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }
        };
        menuSpinner.setAdapter(spinnerAdapter);

        menuSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect=true;
                // Returning false leaves the touch to the spinner, so it still opens normally.
                return false;
            }
        });

        // perform set on item selected event here
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The flag is cleared after each handled selection, so any later selection without
                // a new touch is ignored.
                if (userSelect) {
                    Fragment fragment = null;

                    // Only the "contact" entry navigates; any other entry just clears the flag.
                    if (parent.getSelectedItem().toString().equals(contact)) {

                        fragment = new AttendeeContactFragment();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        fragment.setArguments(args);

                        // Replaces this fragment in the detail container and records the step on
                        // the back stack, so Back returns here.
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }

                    userSelect = false;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });



    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }


    /**
     * Reports every item as handled without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }


    private void openDB() {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }
    private void closeDB() {
        eventDB.close();
    }

    /**
     * Reads values by fixed column index from the event row: 11 to 13 for the name parts, 15 for
     * company, 16 for country, 18 for the code that becomes the QR image, and 19 for the remote
     * picture URL.
     */
    private void assignData () {

        Cursor results = eventDB.getRowByEventId(selectedEventId);

        textViewAttendeeInfoCaption.setText(getResources().getString(R.string.attendee_info_caption));
        textViewAttendeeCodeCaption.setText(getResources().getString(R.string.attendee_code_caption));

        String company = results.getString(15);
        textViewAttendeeComapnyName.setText(getResources().getString(R.string.attendee_comapny_name, company ));
        String country = results.getString(16);
        textViewAttendeeCountry.setText(getResources().getString(R.string.attendee_country, country));


        String firstName = results.getString(11);
        String middleName = results.getString(12);
        String lastName = results.getString(13);
        // A part is skipped when it is empty or the text "null"; for example "Ana", "null" and
        // "Ruiz" give "Ana Ruiz".
        String fullName = "";

        if (!firstName.equals("") && !firstName.equals("null"))
            fullName = firstName;
        if (!middleName.equals("") && !middleName.equals("null"))
            fullName = fullName + " " + middleName;
        if (!lastName.equals("") && !lastName.equals("null"))
            fullName = fullName + " " + lastName;
        textViewAttendeeFullName.setText(getResources().getString(R.string.attendee_full_name, fullName));

        String code = results.getString(18);

        setupQRCode(code);

        // A locally stored picture takes priority; the URL from column 19 is loaded only when
        // checkProfilePic finds no readable local file.
        if (!checkProfilePic())
        {
            imageURL = results.getString(19);

            if (!imageURL.equals("null")) {
                // Removes the theme tint that checkProfilePic applied when it found no local file,
                // so the downloaded photo shows in its own colours.
                imageViewProfilePic.clearColorFilter();
                imageLoader.DisplayImageProfilePic(imageURL, imageViewProfilePic, 4096, mContext);
            }
        }
    }


    /**
     * Encodes the code into a 150 by 150 matrix and shows it. On a WriterException the bitmap
     * stays null, so the image view is cleared.
     */
    private void setupQRCode (String code) {
        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.QR_CODE, 150, 150);
            bitmap = matrixToBitmap(bitMatrix);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        imageViewAttendeeQRCode.setImageBitmap(bitmap);

    }

    /**
     * Copies the matrix pixel by pixel, set bits black and clear bits white. RGB_565 is enough
     * because only two opaque colours are used.
     */
    private static Bitmap matrixToBitmap(BitMatrix matrix) {
        int h = matrix.getHeight();
        int w = matrix.getWidth();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }


    private void chooseProfilePic () {
        // ACTION_PICK with an image MIME type lets the user choose from any app that offers
        // images; the result comes back in onActivityResult under SELECT_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = imageReturnedIntent.getData();
            try {

                Bitmap selectedImageBitmap = decodeUri(selectedImage);

                // The file must be written before uploadProfilePic starts the service, because the
                // service is given only the file's path.
                storeProfilePic(selectedImageBitmap, mContext);
                imageViewProfilePic.setImageBitmap(selectedImageBitmap);
                imageViewProfilePic.clearColorFilter();
                uploadProfilePic();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Decodes in two passes over two separately opened streams. The first pass reads only the
     * dimensions, and the second decodes pixels at the chosen power-of-two sample size. The bitmap
     * is then rotated by the orientation the content provider reports.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight are
        // filled. This stream is consumed, so the second decode opens a new one.
        BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage), null, o);

        //the new size we want to scale to
        final int REQUIRED_SIZE = 200;

        //Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Halves while both halves stay at least 200. For 1600 by 1200 this gives 800 by 600
        // (scale 2), then 400 by 300 (scale 4). It then stops because 150 is below 200, so the
        // image decodes at about 400 by 300.
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        //decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;



        Bitmap b =  BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage), null, o2);



        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        Cursor cur = mContext.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
        // Stays 0, no rotation, when the provider has no orientation column or row.
        int orientation = 0;
        if (cur != null && cur.moveToFirst()) {
            orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
        }
        if (cur != null) {
            cur.close();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // The rotated copy replaces b; with filtering on, the rotation is smoothed rather than
        // nearest-pixel.
        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);


        return b;
    }

    /**
     * Static, so it can be called with any context. Each call overwrites the single private file,
     * and an I/O error is only logged.
     */
    public static void storeProfilePic(Bitmap bitmap, Context context) {

        FileOutputStream myOutput = null; //output stream

        try {
            // MODE_PRIVATE keeps the file private to this app and replaces any earlier content.
            myOutput = context.openFileOutput(profilePic, Context.MODE_PRIVATE); //open output stream

            bitmap.compress(Bitmap.CompressFormat.PNG, 90, myOutput); //copy compressed png to file

            myOutput.close(); //close file

        } catch (IOException e) {

            e.printStackTrace();

        }


    }

    /**
     * Returns true and shows the stored picture only when the file exists and decodes. Otherwise
     * it tints the placeholder with the theme colour, unless that is the text "null", and returns
     * false so assignData tries the remote URL.
     */
    private boolean checkProfilePic() {
        FileInputStream fin;
        try {
            fin = mContext.openFileInput(AttendeeFragment.profilePic);
            Bitmap fittedBitmap = BitmapFactory.decodeStream(fin);
            if (fittedBitmap != null) {
                imageViewProfilePic.setImageBitmap(fittedBitmap);
                return true;
            }
            else {
                if (!EventDetailActivity.themeColor.equals("null"))
                    imageViewProfilePic.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                return false;
            }

        } catch(FileNotFoundException e) {
            if (!EventDetailActivity.themeColor.equals("null"))
                imageViewProfilePic.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            return false;
        }

    }

    private void uploadProfilePic() {

        // Absolute path of the file storeProfilePic wrote, since openFileOutput places files under
        // getFilesDir.
        String path = mContext.getFilesDir().toString();
        String filePath = path + File.separator +AttendeeFragment.profilePic;

        Intent intent = new Intent(mContext, UploadProfilePic.class);
        intent.setAction("uploadProfilePicRequest");
        intent.putExtra("profilePicPath", filePath);
        intent.putExtra("attendee_id", eventAttendeeId);

        // The service receives the path and the attendee id; its reply is handled by
        // ResponseReceiver.
        mContext.startService(intent);
    }

    private void updateProfileToFirebase(String imageURL) {
        // Overwrites any earlier value at this node.
        refUsers.child(selectedEventId).child(eventAttendeeId).child("photo_URL").setValue(imageURL);
    }

    /**
     * Listens for the local broadcast action registered in onCreate. The reply's extra holds a
     * JSON string whose status field is written as the attendee's photo URL.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        private ResponseReceiver() {
        }

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.miceapp.event.UPLOAD_PROFILE_PIC")) {
                String checkNewResult = intent.getStringExtra("om.miceapp.event.REQUEST_RESULT");
                try {

                    // A reply that is not valid JSON, or that has no status field, is only logged
                    // and nothing is written to Firebase.
                    JSONObject object = new JSONObject(checkNewResult);
                    String status = object.getString("status");
                    updateProfileToFirebase(status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
