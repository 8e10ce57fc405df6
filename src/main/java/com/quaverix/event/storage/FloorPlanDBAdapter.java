/*
 * Stores floor plans and the blocked grid cells on them in a local SQLite database made of two
 * tables. A caller constructs the adapter, calls open to get a writable database through the
 * nested helper, then inserts, updates or deletes rows by their autoincrement row id, or queries
 * them into cursors already moved to the first row, and finally calls close. Blocked cells point
 * at their floor plan through the floor_plan_id and event_id text columns, not through the floor
 * plan row id. Except for the row ids, every column is declared as text or string, and every
 * setter takes String values.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FloorPlanDBAdapter {
	public static final String KEY_FLOOR_PLAN_ID = "floor_plan_id";
	public static final String KEY_EVENT_ID = "event_id";
	/**
	 * Same column name as KEY_FLOOR_PLAN_ID, so a floor plan id read from one table can filter the
	 * other directly; KEY_BLOCKED_CELL_EVENT_ID likewise matches KEY_EVENT_ID.
	 */
	public static final String KEY_BLOCKED_CELL_FLOOR_PLAN_ID = "floor_plan_id";
	public static final String KEY_ACTUAL_WIDTH = "actual_width";
	public static final String KEY_ACTUAL_HEIGHT = "actual_height";
	public static final String KEY_ORDER = "floor_plan_order";
	public static final String KEY_DISPLAY_NAME = "display_name";

	public static final String KEY_BLOCKED_CELL_ID = "block_cell_id";
	public static final String KEY_BLOCKED_CELL_X_POS = "bleck_cell_x";
	public static final String KEY_BLOCKED_CELL_Y_POS = "bleck_cell_y";
	public static final String KEY_BLOCKED_CELL_EVENT_ID = "event_id";

	public static final String KEY_FLOOR_PLAN_ROWID = "_id_floor_plan";
	public static final String KEY_BLOCKED_CELL_ROWID = "_block_cell_row_id";
	public static final String KEY_FLOOR_PLAN_URL= "floor_plan_url";

	/**
	 * Each COL_ index is a position in ALL_FLOOR_PLAN_KEYS, which every floor plan query uses as
	 * its projection, so cursor.getString(COL_FLOOR_PLAN_URL) reads index 3, floor_plan_url;
	 * reordering the array means renumbering these.
	 */
	public static final int COL_FLOOR_PLAN_ROWID = 0;
	public static final int COL_FLOOR_PLAN_ID = 1;
	public static final int COL_EVENT_ID = 2;
	public static final int COL_FLOOR_PLAN_URL = 3;
	public static final int COL_ACTUAL_WIDTH = 4;
	public static final int COL_ACTUAL_HEIGHT = 5;
	public static final int COL_ORDER = 6;
	public static final int COL_DISPLAY_NAME = 7;

	/**
	 * Positions in ALL_BLOCKED_CELL_KEYS, kept in step with that array the same way as the floor
	 * plan indexes.
	 */
	public static final int COL_BLOCKED_CELL_ROWID = 0;
	public static final int COL_BLOCKED_CELL_ID = 1;
	public static final int COL_BLOCKED_CELL_FLOOR_PLAN_ID = 2;
	public static final int COL_BLOCKED_CELL_EVENT_ID = 3;
	public static final int COL_BLOCKED_CELL_X_POS = 4;
	public static final int COL_BLOCKED_CELL_Y_POS = 5;
	
	public static final String[] ALL_FLOOR_PLAN_KEYS = new String[] {
			KEY_FLOOR_PLAN_ROWID, KEY_FLOOR_PLAN_ID, KEY_EVENT_ID, KEY_FLOOR_PLAN_URL, 
			KEY_ACTUAL_WIDTH, KEY_ACTUAL_HEIGHT, KEY_ORDER, KEY_DISPLAY_NAME };
	
	public static final String[] ALL_BLOCKED_CELL_KEYS = new String[] {
			KEY_BLOCKED_CELL_ROWID, KEY_BLOCKED_CELL_ID,  KEY_BLOCKED_CELL_FLOOR_PLAN_ID,
			 KEY_BLOCKED_CELL_EVENT_ID, KEY_BLOCKED_CELL_X_POS, KEY_BLOCKED_CELL_Y_POS };

	public static final String FLOOR_PLAN_TABLE = "FloorPlanTable";
	public static final String BLOCKED_CELL_TABLE = "BlockedCellTable";

	public static final int FLOOR_PLAN_DB_VERSION = 1;
	public static final String FLOOR_PLAN_DB_NAME = "FloorPlanDb";
	
	/**
	 * Column names here must equal the KEY_ constants, because inserts and updates address columns
	 * by those keys; every column but the row id is NOT NULL.
	 */
	private static final String FLOOR_PLAN_DB_CREATE_SQL = "create table "
			+ FLOOR_PLAN_TABLE + " (_id_floor_plan integer primary key autoincrement, "
			+ "floor_plan_id text not null, " + "event_id text not null, "
			+ "floor_plan_url string not null, " 
			+ "actual_width string not null, " + "actual_height string not null, " 
			+ "floor_plan_order string not null, " + "display_name string not null " + ");";
	
	private static final String BLOCKED_CELL_DB_CREATE_SQL = "create table "
			+ BLOCKED_CELL_TABLE + " (_block_cell_row_id integer primary key autoincrement, "
			+ "block_cell_id text not null, " + "floor_plan_id text not null, "
			+ "event_id string not null, " + "bleck_cell_x string not null, "
			+ "bleck_cell_y string not null " + ");";
	
	private final Context context;
	private DatabaseHelper floorPlanDBHelper;
	/**
	 * Null until open is called; every read and write goes through this shared handle.
	 */
	private SQLiteDatabase db;
	private static final String TAG = "FloorPlanDBAdapter";
	
	public FloorPlanDBAdapter(Context ctx) {
		this.context = ctx;
		floorPlanDBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Must run before any other method. The first getWritableDatabase call creates the database
	 * and runs DatabaseHelper.onCreate; returning this allows new FloorPlanDBAdapter(ctx).open()
	 * in one expression.
	 */
	public FloorPlanDBAdapter open() {
		db = floorPlanDBHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the helper's database; the db field still refers to it, so call open again before
	 * reusing the adapter.
	 */
	public void close() {
		floorPlanDBHelper.close();
	}
	
	/**
	 * Returns the new autoincrement row id, or -1 when SQLiteDatabase.insert fails, for example
	 * when a null argument breaks a NOT NULL column.
	 */
	public long insertFloorPlanRow(String floorPlanId, String eventId, String floorPlanUrl,
			String actualWidth, String actualHeight, String order, String displayName) {
		ContentValues initialVals = new ContentValues();
		initialVals.put(KEY_FLOOR_PLAN_ID, floorPlanId);
		initialVals.put(KEY_EVENT_ID, eventId);
		initialVals.put(KEY_FLOOR_PLAN_URL, floorPlanUrl);
		initialVals.put(KEY_ACTUAL_WIDTH, actualWidth);
		initialVals.put(KEY_ACTUAL_HEIGHT, actualHeight);
		initialVals.put(KEY_ORDER, order);
		initialVals.put(KEY_DISPLAY_NAME, displayName);
		
		
		return db.insert(FLOOR_PLAN_TABLE, null, initialVals);
	}
	
	
	/**
	 * The where clause is built from a long, so it needs no quoting or binding. Returns true when
	 * a row was removed; blocked cells with the same floor_plan_id stay in their table.
	 */
	public boolean deleteFloorPlanRow(long rowId) {
		String where = KEY_FLOOR_PLAN_ROWID + "=" + rowId;
		return db.delete(FLOOR_PLAN_TABLE, where, null) != 0;
	}
	
	/**
	 * Empties both tables with no filter; the row ids are kept, so autoincrement continues from
	 * the highest id used.
	 */
	public void deleteAllItem() {
		db.delete(FLOOR_PLAN_TABLE, null, null);
		db.delete(BLOCKED_CELL_TABLE, null, null);
	}
	
	public Cursor getAllFloorPlanRows() {
		String where = null;
		// The projection includes the unique row id, so the distinct flag can never merge rows.
		// moveToFirst's result is ignored: an empty table yields a cursor with count 0, so callers
		// check getCount before reading, and they own and close the cursor.
		Cursor cursor = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS, where, null, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Matches on the primary key, so the cursor holds zero or one row.
	 */
	public Cursor getFloorPlanRow(long rowId) {
		String where = KEY_FLOOR_PLAN_ROWID + "=" + rowId;
		Cursor cursor = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS, where, null, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		
		return cursor;
	}
	
	public Cursor getFloorPlanByEventId(String eventId) {
		// The id is bound as an argument rather than concatenated; String.valueOf turns a null
		// eventId into the text "null", which matches only rows holding that text.
		String where = KEY_EVENT_ID + "=?";
		Cursor cursor = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS, where,
				new String[] { String.valueOf(eventId) }, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getFloorPlanByFloorPlanId(String floorPlanId) {
		String where = KEY_FLOOR_PLAN_ID + "=?";
		Cursor cursor = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS, where,
				new String[] { String.valueOf(floorPlanId) }, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Overwrites all seven data columns of one row; returns false when no row has that row id. A
	 * null argument breaks a NOT NULL column and makes update throw.
	 */
	public boolean updateFloorPlanRow(long rowId, String floorPlanId, String eventId, String floorPlanUrl,
			String actualWidth, String actualHeight, String order, String displayName) {
		String where = KEY_FLOOR_PLAN_ROWID + "=" + rowId;
		ContentValues newvals = new ContentValues();
		newvals.put(KEY_FLOOR_PLAN_ID, floorPlanId);
		newvals.put(KEY_EVENT_ID, eventId);
		newvals.put(KEY_FLOOR_PLAN_URL, floorPlanUrl);
		newvals.put(KEY_ACTUAL_WIDTH, actualWidth);
		newvals.put(KEY_ACTUAL_HEIGHT, actualHeight);
		newvals.put(KEY_ORDER, order);
		newvals.put(KEY_DISPLAY_NAME, displayName);
		
		return db.update(FLOOR_PLAN_TABLE, newvals, where, null) != 0;
	}
	
	/**
	 * Same return contract as insertFloorPlanRow: the new row id, or -1 on failure.
	 */
	public long insertBlockedCellRow(String blockedCellId, String floorPlanId, String eventId,
			String xPos, String yPos) {
		ContentValues initialVals = new ContentValues();
		initialVals.put(KEY_BLOCKED_CELL_ID, blockedCellId);
		initialVals.put(KEY_BLOCKED_CELL_FLOOR_PLAN_ID, floorPlanId);
		initialVals.put(KEY_BLOCKED_CELL_EVENT_ID, eventId);
		initialVals.put(KEY_BLOCKED_CELL_X_POS, xPos);
		initialVals.put(KEY_BLOCKED_CELL_Y_POS, yPos);
		
		return db.insert(BLOCKED_CELL_TABLE, null, initialVals);
	}

	/**
	 * Removes one blocked cell by its row id; true when a row was deleted.
	 */
	public boolean deleteBlockedCellRow(long rowId) {
		String where = KEY_BLOCKED_CELL_ROWID + "=" + rowId;
		return db.delete(BLOCKED_CELL_TABLE, where, null) != 0;
	}

	
	public Cursor getAllBlockedCellRows() {
		String where = null;
		Cursor cursor = db.query(true, BLOCKED_CELL_TABLE, ALL_BLOCKED_CELL_KEYS, where, null, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getBlockedCellRow(long rowId) {
		String where = KEY_BLOCKED_CELL_ROWID + "=" + rowId;
		Cursor cursor = db.query(true, BLOCKED_CELL_TABLE, ALL_BLOCKED_CELL_KEYS, where, null, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		
		return cursor;
	}
	
	public Cursor getBlockedCellByEventId(String eventId) {
		String where = KEY_BLOCKED_CELL_EVENT_ID + "=?";
		Cursor cursor = db.query(true, BLOCKED_CELL_TABLE, ALL_BLOCKED_CELL_KEYS, where,
				new String[] { String.valueOf(eventId) }, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getBlockedCellByFloorPlanId(String floorPlanId) {
		// Loads every cell of one plan by its floor_plan_id text; with no matching rows the cursor
		// is empty, not null.
		String where = KEY_BLOCKED_CELL_FLOOR_PLAN_ID + "=?";
		Cursor cursor = db.query(true, BLOCKED_CELL_TABLE, ALL_BLOCKED_CELL_KEYS, where,
				new String[] { String.valueOf(floorPlanId) }, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Rewrites all five data columns of one blocked cell row; false when the row id does not
	 * exist.
	 */
	public boolean updateBlockedCellRow(long rowId, String blockCellId, String floorPlanId, String eventId,
			String xPos, String yPos) {
		String where = KEY_BLOCKED_CELL_ROWID + "=" + rowId;
		ContentValues newvals = new ContentValues();
		newvals.put(KEY_BLOCKED_CELL_ID, blockCellId);
		newvals.put(KEY_BLOCKED_CELL_FLOOR_PLAN_ID, floorPlanId);
		newvals.put(KEY_BLOCKED_CELL_EVENT_ID, eventId);
		newvals.put(KEY_BLOCKED_CELL_X_POS, xPos);
		newvals.put(KEY_BLOCKED_CELL_Y_POS, yPos);
		
		return db.update(BLOCKED_CELL_TABLE, newvals, where, null) != 0;
	}
	
	/**
	 * Opens FloorPlanDb at FLOOR_PLAN_DB_VERSION; onCreate runs only when the file does not exist
	 * yet.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, FLOOR_PLAN_DB_NAME, null, FLOOR_PLAN_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables are created in the same callback, so a fresh database always has both.
			db.execSQL(FLOOR_PLAN_DB_CREATE_SQL);
			db.execSQL(BLOCKED_CELL_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops all old data and recreates the tables
			db.execSQL("DROP TABLE IF EXISTS " + FLOOR_PLAN_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + BLOCKED_CELL_TABLE);
			// Recreates both tables empty, so stored plans and cells must be loaded again after
			// any version bump.
			onCreate(db);
		}

	}
}
