/*
 * Keeps a local SQLite store of ratings and notes for five kinds of event item: agenda, speaker,
 * exhibitor, session and abstract. There is one ratings table and one notes table per kind, ten
 * tables in all. Every table has the same four columns: an autoincrement row id, the item id, the
 * event id and a text value. A caller builds the adapter with a Context and calls open, which puts
 * a writable handle in a shared field. It then runs inserts, queries, updates and deletes through
 * that handle and finally calls close. The nested helper creates all ten tables the first time the
 * file is opened, and drops and recreates them whenever the stored schema version is lower than
 * the declared one.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each instance owns one helper and the one database handle that helper opens. Every insert,
 * query, update and delete method reads the db field, so open must have run on this instance
 * before any of them, otherwise they meet a null handle.
 */
public class RatingNoteDBAdapter {

    /**
     * Row id column of the agenda rating table. The COL_ number beside each key is that column's
     * position in the matching ALL_*_KEYS projection. Here 0 means getLong(0) on a cursor from any
     * agenda rating query reads this id.
     */
    public static final String KEY_AGENDA_RATING_ROWID = "_id_agenda_rating";
    /**
     * Only valid for cursors built with ALL_AGENDA_RATING_KEYS, which every agenda rating query in
     * this class uses.
     */
    public static final int COL_AGENDA_RATING_ROWID = 0;

    /**
     * Item id column. The agenda rating and agenda note tables share the column name agenda_id,
     * and every table shares event_id. This causes no clash because each statement names exactly
     * one table.
     */
    public static final String KEY_AGENDA_ID_RATING = "agenda_id";
    public static final int COL_AGENDA_ID_RATING = 1;

    /**
     * Event id column, stored as text and used by the ByEventId lookups to pull every agenda
     * rating of one event.
     */
    public static final String KEY_AGENDA_RATING_EVENT_ID = "event_id";
    public static final int COL_AGENDA_RATING_EVENT_ID = 2;

    /**
     * Holds the rating as text. Every value column is declared text not null, so the adapter never
     * parses numbers and callers convert ratings themselves.
     */
    public static final String KEY_AGENDA_RATING_VALUE = "agenda_rating_value";
    public static final int COL_AGENDA_RATING_VALUE = 3;


    /**
     * The note table mirrors the rating table column for column; only the row id and value column
     * names differ. The same indexes 0 to 3 therefore apply.
     */
    public static final String KEY_AGENDA_NOTE_ROWID = "_id_agenda_note";
    public static final int COL_AGENDA_NOTE_ROWID = 0;

    public static final String KEY_AGENDA_ID_NOTE = "agenda_id";
    public static final int COL_AGENDA_ID_NOTE = 1;

    public static final String KEY_AGENDA_NOTE_EVENT_ID = "event_id";
    public static final int COL_AGENDA_NOTE_EVENT_ID = 2;

    public static final String KEY_AGENDA_NOTE_VALUE = "agenda_note_value";
    /**
     * Note text goes here; like the rating value it cannot be null once the table exists.
     */
    public static final int COL_AGENDA_NOTE_VALUE = 3;


    /**
     * Speaker tables keep the shared layout. Their insert, update and id lookup methods take the
     * speaker id as a long, while the column itself is declared text.
     */
    public static final String KEY_SPEAKER_RATING_ROWID = "_id_speaker_rating";
    public static final int COL_SPEAKER_RATING_ROWID = 0;

    /**
     * Receives a long through ContentValues. SQLite's text affinity stores it as text, so a
     * speaker id of 42 is held as '42'.
     */
    public static final String KEY_SPEAKER_ID_RATING = "speaker_id";
    public static final int COL_SPEAKER_ID_RATING = 1;

    public static final String KEY_SPEAKER_RATING_EVENT_ID = "event_id";
    public static final int COL_SPEAKER_RATING_EVENT_ID = 2;

    public static final String KEY_SPEAKER_RATING_VALUE = "speaker_rating_value";
    public static final int COL_SPEAKER_RATING_VALUE = 3;


    /**
     * Speaker note keys, the same four positions as the speaker rating keys.
     */
    public static final String KEY_SPEAKER_NOTE_ROWID = "_id_speaker_note";
    public static final int COL_SPEAKER_NOTE_ROWID = 0;

    public static final String KEY_SPEAKER_ID_NOTE = "speaker_id";
    public static final int COL_SPEAKER_ID_NOTE = 1;

    public static final String KEY_SPEAKER_NOTE_EVENT_ID = "event_id";
    public static final int COL_SPEAKER_NOTE_EVENT_ID = 2;

    public static final String KEY_SPEAKER_NOTE_VALUE = "speaker_note_value";
    public static final int COL_SPEAKER_NOTE_VALUE = 3;


    /**
     * Exhibitor rating keys; same four-column layout as the agenda tables, with the item id passed
     * as a string.
     */
    public static final String KEY_EXHIBITOR_RATING_ROWID = "_id_exhibitor_rating";
    public static final int COL_EXHIBITOR_RATING_ROWID = 0;

    public static final String KEY_EXHIBITOR_ID_RATING = "exhibitor_id";
    public static final int COL_EXHIBITOR_ID_RATING = 1;

    public static final String KEY_EXHIBITOR_RATING_EVENT_ID = "event_id";
    public static final int COL_EXHIBITOR_RATING_EVENT_ID = 2;

    public static final String KEY_EXHIBITOR_RATING_VALUE = "exhibitor_rating_value";
    public static final int COL_EXHIBITOR_RATING_VALUE = 3;


    /**
     * Exhibitor note keys, matching the exhibitor rating positions.
     */
    public static final String KEY_EXHIBITOR_NOTE_ROWID = "_id_exhibitor_note";
    public static final int COL_EXHIBITOR_NOTE_ROWID = 0;

    public static final String KEY_EXHIBITOR_ID_NOTE = "exhibitor_id";
    public static final int COL_EXHIBITOR_ID_NOTE = 1;

    public static final String KEY_EXHIBITOR_NOTE_EVENT_ID = "event_id";
    public static final int COL_EXHIBITOR_NOTE_EVENT_ID = 2;

    public static final String KEY_EXHIBITOR_NOTE_VALUE = "exhibitor_note_value";
    public static final int COL_EXHIBITOR_NOTE_VALUE = 3;


    /**
     * Session rating keys; all four columns follow the shared layout.
     */
    public static final String KEY_SESSION_RATING_ROWID = "_id_session_rating";
    public static final int COL_SESSION_RATING_ROWID = 0;

    public static final String KEY_SESSION_ID_RATING = "session_id";
    public static final int COL_SESSION_ID_RATING = 1;

