/*
 * Keeps per-event replacement menu text and icon entries in a local SQLite database with one table
 * for text and one for icons. The nested DatabaseHelper creates both tables the first time the
 * database file is opened and drops and rebuilds them when the version changes. Callers must call
 * open() before any other method, because the shared db field is only assigned there, and close()
 * when done. Every query hands back a cursor already moved to its first row, which the caller must
 * close.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventReplacementMenuDBAdapter {
	// REPLACEMENT TEXT KEY
	public static final String KEY_REPLACEMENT_TEXT_ROWID = "_id_replacement_text";
	public static final String KEY_REPLACEMENT_TEXT_ID = "replacement_text_id";
	public static final String KEY_REPLACEMENT_TEXT_EVENT_ID = "replacement_text_event_id";
	public static final String KEY_REPLACEMENT_TEXT_MENU_ID = "replacement_text_menu_id";
	public static final String KEY_REPLACEMENT_TEXT_LANGUAGE = "replacement_text_language";
	public static final String KEY_REPLACEMENT_TEXT = "replacement_text";
	
	// REPLACEMENT ICON KEY
	public static final String KEY_REPLACEMENT_ICON_ROWID = "_id_replacement_icon";
	public static final String KEY_REPLACEMENT_ICON_ID = "replacement_icon_id";
	public static final String KEY_REPLACEMENT_ICON_EVENT_ID = "replacement_icon_event_id";
	public static final String KEY_REPLACEMENT_ICON_MENU_ID = "replacement_icon_menu_id";
	public static final String KEY_REPLACEMENT_ICON_URL = "replacement_icon_URL";
	
	
	
	/**
	 * Projection used by every text query; the COL_REPLACEMENT_TEXT_* indexes below depend on this
	 * exact order.
	 */
	public static final String[] ALL_REPLACEMENT_TEXT_KEYS = {
		KEY_REPLACEMENT_TEXT_ROWID,
		KEY_REPLACEMENT_TEXT_ID,
		KEY_REPLACEMENT_TEXT_EVENT_ID,
		KEY_REPLACEMENT_TEXT_MENU_ID,
		KEY_REPLACEMENT_TEXT_LANGUAGE,
		KEY_REPLACEMENT_TEXT
	};
	
	public static final String[] ALL_REPLACEMENT_ICON_KEYS = {
		KEY_REPLACEMENT_ICON_ROWID,
		KEY_REPLACEMENT_ICON_ID,
		KEY_REPLACEMENT_ICON_EVENT_ID,
		KEY_REPLACEMENT_ICON_MENU_ID,
		KEY_REPLACEMENT_ICON_URL
	};
	/**
	 * Column positions within cursors from the text queries, each one past the previous: for
	 * example, COL_REPLACEMENT_TEXT_LANGUAGE works out to 1+1+1+1 = 4, the fifth key in
	 * ALL_REPLACEMENT_TEXT_KEYS.
	 */
	public static final int COL_REPLACEMENT_TEXT_ROWID = 0;
	public static final int COL_REPLACEMENT_TEXT_ID = 1;
	public static final int COL_REPLACEMENT_TEXT_EVENT_ID = COL_REPLACEMENT_TEXT_ID +1;//2;
	public static final int COL_REPLACEMENT_TEXT_MENU_ID = COL_REPLACEMENT_TEXT_EVENT_ID +1;//3
	public static final int COL_REPLACEMENT_TEXT_LANGUAGE= COL_REPLACEMENT_TEXT_MENU_ID +1;//4;
	public static final int COL_REPLACEMENT_TEXT = COL_REPLACEMENT_TEXT_LANGUAGE+1;//5;
	
	/**
	 * Column positions within cursors from the icon queries, following ALL_REPLACEMENT_ICON_KEYS;
	 * COL_REPLACEMENT_ICON_URL comes to 4, the last of five keys.
	 */
	public static final int COL_REPLACEMENT_ICON_ROWID = 0;
	public static final int COL_REPLACEMENT_ICON_ID = 1;
	public static final int COL_REPLACEMENT_ICON_EVENT_ID = COL_REPLACEMENT_ICON_ID+1;//2;
	public static final int COL_REPLACEMENT_ICON_MENU_ID = COL_REPLACEMENT_ICON_EVENT_ID+1;//3;
	public static final int COL_REPLACEMENT_ICON_URL = COL_REPLACEMENT_ICON_MENU_ID+1;//4;
	
	
	
	private static final String TAG = "EventMenuReplacementDBAdapter";
	
	public static final String MENU_REPLACE_TEXT_TABLE ="menuReplaceTextTable";
	public static final String MENU_REPLACE_ICON_TABLE = "menuReplaceIconTable";
	
	public static final String MENU_REPLACEMENT_DB_NAME = "replacementDb";
	public static final int MENU_REPLACEMENT_DB_VERSION = 1;
	
	/**
	 * Stays null until open() runs, so any insert, query or delete before that throws a
	 * NullPointerException.
	 */
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	
	private final Context context;
	
	/**
	 * Row id is generated by SQLite; every other column is declared not null, so a null argument
	 * makes an insert or update fail.
	 */
	private static final String REPLACE_TEXT_DB_CREATE_SQL =
		"create table " + MENU_REPLACE_TEXT_TABLE +" (" 
		+  KEY_REPLACEMENT_TEXT_ROWID + " integer primary key autoincrement, "
		+  KEY_REPLACEMENT_TEXT_ID + " text not null, " 
		+  KEY_REPLACEMENT_TEXT_EVENT_ID+" text not null, "
		+  KEY_REPLACEMENT_TEXT_MENU_ID + " string not null, "
		+  KEY_REPLACEMENT_TEXT_LANGUAGE + " string not null, "
		+  KEY_REPLACEMENT_TEXT + " string not null );";
	
	private static final String REPLACE_ICON_DB_CREATE_SQL =
		"create table " + MENU_REPLACE_ICON_TABLE +" (" 
		+  KEY_REPLACEMENT_ICON_ROWID + " integer primary key autoincrement, "
		+  KEY_REPLACEMENT_ICON_ID + " text not null, " 
		+  KEY_REPLACEMENT_ICON_EVENT_ID+" text not null, "
		+  KEY_REPLACEMENT_ICON_MENU_ID + " string not null, "
		+  KEY_REPLACEMENT_ICON_URL + " string not null );";
		
		
	/**
	 * Only builds the helper; no database file is opened or created here.
	 */
	public EventReplacementMenuDBAdapter(Context context){
		this.context = context;
		DBHelper = new DatabaseHelper(this.context);
	}
	//open the database
	public EventReplacementMenuDBAdapter open()
	{
		// On first use this creates the file and runs DatabaseHelper.onCreate; a stored version
		// lower than MENU_REPLACEMENT_DB_VERSION runs onUpgrade instead.
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	//close the database
	public void close()
	{
		// Closes the database handle held in db; call open() again before any further use.
		DBHelper.close();
	}
	
	//insert text to replacement table
	public long insertTextRow(String replacementTextID, String eventID, String menuID, String languageCode, String displayText)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REPLACEMENT_TEXT_ID, replacementTextID);
		initialValues.put(KEY_REPLACEMENT_TEXT_EVENT_ID, eventID);
		initialValues.put(KEY_REPLACEMENT_TEXT_MENU_ID, menuID);
		initialValues.put(KEY_REPLACEMENT_TEXT_LANGUAGE, languageCode);
		initialValues.put(KEY_REPLACEMENT_TEXT, displayText);
		
		
		// Returns the new row id, or -1 if the insert fails, for example when a not-null column
		// receives null.
		return db.insert(MENU_REPLACE_TEXT_TABLE, null, initialValues);
	}
	
	//Drop a row from menu text table
	public boolean deleteTextRow(long rowID)
	{
		// The long row id is written straight into the SQL text, so the where clause reads like
		// "_id_replacement_text=7"; the method returns true only if a row was removed.
		String where = KEY_REPLACEMENT_TEXT_ROWID + "=" + rowID;
		return db.delete(MENU_REPLACE_TEXT_TABLE, where, null) != 0;
	}
	
	/**
	 * Clears both the text and the icon entries of one event; the two boolean results are ignored.
	 */
	public void deleteRowByEventId(String eventID)
	{
		deleteTextRowByEventId(eventID);
		deleteIconRowByEventId(eventID);
	}
	
	public boolean deleteTextRowByEventId(String eventID)
	{
		String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "=?";
		return db.delete(MENU_REPLACE_TEXT_TABLE, where, new String[] { eventID }) != 0;
	}
	
	public boolean deleteIconRowByEventId(String eventID)
	{
		String where = KEY_REPLACEMENT_ICON_EVENT_ID + "=?";
		return db.delete(MENU_REPLACE_ICON_TABLE, where, new String[] { eventID }) != 0;
	}
	
	/**
	 * A null where clause removes every row from both tables, but with autoincrement ids, new rows
	 * keep counting up from past values.
	 */
	public void deleteAllItem()
	{
		db.delete(MENU_REPLACE_TEXT_TABLE, null, null);
		db.delete(MENU_REPLACE_ICON_TABLE, null, null);
	}
	//delete all text rows one by one.
	public void deleteAllText()
	{
		// Removes rows one delete statement at a time, using the row ids from a full query; the
		// end state matches the text half of deleteAllItem.
		Cursor c = getAllTextRows();
		
		long rowId = c.getColumnIndexOrThrow(KEY_REPLACEMENT_TEXT_ROWID);
		// moveToFirst returns false on an empty table, so the loop body never runs with no rows.
		if (c.moveToFirst())
		{
			do{
				deleteTextRow(c.getLong((int)rowId));
			}while(c.moveToNext());
			
		}
		c.close();
	}
	
	public Cursor getAllTextRows(){
		// Distinct makes no difference here because the projection includes the unique row id.
		Cursor c = db.query(true,
				MENU_REPLACE_TEXT_TABLE,
				ALL_REPLACEMENT_TEXT_KEYS,
				null, null,null, null,null,null);
		//move to first row of query
		if (c!= null)
		{
			c.moveToFirst();
		}
		return c;
		
	}
	
	/**
	 * Returns at most one row, since the row id is the primary key; an unknown id gives an empty
	 * cursor, so check getCount before reading.
	 */
	public Cursor getTextRow(long rowID){
		String where = KEY_REPLACEMENT_TEXT_ROWID + "=" + rowID;
		Cursor c = db.query(true,
				MENU_REPLACE_TEXT_TABLE,
				ALL_REPLACEMENT_TEXT_KEYS,
				where, null, null, null, null, null);
		
		if (c!=null)
		{
			c.moveToFirst();
		}
		
		return c;
	}
	
	public Cursor getTextByEventId(String eventID)
	{
		String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "=?";
		
		Cursor c = db.query(true, 
				MENU_REPLACE_TEXT_TABLE,
				ALL_REPLACEMENT_TEXT_KEYS,
				where, new String[] { eventID },null,null,null,null);
		
		if (c!=null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * All three conditions must hold, so eventID "e1", menuID "m2", languageID "en" matches only
	 * rows with exactly those three values.
	 */
	public Cursor getTextByEventIdMenuIdLangId(String eventID, String menuID, String languageID)
	{
		String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "=?";
		where = where + " AND " + KEY_REPLACEMENT_TEXT_MENU_ID + "=?";
		where = where + " AND " + KEY_REPLACEMENT_TEXT_LANGUAGE + "=?";
		Cursor c = db.query(true, 
				MENU_REPLACE_TEXT_TABLE,
				ALL_REPLACEMENT_TEXT_KEYS,
				where, new String[] { eventID, menuID, languageID },null,null,null,null);
		
		if (c!=null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * The schema does not make replacement_text_id unique, so the cursor may hold several rows.
	 */
	public Cursor getTextByTextId(String textId)
	{
		String where = KEY_REPLACEMENT_TEXT_ID+"=?";
		Cursor c = db.query(true, 
				MENU_REPLACE_TEXT_TABLE,
				ALL_REPLACEMENT_TEXT_KEYS,
				where, new String[] { textId },null,null,null,null);
		
		if (c!=null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	//change an existing row to be equal to new data
	public boolean updateTextRow(long rowID, String replacementTextID, String eventID, String menuID, String languageCode, String displayText){
		
		// Overwrites all five data columns of the matched row; there is no partial update, and the
		// method returns true if a row with rowID existed.
		String where = KEY_REPLACEMENT_TEXT_ROWID + "=" + rowID;
		ContentValues values = new ContentValues();
		values.put(KEY_REPLACEMENT_TEXT_ID, replacementTextID);
		values.put(KEY_REPLACEMENT_TEXT_EVENT_ID, eventID);
		values.put(KEY_REPLACEMENT_TEXT_MENU_ID, menuID);
		values.put(KEY_REPLACEMENT_TEXT_LANGUAGE, languageCode);
		values.put(KEY_REPLACEMENT_TEXT, displayText);
		
		
		return db.update(MENU_REPLACE_TEXT_TABLE, values, where, null) != 0;
	}
	
	//insert icon to replacement table
		public long insertIconRow(String replacementIconID, String eventID, String menuID, String displayURL)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_REPLACEMENT_ICON_ID, replacementIconID);
			initialValues.put(KEY_REPLACEMENT_ICON_EVENT_ID, eventID);
			initialValues.put(KEY_REPLACEMENT_ICON_MENU_ID, menuID);
			initialValues.put(KEY_REPLACEMENT_ICON_URL, displayURL);
			
			
			// Returns the new row id, or -1 if the insert fails.
			return db.insert(MENU_REPLACE_ICON_TABLE, null, initialValues);
		}
		
		//Drop a row from menu icon table
		public boolean deleteIconRow(long rowID)
		{
			// Returns true only if a row with this id was deleted.
			String where = KEY_REPLACEMENT_ICON_ROWID + "=" + rowID;
			return db.delete(MENU_REPLACE_ICON_TABLE, where, null) != 0;
		}
		//delete all icon rows one by one.
		public void deleteAllIcon()
		{
			// Same per-row deletion as deleteAllText, applied to the icon table.
			Cursor c = getAllIconRows();
			
			long rowId = c.getColumnIndexOrThrow(KEY_REPLACEMENT_ICON_ROWID);
			if (c.moveToFirst())
			{
				do{
					deleteIconRow(c.getLong((int)rowId));
				}while(c.moveToNext());
				
			}
			c.close();
		}
		
		public Cursor getAllIconRows(){
			Cursor c = db.query(true,
					MENU_REPLACE_ICON_TABLE,
					ALL_REPLACEMENT_ICON_KEYS,
					null, null,null, null,null,null);
			//move to first row of query
			if (c!= null)
			{
				c.moveToFirst();
			}
			return c;
			
		}
		
		/**
		 * At most one row; empty cursor when the id is unknown.
		 */
		public Cursor getIconRow(long rowID){
			String where = KEY_REPLACEMENT_ICON_ROWID + "=" + rowID;
			Cursor c = db.query(true,
					MENU_REPLACE_ICON_TABLE,
					ALL_REPLACEMENT_ICON_KEYS,
					where, null, null, null, null, null);
			
			if (c!=null)
			{
				c.moveToFirst();
			}
			
			return c;
		}
		
		public Cursor getIconByEventId(String eventID)
		{
			String where = KEY_REPLACEMENT_ICON_EVENT_ID + "=?";
			
			Cursor c = db.query(true, 
					MENU_REPLACE_ICON_TABLE,
					ALL_REPLACEMENT_ICON_KEYS,
					where, new String[] { eventID },null,null,null,null);
			
			if (c!=null)
			{
				c.moveToFirst();
			}
			return c;
		}
		
		/**
		 * Unlike text entries, icons carry no language, so event and menu alone select them.
		 */
		public Cursor getIconByEventIdMenuId(String eventID, String menuID)
		{
			String where = KEY_REPLACEMENT_ICON_EVENT_ID + "=?";
			where = where + " AND " +KEY_REPLACEMENT_ICON_MENU_ID + "=?";
			
			Cursor c = db.query(true, 
					MENU_REPLACE_ICON_TABLE,
					ALL_REPLACEMENT_ICON_KEYS,
					where, new String[] { eventID, menuID },null,null,null,null);
			
			if (c!=null)
			{
				c.moveToFirst();
			}
			return c;
		}
		
		/**
		 * The icon id column is not unique in the schema, so several rows may come back.
		 */
		public Cursor getIconByEIconId(String iconId)
		{
			String where = KEY_REPLACEMENT_ICON_ID+"=?";
			Cursor c = db.query(true, 
					MENU_REPLACE_ICON_TABLE,
					ALL_REPLACEMENT_ICON_KEYS,
					where, new String[] { iconId },null,null,null,null);
			
			if (c!=null)
			{
				c.moveToFirst();
			}
			return c;
		}
		
		//change an existing row to be equal to new data
		public boolean updateIconRow(long rowID, String replacementIconID, String eventID, String menuID, String displayURL){
			
			// Replaces every icon data column of the row identified by rowID; returns true if that
			// row existed.
			String where = KEY_REPLACEMENT_ICON_ROWID + "=" + rowID;
			ContentValues values = new ContentValues();
			values.put(KEY_REPLACEMENT_ICON_ID, replacementIconID);
			values.put(KEY_REPLACEMENT_ICON_EVENT_ID, eventID);
			values.put(KEY_REPLACEMENT_ICON_MENU_ID, menuID);
			values.put(KEY_REPLACEMENT_ICON_URL, displayURL);
			
			
			return db.update(MENU_REPLACE_ICON_TABLE, values, where, null) != 0;
		}
		
		
	/**
	 * Owns the database file named MENU_REPLACEMENT_DB_NAME and decides when the tables are
	 * created or rebuilt.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		
		
		DatabaseHelper(Context context){
			super(context, MENU_REPLACEMENT_DB_NAME, null, MENU_REPLACEMENT_DB_VERSION);
		}
		
		/**
		 * Runs once, when the database file does not yet exist, creating both tables in the same
		 * call.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {				
			db.execSQL(REPLACE_TEXT_DB_CREATE_SQL);
			db.execSQL(REPLACE_ICON_DB_CREATE_SQL);
		}
			
		/**
		 * Any version change discards all stored text and icon rows, then recreates empty tables
		 * through onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+MENU_REPLACE_ICON_TABLE);
	        db.execSQL("DROP TABLE IF EXISTS "+MENU_REPLACE_TEXT_TABLE);
	        onCreate(db);
			
			
		}
		
		
	}
}
