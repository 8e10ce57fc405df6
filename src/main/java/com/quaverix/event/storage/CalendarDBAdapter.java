/*
 * Keeps a local SQLite database, calendarDb, with two parallel tables: one row per agenda item and
 * one per session, each holding an added-to-calendar id, the item and event ids, a title and two
 * reminder fields. A caller builds the adapter, calls open() to get the writable connection that
 * every data method uses through the db field, then inserts, queries, updates or deletes, and
 * finally calls close(). The nested helper creates both tables on first open and drops and
 * recreates them when the version rises. Query methods return cursors already moved to their first
 * row; the caller reads them with the COL_ indexes and closes them.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CalendarDBAdapter {
    /**
     * Column names of the agenda table, which ALL_AGENDA_KEYS gathers into the projection that
     * every agenda query uses.
     */
    public static final String KEY_AGENDA_ADD_TO_CALENDAR_ROWID = "_id_agenda_add_to_calendar";
    public static final String KEY_AGENDA_ADDED_TO_CALENDAR_ID = "agenda_added_to_calendar_id";
    public static final String KEY_AGENDA_ID = "agenda_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_AGENDA_TITLE = "agenda_title";
    public static final String KEY_AGENDA_REMINDER = "agenda_reminder";
    public static final String KEY_AGENDA_REMINDER_VALUE = "agenda_reminder_value";
    /**
     * This array's order fixes cursor positions: index 0 is the row id and 6 is the reminder
     * value. Reordering it without changing the COL_AGENDA_ constants makes callers read the wrong
     * column.
     */
    public static final String[] ALL_AGENDA_KEYS = new String[] { KEY_AGENDA_ADD_TO_CALENDAR_ROWID, KEY_AGENDA_ADDED_TO_CALENDAR_ID, KEY_AGENDA_ID, KEY_EVENT_ID, KEY_AGENDA_TITLE, KEY_AGENDA_REMINDER, KEY_AGENDA_REMINDER_VALUE };


    /**
     * Session columns follow the agenda layout but use their own names, so session_event_id plays
     * the part that event_id plays in the agenda table.
     */
    public static final String KEY_SESSION_ADD_TO_CALENDAR_ROWID = "_id_session_add_to_calendar";
    public static final String KEY_SESSION_ADDED_TO_CALENDAR_ID = "session_added_to_calendar_id";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SESSION_EVENT_ID = "session_event_id";
    public static final String KEY_SESSION_TITLE = "session_title";
    public static final String KEY_SESSION_REMINDER = "session_reminder";
    public static final String KEY_SESSION_REMINDER_VALUE = "session_reminder_value";
    public static final String[] ALL_SESSION_KEYS = new String[] { KEY_SESSION_ADD_TO_CALENDAR_ROWID, KEY_SESSION_ADDED_TO_CALENDAR_ID, KEY_SESSION_ID, KEY_SESSION_EVENT_ID, KEY_SESSION_TITLE, KEY_SESSION_REMINDER, KEY_SESSION_REMINDER_VALUE };


    /**
     * Positions within ALL_AGENDA_KEYS, valid for cursors from this class's agenda queries, all of
     * which project that array; for example c.getString(COL_AGENDA_TITLE) reads agenda_title at
     * index 4.
     */
    public static final int COL_AGENDA_ADD_TO_CALENDAR_ROWID = 0;
    public static final int COL_AGENDA_ADDED_TO_CALENDAR_ID = 1;
    public static final int COL_AGENDA_ID = 2;
    public static final int COL_EVENT_ID = 3;
    public static final int COL_AGENDA_TITLE = 4;
    public static final int COL_AGENDA_REMINDER = 5;
    public static final int COL_AGENDA_REMINDER_VALUE = 6;

    /**
     * Session positions mirror the agenda ones, so the same index reads the matching column of
     * either table.
     */
    public static final int COL_SESSION_ADD_TO_CALENDAR_ROWID = 0;
    public static final int COL_SESSION_ADDED_TO_CALENDAR_ID = 1;
    public static final int COL_SESSION_ID = 2;
    public static final int COL_SESSION_EVENT_ID = 3;
    public static final int COL_SESSION_TITLE = 4;
    public static final int COL_SESSION_REMINDER = 5;
    public static final int COL_SESSION_REMINDER_VALUE = 6;

    // TAG for logging
    private static final String TAG = "AddToCalendarDBAdapter";

    /**
     * Opening with a higher CALENDAR_DB_VERSION than the file on disk makes the helper run
     * onUpgrade, which wipes both tables.
     */
    public static final String CALENDAR_DB_NAME = "calendarDb";
    public static final String AGENDA_CALENDAR_TABLE = "agendaCalendarTable";
    public static final String SESSION_CALENDAR_TABLE = "sessionCalendarTable";
    public static final int CALENDAR_DB_VERSION = 1;

    /**
     * Every column except the autoincrement key is not null, so a null argument makes an insert
     * return -1 and an update throw. Columns declared string get SQLite NUMERIC affinity, while
     * text columns store a long such as 42 as the text "42".
     */
    private static final String AGENDA_CREATE_SQL = "create table " + AGENDA_CALENDAR_TABLE
            + " (" + KEY_AGENDA_ADD_TO_CALENDAR_ROWID + " integer primary key autoincrement, "
            + KEY_AGENDA_ADDED_TO_CALENDAR_ID + " text not null, " + KEY_AGENDA_ID + " text not null, "
            + KEY_EVENT_ID + " string not null, " + KEY_AGENDA_TITLE + " string not null, "
            + KEY_AGENDA_REMINDER + " string not null, " + KEY_AGENDA_REMINDER_VALUE + " string not null );";

    /**
     * Same layout as the agenda table, column for column.
     */
    private static final String SESSION_CREATE_SQL = "create table " + SESSION_CALENDAR_TABLE
            + " (" + KEY_SESSION_ADD_TO_CALENDAR_ROWID + " integer primary key autoincrement, "
            + KEY_SESSION_ADDED_TO_CALENDAR_ID + " text not null, " + KEY_SESSION_ID + " text not null, "
            + KEY_SESSION_EVENT_ID + " string not null, " + KEY_SESSION_TITLE + " string not null, "
            + KEY_SESSION_REMINDER + " string not null, " + KEY_SESSION_REMINDER_VALUE + " string not null );";

    private final Context context;
    private DatabaseHelper calendarDBHelper;
    /**
     * Null until open() runs; every data method dereferences it, so calling one first throws a
     * NullPointerException.
     */
    private SQLiteDatabase db;

    /**
     * Only builds the helper; no file is created or opened until open().
     */
    public CalendarDBAdapter(Context ctx) {
        this.context = ctx;
        calendarDBHelper = new DatabaseHelper(context);
    }

    /**
     * SQLiteOpenHelper calls onCreate when calendarDb does not exist yet and onUpgrade when its
     * stored version is below CALENDAR_DB_VERSION, both from inside getWritableDatabase().
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, CALENDAR_DB_NAME, null, CALENDAR_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables live in one database file, so they are created together on first open.
            db.execSQL(AGENDA_CREATE_SQL);
            db.execSQL(SESSION_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading application's database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data!");

            // Destroy old database:
            db.execSQL("DROP TABLE IF EXISTS " + AGENDA_CALENDAR_TABLE);
            // Both tables are dropped before onCreate so the create statements do not fail on
            // existing tables; every stored row is lost.
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_CALENDAR_TABLE);

            // Recreate new database:
            onCreate(db);
        }
    }

    // Open the database connection.
    public CalendarDBAdapter open() {
        // The first call creates or upgrades the file through the helper; later calls reuse the
        // same connection. Opening can throw if the database cannot be opened for writing.
        db = calendarDBHelper.getWritableDatabase();
        return this;
    }

    // Close the database connection.
    public void close() {
        // Closing the helper closes the connection held in db, so the adapter needs open() again
        // before further use.
        calendarDBHelper.close();
    }

    // Add a new set of values to the database.
    public long insertAgendaRow(long add_to_calendar_id, String agenda_id, String event_id, String title, String reminder, int reminderValue) {
        // Create row's data:
        ContentValues initialValues = new ContentValues();
        // The long id goes into a text column and the int reminder value into a string-declared
        // one.
        initialValues.put(KEY_AGENDA_ADDED_TO_CALENDAR_ID, add_to_calendar_id);
        initialValues.put(KEY_AGENDA_ID, agenda_id);
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_AGENDA_TITLE, title);
        initialValues.put(KEY_AGENDA_REMINDER, reminder);
        initialValues.put(KEY_AGENDA_REMINDER_VALUE, reminderValue);

        // Insert it into the database.
        long id = db.insert(AGENDA_CALENDAR_TABLE, null, initialValues);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // when a null argument hits a not null column.
        return id;
    }

    // Add a new set of values to the database.
    public long insertSessionRow(long add_to_calendar_id, String session_id, String event_id, String title, String reminder, int reminderValue) {
        // Create row's data:
        ContentValues initialValues = new ContentValues();
        // Same mapping as insertAgendaRow, into the session columns.
        initialValues.put(KEY_SESSION_ADDED_TO_CALENDAR_ID, add_to_calendar_id);
        initialValues.put(KEY_SESSION_ID, session_id );
        initialValues.put(KEY_SESSION_EVENT_ID, event_id);
        initialValues.put(KEY_SESSION_TITLE, title);
        initialValues.put(KEY_SESSION_REMINDER, reminder);
        initialValues.put(KEY_SESSION_REMINDER_VALUE, reminderValue);

        // Insert it into the database.
        long id = db.insert(SESSION_CALENDAR_TABLE, null, initialValues);
        return id;
    }


    // Delete a row from the database, by row id (primary key):
    public boolean deleteAgendaRow(long add_to_calendar_id) {
        // The id is concatenated as a number, and the primary key matches at most one row.
        String where = KEY_AGENDA_ADD_TO_CALENDAR_ROWID + "=" + add_to_calendar_id;
        // delete reports how many rows it removed, so true means the row existed.
        return db.delete(AGENDA_CALENDAR_TABLE, where, null) != 0;
    }
    /**
     * Removes every row with this agenda id, which may be several since the column has no unique
     * constraint; true if at least one was removed.
     */
    public boolean deleteAgendaRowByAgendaId(String agenda_id) {
        String where = KEY_AGENDA_ID + "=?";
        // A null id binds nothing, so it matches no row.
        String[] whereArgs = agenda_id == null ? null : new String[] { agenda_id };
        return db.delete(AGENDA_CALENDAR_TABLE, where, whereArgs) != 0;
    }

    // Delete a row from the database, by row id (primary key):
    public boolean deleteSessionRow(long add_to_calendar_id) {
        // Primary key match, so at most one session row is removed.
        String where = KEY_SESSION_ADD_TO_CALENDAR_ROWID + "=" + add_to_calendar_id;
        return db.delete(SESSION_CALENDAR_TABLE, where, null) != 0;
    }
    /**
     * Removes all session rows sharing this id and reports whether any existed.
     */
    public boolean deleteSessionRowBySessionId(String session_id) {
        String where = KEY_SESSION_ID + "=?";
        // A null id binds nothing, so it matches no row.
        String[] whereArgs = session_id == null ? null : new String[] { session_id };
        return db.delete(SESSION_CALENDAR_TABLE, where, whereArgs) != 0;
    }

    /**
     * Empties both tables with one statement each; AUTOINCREMENT keeps its counter, so new rows
     * continue numbering after the highest id ever used.
     */
    public void deleteAllItem() {
        db.delete(AGENDA_CALENDAR_TABLE, null, null);
        db.delete(SESSION_CALENDAR_TABLE, null, null);
    }

    /**
     * Reaches the same end state as clearing the agenda table, but issues one delete per row,
     * found through its primary key.
     */
    public void deleteAllAgenda() {
        Cursor c = getAllAgendaRows();
        // The index is looked up by name once before the loop and narrowed back to int for each
        // getLong.
        long rowId = c.getColumnIndexOrThrow(KEY_AGENDA_ADD_TO_CALENDAR_ROWID);
        // On an empty table moveToFirst returns false and the loop body never runs.
        if (c.moveToFirst()) {
            do {
                deleteAgendaRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        // The cursor is opened inside this method, so it is closed here.
        c.close();
    }

    /**
     * Session counterpart of deleteAllAgenda, with the same per-row deletes and cursor handling.
     */
    public void deleteAllSession() {
        Cursor c = getAllSessionRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_ADD_TO_CALENDAR_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteSessionRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    // Return all data in the database.
    public Cursor getAllAgendaRows() {
        String where = null;
        // Distinct is requested, but the projection includes the unique row id, so no rows are
        // merged.
        Cursor c 	    =	db.query(true, AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS,
                where, null, null, null, null, null);
        // The cursor starts on its first row. When there are none, moveToFirst returns false, so
        // callers should check getCount() before reading.
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAllSessionRows() {
        String where = null;
        Cursor c 	    =	db.query(true, SESSION_CALENDAR_TABLE, ALL_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Get a specific row (by row id)
    public Cursor getAgendaRow(long add_to_calendar_id) {
        // At most one row, since the primary key is unique.
        String where = KEY_AGENDA_ADD_TO_CALENDAR_ROWID + "=" + add_to_calendar_id;
        Cursor c 	= 	db.query(true, AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Get a specific row (by row id)
    public Cursor getSessionRow(long add_to_calendar_id) {
        String where = KEY_SESSION_ADD_TO_CALENDAR_ROWID + "=" + add_to_calendar_id;
        Cursor c 	= 	db.query(true, SESSION_CALENDAR_TABLE, ALL_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Several rows may share an agenda id; the cursor starts on the first in whatever order SQLite
     * returns them.
     */
    public Cursor getAgendaRowByAgendaId(String agenda_id) {

        String where = KEY_AGENDA_ID + "=?";
        // A null id binds nothing, so it matches no row.
        String[] whereArgs = agenda_id == null ? null : new String[] { agenda_id };
        Cursor c 	= 	db.query(true, AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS,
                where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Selects all agenda rows linked to one event id.
     */
    public Cursor getAgendaRowByEventId(String event_id) {
        String where = KEY_EVENT_ID + "=?";
        // A null id binds nothing, so it matches no row.
        String[] whereArgs = event_id == null ? null : new String[] { event_id };
        Cursor c 	= 	db.query(true, AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS,
                where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Session lookup by its own id; like the agenda version it can return several rows.
     */
    public Cursor getSessionRowBySessionId(String session_id) {
        String where = KEY_SESSION_ID + "=?";
        // A null id binds nothing, so it matches no row.
        String[] whereArgs = session_id == null ? null : new String[] { session_id };
        Cursor c 	= 	db.query(true, SESSION_CALENDAR_TABLE, ALL_SESSION_KEYS,
                where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    // Change an existing row to be equal to new data.
    public boolean updateAgendaRow(long add_to_calendar_id, long add_to_calendar, String agenda_id, String event_id, String title, String reminder, int reminderValue) {
        // The first id picks the row by primary key; the second is the new value stored in the
        // added-to-calendar column, so the two can differ.
        String where = KEY_AGENDA_ADD_TO_CALENDAR_ROWID + "=" + add_to_calendar_id;
        // Create row's data:
        ContentValues newValues = new ContentValues();
        // All six data columns are overwritten. A null argument violates a not null column, and
        // SQLiteDatabase.update throws instead of returning a count; true only when a row with
        // that key existed.
        newValues.put(KEY_AGENDA_ADDED_TO_CALENDAR_ID, add_to_calendar);
        newValues.put(KEY_AGENDA_ID, agenda_id);
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_AGENDA_TITLE, title);
        newValues.put(KEY_AGENDA_REMINDER, reminder);
        newValues.put(KEY_AGENDA_REMINDER_VALUE, reminderValue);

        // Update it in the database.
        return db.update(AGENDA_CALENDAR_TABLE, newValues, where, null) != 0;
    }

    // Change an existing row to be equal to new data.
    public boolean updateSessionRow(long add_to_calendar_id, long add_to_calendar, String session_id, String event_id, String title, String reminder, int reminderValue) {
        // Same contract as updateAgendaRow, applied to the session table.
        String where = KEY_SESSION_ADD_TO_CALENDAR_ROWID + "=" + add_to_calendar_id;

        // Create row's data:
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_SESSION_ADDED_TO_CALENDAR_ID, add_to_calendar);
        newValues.put(KEY_SESSION_ID, session_id);
        newValues.put(KEY_SESSION_EVENT_ID, event_id);
        newValues.put(KEY_SESSION_TITLE, title);
        newValues.put(KEY_SESSION_REMINDER, reminder);
        newValues.put(KEY_SESSION_REMINDER_VALUE, reminderValue);

        // Update it in the database.
        return db.update(SESSION_CALENDAR_TABLE, newValues, where, null) != 0;
    }


}
