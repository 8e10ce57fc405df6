/*
 * Stores contact details in a separate SQLite database, ContactDb, with one table of thirteen data
 * columns per contact beside an autoincrement row id. The adapter is constructed, opened with
 * open(), which assigns the connection that every other method uses, and closed with close(). Rows
 * are added, looked up by row id or event id, rewritten, and deleted through the primary key.
 * Query cursors start on the first row; callers read them with the COL_ constants and then close
 * them.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDBAdapter {
    // KEYS for Contact Detail:
    public static final String KEY_CONTACT_ROWID = "_id_contact";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_MIDDLE_NAME = "middle_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_COMPANY_NAME = "company";
    public static final String KEY_TITLE = "title";
    public static final String KEY_EMAIL_HOME = "email_home";
    public static final String KEY_EMAIL_WORK = "email_work";
    public static final String KEY_HOME_NUMBER = "home_number";
    public static final String KEY_WORK_NUMBER = "work_number";
    public static final String KEY_MOBILE_NUMBER = "mobile_number";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_NOTE = "note";

    /**
     * Projection for every query; its order fixes the COL_ positions, from 0 for the row id to 13
     * for the note.
     */
    public static final String[] ALL_CONTACT_KEYS = new String[] { KEY_CONTACT_ROWID,
            KEY_EVENT_ID, KEY_FIRST_NAME, KEY_MIDDLE_NAME, KEY_LAST_NAME, KEY_COMPANY_NAME,
            KEY_TITLE, KEY_EMAIL_HOME, KEY_EMAIL_WORK, KEY_HOME_NUMBER,
            KEY_WORK_NUMBER, KEY_MOBILE_NUMBER, KEY_ADDRESS,KEY_NOTE };

    // Column numbers for each field
    public static final int COL_CONTACT_ROWID = 0;
    public static final int COL_EVENT_ID = 1;
    public static final int COL_FIRST_NAME = 2;
    public static final int COL_MIDDLE_NAME = 3;
    public static final int COL_LAST_NAME = 4;
    public static final int COL_COMPANY_NAME = 5;
    public static final int COL_TITLE = 6;
    public static final int COL_EMAIL_HOME = 7;
    public static final int COL_EMAIL_WORK = 8;
    public static final int COL_HOME_NUMBER = 9;
    public static final int COL_WORK_NUMBER = 10;
    public static final int COL_MOBILE_NUMBER = 11;
    public static final int COL_ADDRESS = 12;
    public static final int COL_NOTE = 13;

    // TAG for logging
    private static final String TAG = "ContactDBAdapter";
    /**
     * A separate file from the calendar and certificate databases, with its own version.
     */
    public static final String CONTACT_DB_NAME = "ContactDb";

    public static final String CONTACT_DB_INFO_TABLE = "ContactDetailTable";
    public static final int CONTACT_DB_VERSION = 1;
    /**
     * Every one of the thirteen data columns is not null, so a missing field must still be passed
     * as a non-null value such as an empty string; otherwise insert returns -1 and update throws.
     */
    private static final String CONTACT_DB_CREATE_SQL = "create table " + CONTACT_DB_INFO_TABLE
            + " (" + KEY_CONTACT_ROWID + " integer primary key autoincrement, "
            + KEY_EVENT_ID + " text not null, "
            + KEY_FIRST_NAME + " string not null, "
            + KEY_MIDDLE_NAME + " string not null, "
            + KEY_LAST_NAME + " string not null, "
            + KEY_COMPANY_NAME + " string not null, "
            + KEY_TITLE + " string not null, "
            + KEY_EMAIL_HOME + " string not null, "
            + KEY_EMAIL_WORK + " string not null, "
            + KEY_HOME_NUMBER + " string not null, "
            + KEY_WORK_NUMBER + " string not null, "
            + KEY_MOBILE_NUMBER + " string not null, "
            + KEY_ADDRESS + " string not null, "
            + KEY_NOTE + " string not null );";
    // Context of application who uses us.
    private final Context context;

    private DatabaseHelper contactDBHelper;
    /**
     * Assigned only by open().
     */
    private SQLiteDatabase db;

    public ContactDBAdapter(Context ctx) {
        this.context = ctx;
        contactDBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, CONTACT_DB_NAME, null, CONTACT_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CONTACT_DB_CREATE_SQL);
        }

        /**
         * Drops and rebuilds the table, so an upgrade loses all contacts.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Destroy old database:
            db.execSQL("DROP TABLE IF EXISTS " + CONTACT_DB_INFO_TABLE);

            // Recreate new database:
            onCreate(db);
        }
    }

    // Open the database connection.
    public ContactDBAdapter open() {
        // The first call creates or upgrades the database.
        db = contactDBHelper.getWritableDatabase();
        return this;
    }

    // Close the database connection.
    public void close() {
        contactDBHelper.close();
    }



    // Add a new set of values to the database.
    public long insertContactRow(String event_id, String first_name,
                                 String middle_name, String last_name, String company, String title,
                                 String email_home, String email_work, String number_home,
                                 String number_work, String number_mobile, String address, String note) {


        // Create row's data:
        ContentValues initialValues = new ContentValues();
        // Arguments map to columns in parameter order: number_home goes to home_number,
        // number_work to work_number and number_mobile to mobile_number.
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_FIRST_NAME, first_name);
        initialValues.put(KEY_MIDDLE_NAME, middle_name);
        initialValues.put(KEY_LAST_NAME, last_name);
        initialValues.put(KEY_COMPANY_NAME, company);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_EMAIL_HOME, email_home);
        initialValues.put(KEY_EMAIL_WORK, email_work);
        initialValues.put(KEY_HOME_NUMBER, number_home);
        initialValues.put(KEY_WORK_NUMBER, number_work);
        initialValues.put(KEY_MOBILE_NUMBER, number_mobile);
        initialValues.put(KEY_ADDRESS, address);
        initialValues.put(KEY_NOTE, note);

        // Insert it into the database.
        long id = db.insert(CONTACT_DB_INFO_TABLE, null, initialValues);
        // Row id of the new contact, or -1 on failure.
        return id;
    }

    // Delete a row from the database, by rowId (primary key)
    public boolean deleteContactRow(long rowId) {
        // Primary key match, so at most one contact is removed; true if it existed.
        String where = KEY_CONTACT_ROWID + "=" + rowId;
        return db.delete(CONTACT_DB_INFO_TABLE, where, null) != 0;
    }
    /**
     * One statement clears every contact; the autoincrement counter is not reset.
     */
    public void deleteAllItem() {
        db.delete(CONTACT_DB_INFO_TABLE, null, null);
    }
    /**
     * Deletes each contact by row id while walking a cursor over all rows, ending with an empty
     * table; the cursor opened here is closed here.
     */
    public void deleteAllContactEvent() {
        Cursor c = getAllContactRows();
        long rowId = c.getColumnIndexOrThrow(KEY_CONTACT_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteContactRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    // Return all data in the database.
    public Cursor getAllContactRows() {
        String where = null;
        // Distinct cannot merge rows because the unique row id is projected.
        Cursor c 	    =	db.query(true, CONTACT_DB_INFO_TABLE, ALL_CONTACT_KEYS,
                where, null, null, null, null, null);
        // The cursor starts on its first row; with no contacts it holds none, so check getCount()
        // first.
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Get a specific row (by rowId)
    public Cursor getContactRow(long rowId) {
        String where = KEY_CONTACT_ROWID + "=" + rowId;
        Cursor c 	= 	db.query(true, CONTACT_DB_INFO_TABLE, ALL_CONTACT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * Returns all contacts for one event, possibly several.
     */
    public Cursor getContactRowByEventId(String event_id) {
        String where = KEY_EVENT_ID + "=?";
        // A null id binds nothing, so it matches no row.
        String[] whereArgs = event_id == null ? null : new String[] { event_id };
        Cursor c 	= 	db.query(true, CONTACT_DB_INFO_TABLE, ALL_CONTACT_KEYS,
                where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Change an existing row to be equal to new data.
    public boolean updateContactRow(long rowIndex, String event_id,
                                    String first_name, String middle_name, String last_name, String company, String title,
                                    String email_home, String email_work, String number_home, String number_work, String number_mobile, String address, String note) {
        // rowIndex is the primary key value to match, not a cursor position; the method returns
        // true only when such a contact existed.
        String where = KEY_CONTACT_ROWID + "=" + rowIndex;
        ContentValues newValues = new ContentValues();

        // All thirteen data columns are replaced, so unchanged fields must be passed again; a null
        // for any of them violates a not null column.
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_FIRST_NAME, first_name);
        newValues.put(KEY_MIDDLE_NAME, middle_name);
        newValues.put(KEY_LAST_NAME, last_name);
        newValues.put(KEY_COMPANY_NAME, company);
        newValues.put(KEY_TITLE, title);
        newValues.put(KEY_EMAIL_HOME, email_home);
        newValues.put(KEY_EMAIL_WORK, email_work);
        newValues.put(KEY_HOME_NUMBER, number_home);
        newValues.put(KEY_WORK_NUMBER, number_work);
        newValues.put(KEY_MOBILE_NUMBER, number_mobile);
        newValues.put(KEY_ADDRESS, address);
        newValues.put(KEY_NOTE, note);

        // Update it in the database.
        return db.update(CONTACT_DB_INFO_TABLE, newValues, where, null) != 0;
    }

}
