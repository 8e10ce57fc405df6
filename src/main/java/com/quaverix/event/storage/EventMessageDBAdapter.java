package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps one SQLite table of event messages in its own database file; open() must be called before
 * use or db is null.
 */
public class EventMessageDBAdapter {

    private static final String TAG = "EventMessageDBAdapter";
    public static final String KEY_MESSAGE_ROWID = "_id_message_row";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_MESSAGE_TITLE = "message_title";
    public static final String KEY_MESSAGE_CONTENT = "message_content";
    public static final String KEY_MESSAGE_STATUS = "message_status";
    public static final String KEY_MESSAGE_TIME_STAMP = "message_time_stamp";
    public static final String KEY_MESSAGE_EVENT_ID = "message_event_id";
    public static final String KEY_MESSAGE_ATTENDEE_ID = "message_attendee_id";

    /**
     * Valid only for cursors built with ALL_MESSAGE_KEYS, whose literal names must stay in the
     * same order as the KEY_ constants.
     */
    public static final int COL_MESSAGE_ROWID = 0;
    public static final int COL_MESSAGE_ID = 1;
    public static final int COL_MESSAGE_TITLE = 2;
    public static final int COL_MESSAGE_CONTENT = 3;
    public static final int COL_MESSAGE_STATUS = 4;
    public static final int COL_MESSAGE_TIME_STAMP = 5;
    public static final int COL_MESSAGE_EVENT_ID = 6;
    public static final int COL_MESSAGE_ATTENDEE_ID = 7;

	/**
	 * These literals duplicate the KEY_ constants; renaming a constant without changing this list
	 * breaks every query.
	 */
	public static final String[] ALL_MESSAGE_KEYS = {"_id_message_row", "message_id", "message_title",
            "message_content", "message_status", "message_time_stamp",
            "message_event_id", "message_attendee_id"};

    //DB info
    public static final String EVENT_MESSAGE_DB_NAME = "EventMessageDb";
    public static final String EVENT_MESSAGE_TABLE = "EventMessageTable";
    /**
     * Raising this number makes onUpgrade drop the table and lose all messages.
     */
    public static final int EVENT_MESSAGE_DB_VERSION = 1;

    /**
     * Columns typed "string" get numeric affinity, so numeric-looking ids, statuses or time stamps
     * may be stored as numbers.
     */
    private static final String EVENT_MESSAGE_CREATE_SQL = "create table " + EVENT_MESSAGE_TABLE
            + " (" + KEY_MESSAGE_ROWID + " integer primary key autoincrement, "
            + KEY_MESSAGE_ID + " text not null, "
            + KEY_MESSAGE_TITLE + " text not null, "
            + KEY_MESSAGE_CONTENT + " string not null, "
            + KEY_MESSAGE_STATUS + " string not null, "
            + KEY_MESSAGE_TIME_STAMP + " string not null, "
            + KEY_MESSAGE_EVENT_ID + " string not null, "
            + KEY_MESSAGE_ATTENDEE_ID + " string not null "
            + ");";

    //context
    private final Context context;
    private DatabaseHelper contactDBHelper;
    private SQLiteDatabase db;

    public EventMessageDBAdapter(Context theContext) {
        this.context = theContext;
        contactDBHelper = new DatabaseHelper(this.context);
    }

    //open database
    public EventMessageDBAdapter open() {
        // Opening may run onCreate or onUpgrade.
        db = contactDBHelper.getWritableDatabase();
        return this;
    }

    //close database
    public void close() {
        // The db field is unusable after this until open() is called again.
        contactDBHelper.close();
    }

    /**
     * Message will be inserted into database
     *
     * @param message_id the message id
     * @param message_title the message title
     * @param message_content the message content
     * @param message_status the message status
     * @param message_time_stamp the message time stamp
     * @param message_event_id the event id of the message
     * @param message_attendee_id the attendee id of the message
     * @return row number of this record
     */
    public long insertMessageRow(String message_id, String message_title, String message_content, String message_status, String message_time_stamp, String message_event_id, String message_attendee_id) {

        //update db
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MESSAGE_ID, message_id);
        initialValues.put(KEY_MESSAGE_TITLE, message_title);
        initialValues.put(KEY_MESSAGE_CONTENT, message_content);
        initialValues.put(KEY_MESSAGE_STATUS, message_status);
        initialValues.put(KEY_MESSAGE_TIME_STAMP, message_time_stamp);
        initialValues.put(KEY_MESSAGE_EVENT_ID, message_event_id);
        initialValues.put(KEY_MESSAGE_ATTENDEE_ID, message_attendee_id);

