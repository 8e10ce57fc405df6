/*
 * Stores business-matching entries, each with an id, an event id, a rating, a value and an order,
 * in a single-table SQLite database named bmDb. It follows the same pattern as the booth adapter:
 * construct it, call open() to get the writable database, and use the insert, query, update and
 * delete methods, which work on the shared db field. Queries return cursors positioned on their
 * first row, to be read with the COL_ indexes. A version change drops and recreates the table.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BusinessMatchingDBAdapter {
	 /**
	  * Column names of bmTable as used in the schema and queries; the string values are the actual
	  * column names.
	  */
	 public static final String KEY_BM_ROWID = "_id_bm";
	  public static final String KEY_BM_ID = "booth_id";
	  public static final String KEY_EVENT_ID = "event_id";
		public static final String KEY_RATING = "booth_number";
	    public static final String KEY_VALUE = "booth_size";
	    public static final String KEY_ORDER = "booth_type";
	    
	    
	    
	    /**
	     * Cursor indexes matching the order of ALL_BM_KEYS.
	     */
	    public static final int COL_BM_ROWID = 0;
	    public static final int COL_BM_ID = 1;
	    public static final int COL_EVENT_ID = 2;
	    public static final int COL_RATING = 3;
	    public static final int COL_VALUE = 4;
	    public static final int COL_ORDER = 5;

	    public static final String[] ALL_BM_KEYS = new String[] { KEY_BM_ROWID, KEY_BM_ID, 
	      	KEY_EVENT_ID, KEY_RATING, KEY_VALUE, KEY_ORDER};

	    public static final String BM_DB_BOOTH_INFO_TABLE = "bmTable";
	    public static final String BM_DB_NAME = "bmDb";
	    /**
	     * Changing this version makes onUpgrade wipe and recreate the table on the next open.
	     */
	    public static final int BM_DB_VERSION = 1;
	    /**
	     * The rating, value and order columns must all be non-null, so inserts with null values
	     * fail.
	     */
	    private static final String BM_DB_CREATE_SQL =
	            "create table " + BM_DB_BOOTH_INFO_TABLE + " (" + KEY_BM_ROWID
	                    + " integer primary key autoincrement, " +
	                    KEY_BM_ID + " text not null, " +
	                    KEY_EVENT_ID + " text not null, "+ 
	                    KEY_RATING + " string not null, "+
	                    KEY_VALUE + " string not null, "+
	                    KEY_ORDER + " string not null " +
	                    ");";
	    
	    private final Context context;
	    private DatabaseHelper bmDBHelper;
	    private SQLiteDatabase db;

	    public BusinessMatchingDBAdapter(Context ctx)
	    {
	        this.context = ctx;
	        bmDBHelper = new DatabaseHelper(context);
	    }
	    
	  //---opens the database---
	    public BusinessMatchingDBAdapter open()
	    {
	        // db stays null until this runs, so call open() before any other method.
	        db = bmDBHelper.getWritableDatabase();
	        return this;
	    }
	    
	    //---closes the database---
	    public void close()
	    {
	        bmDBHelper.close();
	    }
	    
	    
	    
	  //---inserts a row into the database---
		public long insertBMRow(String id, String eventId, String rating,
	    		String value, String order) 
		{
		    ContentValues initialValues = new ContentValues();
		    initialValues.put(KEY_BM_ID, id);
		    initialValues.put(KEY_EVENT_ID, eventId);
		    initialValues.put(KEY_RATING, rating);
		    initialValues.put(KEY_VALUE, value);
		    initialValues.put(KEY_ORDER, order);


		    // Returns the new row id, or -1 on failure; duplicate ids are not checked, so repeated
		    // calls add separate rows.
		    return db.insert(BM_DB_BOOTH_INFO_TABLE, null, initialValues);
		}

		//---deletes a particular row---
		public boolean deleteBMRow(long rowId) 
		{
		    String where = KEY_BM_ROWID + "=" + rowId;
		    // True when the row existed and was removed.
		    return db.delete(BM_DB_BOOTH_INFO_TABLE, where, null) != 0;
		}

		public void deleteAllItem() {
			// Clears the whole table in one statement.
			db.delete(BM_DB_BOOTH_INFO_TABLE, null, null);		 	
		}
		public void deleteAllBM() {
			
			Cursor c = getAllBMRows();
		    // Looks up the row-id column index once, then deletes each row by id while walking the
		    // cursor. On an empty table moveToFirst is false and nothing is deleted.
		    long rowId = c.getColumnIndexOrThrow(KEY_BM_ROWID);
		    if (c.moveToFirst())
		    {
		        do {
		        	deleteBMRow(c.getLong((int) rowId));	        		                
		        } while (c.moveToNext());
		    }
		    c.close();
		}
		//---retrieves all the rows---
		public Cursor getAllBMRows() 
		{
		    // Distinct query over all columns; the caller owns the returned cursor and must close
		    // it.
		    Cursor c = 	db.query(true, BM_DB_BOOTH_INFO_TABLE, ALL_BM_KEYS, 
		    				null, null, null, null, null, null);
		    if (c != null) {
		        c.moveToFirst();
		    }
		    return c;
		}

		//---retrieves a particular row---
		public Cursor getBMRow(long rowId) 
		{
		    
		    String where = KEY_BM_ROWID + "=" + rowId;
		    Cursor c = 	db.query(true, BM_DB_BOOTH_INFO_TABLE, ALL_BM_KEYS, 
		    				where, null, null, null, null, null);
		    if (c != null) {
		        c.moveToFirst();
		    }
		    return c;
		}
		
		public Cursor getBMByBMId(String id)
		{
			// The id column has no unique constraint, so several rows may match.
			String where = KEY_BM_ID +"=?";
			Cursor c = 	db.query(true, BM_DB_BOOTH_INFO_TABLE, ALL_BM_KEYS, 
					where, new String[] { String.valueOf(id) }, null, null, null, null);
			if (c != null) {
			        c.moveToFirst();
			}
			return c;
		}
		
		public Cursor getBMByEventId(String id)
		{
			String where = KEY_EVENT_ID +"=?";
			Cursor c = 	db.query(true, BM_DB_BOOTH_INFO_TABLE, ALL_BM_KEYS, 
					where, new String[] { String.valueOf(id) }, null, null, null, null);
			if (c != null) {
			        c.moveToFirst();
			}
			return c;
		}
		
		//---updates a row---
		public boolean updateBMRow(long rowId, String id, String eventId, String rating,
	    		String value, String order) 
		{
		    String where = KEY_BM_ROWID + "=" + rowId;
		    ContentValues args = new ContentValues();
		    args.put(KEY_BM_ID, id);
		    args.put(KEY_EVENT_ID, eventId);
		    args.put(KEY_RATING, rating);
		    args.put(KEY_VALUE, value);
		    args.put(KEY_ORDER, order);		    
		    // True only if a row with this row id existed and was updated.
		    return db.update(BM_DB_BOOTH_INFO_TABLE, args , where, null) != 0;
		}
		
		private static class DatabaseHelper extends SQLiteOpenHelper
	    {
	        DatabaseHelper(Context context)
	        {
	            super(context, BM_DB_NAME, null, BM_DB_VERSION);
	        }

	        @Override
	        public void onCreate(SQLiteDatabase db)
	        {
	            db.execSQL(BM_DB_CREATE_SQL);
	        }

	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion,
	                              int newVersion)
	        {
	            // Drops the table with all its entries before recreating it from the create
	            // statement.
	            db.execSQL("DROP TABLE IF EXISTS " + BM_DB_BOOTH_INFO_TABLE);
	            onCreate(db);
	        }
	        
			
	    }
		
		private static final String TAG = "BMDBAdapter";

}
