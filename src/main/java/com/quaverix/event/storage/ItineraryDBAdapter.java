/*
 * Stores itinerary records in one SQLite table in its own database file. Each row holds an
 * itinerary id, an attendee id and two free-form columns, all passed in and read back as strings.
 * A private SQLiteOpenHelper creates the table on first use and drops and rebuilds it when the
 * version changes. The adapter wraps insert, update, delete and query calls around the handle that
 * open() obtains. Callers must call open() before any other method and close() when done, and the
 * query methods hand back cursors already moved to their first row.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ItineraryDBAdapter {

    /**
     * Raising this number makes onUpgrade drop and recreate the table, so every stored itinerary
     * row is lost on the next open.
     */
    public static final int ITINERARY_DB_VERSION = 1;
    public static final String ITINERARY_TABLE = "ItineraryTable";
    public static final String ITINERARY_DB_NAME = "ItineraryDb";

    public static final String KEY_ITINERARY_ROWID = "_id_itinerary";
    public static final String KEY_ITINERARY_ID = "itinerary_id";
    public static final String KEY_ATTENDEE_ID = "attendee_id";
    public static final String KEY_MODULES = "modules";
    public static final String KEY_FULL_AGENDA_LIST = "full_agenda_list";

    /**
     * These are indexes into ALL_ITINERARY_KEYS, and so into cursors from this class's queries,
     * which project columns in that order; they must stay aligned with that array.
     */
    public static final int COL_ITINERARY_ROWID = 0;
    public static final int COL_ITINERARY_ID = 1;
    public static final int COL_ATTENDEE_ID = 2;
    public static final int COL_MODULES = 3;
    public static final int COL_FULL_AGENDA_LIST = 4;

    public static final String[] ALL_ITINERARY_KEYS =
            new String[]
                    {
                            KEY_ITINERARY_ROWID,
                            KEY_ITINERARY_ID,
                            KEY_ATTENDEE_ID,
                            KEY_MODULES,
                            KEY_FULL_AGENDA_LIST
                    };

    private static final String TAG = "ItineraryDBAdapter";

    /**
     * Columns declared as string take NUMERIC affinity under SQLite's type rules, while the text
     * column takes TEXT affinity, so a numeric-looking value such as 007 in a string column can
     * come back as 7. Every data column is not null, so a null argument makes insert return -1 and
     * update throw.
     */
    private static final String ITINERARY_DB_CREATE_SQL =
            "create table " + ITINERARY_TABLE + " ("
                    + KEY_ITINERARY_ROWID + " integer primary key autoincrement, "

                    + KEY_ITINERARY_ID + " text not null, "
                    + KEY_ATTENDEE_ID + " string not null, "
                    + KEY_MODULES + " string not null, "
                    + KEY_FULL_AGENDA_LIST + " string not null "

                    + ");";

    private final Context context;

    /**
     * Null until open() runs; every data method dereferences it, so calling them earlier throws a
     * NullPointerException.
     */
    private DatabaseHelper itineraryDBHelper;
    private SQLiteDatabase db;

    public ItineraryDBAdapter(Context ctx) {
        this.context = ctx;
        itineraryDBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, ITINERARY_DB_NAME, null, ITINERARY_DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ITINERARY_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TABLE);
            onCreate(db);
        }
    }

    /**
     * getWritableDatabase creates the file and calls onCreate on first use, or onUpgrade when the
     * stored version is lower; returning this lets construction and opening be chained.
     */
    public ItineraryDBAdapter open() {
        db = itineraryDBHelper.getWritableDatabase();
        return this;
    }

    // Close the database
    public void close() {
        // Closing the helper closes the same handle held in db, so open() must run again before
        // any further call.
        itineraryDBHelper.close();
    }

    public long insertItineraryRow(String itineraryId,
                                   String attendeeId,
                                   String modules,
                                   String fullAgendaList) {

        ContentValues newItineraryValues = new ContentValues();

        newItineraryValues.put(KEY_ITINERARY_ID, itineraryId);
        newItineraryValues.put(KEY_ATTENDEE_ID, attendeeId);
        newItineraryValues.put(KEY_MODULES, modules);
        newItineraryValues.put(KEY_FULL_AGENDA_LIST, fullAgendaList);

        // Returns the new autoincrement row id, or -1 if SQLite rejects the row, for example when
        // any argument is null.
        return db.insert(ITINERARY_TABLE, null, newItineraryValues);
    }

    public boolean deleteItineraryRow(long rowId) {
        // The long is appended as digits, so rowId 5 gives _id_itinerary=5; the result is true
        // only if a row with that id existed.
        String where = KEY_ITINERARY_ROWID + "=" + rowId;
        return db.delete(ITINERARY_TABLE, where, null) != 0;
    }

    public void deleteAllItem(){
        // A null where clause removes every row but keeps the table and its autoincrement counter,
        // so new ids continue past the old ones.
        db.delete(ITINERARY_TABLE, null, null);
    }

    public Cursor getAllItineraryRows() {
        String where = null;
        // Distinct is requested, but because the unique row id is projected no rows are ever
        // merged. On an empty table the cursor has no first row, so callers must check getCount
        // before reading.
        Cursor c = db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getItineraryRow(long rowId) {
        String where = KEY_ITINERARY_ROWID + "=" + rowId;
        Cursor c = db.query(true, ITINERARY_TABLE,
                ALL_ITINERARY_KEYS, where, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getItineraryByAttendeeId(String attendeeId) {
        String where = KEY_ATTENDEE_ID + "=?";
        // attendee_id is not unique, so several rows can match. String.valueOf turns a null id
        // into the text null, which then matches only rows storing that text.
        String[] whereArgs = {String.valueOf(attendeeId)};
        Cursor c = db.query(true, ITINERARY_TABLE,
                ALL_ITINERARY_KEYS, where, whereArgs, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean updateItineraryRow(long rowId,
                                      String itineraryId,
                                      String attendeeId,
                                      String modules,
                                      String fullAgendaList) {

        // Every column except the row id is overwritten; true means a row with this rowId existed.
        String where = KEY_ITINERARY_ROWID + "=" + rowId;

        ContentValues updateItineraryValues = new ContentValues();
        updateItineraryValues.put(KEY_ITINERARY_ID, itineraryId);
        updateItineraryValues.put(KEY_ATTENDEE_ID, attendeeId);
        updateItineraryValues.put(KEY_MODULES, modules);
        updateItineraryValues.put(KEY_FULL_AGENDA_LIST, fullAgendaList);
        return db.update(ITINERARY_TABLE, updateItineraryValues, where, null) != 0;
    }

    public boolean updateItineraryFullList(long rowId,
                                      String fullAgendaList) {

        String where = KEY_ITINERARY_ROWID + "=" + rowId;

        ContentValues updateItineraryValues = new ContentValues();
        // Only the agenda column is put, so the itinerary id, attendee id and modules keep their
        // stored values.
        updateItineraryValues.put(KEY_FULL_AGENDA_LIST, fullAgendaList);
        return db.update(ITINERARY_TABLE, updateItineraryValues, where, null) != 0;
    }

}
