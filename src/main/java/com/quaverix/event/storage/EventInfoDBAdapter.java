package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps one SQLite table of event information rows; open() must be called before any query or
 * write, since db stays null until then.
 */
public class EventInfoDBAdapter {

    private static final String TAG = "EventInformationDBAdapter";
    public static final String KEY_EVENT_INFO_ROWID = "_id_event_info";
    public static final String KEY_EVENT_INFO_ID = "event_info_id";
    public static final String KEY_EVENT_INFO_HEADER = "event_info_header";
    public static final String KEY_EVENT_INFO_CONTENT = "event_info_content";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_EVENT_INFO_TYPE = "type";
    public static final String KEY_EVENT_INFO_ORDER = "info_order";

    /**
     * These indices match the order of ALL_INFO_KEYS, so they are only valid on cursors built with
     * that projection.
     */
    public static final int COL_EVENT_INFO_ROWID = 0;
    public static final int COL_EVENT_INFO_ID = 1;
    public static final int COL_EVENT_INFO_HEADER = 2;
    public static final int COL_EVENT_INFO_CONTENT = 3;
    public static final int COL_EVENT_ID = 4;
    public static final int COL_EVENT_INFO_TYPE = 5;
    public static final int COL_EVENT_INFO_ORDER = 6;

    public static final String[] ALL_INFO_KEYS = new String[]{KEY_EVENT_INFO_ROWID, KEY_EVENT_INFO_ID, KEY_EVENT_INFO_HEADER,
            KEY_EVENT_INFO_CONTENT, KEY_EVENT_ID, KEY_EVENT_INFO_TYPE, KEY_EVENT_INFO_ORDER};

    //DB info
    public static final String EVENT_INFO_DB_NAME = "EventInfoDb2";
    public static final String EVENT_INFO_DB_TABLE = "EventInfoDetailTable2";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, discarding every stored
     * row.
     */
    public static final int EVENT_INFO_DB_VERSION = 7;

    /**
     * Columns declared "string" get numeric affinity in SQLite, so a value like "007" may be
     * stored and read back as 7; info_order is also compared as stored, not as a guaranteed
     * number.
     */
    private static final String EVENT_INFO_DB_CREATE_SQL = "create table " + EVENT_INFO_DB_TABLE
            + " (" + KEY_EVENT_INFO_ROWID + " integer primary key autoincrement, "
            + KEY_EVENT_INFO_ID + " text not null, "
            + KEY_EVENT_INFO_HEADER + " string not null, "
            + KEY_EVENT_INFO_CONTENT + " string not null, "
            + KEY_EVENT_ID + " string not null, "
            + KEY_EVENT_INFO_TYPE + " string not null, "
            + KEY_EVENT_INFO_ORDER + " string not null "
            + ");";

    //context
    private final Context context;
    private DatabaseHelper contactDBHelper;
    private SQLiteDatabase db;

    public EventInfoDBAdapter(Context theContext) {
        this.context = theContext;
        contactDBHelper = new EventInfoDBAdapter.DatabaseHelper(this.context);
    }

    //open database
    public EventInfoDBAdapter open() {
        // Opening may run onCreate or onUpgrade on first use or after a version change.
        db = contactDBHelper.getWritableDatabase();
        return this;
    }

    //close database
    public void close() {
        // Closes the helper's database, so the db field is unusable until open() is called again.
        contactDBHelper.close();
    }

    /**
     * Event will be inserted into database
     *
     * @param event_info_id the event id store for management purpose
     * @param event_info_header event title
     * @param event_info_content event content
     * @param eventId the event id
     * @param eventInfoType the type of the information
     * @param eventInfoOrder the order of the information
     * @return row number of this record
     */
    public long insertEventInfoRow(String event_info_id, String event_info_header, String event_info_content, String eventId, String eventInfoType, String eventInfoOrder) {

        //update db
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_EVENT_INFO_ID, event_info_id);
        initialValues.put(KEY_EVENT_INFO_HEADER, event_info_header);
        initialValues.put(KEY_EVENT_INFO_CONTENT, event_info_content);
        initialValues.put(KEY_EVENT_ID, eventId);
        initialValues.put(KEY_EVENT_INFO_TYPE, eventInfoType);
        initialValues.put(KEY_EVENT_INFO_ORDER, eventInfoOrder);

