/*
 * Keeps agenda data in a local SQLite database with three tables: agenda details, agenda-to-event
 * links and agenda-to-speaker links. Each table has its own set of insert, bulk upsert, update,
 * delete and query methods. A caller builds the adapter with a Context, calls open() to get the
 * writable database held in db, runs its operations, then calls close(). Every data method
 * dereferences db, so calling one before open() throws a NullPointerException. Query methods
 * return cursors already moved to their first row, and the caller must close them.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaverix.event.LocalVariable;

import java.util.ArrayList;

public class AgendaDBAdapter {
    private static final String TAG = "AgendaDBAdapter";

    // AgendaInfo table
    public static final String AGENDA_DB_INFO_TABLE = "agendaInfoTable";
    public static final String KEY_AGENDA_ROWID = "_id_agenda";
    public static final String KEY_AGENDA_ID = "agenda_id";
    public static final String KEY_AGENDA_TITLE = "agenda_title";
    /**
     * The column name keeps the spelling stored in the schema, so other code must use this
     * constant rather than retype the name.
     */
    public static final String KEY_AGENDA_DESCRIPTION = "agenda_descirption";
    public static final String KEY_LOCATION = "location"; // agenda venue
    public static final String KEY_START_DATE_TIME = "start_date_time";
    public static final String KEY_END_DATE_TIME = "end_date_time";
    public static final String KEY_AGENDA_COLOR_CODE = "agenda_color_code";
    public static final String KEY_AGENDA_ENABLE_QA = "agenda_enable_qa";

    // AgendaEvent table
    public static final String AGENDA_DB_AGENDA_EVENT_TABLE = "agendaEventTable";
    public static final String KEY_AGENDA_EVENT_ROWID = "_id_agenda_event";
    /**
     * This is the same column name as KEY_AGENDA_ID, but it belongs to the agenda-event table.
     */
    public static final String KEY_AGENDA_EVENT_AGENDA_ID = "agenda_id";
    public static final String KEY_AGENDA_EVENT_EVENT_ID = "event_id";

    // agendaSpeaker table
    public static final String AGENDA_DB_AGENDA_SPEAKER_TABLE = "agendaSpeakerTable";
    public static final String KEY_AGENDA_SPEAKER_ROWID = "_id_agenda_speaker";
    public static final String KEY_AGENDA_SPEAKER_AGENDA_ID = "agenda_speaker_agenda_id";
    public static final String KEY_AGENDA_SPEAKER_SPEAKER_ID = "agenda_speaker_speaker_id";
    public static final String KEY_AGENDA_SPEAKER_EVENT_ID = "agenda_speaker_event_id";

    /**
     * The order here must match the COL_AGENDA_* indices, because a cursor's columns follow the
     * order of the projection it was queried with.
     */
    public static final String[] ALL_AGENDA_KEYS = new String[]{
            KEY_AGENDA_ROWID,
            KEY_AGENDA_ID,
            KEY_AGENDA_TITLE,
            KEY_AGENDA_DESCRIPTION,
            KEY_LOCATION,
            KEY_START_DATE_TIME,
            KEY_END_DATE_TIME,
            KEY_AGENDA_COLOR_CODE,
            KEY_AGENDA_ENABLE_QA};

    /**
     * The position of each name must equal its COL_AGENDA_EVENT_* index; for example, event_id is
     * third, so it is read at index 2.
     */
    public static final String[] ALL_AGENDA_EVENT_KEYS = new String[]{
            KEY_AGENDA_EVENT_ROWID,
            KEY_AGENDA_EVENT_AGENDA_ID,
            KEY_AGENDA_EVENT_EVENT_ID};

    /**
     * The position of each name must equal its COL_AGENDA_SPEAKER_* index.
     */
    public static final String[] ALL_AGENDA_SPEAKER_KEYS = new String[]{
            KEY_AGENDA_SPEAKER_ROWID,
            KEY_AGENDA_SPEAKER_AGENDA_ID,
            KEY_AGENDA_SPEAKER_SPEAKER_ID,
            KEY_AGENDA_SPEAKER_EVENT_ID};

    /**
     * These indices are valid only for cursors that project ALL_AGENDA_KEYS; for example,
     * COL_AGENDA_TITLE = 2 reads agenda_title, the third projected column.
     */
    public static final int COL_AGENDA_ROWID = 0;
    public static final int COL_AGENDA_ID = 1;
    public static final int COL_AGENDA_TITLE = 2;
    public static final int COL_AGENDA_DESCRIPTION = 3;
    public static final int COL_LOCATION = 4;
    public static final int COL_START_DATE_TIME = 5;
    public static final int COL_END_DATE_TIME = 6;
    public static final int COL_AGENDA_COLOR_CODE = 7;
    public static final int COL_AGENDA_ENABLE_QA = 8;

    public static final int COL_AGENDA_EVENT_ROWID = 0;
    public static final int COL_AGENDA_EVENT_AGENDA_ID = 1;
    public static final int COL_AGENDA_EVENT_EVENT_ID = 2;

    public static final int COL_AGENDA_SPEAKER_ROWID = 0;
    public static final int COL_AGENDA_SPEAKER_AGENDA_ID = 1;
    public static final int COL_AGENDA_SPEAKER_SPEAKER_ID = 2;
    public static final int COL_AGENDA_SPEAKER_EVENT_ID = 3;

    public static final String AGENDA_DB_NAME = "agendaDb";

    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * discards every stored row.
     */
    public static final int AGENDA_DB_VERSION = 5;

    /**
     * Under SQLite's type rules, columns declared "string" get NUMERIC affinity while "text"
     * columns get TEXT affinity. The agenda id has no UNIQUE constraint; it stays single only when
     * rows are written through insertUpdateAgenda.
     */
    private static final String AGENDA_DB_CREATE_SQL =
            "create table " + AGENDA_DB_INFO_TABLE
                    + " (" + KEY_AGENDA_ROWID + " integer primary key autoincrement, "
                    + KEY_AGENDA_ID + " text not null, "
                    + KEY_AGENDA_TITLE + " text not null, "
                    + KEY_AGENDA_DESCRIPTION + " string not null, "
                    + KEY_LOCATION + " string not null, "
                    + KEY_START_DATE_TIME + " string not null, "
                    + KEY_END_DATE_TIME + " string not null, "
                    + KEY_AGENDA_COLOR_CODE + " string not null, "
                    + KEY_AGENDA_ENABLE_QA + " string not null "
                    + ");";

    private static final String AGENDA_DB_AGENDA_EVENT_CREATE_SQL =
            "create table " + AGENDA_DB_AGENDA_EVENT_TABLE
                    + " (" + KEY_AGENDA_EVENT_ROWID + " integer primary key autoincrement, "
                    + KEY_AGENDA_EVENT_AGENDA_ID + " string not null, "
                    + KEY_AGENDA_EVENT_EVENT_ID + " string not null "
                    + ");";
    /**
     * A declared type of "long" also gets NUMERIC affinity, so speaker ids bound as text are
     * stored as integers when they look like integers. This lets them match the numeric literals
     * used in the speaker-id queries.
     */
    private static final String AGENDA_DB_AGENDA_SPEAKER_CREATE_SQL =
            "create table " + AGENDA_DB_AGENDA_SPEAKER_TABLE
                    + " (" + KEY_AGENDA_SPEAKER_ROWID + " integer primary key autoincrement, "
                    + KEY_AGENDA_SPEAKER_AGENDA_ID + " string not null, "
                    + KEY_AGENDA_SPEAKER_SPEAKER_ID + " long not null, "
                    + KEY_AGENDA_SPEAKER_EVENT_ID + " string not null "
                    + ");";

    private final Context context;

    private DatabaseHelper agendaDBHelper;
    /**
     * Stays null until open() is called; afterwards it is shared by every method in this class.
     */
    private SQLiteDatabase db;

    public AgendaDBAdapter(Context ctx) {
        this.context = ctx;
        agendaDBHelper = new DatabaseHelper(this.context);
    }

    /**
     * SQLiteOpenHelper creates or upgrades the database file lazily, on the first
     * getWritableDatabase call, and runs onCreate or onUpgrade at that point.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {

            super(context, AGENDA_DB_NAME, null, AGENDA_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, and creates all three tables at
            // the current schema.
            db.execSQL(AGENDA_DB_CREATE_SQL);
            db.execSQL(AGENDA_DB_AGENDA_EVENT_CREATE_SQL);
            db.execSQL(AGENDA_DB_AGENDA_SPEAKER_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No data is migrated: any version change drops all three tables. IF EXISTS keeps the
            // drop from failing when a table is absent.
            db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_AGENDA_EVENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_AGENDA_SPEAKER_TABLE);

            // Recreates the tables empty, so after an upgrade the data must be synced again.
            onCreate(db);
        }
    }

    //---opens the database---
    public AgendaDBAdapter open() {
        // The helper caches the connection, so a repeated open() returns the same database. It can
        // throw SQLiteException if the file cannot be opened. Returning this allows chaining, as
        // in new AgendaDBAdapter(ctx).open().
        db = agendaDBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close() {
        // The db field still refers to the closed database, so data calls fail until open() runs
        // again.
        agendaDBHelper.close();
    }

    //////////////////////////// agenda event table Functions //////////////////////////

    public void insertUpdateAgendaEvent(ArrayList<LocalVariable.agendaObj> inputData) {
        // All rows are written in one transaction, so either every row in the list is stored or
        // none is; an empty list commits nothing. If a bind or execute throws,
        // setTransactionSuccessful is never reached and endTransaction rolls the transaction
        // back.
        db.beginTransaction();
        try {
        String insertUpdateSQL = "";
        for (LocalVariable.agendaObj data : inputData) {
            // The subquery looks up the row id already stored for this agenda id. If one is found,
            // INSERT OR REPLACE overwrites that row. If none is found, the subquery yields NULL,
            // and AUTOINCREMENT assigns a fresh id. Example: a list holding agenda A1 twice
            // inserts row 7 the first time, then finds 7 and replaces it, leaving one row.
            insertUpdateSQL =
                    "INSERT OR REPLACE INTO " +
                            AGENDA_DB_AGENDA_EVENT_TABLE +
                            " (" + KEY_AGENDA_EVENT_ROWID + "," + KEY_AGENDA_EVENT_AGENDA_ID + "," + KEY_AGENDA_EVENT_EVENT_ID + ")" +
                            " VALUES (" +
                            " (SELECT " + KEY_AGENDA_EVENT_ROWID +
                            " FROM " + AGENDA_DB_AGENDA_EVENT_TABLE +
                            " WHERE " + KEY_AGENDA_EVENT_AGENDA_ID + " = ?)" +
                            ", ?,?" +
                            ");";
            SQLiteStatement stmt = db.compileStatement(insertUpdateSQL);
            stmt.clearBindings();
            // Parameter 1 feeds the lookup subquery and parameter 2 is the stored value; both get
            // the same id. Android's bindString throws IllegalArgumentException on null, which
            // aborts the whole batch.
            stmt.bindString(1, data.agendaId);
            stmt.bindString(2, data.agendaId);
            stmt.bindString(3, data.eventId);
            stmt.execute();
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
    }

    //---insert a row into the database---
    public long insertAgendaEventRow(String agendaId, String eventId) {
        // db.insert returns the new row id, or -1 when the insert fails, for example on a null
        // value in a not-null column.
        long retval = 0;

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AGENDA_EVENT_AGENDA_ID, agendaId);
        initialValues.put(KEY_AGENDA_EVENT_EVENT_ID, eventId);
        // Unlike insertUpdateAgendaEvent, this never checks for an existing link, so calling it
        // twice with the same pair stores two rows.
        retval = db.insert(AGENDA_DB_AGENDA_EVENT_TABLE, null, initialValues);
        return retval;
    }

    //---deletes a particular row---
    public boolean deleteAgendaEventRow(long rowId) {
        // rowId is a long, so concatenation produces a plain numeric literal and no binding is
        // needed.
        String where = KEY_AGENDA_EVENT_ROWID + "=" + rowId;
        int retval = 0;

        retval = db.delete(AGENDA_DB_AGENDA_EVENT_TABLE, where, null);

        // True when at least one row was removed; false when no row had that id.
        return retval != 0;
    }

    public boolean deleteAgendaByEventId(String eventId) {
        String where = KEY_AGENDA_EVENT_EVENT_ID + "=?";
        int retval = 0;

        // Removes every link row for the event in one statement. String.valueOf turns a null id
        // into the text "null", which matches only rows that hold that text.
        retval = db.delete(AGENDA_DB_AGENDA_EVENT_TABLE, where, new String[]{String.valueOf(eventId)});

        return retval != 0;
    }

    //---deletes all rows of all tables---
    public void deleteAllItem() {
        // Each table is emptied by its own statement, and no transaction wraps the three deletes.
        db.delete(AGENDA_DB_INFO_TABLE, null, null);
        db.delete(AGENDA_DB_AGENDA_EVENT_TABLE, null, null);
        db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, null, null);
    }

    public void deleteAllAgendaByEventId(String eventId) {
        // Has the same effect as deleteAgendaByEventId, but it filters in Java and issues one
        // delete per matching row.
        Cursor cur = getAllAgendaEventRows();

        // Holds the index of the row-id column (0 with ALL_AGENDA_EVENT_KEYS), not a row id; the
        // loop casts it back to int to read each row's id.
        long rowId = cur.getColumnIndexOrThrow(KEY_AGENDA_EVENT_ROWID);

        // Returns false on an empty table, so the loop body never runs. It also rewinds the cursor
        // that getAllAgendaEventRows already positioned.
        if (cur.moveToFirst()) {
            do {
                // Reads the event id at the fixed index 2, which relies on the projection order. A
                // null eventId never equals a stored value, so nothing is deleted in that case.
                if (cur.getString(COL_AGENDA_EVENT_EVENT_ID).equals(eventId))
                    deleteAgendaEventRow(cur.getLong((int) rowId));
            }

            while (cur.moveToNext());

        }
        // This method opened the cursor, so it closes it; cursors from the public getters are left
        // for their callers to close.
        cur.close();

    }

    //---retrieves all the rows---
    public Cursor getAllAgendaEventRows() {
        // Distinct has no effect here, because the projection includes the unique row id. With no
        // ORDER BY, row order is whatever SQLite returns.
        Cursor mCursor =
                db.query(true,
                        AGENDA_DB_AGENDA_EVENT_TABLE,
                        ALL_AGENDA_EVENT_KEYS,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
        // On an empty result, moveToFirst returns false and the cursor holds zero rows, so callers
        // should check getCount() before reading.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //---retrieves a particular row---
    public Cursor getAgendaEventRow(long rowId) {
        // Returns at most one row, because the row id is the primary key.
        String where = KEY_AGENDA_EVENT_ROWID + "=" + rowId;

        Cursor mCursor =
                db.query(true,
                        AGENDA_DB_AGENDA_EVENT_TABLE,
                        ALL_AGENDA_EVENT_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //---retrieves a particular row by event ID ---
    public Cursor getAgendaEventRowByEventId(String eventId) {
        // Can return several rows, since nothing in the schema keeps event ids unique.
        String where = KEY_AGENDA_EVENT_EVENT_ID + "=?";

        Cursor mCursor =
                db.query(true,
                        AGENDA_DB_AGENDA_EVENT_TABLE,
                        ALL_AGENDA_EVENT_KEYS,
                        where,
                        new String[]{String.valueOf(eventId)},
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //---updates a row---
    public boolean updateAgendaEventRow(long rowId, String agendaId, String eventId) {
        String where = KEY_AGENDA_EVENT_ROWID + "=" + rowId;
        int retval = 0;

        ContentValues args = new ContentValues();
        args.put(KEY_AGENDA_EVENT_AGENDA_ID, agendaId);
        args.put(KEY_AGENDA_EVENT_EVENT_ID, eventId);

        // Returns the number of changed rows, so the result is false when rowId is absent. Unlike
        // insert, update throws on a not-null violation instead of returning a code.
        retval = db.update(AGENDA_DB_AGENDA_EVENT_TABLE, args, where, null);

        return retval != 0;
    }

    //////////////////////////// agendaSpeaker table Functions //////////////////////////

    public void insertUpdateAgendaSpeaker(ArrayList<LocalVariable.agendaSpeakerObj> inputData) {
        // Uses the same all-or-nothing transaction as insertUpdateAgendaEvent.
        db.beginTransaction();
        try {
        String insertUpdateSQL = "";
        for (LocalVariable.agendaSpeakerObj data : inputData) {
            // The existing row is found by agenda id alone. For items sharing an agenda id, the
            // last item's speaker and event overwrite one row. Example: agenda A1 with speakers 4
            // then 9 ends as a single row with speaker 9.
            insertUpdateSQL =
                    "INSERT OR REPLACE INTO " +
                            AGENDA_DB_AGENDA_SPEAKER_TABLE +
                            " (" + KEY_AGENDA_SPEAKER_ROWID + "," + KEY_AGENDA_SPEAKER_AGENDA_ID + "," + KEY_AGENDA_SPEAKER_SPEAKER_ID + "," + KEY_AGENDA_SPEAKER_EVENT_ID + ")" +
                            " VALUES (" +
                            " (SELECT " + KEY_AGENDA_SPEAKER_ROWID +
                            " FROM " + AGENDA_DB_AGENDA_SPEAKER_TABLE +
                            " WHERE " + KEY_AGENDA_SPEAKER_AGENDA_ID + " = ?)" +
                            ", ?,?,?" +
                            ");";
            SQLiteStatement stmt = db.compileStatement(insertUpdateSQL);
            stmt.clearBindings();
            stmt.bindString(1, data.agendaId);
            stmt.bindString(2, data.agendaId);
            // The speaker id is bound as text into the "long" column; NUMERIC affinity converts
            // integer-looking text to an integer when it is stored.
            stmt.bindString(3, data.speakerId);
            stmt.bindString(4, data.eventId);
            stmt.execute();
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
    }

    //---insert a row into the database---
    public long insertAgendaSpeakerRow(String agendaId, long speakerId, String eventId) {
        long retval = 0;

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AGENDA_SPEAKER_AGENDA_ID, agendaId);
        initialValues.put(KEY_AGENDA_SPEAKER_SPEAKER_ID, speakerId);
        initialValues.put(KEY_AGENDA_SPEAKER_EVENT_ID, eventId);
        // Returns -1 on failure, such as a null agendaId or eventId hitting a not-null column.
        retval = db.insert(AGENDA_DB_AGENDA_SPEAKER_TABLE, null, initialValues);
        return retval;
    }

    //---deletes a particular row---
    public boolean deleteAgendaSpeakerRow(long rowId) {
        String where = KEY_AGENDA_SPEAKER_ROWID + "=" + rowId;
        int retval = 0;

        retval = db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, null);

        return retval != 0;
    }

    //---deletes a particular row by speakerId---
    public boolean deleteAgendaSpeakerBySpeakerId(long speakerId) {
        // The long is inlined as a literal, which compares numerically against ids stored with
        // numeric affinity.
        String where = KEY_AGENDA_SPEAKER_SPEAKER_ID + "=" + speakerId;
        int retval = 0;

        retval = db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, null);

        return retval != 0;
    }

    //---deletes a particular row by agendaId---
    public boolean deleteAgendaSpeakerByAgendaId(String agendaId) {
        String where = KEY_AGENDA_SPEAKER_AGENDA_ID + "=?";
        int retval = 0;

        // Removes every speaker link for the agenda in one statement; the other tables are not
        // touched.
        retval = db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, new String[]{String.valueOf(agendaId)});

        return retval != 0;
    }

    //---deletes a particular row by eventId---
    public boolean deleteAgendaSpeakerByEventId(String eventId) {
        String where = KEY_AGENDA_SPEAKER_EVENT_ID + "=?";
        int retval = 0;

        retval = db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, new String[]{String.valueOf(eventId)});

        return retval != 0;
    }

    //---retrieves a particular row by speakerId ---
    public Cursor getAgendaSpeakerRowBySpeakerId(long speakerId) {
        // One speaker can be linked to several agendas, so this can return many rows.
        String where = KEY_AGENDA_SPEAKER_SPEAKER_ID + "=" + speakerId;

        Cursor mCursor =
                db.query(true,
                        AGENDA_DB_AGENDA_SPEAKER_TABLE,
                        ALL_AGENDA_SPEAKER_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //---retrieves a particular row by agendaId ---
    public Cursor getAgendaSpeakerRowByAgendaId(String agendaId) {
        String where = KEY_AGENDA_SPEAKER_AGENDA_ID + "=?";

        Cursor mCursor =
                db.query(true,
                        AGENDA_DB_AGENDA_SPEAKER_TABLE,
                        ALL_AGENDA_SPEAKER_KEYS,
                        where,
                        new String[]{String.valueOf(agendaId)},
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //---retrieves a particular row by agendaId&SpeakerId ---
    public Cursor getAgendaSpeakerRowByAgendaIdSpeakerId(String agendaId, long speakerId) {
        // The agenda id is bound as a parameter while the speaker id is inlined as a literal; a
        // row must match both.
        String where = KEY_AGENDA_SPEAKER_AGENDA_ID + "=? AND " +
                KEY_AGENDA_SPEAKER_SPEAKER_ID + "=" + speakerId;

        Cursor mCursor =
                db.query(true,
                        AGENDA_DB_AGENDA_SPEAKER_TABLE,
                        ALL_AGENDA_SPEAKER_KEYS,
                        where,
                        new String[]{String.valueOf(agendaId)},
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //---updates a row---
    public boolean updateAgendaSpeakerRow(long rowId, String agendaId, long speakerId, String eventId) {
        String where = KEY_AGENDA_SPEAKER_ROWID + "=" + rowId;
        int retval = 0;

        ContentValues args = new ContentValues();
        args.put(KEY_AGENDA_SPEAKER_AGENDA_ID, agendaId);
        args.put(KEY_AGENDA_SPEAKER_SPEAKER_ID, speakerId);
        args.put(KEY_AGENDA_SPEAKER_EVENT_ID, eventId);

        // Overwrites all three columns of the row. A null agendaId or eventId breaks a not-null
        // constraint and makes update throw.
        retval = db.update(AGENDA_DB_AGENDA_SPEAKER_TABLE, args, where, null);

        return retval != 0;
    }

    //////////////////////////// agendaInfo table Functions //////////////////////////

    public void insertUpdateAgenda(ArrayList<LocalVariable.agendaObj> inputData) {
        db.beginTransaction();
        try {
        String insertUpdateSQL = "";
        for (LocalVariable.agendaObj data : inputData) {
            // Applies the same lookup-then-replace pattern as the other upserts, so an existing
            // agenda keeps its row id and all eight data columns are rewritten.
            insertUpdateSQL =
                    "INSERT OR REPLACE INTO " +
                            AGENDA_DB_INFO_TABLE +
                            " (" + KEY_AGENDA_ROWID + "," + KEY_AGENDA_ID + "," + KEY_AGENDA_TITLE + "," + KEY_AGENDA_DESCRIPTION + "," + KEY_LOCATION + "," + KEY_START_DATE_TIME + "," + KEY_END_DATE_TIME + "," + KEY_AGENDA_COLOR_CODE + "," + KEY_AGENDA_ENABLE_QA + ")" +
                            " VALUES (" +
                            " (SELECT " + KEY_AGENDA_ROWID +
                            " FROM " + AGENDA_DB_INFO_TABLE +
                            " WHERE " + KEY_AGENDA_ID + " = ?)" +
                            ", ?,?,?,?,?,?,?,?" +
                            ");";
            SQLiteStatement stmt = db.compileStatement(insertUpdateSQL);
            stmt.clearBindings();
            // Parameter 1 is the lookup id, and parameters 2 to 9 follow the column list in order.
            // Any null field throws and rolls back the whole list.
            stmt.bindString(1, data.agendaId);
            stmt.bindString(2, data.agendaId);
            stmt.bindString(3, data.agendaTitle);
            stmt.bindString(4, data.description);
            stmt.bindString(5, data.agendaVenue);
            stmt.bindString(6, data.agendaStartTime);
            stmt.bindString(7, data.agendaEndTime);
            stmt.bindString(8, data.colorCode);
            stmt.bindString(9, data.enableQA);
            stmt.execute();
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
    }

    //---insert a row into the database---
    public long insertAgendaRow(String agendaId, String agendaTitle, String description, String agendaVenue, String agendaStartTime, String agendaEndTime, String colorCode, String isQAenable) {
        long retval = 0;

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AGENDA_ID, agendaId);
        initialValues.put(KEY_AGENDA_TITLE, agendaTitle);
        initialValues.put(KEY_AGENDA_DESCRIPTION, description);
        initialValues.put(KEY_LOCATION, agendaVenue);
        initialValues.put(KEY_START_DATE_TIME, agendaStartTime);
        initialValues.put(KEY_END_DATE_TIME, agendaEndTime);
        initialValues.put(KEY_AGENDA_COLOR_CODE, colorCode);
        initialValues.put(KEY_AGENDA_ENABLE_QA, isQAenable);

        // No duplicate check is made, so repeated calls can store one agenda id in several rows;
        // the upsert subquery then matches just one of them.
        retval = db.insert(AGENDA_DB_INFO_TABLE, null, initialValues);
        return retval;
    }

    //---deletes a particular row---
    public boolean deleteAgendaRow(long rowId) {
        String where = KEY_AGENDA_ROWID + "=" + rowId;
        int retval = 0;

        retval = db.delete(AGENDA_DB_INFO_TABLE, where, null);

        return retval != 0;
    }

    //---deletes all rows---
    public void deleteAllAgenda() {
        // Empties only the agenda info table, issuing one delete per row; the event and speaker
        // link tables keep their rows.
        Cursor cur = getAllAgendaRows();

        // Holds the index of the row-id column (0 with ALL_AGENDA_KEYS), not a row id.
        long rowId = cur.getColumnIndexOrThrow(KEY_AGENDA_ROWID);

        if (cur.moveToFirst()) {
            do {
                deleteAgendaRow(cur.getLong((int) rowId));
            }

            while (cur.moveToNext());

        }
        // Closing here releases the cursor that this method obtained from getAllAgendaRows.
        cur.close();

    }

    //---retrieves all the rows---
    public Cursor getAllAgendaRows() {
        // Returns every agenda row with all nine columns, in the order given by ALL_AGENDA_KEYS.
        Cursor mCursor =
                db.query(true,
                        AGENDA_DB_INFO_TABLE,
                        ALL_AGENDA_KEYS,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //---retrieves a particular row---
    public Cursor getAgendaRow(long rowId) {
        // Returns at most one row, because KEY_AGENDA_ROWID is the primary key.
        String where = KEY_AGENDA_ROWID + "=" + rowId;

        Cursor mCursor =
                db.query(true,
                        AGENDA_DB_INFO_TABLE,
                        ALL_AGENDA_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //---retrieves a particular row by agenda ID ---
    public Cursor getAgendaRowByAgendaId(String agendaId) {
        // The schema does not make agenda ids unique, so rows inserted by insertAgendaRow can give
        // more than one match.
        String where = KEY_AGENDA_ID + "=?";

        Cursor mCursor =
                db.query(true,
                        AGENDA_DB_INFO_TABLE,
                        ALL_AGENDA_KEYS,
                        where,
                        new String[]{String.valueOf(agendaId)},
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    //---updates a row---
    public boolean updateAgendaRow(long rowId, String agendaId, String agendaTitle, String description, String agendaVenue, String agendaStartTime, String agendaEndTime, String colorCode, String isQAenable) {
        String where = KEY_AGENDA_ROWID + "=" + rowId;
        int retval = 0;

        ContentValues args = new ContentValues();
        args.put(KEY_AGENDA_ID, agendaId);
        args.put(KEY_AGENDA_TITLE, agendaTitle);
        args.put(KEY_AGENDA_DESCRIPTION, description);
        args.put(KEY_LOCATION, agendaVenue);
        args.put(KEY_START_DATE_TIME, agendaStartTime);
        args.put(KEY_END_DATE_TIME, agendaEndTime);
        args.put(KEY_AGENDA_COLOR_CODE, colorCode);
        args.put(KEY_AGENDA_ENABLE_QA, isQAenable);

        // Rewrites every column, including agenda_id, so this call can move a row to a different
        // agenda id.
        retval = db.update(AGENDA_DB_INFO_TABLE, args, where, null);

        return retval != 0;
    }

}