        // Returns -1 on failure, such as a null value in a not null column.
        return db.insert(EVENT_MESSAGE_TABLE, null, initialValues);
    }

    //delete all items
    public void deleteAllItem() {
        // A null where clause clears the table in one statement.
        db.delete(EVENT_MESSAGE_TABLE, null, null);
    }

    /**
     * Delete the message from data base
     *
     * @param rowId row number of the message
     * @return true if deleted, false to indicate failure
     */
    public boolean deleteMessageRow(long rowId) {
        //where cause
        String where = KEY_MESSAGE_ROWID + "=" + rowId;
        // The row id is a long, so building the clause by concatenation cannot inject text.
        return db.delete(EVENT_MESSAGE_TABLE, where, null) != 0;
    }

    /**
     * Delete the messages of an attendee from data base
     *
     * @param attendee_id the attendee id
     * @return true if deleted, false to indicate failure
     */
    public boolean deleteMessageRowByAttendeeId(String attendee_id) {
        //where cause
        String where = KEY_MESSAGE_ATTENDEE_ID + "=?";
        // Deletes every message for that attendee in one statement; returns false when none
        // existed.
        return db.delete(EVENT_MESSAGE_TABLE, where, new String[]{String.valueOf(attendee_id)}) != 0;
    }

    /**
     * Delete all messages
     */
    public void deleteAllMessageEvent() {

        // Same result as deleteAllItem but one delete per row.
        Cursor tableInfo = getAllMessageRows();
        // Throws if the row id column is absent from the projection.
        long columnIndexOfInfoRowId = tableInfo.getColumnIndexOrThrow(EventMessageDBAdapter.KEY_MESSAGE_ROWID);

        long id;
        if (tableInfo.moveToFirst()) {
            do {

                //find and save information from database
                id = tableInfo.getLong((int)columnIndexOfInfoRowId);

                //delete message
                deleteMessageRow(id);

            } while (tableInfo.moveToNext());
        }
        // This method owns the cursor and closes it.
        tableInfo.close();
    }

    /**
     * Get all the messages from data base
     *
     * @return cursor table
     */
    public Cursor getAllMessageRows() {

        //query
        Cursor mCursor = db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS,
                null, null, null, null, null, null);

        // Leaves the cursor on its first row; on an empty table reads fail until the caller checks
        // moveToFirst.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        // The caller must close the returned cursor.
        return mCursor;
    }

    /**
     * Get message by row id
     *
     * @param rowNumber row id of the message
     * @return cursor
     */
    public Cursor getMessageRow(long rowNumber) {

        //where cause
        String where = KEY_MESSAGE_ROWID + "=" + rowNumber;

        //query
        Cursor mCursor = db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS,
                where, null, null, null, null, null);

        // An unknown row id gives an empty cursor, not null.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Get message rows cursor by message id
     *
     * @param message_id       the message id
     * @return cursor
     */
    public Cursor getMessageByMessageId(String message_id) {

        //where cause
        String where = KEY_MESSAGE_ID + "=?";

        //query
        Cursor mCursor = db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS,
                where, new String[]{String.valueOf(message_id)}, null, null, null, null);

        // Message ids are not declared unique, so more than one row may match.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Get message rows cursor by event id
     *
     * @param message_event_id       the event id
     * @return cursor
     */
    public Cursor getMessageByEventId(String message_event_id) {

        //where cause
        String where = KEY_MESSAGE_EVENT_ID + "=?";

        //query
        Cursor mCursor = db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS,
                where, new String[]{String.valueOf(message_event_id)}, null, null, null, null);

        // The event id is bound as an argument, so it is matched literally.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Get message rows cursor by attendee id
     *
     * @param message_attendee_id       the attendee id
     * @return cursor
     */
    public Cursor getMessageByAttendeeId(String message_attendee_id) {

        //where cause
        String where = KEY_MESSAGE_ATTENDEE_ID + "=?";

        //query
        Cursor mCursor = db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS,
                where, new String[]{String.valueOf(message_attendee_id)}, null, null, null, null);

        // Bound argument, matched literally; returns all messages for the attendee.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //update message
    public boolean updateMessageRow(long rowNumber, String message_id, String message_title, String message_content, String message_status, String message_time_stamp, String message_event_id, String message_attendee_id) {

        //where cause
        String where = KEY_MESSAGE_ROWID + "=" + rowNumber;

        //update db
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_MESSAGE_ID, message_id);
        newValues.put(KEY_MESSAGE_TITLE, message_title);
        newValues.put(KEY_MESSAGE_CONTENT, message_content);
        newValues.put(KEY_MESSAGE_STATUS, message_status);
        newValues.put(KEY_MESSAGE_TIME_STAMP, message_time_stamp);
        newValues.put(KEY_MESSAGE_EVENT_ID, message_event_id);
        newValues.put(KEY_MESSAGE_ATTENDEE_ID, message_attendee_id);

        // Every column is overwritten; false means no row had that row id.
        return db.update(EVENT_MESSAGE_TABLE, newValues, where, null) != 0;
    }

    //update message status by row id
    public boolean updateMessageRowByMessageId(long rowNumber, String message_status) {

        //where cause
        String where = KEY_MESSAGE_ROWID + "=" + rowNumber;

        //update db
        ContentValues newValues = new ContentValues();
        // Only the status column changes; despite the method name, rows are selected by row id.
        newValues.put(KEY_MESSAGE_STATUS, message_status);

        return db.update(EVENT_MESSAGE_TABLE, newValues, where, null) != 0;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, EVENT_MESSAGE_DB_NAME, null, EVENT_MESSAGE_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(EVENT_MESSAGE_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //log old version to new version
            Log.w(TAG, "Upgrading application's database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data!");

            // Any version change discards all messages rather than migrating them.
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_MESSAGE_TABLE);
            onCreate(db);
        }
    }
}
