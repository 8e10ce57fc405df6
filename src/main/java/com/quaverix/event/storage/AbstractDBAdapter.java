/*
 * Keeps conference abstracts, their authors, custom fields, institutions and
 * abstract-author-institution links in one local SQLite database with five tables. The nested
 * helper creates the tables and, on a version change, rebuilds them. Callers construct the adapter
 * and call open() before any other method. The bulk "insertUpdate" methods upsert whole lists
 * inside one transaction. The query methods return cursors already moved to the first row, and
 * callers read them by the COL_ index constants, which must stay in step with the ALL_*_KEY
 * projection arrays.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaverix.event.LocalVariable;

import java.util.ArrayList;

public class AbstractDBAdapter {
	
	/**
	 * Column names of the abstract table; these strings are what the create SQL, the inserts, the
	 * updates and the queries all refer to.
	 */
	public static final String KEY_ABSTRACT_ROWID = "_id_abstract";
	public static final String KEY_ABSTRACT_ID = "abstract_id";
	public static final String KEY_ABSTRACT_TITLE = "abstract_title";
	public static final String KEY_ABSTRACT_TOPIC_ID = "abstract_topic_id";
	public static final String KEY_ABSTRACT_TOPIC_TITLE = "abstract_topic_title";
	public static final String KEY_ABSTRACT_THEME_ID = "abstract_theme_id";
	public static final String KEY_ABSTRACT_THEME_TITLE = "abstract_theme_topic";
	public static final String KEY_ABSTRACT_TYPE = "abstract_type";
	public static final String KEY_ABSTRACT_KEYWORD = "abstract_keyword";
	public static final String KEY_ABSTRACT_MAIN_AUTHOR = "abstract_main_author";
	public static final String KEY_ABSTRACT_CO_AUTHOR = "abstract_co_author";
	public static final String KEY_ABSTRACT_PRESENTING_AUTHOR = "abstract_presenting_author";
	public static final String KEY_ABSTRACT_EVENT_ID = "abstract_event_id";
	public static final String KEY_ABSTRACT_START_TIME = "abstract_start_time";
	public static final String KEY_ABSTRACT_END_TIME = "abstract_end_time";
	public static final String KEY_ABSTRACT_VENUE = "abatract_venue";
	public static final String KEY_ABSTRACT_CODE = "abstract_code";
	public static final String KEY_ABSTRACT_PRESENTATION_EQUIPMENT = "abstract_presentation_equipment";
	public static final String KEY_ATTACHMENTS = "attachments";

	/**
	 * Zero-based positions of each abstract column in ALL_ABSTRACT_KEY, so they only hold for
	 * cursors built with that projection. For example, COL_ABSTRACT_EVENT_ID is 12, which is the
	 * thirteenth entry, "abstract_event_id".
	 */
	public static final int COL_ABSTRACT_ROWID = 0;
	public static final int COL_ABSTRACT_ID = 1;
	public static final int COL_ABSTRACT_TITLE = 2;
	public static final int COL_ABSTRACT_TOPIC_ID = 3;
	public static final int COL_ABSTRACT_TOPIC_TITLE = 4;
	public static final int COL_ABSTRACT_THEME_ID = 5;
	public static final int COL_ABSTRACT_THEME_TITLE = 6;
	public static final int COL_ABSTRACT_TYPE = 7;
	public static final int COL_ABSTRACT_KEYWORD = 8;
	public static final int COL_ABSTRACT_MAIN_AUTHOR = 9;
	public static final int COL_ABSTRACT_CO_AUTHOR = 10;
	public static final int COL_ABSTRACT_PRESENTING_AUTHOR = 11;
	public static final int COL_ABSTRACT_EVENT_ID = 12;
	public static final int COL_ABSTRACT_START_TIME = 13;
	public static final int COL_ABSTRACT_END_TIME = 14;
	public static final int COL_ABSTRACT_VENUE = 15;
	public static final int COL_ABSTRACT_CODE = 16;
	public static final int COL_ABSTRACT_PRESENTATION_EQUIPMENT = 17;
	public static final int COL_ATTACHMENTS = 18;

	/**
	 * Projection used by every abstract query; reordering it shifts every COL_ABSTRACT_ constant
	 * above.
	 */
	public static final String[] ALL_ABSTRACT_KEY = new String[] {
		KEY_ABSTRACT_ROWID,
		KEY_ABSTRACT_ID,
		KEY_ABSTRACT_TITLE,
		KEY_ABSTRACT_TOPIC_ID,
		KEY_ABSTRACT_TOPIC_TITLE,
		KEY_ABSTRACT_THEME_ID,
		KEY_ABSTRACT_THEME_TITLE,
		KEY_ABSTRACT_TYPE,
		KEY_ABSTRACT_KEYWORD,
		KEY_ABSTRACT_MAIN_AUTHOR,
		KEY_ABSTRACT_CO_AUTHOR,
		KEY_ABSTRACT_PRESENTING_AUTHOR,
		KEY_ABSTRACT_EVENT_ID,
		KEY_ABSTRACT_START_TIME,
		KEY_ABSTRACT_END_TIME,
		KEY_ABSTRACT_VENUE,
		KEY_ABSTRACT_CODE,
		KEY_ABSTRACT_PRESENTATION_EQUIPMENT,
		KEY_ATTACHMENTS
	};

	/**
	 * Column names of the author table; KEY_AUTHOR_ABSTRACT_ID holds the abstract id string that
	 * an author row belongs to.
	 */
	public static final String KEY_AUTHOR_ROWID = "_id_author";
	public static final String KEY_AUTHOR_ID = "author_id";
	public static final String KEY_AUTHOR_ABSTRACT_ID = "author_abstract_id";
	public static final String KEY_AUTHOR_TYPE = "author_type";
	public static final String KEY_AUTHOR_SALUTATION = "author_salutation";
	public static final String KEY_AUTHOR_FIRSTNAME = "author_firstname";
	public static final String KEY_AUTHOR_MIDDLENAME = "author_middlename";
	public static final String KEY_AUTHOR_LASTNAME = "author_lastname";
	public static final String KEY_PRESENTING = "is_presenting";

	/**
	 * Cursor positions within ALL_AUTHOR_KEY; COL_PRESENTING, for example, is 8, the last entry.
	 */
	public static final int COL_AUTHOR_ROWID = 0;
	public static final int COL_AUTHOR_ID = 1;
	public static final int COL_AUTHOR_ABSTRACT_ID = 2;
	public static final int COL_AUTHOR_TYPE = 3;
	public static final int COL_AUTHOR_SALUTATION = 4;
	public static final int COL_AUTHOR_FIRSTNAME = 5;
	public static final int COL_AUTHOR_MIDDLENAME = 6;
	public static final int COL_AUTHOR_LASTNAME = 7;
	public static final int COL_PRESENTING = 8;

	public static final String[] ALL_AUTHOR_KEY = new String[] {
		KEY_AUTHOR_ROWID,
		KEY_AUTHOR_ID,
		KEY_AUTHOR_ABSTRACT_ID,
		KEY_AUTHOR_TYPE,
		KEY_AUTHOR_SALUTATION,
		KEY_AUTHOR_FIRSTNAME,
		KEY_AUTHOR_MIDDLENAME,
		KEY_AUTHOR_LASTNAME,
		KEY_PRESENTING
	};

	/**
	 * Column names of the custom field table, where each row carries a field id, the abstract id
	 * it belongs to, a required flag, a title and content.
	 */
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_ROWID = "_id_abstract_custom_field";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_ID = "abstract_custom_field_id";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID = "abstract_custom_field_abstract_id";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED = "abstract_custom_field_required";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_TITLE = "abstract_custom_field_title";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_CONTENT = "abstract_custom_field_content";

	/**
	 * Positions within ALL_ABSTRACT_CUSTOM_FIELD_KEY, from the row id at 0 to the content at 5.
	 */
	public static final int COL_ABSTRACT_CUSTOM_FIELD_ROWID = 0;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_ID = 1;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID = 2;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_REQUIRED = 3;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_TITLE = 4;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_CONTENT = 5;

	public static final String[] ALL_ABSTRACT_CUSTOM_FIELD_KEY = new String[] {
		KEY_ABSTRACT_CUSTOM_FIELD_ROWID,
		KEY_ABSTRACT_CUSTOM_FIELD_ID,
		KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID,
		KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED,
		KEY_ABSTRACT_CUSTOM_FIELD_TITLE,
		KEY_ABSTRACT_CUSTOM_FIELD_CONTENT
	};

	/**
	 * The row id name is the same string as KEY_ABSTRACT_ROWID and matches the column that
	 * INSTITUTION_CREATE_SQL declares; every query reads one table, so the shared name never has
	 * to be told apart.
	 */
	public static final String KEY_INSTITUTION_ROWID = "_id_abstract";
	public static final String KEY_INSTITUTION_ID = "institution_id";
	public static final String KEY_INSTITUTION_NAME = "institution_name";
	public static final String KEY_INSTITUTION_DEPARTMENT = "institution_department";
	public static final String KEY_INSTITUTION_CITY = "institution_city";
	public static final String KEY_INSTITUTION_COUNTRY = "institution_country";

	/**
	 * Positions within ALL_INSTITUTION_KEY, matching the order of the create SQL columns.
	 */
	public static final int COL_INSTITUTION_ROWID = 0;
	public static final int COL_INSTITUTION_ID = 1;
	public static final int COL_INSTITUTION_NAME = 2;
	public static final int COL_INSTITUTION_DEPARTMENT = 3;
	public static final int COL_INSTITUTION_CITY = 4;
	public static final int COL_INSTITUTION_COUNTRY = 5;

	public static final String[] ALL_INSTITUTION_KEY = new String[] {
		KEY_INSTITUTION_ROWID,
		KEY_INSTITUTION_ID,
		KEY_INSTITUTION_NAME,
		KEY_INSTITUTION_DEPARTMENT,
		KEY_INSTITUTION_CITY,
		KEY_INSTITUTION_COUNTRY
	};

	/**
	 * Link table columns; each row ties one abstract id, one author id and one institution id
	 * together as strings.
	 */
	public static final String KEY_ABSTRACT_INSTITUTION_ROWID = "_id_abstract_institution";
	public static final String KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID = "abstract_institution_abstract_id";
	public static final String KEY_ABSTRACT_INSTITUTION_AUTHOR_ID = "abstract_institution_author_id";
	public static final String KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID = "abstract_institution_institution_id";

	/**
	 * Positions within ALL_ABSTRACT_INSTITUTION_KEY.
	 */
	public static final int COL_ABSTRACT_INSTITUTION_ROWID = 0;
	public static final int COL_ABSTRACT_INSTITUTION_ABSTRACT_ID = 1;
	public static final int COL_ABSTRACT_INSTITUTION_AUTHOR_ID = 2;
	public static final int COL_ABSTRACT_INSTITUTION_INSTITUTION_ID = 3;

	public static final String[] ALL_ABSTRACT_INSTITUTION_KEY = new String[] {
		KEY_ABSTRACT_INSTITUTION_ROWID,
		KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID,
		KEY_ABSTRACT_INSTITUTION_AUTHOR_ID,
		KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID
	};

	/**
	 * Null until open() runs, so every method that reads or writes fails if called before open().
	 */
	private SQLiteDatabase db;
	
	private static final String TAG = "AbstractDBAdapter";
	/**
	 * Table names used in the create and drop SQL and in every query, insert, update and delete.
	 */
	public static final String ABSTRACT_TABLE = "abstractTable";
	public static final String AUTHOR_TABLE = "authorTable";
	public static final String ABSTRACT_CUSTOM_FIELD_TABLE = "abstractCustomFieldTable";
	public static final String INSTITUTION_TABLE = "institutionTable";
	public static final String ABS_INS_TABLE = "absInsTable";

	/**
	 * Raising the version makes SQLiteOpenHelper call onUpgrade, which drops and rebuilds all five
	 * tables, so a schema change here also discards every stored row.
	 */
	public static final String ABSTRACT_DB_NAME = "AbstractDb";
	public static final int ABSTRACT_DB_VERSION = 7;

	/**
	 * Every column except attachments is declared not null, so inserting or updating with a null
	 * in any other column violates the constraint.
	 */
	private static final String ABSTRACT_CREATE_SQL =
		"create table " + ABSTRACT_TABLE + " (_id_abstract INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_ABSTRACT_ID + " text not null, "
				+ KEY_ABSTRACT_TITLE + " string not null, "
				+ KEY_ABSTRACT_TOPIC_ID + " string not null, "
				+ KEY_ABSTRACT_TOPIC_TITLE + " string not null, "
				+ KEY_ABSTRACT_THEME_ID + " string not null, "
				+ KEY_ABSTRACT_THEME_TITLE + " string not null, "
				+ KEY_ABSTRACT_TYPE + " string not null, "
				+ KEY_ABSTRACT_KEYWORD + " string not null, "
				+ KEY_ABSTRACT_MAIN_AUTHOR + " string not null, "
				+ KEY_ABSTRACT_CO_AUTHOR + " string not null, "
				+ KEY_ABSTRACT_PRESENTING_AUTHOR + " string not null, "
				+ KEY_ABSTRACT_EVENT_ID + " string not null, "
				+ KEY_ABSTRACT_START_TIME + " string not null, "
				+ KEY_ABSTRACT_END_TIME + " string not null, "
				+ KEY_ABSTRACT_VENUE + " string not null, "
				+ KEY_ABSTRACT_CODE + " string not null, "
				+ KEY_ABSTRACT_PRESENTATION_EQUIPMENT + " string not null, "
				+ KEY_ATTACHMENTS + " string "
				+ ");";

	/**
	 * All author columns are not null, including is_presenting.
	 */
	private static final String AUTHOR_CREATE_SQL =
		"create table " + AUTHOR_TABLE + " (_id_author INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_AUTHOR_ID + " text not null, "
				+ KEY_AUTHOR_ABSTRACT_ID + " string not null, "
				+ KEY_AUTHOR_TYPE + " string not null, "
				+ KEY_AUTHOR_SALUTATION + " string not null, "
				+ KEY_AUTHOR_FIRSTNAME + " string not null, "
				+ KEY_AUTHOR_MIDDLENAME + " string not null, "
				+ KEY_AUTHOR_LASTNAME + " string not null, "
				+ KEY_PRESENTING + " string not null "
				+ ");";

	/**
	 * Only the content column may be null; the other custom field columns are not null.
	 */
	private static final String ABSTRACT_CUSTOM_FIELD_CREATE_SQL =
		"create table " + ABSTRACT_CUSTOM_FIELD_TABLE + " (_id_abstract_custom_field INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_ABSTRACT_CUSTOM_FIELD_ID + " text not null, "
				+ KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID + " string not null, "
				+ KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED + " string not null, "
				+ KEY_ABSTRACT_CUSTOM_FIELD_TITLE + " string not null, "
				+ KEY_ABSTRACT_CUSTOM_FIELD_CONTENT + " text "
				+ ");";

	/**
	 * Institution table; all columns other than the row id are required.
	 */
	private static final String INSTITUTION_CREATE_SQL =
		"create table " + INSTITUTION_TABLE + " (_id_abstract INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_INSTITUTION_ID + " text not null, "
				+ KEY_INSTITUTION_NAME + " string not null, "
				+ KEY_INSTITUTION_DEPARTMENT + " string not null, "
				+ KEY_INSTITUTION_CITY + " string not null, "
				+ KEY_INSTITUTION_COUNTRY + " string not null "
				+ ");";

	/**
	 * Link table; its three id columns are required.
	 */
	private static final String ABSTRACT_INSTITUTION_CREATE_SQL =
		"create table " + ABS_INS_TABLE + " (_id_abstract_institution INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + " text not null, "
				+ KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + " string not null, "
				+ KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + " string not null "
				+ ");";

	/**
	 * Created once in the constructor; it owns the connection that open() obtains and close()
	 * releases.
	 */
	private DatabaseHelper abstractDBHelper;
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Passing a null cursor factory makes the database use the default cursor class.
			super(context, ABSTRACT_DB_NAME, null, ABSTRACT_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet. The five tables have no foreign
			// keys, so the order of creation does not matter.
			db.execSQL(ABSTRACT_CREATE_SQL);
			db.execSQL(AUTHOR_CREATE_SQL);
			db.execSQL(ABSTRACT_CUSTOM_FIELD_CREATE_SQL);
			db.execSQL(INSTITUTION_CREATE_SQL);
			db.execSQL(ABSTRACT_INSTITUTION_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Ignores oldVersion and newVersion and drops all five tables for any version change
			// before recreating them, so data from the old version is not carried over.
			db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + AUTHOR_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_CUSTOM_FIELD_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + INSTITUTION_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ABS_INS_TABLE);
			onCreate(db);
		}
	}
	
	public AbstractDBAdapter (Context context) {
		// Building the helper does not open the database; the file is created or upgraded only on
		// the first getWritableDatabase call in open().
		abstractDBHelper = new DatabaseHelper(context);
	}

	public AbstractDBAdapter open() {
		// This is where onCreate or onUpgrade runs if needed. It returns this so that construction
		// and opening can be chained.
		db = abstractDBHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		// Closes the helper's database; the db field keeps its reference, so open() must be called
		// again before further use.
		abstractDBHelper.close();
	}

	/**
	 * Inserts one abstract row and returns the new row id. SQLiteDatabase.insert returns -1 when
	 * the insert fails, for example when any argument except attachments is null and hits a
	 * not-null column.
	 */
	public long insertAbstractRow(String abstractId, String abstractTitle, String abstractTopicId,
			String abstractTopicTitle, String abstractThemeId, String abstractThemeTitle,
			String abstractType, String abstractKeyword, String abstractMainAuthor,
			String abstractCoAuthor, String abstractPresentingAuthor, String abstractEventId,
			String abstractStartTime, String abstractEndTime, String abstractVenue,
			String abstractCode, String abstractPresentationEquipment, String attachments) {
		ContentValues initValues = new ContentValues();
		initValues.put(KEY_ABSTRACT_ID, abstractId);
		initValues.put(KEY_ABSTRACT_TITLE, abstractTitle);
		initValues.put(KEY_ABSTRACT_TOPIC_ID, abstractTopicId);
		initValues.put(KEY_ABSTRACT_TOPIC_TITLE, abstractTopicTitle);
		initValues.put(KEY_ABSTRACT_THEME_ID, abstractThemeId);
		initValues.put(KEY_ABSTRACT_THEME_TITLE, abstractThemeTitle);
		initValues.put(KEY_ABSTRACT_TYPE, abstractType);
		initValues.put(KEY_ABSTRACT_KEYWORD, abstractKeyword);
		initValues.put(KEY_ABSTRACT_MAIN_AUTHOR, abstractMainAuthor);
		initValues.put(KEY_ABSTRACT_CO_AUTHOR, abstractCoAuthor);
		initValues.put(KEY_ABSTRACT_PRESENTING_AUTHOR, abstractPresentingAuthor);
		initValues.put(KEY_ABSTRACT_EVENT_ID, abstractEventId);
		initValues.put(KEY_ABSTRACT_START_TIME, abstractStartTime);
		initValues.put(KEY_ABSTRACT_END_TIME, abstractEndTime);
		initValues.put(KEY_ABSTRACT_VENUE, abstractVenue);
		initValues.put(KEY_ABSTRACT_CODE, abstractCode);
		initValues.put(KEY_ABSTRACT_PRESENTATION_EQUIPMENT, abstractPresentationEquipment);
		initValues.put(KEY_ATTACHMENTS, attachments);
		return db.insert(ABSTRACT_TABLE, null, initValues);
	}
	
	/**
	 * Bulk-inserts a list of abstracts with one compiled statement inside one transaction, so the
	 * rows are committed together. Duplicates are not checked: inserting the same list twice
	 * stores every abstract twice, each with a new row id. An empty list commits an empty
	 * transaction.
	 */
	public void insertAbstractAll(ArrayList<LocalVariable.AbstractObj> abstractList) {
		String sql = "INSERT INTO " + ABSTRACT_TABLE + " ("
				+ KEY_ABSTRACT_ID + ","
				+ KEY_ABSTRACT_TITLE + ","
				+ KEY_ABSTRACT_TOPIC_ID + ","
				+ KEY_ABSTRACT_TOPIC_TITLE + ","
				+ KEY_ABSTRACT_THEME_ID + ","
				+ KEY_ABSTRACT_THEME_TITLE + ","
				+ KEY_ABSTRACT_TYPE + ","
				+ KEY_ABSTRACT_KEYWORD + ","
				+ KEY_ABSTRACT_MAIN_AUTHOR + ","
				+ KEY_ABSTRACT_CO_AUTHOR + ","
				+ KEY_ABSTRACT_PRESENTING_AUTHOR + ","
				+ KEY_ABSTRACT_EVENT_ID + ","
				+ KEY_ABSTRACT_START_TIME + ","
				+ KEY_ABSTRACT_END_TIME + ","
				+ KEY_ABSTRACT_VENUE + ","
				+ KEY_ABSTRACT_CODE + ","
				+ KEY_ABSTRACT_PRESENTATION_EQUIPMENT + ","
				+ KEY_ATTACHMENTS
				+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		// Compiled once and re-executed for each element, with the 18 placeholders bound in the
		// same order as the column list above.
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();
		for (LocalVariable.AbstractObj obj: abstractList) {
			// Clears the values left from the previous element before binding the next one.
			statement.clearBindings();
			// bindString rejects null, so every field of each object, attachments included, must
			// be non-null here even though that column allows null.
			statement.bindString(1, obj.abstractId);
			statement.bindString(2, obj.abstractTitle);
			statement.bindString(3, obj.abstractTopicId);
			statement.bindString(4, obj.abstractTopicTitle);
			statement.bindString(5, obj.abstractThemeId);
			statement.bindString(6, obj.abstractThemeTitle);
			statement.bindString(7, obj.abstractType);
			statement.bindString(8, obj.abstractKeyword);
			statement.bindString(9, obj.mainAuthor);
			statement.bindString(10, obj.coAuthor);
			statement.bindString(11, obj.presentingAuthor);
			statement.bindString(12, obj.eventId);
			statement.bindString(13, obj.startDateTime);
			statement.bindString(14, obj.endDateTime);
			statement.bindString(15, obj.venue);
			statement.bindString(16, obj.code);
			statement.bindString(17, obj.presentationEquipment);
			statement.bindString(18, obj.attachments);
			statement.execute();
		}
		// Marking success before endTransaction is what makes endTransaction commit instead of
		// rolling back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Empties all five tables with five separate deletes. Because the tables use AUTOINCREMENT,
	 * SQLite keeps each table's highest id, so rows inserted later continue numbering after the
	 * deleted ones instead of restarting at 1.
	 */
	public void deleteAllItem() {
		db.delete(ABSTRACT_TABLE, null, null);
		db.delete(AUTHOR_TABLE, null, null);
		db.delete(ABSTRACT_CUSTOM_FIELD_TABLE, null, null);
		db.delete(INSTITUTION_TABLE, null, null);
		db.delete(ABS_INS_TABLE, null, null);
	}

	public boolean deleteAbstractRow(long rowId) {
		// The id is concatenated as a number, giving a clause such as "_id_abstract=42"; no
		// selection arguments are needed.
		String where = KEY_ABSTRACT_ROWID + "=" + rowId;

		// Returns true if at least one row was deleted.
		return db.delete(ABSTRACT_TABLE, where, null) != 0;
	}
	
	/**
	 * Walks every abstract row and deletes those whose event id equals the argument, one row-id
	 * delete at a time. A null eventId never equals a stored value, so nothing is deleted.
	 */
	public void deleteAbstractByEventId (String eventId) {
		Cursor c = getAllAbstract();
		// Looks up the row id column index, which is 0 because the row id is first in
		// ALL_ABSTRACT_KEY; it is kept as a long and cast back to int for getLong.
		long rowId = c.getColumnIndexOrThrow(KEY_ABSTRACT_ROWID);
		if (c.moveToFirst()) {
			do {
				// Reads the event id by the fixed COL_ABSTRACT_EVENT_ID position, which works only
				// because getAllAbstract uses ALL_ABSTRACT_KEY.
				if (c.getString(COL_ABSTRACT_EVENT_ID).equals(eventId)) {
					deleteAbstractRow(c.getLong((int) rowId));
				}
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * Same deletion as deleteAbstractByEventId, but the cursor comes from getAbstractByEventId, so
	 * only rows with that event id are visited; the equals check inside then matches every visited
	 * row.
	 */
	public void deleteAbstractByEventId2 (String eventId) {
		Cursor c = getAbstractByEventId(eventId);
		long rowId = c.getColumnIndexOrThrow(KEY_ABSTRACT_ROWID);
		if (c.moveToFirst()) {
			do {
				if (c.getString(COL_ABSTRACT_EVENT_ID).equals(eventId)) {
					deleteAbstractRow(c.getLong((int) rowId));
				}
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * Returns every abstract row with all columns. DISTINCT is requested, but each row carries its
	 * unique row id, so no rows are merged.
	 */
	public Cursor getAllAbstract() {
		Cursor c = db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
				null, null, null, null, null, null);
		// Positions the cursor on the first row. On an empty table moveToFirst returns false and
		// the cursor stays before the first row, so callers must check getCount() or the result of
		// moveToFirst before reading.
		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	/**
	 * Returns the abstracts whose topic id equals the argument, with the same first-row
	 * positioning and empty-result rule as getAllAbstract.
	 */
	public Cursor getAbstractByTopicId (String topicId) {
		String where = KEY_ABSTRACT_TOPIC_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
				where, new String[] {String.valueOf(topicId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Matches the argument against the KEY_ABSTRACT_THEME_ID column.
	 */
	public Cursor getAbstractByTypeId (String typeId) {
		String where = KEY_ABSTRACT_THEME_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
				where, new String[] {String.valueOf(typeId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Abstract ids are not declared unique, so the cursor can hold several rows if the same id was
	 * inserted more than once, for example by two insertAbstractAll calls.
	 */
	public Cursor getAbstractByAbstractId (String abstractId) {
		String where = KEY_ABSTRACT_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
				where, new String[] {String.valueOf(abstractId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Filters on the event id column; deleteAbstractByEventId2 uses this cursor for its deletions.
	 */
	public Cursor getAbstractByEventId (String eventId) {
		String where = KEY_ABSTRACT_EVENT_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
				where, new String[] {String.valueOf(eventId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Overwrites all 18 data columns of the row with the given row id and returns true only if
	 * such a row existed. The same not-null rules as insertAbstractRow apply, so a null argument
	 * other than attachments makes the update fail.
	 */
	public boolean updateAbstractRow(long rowId, String abstractId, String abstractTitle, String abstractTopicId,
			String abstractTopicTitle, String abstractThemeId, String abstractThemeTitle,
			String abstractType, String abstractKeyword, String abstractMainAuthor,
			String abstractCoAuthor, String abstractPresentingAuthor, String abstractEventId,
			String abstractStartTime, String abstractEndTime, String abstractVenue,
			String abstractCode, String abstractPresentationEquipment, String attachments) {
		String where = KEY_ABSTRACT_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ABSTRACT_ID, abstractId);
		newValues.put(KEY_ABSTRACT_TITLE, abstractTitle);
		newValues.put(KEY_ABSTRACT_TOPIC_ID, abstractTopicId);
		newValues.put(KEY_ABSTRACT_TOPIC_TITLE, abstractTopicTitle);
		newValues.put(KEY_ABSTRACT_THEME_ID, abstractThemeId);
		newValues.put(KEY_ABSTRACT_THEME_TITLE, abstractThemeTitle);
		newValues.put(KEY_ABSTRACT_TYPE, abstractType);
		newValues.put(KEY_ABSTRACT_KEYWORD, abstractKeyword);
		newValues.put(KEY_ABSTRACT_MAIN_AUTHOR, abstractMainAuthor);
		newValues.put(KEY_ABSTRACT_CO_AUTHOR, abstractCoAuthor);
		newValues.put(KEY_ABSTRACT_PRESENTING_AUTHOR, abstractPresentingAuthor);
		newValues.put(KEY_ABSTRACT_EVENT_ID, abstractEventId);
		newValues.put(KEY_ABSTRACT_START_TIME, abstractStartTime);
		newValues.put(KEY_ABSTRACT_END_TIME, abstractEndTime);
		newValues.put(KEY_ABSTRACT_VENUE, abstractVenue);
		newValues.put(KEY_ABSTRACT_CODE, abstractCode);
		newValues.put(KEY_ABSTRACT_PRESENTATION_EQUIPMENT, abstractPresentationEquipment);
		newValues.put(KEY_ATTACHMENTS, attachments);
		return db.update(ABSTRACT_TABLE, newValues, where, null) != 0;
	}

	/**
	 * Upserts authors keyed by author id inside one transaction. The subquery yields the existing
	 * row id for that author id, or NULL when there is none. With NULL, AUTOINCREMENT assigns a
	 * fresh id. With a match, the primary-key conflict makes REPLACE delete the old row and insert
	 * the new values under the same id. For example, if author "A7" already sits at row 3 it is
	 * rewritten at row 3, while a new "A9" gets the next id.
	 */
	public void insertUpdateAuthor (ArrayList<LocalVariable.AbstractAuthorObj> authorList) {
		String sql;
		db.beginTransaction();
		for (LocalVariable.AbstractAuthorObj obj: authorList) {
			// ?1 is reused: the author id both looks up the existing row id and fills the author id column.
			sql = "INSERT OR REPLACE INTO " + AUTHOR_TABLE + " ("
					+ KEY_AUTHOR_ROWID + ","
					+ KEY_AUTHOR_ID + ","
					+ KEY_AUTHOR_ABSTRACT_ID + ","
					+ KEY_AUTHOR_TYPE + ","
					+ KEY_AUTHOR_SALUTATION + ","
					+ KEY_AUTHOR_FIRSTNAME + ","
					+ KEY_AUTHOR_MIDDLENAME + ","
					+ KEY_AUTHOR_LASTNAME + ","
					+ KEY_PRESENTING
					+ ") VALUES ( (SELECT " + KEY_AUTHOR_ROWID + " FROM " + AUTHOR_TABLE + " WHERE " + KEY_AUTHOR_ID + " = ?1), ?1,?,?,?,?,?,?,?);";

			// A new statement is compiled for each list element, although the SQL text is
			// identical each time.
			SQLiteStatement statement = db.compileStatement(sql);
			statement.clearBindings();
			
			// Index 1 feeds both ?1 markers; indexes 2 to 8 fill the seven bare ? markers in
			// order, because SQLite numbers a bare ? one past the largest index used so far.
			statement.bindString(1, obj.authorId);
			statement.bindString(2, obj.abstractId);
			statement.bindString(3, obj.authorType);
			statement.bindString(4, obj.authorSalutation);
			statement.bindString(5, obj.authorFirstName);
			statement.bindString(6, obj.authorMiddleName);
			statement.bindString(7, obj.authorLastName);
			statement.bindString(8, obj.isPresenting);
			statement.execute();
		}
		// Commits every upsert of the list together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Plain insert with no check for an existing author id, unlike insertUpdateAuthor; calling it
	 * twice with the same id leaves two rows. It returns the new row id, or -1 on failure.
	 */
	public long insertAuthorRow(String authorId, String authorAbstractID, String authorType, String authorSalutation,
			String authorFirstname, String authorMiddlename, String authorLastname, String isPresenting) {
		ContentValues initValues = new ContentValues();
		initValues.put(KEY_AUTHOR_ID, authorId);
		initValues.put(KEY_AUTHOR_ABSTRACT_ID, authorAbstractID);
		initValues.put(KEY_AUTHOR_TYPE, authorType);
		initValues.put(KEY_AUTHOR_SALUTATION, authorSalutation);
		initValues.put(KEY_AUTHOR_FIRSTNAME, authorFirstname);
		initValues.put(KEY_AUTHOR_MIDDLENAME, authorMiddlename);
		initValues.put(KEY_AUTHOR_LASTNAME, authorLastname);
		initValues.put(KEY_PRESENTING, isPresenting);
		// Insert it into the database.
		return db.insert(AUTHOR_TABLE, null, initValues);
	}
	
	public boolean deleteAuthorRow(long rowId) {
		// Matches one row by its numeric row id, and the result is true only if that row existed.
		String where = KEY_AUTHOR_ROWID + "=" + rowId;

		// Returns true if at least one row was deleted.
		return db.delete(AUTHOR_TABLE, where, null) != 0;
	}
	
	/**
	 * Deletes every author row one at a time by row id, reading the row id column found by name;
	 * an empty table skips the loop.
	 */
	public void deleteAllAuthor() {
		Cursor c = getAllAuthor();
		long rowId = c.getColumnIndexOrThrow(KEY_AUTHOR_ROWID);
		if (c.moveToFirst()) {
			do {
				deleteAuthorRow(c.getLong((int) rowId));				
			} while (c.moveToNext());
		}
		c.close();
	}

	// Return all data rows in the author table.
	public Cursor getAllAuthor() {
		// DISTINCT merges nothing here, because each row includes its unique row id.
		Cursor c = db.query(true, AUTHOR_TABLE, ALL_AUTHOR_KEY,
				null, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Returns the authors whose abstract id equals the argument, positioned on the first row if
	 * there is one.
	 */
	public Cursor getAuthorByAbstractId (String abstractId) {
		String where = KEY_AUTHOR_ABSTRACT_ID + "=?";
		Cursor c = db.query(true, AUTHOR_TABLE, ALL_AUTHOR_KEY,
				where, new String[] {String.valueOf(abstractId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Author ids are made unique only by insertUpdateAuthor; rows added with insertAuthorRow can
	 * make this cursor return more than one row.
	 */
	public Cursor getAuthorByAuthorId (String authorId) {
		String where = KEY_AUTHOR_ID + "=?";
		Cursor c = db.query(true, AUTHOR_TABLE, ALL_AUTHOR_KEY,
				where, new String[] {String.valueOf(authorId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Rewrites every author column except is_presenting, which keeps its stored value; returns
	 * true only if the row id existed.
	 */
	public boolean updateAuthorRow(long rowId, String authorId, String authorAbstractID, String authorType, String authorSalutation,
			String authorFirstname, String authorMiddlename, String authorLastname) {
		String where = KEY_AUTHOR_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_AUTHOR_ID, authorId);
		newValues.put(KEY_AUTHOR_ABSTRACT_ID, authorAbstractID);
		newValues.put(KEY_AUTHOR_TYPE, authorType);
		newValues.put(KEY_AUTHOR_SALUTATION, authorSalutation);
		newValues.put(KEY_AUTHOR_FIRSTNAME, authorFirstname);
		newValues.put(KEY_AUTHOR_MIDDLENAME, authorMiddlename);
		newValues.put(KEY_AUTHOR_LASTNAME, authorLastname);
		return db.update(AUTHOR_TABLE, newValues, where, null) != 0;
	}

	/**
	 * Upserts custom fields keyed only by custom field id, with the same subquery and REPLACE
	 * pattern as insertUpdateAuthor. A second entry with the same field id replaces the first row,
	 * even when its abstract id differs.
	 */
	public void insertUpdateAbstractCustomField (ArrayList<LocalVariable.abstractCustomFieldObj> customFieldList) {
		String sql;
		db.beginTransaction();
		for (LocalVariable.abstractCustomFieldObj obj: customFieldList) {
			sql = "INSERT OR REPLACE INTO " + ABSTRACT_CUSTOM_FIELD_TABLE + " ("
					+ KEY_ABSTRACT_CUSTOM_FIELD_ROWID + ","
					+ KEY_ABSTRACT_CUSTOM_FIELD_ID + ","
					+ KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID + ","
					+ KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED + ","
					+ KEY_ABSTRACT_CUSTOM_FIELD_TITLE + ","
					+ KEY_ABSTRACT_CUSTOM_FIELD_CONTENT
					+ ") VALUES ( (SELECT " + KEY_ABSTRACT_CUSTOM_FIELD_ROWID + " FROM " + ABSTRACT_CUSTOM_FIELD_TABLE + " WHERE " + KEY_ABSTRACT_CUSTOM_FIELD_ID + " = ?1),?1,?,?,?,?);";

			SQLiteStatement statement = db.compileStatement(sql);
			statement.clearBindings();
			
			// Each bind targets its own index, so the order of these calls does not matter. Index
			// 5 is the content, and 1 to 4 are the field id, abstract id, required flag and title.
			// Content is bound with bindString, so it must be non-null here even though its column
			// allows null.
			statement.bindString(5, obj.content);
			statement.bindString(1, obj.customFieldId);
			statement.bindString(2, obj.abstractId);
			statement.bindString(3, obj.customFieldRequired);
			statement.bindString(4, obj.customFieldTitle);
			
			statement.execute();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Plain insert of one custom field without any duplicate check; returns the new row id, or -1
	 * on failure.
	 */
	public long insertAbstractCustomRow(String customFieldId, String abstractId, String customFieldRequired,
			String customFieldTitle, String content) {
		ContentValues initValues = new ContentValues();
		initValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ID, customFieldId);
		initValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID, abstractId);
		initValues.put(KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED, customFieldRequired);
		initValues.put(KEY_ABSTRACT_CUSTOM_FIELD_TITLE, customFieldTitle);
		initValues.put(KEY_ABSTRACT_CUSTOM_FIELD_CONTENT, content);
		// Insert it into the database.
		return db.insert(ABSTRACT_CUSTOM_FIELD_TABLE, null, initValues);
	}

	/**
	 * Deletes a single custom field row and reports whether one was removed.
	 */
	public boolean deleteAbstractCustomRow(long rowId) {
		String where = KEY_ABSTRACT_CUSTOM_FIELD_ROWID + "=" + rowId;

		// Returns true if at least one row was deleted.
		return db.delete(ABSTRACT_CUSTOM_FIELD_TABLE, where, null) != 0;
	}

	/**
	 * Deletes every custom field row of one abstract by walking the filtered cursor and removing
	 * each row by its row id; no matching rows means the loop never runs.
	 */
	public void deleteAbstractCustomRowByAbstractId (String abstractId) {
		Cursor c = getAbstractCustomByAbstractId(abstractId);
		long rowId = c.getColumnIndexOrThrow(KEY_ABSTRACT_CUSTOM_FIELD_ROWID);
		if (c.moveToFirst()) {
			do {
				deleteAbstractCustomRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * Same row-by-row deletion as above, but over the whole custom field table.
	 */
	public void deleteAllAbstractCustom() {
		Cursor c = getAllAbstractCustom();
		long rowId = c.getColumnIndexOrThrow(KEY_ABSTRACT_CUSTOM_FIELD_ROWID);
		if (c.moveToFirst()) {
			do {
				deleteAbstractCustomRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}

	// Return all data rows in the abstract custom field table.
	public Cursor getAllAbstractCustom() {
		// Returns every custom field row, positioned on the first one if there is one.
		Cursor c = db.query(true, ABSTRACT_CUSTOM_FIELD_TABLE, ALL_ABSTRACT_CUSTOM_FIELD_KEY,
				null, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Filters custom fields on the abstract id column.
	 */
	public Cursor getAbstractCustomByAbstractId (String abstractId) {
		String where = KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_CUSTOM_FIELD_TABLE, ALL_ABSTRACT_CUSTOM_FIELD_KEY,
				where, new String[] {String.valueOf(abstractId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Filters on the custom field id, which insertUpdateAbstractCustomField uses as its upsert
	 * key.
	 */
	public Cursor getAbstractCustomByCustomId (String customId) {
		String where = KEY_ABSTRACT_CUSTOM_FIELD_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_CUSTOM_FIELD_TABLE, ALL_ABSTRACT_CUSTOM_FIELD_KEY,
				where, new String[] {String.valueOf(customId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Overwrites all five data columns of one custom field row; content may be null here, because
	 * ContentValues accepts null and that column has no constraint.
	 */
	public boolean updateAbstractCustomRow(long rowId, String customFieldId, String abstractId, String customFieldRequired,
			String customFieldTitle, String content) {
		String where = KEY_ABSTRACT_CUSTOM_FIELD_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ID, customFieldId);
		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID, abstractId);
		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED, customFieldRequired);
		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_TITLE, customFieldTitle);
		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_CONTENT, content);
		return db.update(ABSTRACT_CUSTOM_FIELD_TABLE, newValues, where, null) != 0;
	}

	/**
	 * Upserts institutions keyed by institution id, using the same subquery and REPLACE pattern as
	 * insertUpdateAuthor, so an existing institution keeps its row id and gets the new name,
	 * department, city and country.
	 */
	public void insertUpdateInstitution (ArrayList<LocalVariable.abstractInstitutionObj> institutionList) {
		String sql;
		db.beginTransaction();
		for (LocalVariable.abstractInstitutionObj obj: institutionList) {
			sql = "INSERT OR REPLACE INTO " + INSTITUTION_TABLE + " ("
					+ KEY_INSTITUTION_ROWID + ","
					+ KEY_INSTITUTION_ID + ","
					+ KEY_INSTITUTION_NAME + ","
					+ KEY_INSTITUTION_DEPARTMENT + ","
					+ KEY_INSTITUTION_CITY + ","
					+ KEY_INSTITUTION_COUNTRY
					+ ") VALUES ( (SELECT " + KEY_INSTITUTION_ROWID + " FROM " + INSTITUTION_TABLE + " WHERE " + KEY_INSTITUTION_ID + " = ?1), ?1,?,?,?,?);";

			SQLiteStatement statement = db.compileStatement(sql);
			statement.clearBindings();
			
			// Index 1 is the institution id used in both ?1 markers; indexes 2 to 5 fill the bare
			// markers as name, department, city and country.
			statement.bindString(1, obj.id);
			statement.bindString(2, obj.name);
			statement.bindString(3, obj.department);
			statement.bindString(4, obj.city);
			statement.bindString(5, obj.country);
			
			statement.execute();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Plain insert without a duplicate check; returns the new row id, or -1 if a null argument
	 * breaks a not-null column.
	 */
	public long insertInstitutionRow(String institutionId, String institutionName, String institutionDepartment,
			String institutionCity, String institutionCountry) {
		ContentValues initValues = new ContentValues();
		initValues.put(KEY_INSTITUTION_ID, institutionId);
		initValues.put(KEY_INSTITUTION_NAME, institutionName);
		initValues.put(KEY_INSTITUTION_DEPARTMENT, institutionDepartment);
		initValues.put(KEY_INSTITUTION_CITY, institutionCity);
		initValues.put(KEY_INSTITUTION_COUNTRY, institutionCountry);

		// Insert it into the database.
		return db.insert(INSTITUTION_TABLE, null, initValues);
	}

	/**
	 * Returns all institutions, positioned on the first row when the table is not empty.
	 */
	public Cursor getAllInstitution() {
		Cursor c = db.query(true, INSTITUTION_TABLE, ALL_INSTITUTION_KEY,
				null, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Filters on the institution id column; more than one row can come back only if
	 * insertInstitutionRow added duplicates.
	 */
	public Cursor getInstitutionById (String institutionId) {
		String where = KEY_INSTITUTION_ID + "=?";
		Cursor c = db.query(true, INSTITUTION_TABLE, ALL_INSTITUTION_KEY,
				where, new String[] {String.valueOf(institutionId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * Rewrites all five data columns of one institution row and returns true only if the row id
	 * existed.
	 */
	public boolean updateInstitutionRow(long rowId, String institutionId, String institutionName, String institutionDepartment,
			String institutionCity, String institutionCountry) {
		String where = KEY_INSTITUTION_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_INSTITUTION_ID, institutionId);
		newValues.put(KEY_INSTITUTION_NAME, institutionName);
		newValues.put(KEY_INSTITUTION_DEPARTMENT, institutionDepartment);
		newValues.put(KEY_INSTITUTION_CITY, institutionCity);
		newValues.put(KEY_INSTITUTION_COUNTRY, institutionCountry);
		return db.update(INSTITUTION_TABLE, newValues, where, null) != 0;
	}

	/**
	 * Upserts link rows keyed by the whole abstract, author and institution triple. If a row with
	 * all three ids exists, REPLACE rewrites it under the same row id with identical values;
	 * otherwise a new row is added. For example, ("B1","A7","I2") stored twice stays one row,
	 * while ("B1","A7","I3") adds a second.
	 */
	public void insertUpdateAbstractInstitutionRelation (ArrayList<LocalVariable.abstractInstitutionRelationObj> relationList) {
		String sql;
		db.beginTransaction();
		for (LocalVariable.abstractInstitutionRelationObj obj: relationList) {
			sql = "INSERT OR REPLACE INTO " + ABS_INS_TABLE + " ("
					+ KEY_ABSTRACT_INSTITUTION_ROWID + ","
					+ KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + ","
					+ KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + ","
					+ KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID
					+ ") VALUES ( (SELECT " + KEY_ABSTRACT_INSTITUTION_ROWID + " FROM " + ABS_INS_TABLE + " WHERE " + KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + " = ?1" +
					" AND " + KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + " = ?2 AND " + KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + " = ?3), ?1,?2,?3);";
			
			SQLiteStatement statement = db.compileStatement(sql);
			statement.clearBindings();
			
			// The three binds fill ?1, ?2 and ?3, each of which appears twice: once in the lookup
			// and once as the inserted value.
			statement.bindString(1, obj.abstractId);
			statement.bindString(2, obj.authorId);
			statement.bindString(3, obj.institutionId);
			
			statement.execute();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Inserts a link row with no check for an existing identical triple, unlike
	 * insertUpdateAbstractInstitutionRelation.
	 */
	public long insertAbsInsRow(String abstractId, String authorId, String institutionId) {
		ContentValues initValues = new ContentValues();
		initValues.put(KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID, abstractId);
		initValues.put(KEY_ABSTRACT_INSTITUTION_AUTHOR_ID, authorId);
		initValues.put(KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID, institutionId);
		return db.insert(ABS_INS_TABLE, null, initValues);
	}

	/**
	 * Returns every link row, positioned on the first one if there is one.
	 */
	public Cursor getAllAbsIns() {
		Cursor c = db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
				null, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Returns every institution link of one abstract, across all of its authors.
	 */
	public Cursor getAbsInsByAbstractId (String abstractId) {
		String where = KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "=?";
		Cursor c = db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
				where, new String[] {String.valueOf(abstractId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Returns the links of one author across all abstracts.
	 */
	public Cursor getAbsInsByAuthorId (String authorId) {
		String where = KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + "=?";
		Cursor c = db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
				where, new String[] {String.valueOf(authorId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Returns the links that point at one institution.
	 */
	public Cursor getAbsInsByInstitutionId (String institutionId) {
		String where = KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + "=?";
		Cursor c = db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
				where, new String[] {String.valueOf(institutionId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * Narrows the links to one author within one abstract; the two selection arguments fill the
	 * placeholders in the order abstract id, author id.
	 */
	public Cursor getAbsInsByAbstractIdAuthorId (String abstractId, String authorId) {
		String where = KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "=?" +
				" AND " + KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + "=?";
		Cursor c = db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
				where, new String[] {String.valueOf(abstractId), String.valueOf(authorId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Matches the full triple, the same key that insertUpdateAbstractInstitutionRelation uses, so
	 * after that method this cursor has at most one row unless insertAbsInsRow added copies.
	 */
	public Cursor getAbsInsByAbstractAuthorInstitutionId (String abstractId, String authorId, String institutionId) {
		String where = KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "=?" +
				" AND " + KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + "=?" +
				" AND " + KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + "=?";
		Cursor c = db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
				where, new String[] {String.valueOf(abstractId), String.valueOf(authorId), String.valueOf(institutionId)},
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Rewrites the three ids of one link row by row id and returns true only if that row existed.
	 */
	public boolean updateAbsIntRow(long rowId, String abstractId, String authorId, String institutionId) {
		String where = KEY_ABSTRACT_INSTITUTION_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID, abstractId);
		newValues.put(KEY_ABSTRACT_INSTITUTION_AUTHOR_ID, authorId);
		newValues.put(KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID, institutionId);
		return db.update(ABS_INS_TABLE, newValues, where, null) != 0;
	}
}
