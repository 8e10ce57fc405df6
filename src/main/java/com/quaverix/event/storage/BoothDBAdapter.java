/*
 * Stores exhibition booth records in a local SQLite database named boothDb, in one table keyed by
 * an autoincrement row id. An inner SQLiteOpenHelper creates the table on first use and, when the
 * version number changes, drops and recreates it. Callers construct the adapter, call open() to
 * get the writable database, then insert, upsert, query, update or delete rows, and finally call
 * close(). Queries return cursors already moved to their first row, and the COL_ constants give
 * each column's index in those cursors. insertUpdateBooth writes a whole list in one transaction
 * and matches existing rows by booth id.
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

public class BoothDBAdapter {

    /**
     * Column names for the booth table; the _id_booth column is the SQLite row id, while booth_id
     * holds the booth's own identifier.
     */
    public static final String KEY_BOOTH_ROWID = "_id_booth";
    public static final String KEY_BOOTH_ID = "booth_id";
    public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_BOOTH_NUMBER = "booth_number";
    public static final String KEY_BOOTH_SIZE = "booth_size";
    public static final String KEY_BOOTH_TYPE = "booth_type";
    public static final String KEY_NUMBER_OF_EXHIBITOR = "number_of_exhibitor";
    public static final String KEY_RENTAL = "rental";
    public static final String KEY_CELL_STRING = "cell_string";
    public static final String KEY_FLOOR_PLAN_ID = "floor_plan_id";
    
    
    
    /**
     * Column indexes in the cursors returned here, matching positions in ALL_BOOTH_KEYS; for
     * example, COL_RENTAL 8 reads the rental column.
     */
    public static final int COL_BOOTH_ROWID = 0;
    public static final int COL_BOOTH_ID = 1;
    public static final int COL_EXHIBITOR_ID = 2;
    public static final int COL_EVENT_ID = 3;
    public static final int COL_BOOTH_NUMBER = 4;
    public static final int COL_BOOTH_SIZE = 5;
    public static final int COL_BOOTH_TYPE = 6;
    public static final int COL_NUMBER_OF_EXHIBITOR = 7;
    public static final int COL_RENTAL = 8;
    public static final int COL_CELL_STRING = 9;
    public static final int COL_FLOOR_PLAN_ID = 10;

    /**
     * Projection used by every query in this adapter; its order must stay in step with the COL_
     * constants.
     */
    public static final String[] ALL_BOOTH_KEYS = new String[] { KEY_BOOTH_ROWID, KEY_BOOTH_ID, KEY_EXHIBITOR_ID, 
    	KEY_EVENT_ID, KEY_BOOTH_NUMBER, KEY_BOOTH_SIZE, KEY_BOOTH_TYPE, KEY_NUMBER_OF_EXHIBITOR, KEY_RENTAL,
    	KEY_CELL_STRING, KEY_FLOOR_PLAN_ID};

    public static final String BOOTH_DB_BOOTH_INFO_TABLE = "boothInfoTable";
    public static final String BOOTH_DB_NAME = "boothDb";
    /**
     * Raising this number makes the helper's onUpgrade drop the table and recreate it empty on the
     * next open.
     */
    public static final int BOOTH_DB_VERSION = 5;
    /**
     * Every column except the row id is declared not null, so a row with a missing value is
     * rejected by SQLite.
     */
    private static final String BOOTH_DB_CREATE_SQL =
            "create table " + BOOTH_DB_BOOTH_INFO_TABLE + " (" + KEY_BOOTH_ROWID
                    + " integer primary key autoincrement, " +
                    KEY_BOOTH_ID + " text not null, " +
                    KEY_EXHIBITOR_ID + " text not null, " + 
                    KEY_EVENT_ID + " string not null, "+ 
                    KEY_BOOTH_NUMBER + " string not null, "+
                    KEY_BOOTH_SIZE + " string not null, "+
                    KEY_BOOTH_TYPE + " string not null, "+
                    KEY_NUMBER_OF_EXHIBITOR + " string not null, "+
                    KEY_RENTAL + " string not null, "+
                    KEY_CELL_STRING + " string not null, "+
                    KEY_FLOOR_PLAN_ID + " string not null " +
                    ");";
    
    private final Context context;
    private DatabaseHelper boothDBHelper;
    /**
     * Stays null until open() is called, so every read or write method needs open() first.
     */
    private SQLiteDatabase db;

    public BoothDBAdapter(Context ctx)
    {
        this.context = ctx;
        boothDBHelper = new DatabaseHelper(context);
    }
    
  //---opens the database---
    public BoothDBAdapter open()
    {
        // On the first call SQLiteOpenHelper creates the database and runs onCreate; if the stored
        // version is older than BOOTH_DB_VERSION, it runs onUpgrade instead.
        db = boothDBHelper.getWritableDatabase();
        return this;
    }
    
    //---closes the database---
    public void close()
    {
        // Closes the helper's database; db still refers to it afterwards, so call open() again
        // before further use.
        boothDBHelper.close();
    }
    

    /**
     * Upserts each booth by booth id: an existing row with the same booth id is replaced in place,
     * and a new booth gets a fresh row id. An empty list commits a transaction with no writes.
     */
    public void insertUpdateBooth(ArrayList<LocalVariable.boothObj> boothList) {

        // One transaction for the whole list means either every booth is written or, if any
        // statement throws, none are.
        db.beginTransaction();
        try {
        for (LocalVariable.boothObj booth : boothList) {
            String insertUserSQL;
            // ?1 (the booth id) is used both to look up an existing row id and as the booth_id value
            insertUserSQL = "INSERT OR REPLACE INTO "
                    + BoothDBAdapter.BOOTH_DB_BOOTH_INFO_TABLE
                    + " ("
                    + BoothDBAdapter.KEY_BOOTH_ROWID
                    + ","
                    + BoothDBAdapter.KEY_BOOTH_ID
                    + ","
                    + BoothDBAdapter.KEY_EXHIBITOR_ID
                    + ","
                    + BoothDBAdapter.KEY_EVENT_ID
                    + ","
                    + BoothDBAdapter.KEY_BOOTH_NUMBER
                    + ","
                    + BoothDBAdapter.KEY_BOOTH_SIZE
                    + ","
                    + BoothDBAdapter.KEY_BOOTH_TYPE
                    + ","
                    + BoothDBAdapter.KEY_NUMBER_OF_EXHIBITOR
                    + ","
                    + BoothDBAdapter.KEY_RENTAL
                    + ","
                    + BoothDBAdapter.KEY_CELL_STRING
                    + ","
                    + BoothDBAdapter.KEY_FLOOR_PLAN_ID
                    + ")"
                    + " VALUES ( (SELECT "
                    + BoothDBAdapter.KEY_BOOTH_ROWID
                    + " FROM "
                    + BoothDBAdapter.BOOTH_DB_BOOTH_INFO_TABLE
                    + " WHERE "
                    + BoothDBAdapter.KEY_BOOTH_ID
                    + " = ?1), ?1,?,?,?,?,?,?,?,?,?);";
            // SQLite numbers a bare ? one above the highest index used so far, so after ?1 the
            // exhibitor id binds to index 2 and the floor plan id to 10. If booth id B7 already
            // sits at row id 12, the sub-select yields 12 and REPLACE overwrites row 12; otherwise
            // it yields null and a new row id is assigned.
            SQLiteStatement s = db.compileStatement(insertUserSQL);
            s.clearBindings();
            // bindString rejects a null value, so every field of each booth must be non-null.
            s.bindString(1, booth.boothId);
            s.bindString(2, booth.exhibitorId);
            s.bindString(3, booth.eventId);
            s.bindString(4, booth.boothNumber);
            s.bindString(5, booth.boothSize);
            s.bindString(6, booth.boothType);
            s.bindString(7, booth.numberOfExhibitor);
            s.bindString(8, booth.rental);
            s.bindString(9, booth.cellString);
            s.bindString(10, booth.floorPlanId);
            // An exception here skips setTransactionSuccessful, so the finally block rolls the
            // transaction back.
            s.execute();
        }
        db.setTransactionSuccessful();
        } finally {
        // Ends the transaction in every case: it commits only if it was marked successful, and
        // rolls back otherwise.
        db.endTransaction();
        }
    }


    
  //---inserts a booth row into the database---
	public long insertBoothRow(String boothId, String exhibitorId, String eventId, String boothNumber,
    		String boothSize, String boothType, String noOfExhibitor, String rental,
    		String cellString, String floorPlanId) 
	{
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_BOOTH_ID, boothId);
	    initialValues.put(KEY_EXHIBITOR_ID, exhibitorId);
	    initialValues.put(KEY_EVENT_ID, eventId);
	    initialValues.put(KEY_BOOTH_NUMBER, boothNumber);
	    initialValues.put(KEY_BOOTH_SIZE, boothSize);
	    initialValues.put(KEY_BOOTH_TYPE, boothType);
	    initialValues.put(KEY_NUMBER_OF_EXHIBITOR, noOfExhibitor);
	    initialValues.put(KEY_RENTAL, rental);
	    initialValues.put(KEY_CELL_STRING, cellString);
	    initialValues.put(KEY_FLOOR_PLAN_ID, floorPlanId);

	    // Returns the new row id, or -1 if the insert fails. Unlike insertUpdateBooth, it does not
	    // look for an existing row with the same booth id.
	    return db.insert(BOOTH_DB_BOOTH_INFO_TABLE, null, initialValues);
	}

	//---deletes a particular row---
	public boolean deleteBoothRow(long rowId) 
	{
	    // rowId is numeric, so plain concatenation gives a clause such as _id_booth=12.
	    String where = KEY_BOOTH_ROWID + "=" + rowId;
	    // True when at least one row was removed.
	    return db.delete(BOOTH_DB_BOOTH_INFO_TABLE, where, null) != 0;
	}

	public boolean deleteBoothByEventId(String id)
	{
		String where = KEY_EVENT_ID +"=?";
		return db.delete(BOOTH_DB_BOOTH_INFO_TABLE, where, new String[] { String.valueOf(id) }) != 0;
	}
	public void deleteAllItem() {
		// Removes every row in a single statement, whereas deleteAllBooth deletes them one row id
		// at a time.
		db.delete(BOOTH_DB_BOOTH_INFO_TABLE, null, null);		 	
	}
	public void deleteAllBooth() {
		
		Cursor c = getAllBoothRows();
	    // Holds the column index as a long and casts it back to int when reading.
	    long rowId = c.getColumnIndexOrThrow(KEY_BOOTH_ROWID);
	    // Rewinds the cursor; for an empty table moveToFirst returns false and the loop is
	    // skipped.
	    if (c.moveToFirst())
	    {
	        do {
	        	deleteBoothRow(c.getLong((int) rowId));	        		                
	        } while (c.moveToNext());
	    }
	    c.close();
	}
	//---retrieves all the rows---
	public Cursor getAllBoothRows() 
	{
	    // The distinct flag merges nothing, because each row carries its unique row id. The cursor
	    // comes back on its first row (or before it when empty), and the caller must close it.
	    Cursor c = 	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS, 
	    				null, null, null, null, null, null);
	    if (c != null) {
	        c.moveToFirst();
	    }
	    return c;
	}

	//---retrieves a particular row---
	public Cursor getBoothRow(long rowId) 
	{
	    
	    // Matches at most one row, because the row id is the primary key.
	    String where = KEY_BOOTH_ROWID + "=" + rowId;
	    Cursor c = 	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS, 
	    				where, null, null, null, null, null);
	    if (c != null) {
	        c.moveToFirst();
	    }
	    return c;
	}
	
	public Cursor getBoothByBoothId(String id)
	{
		// Booth id is not unique in the schema, so this cursor can hold several rows.
		String where = KEY_BOOTH_ID +"=?";
		Cursor c = 	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS, 
				where, new String[] { String.valueOf(id) }, null, null, null, null);
		if (c != null) {
		        c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getBoothByExhibitorId(String id)
	{
		// Returns every booth row for the given exhibitor id, bound as a parameter.
		String where = KEY_EXHIBITOR_ID +"=?";
		Cursor c = 	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS, 
				where, new String[] { String.valueOf(id) }, null, null, null, null);
		if (c != null) {
		        c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getBoothByEventId(String id)
	{
		// Returns every booth row for the given event id.
		String where = KEY_EVENT_ID +"=?";
		Cursor c = 	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS, 
				where, new String[] { String.valueOf(id) }, null, null, null, null);
		if (c != null) {
		        c.moveToFirst();
		}
		return c;
	}
	
	//---updates a row---
	public boolean updateBoothRow(long rowId, String boothId, String exhibitorId, String eventId, String boothNumber,
    		String boothSize, String boothType, String noOfExhibitor, String rental,
    		String cellString, String floorPlanId) 
	{
	    String where = KEY_BOOTH_ROWID + "=" + rowId;
	    ContentValues args = new ContentValues();
	    args.put(KEY_BOOTH_ID, boothId);
	    args.put(KEY_EXHIBITOR_ID, exhibitorId);
	    args.put(KEY_EVENT_ID, eventId);
	    args.put(KEY_BOOTH_NUMBER, boothNumber);
	    args.put(KEY_BOOTH_SIZE, boothSize);
	    args.put(KEY_BOOTH_TYPE, boothType);
	    args.put(KEY_NUMBER_OF_EXHIBITOR, noOfExhibitor);
	    args.put(KEY_RENTAL, rental);
	    args.put(KEY_CELL_STRING, cellString);
	    args.put(KEY_FLOOR_PLAN_ID, floorPlanId);	    
	    // Replaces all ten data columns of the row and returns true only if that row id existed.
	    return db.update(BOOTH_DB_BOOTH_INFO_TABLE, args , where, null) != 0;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, BOOTH_DB_NAME, null, BOOTH_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(BOOTH_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion)
        {
            Log.w(TAG, "Upgrading application's database from version " + oldVersion
                            + " to " + newVersion + ", which will destroy all old data!");
            // Upgrading discards every stored booth; the data must be loaded again after a version
            // change.
            db.execSQL("DROP TABLE IF EXISTS " + BOOTH_DB_BOOTH_INFO_TABLE);
            onCreate(db);
        }
        
		
    }
	
	private static final String TAG = "BoothDBAdapter";

}