    public static final String KEY_SESSION_RATING_EVENT_ID = "event_id";
    public static final int COL_SESSION_RATING_EVENT_ID = 2;

    public static final String KEY_SESSION_RATING_VALUE = "session_rating_value";
    public static final int COL_SESSION_RATING_VALUE = 3;


    /**
     * Session note keys, matching the session rating positions.
     */
    public static final String KEY_SESSION_NOTE_ROWID = "_id_session_note";
    public static final int COL_SESSION_NOTE_ROWID = 0;

    public static final String KEY_SESSION_ID_NOTE = "session_id";
    public static final int COL_SESSION_ID_NOTE = 1;

    public static final String KEY_SESSION_NOTE_EVENT_ID = "event_id";
    public static final int COL_SESSION_NOTE_EVENT_ID = 2;

    public static final String KEY_SESSION_NOTE_VALUE = "session_note_value";
    public static final int COL_SESSION_NOTE_VALUE = 3;


    /**
     * Abstract rating keys, the last of the five item kinds.
     */
    public static final String KEY_ABSTRACT_RATING_ROWID = "_id_abstract_rating";
    public static final int COL_ABSTRACT_RATING_ROWID = 0;

    public static final String KEY_ABSTRACT_ID_RATING = "abstract_id";
    public static final int COL_ABSTRACT_ID_RATING = 1;

    public static final String KEY_ABSTRACT_RATING_EVENT_ID = "event_id";
    public static final int COL_ABSTRACT_RATING_EVENT_ID = 2;

    public static final String KEY_ABSTRACT_RATING_VALUE = "abstract_rating_value";
    public static final int COL_ABSTRACT_RATING_VALUE = 3;


    /**
     * Abstract note keys, matching the abstract rating positions.
     */
    public static final String KEY_ABSTRACT_NOTE_ROWID = "_id_abstract_note";
    public static final int COL_ABSTRACT_NOTE_ROWID = 0;

    public static final String KEY_ABSTRACT_ID_NOTE = "abstract_id";
    public static final int COL_ABSTRACT_ID_NOTE = 1;

    public static final String KEY_ABSTRACT_NOTE_EVENT_ID = "event_id";
    public static final int COL_ABSTRACT_NOTE_EVENT_ID = 2;

    public static final String KEY_ABSTRACT_NOTE_VALUE = "abstract_note_value";
    public static final int COL_ABSTRACT_NOTE_VALUE = 3;


    /**
     * Projections passed to every query below. Each array's order is the physical column order in
     * the create statements, and it is the order the COL_ constants assume. Moving an entry
     * without renumbering its COL_ constant makes index-based cursor reads return the wrong
     * column.
     */
    public static final String[] ALL_AGENDA_RATING_KEYS = new String[] {KEY_AGENDA_RATING_ROWID, KEY_AGENDA_ID_RATING, KEY_AGENDA_RATING_EVENT_ID, KEY_AGENDA_RATING_VALUE};
    public static final String[] ALL_AGENDA_NOTE_KEYS = new String[] {KEY_AGENDA_NOTE_ROWID, KEY_AGENDA_ID_NOTE, KEY_AGENDA_NOTE_EVENT_ID, KEY_AGENDA_NOTE_VALUE};
    public static final String[] ALL_SPEAKER_RATING_KEYS = new String[] {KEY_SPEAKER_RATING_ROWID, KEY_SPEAKER_ID_RATING, KEY_SPEAKER_RATING_EVENT_ID, KEY_SPEAKER_RATING_VALUE};
    public static final String[] ALL_SPEAKER_NOTE_KEYS = new String[] {KEY_SPEAKER_NOTE_ROWID, KEY_SPEAKER_ID_NOTE, KEY_SPEAKER_NOTE_EVENT_ID, KEY_SPEAKER_NOTE_VALUE};
    public static final String[] ALL_EXHIBITOR_RATING_KEYS = new String[] {KEY_EXHIBITOR_RATING_ROWID, KEY_EXHIBITOR_ID_RATING, KEY_EXHIBITOR_RATING_EVENT_ID, KEY_EXHIBITOR_RATING_VALUE};
    public static final String[] ALL_EXHIBITOR_NOTE_KEYS = new String[] {KEY_EXHIBITOR_NOTE_ROWID, KEY_EXHIBITOR_ID_NOTE, KEY_EXHIBITOR_NOTE_EVENT_ID, KEY_EXHIBITOR_NOTE_VALUE};
    public static final String[] ALL_SESSION_RATING_KEYS = new String[] {KEY_SESSION_RATING_ROWID, KEY_SESSION_ID_RATING, KEY_SESSION_RATING_EVENT_ID, KEY_SESSION_RATING_VALUE};
    public static final String[] ALL_SESSION_NOTE_KEYS = new String[] {KEY_SESSION_NOTE_ROWID, KEY_SESSION_ID_NOTE, KEY_SESSION_NOTE_EVENT_ID, KEY_SESSION_NOTE_VALUE};
    public static final String[] ALL_ABSTRACT_RATING_KEYS = new String[] {KEY_ABSTRACT_RATING_ROWID, KEY_ABSTRACT_ID_RATING, KEY_ABSTRACT_RATING_EVENT_ID, KEY_ABSTRACT_RATING_VALUE};
    public static final String[] ALL_ABSTRACT_NOTE_KEYS = new String[] {KEY_ABSTRACT_NOTE_ROWID, KEY_ABSTRACT_ID_NOTE, KEY_ABSTRACT_NOTE_EVENT_ID, KEY_ABSTRACT_NOTE_VALUE};


    /**
     * Table names used by the create and drop statements and by every data call. Renaming one here
     * changes all of those uses together. However, the upgrade path only drops the names currently
     * listed, so an existing file would keep the old table under its former name.
     */
    public static final String AGENDA_RATING_TABLE = "agendaRatingTable";
    public static final String AGENDA_NOTE_TABLE = "agendaNoteTable";
    public static final String SPEAKER_RATING_TABLE = "speakerRatingTable";
    public static final String SPEAKER_NOTE_TABLE = "speakerNoteTable";
    public static final String EXHIBITOR_RATING_TABLE = "exhibitorRatingTable";
    public static final String EXHIBITOR_NOTE_TABLE = "exhibitorNoteTable";
    public static final String SESSION_RATING_TABLE = "sessionRatingTable";
    public static final String SESSION_NOTE_TABLE = "sessionNOteTable";
    public static final String ABSTRACT_RATING_TABLE = "abstractRatingTable";
    public static final String ABSTRACT_NOTE_TABLE = "abstractNoteTable";

