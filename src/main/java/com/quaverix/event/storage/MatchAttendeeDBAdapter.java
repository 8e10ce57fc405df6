/*
 * Keeps four SQLite tables in one database file: attendee profiles, per-attendee favourite values,
 * appointments and time slots, with every field passed in as a string. A private SQLiteOpenHelper
 * creates all four tables together. On a version change it drops and recreates all four, so no
 * data survives an upgrade. Each table has its own group of insert, delete, query and update
 * methods, which share the single handle set by open(). That method must run first, and close()
 * releases the handle. Queries return cursors moved to their first row, with column order fixed by
 * the matching key array and its COL_ constants.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MatchAttendeeDBAdapter {

    /**
     * When a database file recorded at a lower version such as 1 is opened, onUpgrade drops all
     * four tables and recreates them empty.
     */
    public static final int MATCH_ATTENDEE_DB_VERSION = 2;
    public static final String MATCH_ATTENDEE_TABLE = "MatchAttendeeTable";
    public static final String KEY_MATCH_ATTENDEE_ROW_ID = "_id_match_attendee";
    public static final String KEY_ATTENDEE_ID = "attendee_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_SALUTATION = "salutation";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_MIDDLE_NAME = "middle_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_COMPANY_NAME = "company";
    public static final String KEY_TITLE = "title";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_WORK_NUMBER = "work_number";
    public static final String KEY_MOBILE_NUMBER = "mobile_number";
    public static final String KEY_IS_RECEIVE_REQUEST = "is_receive_request";
    public static final String KEY_PHOTO_URL = "photo_url";

    /**
     * These are cursor column indexes for the attendee table, valid because its queries project
     * ALL_MATCH_ATTENDEE_KEYS in the same order; for example, COL_EMAIL 9 is the tenth entry,
     * email.
     */
    public static final int COL_MATCH_ATTENDEE_ROW_ID = 0;
    public static final int COL_ATTENDEE_ID = 1;
    public static final int COL_EVENT_ID = 2;
    public static final int COL_SALUTATION = 3;
    public static final int COL_FIRST_NAME = 4;
    public static final int COL_MIDDLE_NAME = 5;
    public static final int COL_LAST_NAME = 6;
    public static final int COL_COMPANY_NAME = 7;
    public static final int COL_TITLE = 8;
    public static final int COL_EMAIL = 9;
    public static final int COL_WORK_NUMBER = 10;
    public static final int COL_MOBILE_NUMBER = 11;
    public static final int COL_IS_RECEIVE_REQUEST = 12;
    public static final int COL_PHOTO_URL = 13;

    public static final String[] ALL_MATCH_ATTENDEE_KEYS =
            new String[]{
                    KEY_MATCH_ATTENDEE_ROW_ID,
                    KEY_ATTENDEE_ID,
                    KEY_EVENT_ID,
                    KEY_SALUTATION,
                    KEY_FIRST_NAME,
                    KEY_MIDDLE_NAME,
                    KEY_LAST_NAME,
                    KEY_COMPANY_NAME,
                    KEY_TITLE,
                    KEY_EMAIL,
                    KEY_WORK_NUMBER,
                    KEY_MOBILE_NUMBER,
                    KEY_IS_RECEIVE_REQUEST,
                    KEY_PHOTO_URL
            };
    /**
     * All thirteen data columns are not null, so every argument to insertMatchAttendeeRow and
     * updateMatchAttendeeRow must be non-null; a null makes insert return -1 and update throw.
     * Columns declared string get NUMERIC affinity under SQLite's rules, unlike the text attendee
     * id, so a value like 0123 in the mobile number column can be stored as the integer 123.
     */
    private static final String MATCH_ATTENDEE_CREATE_SQL =
            "create table " + MATCH_ATTENDEE_TABLE + " ("
                    + KEY_MATCH_ATTENDEE_ROW_ID + " integer primary key autoincrement, "

                    + KEY_ATTENDEE_ID + " text not null, "
                    + KEY_EVENT_ID + " string not null, "
                    + KEY_SALUTATION + " string not null, "
                    + KEY_FIRST_NAME + " string not null, "
                    + KEY_MIDDLE_NAME + " string not null, "
                    + KEY_LAST_NAME + " string not null, "
                    + KEY_COMPANY_NAME + " string not null, "
                    + KEY_TITLE + " string not null, "
                    + KEY_EMAIL + " string not null, "
                    + KEY_WORK_NUMBER + " string not null, "
                    + KEY_MOBILE_NUMBER + " string not null, "
                    + KEY_IS_RECEIVE_REQUEST + " string not null, "
                    + KEY_PHOTO_URL + " string not null "

                    + ");";

    /**
     * The favourites table lives in the same file. Its attendee column has the same name,
     * attendee_id, as in the attendee table, but no foreign key links the two.
     */
    public static final String MATCH_FAV_TABLE = "MatchFavTable";
    public static final String KEY_MATCH_FAV_ROW_ID = "_id_match_attendee_fav";
    public static final String KEY_MATCH_FAV_ATTENDEE_ID = "attendee_id";
    public static final String KEY_MATCH_FAV_VALUE = "value";

    /**
     * Indexes into ALL_MATCH_FAV_KEYS and so into cursors from getMatchFavRowByAttendeeId.
     */
    public static final int COL_MATCH_FAV_ROW_ID = 0;
    public static final int COL_MATCH_FAV_ATTENDEE_ID = 1;
    public static final int COL_MATCH_FAV_VALUE = 2;

    public static final String[] ALL_MATCH_FAV_KEYS =
            new String[]{
                    KEY_MATCH_FAV_ROW_ID,
                    KEY_MATCH_FAV_ATTENDEE_ID,
                    KEY_MATCH_FAV_VALUE,
            };
    /**
     * Both data columns are not null; value is declared string and so takes NUMERIC affinity.
     */
    private static final String MATCH_FAV_CREATE_SQL =
            "create table " + MATCH_FAV_TABLE + " ("
                    + KEY_MATCH_FAV_ROW_ID + " integer primary key autoincrement, "

                    + KEY_MATCH_FAV_ATTENDEE_ID + " text not null, "
                    + KEY_MATCH_FAV_VALUE + " string not null "

                    + ");";

    /**
     * receiver_id is the column behind the OPP_ATTENDEE constants, and
     * getMatchAppointmentRowByAttendeeId filters on it.
     */
    public static final String KEY_MATCH_APPOINTMENT_ROW_ID = "_id_match_appointment";
    public static final String KEY_MATCH_APPOINTMENT_ID = "appointment_id";
    public static final String KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID = "receiver_id";
    public static final String KEY_MATCH_APPOINTMENT_TYPE = "appointment_type";
    public static final String KEY_MATCH_APPOINTMENT_STATUS = "appointment_status";
    public static final String KEY_MATCH_APPOINTMENT_TIME_SLOT_ID = "appointment_time_slot_id";
    public static final String KEY_MATCH_APPOINTMENT_DIRECTION = "appointment_direction";

    /**
     * Indexes into ALL_MATCH_APPOINTMENT_KEYS; for example, COL_MATCH_APPOINTMENT_TIME_SLOT_ID 5
     * reads the sixth projected column.
     */
    public static final int COL_MATCH_APPOINTMENT_ROW_ID = 0;
    public static final int COL_APPOINTMENT_ID = 1;
    public static final int COL_MATCH_APPOINTMENT_OPP_ATTENDEE_ID = 2;
    public static final int COL_MATCH_APPOINTMENT_TYPE = 3;
    public static final int COL_MATCH_APPOINTMENT_STATUS = 4;
    public static final int COL_MATCH_APPOINTMENT_TIME_SLOT_ID = 5;
    public static final int COL_MATCH_APPOINTMENT_DIRECTION = 6;

    public static final String[] ALL_MATCH_APPOINTMENT_KEYS =
            new String[]{
                    KEY_MATCH_APPOINTMENT_ROW_ID,
                    KEY_MATCH_APPOINTMENT_ID,
                    KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID,
                    KEY_MATCH_APPOINTMENT_TYPE,
                    KEY_MATCH_APPOINTMENT_STATUS,
                    KEY_MATCH_APPOINTMENT_TIME_SLOT_ID,
                    KEY_MATCH_APPOINTMENT_DIRECTION
            };
    /**
     * The appointment id and receiver id are text columns, while the other four are declared
     * string and so take NUMERIC affinity.
     */
    public static final String MATCH_APPOINTMENT_TABLE = "MatchAppointmentTable";
    private static final String MATCH_APPOINTMENT_CREATE_SQL =
            "create table " + MATCH_APPOINTMENT_TABLE + " ("
                    + KEY_MATCH_APPOINTMENT_ROW_ID + " integer primary key autoincrement, "

                    + KEY_MATCH_APPOINTMENT_ID + " text not null, "
                    + KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID + " text not null, "
                    + KEY_MATCH_APPOINTMENT_TYPE + " string not null, "
                    + KEY_MATCH_APPOINTMENT_STATUS + " string not null, "
                    + KEY_MATCH_APPOINTMENT_TIME_SLOT_ID + " string not null, "
                    + KEY_MATCH_APPOINTMENT_DIRECTION + " string not null "
                    + ");";

    public static final String KEY_MATCH_TIME_SLOT_ROW_ID = "_id_time_slot";
    public static final String KEY_MATCH_TIME_SLOT_ID = "time_slot_id";
    public static final String KEY_MATCH_TIME_SLOT_EVENT_ID = "time_slot_event_id";
    public static final String KEY_MATCH_TIME_SLOT_DATE = "time_slot_data";
    public static final String KEY_MATCH_TIME_SLOT_START_TIME = "time_slot_start_time";
    public static final String KEY_MATCH_TIME_SLOT_END_TIME = "time_slot_end_time";
    public static final String KEY_MATCH_TIME_SLOT_DESCRIPTION = "time_slot_description";
    public static final String KEY_MATCH_TIME_SLOT_STATUS = "time_slot_status";

    /**
     * Indexes into ALL_MATCH_TIME_SLOT_KEYS. The date column is stored under the name
     * time_slot_data, so raw SQL must use that name.
     */
    public static final int COL_MATCH_TIME_SLOT_ROW_ID = 0;
    public static final int COL_MATCH_TIME_SLOT_ID = 1;
    public static final int COL_MATCH_TIME_SLOT_EVENT_ID = 2;
    public static final int COL_MATCH_TIME_SLOT_DATE = 3;
    public static final int COL_MATCH_TIME_SLOT_START_TIME = 4;
    public static final int COL_MATCH_TIME_SLOT_END_TIME = 5;
    public static final int COL_MATCH_TIME_SLOT_DESCRIPTION = 6;
    public static final int COL_MATCH_TIME_SLOT_STATUS = 7;

    public static final String[] ALL_MATCH_TIME_SLOT_KEYS =
            new String[]{
                    KEY_MATCH_TIME_SLOT_ROW_ID,
                    KEY_MATCH_TIME_SLOT_ID,
                    KEY_MATCH_TIME_SLOT_EVENT_ID,
                    KEY_MATCH_TIME_SLOT_DATE,
                    KEY_MATCH_TIME_SLOT_START_TIME,
                    KEY_MATCH_TIME_SLOT_END_TIME,
                    KEY_MATCH_TIME_SLOT_DESCRIPTION,
                    KEY_MATCH_TIME_SLOT_STATUS
            };
    public static final String MATCH_TIME_SLOT_TABLE = "MatchTimeSlotTable";
    /**
     * Unlike the other tables, every time-slot column is declared text, so values are kept exactly
     * as written; for example, a start time of 0900 stays 0900.
     */
    private static final String MATCH_TIME_SLOT_CREATE_SQL =
            "create table " + MATCH_TIME_SLOT_TABLE + " ("
                    + KEY_MATCH_TIME_SLOT_ROW_ID + " integer primary key autoincrement, "

                    + KEY_MATCH_TIME_SLOT_ID + " text not null, "
                    + KEY_MATCH_TIME_SLOT_EVENT_ID + " text not null, "
                    + KEY_MATCH_TIME_SLOT_DATE + " text not null, "
                    + KEY_MATCH_TIME_SLOT_START_TIME + " text not null, "
                    + KEY_MATCH_TIME_SLOT_END_TIME + " text not null, "
                    + KEY_MATCH_TIME_SLOT_DESCRIPTION + " text not null, "
                    + KEY_MATCH_TIME_SLOT_STATUS + " text not null "
                    + ");";

    private static final String TAG = "MatchAttendeeDBAdapter";
    /**
     * This is a separate file from the itinerary database, so the two adapters' versions and
     * upgrades are independent.
     */
    public static final String MATCH_ATTENDEE_DB_NAME = "MatchAttendeeDb";

    private final Context context;

    private DatabaseHelper matchAttendeeDBHelper;
    /**
     * Null until open() runs; every data method dereferences it.
     */
    private SQLiteDatabase db;

    public MatchAttendeeDBAdapter(Context ctx) {
        this.context = ctx;
        matchAttendeeDBHelper = new DatabaseHelper(context);
    }

    /**
     * Opens MatchAttendeeDb at MATCH_ATTENDEE_DB_VERSION and owns the schema for all four tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, MATCH_ATTENDEE_DB_NAME, null, MATCH_ATTENDEE_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates the four tables in one pass, so a fresh file has all of them; onUpgrade
            // relies on this after dropping them.
            db.execSQL(MATCH_ATTENDEE_CREATE_SQL);
            db.execSQL(MATCH_FAV_CREATE_SQL);
            db.execSQL(MATCH_APPOINTMENT_CREATE_SQL);
            db.execSQL(MATCH_TIME_SLOT_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // DROP TABLE IF EXISTS lets this run even when an older file lacks some of the tables;
            // every row in all four tables is discarded.
            db.execSQL("DROP TABLE IF EXISTS " + MATCH_ATTENDEE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MATCH_FAV_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MATCH_APPOINTMENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MATCH_TIME_SLOT_TABLE);
            onCreate(db);
        }
    }

    public MatchAttendeeDBAdapter open() {
        // The first call creates the file and runs onCreate, and a file at a lower version runs
        // onUpgrade. A file at a higher version makes SQLiteOpenHelper call onDowngrade, whose
        // default throws.
        db = matchAttendeeDBHelper.getWritableDatabase();
        return this;
    }

    // Close the database
    public void close() {
        // Closes the helper's database, which is the same object as db, so open() must be called
        // again before reuse.
        matchAttendeeDBHelper.close();
    }

    /**
     * Columns are filled by name, so the argument order here does not depend on the COL_
     * positions. The method returns the new row id, or -1 when SQLite rejects the row, for example
     * a null argument against a not-null column.
     */
    public long insertMatchAttendeeRow(String attendeeId, String eventId, String salutation, String firstName, String middleName, String lastName, String companyName, String title, String email, String workNo, String mobileNo, String isReceiveRequest, String photoUrl) {
        // Initialize the row to be inserted
        ContentValues newMatchAttendeeValues = new ContentValues();

        newMatchAttendeeValues.put(KEY_ATTENDEE_ID, attendeeId);
        newMatchAttendeeValues.put(KEY_EVENT_ID, eventId);
        newMatchAttendeeValues.put(KEY_SALUTATION, salutation);
        newMatchAttendeeValues.put(KEY_FIRST_NAME, firstName);
        newMatchAttendeeValues.put(KEY_MIDDLE_NAME, middleName);
        newMatchAttendeeValues.put(KEY_LAST_NAME, lastName);
        newMatchAttendeeValues.put(KEY_COMPANY_NAME, companyName);
        newMatchAttendeeValues.put(KEY_TITLE, title);
        newMatchAttendeeValues.put(KEY_EMAIL, email);
        newMatchAttendeeValues.put(KEY_WORK_NUMBER, workNo);
        newMatchAttendeeValues.put(KEY_MOBILE_NUMBER, mobileNo);
        newMatchAttendeeValues.put(KEY_IS_RECEIVE_REQUEST, isReceiveRequest);
        newMatchAttendeeValues.put(KEY_PHOTO_URL, photoUrl);
        // Insert the row into your table
        return db.insert(MATCH_ATTENDEE_TABLE, null, newMatchAttendeeValues);
    }

    public boolean deleteMatchAttendeetRow(long rowId) {
        // Specify a where clause that determines which row(s) to delete.
        String where = KEY_MATCH_ATTENDEE_ROW_ID + "=" + rowId;
        // True only when a row with that id was removed; rowId is written into the clause as
        // digits.
        return db.delete(MATCH_ATTENDEE_TABLE, where, null) != 0;
    }

    public boolean deleteMatchAttendeetRowByAttendeeId(String rowAttendeeId) {
        // Specify a where clause that determines which row(s) to delete.
        String where = KEY_ATTENDEE_ID + "=?";
        // attendee_id is not unique, so this can remove several rows and returns true if any were
        // removed. A null id becomes the text null via String.valueOf and matches only rows
        // storing that text.
        String[] whereArgs = {String.valueOf(rowAttendeeId)};
        return db.delete(MATCH_ATTENDEE_TABLE, where, whereArgs) != 0;
    }

    public boolean deleteMatchAttendeetRowByEventId(String eventId) {
        // Specify a where clause that determines which row(s) to delete.
        String where = KEY_EVENT_ID + "=?";
        // Removes every attendee row for the event but leaves that event's time slots, favourites
        // and appointments in their own tables.
        String[] whereArgs = {String.valueOf(eventId)};
        return db.delete(MATCH_ATTENDEE_TABLE, where, whereArgs) != 0;
    }

    /**
     * Empties the four tables one after another, each delete committing on its own, so a failure
     * partway leaves the earlier tables cleared. The tables themselves and their autoincrement
     * counters remain.
     */
    public void deleteAllItem() {
        db.delete(MATCH_ATTENDEE_TABLE, null, null);
        db.delete(MATCH_FAV_TABLE, null, null);
        db.delete(MATCH_APPOINTMENT_TABLE, null, null);
        db.delete(MATCH_TIME_SLOT_TABLE, null, null);
    }

    public Cursor getMatchAttendeeRowByEventId(String eventId) {
        String where = KEY_EVENT_ID + "=?";
        String[] whereArgs = {String.valueOf(eventId)};
        // Distinct has no effect because the unique row id is in the projection. The cursor sits
        // on the first row when there is one, so on an empty result callers must check getCount
        // before reading.
        Cursor c = db.query(true, MATCH_ATTENDEE_TABLE, ALL_MATCH_ATTENDEE_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getMatchAttendeeRowByAttendeeId(String attendeeId) {
        String where = KEY_ATTENDEE_ID + "=?";
        String[] whereArgs = {String.valueOf(attendeeId)};
        // May return several rows, since attendee_id has no unique constraint.
        Cursor c = db.query(true, MATCH_ATTENDEE_TABLE, ALL_MATCH_ATTENDEE_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getMatchAttendeeRowByEventIdAndIsReceiveRequest(String eventId, String isReceiveRequest) {
        // Both values are bound as arguments. Because the receive-request column has NUMERIC
        // affinity, a flag stored from the text 1 is held as integer 1. SQLite applies that
        // affinity to the bound text 1 before comparing, so the match still holds.
        String where = KEY_EVENT_ID + "=? AND " + KEY_IS_RECEIVE_REQUEST + "=?";
        String[] whereArgs = {String.valueOf(eventId), String.valueOf(isReceiveRequest)};
        Cursor c = db.query(true, MATCH_ATTENDEE_TABLE, ALL_MATCH_ATTENDEE_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean updateMatchAttendeeRow(long rowId, String attendeeId, String eventId, String salutation, String firstName, String middleName, String lastName, String companyName, String title, String email, String workNo, String mobileNo, String isReceiveRequest, String photoUrl) {

        // Rewrites all thirteen data columns of the row with this id, and none may be null;
        // returns true if the row existed.
        String where = KEY_MATCH_ATTENDEE_ROW_ID + "=" + rowId;
        // Initialize the values to be updated
        ContentValues updateMatchAttendeeValues = new ContentValues();

        updateMatchAttendeeValues.put(KEY_ATTENDEE_ID, attendeeId);
        updateMatchAttendeeValues.put(KEY_EVENT_ID, eventId);
        updateMatchAttendeeValues.put(KEY_SALUTATION, salutation);
        updateMatchAttendeeValues.put(KEY_FIRST_NAME, firstName);
        updateMatchAttendeeValues.put(KEY_MIDDLE_NAME, middleName);
        updateMatchAttendeeValues.put(KEY_LAST_NAME, lastName);
        updateMatchAttendeeValues.put(KEY_COMPANY_NAME, companyName);
        updateMatchAttendeeValues.put(KEY_TITLE, title);
        updateMatchAttendeeValues.put(KEY_EMAIL, email);
        updateMatchAttendeeValues.put(KEY_WORK_NUMBER, workNo);
        updateMatchAttendeeValues.put(KEY_MOBILE_NUMBER, mobileNo);
        updateMatchAttendeeValues.put(KEY_IS_RECEIVE_REQUEST, isReceiveRequest);
        updateMatchAttendeeValues.put(KEY_PHOTO_URL, photoUrl);
        return db.update(MATCH_ATTENDEE_TABLE, updateMatchAttendeeValues, where, null) != 0;
    }

    /**
     * The opperAttendeeId argument fills the receiver_id column, which the attendee-based
     * appointment query searches. The method returns the new row id, or -1 when SQLite rejects the
     * row.
     */
    public long insertMatchAppointmentRow(String appointmentId, String opperAttendeeId, String appointmentType, String appointmentStatus, String timeSlotId, String appointmentDirection) {
        ContentValues newMatchAppointmentValues = new ContentValues();

        newMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_ID, appointmentId);
        newMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID, opperAttendeeId);
        newMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_TYPE, appointmentType);
        newMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_STATUS, appointmentStatus);
        newMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_TIME_SLOT_ID, timeSlotId);
        newMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_DIRECTION, appointmentDirection);

        return db.insert(MATCH_APPOINTMENT_TABLE, null, newMatchAppointmentValues);
    }

    public boolean deleteMatchAppointmentRow(long rowId) {
        // Specify a where clause that determines which row(s) to delete.
        String where = KEY_MATCH_APPOINTMENT_ROW_ID + "=" + rowId;
        // True only if a row with this autoincrement id was removed.
        return db.delete(MATCH_APPOINTMENT_TABLE, where, null) != 0;
    }

    public boolean deleteMatchAppointmentRowByAppointmentId(String appointmentId) {
        // Specify a where clause that determines which row(s) to delete.
        String where = KEY_MATCH_APPOINTMENT_ID + "=?";
        String[] whereArgs = {String.valueOf(appointmentId)};
        // Removes all rows carrying this appointment id, since the column is not unique, and
        // returns true if any existed.
        return db.delete(MATCH_APPOINTMENT_TABLE, where, whereArgs) != 0;
    }

    public Cursor getMatchAppointmentRowByAppointmentId(String appointmentId) {
        String where = KEY_MATCH_APPOINTMENT_ID + "=?";
        String[] whereArgs = {String.valueOf(appointmentId)};
        // Can hold more than one row because appointment_id is not unique; the cursor is
        // positioned on the first row when non-empty.
        Cursor c = db.query(true, MATCH_APPOINTMENT_TABLE, ALL_MATCH_APPOINTMENT_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getMatchAppointmentRowByAttendeeId(String attendeeId) {
        String where = KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID + "=?";
        String[] whereArgs = {String.valueOf(attendeeId)};
        // Filters on receiver_id, because this table has no attendee_id column.
        Cursor c = db.query(true, MATCH_APPOINTMENT_TABLE, ALL_MATCH_APPOINTMENT_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean updateMatchAppointmentRow(long rowId, String appointmentId, String opperAttendeeId, String appointmentType, String appointmentStatus, String timeSlotId, String appointmentDirection) {

        // Every data column is replaced, and the method returns true when the row id matched.
        String where = KEY_MATCH_APPOINTMENT_ROW_ID + "=" + rowId;
        // Initialize the values to be updated
        ContentValues updateMatchAppointmentValues = new ContentValues();

        updateMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_ID, appointmentId);
        updateMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID, opperAttendeeId);
        updateMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_TYPE, appointmentType);
        updateMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_STATUS, appointmentStatus);
        updateMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_TIME_SLOT_ID, timeSlotId);
        updateMatchAppointmentValues.put(KEY_MATCH_APPOINTMENT_DIRECTION, appointmentDirection);

        return db.update(MATCH_APPOINTMENT_TABLE, updateMatchAppointmentValues, where, null) != 0;
    }

    //Match FAV
    public long insertMatchFavRow(String attendeeId,
                                  String value) {
        // Nothing prevents a second favourite row for the same attendee, so repeated inserts pile
        // up rows that getMatchFavRowByAttendeeId returns together.
        ContentValues newMatchFavValues = new ContentValues();

        newMatchFavValues.put(KEY_MATCH_FAV_ATTENDEE_ID, attendeeId);
        newMatchFavValues.put(KEY_MATCH_FAV_VALUE, value);

        return db.insert(MATCH_FAV_TABLE, null, newMatchFavValues);
    }

    public boolean deleteMatchFavRow(long rowId) {
        // Specify a where clause that determines which row(s) to delete.
        String where = KEY_MATCH_FAV_ROW_ID + "=" + rowId;
        // True only if the favourite row with this id existed and was removed.
        return db.delete(MATCH_FAV_TABLE, where, null) != 0;
    }

    public boolean deleteMatchFavRowByAttendeeId(String attendeeId) {
        // Specify a where clause that determines which row(s) to delete.
        String where = KEY_MATCH_FAV_ATTENDEE_ID + "=?";
        String[] whereArgs = {String.valueOf(attendeeId)};
        // Clears every favourite row for the attendee at once, including repeats left by several
        // inserts.
        return db.delete(MATCH_FAV_TABLE, where, whereArgs) != 0;
    }

    public Cursor getMatchFavRowByAttendeeId(String attendeeId) {
        String where = KEY_MATCH_FAV_ATTENDEE_ID + "=?";
        String[] whereArgs = {String.valueOf(attendeeId)};
        // Returns all favourite rows for the attendee in ALL_MATCH_FAV_KEYS order, with the value
        // at COL_MATCH_FAV_VALUE 2.
        Cursor c = db.query(true, MATCH_FAV_TABLE, ALL_MATCH_FAV_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean updateMatchFavRow(long rowId, String attendeeId, String value) {

        // Changes only the row with this id, so other favourite rows for the same attendee keep
        // their old values.
        String where = KEY_MATCH_FAV_ROW_ID + "=" + rowId;
        // Initialize the values to be updated
        ContentValues updateMatchFavValues = new ContentValues();

        updateMatchFavValues.put(KEY_MATCH_FAV_ATTENDEE_ID, attendeeId);
        updateMatchFavValues.put(KEY_MATCH_FAV_VALUE, value);
        return db.update(MATCH_FAV_TABLE, updateMatchFavValues, where, null) != 0;
    }

    /**
     * The eventTime parameter is written to the end-time column, time_slot_end_time.
     */
    public long insertMatchTimeSlotRow(String timeSlotId, String timeSlotEventId,
                                       String date, String startTime, String eventTime,
                                       String desc, String status) {
        ContentValues newMatchTimeSlotValues = new ContentValues();

        newMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_ID, timeSlotId);
        newMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_EVENT_ID, timeSlotEventId);
        newMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_DATE, date);
        newMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_START_TIME, startTime);
        newMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_END_TIME, eventTime);
        newMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_DESCRIPTION, desc);
        newMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_STATUS, status);

        // Returns the new row id, or -1 when a null argument meets a not-null column.
        return db.insert(MATCH_TIME_SLOT_TABLE, null, newMatchTimeSlotValues);
    }

    public boolean deleteMatchTimeSlotRow(long rowId) {
        // Specify a where clause that determines which row(s) to delete.
        String where = KEY_MATCH_TIME_SLOT_ROW_ID + "=" + rowId;
        return db.delete(MATCH_TIME_SLOT_TABLE, where, null) != 0;
    }

    public boolean deleteMatchTimeSlotRowByEventId(String eventId) {
        // Specify a where clause that determines which row(s) to delete.
        String where = KEY_MATCH_TIME_SLOT_EVENT_ID + "=?";
        String[] whereArgs = {String.valueOf(eventId)};
        // Deletes every slot of the event; appointment rows that refer to those slot ids are left
        // untouched.
        return db.delete(MATCH_TIME_SLOT_TABLE, where, whereArgs) != 0;
    }

    public Cursor getMatchTimeSlotRowByEventId(String timeSlotEventId) {
        String where = KEY_MATCH_TIME_SLOT_EVENT_ID + "=?";
        String[] whereArgs = {String.valueOf(timeSlotEventId)};
        // Returns every slot stored for the event. No orderBy is given, so the row order is
        // whatever SQLite produces.
        Cursor c = db.query(true, MATCH_TIME_SLOT_TABLE, ALL_MATCH_TIME_SLOT_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getMatchTimeSlotRowBySlotId(String slotId) {
        String where = KEY_MATCH_TIME_SLOT_ID + "=?";
        String[] whereArgs = {String.valueOf(slotId)};
        // Slot ids carry no unique constraint, so more than one row can come back, and a caller
        // reading only the first row sees whichever one SQLite returns first.
        Cursor c = db.query(true, MATCH_TIME_SLOT_TABLE, ALL_MATCH_TIME_SLOT_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean updateMatchTimeSlotRow(long rowId, String timeSlotId, String timeSlotEventId, String date, String startTime, String eventTime, String desc, String status) {

        // As in the insert, eventTime goes to the end-time column; every data column is replaced
        // and must be non-null.
        String where = KEY_MATCH_TIME_SLOT_ROW_ID + "=" + rowId;
        // Initialize the values to be updated
        ContentValues updateMatchTimeSlotValues = new ContentValues();

        updateMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_ID, timeSlotId);
        updateMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_EVENT_ID, timeSlotEventId);
        updateMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_DATE, date);
        updateMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_START_TIME, startTime);
        updateMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_END_TIME, eventTime);
        updateMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_DESCRIPTION, desc);
        updateMatchTimeSlotValues.put(KEY_MATCH_TIME_SLOT_STATUS, status);
        return db.update(MATCH_TIME_SLOT_TABLE, updateMatchTimeSlotValues, where, null) != 0;
    }

}
