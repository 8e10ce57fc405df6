/*
 * Keeps event contact records in one SQLite table on Android and offers insert, update, delete and
 * query calls over it. A caller builds the adapter with a Context, which creates the nested open
 * helper. open() must run before any row method, because it is the only place the db field used by
 * every operation is set; close() releases the helper's database. The helper builds the table from
 * the create statement on first use and drops and rebuilds it when the version number rises. Query
 * methods return cursors already moved to their first row, whose columns line up with the COL
 * constants through the key array.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EventContactDBAdapter {

	// Fields of Table EventContactDetailTable
	

		public static final int 				COL_Event_CONTACT_ROWID      	= 0;

		// Database table columns:
		public static final String				KEY_EVENT_CONTACT_ROWID			= "_id_event_contact";

		// Database table columns:
		public static final String				KEY_EVENT_CONTACT_ID			= "event_contact_id";
		public static final String				KEY_EVENT_CONTACT_TYPE			= "event_contact_type";
		public static final String KEY_EVENT_CONTACT_DESCRIPTION     			= "event_contact_description";
		public static final String KEY_EVENT_CONTACT_PHONENUMBER     			= "event_contact_phone_number";
		public static final String KEY_EVENT_CONTACT_MOBILENUMBER     			= "event_contact_mobile_number";
		public static final String KEY_EVENT_CONTACT_EMAIL     					= "event_contact_email";
		public static final String KEY_EVENT_CONTACT_FAX     					= "event_contact_fax";
		public static final String KEY_EVENT_CONTACT_ADDR1     					= "event_contact_addr1";
		public static final String KEY_EVENT_CONTACT_ADDR2     					= "event_contact_addr2";
		public static final String KEY_EVENT_CONTACT_CITY     					= "event_contact_city";
		public static final String KEY_EVENT_POSTALCODE     					= "event_contact_postalcode";
		public static final String KEY_EVENT_ID     							= "event_id";
		
		
		/**
		 * Each value is a position in ALL_EVENT_CONTACT_KEYS, not in the create statement. Position 0 is
		 * the row id, given by COL_Event_CONTACT_ROWID.
		 */
		public static final int COL_EVENT_CONTACT_ID    					= 1;
		public static final int COL_EVENT_CONTACT_TYPE    					= 2;
		public static final int COL_EVENT_CONTACT_DESCRIPTION    			= 3;
		public static final int COL_EVENT_CONTACT_PHONENUMBER    			= 4;
		public static final int COL_EVENT_CONTACT_MOBILENUMBER    			= 5;
		public static final int COL_EVENT_CONTACT_EMAIL    					= 6;
		public static final int COL_EVENT_CONTACT_FAX    					= 7;
		public static final int COL_EVENT_CONTACT_ADDR1    					= 8;
		public static final int COL_EVENT_CONTACT_ADDR2    					= 9;
		public static final int COL_EVENT_CONTACT_CITY    					= 10;
		public static final int COL_EVENT_CONTACT_POSTALCODE    			= 11;
		public static final int COL_EVENT_ID    							= 12;
		
		
		/**
		 * Every query projects this array, so cursor column i is the key at position i here. For
		 * example, getString(12) on any returned cursor yields event_id. A new column needs an
		 * entry here and a matching COL constant in the same position.
		 */
		public static final String[] ALL_EVENT_CONTACT_KEYS = new String[] { KEY_EVENT_CONTACT_ROWID, 
			KEY_EVENT_CONTACT_ID, KEY_EVENT_CONTACT_TYPE , KEY_EVENT_CONTACT_DESCRIPTION,KEY_EVENT_CONTACT_PHONENUMBER,KEY_EVENT_CONTACT_MOBILENUMBER,
			KEY_EVENT_CONTACT_EMAIL,KEY_EVENT_CONTACT_FAX,KEY_EVENT_CONTACT_ADDR1,KEY_EVENT_CONTACT_ADDR2,KEY_EVENT_CONTACT_CITY,KEY_EVENT_POSTALCODE,KEY_EVENT_ID};


	
	
		private static final String TAG = "EventContactDBAdapter";
		public static final String EVENT_CONTACT_DB_NAME = "EventContactDb";
		public static final String EVENT_CONTACT_DB_INFO_TABLE = "EventContactDetailTable";
		/**
		 * Raising this number makes the helper call onUpgrade on devices with an older file, and
		 * that call deletes all stored contacts.
		 */
		public static final int EVENT_CONTACT_DB_VERSION = 1;

		// SQL Statement to create a new database.
		private static final String EVENT_CONTACT_DB_CREATE_SQL = "create table "
				+ EVENT_CONTACT_DB_INFO_TABLE + " ("
				+ KEY_EVENT_CONTACT_ROWID + " integer primary key autoincrement, "
				+ KEY_EVENT_CONTACT_ID + " text not null, "
				+ KEY_EVENT_CONTACT_TYPE + " string not null, "
				+ KEY_EVENT_CONTACT_DESCRIPTION + " string not null, "
				+ KEY_EVENT_CONTACT_PHONENUMBER + " string not null, "
				+ KEY_EVENT_CONTACT_MOBILENUMBER + " string not null, "
				+ KEY_EVENT_CONTACT_EMAIL + " string not null, "
				+ KEY_EVENT_CONTACT_FAX + " string not null, "
				+ KEY_EVENT_CONTACT_ADDR1 + " string not null, "
				+ KEY_EVENT_CONTACT_ADDR2 + " string not null, "
				+ KEY_EVENT_CONTACT_CITY + " string not null, " 
				+ KEY_EVENT_POSTALCODE + " string not null, " 
				+ KEY_EVENT_ID + " string not null " 
				+ ");";

		// Variable to hold the database instance
		private SQLiteDatabase db;
		// Context of the application using the database.
		private final Context context;
		// Database open/upgrade helper
		private DatabaseHelper contactDBHelper; 
		
		/**
		 * Only the helper is created here; no database is opened until open() is called, so db
		 * stays null until then.
		 */
		public EventContactDBAdapter(Context _context) 
		{
			this.context = _context;
			contactDBHelper = new DatabaseHelper(context);
		}
		
		/*
		 * Open Event contact Database
		 */
		public EventContactDBAdapter open() {
			// On the first call this creates the database file and runs onCreate; if the stored
			// version is lower, it runs onUpgrade instead. Returning this allows chaining, as in
			// new EventContactDBAdapter(ctx).open().
			this.db = contactDBHelper.getWritableDatabase();
			return this;
		}
		
		/*
		 * Close Event contact Database
		 */
		public void close() {
			// Closing the helper closes the database obtained from it, but the db field still
			// refers to it, so call open() again before any further row operation.
			contactDBHelper.close();
		}
		
		
		/* 
		 * Insert an entry into the database
		 */
		public long insertEventContactRow(String event_contact_id, 
				String event_contact_type, String event_contact_description, String event_contact_phonenumber,
				String event_contact_mobilenumber, String event_contact_email, String event_contact_fax,
				String event_contact_addr1, String event_contact_addr2, String event_contact_city,
				String event_contact_postalcode, String event_id) {
		
			// Every column except the row id is filled. All of them are declared not null, so a
			// null argument makes the insert fail, and SQLiteDatabase.insert then returns -1
			// instead of a new row id.
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_EVENT_CONTACT_ID, event_contact_id);
			initialValues.put(KEY_EVENT_CONTACT_TYPE, event_contact_type);
			initialValues.put(KEY_EVENT_CONTACT_DESCRIPTION, event_contact_description);
			initialValues.put(KEY_EVENT_CONTACT_PHONENUMBER, event_contact_phonenumber);
			initialValues.put(KEY_EVENT_CONTACT_MOBILENUMBER, event_contact_mobilenumber);
			initialValues.put(KEY_EVENT_CONTACT_EMAIL, event_contact_email);
			initialValues.put(KEY_EVENT_CONTACT_FAX, event_contact_fax);
			initialValues.put(KEY_EVENT_CONTACT_ADDR1, event_contact_addr1);
			initialValues.put(KEY_EVENT_CONTACT_ADDR2, event_contact_addr2);
			initialValues.put(KEY_EVENT_CONTACT_CITY, event_contact_city);
			initialValues.put(KEY_EVENT_POSTALCODE, event_contact_postalcode);
			initialValues.put(KEY_EVENT_ID, event_id);
			
			

			// Insert to DB
			return db.insert(EVENT_CONTACT_DB_INFO_TABLE, null, initialValues);
		}
		

		
		/*
		 * Delete a particular event contact row by rowId
		 */
		public boolean deleteEventContactRow(long rowIndex) {
			// The row id is a long, so it is joined into the where clause unquoted, for example
			// _id_event_contact=7.
			String where = KEY_EVENT_CONTACT_ROWID + "=" + rowIndex;
			// delete returns the number of rows removed, so an unknown row id gives false.
			return db.delete(EVENT_CONTACT_DB_INFO_TABLE, where, null) != 0;
		}
		
		
		/*
		 * Delete the all item of event contact Table
		 */
		public void deleteAllItem()
		{
			// A null where clause removes every row, but the table itself remains.
			db.delete(EVENT_CONTACT_DB_INFO_TABLE, null, null);
		}
		/*
		 * Delete all event contact of particular event
		 */
		public void deleteAllEventContactByEventId(String eventId) {
			// Matching is done in Java over all rows instead of with a where clause, so the cost
			// grows with the whole table, not with the event's contacts.
			Cursor myCursor = getAllEventContactRows();
			long rowId=-1;
			long idColumn = myCursor.getColumnIndexOrThrow(KEY_EVENT_CONTACT_ROWID);
			// On an empty table moveToFirst is false, nothing is deleted, and the cursor is still
			// closed below.
			if (myCursor.moveToFirst()) {
				do
				{
					// Reads the event id by its fixed position 12, so it relies on
					// ALL_EVENT_CONTACT_KEYS keeping event_id last. A NULL event_id in the table would
					// throw a NullPointerException here, because equals is called on the stored
					// value.
					if (myCursor.getString(EventContactDBAdapter.COL_EVENT_ID)
							.equals(eventId))
					{
						// Each match is removed by its own delete statement through
						// deleteEventContactRow, so three matching contacts cost three deletes.
						rowId = myCursor.getLong((int)idColumn);
						deleteEventContactRow(rowId);
					}
				}
				while(myCursor.moveToNext());
			}
			myCursor.close();
}

		/*
		 * Return a cursor with all event contact rows
		 */
		public Cursor getAllEventContactRows() {
			// The distinct flag cannot merge rows here, because the projection includes the
			// autoincrement row id, which differs on every row.
			Cursor c=db.query(true,
					EVENT_CONTACT_DB_INFO_TABLE,
					ALL_EVENT_CONTACT_KEYS,
					null,
					null,
					null,
					null,
					null,
					null);
			if (c != null) {
				// On an empty result moveToFirst returns false, but the cursor is still returned,
				// so callers must check its count before reading columns.
				c.moveToFirst();
			}
			return c;
		}

		/*
		 * Return a cursor with a particular event contact row by rowid
		 */
		public Cursor getEventContactRow(long rowId) {
			// Built the same way as in deleteEventContactRow; at most one row can match, because
			// the row id is the primary key.
			String where = KEY_EVENT_CONTACT_ROWID + "=" + rowId;
			Cursor cursor = db.query(true, EVENT_CONTACT_DB_INFO_TABLE,
					ALL_EVENT_CONTACT_KEYS, where, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
			return cursor;
		}
		
		/*
		 * Return a cursor with event contact row by eventId
		 */
		public Cursor getEventContactRowByEventId(String eventId) {
			
			// sqlEscapeString wraps the value in single quotes and doubles any quotes inside it,
			// so O'Neil becomes 'O''Neil'. A null id gives event_id=NULL, which SQL never treats
			// as true, so the cursor comes back empty.
			String where = KEY_EVENT_ID + "="
					+ (eventId == null ? "NULL" : DatabaseUtils.sqlEscapeString(eventId));
			Cursor cursor = db.query(true,
					EVENT_CONTACT_DB_INFO_TABLE,
					ALL_EVENT_CONTACT_KEYS,
					where,
					null,
					null,
					null,
					null,
					null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
			return cursor;
		}
		
		/*
		 * Return a cursor with event contact row by contactId
		 */
		public Cursor getEventContactRowByContactId(String contactId) {
			
			// Same escaping as the event id lookup; several rows can match, since the contact id
			// column has no unique constraint.
			String where = KEY_EVENT_CONTACT_ID + "="
					+ (contactId == null ? "NULL" : DatabaseUtils.sqlEscapeString(contactId));
			Cursor cursor = db.query(true,
					EVENT_CONTACT_DB_INFO_TABLE,
					ALL_EVENT_CONTACT_KEYS,
					where,
					null,
					null,
					null,
					null,
					null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
			return cursor;
		}

		
		
		/*
		 * Update a particular row of EventContactDetailTable identified by rowId
		 */
		public boolean updateContactRow(long rowIndex,
				String event_contact_id, 
				String event_contact_type, String event_contact_description, String event_contact_phonenumber,
				String event_contact_mobilenumber, String event_contact_email, String event_contact_fax,
				String event_contact_addr1, String event_contact_addr2, String event_contact_city,
				String event_contact_postalcode, String event_id) {
			// All twelve data columns are overwritten, so callers must pass every current value,
			// not only the changed ones. The not null rules apply here as they do on insert.
			String where = KEY_EVENT_CONTACT_ROWID + "=" + rowIndex;
			ContentValues newValue = new ContentValues();
			newValue.put(KEY_EVENT_CONTACT_ID, event_contact_id);
			newValue.put(KEY_EVENT_CONTACT_TYPE, event_contact_type);
			newValue.put(KEY_EVENT_CONTACT_DESCRIPTION, event_contact_description);
			newValue.put(KEY_EVENT_CONTACT_PHONENUMBER, event_contact_phonenumber);
			newValue.put(KEY_EVENT_CONTACT_MOBILENUMBER, event_contact_mobilenumber);
			newValue.put(KEY_EVENT_CONTACT_EMAIL, event_contact_email);
			newValue.put(KEY_EVENT_CONTACT_FAX, event_contact_fax);
			newValue.put(KEY_EVENT_CONTACT_ADDR1, event_contact_addr1);
			newValue.put(KEY_EVENT_CONTACT_ADDR2, event_contact_addr2);
			newValue.put(KEY_EVENT_CONTACT_CITY, event_contact_city);
			newValue.put(KEY_EVENT_POSTALCODE, event_contact_postalcode);
			newValue.put(KEY_EVENT_ID, event_id);
			
			
			// update returns the number of changed rows, so true means the row id existed.
			return db.update(EVENT_CONTACT_DB_INFO_TABLE, newValue, where, null) != 0;
		}

		
		/////////////////////////////////////////////////////////////////////
		//	Private Class - Database Helper Class for Event contact DB
		/////////////////////////////////////////////////////////////////////

		private static class DatabaseHelper extends SQLiteOpenHelper 
		{
			/**
			 * The null argument selects the default cursor factory; the name and version decide
			 * which file is opened and whether an upgrade runs.
			 */
			DatabaseHelper(Context context) {
				super(context, EVENT_CONTACT_DB_NAME, null, EVENT_CONTACT_DB_VERSION);
			}
		
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file is first created, inside the first
				// getWritableDatabase call from open().
				db.execSQL(EVENT_CONTACT_DB_CREATE_SQL);
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// The upgrade does not migrate data: whatever the old and new versions, the table
				// is dropped and rebuilt empty through onCreate.
				Log.w(TAG, "Upgrading application's database from version " + oldVersion
						+ " to " + newVersion + ", which will destroy all old data!");
				
				// Destroy old database:
				db.execSQL("DROP TABLE IF EXISTS " + EVENT_CONTACT_DB_INFO_TABLE);
				
				// Recreate new database:
				onCreate(db);
			}
		}

}
