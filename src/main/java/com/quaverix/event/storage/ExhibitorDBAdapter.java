/*
 * Keeps exhibitor records and links between exhibitors and events in a two-table SQLite database
 * on Android, built on SQLiteOpenHelper. A caller constructs the adapter, calls open() to obtain
 * the writable database held in the db field, runs the data methods, and then calls close(). Batch
 * upserts take lists of exhibitorObj and write each list inside one transaction, while the other
 * methods insert, update, delete or query single rows through ContentValues or cursors.
 * deleteExhibitorByEventId joins the two tables in Java: it reads an event's links, deletes the
 * matching exhibitors, and then deletes the links.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.quaverix.event.LocalVariable;

import java.util.ArrayList;

public class ExhibitorDBAdapter {

    // Database field keys
    public static final String KEY_EXHIBITOR_ROWID = "_id_exhibitor";
    public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
    public static final String KEY_COMPANY_NAME = "company_name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_FAX = "fax";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_POSTAL_CODE = "postal_code";
    public static final String KEY_APPOINTMENT_DATE = "appointment_date";
    public static final String KEY_ATTACHMENTS = "attachments";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TYPE_ID = "type_id";
    public static final String KEY_TYPE_ORDER = "type_order";
    public static final String KEY_EXHIBITOR_ORDER = "exhibitor_order";

    public static final String KEY_EXHIBITOR_EVENT_ROWID = "_id_exhibitor_event";
    /**
     * Holds the same column name as KEY_EXHIBITOR_ID, but refers to the link table, so the batch
     * upsert's subselect on the link table looks up this column.
     */
    public static final String KEY_EXHIBITOR_EVENT_EXHIBITOR_ID = "exhibitor_id";
    public static final String KEY_EXHIBITOR_EVENT_EVENT_ID = "event_id";

    private static final String TAG = "ExhibitorDBAdapter";

    /**
     * Stays null until open() runs, and every data method dereferences it, so open() must be
     * called first.
     */
    private DatabaseHelper exhibitorDBHelper;
    private SQLiteDatabase db;
    private final Context context;

    public static final String EXHIBITOR_DB_NAME ="ExhibitorDb";
    public static final String EXHIBITOR_DB_INFO_TABLE ="ExhibitorInfoTable";
    /**
     * Raising this number makes the helper run onUpgrade on the next open, which drops both tables
     * and all of their rows.
     */
    public static final int EXHIBITOR_DB_VERSION = 6;

    /**
     * Under SQLite's type-affinity rules a declared type of "string" gives NUMERIC affinity, so a
     * bound text such as "12" may be stored as the number 12. Columns declared "text" keep the
     * value as text. Every column is not null, so a null value makes the insert fail.
     */
    private static final String EXHIBITOR_DB_CREATE_SQL = "create table " + EXHIBITOR_DB_INFO_TABLE +
            " (" + KEY_EXHIBITOR_ROWID + " integer primary key autoincrement, "
            + KEY_EXHIBITOR_ID + " string not null, "
            + KEY_COMPANY_NAME + " text not null, "
            + KEY_DESCRIPTION + " text not null, "
            + KEY_LOGO + " string not null, "
            + KEY_COUNTRY + " string not null, "
            + KEY_ADDRESS + " string not null, "
            + KEY_PHONE_NUMBER + " string not null, "
            + KEY_FAX + " string not null, "
            + KEY_EMAIL + " string not null, "
            + KEY_POSTAL_CODE + " string not null, "
            + KEY_APPOINTMENT_DATE + " string not null, "
            + KEY_ATTACHMENTS + " string not null, "
            + KEY_TYPE + " string not null, "
            + KEY_TYPE_ID + " string not null, "
            + KEY_TYPE_ORDER + " string not null, "
            + KEY_EXHIBITOR_ORDER + " string not null );";

    public static final String EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE ="ExhibitorEventTable";
    private static final String EXHIBITOR_DB_EXHIBITOR_EVENT_CREATE_SQL = "create table " + EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE +
            " (" + KEY_EXHIBITOR_EVENT_ROWID + " integer primary key autoincrement, "
            + KEY_EXHIBITOR_EVENT_EXHIBITOR_ID + " string not null, "
            + KEY_EXHIBITOR_EVENT_EVENT_ID + " string not null );";

    /**
     * The order of this projection must match the COL_ indices below. For example,
     * KEY_EXHIBITOR_ID sits at position 1, which is COL_EXHIBITOR_ID.
     */
    public static final String[] ALL_EXHIBITOR_KEYS = new String[] { KEY_EXHIBITOR_ROWID, KEY_EXHIBITOR_ID,
            KEY_COMPANY_NAME, KEY_DESCRIPTION, KEY_LOGO, KEY_COUNTRY, KEY_ADDRESS, KEY_PHONE_NUMBER,
            KEY_FAX, KEY_EMAIL, KEY_POSTAL_CODE, KEY_APPOINTMENT_DATE, KEY_ATTACHMENTS,
            KEY_TYPE,KEY_TYPE_ID, KEY_TYPE_ORDER, KEY_EXHIBITOR_ORDER};

    public static final String[] ALL_EXHIBITOR_EVENT_KEYS = new String[] { KEY_EXHIBITOR_EVENT_ROWID, KEY_EXHIBITOR_EVENT_EXHIBITOR_ID, KEY_EXHIBITOR_EVENT_EVENT_ID};


    /**
     * These indices are valid only for cursors built with ALL_EXHIBITOR_KEYS, which is the
     * projection every exhibitor query in this class uses.
     */
    public static final int COL_EXHIBITOR_ROWID = 0;
    public static final int COL_EXHIBITOR_ID = 1;
    public static final int COL_COMPANY_NAME = 2;
    public static final int COL_DESCRIPTION = 3;
    public static final int COL_LOGO = 4;
    public static final int COL_COUNTRY = 5;
    public static final int COL_ADDRESS = 6;
    public static final int COL_PHONE_NUMBER = 7;
    public static final int COL_FAX = 8;
    public static final int COL_EMAIL = 9;
    public static final int COL_POSTAL_CODE = 10;
    public static final int COL_APPOINTMENT_DATE = 11;
    public static final int COL_ATTACHMENTS = 12;
    public static final int COL_TYPE = 13;
    public static final int COL_TYPE_ID = 14;
    public static final int COL_TYPE_ORDER = 15;
    public static final int COL_EXHIBITOR_ORDER = 16;

    /**
     * These indices are valid only for cursors built with ALL_EXHIBITOR_EVENT_KEYS.
     */
    public static final int COL_EXHIBITOR_EVENT_ROWID = 0;
    public static final int COL_EXHIBITOR_EVENT_EXHIBITOR_ID = 1;
    public static final int COL_EXHIBITOR_EVENT_EVENT_ID = 2;

    /**
     * The constructor only creates the helper; no database file is opened until open() is called.
     */
    public ExhibitorDBAdapter(Context ctx) {
        this.context = ctx;
        exhibitorDBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context ctx){
            super(ctx, EXHIBITOR_DB_NAME, null, EXHIBITOR_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // onCreate runs both when the database file is first created and when onUpgrade calls
            // it after dropping the tables.
            db.execSQL(EXHIBITOR_DB_CREATE_SQL);
            db.execSQL(EXHIBITOR_DB_EXHIBITOR_EVENT_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.w(TAG, "Upgrading application's database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data!");
            // Both tables are dropped whatever the old version is, so an upgrade from 5 to 6
            // starts from empty tables.
            db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_DB_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE);
            onCreate(db);
        }
    }

    public ExhibitorDBAdapter open()
    {
        // This call is what triggers onCreate or onUpgrade when needed, and it throws if the
        // database cannot be opened.
        db = exhibitorDBHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        // Closing the helper closes the database, but db still refers to it, so open() must be
        // called again before further use.
        exhibitorDBHelper.close();
    }

    // Insert/Update exhibitors, reusing the existing row id for a known exhibitor id
    public void insertUpdateExhibitor(ArrayList<LocalVariable.exhibitorObj> objs){
        // One transaction covers the whole list. bindString throws on a null field, and the
        // finally block then ends the transaction without marking it successful, so every row of
        // that batch is rolled back.
        db.beginTransaction();
        try {
        for (LocalVariable.exhibitorObj obj : objs) {
            SQLiteStatement stmt;
            // The scalar subselect supplies the row id. If exhibitor "A1" already sits in row 5,
            // the subselect yields 5 and REPLACE rewrites row 5 in place. A new id yields NULL,
            // and autoincrement assigns the next row id. If several rows share an exhibitor id,
            // the subselect uses the first one SQLite returns.
            String sql = "INSERT OR REPLACE INTO " +
                    EXHIBITOR_DB_INFO_TABLE + " (" +
                    KEY_EXHIBITOR_ROWID + "," +
                    KEY_EXHIBITOR_ID + "," +
                    KEY_COMPANY_NAME + "," +
                    KEY_DESCRIPTION + "," +
                    KEY_LOGO + "," +
                    KEY_COUNTRY + "," +
                    KEY_ADDRESS + "," +
                    KEY_PHONE_NUMBER + "," +
                    KEY_FAX + "," +
                    KEY_EMAIL + "," +
                    KEY_POSTAL_CODE + "," +
                    KEY_APPOINTMENT_DATE + "," +
                    KEY_ATTACHMENTS + "," +
                    KEY_TYPE + "," +
                    KEY_TYPE_ID + "," +
                    KEY_TYPE_ORDER + "," +
                    KEY_EXHIBITOR_ORDER + ") " +
                    "VALUES ( " +
                    "("+"SELECT "+KEY_EXHIBITOR_ROWID+" FROM "+EXHIBITOR_DB_INFO_TABLE+" WHERE "+KEY_EXHIBITOR_ID+" = ?), ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

            stmt = db.compileStatement(sql);
            stmt.clearBindings();
            // Parameter 1 feeds the subselect's WHERE clause and parameter 2 feeds the
            // exhibitor_id column, so both receive the same id.
            stmt.bindString(1, obj.exhibitorId);
            stmt.bindString(2, obj.exhibitorId);
            stmt.bindString(3, obj.exhibitorName);
            stmt.bindString(4, obj.exhibitorDescription);
            stmt.bindString(5, obj.exhibitorLogo);
            stmt.bindString(6, obj.country);
            stmt.bindString(7, obj.address);
            stmt.bindString(8, obj.phoneNumber);
            stmt.bindString(9, obj.fax);
            stmt.bindString(10, obj.email);
            stmt.bindString(11, obj.postCode);
            stmt.bindString(12, obj.exhibitorAppointmentTime);
            stmt.bindString(13, obj.attachment);
            stmt.bindString(14, obj.type);
            stmt.bindString(15, obj.typeId);
            stmt.bindString(16, obj.typeOrder);
            stmt.bindString(17, obj.order);
            stmt.execute();
        }
        // This runs only after every row has executed; an exception before it leaves the batch
        // uncommitted.
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }

    }


    // Insert a new exhibitor
    public long insertExhibitorRow(String exhibitorId, String companyName, String description, String logo,String country, String address,
                                   String phoneNumber, String fax, String email, String postCode, String exhibitorAppointmentTime, String attachment,
                                   String type,String typeId,String typeOrder,String exhibitorOrder) {
        // Create row's content
        ContentValues initialValues = new ContentValues();
        // No check for an existing exhibitor id is made here, so calling this twice with one id
        // creates two rows. A null argument breaks a not-null constraint, and db.insert then
        // returns -1 instead of a row id.
        initialValues.put(KEY_EXHIBITOR_ID, exhibitorId);
        initialValues.put(KEY_COMPANY_NAME, companyName);
        initialValues.put(KEY_DESCRIPTION, description);
        initialValues.put(KEY_LOGO, logo);
        initialValues.put(KEY_COUNTRY, country);
        initialValues.put(KEY_ADDRESS, address);
        initialValues.put(KEY_PHONE_NUMBER, phoneNumber);
        initialValues.put(KEY_FAX, fax);
        initialValues.put(KEY_EMAIL, email);
        initialValues.put(KEY_POSTAL_CODE, postCode);
        initialValues.put(KEY_APPOINTMENT_DATE, exhibitorAppointmentTime);
        initialValues.put(KEY_ATTACHMENTS, attachment);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_TYPE_ID, typeId);
        initialValues.put(KEY_TYPE_ORDER, typeOrder);
        initialValues.put(KEY_EXHIBITOR_ORDER, exhibitorOrder);

        // Insert it into the database.
        return db.insert(EXHIBITOR_DB_INFO_TABLE, null, initialValues);
    }

    // Delete all items in exhibitor data
    public void deleteAllItem(){
        // Rows are removed from both tables, but the tables stay, and the autoincrement counters
        // are not reset, so new rows continue from the previous highest id.
        db.delete(EXHIBITOR_DB_INFO_TABLE, null, null);
        db.delete(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, null, null);
    }
    // Delete a row from the database, by rowId (primary key)
    public boolean deleteExhibitorRow(long rowId)
    {
        // The numeric id is concatenated straight into the WHERE clause. The method returns true
        // when at least one row was removed.
        String where = KEY_EXHIBITOR_ROWID + "=" + rowId;
        return db.delete(EXHIBITOR_DB_INFO_TABLE, where, null) != 0;
    }

    public void deleteExhibitorByEventId(String eventId)
    {
        // The linked exhibitor ids must be gathered before the link rows are deleted at the end of
        // this method.
        Cursor e = getExhibitorEventRowByEventId(eventId);
        ArrayList<String> exhibitorIds = new ArrayList<String>();
        if (e.moveToFirst()) {
            do {
                exhibitorIds.add(e.getString(COL_EXHIBITOR_EVENT_EXHIBITOR_ID));
            } while (e.moveToNext());
        }
        e.close();
        Cursor c = getAllExhibitorRows();
        // The column index is kept in a long and cast back to int for each getLong call.
        long rowId = c.getColumnIndexOrThrow(KEY_EXHIBITOR_ROWID);
        if (c.moveToFirst())
        {
            do {
                // An exhibitor linked to this event is deleted even if it is also linked to other
                // events. The contains check scans the whole list once for every exhibitor row.
                if(exhibitorIds.contains(c.getString(COL_EXHIBITOR_ID))) {
                    deleteExhibitorRow(c.getLong((int) rowId));
                }
            } while (c.moveToNext());
        }
        c.close();
        // The link rows go last, after their exhibitor ids have already been used above.
        deleteExhibitorEventRowByEventId(eventId);
    }

    // Return all data in the database.
    public Cursor getAllExhibitorRows()
    {
        // This is a DISTINCT query with no ordering. moveToFirst leaves the cursor on the first
        // row, or reports an empty result by returning false.
        Cursor c = 	db.query(true, EXHIBITOR_DB_INFO_TABLE, ALL_EXHIBITOR_KEYS,
                null, null, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    // Get a specific row (by rowId)
    public Cursor getExhibitorRow(long rowId)
    {
        String where = KEY_EXHIBITOR_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, EXHIBITOR_DB_INFO_TABLE, ALL_EXHIBITOR_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Get a specific row (by exhibitor id)
    public Cursor getExhibitorRowByExhibitorId(String  exhibitorId)
    {
        // The id is bound as an argument. String.valueOf turns a null id into the text "null",
        // which then matches only rows that store that exact text.
        String where = KEY_EXHIBITOR_ID + "=?";
        Cursor c = 	db.query(true, EXHIBITOR_DB_INFO_TABLE, ALL_EXHIBITOR_KEYS,
                where, new String[] { String.valueOf(exhibitorId) }, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Update an exhibitor
    public boolean updateExhibitorRow(long rowId, String exhibitorId, String companyName,
                                      String description, String logo,String country, String address, String phoneNumber,
                                      String fax, String email, String postCode,String exhibitorAppointmentTime,
                                      String attachment, String type,String typeId,String typeOrder)
    {
        // exhibitor_order is not in the update, so it keeps its stored value. The method returns
        // true when a row with this row id existed.
        String where = KEY_EXHIBITOR_ROWID + "=" + rowId;

        // Create row's content
        ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_EXHIBITOR_ID, exhibitorId);
        updateValues.put(KEY_COMPANY_NAME, companyName);
        updateValues.put(KEY_DESCRIPTION, description);
        updateValues.put(KEY_LOGO, logo);
        updateValues.put(KEY_COUNTRY, country);
        updateValues.put(KEY_ADDRESS, address);
        updateValues.put(KEY_PHONE_NUMBER, phoneNumber);
        updateValues.put(KEY_FAX, fax);
        updateValues.put(KEY_EMAIL, email);
        updateValues.put(KEY_POSTAL_CODE, postCode);
        updateValues.put(KEY_APPOINTMENT_DATE, exhibitorAppointmentTime);
        updateValues.put(KEY_ATTACHMENTS, attachment);
        updateValues.put(KEY_TYPE, type);
        updateValues.put(KEY_TYPE_ID, typeId);
        updateValues.put(KEY_TYPE_ORDER, typeOrder);

        return db.update(EXHIBITOR_DB_INFO_TABLE, updateValues, where, null) != 0;
    }

    // Update appointment date of row
    public boolean updateExhibitorAppointDate(long rowId, String appointDate) {
        String where = KEY_EXHIBITOR_ROWID + "=" + rowId;

        // Create row's content
        ContentValues updateValues = new ContentValues();
        // Only the appointment column changes; all other columns of the row are left as they are.
        updateValues.put(KEY_APPOINTMENT_DATE, appointDate);

        return db.update(EXHIBITOR_DB_INFO_TABLE, updateValues, where, null) != 0;
    }

    // Insert/Update exhibitor events
    public void insertUpdateExhibitorEvent(ArrayList<LocalVariable.exhibitorObj> objs){
        // Links are keyed by exhibitor id, not by event. If exhibitor A1 is linked to E1 and is
        // then upserted with E2, its link row is replaced, leaving A1 linked only to E2.
        db.beginTransaction();
        try {
        for (LocalVariable.exhibitorObj obj : objs) {
            SQLiteStatement stmt;
            String sql = "INSERT OR REPLACE INTO " +
                    EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE + " (" +
                    KEY_EXHIBITOR_EVENT_ROWID + "," +
                    KEY_EXHIBITOR_EVENT_EXHIBITOR_ID + "," +
                    KEY_EXHIBITOR_EVENT_EVENT_ID + ") " +
                    "VALUES ( " +
                    "("+"SELECT "+KEY_EXHIBITOR_EVENT_ROWID+" FROM "+EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE+" WHERE "+KEY_EXHIBITOR_EVENT_EXHIBITOR_ID+" = ?), ?,?);";

            stmt = db.compileStatement(sql);
            stmt.clearBindings();
            // As in the exhibitor upsert, the first two parameters are the same id: one for the
            // subselect and one for the column.
            stmt.bindString(1, obj.exhibitorId);
            stmt.bindString(2, obj.exhibitorId);
            stmt.bindString(3, obj.eventId);
            stmt.execute();
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }

    }

    // Insert exhibitor event
    public long insertExhibitorEventRow(String exhibitorId, String eventId) {
        // Create row's content
        ContentValues initialValues = new ContentValues();
        // No check for an existing link is made here, so this can give one exhibitor several link
        // rows, unlike insertUpdateExhibitorEvent.
        initialValues.put(KEY_EXHIBITOR_EVENT_EXHIBITOR_ID, exhibitorId);
        initialValues.put(KEY_EXHIBITOR_EVENT_EVENT_ID, eventId);

        // Insert it into the database.
        return db.insert(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, null, initialValues);
    }

    // Delete exhibitor event by row id
    public boolean deleteExhibitorEventRow(long rowId){
        String where = KEY_EXHIBITOR_EVENT_ROWID + "=" + rowId;
        return db.delete(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, where, null) != 0;
    }

    public boolean deleteExhibitorEventRowByEventId(String eventId){
        String where = KEY_EXHIBITOR_EVENT_EVENT_ID + "=?";
        // A null eventId becomes the text "null" here. The method returns true when at least one
        // link row was removed.
        return db.delete(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, where, new String[] { String.valueOf(eventId) }) != 0;
    }

    public void deleteAllExhibitorEvent(){
        // The links are deleted one row id at a time by walking the cursor, which leaves the table
        // empty just as a single delete with no WHERE clause would.
        Cursor c = getAllExhibitorEventRows();
        long rowId = c.getColumnIndexOrThrow(KEY_EXHIBITOR_EVENT_ROWID);
        if (c.moveToFirst())
        {
            do {
                deleteExhibitorEventRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    // Return all exhibitor events
    public Cursor getAllExhibitorEventRows()
    {
        // DISTINCT has no effect here because the projection includes the unique row id.
        Cursor c = 	db.query(true, EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, ALL_EXHIBITOR_EVENT_KEYS,
                null, null, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    //Get a specific row (by rowId)
    public Cursor getExhibitorEventRow(long rowId)
    {
        // This looks up the link table by its own row id, not by an exhibitor id or an event id.
        String where = KEY_EXHIBITOR_EVENT_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, ALL_EXHIBITOR_EVENT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //Get the rows of an event (by event id)
    public Cursor getExhibitorEventRowByEventId(String  eventId)
    {
        String where = KEY_EXHIBITOR_EVENT_EVENT_ID + "=?";
        Cursor c = 	db.query(true, EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, ALL_EXHIBITOR_EVENT_KEYS,
                where, new String[] { String.valueOf(eventId) }, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //Update an exhibitor event
    public boolean updateExhibitorEventRow(long rowId, String exhibitorId, String eventId)
    {
        // Both the exhibitor id and the event id are overwritten. The method returns true when a
        // row with this row id existed.
        String where = KEY_EXHIBITOR_EVENT_ROWID + "=" + rowId;

        // Create row's content
        ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_EXHIBITOR_EVENT_EXHIBITOR_ID, exhibitorId);
        updateValues.put(KEY_EXHIBITOR_EVENT_EVENT_ID, eventId);

        return db.update(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, updateValues, where, null) != 0;
    }
}