    /**
     * File name the helper opens in the app's database directory; every adapter instance works on
     * this one file.
     */
    public static final String RATING_NOTE_AGENDA_DB_NAME = "ratingNoteDb";
    /**
     * Schema version handed to the helper. When an installed file reports a lower version,
     * onUpgrade runs, drops all ten tables and so erases every stored rating and note. Raising
     * this number therefore resets the user's data on the next open.
     */
    public static final int RATING_NOTE_DB_VERSION = 2;

    /**
     * The concatenation yields, for example: create table agendaRatingTable (_id_agenda_rating
     * integer primary key autoincrement, agenda_id text not null, event_id text not null,
     * agenda_rating_value text not null );. The autoincrement keyword stops SQLite from reusing
     * ids of deleted rows, so an id seen once never later points at a different row.
     */
    private static final String AGENDA_RATING_CREATE_SQL = "create table " + AGENDA_RATING_TABLE + " (" + KEY_AGENDA_RATING_ROWID + " integer primary key autoincrement, " + KEY_AGENDA_ID_RATING + " text not null, " + KEY_AGENDA_RATING_EVENT_ID + " text not null, " + KEY_AGENDA_RATING_VALUE + " text not null "+ ");";
    /**
     * Same shape as the agenda rating statement. All ten statements differ only in table and
     * column names, so a column change has to be made in each of them and in the matching key and
     * index constants.
     */
    private static final String AGENDA_NOTE_CREATE_SQL = "create table " + AGENDA_NOTE_TABLE + " (" + KEY_AGENDA_NOTE_ROWID + " integer primary key autoincrement, " + KEY_AGENDA_ID_NOTE + " text not null, " + KEY_AGENDA_NOTE_EVENT_ID + " text not null, " + KEY_AGENDA_NOTE_VALUE + " text not null "+ ");";
    /**
     * The speaker id column is declared text here even though the Java speaker methods pass a
     * long; affinity handles the conversion on write.
     */
    private static final String SPEAKER_RATING_CREATE_SQL = "create table " + SPEAKER_RATING_TABLE + " (" + KEY_SPEAKER_RATING_ROWID + " integer primary key autoincrement, " + KEY_SPEAKER_ID_RATING + " text not null, " + KEY_SPEAKER_RATING_EVENT_ID + " text not null, " + KEY_SPEAKER_RATING_VALUE + " text not null "+ ");";
    private static final String SPEAKER_NOTE_CREATE_SQL = "create table " + SPEAKER_NOTE_TABLE + " (" + KEY_SPEAKER_NOTE_ROWID + " integer primary key autoincrement, " + KEY_SPEAKER_ID_NOTE + " text not null, " + KEY_SPEAKER_NOTE_EVENT_ID + " text not null, " + KEY_SPEAKER_NOTE_VALUE + " text not null "+ ");";
    private static final String EXHIBITOR_RATING_CREATE_SQL = "create table " + EXHIBITOR_RATING_TABLE + " (" + KEY_EXHIBITOR_RATING_ROWID + " integer primary key autoincrement, " + KEY_EXHIBITOR_ID_RATING + " text not null, " + KEY_EXHIBITOR_RATING_EVENT_ID + " text not null, " + KEY_EXHIBITOR_RATING_VALUE + " text not null "+ ");";
    private static final String EXHIBITOR_NOTE_CREATE_SQL = "create table " + EXHIBITOR_NOTE_TABLE + " (" + KEY_EXHIBITOR_NOTE_ROWID + " integer primary key autoincrement, " + KEY_EXHIBITOR_ID_NOTE + " text not null, " + KEY_EXHIBITOR_NOTE_EVENT_ID + " text not null, " + KEY_EXHIBITOR_NOTE_VALUE + " text not null "+ ");";
    private static final String SESSION_RATING_CREATE_SQL = "create table " + SESSION_RATING_TABLE + " (" + KEY_SESSION_RATING_ROWID + " integer primary key autoincrement, " + KEY_SESSION_ID_RATING + " text not null, " + KEY_SESSION_RATING_EVENT_ID + " text not null, " + KEY_SESSION_RATING_VALUE + " text not null "+ ");";
    private static final String SESSION_NOTE_CREATE_SQL = "create table " + SESSION_NOTE_TABLE + " (" + KEY_SESSION_NOTE_ROWID + " integer primary key autoincrement, " + KEY_SESSION_ID_NOTE + " text not null, " + KEY_SESSION_NOTE_EVENT_ID + " text not null, " + KEY_SESSION_NOTE_VALUE + " text not null "+ ");";
    private static final String ABSTRACT_RATING_CREATE_SQL = "create table " + ABSTRACT_RATING_TABLE + " (" + KEY_ABSTRACT_RATING_ROWID + " integer primary key autoincrement, " + KEY_ABSTRACT_ID_RATING + " text not null, " + KEY_ABSTRACT_RATING_EVENT_ID + " text not null, " + KEY_ABSTRACT_RATING_VALUE + " text not null "+ ");";
    private static final String ABSTRACT_NOTE_CREATE_SQL = "create table " + ABSTRACT_NOTE_TABLE + " (" + KEY_ABSTRACT_NOTE_ROWID + " integer primary key autoincrement, " + KEY_ABSTRACT_ID_NOTE + " text not null, " + KEY_ABSTRACT_NOTE_EVENT_ID + " text not null, " + KEY_ABSTRACT_NOTE_VALUE + " text not null "+ ");";

    /**
     * Kept only to build the helper in the constructor.
     */
    private final Context context;

    private static final String TAG = "RatingNoteDBAdapter";
    /**
     * Creates, upgrades and opens the database file. Closing it also closes the handle held in db.
     */
    private DatabaseHelper ratingNoteDBHelper;
    /**
     * Writable handle shared by every data method. It is null until open runs, and after close it
     * still refers to the closed database until open is called again.
     */
    private SQLiteDatabase db;

    /**
     * Only builds the helper. No database file is opened or created here; that waits until open.
     */
    public RatingNoteDBAdapter(Context context){
        this.context = context;
        ratingNoteDBHelper = new DatabaseHelper(this.context);
    }

    public RatingNoteDBAdapter open(){
        // getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when
        // the stored version is lower, before returning the handle. It throws if the database
        // cannot be opened for writing. Returning this lets a caller chain construction, open and
        // a data call in one expression.
        db = ratingNoteDBHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        // Closes the helper's open database, which is the same object held in db. After this, open
        // must run again before any other method is used.
        ratingNoteDBHelper.close();
    }

    //INSERT VALUE METHOD
    public long insertAgendaRatingRow(String agendaid, String agendaratingvalue, String eventid){
        // Adds one agenda rating row; SQLite assigns the row id. The result is the new row id, or
        // -1 if the insert fails, for example when any of the three strings is null and breaks a
        // not null constraint. Nothing checks for an existing row with the same agenda and event
        // ids, so two calls store two ratings.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_AGENDA_ID_RATING, agendaid);
        contentValues.put(KEY_AGENDA_RATING_VALUE, agendaratingvalue);
        contentValues.put(KEY_AGENDA_RATING_EVENT_ID, eventid);
        // Passing null for the null column hack is fine because contentValues always holds three
        // entries, never an empty set.
        return db.insert(AGENDA_RATING_TABLE, null, contentValues);
    }

