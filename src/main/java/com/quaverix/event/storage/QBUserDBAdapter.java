/*
 * Persists user records, each a username, password, user id and event id, in a separate SQLite
 * database with one table. open() must run before any data method, because they all use the db
 * field it sets, and close() shuts it again. Rows are looked up by row id, event id or username.
 * Each query returns a cursor already at its first row, which the caller reads with the COL_
 * indexes and closes. Users can be cleared with one delete statement, or row by row through
 * deleteAllUserEvent, which reads every row id from getAllUserRows and removes each one with
 * deleteUserRow.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class QBUserDBAdapter {
	//column name
	public static final String KEY_QB_USER_ROWID = "_id_QB_user";
	public static final int COL_QB_USER_ROWID = 0;
	
	public static final String KEY_QB_USERNAME = "QB_username";
	public static final int COL_QB_USERNAME = 1;
	
	public static final String KEY_QB_PASSWORD = "QB_password";
	public static final int COL_QB_PASSWORD = 2;
	
	public static final String KEY_QB_USER_ID = "QB_user_id";
	public static final int COL_QB_USER_ID = 3;

	public static final String KEY_EVENT_ID = "event_id";
	public static final int COL_EVENT_ID = 4;
	
	//all keys
	public static final String[] ALL_QB_USER_KEYS =	new String[] {KEY_QB_USER_ROWID,
		KEY_QB_USERNAME, KEY_QB_PASSWORD, KEY_QB_USER_ID, KEY_EVENT_ID};
	
	//DB and table
	public static final String QB_USER_DB_NAME = "QBUserDb";
	public static final String QB_USER_TABLE = "QBUserTable";
	/**
	 * Bumping this runs onUpgrade, which logs a warning and deletes every stored user.
	 */
	public static final int QB_USER_DB_VERSION = 1;//index of the db version

	//SQL statement to create the table 
	private static final String QB_USER_DB_CREATE_SQL = 
			"create table " + QB_USER_TABLE
			+ " (" + KEY_QB_USER_ROWID + " integer primary key autoincrement, "
			+ KEY_QB_USERNAME+ " text not null, "
			+ KEY_QB_PASSWORD + " string not null, "
			+ KEY_QB_USER_ID + " string not null, "
			+ KEY_EVENT_ID + " string not null "
			+ ");"; 
	private static final String TAG = "QBUserDBAdapter";

	private DatabaseHelper contactDBHelper;
	private SQLiteDatabase db;
	private final Context context;

	public QBUserDBAdapter(Context ctx){
		this.context = ctx;
		contactDBHelper = new DatabaseHelper(context);
	}

	//open the database
	public QBUserDBAdapter open(){
		// Until this runs db is null, and every insert, delete, query or update fails.
		db = contactDBHelper.getWritableDatabase();
		return this;

	}

	//close the database
	public void close (){
		contactDBHelper.close();
	}

	//insert row
	public long insertUserRow(String QBUsername, String QBPassword, String QBUserId, String eventId){
		//Create row to insert
		ContentValues LValues = new ContentValues();
		LValues.put(KEY_QB_USERNAME, QBUsername);
		LValues.put(KEY_QB_PASSWORD, QBPassword);
		LValues.put(KEY_QB_USER_ID, QBUserId);
		LValues.put(KEY_EVENT_ID,eventId);
		// Any null argument breaks a not null column and makes insert return -1 rather than a new
		// row id.
		return db.insert(QB_USER_TABLE, null, LValues);
	}

	public void deleteAllItem(){
		// One statement removes all rows, reaching the same end state as deleteAllUserEvent.
		db.delete(QB_USER_TABLE, null, null);
	}
	//delete row by row index
	public boolean deleteUserRow(long rowIndex){
		// The long id is concatenated into the clause, e.g. 3 gives _id_QB_user=3; true means a
		// row was deleted.
		String LWhere = KEY_QB_USER_ROWID + "=" + rowIndex;
		return db.delete(QB_USER_TABLE, LWhere, null) != 0;
		
	}
	
	//delete all user rows one by one
	public void deleteAllUserEvent (){
		// getAllUserRows has already moved to the first row, so the moveToFirst below only
		// rechecks that the result is non-empty.
		Cursor cursor = getAllUserRows();
		// Looked up by name rather than through COL_QB_USER_ROWID; it throws if the column is
		// absent from the cursor.
		long colRowIndex = cursor.getColumnIndexOrThrow(KEY_QB_USER_ROWID);
		// Iterate over all users
		if (cursor.moveToFirst()){
			do{
				// Process the current row.
				long userIndex = cursor.getLong((int) colRowIndex);
				//remove user profile
				deleteUserRow(userIndex);
			}while (cursor.moveToNext());
		}
		// This method closes the cursor it opened itself, unlike the query methods, which leave
		// that to callers.
		cursor.close();
	}

	// get all user
	public Cursor getAllUserRows(){
		String where = null;
		Cursor LCursor = db.query(true, QB_USER_TABLE, ALL_QB_USER_KEYS,
				where, null, null, null, null, null);
		if (LCursor != null){
			LCursor.moveToFirst();
		}
		return LCursor;
	}
	
	//get row by row index
	public Cursor getUserRow(long userIndex){
		String LWhere = KEY_QB_USER_ROWID + "=" + userIndex;
		Cursor LCursor =
				db.query(true, QB_USER_TABLE, ALL_QB_USER_KEYS,
						LWhere, null, null, null, null, null);
		if (LCursor != null){
			LCursor.moveToFirst();
		}
		return LCursor;
	}
	
	//get row by event id.
	public Cursor getUserRowByEventId(String eventId){
		// Several users may share one event id, so the cursor can hold more than one row.
		String LWhere = KEY_EVENT_ID + "=?";
		String[] LWhereArgs = new String[] {String.valueOf(eventId)};
		Cursor LCursor =
				db.query(true, QB_USER_TABLE, ALL_QB_USER_KEYS,
						LWhere, LWhereArgs, null, null, null, null);
		if (LCursor != null){
			LCursor.moveToFirst();
		}
		return LCursor;
	}

	//Get user by QB username
	public Cursor getUserRowByUsername(String QBUsername){
		// The username column is not unique, so every row with that username is returned.
		String LWhere = KEY_QB_USERNAME + "=?";
		String[] LWhereArgs = new String[] {String.valueOf(QBUsername)};
		Cursor LCursor =
				db.query(true, QB_USER_TABLE, ALL_QB_USER_KEYS,
						LWhere, LWhereArgs, null, null, null, null);
		if (LCursor != null){
			LCursor.moveToFirst();
		}
		return LCursor;
	}
	
	public boolean updateUserRow(long rowIndex, String QBUsername, String QBPassword, String QBUserId, String eventId){
		// Rewrites all four data columns; false means no row had this id.
		String LWhere = KEY_QB_USER_ROWID + "=" + rowIndex;
		ContentValues LValues = new ContentValues();
		LValues.put(KEY_QB_USERNAME, QBUsername);
		LValues.put(KEY_QB_PASSWORD, QBPassword);
		LValues.put(KEY_QB_USER_ID, QBUserId);
		LValues.put(KEY_EVENT_ID, eventId);
		return db.update(QB_USER_TABLE, LValues, LWhere, null) != 0;
	}


	private static class DatabaseHelper extends SQLiteOpenHelper{

		DatabaseHelper(Context ctx){
			super(ctx, QB_USER_DB_NAME, null, QB_USER_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL(QB_USER_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			// The warning is logged before the drop, so the loss of every user row shows in the
			// log.
			Log.w(TAG, "Upgrading application's database from version " +
					oldVersion + " to " + newVersion
					+ ", which will destroy all old data!");
			db.execSQL("DROP TABLE IF EXISTS " + QB_USER_TABLE);
			onCreate(db);
		}
	}
}
