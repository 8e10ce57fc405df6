/*
 * Stores the user's favourite agenda items, exhibitors, speakers, sessions and abstracts in a
 * local SQLite database, one table per kind, each row pairing an item id with an event id. A
 * caller builds the adapter, calls open() to get the writable database, then uses the insert, get
 * and delete methods, and calls close() when done. Every table has the same three-column layout,
 * so each kind gets the same set of operations, differing only in table and column names. The
 * inner helper creates the five tables on first use and drops and recreates them when the stored
 * schema version differs.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps the shared SQLiteDatabase handle; all query and write methods use the db field, so open()
 * has to come first or they throw NullPointerException.
 */
public class FavouriteDBAdapter {
    private static final String TAG = "FavouriteDBAdapter";
    public static final String FAVOURITE_DB_NAME = "favouriteDb";
    /**
     * Raising this number makes the helper run onUpgrade on existing installs, which drops every
     * favourite table and recreates it empty.
     */
    public static final int FAVOURITE_DB_VERSION = 2;

    /**
     * Each table has an autoincrement row id plus an item id and an event id, so the same item can
     * be a favourite once per event, or more than once, since nothing enforces uniqueness.
     */
    public static final String AGENDA_FAV_TABLE = "agendaFavTable";
    public static final String KEY_AGENDA_FAVOURITE_ROWID = "_id_agenda_favourite";
    public static final String KEY_AGENDA_ID = "agenda_id";
    public static final String KEY_AGENDA_EVENT_ID = "agenda_event_id";

    public static final String EXHIBITOR_FAV_TABLE = "exhibitorFavTable";
    public static final String KEY_EXHIBITOR_FAVOURITE_ROWID = "_id_exhibitor_favourite";
    public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
    public static final String KEY_EXHIBITOR_EVENT_ID = "exhibitor_event_id";

    public static final String SPEAKER_FAV_TABLE = "speakerFavTable";
    public static final String KEY_SPEAKER_FAVOURITE_ROWID = "_id_speaker_favourite";
    public static final String KEY_SPEAKER_ID = "speaker_id";
    public static final String KEY_SPEAKER_EVENT_ID = "speaker_event_id";

    public static final String SESSION_FAV_TABLE = "sessionFavTable";
    public static final String KEY_SESSION_FAVOURITE_ROWID = "_id_session_favourite";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SESSION_EVENT_ID = "session_event_id";

    public static final String ABSTRACT_FAV_TABLE = "abstractFabTable";
    public static final String KEY_ABSTRACT_FAVOURITE_ROWID = "_id_abstract_favourite";
    public static final String KEY_ABSTRACT_ID = "abstract_id";
    public static final String KEY_ABSTRACT_EVENT_ID = "abstract_event_id";


    /**
     * Column positions inside cursors built from the matching ALL_*_KEYS arrays; for example,
     * ALL_AGENDA_FAV_KEYS[1] is KEY_AGENDA_ID, so c.getString(COL_AGENDA_ID) reads the agenda id.
     * The order of each array and these indexes must change together.
     */
    public static final int COL_AGENDA_FAVOURITE_ROWID = 0;
    public static final int COL_AGENDA_ID = 1;
    public static final int COL_AGENDA_EVENT_ID = 2;

    public static final int COL_EXHIBITOR_FAVOURITE_ROWID = 0;
    public static final int COL_EXHIBITOR_ID = 1;
    public static final int COL_EXHIBITOR_EVENT_ID = 2;

    public static final int COL_SPEAKER_FAVOURITE_ROWID = 0;
    public static final int COL_SPEAKER_ID = 1;
    public static final int COL_SPEAKER_EVENT_ID = 2;

    public static final int COL_SESSION_FAVOURITE_ROWID = 0;
    public static final int COL_SESSION_ID = 1;
    public static final int COL_SESSION_EVENT_ID = 2;

    public static final int COL_ABSTRACT_FAVOURITE_ROWID = 0;
    public static final int COL_ABSTRACT_ID = 1;
    public static final int COL_ABSTRACT_EVENT_ID = 2;