    public long insertAgendaNoteRow(String agendaid, String agendanotevalue, String eventid){
        // Same contract as the agenda rating insert, writing to the agenda note table: the new row
        // id on success, -1 when the insert fails.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_AGENDA_ID_NOTE, agendaid);
        contentValues.put(KEY_AGENDA_NOTE_VALUE, agendanotevalue);
        contentValues.put(KEY_AGENDA_NOTE_EVENT_ID, eventid);
        return db.insert(AGENDA_NOTE_TABLE, null, contentValues);
    }

    public long insertSpeakerRatingRow(long speakerid, String speakerratingvalue, String eventid){
        // The long speaker id is stored as text through column affinity, e.g. 42 becomes '42'. The
        // speaker id lookups compare against a bare number, which SQLite converts to text before
        // comparing, so the two still match.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SPEAKER_ID_RATING, speakerid);
        contentValues.put(KEY_SPEAKER_RATING_VALUE, speakerratingvalue);
        contentValues.put(KEY_SPEAKER_RATING_EVENT_ID, eventid);
        return db.insert(SPEAKER_RATING_TABLE, null, contentValues);
    }

    public long insertSpeakerNoteRow(long speakerid, String speakernotevalue, String eventid){
        // Speaker note counterpart of the speaker rating insert, with the same long id handling
        // and the same -1 on a failed insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SPEAKER_ID_NOTE, speakerid);
        contentValues.put(KEY_SPEAKER_NOTE_VALUE, speakernotevalue);
        contentValues.put(KEY_SPEAKER_NOTE_EVENT_ID, eventid);
        return db.insert(SPEAKER_NOTE_TABLE, null, contentValues);
    }

    public long insertExhibitorRatingRow(String exhibitorid, String exhibitorratingvalue, String eventid){
        // Exhibitor rating insert. Returns the new row id, or -1 when a null argument or other
        // error stops the insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_EXHIBITOR_ID_RATING, exhibitorid);
        contentValues.put(KEY_EXHIBITOR_RATING_VALUE, exhibitorratingvalue);
        contentValues.put(KEY_EXHIBITOR_RATING_EVENT_ID, eventid);
        return db.insert(EXHIBITOR_RATING_TABLE, null, contentValues);
    }

    public long insertExhibitorNoteRow(String exhibitorid, String exhibitornotevalue, String eventid){
        // Exhibitor note insert. Each call adds a fresh row even if a note for this exhibitor and
        // event already exists.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_EXHIBITOR_ID_NOTE, exhibitorid);
        contentValues.put(KEY_EXHIBITOR_NOTE_VALUE, exhibitornotevalue);
        contentValues.put(KEY_EXHIBITOR_NOTE_EVENT_ID, eventid);
        return db.insert(EXHIBITOR_NOTE_TABLE, null, contentValues);
    }

    public long insertSessionRatingRow(String sessionid, String sessionratingvalue, String eventid){
        // Session rating insert. Changing an existing rating has to go through
        // updateSessionRatingRow with a known row id, since this always adds a row.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SESSION_ID_RATING, sessionid);
        contentValues.put(KEY_SESSION_RATING_VALUE, sessionratingvalue);
        contentValues.put(KEY_SESSION_RATING_EVENT_ID, eventid);
        return db.insert(SESSION_RATING_TABLE, null, contentValues);
    }

    public long insertSessionNoteRow(String sessionid, String sessionnotevalue, String eventid){
        // Session note insert, the same three text columns and the same -1 on failure.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SESSION_ID_NOTE, sessionid);
        contentValues.put(KEY_SESSION_NOTE_VALUE, sessionnotevalue);
        contentValues.put(KEY_SESSION_NOTE_EVENT_ID, eventid);
        return db.insert(SESSION_NOTE_TABLE, null, contentValues);
    }

    public long insertAbstractRatingRow(String abstractid, String abstractratingvalue, String eventid){
        // Abstract rating insert; the returned row id is what the single-row get, update and
        // delete methods for this table expect.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ABSTRACT_ID_RATING, abstractid);
        contentValues.put(KEY_ABSTRACT_RATING_VALUE, abstractratingvalue);
        contentValues.put(KEY_ABSTRACT_RATING_EVENT_ID, eventid);
        return db.insert(ABSTRACT_RATING_TABLE, null, contentValues);
    }

    public long insertAbstractNoteRow(String abstractid, String abstractnotevalue, String eventid){
        // Abstract note insert, completing the set of ten inserts, one per table.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ABSTRACT_ID_NOTE, abstractid);
        contentValues.put(KEY_ABSTRACT_NOTE_VALUE, abstractnotevalue);
        contentValues.put(KEY_ABSTRACT_NOTE_EVENT_ID, eventid);
        return db.insert(ABSTRACT_NOTE_TABLE, null, contentValues);
    }

    //DELETE ALL TABLE ITEM
    public void deleteAllItem(){
        // Empties all ten tables with a null where clause, one statement per table and without a
        // surrounding transaction, so an exception part way leaves the earlier tables already
        // empty. Row counts returned by delete are discarded. Because the tables use
        // autoincrement, rows inserted afterwards keep numbering after the highest id ever issued
        // rather than restarting at 1.
        db.delete(AGENDA_NOTE_TABLE, null, null);
        db.delete(AGENDA_RATING_TABLE, null, null);
        db.delete(EXHIBITOR_NOTE_TABLE, null, null);
        db.delete(EXHIBITOR_RATING_TABLE, null, null);
        db.delete(SESSION_NOTE_TABLE, null, null);
        db.delete(SESSION_RATING_TABLE, null, null);
        db.delete(SPEAKER_NOTE_TABLE, null, null);
        db.delete(SPEAKER_RATING_TABLE, null, null);
        db.delete(ABSTRACT_NOTE_TABLE, null, null);
        db.delete(ABSTRACT_RATING_TABLE, null, null);
    }

    //DELETE SINGLE ROW ITEM
    public boolean deleteAgendaRatingRow(long rowid){
        // Builds a literal condition from the long, e.g. rowid 7 gives _id_agenda_rating=7; a
        // number needs no quoting.
        String where = KEY_AGENDA_RATING_ROWID + "=" + rowid;
        // delete returns how many rows it removed. The primary key makes that 1 or 0, so true
        // means the row existed and false means no row had this id.
        return db.delete(AGENDA_RATING_TABLE, where, null) != 0;
    }

