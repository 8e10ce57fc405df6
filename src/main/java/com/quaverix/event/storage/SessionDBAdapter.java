/*
 * Stores conference sessions and their links to agenda ids and speaker ids in a local SQLite
 * database of three tables, each keyed by an autoincrement row id. open must run before any other
 * call, because it sets the shared db handle that every query, insert, update and delete uses;
 * close releases that handle. The insertUpdate methods upsert whole lists inside one transaction,
 * matching existing rows by session id. The single-row methods insert, update or delete by row id
 * or by a looked-up id. Read methods return cursors already moved to the first row, whose columns
 * follow the ALL_*_KEYS order and the matching COL_ indexes.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.quaverix.event.LocalVariable;

import java.util.ArrayList;

public class SessionDBAdapter {
    // Database Version
    public static final int SESSION_DB_VERSION = 4;

    // Database and Table Name
    public static final String SESSION_DB_NAME = "sessionDb";
    public static final String SESSION_DB_TABLE = "sessionTable";
    public static final String SESSION_DB_SESSION_AGENDA_TABLE = "sessionAgendaTable";
    public static final String SESSION_DB_SESSION_SPEAKER_TABLE = "sessionSpeakerTable";

    // Table Session Column
    public static final String KEY_SESSION_ROWID = "_id_session";
    /**
     * Business id of a session, separate from the row id. The batch upsert finds existing rows by
     * this column, but no unique constraint keeps it to one row per value.
     */
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SESSION_TITLE = "session_title";
    public static final String KEY_SESSION_DESCRIPTION = "session_description";
    public static final String KEY_VENUE = "venue";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_TYPE_ID = "session_type_id";
    public static final String KEY_TYPE = "session_type";
    public static final String KEY_TYPE_COLOR_CODE = "session_color_code";
    public static final String KEY_ENABLE_QA = "enable_qa";

    // Table Session Agenda Column
    public static final String KEY_SESSION_AGENDA_ROWID = "_id_session_agenda";
    public static final String KEY_SESSION_AGENDA_SESSION_ID = "session_agenda_session_id";
    public static final String KEY_SESSION_AGENDA_AGENDA_ID = "session_agenda_agenda_id";

    // Table Session Speaker Column
    public static final String KEY_SESSION_SPEAKER_ROWID = "_id_session_speaker";
    public static final String KEY_SESSION_SPEAKER_SESSION_ID = "session_speaker_session_id";
    public static final String KEY_SESSION_SPEAKER_SPEAKER_ID = "session_speaker_speaker_id";

    // All Keys
    public static final String[] ALL_SESSION_KEYS = new String[]{KEY_SESSION_ROWID, KEY_SESSION_ID,
            KEY_SESSION_TITLE, KEY_SESSION_DESCRIPTION, KEY_VENUE, KEY_START_TIME, KEY_END_TIME, KEY_TYPE_ID, KEY_TYPE, KEY_TYPE_COLOR_CODE, KEY_ENABLE_QA};
    public static final String[] ALL_SESSION_AGENDA_KEYS = new String[]{KEY_SESSION_AGENDA_ROWID, KEY_SESSION_AGENDA_SESSION_ID,
            KEY_SESSION_AGENDA_AGENDA_ID};
    public static final String[] ALL_SESSION_SPEAKER_KEYS = new String[]{KEY_SESSION_SPEAKER_ROWID, KEY_SESSION_SPEAKER_SESSION_ID,
            KEY_SESSION_SPEAKER_SPEAKER_ID};

    // Column Indexes
    public static final int COL_SESSION_ROWID = 0;
    /**
     * Each COL_ value is the position of its key in the matching ALL_*_KEYS array, which every
     * getter passes as the projection. For example, COL_VENUE is 4 because KEY_VENUE is the fifth
     * entry, so reordering an array means renumbering these.
     */
    public static final int COL_SESSION_ID = 1;
    public static final int COL_SESSION_TITLE = 2;
    public static final int COL_SESSION_DESCRIPTION = 3;
    public static final int COL_VENUE = 4;
    public static final int COL_START_TIME = 5;
    public static final int COL_END_TIME = 6;
    public static final int COL_TYPE_ID = 7;
    public static final int COL_TYPE = 8;
    public static final int COL_TYPE_COLOR_CODE = 9;
    public static final int COL_ENABLE_QA = 10;

    public static final int COL_SESSION_AGENDA_ROWID = 0;
    public static final int COL_SESSION_AGENDA_SESSION_ID = 1;
    public static final int COL_SESSION_AGENDA_AGENDA_ID = 2;

    public static final int COL_SESSION_SPEAKER_ROWID = 0;
    public static final int COL_SESSION_SPEAKER_SESSION_ID = 1;
    public static final int COL_SESSION_SPEAKER_SPEAKER_ID = 2;

    // Database Creation SQL statement
    private static final String SESSION_DB_CREATE_SQL =
            "create table " + SESSION_DB_TABLE
                    + " (" + KEY_SESSION_ROWID + " integer primary key autoincrement, " + KEY_SESSION_ID + " text not null, "
                    + KEY_SESSION_TITLE + " text not null, " + KEY_SESSION_DESCRIPTION + " string not null, "
                    + KEY_VENUE + " string not null, " + KEY_START_TIME + " string not null, " + KEY_END_TIME + " string not null, "
                    + KEY_TYPE_ID + " string not null, "
                    + KEY_TYPE + " string not null, "
                    + KEY_TYPE_COLOR_CODE + " string not null, "
                    + KEY_ENABLE_QA + " string not null "
                    + ");";

    /**
     * Column types written as string or long match none of SQLite's affinity keywords and get
     * numeric affinity, so stored text that reads as a number may be kept as a number. None of the
     * three tables puts a unique constraint on its id columns.
     */
    private static final String SESSION_DB_SESSION_AGENDA_CREATE_SQL =
            "create table " + SESSION_DB_SESSION_AGENDA_TABLE
                    + " (" + KEY_SESSION_AGENDA_ROWID + " integer primary key autoincrement, " + KEY_SESSION_AGENDA_SESSION_ID + " string not null, "
                    + KEY_SESSION_AGENDA_AGENDA_ID + " string not null "
                    + ");";

    private static final String SESSION_DB_SESSION_SPEAKER_CREATE_SQL =
            "create table " + SESSION_DB_SESSION_SPEAKER_TABLE
                    + " (" + KEY_SESSION_SPEAKER_ROWID + " integer primary key autoincrement, " + KEY_SESSION_SPEAKER_SESSION_ID + " string not null, "
                    + KEY_SESSION_SPEAKER_SPEAKER_ID + " long not null "
                    + ");";

    private static final String TAG = "SessionDBAdapter";

    private DatabaseHelper sessionDBHelper;
    /**
     * Null until open assigns it, so any query or write before open fails.
     */
    private SQLiteDatabase db;

    private final Context context;

    /**
     * Only builds the helper; the database file is not opened or created until open.
     */
    public SessionDBAdapter(Context context) {
        this.context = context;
        sessionDBHelper = new DatabaseHelper(this.context);
    }

    /**
     * The first call creates the file through onCreate, or migrates it through onUpgrade when the
     * stored version is older; returns this so calls can be chained.
     */
    public SessionDBAdapter open() {
        db = sessionDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database, but db still refers to it, so open must run again before the
     * adapter is reused.
     */
    public void close() {
        sessionDBHelper.close();
    }

    // Quotes a value for use inside SQL; null stays the SQL null
    private static String quote(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles inner quotes, so O'Neil
        // becomes 'O''Neil'. A null becomes the keyword null, and "column = null" is never true in
        // SQL, so a null id matches no rows.
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Upserts each session in the list, overwriting the row that already holds its session id or
     * adding a new one. An empty list commits an empty transaction.
     */
    public void insertUpdateSession (ArrayList<LocalVariable.sessionObj> sessionObj)
    {
        // If any bind or execute throws, the finally block ends the transaction without it being
        // marked successful, so the whole batch rolls back.
        db.beginTransaction();
        try {

        for (LocalVariable.sessionObj obj : sessionObj)
        {
            // The subselect supplies the row id. If session S1 already sits at row 5, it yields 5,
            // and OR REPLACE deletes row 5 and writes the new values under the same id. If S1 is
            // absent, it yields NULL and autoincrement assigns a fresh id.
            String insertOrReplaceSQL =
                    "INSERT OR REPLACE INTO " + SESSION_DB_TABLE + " (" + KEY_SESSION_ROWID + "," + KEY_SESSION_ID
                            + "," + KEY_SESSION_TITLE + "," + KEY_SESSION_DESCRIPTION
                            + "," + KEY_VENUE + "," + KEY_START_TIME + "," + KEY_END_TIME + ","
                            + KEY_TYPE_ID + "," + KEY_TYPE + ","
                            + KEY_TYPE_COLOR_CODE + "," + KEY_ENABLE_QA +") "
                            + "VALUES ( "
                            + "(SELECT " + KEY_SESSION_ROWID + " FROM " + SESSION_DB_TABLE
                            + " WHERE " + KEY_SESSION_ID + " = " + quote(obj.sessionId) + ")"
                            + ", ?,?,?,?,?,?,?,?,?,?);";

            // A new statement is compiled for each element because the SQL text embeds that
            // element's quoted id. bindString throws on a null field, which rolls back the batch.
            SQLiteStatement insStmt = db.compileStatement(insertOrReplaceSQL);
            insStmt.clearBindings();
            // Parameter 1 fills KEY_SESSION_ID, the second listed column, because the first
            // column's value comes from the subselect.
            insStmt.bindString(1, obj.sessionId);
            insStmt.bindString(2, obj.sessionTitle);
            insStmt.bindString(3, obj.sessionDescription);
            insStmt.bindString(4, obj.sessionVenue);
            insStmt.bindString(5, obj.sessionStartTime);
            insStmt.bindString(6, obj.sessionEndTime);
            insStmt.bindString(7, obj.typeId);
            insStmt.bindString(8, obj.type);
            insStmt.bindString(9, obj.colorCode);
            insStmt.bindString(10, obj.enableQA);

            insStmt.execute();
        }

        // Marks the work as successful, so the endTransaction in finally commits it instead of
        // rolling it back.
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
    }

    /**
     * Always adds a new row, even if the session id is already stored. Returns the new row id, or
     * -1 when the insert fails, for example when a null hits a not null column.
     */
    public long insertSessionRow(String id, String title, String description, String venue, String startTime, String endTime, String typeId, String type, String colorCode, String enableQA)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SESSION_ID, id);
        newValues.put(KEY_SESSION_TITLE, title);
        newValues.put(KEY_SESSION_DESCRIPTION, description);
        newValues.put(KEY_VENUE, venue);
        newValues.put(KEY_START_TIME, startTime);
        newValues.put(KEY_END_TIME, endTime);
        newValues.put(KEY_TYPE_ID, typeId);
        newValues.put(KEY_TYPE, type);
        newValues.put(KEY_TYPE_COLOR_CODE, colorCode);
        newValues.put(KEY_ENABLE_QA, enableQA);

        return db.insert(SESSION_DB_TABLE, null, newValues);
    }

    /**
     * Upserts agenda links keyed on session id alone. A later element with the same session id
     * reuses the earlier row's id, so session S1 with agendas A then B leaves one row, S1/B.
     */
    public void insertUpdateSessionAgenda (ArrayList<LocalVariable.sessionObj> sessionObj)
    {
        db.beginTransaction();
        try {

        for (LocalVariable.sessionObj obj : sessionObj)
        {
            // Same row-id subselect as insertUpdateSession, but the lookup is on the agenda
            // table's session id column.
            String insertOrReplaceSQL =
                    "INSERT OR REPLACE INTO " + SESSION_DB_SESSION_AGENDA_TABLE + " (" + KEY_SESSION_AGENDA_ROWID + "," + KEY_SESSION_AGENDA_SESSION_ID
                            + "," + KEY_SESSION_AGENDA_AGENDA_ID
                            +") "
                            + "VALUES ( "
                            + "(SELECT " + KEY_SESSION_AGENDA_ROWID + " FROM " + SESSION_DB_SESSION_AGENDA_TABLE
                            + " WHERE " + KEY_SESSION_AGENDA_SESSION_ID + " = " + quote(obj.sessionId) + ")"
                            + ", ?,?);";

            SQLiteStatement insStmt = db.compileStatement(insertOrReplaceSQL);
            insStmt.clearBindings();
            insStmt.bindString(1, obj.sessionId);
            insStmt.bindString(2, obj.agendaId);

            insStmt.execute();
        }

        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
    }

    /**
     * Adds a link row without looking for an existing pair, so repeated calls store duplicates.
     * Returns the row id, or -1 on failure.
     */
    public long insertSessionAgendaRow(String sessionId, String agendaId)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SESSION_AGENDA_SESSION_ID, sessionId);
        newValues.put(KEY_SESSION_AGENDA_AGENDA_ID, agendaId);

        return db.insert(SESSION_DB_SESSION_AGENDA_TABLE, null, newValues);
    }

    /**
     * Upserts speaker links keyed on session id alone, so a session keeps one speaker row here; a
     * later element for the same session overwrites the earlier one's row.
     */
    public void insertUpdateSessionSpeaker (ArrayList<LocalVariable.sessionSpeakerObj> sessionSpeakerObj)
    {
        db.beginTransaction();

        for (LocalVariable.sessionSpeakerObj obj : sessionSpeakerObj)
        {
            String insertOrReplaceSQL =
                    "INSERT OR REPLACE INTO " + SESSION_DB_SESSION_SPEAKER_TABLE + " (" + KEY_SESSION_SPEAKER_ROWID + "," + KEY_SESSION_SPEAKER_SESSION_ID
                            + "," + KEY_SESSION_SPEAKER_SPEAKER_ID
                            +") "
                            + "VALUES ( "
                            + "(SELECT " + KEY_SESSION_SPEAKER_ROWID + " FROM " + SESSION_DB_SESSION_SPEAKER_TABLE
                            + " WHERE " + KEY_SESSION_SPEAKER_SESSION_ID + " = " + quote(obj.sessionId) + ")"
                            + ", ?,?);";

            // Compiled for each element because the quoted session id is part of the SQL text.
            SQLiteStatement insStmt = db.compileStatement(insertOrReplaceSQL);
            insStmt.clearBindings();
            insStmt.bindString(1, obj.sessionId);
            insStmt.bindString(2, obj.speakerId);

            insStmt.execute();
        }

        // The statements from the loop are committed together when endTransaction runs after this
        // mark.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The speaker id is stored as a Long value in the column declared long. Returns the new row
     * id, or -1 on failure.
     */
    public long insertSessionSpeakerRow(String sessionId, long speakerId)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SESSION_SPEAKER_SESSION_ID, sessionId);
        newValues.put(KEY_SESSION_SPEAKER_SPEAKER_ID, speakerId);

        return db.insert(SESSION_DB_SESSION_SPEAKER_TABLE, null, newValues);
    }

    /**
     * Empties all three tables with one delete each, with no shared transaction around the three
     * calls.
     */
    public void deleteAllItem()
    {
        db.delete(SESSION_DB_TABLE, null, null);
        db.delete(SESSION_DB_SESSION_AGENDA_TABLE, null, null);
        db.delete(SESSION_DB_SESSION_SPEAKER_TABLE, null, null);
    }

    /**
     * The row id is the primary key, so at most one row goes; returns true only if it existed.
     */
    public boolean deleteSessionRow(long rowId)
    {
        String where = KEY_SESSION_ROWID + "=" + rowId;
        return db.delete(SESSION_DB_TABLE, where, null) != 0;
    }

    public boolean deleteSessionAgendaRow(long rowId)
    {
        String where = KEY_SESSION_AGENDA_ROWID + "=" + rowId;
        return db.delete(SESSION_DB_SESSION_AGENDA_TABLE, where, null) != 0;
    }
    /**
     * Removes every link for the agenda id, whatever its session, and returns true if at least one
     * row went.
     */
    public boolean deleteSessionAgendaRowByAgendaId (String agendaId)
    {
        String where = KEY_SESSION_AGENDA_AGENDA_ID + "=" + quote(agendaId);
        return db.delete(SESSION_DB_SESSION_AGENDA_TABLE, where, null) != 0;
    }

    public boolean deleteSessionSpeakerRow(long rowId)
    {
        String where = KEY_SESSION_SPEAKER_ROWID + "=" + rowId;
        return db.delete(SESSION_DB_SESSION_SPEAKER_TABLE, where, null) != 0;
    }

    /**
     * Deletes the session rows one at a time by row id, ending in the same empty table as the
     * first delete in deleteAllItem. On an empty table moveToFirst returns false and the loop is
     * skipped.
     */
    public void deleteAllSession()
    {
        Cursor c = getAllSessionRows();
        // The index of the row id column is 0 under the ALL_SESSION_KEYS projection. It is held as
        // a long and cast back to int for getLong.
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_ROWID);
        if (c.moveToFirst())
        {
            do {
                deleteSessionRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Row-by-row counterpart of clearing the agenda table; an empty table skips the loop.
     */
    public void deleteAllSessionAgenda()
    {
        Cursor c = getAllSessionAgendaRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_AGENDA_ROWID);
        if (c.moveToFirst())
        {
            do {
                deleteSessionAgendaRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Row-by-row counterpart of clearing the speaker table; an empty table skips the loop.
     */
    public void deleteAllSessionSpeaker()
    {
        Cursor c = getAllSessionSpeakerRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_SPEAKER_ROWID);
        if (c.moveToFirst())
        {
            do {
                deleteSessionSpeakerRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * The distinct flag filters nothing here, because each row's unique row id is in the
     * projection. The cursor is returned even when empty, and the caller must close it.
     */
    public Cursor getAllSessionRows()
    {
        String where = null;
        Cursor c = 	db.query(true, SESSION_DB_TABLE, ALL_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAllSessionAgendaRows()
    {
        String where = null;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAllSessionSpeakerRows()
    {
        String where = null;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Filters on the primary key, so the cursor holds zero or one row.
     */
    public Cursor getSessionRow(long rowId)
    {
        String where = KEY_SESSION_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, SESSION_DB_TABLE, ALL_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getSessionAgendaRow(long rowId)
    {
        String where = KEY_SESSION_AGENDA_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public Cursor getSessionSpeakerRow(long rowId)
    {
        String where = KEY_SESSION_SPEAKER_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    /**
     * May hold several rows, since session ids are not unique in the table; a null id yields an
     * empty cursor.
     */
    public Cursor getSessionRowBySessionId(String sessionId)
    {
        String where = KEY_SESSION_ID + "=" + quote(sessionId);
        Cursor c = 	db.query(true, SESSION_DB_TABLE, ALL_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    /**
     * Returns every link row for the agenda id, across all sessions.
     */
    public Cursor getSessionAgendaRowByAgendaId(String agendaId)
    {
        String where = KEY_SESSION_AGENDA_AGENDA_ID + "=" + quote(agendaId);
        Cursor c = 	db.query(true, SESSION_DB_SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public Cursor getSessionAgendaRowBySessionId(String sessionId)
    {
        String where = KEY_SESSION_AGENDA_SESSION_ID + "=" + quote(sessionId);
        Cursor c = 	db.query(true, SESSION_DB_SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    /**
     * The numeric id goes into the where clause unquoted.
     */
    public Cursor getSessionSpeakerRowBySpeakerId(long speakerId)
    {
        String where = KEY_SESSION_SPEAKER_SPEAKER_ID + "=" + speakerId;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public Cursor getSessionSpeakerRowBySessionId(String sessionId)
    {
        String where = KEY_SESSION_SPEAKER_SESSION_ID + "=" + quote(sessionId);
        Cursor c = 	db.query(true, SESSION_DB_SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    /**
     * Overwrites all ten data columns of the row with this row id; there is no partial update.
     * Returns true when the row existed.
     */
    public boolean updateSessionRow(long rowId, String id, String title, String description, String venue, String startTime, String endTime, String typeId, String type, String colorCode, String enableQA)
    {
        String where = KEY_SESSION_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SESSION_ID, id);
        newValues.put(KEY_SESSION_TITLE, title);
        newValues.put(KEY_SESSION_DESCRIPTION, description);
        newValues.put(KEY_VENUE, venue);
        newValues.put(KEY_START_TIME, startTime);
        newValues.put(KEY_END_TIME, endTime);
        newValues.put(KEY_TYPE_ID, typeId);
        newValues.put(KEY_TYPE, type);
        newValues.put(KEY_TYPE_COLOR_CODE, colorCode);
        newValues.put(KEY_ENABLE_QA, enableQA);

        return db.update(SESSION_DB_TABLE, newValues, where, null) != 0;
    }

    /**
     * Replaces both link columns of one row chosen by row id; returns true when it matched.
     */
    public boolean updateSessionAgendaRow(long rowId, String sessionId, String agendaId)
    {
        String where = KEY_SESSION_AGENDA_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SESSION_AGENDA_SESSION_ID, sessionId);
        newValues.put(KEY_SESSION_AGENDA_AGENDA_ID, agendaId);

        return db.update(SESSION_DB_SESSION_AGENDA_TABLE, newValues, where, null) != 0;
    }

    /**
     * Replaces the session id and speaker id of one row chosen by row id; returns true when it
     * matched.
     */
    public boolean updateSessionSpeakerRow(long rowId, String sessionId, long speakerId)
    {
        String where = KEY_SESSION_SPEAKER_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SESSION_SPEAKER_SESSION_ID, sessionId);
        newValues.put(KEY_SESSION_SPEAKER_SPEAKER_ID, speakerId);

        return db.update(SESSION_DB_SESSION_SPEAKER_TABLE, newValues, where, null) != 0;
    }

    /**
     * Opens sessionDb at SESSION_DB_VERSION and runs the creation or upgrade callbacks that open
     * triggers.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, SESSION_DB_NAME, null, SESSION_DB_VERSION);
        }

        /**
         * Runs only when the database file has no tables yet; it creates all three tables from the
         * SQL constants.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(SESSION_DB_CREATE_SQL);
            db.execSQL(SESSION_DB_SESSION_AGENDA_CREATE_SQL);
            db.execSQL(SESSION_DB_SESSION_SPEAKER_CREATE_SQL);
        }

        /**
         * Runs when the file's stored version is below SESSION_DB_VERSION. It migrates nothing: it
         * discards every table and rebuilds the current schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w(TAG, "Upgrading application's database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data!");

            // Destroy old tables:
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_DB_TABLE);
            // IF EXISTS keeps the drop from failing when an older schema lacks this table.
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_DB_SESSION_AGENDA_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_DB_SESSION_SPEAKER_TABLE);

            // Recreate new tables:
            onCreate(db);
        }
    }
}