    /**
     * Projections used by every query below, so returned cursors always list row id, item id and
     * event id in that order.
     */
    public static final String[] ALL_AGENDA_FAV_KEYS = new String[]{KEY_AGENDA_FAVOURITE_ROWID, KEY_AGENDA_ID, KEY_AGENDA_EVENT_ID};
    public static final String[] ALL_EXHIBITOR_FAV_KEYS = new String[]{KEY_EXHIBITOR_FAVOURITE_ROWID, KEY_EXHIBITOR_ID, KEY_EXHIBITOR_EVENT_ID};
    public static final String[] ALL_SPEAKER_FAV_KEYS = new String[]{KEY_SPEAKER_FAVOURITE_ROWID, KEY_SPEAKER_ID, KEY_SPEAKER_EVENT_ID};
    public static final String[] ALL_SESSION_FAV_KEYS = new String[]{KEY_SESSION_FAVOURITE_ROWID, KEY_SESSION_ID, KEY_SESSION_EVENT_ID};
    public static final String[] ALL_ABSTRACT_FAV_KEYS = new String[]{KEY_ABSTRACT_FAVOURITE_ROWID, KEY_ABSTRACT_ID, KEY_ABSTRACT_EVENT_ID};


    /**
     * Database creation sql statement
     */
    private static final String AGENDA_FAV_DB_CREATE_SQL =
            "create table " + AGENDA_FAV_TABLE
                    + " (" + KEY_AGENDA_FAVOURITE_ROWID + " integer primary key autoincrement, "
                    + KEY_AGENDA_ID + " text not null, "
                    + KEY_AGENDA_EVENT_ID + " text not null "
                    + ");";

    private static final String EXHIBITOR_FAV_DB_CREATE_SQL =
            "create table " + EXHIBITOR_FAV_TABLE
                    + " (" + KEY_EXHIBITOR_FAVOURITE_ROWID + " integer primary key autoincrement, "
                    + KEY_EXHIBITOR_ID + " text not null, "
                    + KEY_EXHIBITOR_EVENT_ID + " text not null "
                    + ");";
    /**
     * The speaker id column is declared long, which SQLite maps to NUMERIC affinity; this matches
     * insertSpeakerFavRow and the speaker lookups, which pass a Java long.
     */
    private static final String SPEAKER_FAV_DB_CREATE_SQL =
            "create table " + SPEAKER_FAV_TABLE
                    + " (" + KEY_SPEAKER_FAVOURITE_ROWID + " integer primary key autoincrement, "
                    + KEY_SPEAKER_ID + " long not null, "
                    + KEY_SPEAKER_EVENT_ID + " text not null "
                    + ");";

    /**
     * A declared type of string gives these columns NUMERIC affinity in SQLite, so a text id that
     * looks like a number is stored as a number; bound text arguments in the lookups get the same
     * conversion when compared, so "123" still matches.
     */
    private static final String SESSION_FAV_DB_CREATE_SQL =
            "create table " + SESSION_FAV_TABLE
                    + " (" + KEY_SESSION_FAVOURITE_ROWID + " integer primary key autoincrement, "
                    + KEY_SESSION_ID + " string not null, "
                    + KEY_SESSION_EVENT_ID + " string not null "
                    + ");";

    private static final String ABSTRACT_FAV_DB_CREATE_SQL =
            "create table " + ABSTRACT_FAV_TABLE
                    + " (" + KEY_ABSTRACT_FAVOURITE_ROWID + " integer primary key autoincrement, "
                    + KEY_ABSTRACT_ID + " string not null, "
                    + KEY_ABSTRACT_EVENT_ID + " string not null "
                    + ");";

    /**
     * Kept only to build the helper; the helper owns the database file.
     */
    private final Context context;

    private DatabaseHelper favouriteDBHelper;
    /**
     * Set by open(); stays null until then, and after close() it still points at the closed
     * database until open() runs again.
     */
    private SQLiteDatabase db;

    public FavouriteDBAdapter(Context context) {
        this.context = context;
        favouriteDBHelper = new DatabaseHelper(this.context);
    }

    //Open the database connection
    public FavouriteDBAdapter open() {
        // getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when
        // the stored version is lower, and can throw SQLiteException if the database cannot be
        // opened. Returns this so a call can be chained onto the constructor.
        db = favouriteDBHelper.getWritableDatabase();
        return this;
    }

    // Close the database connection.
    public void close() {
        // Closing the helper closes the database it opened; call open() again before any further
        // use.
        favouriteDBHelper.close();
    }