    public boolean deleteAgendaNoteRow(long rowid){
        // Agenda note version of the single-row delete, keyed on _id_agenda_note.
        String where = KEY_AGENDA_NOTE_ROWID + "=" + rowid;
        return db.delete(AGENDA_NOTE_TABLE, where, null) != 0;
    }

    public boolean deleteSpeakerRatingRow(long rowid){
        // A missing row id is not an error: delete reports 0 and this returns false.
        String where = KEY_SPEAKER_RATING_ROWID + "=" + rowid;
        return db.delete(SPEAKER_RATING_TABLE, where, null) != 0;
    }

    public boolean deleteSpeakerNoteRow(long rowid){
        String where = KEY_SPEAKER_NOTE_ROWID + "=" + rowid;
        return db.delete(SPEAKER_NOTE_TABLE, where, null) != 0;
    }

    public boolean deleteExhibitorRatingRow(long rowid){
        // Same primary key delete for the exhibitor rating table, e.g. rowid 3 gives
        // _id_exhibitor_rating=3.
        String where = KEY_EXHIBITOR_RATING_ROWID + "=" + rowid;
        return db.delete(EXHIBITOR_RATING_TABLE, where, null) != 0;
    }

    public boolean deleteExhibitorNoteRow(long rowid){
        String where = KEY_EXHIBITOR_NOTE_ROWID + "=" + rowid;
        return db.delete(EXHIBITOR_NOTE_TABLE, where, null) != 0;
    }

    public boolean deleteSessionRatingRow(long rowid){
        // Session rating row delete; true only when a row with this id was present.
        String where = KEY_SESSION_RATING_ROWID + "=" + rowid;
        return db.delete(SESSION_RATING_TABLE, where, null) != 0;
    }

    public boolean deleteSessionNoteRow(long rowid){
        String where = KEY_SESSION_NOTE_ROWID + "=" + rowid;
        return db.delete(SESSION_NOTE_TABLE, where, null) != 0;
    }

    public boolean deleteAbstractRatingRow(long rowid){
        // Abstract rating row delete by primary key.
        String where = KEY_ABSTRACT_RATING_ROWID + "=" + rowid;
        return db.delete(ABSTRACT_RATING_TABLE, where, null) != 0;
    }

    public boolean deleteAbstractNoteRow(long rowid){
        // Abstract note row delete by primary key, the last of the ten single-row deletes.
        String where = KEY_ABSTRACT_NOTE_ROWID + "=" + rowid;
        return db.delete(ABSTRACT_NOTE_TABLE, where, null) != 0;
    }

    //DELETE ALL ITEM IN EACH TABLE BY ROW
    public void deleteAllAgendaRating(){
        // Deletes every agenda rating row one at a time. It fetches all rows, finds the row id
        // column, then calls the single-row delete for each id. The end state matches the agenda
        // rating part of deleteAllItem, but it costs one delete statement per row.
        Cursor agendaRatingCursor = getAllAgendaRatingRows();
        // Index of the row id in the projection, which is 0 given the order of
        // ALL_AGENDA_RATING_KEYS. Looking it up by name keeps the loop right if the projection
        // order changes, and it throws if the column is absent.
        long rowid = agendaRatingCursor.getColumnIndexOrThrow(KEY_AGENDA_RATING_ROWID);

        // getAllAgendaRatingRows already moved to the first row, but moving again reports whether
        // any row exists. On an empty table this returns false, the loop is skipped and nothing is
        // deleted.
        if (agendaRatingCursor.moveToFirst()){
            do {
                deleteAgendaRatingRow(agendaRatingCursor.getLong((int)rowid));
            }while (agendaRatingCursor.moveToNext());
        }
        // Closed on every normal path, including the empty case; an exception thrown by a delete
        // would skip this close.
        agendaRatingCursor.close();
    }

    public Cursor getAllAgendaRatingRows(){
        // Distinct query with no filter, grouping, ordering or limit, so rows come back in
        // whatever order SQLite chooses. Since the row id is in the projection, every row is
        // already distinct and the flag removes nothing.
        Cursor cursor = db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS, null, null, null, null, null, null);
        // The cursor is returned already on its first row. On an empty table it stays before the
        // first row, so callers should check getCount or a move result before reading. Closing the
        // cursor is the caller's job.
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void deleteAllAgendaNote(){
        // Per-row deletion over the agenda note table, following the same read ids, delete each,
        // close steps as deleteAllAgendaRating.
        Cursor agendaNoteCursor = getAllAgendaNoteRows();
        long rowid = agendaNoteCursor.getColumnIndexOrThrow(KEY_AGENDA_NOTE_ROWID);

        if (agendaNoteCursor.moveToFirst()){
            do {
                deleteAgendaNoteRow(agendaNoteCursor.getLong((int)rowid));
            }while (agendaNoteCursor.moveToNext());
        }
        agendaNoteCursor.close();
    }

