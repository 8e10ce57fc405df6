/*
 * Keeps certificate records in a separate SQLite database, CertDb, with one table whose rows hold
 * a certificate id, an event id, a name, a URL and a local path. Callers construct the adapter and
 * call open() before any other method, since the connection is assigned only there. They then use
 * the insert, query, update and delete methods and call close() at the end. Query cursors come
 * back positioned on their first row and are closed by the caller.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CertificateDBAdapter {
    // Variables for Cert DB

    // KEYS for CERT INFO:
    public static final String KEY_CERT_ROWID = "_id_row_cert";
    public static final String KEY_CERT_ID = "cert_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_CERT_NAME = "cert_name";
    public static final String KEY_CERT_URL = "cert_url";
    public static final String KEY_LOCAL_PATH = "cert_local_path";
    /**
     * Projection used by every query; the COL_ constants below are positions in this array, from 0
     * for the row id to 5 for the local path.
     */
    public static final String[] ALL_CERT_KEYS = new String[] { KEY_CERT_ROWID, KEY_CERT_ID, KEY_EVENT_ID, KEY_CERT_NAME, KEY_CERT_URL, KEY_LOCAL_PATH };

    // Column numbers for each field
    public static final int COL_CERT_ROWID = 0;
    public static final int COL_CERT_ID = 1;
    public static final int COL_EVENT_ID = 2;
    public static final int COL_CERT_NAME = 3;
    public static final int COL_CERT_URL = 4;
    public static final int COL_LOCAL_PATH = 5;

    // TAG for logging
    private static final String TAG = "CertificateDBAdapter";

    /**
     * Raising CERT_DB_VERSION makes the helper drop and recreate the table, losing all rows.
     */
    public static final String CERT_DB_NAME = "CertDb";

    public static final String CERT_DB_INFO_TABLE = "CertTable";
    public static final int CERT_DB_VERSION = 1;


    /**
     * All data columns are not null, so a null argument makes insertCertRow return -1 and
     * updateCertRow throw.
     */
    private static final String CERT_DB_CREATE_SQL = "create table " + CERT_DB_INFO_TABLE
            + " (" + KEY_CERT_ROWID + " integer primary key autoincrement, "
            + KEY_CERT_ID + " text not null, " + KEY_EVENT_ID + " string not null, "
            + KEY_CERT_NAME + " string not null, "
            + KEY_CERT_URL + " string not null, "
            + KEY_LOCAL_PATH + " string not null );";

    // Context of application who uses us.
    private final Context context;

    private DatabaseHelper certDBHelper;
    /**
     * Set only by open(); every data method uses it.
     */
    private SQLiteDatabase db;

    public CertificateDBAdapter(Context ctx) {
        this.context = ctx;
        certDBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, CERT_DB_NAME, null, CERT_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CERT_DB_CREATE_SQL);
        }

        /**
         * Drops the single table and rebuilds it from CERT_DB_CREATE_SQL.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Destroy old database:
            db.execSQL("DROP TABLE IF EXISTS " + CERT_DB_INFO_TABLE);

            // Recreate new database:
            onCreate(db);
        }
    }

    // Open the database connection.
    public CertificateDBAdapter open() {
        // The first call creates or upgrades the file through the helper.
        db = certDBHelper.getWritableDatabase();
        return this;
    }

    // Close the database connection.
    public void close() {
        certDBHelper.close();
    }

    // Add a new set of values to the database.
    public long insertCertRow(String cert_id, String event_id,
                              String cert_name, String cert_url, String local_path) {
        // Create row's data:
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_CERT_ID, cert_id);
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_CERT_NAME, cert_name);
        initialValues.put(KEY_CERT_URL, cert_url);
        initialValues.put(KEY_LOCAL_PATH,local_path);

        // Insert it into the database.
        long id = db.insert(CERT_DB_INFO_TABLE, null, initialValues);
        // New row id, or -1 if the insert failed.
        return id;
    }


    // Delete a row from the database, by rowId (primary key)
    public boolean deleteCertRow(long rowId) {
        // Numeric primary key match, so at most one row.
        String where = KEY_CERT_ROWID + "=" + rowId;
        return db.delete(CERT_DB_INFO_TABLE, where, null) != 0;
    }

    /**
     * Deletes every certificate of one event and reports whether any existed.
     */
    public boolean deleteCertRowbyEventId(String event_id) {
        String where = KEY_EVENT_ID + "=?";
        // A null id binds nothing, so it matches no row.
        String[] whereArgs = event_id == null ? null : new String[] { event_id };
        return db.delete(CERT_DB_INFO_TABLE, where, whereArgs) != 0;
    }

    /**
     * Clears the table in one statement; row ids keep counting upward afterwards.
     */
    public void deleteAllItem() {
        db.delete(CERT_DB_INFO_TABLE, null, null);
    }
    /**
     * Same result as deleteAllItem, but done row by row through deleteCertRow; the cursor opened
     * here is closed here.
     */
    public void deleteAllCertEvent() {
        Cursor c = getAllCertRows();
        long rowId = c.getColumnIndexOrThrow(KEY_CERT_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteCertRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    // Return all data in the database.
    public Cursor getAllCertRows() {
        String where = null;
        // Distinct has no effect because the row id is in the projection.
        Cursor c 	    =	db.query(true, CERT_DB_INFO_TABLE, ALL_CERT_KEYS,
                where, null, null, null, null, null);
        // On an empty table the cursor is not on a row, so callers should check getCount().
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Get a specific row (by rowId)
    public Cursor getCertRow(long rowId) {
        String where = KEY_CERT_ROWID + "=" + rowId;
        Cursor c 	= 	db.query(true, CERT_DB_INFO_TABLE, ALL_CERT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * May return several rows, one per certificate of that event.
     */
    public Cursor getCertRowByEventId(String event_id) {
        String where = KEY_EVENT_ID + "=?";
        // A null id binds nothing, so it matches no row.
        String[] whereArgs = event_id == null ? null : new String[] { event_id };
        Cursor c 	= 	db.query(true, CERT_DB_INFO_TABLE, ALL_CERT_KEYS,
                where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Change an existing row to be equal to new data.
    public boolean updateCertRow(long rowIndex, String cert_id, String event_id,
                                 String cert_name, String cert_url, String local_path) {
        // rowIndex is the primary key value, not a cursor position.
        String where = KEY_CERT_ROWID + "=" + rowIndex;
        // Every data column is overwritten, so callers must pass the unchanged values too; true
        // only when a row with that key existed.
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_CERT_ID, cert_id);
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_CERT_NAME, cert_name);
        newValues.put(KEY_CERT_URL, cert_url);
        newValues.put(KEY_LOCAL_PATH,local_path);

        // Update it in the database.
        return db.update(CERT_DB_INFO_TABLE, newValues, where, null) != 0;
    }
}
