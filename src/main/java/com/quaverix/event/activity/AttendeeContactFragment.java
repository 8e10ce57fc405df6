/*
 * Lets an attendee keep their own contact card for the selected event, share it as a QR code, and
 * import someone else's card by scanning one. onCreate reads the selected event id from shared
 * preferences and opens ContactDBAdapter. onCreateView fills twelve EditTexts from that event's
 * stored row and writes all of them back when a field loses focus after a non-empty edit. The draw
 * button turns the current fields into JSON and shows it as a QR bitmap in a dialog. The scan
 * button starts ScanBarCodeActivity; onActivityResult parses the returned JSON into a fresh copy
 * of the form, and its Save button hands the name and emails to the system insert-contact screen,
 * asking for WRITE_CONTACTS first when needed.
 */
package com.quaverix.event.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.ContactDBAdapter;
import com.quaverix.event.util.Utils;
import com.scalified.fab.ActionButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeContactFragment extends Fragment {
    private Context mContext;
    private Tracker mTracker;
    private ImageView imageViewContactQRCode;
    private EditText editTextFirstName;
    private EditText editTextMiddleName;
    private EditText editTextLastName;
    private EditText editTextCompany;
    private EditText editTextTitle;
    private EditText editTextEmailHome;
    private EditText editTextEmailWork;
    private EditText editTextPhoneHome;
    private EditText editTextPhoneWork;
    private EditText editTextPhoneMobile;
    private EditText editTextAddress;
    private EditText editTextNotes;
    // Sentinel meaning no text has been edited yet
    private String editTextValue = "com.quaverix.isEmptyValue";
    /**
     * Read once in onCreate; every database read and write in this fragment is keyed by it, and it
     * is "" when the preferences hold no selected event.
     */
    private String selectedEventId;
    /**
     * Opened in onCreate and closed in onDestroy, so it is ready by the time onCreateView and the
     * focus listener query it.
     */
    private ContactDBAdapter contactDB;
    /**
     * Root of the scanned-contact dialog's body, set in onActivityResult and read by
     * insertContact, which may run later from the permission callback rather than directly from
     * the Save click.
     */
    private View scannedContact;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    static final int scanBarcodeIntent = 0;
    /**
     * Container given to onCreateView, kept so the QR dialog and the scanned-contact dialog can
     * inflate their layouts against the same parent with attachToRoot false.
     */
    ViewGroup viewGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves resources, toasts, preferences and the database, while
        // the dialogs below are built with getActivity() because an AlertDialog needs an activity
        // window.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // The same string resource is used both as the preferences file name and as the key inside
        // it.
        SharedPreferences settings = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = settings.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // Opened here, before onCreateView, because setupContact and the focus listener query
        // contactDB as soon as the view exists.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendee_contact_fragment, viewGroup, false);
        // The parameter shadows the field, so the assignment needs this to keep the container for
        // later inflations.
        this.viewGroup = viewGroup;
        ActionButton actionButtonContact = (ActionButton) view.findViewById(R.id.button_draw_contact);
        ActionButton actionButtonScanContact = (ActionButton) view.findViewById(R.id.button_scan_contact);

        actionButtonContact.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_grey_500));
        actionButtonContact.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_grey_900));
        actionButtonContact.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.create_contact));
        actionButtonContact.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, getString(R.string.long_click_generate_qr_code), Toast.LENGTH_SHORT).show();
                // Returning false reports the long press as not consumed; the toast is only a hint
                // about the button's purpose.
                return false;
            }
        });
        actionButtonContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int LAYOUT = R.layout.popup_create_contact;

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View subView = inflater.inflate(LAYOUT, viewGroup, false);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // Must be assigned before setupContactQRCode, which draws straight into this view.
                imageViewContactQRCode = (ImageView) subView.findViewById(R.id.contact_qrcode_iv);
                // The QR content comes from whatever the form fields hold right now, unsaved edits
                // included, not from the database row.
                String contactJson = setupFinalText();
                setupContactQRCode(contactJson);

                builder.setView(subView);
                // With setCancelable(false) a back press or an outside tap does not dismiss the
                // dialog; only Cancel closes it.
                builder.setCancelable(false)
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        actionButtonScanContact.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_brown_500));
        actionButtonScanContact.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_brown_900));
        actionButtonScanContact.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.scan_contact));
        actionButtonScanContact.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, getString(R.string.long_click_scan_qr_code), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        actionButtonScanContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ScanBarCodeActivity.class);
                // The result comes back through onActivityResult under scanBarcodeIntent.
                startActivityForResult(intent, scanBarcodeIntent);
            }
        });

        editTextFirstName = (EditText) view.findViewById(R.id.attendee_contact_first_name);
        editTextMiddleName = (EditText) view.findViewById(R.id.attendee_contact_middle_name);
        editTextLastName = (EditText) view.findViewById(R.id.attendee_contact_last_name);
        editTextCompany = (EditText) view.findViewById(R.id.attendee_contact_company);
        editTextTitle = (EditText) view.findViewById(R.id.attendee_contact_title);
        editTextPhoneHome = (EditText) view.findViewById(R.id.attendee_contact_phone_home);
        editTextPhoneWork = (EditText) view.findViewById(R.id.attendee_contact_phone_work);
        editTextPhoneMobile = (EditText) view.findViewById(R.id.attendee_contact_phone_mobile);
        editTextEmailHome = (EditText) view.findViewById(R.id.attendee_contact_email_home);
        editTextEmailWork = (EditText) view.findViewById(R.id.attendee_contact_email_work);
        editTextAddress = (EditText) view.findViewById(R.id.attendee_contact_address);
        editTextNotes = (EditText) view.findViewById(R.id.attendee_contact_notes);

        // One watcher is shared by all twelve fields, so editTextValue holds only the full text of
        // whichever field changed last, replacing the sentinel on the first change.
        TextWatcher listener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editTextValue = s.toString();
            }
        };

        // On focus loss the whole form is written, not just the field that changed, so one save
        // captures every field's current text.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(v, mContext);
                    // Saves only when the last change left a non-empty field: clearing notes to
                    // empty sets editTextValue to "" and that blur writes nothing, but the next
                    // non-empty edit anywhere saves everything, the cleared notes included.
                    if (!editTextValue.equals("com.quaverix.isEmptyValue") && !editTextValue.isEmpty()) {
                        // Upsert keyed by event id: an existing row is updated through its row id
                        // in column 0, otherwise a new row is inserted with the same twelve
                        // values.
                        Cursor c = contactDB.getContactRowByEventId(selectedEventId);
                        if (c.moveToFirst()) {
                            contactDB.updateContactRow(c.getLong(0), selectedEventId,
                                    editTextFirstName.getText().toString(), editTextMiddleName.getText().toString(), editTextLastName.getText().toString(),
                                    editTextCompany.getText().toString(), editTextTitle.getText().toString(),
                                    editTextEmailHome.getText().toString(), editTextEmailWork.getText().toString(),
                                    editTextPhoneHome.getText().toString(), editTextPhoneWork.getText().toString(), editTextPhoneMobile.getText().toString(),
                                    editTextAddress.getText().toString(), editTextNotes.getText().toString());
                        } else {
                            contactDB.insertContactRow(selectedEventId,
                                    editTextFirstName.getText().toString(), editTextMiddleName.getText().toString(), editTextLastName.getText().toString(),
                                    editTextCompany.getText().toString(), editTextTitle.getText().toString(),
                                    editTextEmailHome.getText().toString(), editTextEmailWork.getText().toString(),
                                    editTextPhoneHome.getText().toString(), editTextPhoneWork.getText().toString(), editTextPhoneMobile.getText().toString(),
                                    editTextAddress.getText().toString(), editTextNotes.getText().toString());
                        }
                        // The cursor is closed after either branch, so each qualifying blur opens
                        // and releases exactly one.
                        c.close();
                    }
                }
            }
        };

        // The watchers are attached before setupContact runs, so the setText calls that load the
        // stored row also pass through onTextChanged and leave editTextValue holding the notes
        // text.
        editTextFirstName.addTextChangedListener(listener);
        editTextMiddleName.addTextChangedListener(listener);
        editTextLastName.addTextChangedListener(listener);
        editTextCompany.addTextChangedListener(listener);
        editTextTitle.addTextChangedListener(listener);
        editTextPhoneHome.addTextChangedListener(listener);
        editTextPhoneWork.addTextChangedListener(listener);
        editTextPhoneMobile.addTextChangedListener(listener);
        editTextEmailHome.addTextChangedListener(listener);
        editTextEmailWork.addTextChangedListener(listener);
        editTextAddress.addTextChangedListener(listener);
        editTextNotes.addTextChangedListener(listener);

        editTextPhoneHome.setOnFocusChangeListener(focusListener);
        editTextPhoneWork.setOnFocusChangeListener(focusListener);
        editTextPhoneMobile.setOnFocusChangeListener(focusListener);
        editTextEmailHome.setOnFocusChangeListener(focusListener);
        editTextEmailWork.setOnFocusChangeListener(focusListener);
        editTextAddress.setOnFocusChangeListener(focusListener);
        editTextNotes.setOnFocusChangeListener(focusListener);

        editTextFirstName.setOnFocusChangeListener(focusListener);
        editTextMiddleName.setOnFocusChangeListener(focusListener);
        editTextLastName.setOnFocusChangeListener(focusListener);
        editTextCompany.setOnFocusChangeListener(focusListener);
        editTextTitle.setOnFocusChangeListener(focusListener);
        editTextPhoneHome.setOnFocusChangeListener(focusListener);
        editTextPhoneWork.setOnFocusChangeListener(focusListener);
        editTextPhoneMobile.setOnFocusChangeListener(focusListener);
        editTextEmailHome.setOnFocusChangeListener(focusListener);
        editTextEmailWork.setOnFocusChangeListener(focusListener);
        editTextAddress.setOnFocusChangeListener(focusListener);
        editTextNotes.setOnFocusChangeListener(focusListener);

        // Fills the form from the stored row; when the event has no row yet the fields keep
        // whatever the layout gives them.
        setupContact();

        ArrayList<ImageView> imagesColor = new ArrayList<>();
        imagesColor.add((ImageView) view.findViewById(R.id.attendee_contact_name_image));
        imagesColor.add((ImageView) view.findViewById(R.id.attendee_contact_company_image));
        imagesColor.add((ImageView) view.findViewById(R.id.attendee_contact_phone_image));
        imagesColor.add((ImageView) view.findViewById(R.id.attendee_contact_email_image));
        imagesColor.add((ImageView) view.findViewById(R.id.attendee_contact_address_image));
        imagesColor.add((ImageView) view.findViewById(R.id.attendee_contact_note_image));
        // EventDetailActivity.themeColor is a static read at this moment, so a later change to it
        // does not recolour these six icons.
        Utils.SetupStaticImageColor(imagesColor, EventDetailActivity.themeColor, mContext);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the one the Save button in the scanned-contact dialog uses, is handled; any
        // other code passes through the switch with no effect.
        switch (requestCode) {
            case 2:    // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // insertContact reads scannedContact, which still holds the dialog filled by
                    // the scan that led to this request.
                    insertContact();
                } else {
                    Toast.makeText(mContext, getString(R.string.no_permission_granted), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case scanBarcodeIntent:
                // Only a SUCCESS result carrying a non-null intent opens the dialog; any other
                // result does nothing.
                if (resultCode == CommonStatusCodes.SUCCESS) {
                    if (data != null) {
                        Barcode barcode = data.getParcelableExtra("barcode");
                        // A fresh copy of the fragment's own layout becomes the dialog body, so
                        // the scanned card appears in the same form as the user's own card.
                        int LAYOUT = R.layout.attendee_contact_fragment;
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View subView = inflater.inflate(LAYOUT, viewGroup, false);
                        String json = barcode.displayValue;
                        ActionButton actionButtonDrawContact = (ActionButton) subView.findViewById(R.id.button_draw_contact);
                        ActionButton actionButtonScanContact = (ActionButton) subView.findViewById(R.id.button_scan_contact);
                        // The copy's two action buttons are hidden so the dialog shows only the
                        // fields.
                        actionButtonDrawContact.setVisibility(View.GONE);
                        actionButtonScanContact.setVisibility(View.GONE);
                        try {
                            // The keys mirror those setupFinalText writes. getString throws on the
                            // first missing key, so a code without position_title fills first,
                            // middle and last name and company, then leaves title, phones, emails,
                            // address and notes blank; text that is not JSON leaves every field
                            // blank.
                            JSONObject jsonObject = new JSONObject(json);
                            // These locals point at the EditTexts inside the scanned-contact dialog and
                            // leave the fragment's own form alone; insertContact() reads the dialog's.
                            scannedContact = subView;
                            EditText editTextFirstName, editTextMiddleName, editTextLastName, editTextCompany, editTextPhoneHome,
                                    editTextPhoneWork, editTextPhoneMobile, editTextEmailHome, editTextEmailWork, editTextAddress, editTextNotes;
                            editTextFirstName = (EditText) subView.findViewById(R.id.attendee_contact_first_name);
                            editTextFirstName.setText(jsonObject.getString("first_name"));
                            editTextMiddleName = (EditText) subView.findViewById(R.id.attendee_contact_middle_name);
                            editTextMiddleName.setText(jsonObject.getString("middle_name"));
                            editTextLastName = (EditText) subView.findViewById(R.id.attendee_contact_last_name);
                            editTextLastName.setText(jsonObject.getString("last_name"));
                            editTextCompany = (EditText) subView.findViewById(R.id.attendee_contact_company);
                            editTextCompany.setText(jsonObject.getString("company_name"));
                            ((EditText) subView.findViewById(R.id.attendee_contact_title)).setText(jsonObject.getString("position_title"));
                            editTextPhoneHome = (EditText) subView.findViewById(R.id.attendee_contact_phone_home);
                            editTextPhoneHome.setText(jsonObject.getString("phone_home"));
                            editTextPhoneWork = (EditText) subView.findViewById(R.id.attendee_contact_phone_work);
                            editTextPhoneWork.setText(jsonObject.getString("phone_work"));
                            editTextPhoneMobile = (EditText) subView.findViewById(R.id.attendee_contact_phone_mobile);
                            editTextPhoneMobile.setText(jsonObject.getString("phone_mobile"));
                            editTextEmailHome = (EditText) subView.findViewById(R.id.attendee_contact_email_home);
                            editTextEmailHome.setText(jsonObject.getString("email_home"));
                            editTextEmailWork = (EditText) subView.findViewById(R.id.attendee_contact_email_work);
                            editTextEmailWork.setText(jsonObject.getString("email_work"));
                            editTextAddress = (EditText) subView.findViewById(R.id.attendee_contact_address);
                            editTextAddress.setText(jsonObject.getString("address"));
                            editTextNotes = (EditText) subView.findViewById(R.id.attendee_contact_notes);
                            editTextNotes.setText(jsonObject.getString("notes"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached even when parsing failed, so the dialog opens with whatever
                        // fields were filled before the exception.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setView(subView);
                        builder.setCancelable(false)
                                .setPositiveButton("Save",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // When WRITE_CONTACTS is not yet granted the save is
                                                // deferred to onRequestPermissionsResult under
                                                // request code 2; otherwise insertContact runs at
                                                // once.
                                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                                    FragmentCompat.requestPermissions(AttendeeContactFragment.this, new String[]{Manifest.permission.WRITE_CONTACTS}, 2);
                                                } else {
                                                    insertContact();
                                                }
                                            }
                                        })
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with openDB in onCreate; the focus listener can no longer reach the database after
        // this.
        closeDB();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends one screen-view hit under this fixed screen name.
        mTracker.setScreenName("ProfileShareDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Serialises the twelve fields into one flat JSON object with the keys onActivityResult reads
     * back, for example {"first_name":"Ana","middle_name":"",...}; returns "" if building the
     * object throws.
     */
    private String setupFinalText() {
        String text = "";
        JSONObject itemObject = new JSONObject();
        try {
            // accumulate on a fresh object with distinct keys stores each value as a plain string,
            // just as put would.
            itemObject.accumulate("first_name", editTextFirstName.getText().toString());
            itemObject.accumulate("middle_name", editTextMiddleName.getText().toString());
            itemObject.accumulate("last_name", editTextLastName.getText().toString());
            itemObject.accumulate("company_name", editTextCompany.getText().toString());
            itemObject.accumulate("position_title", editTextTitle.getText().toString());
            itemObject.accumulate("phone_home", editTextPhoneHome.getText().toString());
            itemObject.accumulate("phone_work", editTextPhoneWork.getText().toString());
            itemObject.accumulate("phone_mobile", editTextPhoneMobile.getText().toString());
            itemObject.accumulate("email_home", editTextEmailHome.getText().toString());
            itemObject.accumulate("email_work", editTextEmailWork.getText().toString());
            itemObject.accumulate("address", editTextAddress.getText().toString());
            itemObject.accumulate("notes", editTextNotes.getText().toString());

            String raw = itemObject.toString();
            try {
                byte[] bytes = raw.getBytes();
                text = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Encodes the string as a 400 by 400 QR code and shows it; if encode throws WriterException
     * the bitmap stays null and setImageBitmap(null) leaves the image view empty.
     */
    private void setupContactQRCode(String contact) {
        QRCodeWriter writer = new QRCodeWriter();
        Bitmap bitmap = null;
        try {
            BitMatrix bitMatrix = writer.encode(contact, BarcodeFormat.QR_CODE, 400, 400);
            bitmap = matrixToBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        imageViewContactQRCode.setImageBitmap(bitmap);
    }

    /**
     * Maps each set module to a black pixel and each clear one to white, one setPixel per pixel,
     * so a 400 by 400 matrix costs 160,000 calls; RGB_565 is enough because only two opaque
     * colours are used.
     */
    private static Bitmap matrixToBitmap(BitMatrix matrix) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private void openDB() {
        contactDB = new ContactDBAdapter(mContext);
        contactDB.open();
    }

    private void closeDB() {
        contactDB.close();
    }

    /**
     * Column positions are fixed: 0 is the row id the focus listener uses, 2 to 6 the three name
     * parts, company and title, 7 and 8 the two emails, 9 to 11 the three phones, 12 the address
     * and 13 the notes. The emails come before the phones here even though the form lists phones
     * first, and only the first matching row is read.
     */
    private void setupContact() {
        Cursor c = contactDB.getContactRowByEventId(selectedEventId);
        if (c.moveToFirst()) {
            editTextFirstName.setText(c.getString(2));
            editTextMiddleName.setText(c.getString(3));
            editTextLastName.setText(c.getString(4));
            editTextCompany.setText(c.getString(5));
            editTextTitle.setText(c.getString(6));
            editTextPhoneHome.setText(c.getString(9));
            editTextPhoneWork.setText(c.getString(10));
            editTextPhoneMobile.setText(c.getString(11));
            editTextEmailHome.setText(c.getString(7));
            editTextEmailWork.setText(c.getString(8));
            editTextAddress.setText(c.getString(12));
            editTextNotes.setText(c.getString(13));
        }
    }

    /**
     * Opens the system insert-contact screen prefilled from the scanned dialog, not from the
     * user's own form; only the name and the two emails go into the intent.
     */
    private void insertContact() {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // The home email goes in as the primary address typed TYPE_HOME and the work email as the
        // secondary typed TYPE_WORK; getText passes each field's Editable as a CharSequence extra.
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, ((EditText) scannedContact.findViewById(R.id.attendee_contact_email_home)).getText()).putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, ((EditText) scannedContact.findViewById(R.id.attendee_contact_email_work)).getText()).putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        // The name parts are joined with single spaces and never trimmed, so first Ana, empty
        // middle and last Li give "Ana  Li" with two spaces.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, ((EditText) scannedContact.findViewById(R.id.attendee_contact_first_name)).getText() + " "
                + ((EditText) scannedContact.findViewById(R.id.attendee_contact_middle_name)).getText() + " " + ((EditText) scannedContact.findViewById(R.id.attendee_contact_last_name)).getText());
        // The contacts editor that this intent opens does the storing; the fragment itself writes
        // nothing to the system contacts.
        startActivity(intent);
    }
}
