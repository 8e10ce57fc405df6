/*
 * Keeps polls in a SQLite database of their own. Each row holds a poll id, title, visibility,
 * status, event id, order and access code, all stored as text. open() must be called before any
 * other data method because they share the db field it fills, and close() releases it. Polls are
 * added, fetched or removed one at a time by row id, or fetched and removed as a group by event
 * id. updatePollingStatus changes the status column alone, while updatePollingRow rewrites every
 * column. Every read returns a cursor already positioned on its first row, for the caller to read
 * through the COL_ indexes and then close.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PollingDBAdapter {
	/**
	 * Each KEY_ name is paired with the COL_ index it occupies in ALL_POLLING_KEYS, so reordering
	 * that array shifts every COL_ value.
	 */
	public static final String KEY_POLLING_ROWID = "_id_polling";
	public static final int COL_ROWID = 0;
	public static final String KEY_POLLING_ID = "polling_id";
	public static final int COL_POLLING_ID = 1;
	public static final String KEY_POLLING_TITLE = "polling_title";
	public static final int COL_POLLING_TITLE = 2;
	public static final String KEY_POLLING_IS_VISIBLE = "polling_is_visible";
	public static final int COL_POLLING_IS_VISIBLE = 3;
	public static final String KEY_POLLING_STATUS = "polling_status";
	public static final int COL_POLLING_STATUS = 4;
	public static final String KEY_EVENT_ID = "event_id";
	public static final int COL_EVENT_ID = 5;
	public static final String KEY_POLLING_ORDER = "polling_order";
	public static final int COL_POLLING_ORDER = 6;
	public static final String KEY_ACCESS_CODE = "access_code";
	public static final int COL_ACCESS_CODE = 7;
	
	public static final String[] ALL_POLLING_KEYS =	new String[] {KEY_POLLING_ROWID, KEY_POLLING_ID, KEY_POLLING_TITLE,
			KEY_POLLING_IS_VISIBLE, KEY_POLLING_STATUS, KEY_EVENT_ID, KEY_POLLING_ORDER, KEY_ACCESS_CODE};

	public static final String POLLING_DB_NAME = "PollingDB";
	public static final String POLLING_DB_TABLE = "PollingTable";
	/**
	 * At version 3, a device holding a PollingDB of a lower version has its table dropped and
	 * rebuilt by onUpgrade, losing the stored polls.
	 */
	public static final int POLLING_DB_VERSION = 3;//index of the db version

	//SQL statement to create the table 
	private static final String POLLING_DB_CREATE_SQL = 
			"create table " + POLLING_DB_TABLE
			+ " (" + KEY_POLLING_ROWID + " integer primary key autoincrement, "
			+ KEY_POLLING_ID+ " text not null, "
			+ KEY_POLLING_TITLE + " text not null, "
			+ KEY_POLLING_IS_VISIBLE + " string not null, "
			+ KEY_POLLING_STATUS + " string not null, "
			+ KEY_EVENT_ID + " string not null, "
			+ KEY_POLLING_ORDER + " string not null, "
			+ KEY_ACCESS_CODE + " string not null "
			+ ");"; 
	private static final String TAG = "PollingDBAdapter";
	
	private DatabaseHelper pollingDBHelper;
	private SQLiteDatabase db;
	private final Context context;

	public PollingDBAdapter(Context ctx){
		this.context = ctx;
		pollingDBHelper = new DatabaseHelper(context);
	}

	//open the database
	public PollingDBAdapter open(){
		// Every other data method dereferences db, so calling one before this throws a
		// NullPointerException.
		db = pollingDBHelper.getWritableDatabase();
		return this;

	}

	//close the database
	public void close (){
		pollingDBHelper.close();
	}

	
	/**
	 * All seven values are required by the not null columns; a null in any of them makes insert
	 * return -1 instead of a row id.
	 */
	public long insertPollingEventRow(String rowPollingId, String rowPollingTitle, String rowPollingIsVisible, String rowPollingStatus,
			String rowEventId, String rowPollingOrder, String rowAccessCode){
		//Create row to insert
		ContentValues LValues = new ContentValues();
		LValues.put(KEY_POLLING_ID, rowPollingId);
		LValues.put(KEY_POLLING_TITLE, rowPollingTitle);
		LValues.put(KEY_POLLING_IS_VISIBLE, rowPollingIsVisible);
		LValues.put(KEY_POLLING_STATUS, rowPollingStatus);
		LValues.put(KEY_EVENT_ID, rowEventId);
		LValues.put(KEY_POLLING_ORDER, rowPollingOrder);
		LValues.put(KEY_ACCESS_CODE, rowAccessCode);

		return db.insert(POLLING_DB_TABLE, null, LValues);
	}
	
	public void deleteAllItem(){
		// A null where clause removes every poll row in one statement but keeps the table.
		db.delete(POLLING_DB_TABLE, null, null);
	}
	//delete row by row index
	public boolean deletePollingEventRow(long rowIndex){
		String LWhere = KEY_POLLING_ROWID + "=" + rowIndex;
		// True when a row with that id existed and was removed.
		return db.delete(POLLING_DB_TABLE, LWhere, null) != 0;

	}
	//delete row by event ID
	public boolean deletePollingByEventId(String eventId){
		// Removes all polls of one event in a single statement; false means the event had none
		// stored.
		String LWhere = KEY_EVENT_ID + "=?";
		// A null eventId becomes the text null through String.valueOf and so matches only rows
		// holding that text.
		String[] LWhereArgs = new String[] {String.valueOf(eventId)};
		return db.delete(POLLING_DB_TABLE, LWhere, LWhereArgs) != 0;

	}

	public Cursor getAllPolling(){
		String where = null;
		Cursor LCursor = db.query(true, POLLING_DB_TABLE, ALL_POLLING_KEYS,
				where, null, null, null, null, null);
		if (LCursor != null){
			// An empty result leaves the cursor before the first row, so callers check the count
			// before reading columns.
			LCursor.moveToFirst();
		}
		return LCursor;
	}
	
	//get row by event id.
	public Cursor getPollingByEventId(String eventId){
		String LWhere = KEY_EVENT_ID + "=?";
		String[] LWhereArgs = new String[] {String.valueOf(eventId)};
		Cursor LCursor =
				db.query(true, POLLING_DB_TABLE, ALL_POLLING_KEYS,
						LWhere, LWhereArgs, null, null, null, null);
		if (LCursor != null){
			LCursor.moveToFirst();
		}
		return LCursor;
	}
	//get row by row index.
	public Cursor getPollingByRowId(long pollingRowIndex){
		// Returns at most one row because the row id is the primary key; an unknown id gives an
		// empty cursor.
		String LWhere = KEY_POLLING_ROWID + "=" + pollingRowIndex;
		Cursor LCursor =
				db.query(true, POLLING_DB_TABLE, ALL_POLLING_KEYS,
						LWhere, null, null, null, null, null);
		if (LCursor != null){
			LCursor.moveToFirst();
		}
		return LCursor;
	}
	

	public boolean updatePollingRow(long rowIndex, String rowPollingId, String rowPollingTitle, String rowPollingIsVisible, 
			String rowPollingStatus, String rowEventId, String rowPollingOrder, String rowAccessCode){
		// Replaces every data column of the row, so a partial change needs the unchanged values
		// passed back in.
		String LWhere = KEY_POLLING_ROWID + "=" + rowIndex;
		ContentValues LValues = new ContentValues();
		LValues.put(KEY_POLLING_ID, rowPollingId);
		LValues.put(KEY_POLLING_TITLE, rowPollingTitle);
		LValues.put(KEY_POLLING_IS_VISIBLE, rowPollingIsVisible);
		LValues.put(KEY_POLLING_STATUS, rowPollingStatus);
		LValues.put(KEY_EVENT_ID, rowEventId);
		LValues.put(KEY_POLLING_ORDER, rowPollingOrder);
		LValues.put(KEY_ACCESS_CODE, rowAccessCode);
		return db.update(POLLING_DB_TABLE, LValues, LWhere, null) != 0;
	}
	
	public boolean updatePollingStatus(long rowIndex, String rowPollingStatus){
		// Only the status column goes into the values, so the other columns keep their contents;
		// for example, changing the status of row 4 leaves its title and access code as they were.
		String LWhere = KEY_POLLING_ROWID + "=" + rowIndex;
		ContentValues LValues = new ContentValues();
		LValues.put(KEY_POLLING_STATUS, rowPollingStatus);
		return db.update(POLLING_DB_TABLE, LValues, LWhere, null) != 0;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper{

		DatabaseHelper(Context ctx){
			super(ctx, POLLING_DB_NAME, null, POLLING_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL(POLLING_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			// Dropping the table first is what lets the create statement run again without a
			// table-exists error.
			db.execSQL("DROP TABLE IF EXISTS " + POLLING_DB_TABLE);
			onCreate(db);
		}
	}
}
