/*
 * Stores rows pairing an attendee id with an item id, item type, item type id and item detail, in
 * a one-table SQLite database of its own. The constructor only builds the helper. open() must run
 * before any insert, delete, query or update, because they all use the db field it sets, and
 * close() shuts the helper and its database. Rows are found either by the autoincrement row id or
 * by the attendee, item and item type id trio. Query methods return cursors already moved to their
 * first row, which the caller reads with the COL_ indexes and must close.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyItineraryDBAdapter {
	//Table keys
	public static final String KEY_MY_ITINERARY_ROWID = "_id_my_itinerary";
	public static final String KEY_ATTENDEE_ID = "attendee_id";
	public static final String KEY_ITEM_ID = "item_id";
	public static final String KEY_ITEM_TYPE = "item_type";
	public static final String KEY_ITEM_TYPE_ID = "item_type_id";
	public static final String KEY_ITEM_DETAIL = "item_detail";
	
	/**
	 * The order here fixes the cursor positions the COL_ constants name, so both lists must change
	 * together; for example item_type sits fourth, matching COL_ITEM_TYPE = 3.
	 */
	public static final String[] ALL_MY_ITINERARY_KEYS =	new String[] {KEY_MY_ITINERARY_ROWID,
			KEY_ATTENDEE_ID, KEY_ITEM_ID, KEY_ITEM_TYPE, KEY_ITEM_TYPE_ID, KEY_ITEM_DETAIL};
	
	//Table column indexes
	public static final int COL_MY_ITINERARY_ROWID = 0;
	public static final int COL_ATTENDEE_ID = 1;
	public static final int COL_ITEM_ID = 2;
	public static final int COL_ITEM_TYPE = 3;
	public static final int COL_ITEM_TYPE_ID = 4;
	public static final int COL_ITEM_DETAIL = 5;
	
	//DB info
	public static final String MY_ITINERARY_DB_NAME = "MyItineraryDb";
	public static final String MY_ITINERARY_TABLE = "MyItineraryTable";
	/**
	 * Raising this number makes the helper's onUpgrade drop and rebuild the table, discarding
	 * every stored row.
	 */
	public static final int MY_ITINERARY_DB_VERSION = 1;//index of the db version
	private static final String TAG = "MyItineraryDBAdapter";

	//SQL statement to create the table 
	private static final String MY_ITINERARY_DB_CREATE_SQL = 
			"create table " + MY_ITINERARY_TABLE
				+ " (" + KEY_MY_ITINERARY_ROWID + " integer primary key autoincrement, "
				+ KEY_ATTENDEE_ID+ " text not null, "
				+ KEY_ITEM_ID + " text not null, "
				+ KEY_ITEM_TYPE + " string not null, "
				+ KEY_ITEM_TYPE_ID + " string not null, "
				+ KEY_ITEM_DETAIL + " string not null "
				+ ");"; 
	private DatabaseHelper myItinerarayDBHelper;
	/**
	 * Null until open() runs, so every data method depends on open() having been called first.
	 */
	private SQLiteDatabase db;
	private final Context context;

	public MyItineraryDBAdapter(Context ctx){
		this.context = ctx;
		myItinerarayDBHelper = new DatabaseHelper(context);
	}
	

	//open the database
	public MyItineraryDBAdapter open(){
		// On first use this creates the database file and runs onCreate to build the table; if the
		// stored version is lower it runs onUpgrade instead.
		db = myItinerarayDBHelper.getWritableDatabase();
		return this;

	}

	//close the database
	public void close (){
		// Closing the helper also closes db, so another call to open() is needed before further
		// reads or writes.
		myItinerarayDBHelper.close();
	}


	/**
	 * Returns the new row id, or -1 if the insert fails, as it does when any argument is null,
	 * because every data column is declared not null.
	 */
	public long insertMyItineraryRow(String attendeeId, String itemId, String itemType, String itemTypeId, String itemDetail){
		//Create row to insert
		ContentValues LValues = new ContentValues();
		LValues.put(KEY_ATTENDEE_ID, attendeeId);
		LValues.put(KEY_ITEM_ID, itemId);
		LValues.put(KEY_ITEM_TYPE, itemType);
		LValues.put(KEY_ITEM_TYPE_ID, itemTypeId);
		LValues.put(KEY_ITEM_DETAIL, itemDetail);
		return db.insert(MY_ITINERARY_TABLE, null, LValues);
	}
	
	public boolean deleteMyItineraryRow(long rowIndex){
		// The numeric id is written straight into the clause, e.g. 7 gives _id_my_itinerary=7; the
		// result is true when at least one row was removed.
		String LWhere = KEY_MY_ITINERARY_ROWID + "=" + rowIndex;
		return db.delete(MY_ITINERARY_TABLE, LWhere, null) != 0;
		
	}
	
	/**
	 * Matches on item_type_id rather than item_type, and removes every row sharing all three
	 * values, so duplicates are deleted together.
	 */
	public boolean deleteMyItineraryRowByItem(String attendeeId, String itemId, String itemTypeId){
		String LWhere = KEY_ATTENDEE_ID + "=?" +
				" AND " + KEY_ITEM_ID + "=?" +
				" AND " + KEY_ITEM_TYPE_ID + "=?";
		// String.valueOf on a null argument yields the text null, which is then bound as an
		// ordinary value.
		String[] LWhereArgs = new String[] {String.valueOf(attendeeId), String.valueOf(itemId), String.valueOf(itemTypeId)};
		return db.delete(MY_ITINERARY_TABLE, LWhere, LWhereArgs) != 0;
		
	}
	public void deleteAllItem(){
		// A null where clause deletes every row but leaves the table itself in place.
		db.delete(MY_ITINERARY_TABLE, null, null);
	}
	
	public Cursor getAllMyItineraryRows(){
		String where = null;
		// Distinct cannot merge rows here because the unique row id is among the selected columns.
		Cursor LCursor = db.query(true, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS,
				where, null, null, null, null, null);
		if (LCursor != null){
			// On an empty result moveToFirst returns false and the cursor stays before the first
			// row, so callers must check the count before reading.
			LCursor.moveToFirst();
		}
		return LCursor;
	}
	//get row by row index
	public Cursor getMyItineraryRow(long rowIndex){
		String LWhere = KEY_MY_ITINERARY_ROWID + "=" + rowIndex;
		Cursor LCursor =
				db.query(true, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS,
						LWhere, null, null, null, null, null);
		if (LCursor != null){
			LCursor.moveToFirst();
		}
		return LCursor;
	}
	
	//get row by attendee_id
		public Cursor getMyItineraryByAttendeeId(String attendeeId){
			// No orderBy is given, so the attendee's items come back in no order the query
			// guarantees.
			String LWhere = KEY_ATTENDEE_ID + "=?";
			String[] LWhereArgs = new String[] {String.valueOf(attendeeId)};
			Cursor LCursor =
					db.query(true, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS,
							LWhere, LWhereArgs, null, null, null, null);
			if (LCursor != null){
				LCursor.moveToFirst();
			}
			return LCursor;
		}
	
	//get row by attendee id, item id and item type id
	public Cursor getMyItineraryRowByItem(String attendeeId, String itemId, String itemTypeId){
		String LWhere = KEY_ATTENDEE_ID + "=?" +
				" AND " + KEY_ITEM_ID + "=?" +
				" AND " + KEY_ITEM_TYPE_ID + "=?";
		// Same three-part match as deleteMyItineraryRowByItem, so the rows returned here are the
		// ones that delete would remove.
		String[] LWhereArgs = new String[] {String.valueOf(attendeeId), String.valueOf(itemId), String.valueOf(itemTypeId)};
		Cursor LCursor =
				db.query(true, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS,
						LWhere, LWhereArgs, null, null, null, null);
		if (LCursor != null){
			LCursor.moveToFirst();
		}
		return LCursor;
	}
	
	/**
	 * Overwrites all five data columns at once; callers changing one field must pass the current
	 * values for the rest. Returns false when no row has that id.
	 */
	public boolean updateMyItineraryRow(long rowIndex, String attendeeId, String itemId, String itemType, String itemTypeId, String itemDetail){
		String LWhere = KEY_MY_ITINERARY_ROWID + "=" + rowIndex;
		ContentValues LValues = new ContentValues();
		LValues.put(KEY_ATTENDEE_ID, attendeeId);
		LValues.put(KEY_ITEM_ID, itemId);
		LValues.put(KEY_ITEM_TYPE, itemType);
		LValues.put(KEY_ITEM_TYPE_ID, itemTypeId);
		LValues.put(KEY_ITEM_DETAIL, itemDetail);
		return db.update(MY_ITINERARY_TABLE, LValues, LWhere, null) != 0;
	}


	private static class DatabaseHelper extends SQLiteOpenHelper{

		DatabaseHelper(Context ctx){
			super(ctx, MY_ITINERARY_DB_NAME, null, MY_ITINERARY_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL(MY_ITINERARY_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			// Every upgrade discards the existing rows before onCreate recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + MY_ITINERARY_TABLE);
			onCreate(db);
		}
	}
}