    // Equality clause on the given column; a null value keeps matching nothing without a bound argument.
    private static String equalsClause(String key, String value) {
        // For example, equalsClause("agenda_id", "42") gives "agenda_id=?" with whereArgs
        // returning {"42"}; with null it gives "agenda_id=null" and no args, and since a
        // comparison with NULL is never true, deletes return false and queries return an empty
        // cursor.
        return key + (value == null ? "=null" : "=?");
    }

    // Selection arguments matching equalsClause.
    private static String[] whereArgs(String value) {
        return value == null ? null : new String[]{value};
    }

    /**
     * Returns the new row id, or -1 if the insert fails, as it does when either argument is null
     * because both columns are not null.
     */
    public long insertAgendaFavRow(String agendaFavId, String agendaFavEventId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AGENDA_ID, agendaFavId);
        initialValues.put(KEY_AGENDA_EVENT_ID, agendaFavEventId);
        return db.insert(AGENDA_FAV_TABLE, null, initialValues);
    }

    public long insertExhibitorFavRow(String exhibitorFavId, String exhibitorFavEventId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_EXHIBITOR_ID, exhibitorFavId);
        initialValues.put(KEY_EXHIBITOR_EVENT_ID, exhibitorFavEventId);
        return db.insert(EXHIBITOR_FAV_TABLE, null, initialValues);
    }

    /**
     * Takes the speaker id as a long to fit the numeric column; only the event id can trigger the
     * not-null failure that returns -1.
     */
    public long insertSpeakerFavRow(long speakerFavId, String speakerFavEventId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SPEAKER_ID, speakerFavId);
        initialValues.put(KEY_SPEAKER_EVENT_ID, speakerFavEventId);
        return db.insert(SPEAKER_FAV_TABLE, null, initialValues);
    }

    public long insertSessionFavRow(String sessionFavId, String sessionFavEventId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SESSION_ID, sessionFavId);
        initialValues.put(KEY_SESSION_EVENT_ID, sessionFavEventId);
        return db.insert(SESSION_FAV_TABLE, null, initialValues);
    }

    public long insertAbstractFavRow(String abstractFavId, String abstractFavEventId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ABSTRACT_ID, abstractFavId);
        initialValues.put(KEY_ABSTRACT_EVENT_ID, abstractFavEventId);
        return db.insert(ABSTRACT_FAV_TABLE, null, initialValues);
    }

    /**
     * A null where clause removes every row from each of the five tables. The deletes run one
     * after another without a transaction, so a failure partway leaves the earlier tables emptied.
     * The autoincrement counters are not reset, so new row ids keep growing.
     */
    public void deleteAllItem(){
        db.delete(AGENDA_FAV_TABLE, null, null);
        db.delete(EXHIBITOR_FAV_TABLE, null, null);
        db.delete(SESSION_FAV_TABLE, null, null);
        db.delete(SPEAKER_FAV_TABLE, null, null);
        db.delete(ABSTRACT_FAV_TABLE, null, null);
    }



    public boolean deleteAgendaFavRow(long rowId) {
        // The row id is a long, so concatenating it needs no quoting or bound argument; the result
        // is true only if a row with that id existed and was removed.
        String where = KEY_AGENDA_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(AGENDA_FAV_TABLE, where, null) != 0;
    }

    public boolean deleteExhibitorFavRow(long rowId) {
        String where = KEY_EXHIBITOR_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(EXHIBITOR_FAV_TABLE, where, null) != 0;
    }

    public boolean deleteSpeakerFavRow(long rowId) {
        String where = KEY_SPEAKER_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(SPEAKER_FAV_TABLE, where, null) != 0;
    }

    public boolean deleteSessionFavRow(long rowId) {
        String where = KEY_SESSION_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(SESSION_FAV_TABLE, where, null) != 0;
    }

    public boolean deleteAbstractFavRow(long rowId) {
        String where = KEY_ABSTRACT_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(ABSTRACT_FAV_TABLE, where, null) != 0;
    }

    public boolean deleteAgendaFavRowByAgendaId(String agendaFavId) {
        // Matches every row with this agenda id across all events, so all copies are removed and
        // the result is true if at least one was.
        String where = equalsClause(KEY_AGENDA_ID, agendaFavId);
        return db.delete(AGENDA_FAV_TABLE, where, whereArgs(agendaFavId)) != 0;
    }

    public boolean deleteExhibitorFavRowByExhibitorId(String exhibitorFavId) {
        String where = equalsClause(KEY_EXHIBITOR_ID, exhibitorFavId);
        return db.delete(EXHIBITOR_FAV_TABLE, where, whereArgs(exhibitorFavId)) != 0;
    }

    public boolean deleteSpeakerFavRowBySpeakerId(long speakerFavId) {
        // Numeric id concatenated directly, as with the row-id deletes; every row for this speaker
        // in any event is removed.
        String where = KEY_SPEAKER_ID + "=" + speakerFavId;
        return db.delete(SPEAKER_FAV_TABLE, where, null) != 0;
    }

    public boolean deleteSessionFavRowBySessionId(String sessionFavId) {
        String where = equalsClause(KEY_SESSION_ID, sessionFavId);
        return db.delete(SESSION_FAV_TABLE, where, whereArgs(sessionFavId)) != 0;
    }

    public boolean deleteAbstractFavRowByAbstractId(String abstractFavId) {
        String where = equalsClause(KEY_ABSTRACT_ID, abstractFavId);
        return db.delete(ABSTRACT_FAV_TABLE, where, whereArgs(abstractFavId)) != 0;
    }

    public void deleteAllAgendaFav() {
        Cursor c = getAllAgendaFavRows();
        // getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks the
        // column; with ALL_AGENDA_FAV_KEYS it returns 0, the same as COL_AGENDA_FAVOURITE_ROWID.
        long rowId = c.getColumnIndexOrThrow(KEY_AGENDA_FAVOURITE_ROWID);
        // On an empty table moveToFirst returns false, the loop is skipped and the cursor is still
        // closed.
        if (c.moveToFirst()) {
            do {
                // Deletes one row per cursor row through deleteAgendaFavRow, so the table ends
                // empty just as with the agenda step of deleteAllItem, only one statement per row.
                deleteAgendaFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    public void deleteAllExhibitorFav() {
        Cursor c = getAllExhibitorFavRows();
        long rowId = c.getColumnIndexOrThrow(KEY_EXHIBITOR_FAVOURITE_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteExhibitorFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    public void deleteAllSpeakerFav() {
        Cursor c = getAllSpeakerFavRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SPEAKER_FAVOURITE_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteSpeakerFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    public void deleteAllSessionFav() {
        Cursor c = getAllSessionFavRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_FAVOURITE_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteSessionFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    public void deleteAllAbstractFav() {
        Cursor c = getAllAbstractFavRows();
        long rowId = c.getColumnIndexOrThrow(KEY_ABSTRACT_FAVOURITE_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteAbstractFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }


    public Cursor getAllAgendaFavRows() {
        // The first argument requests SELECT DISTINCT; since the autoincrement id is one of the
        // columns, no two rows are equal and every row is returned, in no stated order.
        Cursor c = 	db.query(true, AGENDA_FAV_TABLE,ALL_AGENDA_FAV_KEYS,
                null, null,null,null, null, null);
        // Moving to the first row lets callers read it at once; on an empty result moveToFirst
        // returns false, so callers should check getCount or the move before reading. The caller
        // owns the cursor and must close it.
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAllExhibitorFavRows() {
        Cursor c = 	db.query(true, EXHIBITOR_FAV_TABLE,ALL_EXHIBITOR_FAV_KEYS,
                null, null,null,null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAllSpeakerFavRows() {
        Cursor c = 	db.query(true, SPEAKER_FAV_TABLE,ALL_SPEAKER_FAV_KEYS,
                null, null,null,null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAllSessionFavRows() {
        Cursor c = 	db.query(true, SESSION_FAV_TABLE,ALL_SESSION_FAV_KEYS,
                null, null,null,null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAllAbstractFavRows() {
        Cursor c = 	db.query(true, ABSTRACT_FAV_TABLE,ALL_ABSTRACT_FAV_KEYS,
                null, null,null,null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns at most one row because the row id is the primary key; an unknown id yields an empty
     * cursor rather than null.
     */
    public Cursor getAgendaFavRow(long rowId) {
        String where = KEY_AGENDA_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getExhibitorFavRow(long rowId) {
        String where = KEY_EXHIBITOR_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, EXHIBITOR_FAV_TABLE, ALL_EXHIBITOR_FAV_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getSpeakerFavRow(long rowId) {
        String where = KEY_SPEAKER_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getSessionFavRow(long rowId) {
        String where = KEY_SESSION_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAbstractFavRow(long rowId) {
        String where = KEY_ABSTRACT_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Can return several rows, one per event in which the agenda item was saved, and an empty
     * cursor for a null id.
     */
    public Cursor getAgendaFavRowByAgendaId(String agendaFavId) {
        String where = equalsClause(KEY_AGENDA_ID, agendaFavId);
        Cursor c = 	db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS,
                where, whereArgs(agendaFavId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getExhibitorFavRowByExhibitorId(String exhibitorFavId) {
        String where = equalsClause(KEY_EXHIBITOR_ID, exhibitorFavId);
        Cursor c = 	db.query(true, EXHIBITOR_FAV_TABLE, ALL_EXHIBITOR_FAV_KEYS,
                where, whereArgs(exhibitorFavId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getSpeakerFavRowBySpeakerId(long speakerFavId) {
        String where = KEY_SPEAKER_ID + "=" + speakerFavId;
        Cursor c = 	db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getSessionFavRowBySessionId(String sessionFavId) {
        String where = equalsClause(KEY_SESSION_ID, sessionFavId);
        Cursor c = 	db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS,
                where, whereArgs(sessionFavId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAbstractFavRowByAbstractId(String abstractFavId) {
        String where = equalsClause(KEY_ABSTRACT_ID, abstractFavId);
        Cursor c = 	db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS,
                where, whereArgs(abstractFavId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Lists every agenda favourite for one event; a null event id gives an empty cursor because of
     * the "=null" clause.
     */
    public Cursor getAgendaFavRowByEventId(String agendaFavEventId) {
        String where = equalsClause(KEY_AGENDA_EVENT_ID, agendaFavEventId);
        Cursor c = 	db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS,
                where, whereArgs(agendaFavEventId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getExhibitorFavRowByEventId(String exhibitorFavEventId) {
        String where = equalsClause(KEY_EXHIBITOR_EVENT_ID, exhibitorFavEventId);
        Cursor c = 	db.query(true, EXHIBITOR_FAV_TABLE, ALL_EXHIBITOR_FAV_KEYS,
                where, whereArgs(exhibitorFavEventId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * The speaker event id column is text, so unlike the speaker id lookups this one binds its
     * value through equalsClause.
     */
    public Cursor getSpeakerFavRowByEventId(String speakerFavEventId) {
        String where = equalsClause(KEY_SPEAKER_EVENT_ID, speakerFavEventId);
        Cursor c = 	db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS,
                where, whereArgs(speakerFavEventId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getSessionFavRowByEventId(String sessionFavEventId) {
        String where = equalsClause(KEY_SESSION_EVENT_ID, sessionFavEventId);
        Cursor c = 	db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS,
                where, whereArgs(sessionFavEventId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAbstractFavRowByEventId(String abstractFavEventId) {
        String where = equalsClause(KEY_ABSTRACT_EVENT_ID, abstractFavEventId);
        Cursor c = 	db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS,
                where, whereArgs(abstractFavEventId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Database helper class for FavouriteDBAdapter.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Passing a null cursor factory uses the default cursor type; the name and version tie
            // this helper to one database file and to the onCreate and onUpgrade paths below.
            super(context, FAVOURITE_DB_NAME, null, FAVOURITE_DB_VERSION);
        }

        /**
         * Runs once, when the database file is first created, and builds all five tables from the
         * statements above.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(AGENDA_FAV_DB_CREATE_SQL);
            db.execSQL(EXHIBITOR_FAV_DB_CREATE_SQL);
            db.execSQL(SPEAKER_FAV_DB_CREATE_SQL);
            db.execSQL(SESSION_FAV_DB_CREATE_SQL);
            db.execSQL(ABSTRACT_FAV_DB_CREATE_SQL);
        }

        /**
         * Any version change to a higher number drops all five tables, so every stored favourite
         * is lost; nothing is migrated from oldVersion.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + AGENDA_FAV_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_FAV_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_FAV_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_FAV_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_FAV_TABLE);
            // Rebuilds the tables with the current statements, leaving the database in the same
            // state as a fresh install.
            onCreate(db);
        }
    }// End inner class DatabaseHelper

}