        // Returns -1 if the insert fails, for example when any value is null and breaks a not null
        // column.
        return db.insert(EVENT_INFO_DB_TABLE, null, initialValues);
    }

    //delete all items
    public void deleteAllItem() {
        // Passing a null where clause removes every row in one statement.
        db.delete(EVENT_INFO_DB_TABLE, null, null);
    }

    /**
     * Delete the event information from data base
     *
     * @param rowId row number of the event
     * @return true if deleted, false to indicate failure
     */
    public boolean deleteEventInfoRow(long rowId) {
        //where cause
        String where = KEY_EVENT_INFO_ROWID + "=" + rowId;
        // The row id is a long, so concatenating it into the clause cannot inject text.
        return db.delete(EVENT_INFO_DB_TABLE, where, null) != 0;
    }

    /**
     * Delete some information event from database through event_id column
     *
     * @param event_Id the event id
     */
    public void deleteEventInfoRowByEventId(String event_Id) {

        // The cursor has already been moved to its first row, so moveToFirst below rewinds to the
        // same place.
        Cursor table = getEventInfoRowByEventId(event_Id);
        long id_delete;
        // Throws if the row id column is missing from the projection.
        long columnIndexOfInfoUserId = table.getColumnIndexOrThrow(EventInfoDBAdapter.KEY_EVENT_INFO_ROWID);
        if (table.moveToFirst()) {
            do {
                id_delete = table.getLong((int)columnIndexOfInfoUserId);
                // Each match is deleted by row id one statement at a time; deleting rows while
                // iterating is fine because the cursor's window was filled beforehand, but large
                // result sets may page.
                deleteEventInfoRow(id_delete);

            } while (table.moveToNext());

        }
        // Closed here because the cursor is created and owned by this method.
        table.close();
    }

    /**
     * Delete all event's information
     */
    public void deleteAllEventInfoEvent() {

        // Same effect as deleteAllItem but with one delete per row.
        Cursor tableInfo = getAllEventInfoRows();
        long columnIndexOfInfoRowId = tableInfo.getColumnIndexOrThrow(EventInfoDBAdapter.KEY_EVENT_INFO_ROWID);

        long id;
        if (tableInfo.moveToFirst()) {
            do {

                //find and save information from database
                id = tableInfo.getLong((int)columnIndexOfInfoRowId);

                //delete event
                deleteEventInfoRow(id);

            } while (tableInfo.moveToNext());
        }
        tableInfo.close();
    }

    /**
     * Get all the information event from data base
     *
     * @return cursor table
     */
    public Cursor getAllEventInfoRows() {

        //query
        Cursor mCursor = db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS,
                null, null, null, null, null, null);

        // Positions on the first row so callers can read directly; on an empty table the cursor
        // stays before-first and reads will fail.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        // The caller owns the returned cursor and must close it.
        return mCursor;
    }

    /**
     * Get event information by id
     *
     * @param rowNumber row id of the information
     * @return cursor
     */
    public Cursor getEventInfoRow(long rowNumber) {

        //where cause
        String where = KEY_EVENT_INFO_ROWID + "=" + rowNumber;

        //query
        Cursor mCursor = db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS,
                where, null, null, null, null, null);

        // An unknown row id yields an empty cursor, not null.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Get event information rows cursor event id
     *
     * @param eventId the event id
     * @return the cursor record
     */
    public Cursor getEventInfoRowByEventId(String eventId) {

        //where cause
        String where = KEY_EVENT_ID + "=?";

        //query
        Cursor mCursor = db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS,
                where, new String[]{String.valueOf(eventId)}, null, null, null, null);

        // The event id is passed as a bound argument, so quotes in it are matched literally.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Get event information rows cursor event id
     *
     * @param eventId the event id
     * @param type the type of the information
     * @return the matching record
     */
    public Cursor getEventInfoByEventIdAndType(String eventId, String type) {

        //where cause
        String where = KEY_EVENT_ID + " = ? AND " + KEY_EVENT_INFO_TYPE + "=?";

        //query
        Cursor mCursor = db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS,
                where, new String[]{String.valueOf(eventId), String.valueOf(type)}, null, null, null, null);

        // Both conditions must match; distinct is set but the row id in the projection makes every
        // row unique anyway.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Get event information rows cursor ID
     *
     * @param rowNumber       the information id
     * @return cursor
     */
    public Cursor getEventInfoRowByInformationId(String rowNumber) {

        //where cause
        String where = KEY_EVENT_INFO_ID + "=?";

        //query
        Cursor mCursor = db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS,
                where, new String[]{String.valueOf(rowNumber)}, null, null, null, null);

        // Information ids are not unique in the schema, so several rows may come back.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //update event
    public boolean updateEventInfoRow(long rowNumber, String eventInfoid, String informationTitle, String informationContent, String eventId, String eventInfoType, String eventInfoOrder) {

        //where cause
        String where = KEY_EVENT_INFO_ROWID + "=" + rowNumber;

        //update db
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_EVENT_INFO_ID, eventInfoid);
        newValues.put(KEY_EVENT_INFO_HEADER, informationTitle);
        newValues.put(KEY_EVENT_INFO_CONTENT, informationContent);
        newValues.put(KEY_EVENT_ID, eventId);
        newValues.put(KEY_EVENT_INFO_TYPE, eventInfoType);
        newValues.put(KEY_EVENT_INFO_ORDER, eventInfoOrder);

        // Returns false when no row has that row id; all six columns are overwritten, not merged.
        return db.update(EVENT_INFO_DB_TABLE, newValues, where, null) != 0;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, EVENT_INFO_DB_NAME, null, EVENT_INFO_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(EVENT_INFO_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Upgrading from any older version discards all data rather than migrating it.
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_INFO_DB_TABLE);
            onCreate(db);
        }
    }
}