    public Cursor getAllAgendaNoteRows(){
        // All agenda note rows, positioned on the first, with the same empty-table and ownership
        // rules as getAllAgendaRatingRows.
        Cursor cursor = db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS, null, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void deleteAllSpeakerRating(){
        // Speaker rating rows deleted one by one through deleteSpeakerRatingRow; an empty table
        // leaves the loop unrun.
        Cursor speakerRatingCursor = getAllSpeakerRatingRows();
        long rowid = speakerRatingCursor.getColumnIndexOrThrow(KEY_SPEAKER_RATING_ROWID);

        if (speakerRatingCursor.moveToFirst()){
            do {
                deleteSpeakerRatingRow(speakerRatingCursor.getLong((int)rowid));
            }while (speakerRatingCursor.moveToNext());
        }
        speakerRatingCursor.close();
    }

    public Cursor getAllSpeakerRatingRows(){
        Cursor cursor = db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS, null, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void deleteAllSpeakerNote(){
        // Speaker note rows deleted one by one; the column index is looked up by name, as in the
        // other per-table loops.
        Cursor speakerNoteCursor = getAllSpeakerNoteRows();
        long rowid = speakerNoteCursor.getColumnIndexOrThrow(KEY_SPEAKER_NOTE_ROWID);

        if (speakerNoteCursor.moveToFirst()){
            do {
                deleteSpeakerNoteRow(speakerNoteCursor.getLong((int)rowid));
            }while (speakerNoteCursor.moveToNext());
        }
        speakerNoteCursor.close();
    }

    public Cursor getAllSpeakerNoteRows(){
        Cursor cursor = db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS, null, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void deleteAllExhibitorRating(){
        // Exhibitor rating rows deleted one by one, each through its own delete statement.
        Cursor exhibitorRatingCursor = getAllExhibitorRatingRows();
        long rowid = exhibitorRatingCursor.getColumnIndexOrThrow(KEY_EXHIBITOR_RATING_ROWID);

        if (exhibitorRatingCursor.moveToFirst()){
            do {
                deleteExhibitorRatingRow(exhibitorRatingCursor.getLong((int)rowid));
            }while (exhibitorRatingCursor.moveToNext());
        }
        exhibitorRatingCursor.close();
    }

    public Cursor getAllExhibitorRatingRows(){
        Cursor cursor = db.query(true, EXHIBITOR_RATING_TABLE, ALL_EXHIBITOR_RATING_KEYS, null, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void deleteAllExhibitorNote(){
        // Exhibitor note rows deleted one by one; the cursor is closed afterwards.
        Cursor exhibitorNoteCursor = getAllExhibitorNoteRows();
        long rowid = exhibitorNoteCursor.getColumnIndexOrThrow(KEY_EXHIBITOR_NOTE_ROWID);

        if (exhibitorNoteCursor.moveToFirst()){
            do {
                deleteExhibitorNoteRow(exhibitorNoteCursor.getLong((int)rowid));
            }while (exhibitorNoteCursor.moveToNext());
        }
        exhibitorNoteCursor.close();
    }

    public Cursor getAllExhibitorNoteRows(){
        Cursor cursor = db.query(true, EXHIBITOR_NOTE_TABLE, ALL_EXHIBITOR_NOTE_KEYS, null, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void deleteAllSessionRating(){
        // Session rating rows deleted one by one through deleteSessionRatingRow.
        Cursor sessionRatingCursor = getAllSessionRatingRows();
        long rowid = sessionRatingCursor.getColumnIndexOrThrow(KEY_SESSION_RATING_ROWID);

        if (sessionRatingCursor.moveToFirst()){
            do {
                deleteSessionRatingRow(sessionRatingCursor.getLong((int)rowid));
            }while (sessionRatingCursor.moveToNext());
        }
        sessionRatingCursor.close();
    }

    public Cursor getAllSessionRatingRows(){
        Cursor cursor = db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS, null, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void deleteAllSessionNote(){
        // Session note rows deleted one by one; the table is addressed only through
        // SESSION_NOTE_TABLE.
        Cursor sessionNoteCursor = getAllSessionNoteRows();
        long rowid = sessionNoteCursor.getColumnIndexOrThrow(KEY_SESSION_NOTE_ROWID);

        if (sessionNoteCursor.moveToFirst()){
            do {
                deleteSessionNoteRow(sessionNoteCursor.getLong((int)rowid));
            }while (sessionNoteCursor.moveToNext());
        }
        sessionNoteCursor.close();
    }

    public Cursor getAllSessionNoteRows(){
        Cursor cursor = db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS, null, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void deleteAllAbstractRating(){
        // Abstract rating rows deleted one by one; the end state is an empty table whose id
        // sequence carries on.
        Cursor abstractRatingCursor = getAllAbstractRatingRows();
        long rowid = abstractRatingCursor.getColumnIndexOrThrow(KEY_ABSTRACT_RATING_ROWID);

        if (abstractRatingCursor.moveToFirst()){
            do {
                deleteAbstractRatingRow(abstractRatingCursor.getLong((int)rowid));
            }while (abstractRatingCursor.moveToNext());
        }
        abstractRatingCursor.close();
    }

    public Cursor getAllAbstractRatingRows(){
        Cursor cursor = db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS, null, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void deleteAllAbstractNote(){
        // Abstract note rows deleted one by one, the last of the ten per-table wipes.
        Cursor abstractNoteCursor = getAllAbstractNoteRows();
        long rowid = abstractNoteCursor.getColumnIndexOrThrow(KEY_ABSTRACT_NOTE_ROWID);

        if (abstractNoteCursor.moveToFirst()){
            do {
                deleteAbstractNoteRow(abstractNoteCursor.getLong((int)rowid));
            }while (abstractNoteCursor.moveToNext());
        }
        abstractNoteCursor.close();
    }

    public Cursor getAllAbstractNoteRows(){
        Cursor cursor = db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS, null, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    //GET SINGLE ROW BY ROW ID
    public Cursor getAgendaRatingRow(long rowid){
        // Looks up one row by its primary key, e.g. rowid 12 gives the condition
        // _id_agenda_rating=12, so the cursor holds one row or none.
        String where = KEY_AGENDA_RATING_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            // After this move a match can be read at once, for instance
            // getString(COL_AGENDA_RATING_VALUE). When the id does not exist the cursor has zero
            // rows and any read throws, so check getCount first.
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAgendaNoteRow(long rowid){
        // Agenda note row by primary key; zero or one row, positioned for immediate reading.
        String where = KEY_AGENDA_NOTE_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSpeakerRatingRow(long rowid){
        // Speaker rating row by primary key; this is the row id column, not the speaker id, so it
        // takes the value returned by the insert.
        String where = KEY_SPEAKER_RATING_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSpeakerNoteRow(long rowid){
        String where = KEY_SPEAKER_NOTE_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getExhibitorRatingRow(long rowid){
        String where = KEY_EXHIBITOR_RATING_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, EXHIBITOR_RATING_TABLE, ALL_EXHIBITOR_RATING_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getExhibitorNoteRow(long rowid){
        // Exhibitor note row by primary key, same empty-result rule as getAgendaRatingRow.
        String where = KEY_EXHIBITOR_NOTE_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, EXHIBITOR_NOTE_TABLE, ALL_EXHIBITOR_NOTE_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSessionRatingRow(long rowid){
        String where = KEY_SESSION_RATING_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSessionNoteRow(long rowid){
        // Session note row by primary key, e.g. rowid 5 gives _id_session_note=5.
        String where = KEY_SESSION_NOTE_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAbstractRatingRow(long rowid){
        String where = KEY_ABSTRACT_RATING_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAbstractNoteRow(long rowid){
        // Abstract note row by primary key; the caller closes the returned cursor.
        String where = KEY_ABSTRACT_NOTE_ROWID + "=" + rowid;
        Cursor cursor = db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    //GET ROWS BY ITEM ID OR EVENT ID
    public Cursor getAgendaRatingRowByAgendaId(String agendaid){
        // Uses a ? placeholder bound from selectionArgs, so the id is compared as text and quotes
        // inside it need no escaping.
        String where = KEY_AGENDA_ID_RATING + "=?";
        // String.valueOf on a String returns it unchanged, but turns null into the text null. A
        // null id therefore searches for that literal word instead of raising an error.
        Cursor cursor = db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS, where, new String[] {String.valueOf(agendaid)}, null, null, null, null);
        // Several rows can match, since inserts never check for an existing row with the same
        // agenda id; the cursor starts on the first of them.
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAgendaRatingRowByEventId(String eventid){
        // Returns every agenda rating stored for one event across all agenda items, in the order
        // SQLite chooses.
        String where = KEY_AGENDA_RATING_EVENT_ID + "=?";
        Cursor cursor = db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAgendaNoteRowByAgendaId(String agendaid){
        // Agenda note rows for one agenda id; zero, one or several, depending on how many inserts
        // used that id.
        String where = KEY_AGENDA_ID_NOTE + "=?";
        Cursor cursor = db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS, where, new String[] {String.valueOf(agendaid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAgendaNoteRowByEventId(String eventid){
        // Agenda note rows for one event id, bound through the placeholder.
        String where = KEY_AGENDA_NOTE_EVENT_ID + "=?";
        Cursor cursor = db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSpeakerRatingRowBySpeakerId(long speakerid){
        // Unlike the string lookups, this writes the long straight into the condition, e.g.
        // speaker_id=42. The text column's affinity turns 42 into '42' for the comparison, so rows
        // written by insertSpeakerRatingRow are found.
        String where = KEY_SPEAKER_ID_RATING + "=" + speakerid;
        Cursor cursor = db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSpeakerRatingRowByEventId(String eventid){
        // Speaker rating rows for one event; the event id is a string here even though the speaker
        // id is a long.
        String where = KEY_SPEAKER_RATING_EVENT_ID + "=?";
        Cursor cursor = db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSpeakerNoteRowBySpeakerId(long speakerid){
        // Same number-in-condition lookup as the speaker rating version, applied to the speaker
        // note table.
        String where = KEY_SPEAKER_ID_NOTE + "=" + speakerid;
        Cursor cursor = db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS, where, null, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSpeakerNoteRowByEventId(String eventid){
        String where = KEY_SPEAKER_NOTE_EVENT_ID + "=?";
        Cursor cursor = db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getExhibitorRatingRowByExhibitorId(String exhibitorid){
        // Exhibitor rating rows for one exhibitor id, compared as bound text.
        String where = KEY_EXHIBITOR_ID_RATING + "=?";
        Cursor cursor = db.query(true, EXHIBITOR_RATING_TABLE, ALL_EXHIBITOR_RATING_KEYS, where, new String[] {String.valueOf(exhibitorid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getExhibitorRatingRowByEventId(String eventid){
        String where = KEY_EXHIBITOR_RATING_EVENT_ID + "=?";
        Cursor cursor = db.query(true, EXHIBITOR_RATING_TABLE, ALL_EXHIBITOR_RATING_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getExhibitorNoteRowByExhibitorId(String exhibitorid){
        String where = KEY_EXHIBITOR_ID_NOTE + "=?";
        Cursor cursor = db.query(true, EXHIBITOR_NOTE_TABLE, ALL_EXHIBITOR_NOTE_KEYS, where, new String[] {String.valueOf(exhibitorid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getExhibitorNoteRowByEventId(String eventid){
        String where = KEY_EXHIBITOR_NOTE_EVENT_ID + "=?";
        Cursor cursor = db.query(true, EXHIBITOR_NOTE_TABLE, ALL_EXHIBITOR_NOTE_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSessionRatingRowBySessionId(String sessionid){
        // Session rating rows for one session id; several may come back if more than one rating
        // was inserted for it.
        String where = KEY_SESSION_ID_RATING + "=?";
        Cursor cursor = db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS, where, new String[] {String.valueOf(sessionid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSessionRatingRowByEventId(String eventid){
        String where = KEY_SESSION_RATING_EVENT_ID + "=?";
        Cursor cursor = db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSessionNoteRowBySessionId(String sessionid){
        String where = KEY_SESSION_ID_NOTE + "=?";
        Cursor cursor = db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS, where, new String[] {String.valueOf(sessionid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSessionNoteRowByEventId(String eventid){
        String where = KEY_SESSION_NOTE_EVENT_ID + "=?";
        Cursor cursor = db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAbstractRatingRowByAbstractId(String abstractid){
        // Abstract rating rows for one abstract id, bound through the placeholder.
        String where = KEY_ABSTRACT_ID_RATING + "=?";
        Cursor cursor = db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS, where, new String[] {String.valueOf(abstractid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAbstractRatingRowByEventId(String eventid){
        String where = KEY_ABSTRACT_RATING_EVENT_ID + "=?";
        Cursor cursor = db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAbstractNoteRowByAbstractId(String abstractid){
        String where = KEY_ABSTRACT_ID_NOTE + "=?";
        Cursor cursor = db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS, where, new String[] {String.valueOf(abstractid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAbstractNoteRowByEventId(String eventid){
        // Abstract note rows for one event, the last of the lookup methods.
        String where = KEY_ABSTRACT_NOTE_EVENT_ID + "=?";
        Cursor cursor = db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS, where, new String[] {String.valueOf(eventid)}, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    //UPDATE ROW METHOD
    public boolean updateAgendaRatingRow(long rowid, String agendaid,
                                         String agendaratingvalue, String eventid){
        // Rewrites all three data columns of the row with this id, not just the value, so callers
        // must pass the current agenda and event ids too.
        String where = KEY_AGENDA_RATING_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_AGENDA_ID_RATING, agendaid);
        contentValues.put(KEY_AGENDA_RATING_VALUE, agendaratingvalue);
        contentValues.put(KEY_AGENDA_RATING_EVENT_ID, eventid);

        // Returns true when a row was changed and false when no row had this id. A null argument
        // breaks a not null constraint, and update, unlike insert, lets that exception reach the
        // caller.
        return db.update(AGENDA_RATING_TABLE, contentValues, where, null) != 0;
    }

    public boolean updateAgendaNoteRow(long rowid, String agendaid,
                                       String agendanotevalue, String eventid){
        // Agenda note update, keyed on _id_agenda_note and replacing the item id, event id and
        // note text together.
        String where = KEY_AGENDA_NOTE_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_AGENDA_ID_NOTE, agendaid);
        contentValues.put(KEY_AGENDA_NOTE_VALUE, agendanotevalue);
        contentValues.put(KEY_AGENDA_NOTE_EVENT_ID, eventid);

        return db.update(AGENDA_NOTE_TABLE, contentValues, where, null) != 0;
    }

    public boolean updateSpeakerRatingRow(long rowid, long speakerid,
                                          String speakerratingvalue, String eventid){
        // The long speaker id is rewritten along with the value and stored as text by affinity, as
        // in the insert.
        String where = KEY_SPEAKER_RATING_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SPEAKER_ID_RATING, speakerid);
        contentValues.put(KEY_SPEAKER_RATING_VALUE, speakerratingvalue);
        contentValues.put(KEY_SPEAKER_RATING_EVENT_ID, eventid);

        return db.update(SPEAKER_RATING_TABLE, contentValues, where, null) != 0;
    }

    public boolean updateSpeakerNoteRow(long rowid, long speakerid,
                                        String speakernotevalue, String eventid){
        // Speaker note update; false when the row id is unknown.
        String where = KEY_SPEAKER_NOTE_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SPEAKER_ID_NOTE, speakerid);
        contentValues.put(KEY_SPEAKER_NOTE_VALUE, speakernotevalue);
        contentValues.put(KEY_SPEAKER_NOTE_EVENT_ID, eventid);

        return db.update(SPEAKER_NOTE_TABLE, contentValues, where, null) != 0;
    }

    public boolean updateExhibitorRatingRow(long rowid, String exhibitorid,
                                            String exhibitorratingvalue, String eventid){
        // Exhibitor rating update, all three data columns replaced in one statement.
        String where = KEY_EXHIBITOR_RATING_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_EXHIBITOR_ID_RATING, exhibitorid);
        contentValues.put(KEY_EXHIBITOR_RATING_VALUE, exhibitorratingvalue);
        contentValues.put(KEY_EXHIBITOR_RATING_EVENT_ID, eventid);

        return db.update(EXHIBITOR_RATING_TABLE, contentValues, where, null) != 0;
    }

    public boolean updateExhibitorNoteRow(long rowid, String exhibitorid,
                                          String exhibitornotevalue, String eventid){
        String where = KEY_EXHIBITOR_NOTE_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_EXHIBITOR_ID_NOTE, exhibitorid);
        contentValues.put(KEY_EXHIBITOR_NOTE_VALUE, exhibitornotevalue);
        contentValues.put(KEY_EXHIBITOR_NOTE_EVENT_ID, eventid);

        return db.update(EXHIBITOR_NOTE_TABLE, contentValues, where, null) != 0;
    }

    public boolean updateSessionRatingRow(long rowid, String sessionid,
                                          String sessionratingvalue, String eventid){
        // Session rating update; the row id comes from the insert result or a cursor's
        // COL_SESSION_RATING_ROWID column.
        String where = KEY_SESSION_RATING_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SESSION_ID_RATING, sessionid);
        contentValues.put(KEY_SESSION_RATING_VALUE, sessionratingvalue);
        contentValues.put(KEY_SESSION_RATING_EVENT_ID, eventid);

        return db.update(SESSION_RATING_TABLE, contentValues, where, null) != 0;
    }

    public boolean updateSessionNoteRow(long rowid, String sessionid,
                                        String sessionnotevalue, String eventid){
        String where = KEY_SESSION_NOTE_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SESSION_ID_NOTE, sessionid);
        contentValues.put(KEY_SESSION_NOTE_VALUE, sessionnotevalue);
        contentValues.put(KEY_SESSION_NOTE_EVENT_ID, eventid);

        return db.update(SESSION_NOTE_TABLE, contentValues, where, null) != 0;
    }

    public boolean updateAbstractRatingRow(long rowid, String abstractid,
                                           String abstractratingvalue, String eventid){
        // Abstract rating update by primary key.
        String where = KEY_ABSTRACT_RATING_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ABSTRACT_ID_RATING, abstractid);
        contentValues.put(KEY_ABSTRACT_RATING_VALUE, abstractratingvalue);
        contentValues.put(KEY_ABSTRACT_RATING_EVENT_ID, eventid);

        return db.update(ABSTRACT_RATING_TABLE, contentValues, where, null) != 0;
    }

    public boolean updateAbstractNoteRow(long rowid, String abstractid,
                                         String abstractnotevalue, String eventid){
        // Abstract note update, the last of the ten update methods.
        String where = KEY_ABSTRACT_NOTE_ROWID + "=" + rowid;

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ABSTRACT_ID_NOTE, abstractid);
        contentValues.put(KEY_ABSTRACT_NOTE_VALUE, abstractnotevalue);
        contentValues.put(KEY_ABSTRACT_NOTE_EVENT_ID, eventid);

        return db.update(ABSTRACT_NOTE_TABLE, contentValues, where, null) != 0;
    }

    //Database Helper will manage the task of creating and upgrading a database
    private static class DatabaseHelper extends SQLiteOpenHelper{
        DatabaseHelper(Context context){
            // Opens the file named by RATING_NOTE_AGENDA_DB_NAME at RATING_NOTE_DB_VERSION with
            // the default cursor factory, which the null argument selects.
            super(context, RATING_NOTE_AGENDA_DB_NAME, null, RATING_NOTE_DB_VERSION);
        }

        //Create database/All tables
        @Override
        //@throws SQLException if SQL query fails
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

            // Runs when getWritableDatabase finds no database file, and again from onUpgrade. The
            // helper wraps it in a transaction, so if one statement fails, no table is kept and no
            // version is recorded. Each statement is a plain create table that throws if the table
            // exists, which is why onUpgrade drops every table before calling this.
            sqLiteDatabase.execSQL(AGENDA_RATING_CREATE_SQL);
            sqLiteDatabase.execSQL(AGENDA_NOTE_CREATE_SQL);
            sqLiteDatabase.execSQL(SPEAKER_RATING_CREATE_SQL);
            sqLiteDatabase.execSQL(SPEAKER_NOTE_CREATE_SQL);
            sqLiteDatabase.execSQL(EXHIBITOR_RATING_CREATE_SQL);
            sqLiteDatabase.execSQL(EXHIBITOR_NOTE_CREATE_SQL);
            sqLiteDatabase.execSQL(SESSION_RATING_CREATE_SQL);
            sqLiteDatabase.execSQL(SESSION_NOTE_CREATE_SQL);
            sqLiteDatabase.execSQL(ABSTRACT_RATING_CREATE_SQL);
            sqLiteDatabase.execSQL(ABSTRACT_NOTE_CREATE_SQL);
        }

        //Database upgrade handling: drops every table and recreates it
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

            // Ignores both version numbers: any upgrade, from whatever version, drops all ten
            // tables and so discards every rating and note. IF EXISTS lets it run on a file where
            // some tables are absent, and with no foreign keys between tables the drop order does
            // not matter.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + AGENDA_RATING_TABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + AGENDA_NOTE_TABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SPEAKER_RATING_TABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SPEAKER_NOTE_TABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_RATING_TABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_NOTE_TABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SESSION_RATING_TABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SESSION_NOTE_TABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_RATING_TABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_NOTE_TABLE);
            // Recreates the empty tables from the current statements, so an upgraded file ends
            // with the same schema as a fresh one.
            onCreate(sqLiteDatabase);

        }
    }
}
