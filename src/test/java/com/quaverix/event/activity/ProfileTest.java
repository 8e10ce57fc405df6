/*
 * Robolectric tests that drive the My Profile screen of an event's detail activity against a stub
 * backend server, which start() creates before each test and stop() shuts down after it. Each test
 * first assigns activity through Attendee.openEvent, then selects a profile tab with openProfile
 * and checks shown text, decoded QR images, started intents, dialogs, toasts, server requests and
 * Firebase values. The helpers stand in for user actions: type edits a field the way focus changes
 * would, pickPhoto answers the gallery pick, and scanBobsCard answers the barcode scan.
 * openProfile and pickPhoto both end with Drive.services() before anything is checked.
 */
package com.quaverix.event.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String FORUM = "Quaverix Tech Forum 2026";
    /**
     * Source of the cache and files directories, string resources and permission grants used by
     * the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Set by each test, or by scanBobsCard, before openProfile, text or certificates run, since
     * those helpers read views from it.
     */
    private EventDetailActivity activity;

    @Before
    public void start() throws Exception {
        server = Attendee.startServer();
    }

    @After
    public void stop() {
        // Because start() makes a new server, each test works against its own server instance.
        server.stop();
    }

    /** Taps My Profile in the event's drawer, then the tab at this position. */
    private void openProfile(int tab) {
        Attendee.pick("My Profile");
        ((TabLayout) activity.findViewById(R.id.profile_tab_layout)).getTabAt(tab).select();
        Drive.services();
    }

    private String text(int id) {
        // EditText extends TextView, so this also reads the editable contact fields.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the QR code the image view shows. */
    private static String qrCode(ImageView image) throws Exception {
        // Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One packed ARGB int per pixel in row order, so a 200 by 200 image needs 40000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Passing the width as the stride packs the rows end to end with no gap.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white, and the PURE_BARCODE hint lets the
        // reader expect an image holding only the code; if no code is found, decode throws and the
        // test fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Types into the field, the way focus moves there and on; leaving a field saves the card. */
    private void type(int id, String value) {
        EditText field = activity.findViewById(id);
        // Focus moves here before the text is set, so the previous field loses focus and is saved.
        // The value typed here is saved only when a later call or an explicit requestFocus moves
        // focus away, which is why tests end their typing by focusing another field.
        field.requestFocus();
        field.setText(value);
    }

    @Test
    public void profileShowsTheAttendeeFromTheTables() throws Exception {
        activity = Attendee.openEvent(FORUM);
        openProfile(0);

        TabLayout tabs = activity.findViewById(R.id.profile_tab_layout);
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab uses a custom view, so the caption is read from the text view inside it
            // rather than from the tab's own text.
            captions.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tfavourite_custom_tab_textView)).getText().toString());
        }
        assertEquals(Arrays.asList("profile", "contact", "certificate"), captions);
        assertEquals("Name: Alice Tan", text(R.id.attendee_full_name_tv));
        assertEquals("Company: Northwind Labs", text(R.id.attendee_company_name_tv));
        assertEquals("Country: Singapore", text(R.id.attendee_country_tv));
        // The QR image is decoded from its pixels and compared with the attendee's code from the
        // stub data.
        assertEquals("QX-0001-101", qrCode(activity.findViewById(R.id.attendee_qr_code)));
    }

    /** Taps the profile picture and picks a 640 by 480 picture from the gallery. */
    private ImageView pickPhoto() throws Exception {
        ImageView photo = activity.findViewById(R.id.profile_image_view);
        photo.performClick();
        // Clicking the picture must start an activity for result, and that pending request is
        // answered below.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A solid 640 by 480 colour is enough for the screen to load, scale and upload a real PNG.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 80, 40));
        File file = new File(app.getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file URI goes back as the result data with RESULT_OK, as a gallery pick would return
        // it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Drive.services();
        return photo;
    }

    @Test
    public void newPhotoReachesTheServerAndShows() throws Exception {
        activity = Attendee.openEvent(FORUM);
        openProfile(0);
        ImageView photo = pickPhoto();

        // Halved once to 320 by 240, and not turned
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Comparing "320x240" as one string makes a failure show both dimensions, for example
        // "640x480".
        assertEquals(320 + "x" + 240, shown.getWidth() + "x" + shown.getHeight());
        // The upload request must carry Alice's attendee id.
        assertEquals("501", server.lastRequest("uploadProfilePicRequest").get("attendee_id"));
        // Alice's first row in the server's attendees table holds the photo address the upload
        // produced.
        String address = BackendServer.where(server.list("attendees"), "username", "alice").getJSONObject(0).getString("photo");
        // The bytes served at that address must equal the picture the fragment saved in the files
        // directory, so the server holds exactly the saved file.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), AttendeeFragment.profilePic).toPath()), get(address));
    }

    /** The photo address that the chat of that event holds for the attendee. */
    private static Object chatPhoto(String event, String attendee) {
        // A one-element array lets the anonymous listener hand its value back, since it can only
        // capture effectively final locals.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("users").child(event).child(attendee).child("photo_URL")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Idling the main looper lets the single-value listener run before the value is read. If
        // it never fires or is cancelled, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void newPhotoReachesOnlyTheChatOfTheEventItWasPickedIn() throws Exception {
        activity = Attendee.openEvent("Quaverix Summit 2027");
        // Clearing the users node means any photo_URL found later was written during this test.
        FirebaseDatabase.getInstance().getReference().child("users").setValue(null);
        openProfile(0);
        // Leaves the profile of this first event before the second event is opened.
        Attendee.pick(EventDetailActivity.agendaPos);

        activity = Attendee.openEvent(FORUM);
        openProfile(0);
        pickPhoto();

        // The forum chat's entry for 501 must hold the same address the server stored, while the
        // other event and attendee path must stay null.
        assertEquals(BackendServer.where(server.list("attendees"), "username", "alice").getJSONObject(0).getString("photo"), chatPhoto("101", "501"));
        assertEquals(null, chatPhoto("102", "502"));
    }

    private static byte[] get(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and on a non-empty buffer it otherwise returns at
            // least one byte, so the loop stops only at the end; try-with-resources then closes
            // the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    @Test
    public void contactTabShowsTheCardAsQrCodeAndKeepsIt() throws Exception {
        activity = Attendee.openEvent(FORUM);
        openProfile(1);
        type(R.id.attendee_contact_first_name, "Alice");
        type(R.id.attendee_contact_last_name, "Tan");
        type(R.id.attendee_contact_phone_mobile, "+61 412 555 019");
        type(R.id.attendee_contact_email_work, "alice.tan@northwind.example");
        // Moving focus back to the first name saves the work email, the last field typed.
        activity.findViewById(R.id.attendee_contact_first_name).requestFocus();

        activity.findViewById(R.id.button_draw_contact).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's QR image encodes the card as JSON, so its decoded text is parsed and
        // checked key by key.
        JSONObject card = new JSONObject(qrCode(dialog.findViewById(R.id.contact_qrcode_iv)));
        assertEquals("Alice", card.getString("first_name"));
        assertEquals("Tan", card.getString("last_name"));
        assertEquals("+61 412 555 019", card.getString("phone_mobile"));
        assertEquals("alice.tan@northwind.example", card.getString("email_work"));

        // Closing the dialog and reopening the tab shows the values loaded from storage, not the
        // ones just typed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        openProfile(1);
        assertEquals("+61 412 555 019", text(R.id.attendee_contact_phone_mobile));
        assertEquals("alice.tan@northwind.example", text(R.id.attendee_contact_email_work));
    }

    @Test
    public void fieldLeftBlankIsNotSaved() {
        activity = Attendee.openEvent(FORUM);
        openProfile(1);
        // Trace: typing CTO and then focusing the company field saves CTO. Clearing the title and
        // focusing the company field again tries to save a blank title, which must be skipped, so
        // CTO is shown after reopening.
        type(R.id.attendee_contact_company, "Northwind Labs");
        type(R.id.attendee_contact_title, "CTO");
        type(R.id.attendee_contact_company, "Northwind Labs");
        type(R.id.attendee_contact_title, "");
        activity.findViewById(R.id.attendee_contact_company).requestFocus();

        openProfile(1);
        assertEquals("CTO", text(R.id.attendee_contact_title));
    }

    /**
     * A full card in the same JSON keys the contact tab produces, with an empty home phone.
     */
    private static final String BOBS_CARD = "{\"first_name\":\"Bob\",\"middle_name\":\"J.\",\"last_name\":\"Lim\","
            + "\"company_name\":\"Harbour Logistics\",\"position_title\":\"Fleet Manager\",\"phone_home\":\"\","
            + "\"phone_work\":\"+60 3 2161 0000\",\"phone_mobile\":\"+60 12 345 6789\",\"email_home\":\"bob.lim@mail.example\","
            + "\"email_work\":\"bob@harbour.example\",\"address\":\"Jalan Ampang, Kuala Lumpur\",\"notes\":\"Met at the keynote\"}";

    /** Alice scans Bob's card from her contact tab; returns the dialog that shows it. */
    private AlertDialog scanBobsCard() {
        activity = Attendee.openEvent(FORUM);
        openProfile(1);
        activity.findViewById(R.id.button_scan_contact).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scan button must start ScanBarCodeActivity for a result.
        assertEquals(ScanBarCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        Barcode barcode = new Barcode();
        barcode.rawValue = BOBS_CARD;
        barcode.displayValue = BOBS_CARD;
        // Both raw and display values carry the card JSON, returned under the barcode extra with
        // SUCCESS as the result code.
        shadowOf(activity).receiveResult(scan.intent, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", barcode));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The company field showing Harbour Logistics confirms that the dialog holds the scanned
        // card, not Alice's own.
        assertEquals("Harbour Logistics", ((EditText) dialog.findViewById(R.id.attendee_contact_company)).getText().toString());
        return dialog;
    }

    @Test
    public void scannedCardIsWrittenToTheContactsAndMyOwnCardStaysMine() throws Exception {
        // Granting WRITE_CONTACTS in advance lets the positive button go straight to the contacts
        // insert without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        AlertDialog dialog = scanBobsCard();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        // The name joins first, middle and last name with spaces, and the home and work emails
        // become the primary and secondary email.
        assertEquals("Bob J. Lim", insert.getCharSequenceExtra(ContactsContract.Intents.Insert.NAME).toString());
        assertEquals("bob.lim@mail.example", insert.getCharSequenceExtra(ContactsContract.Intents.Insert.EMAIL).toString());
        assertEquals("bob@harbour.example", insert.getCharSequenceExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL).toString());

        activity.findViewById(R.id.button_draw_contact).performClick();
        JSONObject card = new JSONObject(qrCode(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.contact_qrcode_iv)));
        // Alice's drawn card must still carry the company shown in her own contact field, so
        // saving Bob's card left hers unchanged.
        assertEquals(text(R.id.attendee_contact_company), card.getString("company_name"));
    }

    @Test
    public void deniedContactsPermissionShowsNoPermissionGranted() {
        AlertDialog dialog = scanBobsCard();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the grant, the positive button starts a permission request. It is answered with
        // the platform's permission-result extras, marking WRITE_CONTACTS as denied.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_CONTACTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));

        assertEquals(app.getString(R.string.no_permission_granted), ShadowToast.getTextOfLatestToast());
    }

    private List<String> certificates() {
        RecyclerView list = activity.findViewById(R.id.attendee_certificate_recycle_view);
        // Exact measure and layout sizes make the RecyclerView bind its rows. Without a layout
        // pass it has no children, and only rows that fit in 1080 by 2000 are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.certificate_name_tv)).getText().toString());
        }
        return names;
    }

    @Test
    public void certificatesShowFromTheServer() {
        activity = Attendee.openEvent(FORUM);
        openProfile(2);

        assertEquals(Arrays.asList("Applied Robotics Workshop", "Certificate of Attendance"), certificates());
        RecyclerView list = activity.findViewById(R.id.attendee_certificate_recycle_view);
        // Tapping the first row must open its certificate PDF address with ACTION_VIEW.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://media.quaverix.example/certificates/101/501-robotics-workshop.pdf", open.getDataString());
    }

    @Test
    public void certificatesOfflineWithNoneStoredSayNoNetwork() {
        activity = Attendee.openEvent(FORUM);
        // Network is cut before the certificate tab is opened, so its first load finds no
        // connection and shows the no-network toast.
        Attendee.noNetwork();
        openProfile(2);

        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
