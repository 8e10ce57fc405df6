/*
 * Stores event, disabled-module and splash data in a local SQLite database named EventDb, which
 * has three tables. An instance wraps a private SQLiteOpenHelper subclass that creates the tables
 * on first use and drops and recreates them whenever the schema version changes. Call open to get
 * the writable database before any insert, query, update or delete; close releases it. Column-name
 * constants feed both the create statements and the ContentValues that are written. The projection
 * arrays fix the order of cursor columns that the index constants refer to. Query methods return
 * cursors already moved to their first row, and callers read and close them.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each instance holds its own helper and database reference. The reference stays null until open
 * runs, so any data method called before open throws a NullPointerException.
 */
public class EventDBAdapter {
	//column index for Events table
	public static final int COL_ROWID = 0;
	/**
	 * These are positions within cursors built from ALL_KEYS, not positions in the table. Each
	 * value equals the index of the matching key in ALL_KEYS: COL_EVENT_ATTENDEE_PHOTO is 19
	 * because attendeePhoto is the twentieth entry there. Reordering ALL_KEYS without renumbering
	 * these makes getString(COL_...) read a different column.
	 */
	public static final int COL_EVENT_ID = 1;
	public static final int COL_DETECT_IBEACON = 2;
	public static final int COL_IBEACON_RANGE_FREQ = 3;
	public static final int COL_EVENT_TITLE = 4;
	public static final int COL_EVENT_LOCATION = 5;
	public static final int COL_EVENT_START_DATE = 6;
	public static final int COL_EVENT_END_DATE = 7;
	public static final int COL_EVENT_ICON = 8;
	public static final int COL_EVENT_BANNER = 9;
	public static final int COL_EVENT_ATTENDEE_ID = 10;
	public static final int COL_EVENT_ATTENDEE_FIRSTNAME = 11;
	public static final int COL_EVENT_ATTENDEE_MIDDLENAME = 12;
	public static final int COL_EVENT_ATTENDEE_LASTNAME = 13;
	public static final int COL_EVENT_ATTENDEE_USERNAME = 14;
	public static final int COL_EVENT_ATEENDEE_COMPANY_NAME = 15;
	public static final int COL_EVENT_ATTENDEE_COUNTRY = 16;
	public static final int COL_EVENT_ATTENDEE_REG_TYPE = 17;
	public static final int COL_EVENT_ATTENDEE_ATTENDEE_CODE = 18;
	public static final int COL_EVENT_ATTENDEE_PHOTO = 19;
	public static final int COL_EVENT_HOME_PAGE = 20;
	public static final int COL_EVENT_WEBSITE = 21;
	public static final int COL_EVENT_SOCIAL_MATCHING_SEND_REQUEST = 22;
	public static final int COL_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST = 23;
	public static final int COL_EVENT_AR_FILE_ID = 24;
	public static final int COL_EVENT_AR_FILE_PATH = 25;
	public static final int COL_EVENT_AR_TIMESTAMP = 26;
	public static final int COL_EVENT_LONGITUDE = 27;
	public static final int COL_EVENT_LATITUDE = 28;
	public static final int COL_EVENT_PLACE_NAME = 29;
	public static final int COL_EVENT_THEME_COLOR = 30;
	public static final int COL_EVENT_BACKGROUND_IMAGE = 31;
	public static final int COL_EVENT_SOCIAL_MEDIA = 32;
	public static final int COL_EVENT_ASK_QUESTION_AS_ANONYMOUS = 33;
	public static final int COL_EVENT_ATTENDEE_BADGE_NAME = 34;
	public static final int COL_EVENT_VISIBILITY = 35;
	public static final int COL_LOGIN_ELEAD = 36;

	//column index for Disable Modules table
	public static final int COL_DISABLE_MODULE_ROWID = 0;
	/**
	 * Positions in cursors projected with ALL_DISABLE_KEYS, in that array's order.
	 */
	public static final int COL_DISABLE_MODULE_EVNET_ID = 1;
	public static final int COL_DISABLE_MODULE_ID = 2;
	public static final int COL_DISABLE_MODULE_NAME = 3;

	//column index for SPLASH table
	public static final int COL_SPLASH_ROWID = 0;
	/**
	 * Positions in cursors projected with ALL_SPLASH_KEYS. The time-out at index 3 is the only
	 * column declared integer in the splash table.
	 */
	public static final int COL_SPLASH_BRANDING_ID = 1;
	public static final int COL_SPLASH_IMAGE_URL = 2;
	public static final int COL_SPLASH_TIME_OUT = 3;

	//Events Table Columns names
	public static final String KEY_ROWID = "_id";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_DETECT_IBEACON = "detect_ibeacon";
	public static final String KEY_IBEACON_RANGE_FREQ = "ibeacon_range_freq";

	public static final String KEY_EVENT_TITLE = "event_title";
	public static final String KEY_EVENT_LOCATION = "event_location";
	public static final String KEY_EVENT_START_DATE = "event_start_date";
	public static final String KEY_EVENT_END_DATE = "event_end_date";
	public static final String KEY_EVENT_ICON = "event_icon";
	public static final String KEY_EVENT_BANNER = "event_banner";
	public static final String KEY_EVENT_ATTENDEE_ID = "eventAttendeeID";
	public static final String KEY_EVENT_ATTENDEE_FIRSTNAME = "attendeeFirstName";
	public static final String KEY_EVENT_ATTENDEE_MIDDLENAME = "attendeeMiddleName";
	public static final String KEY_EVENT_ATTENDEE_LASTNAME = "attendeeLastName";
	public static final String KEY_EVENT_ATTENDEE_USERNAME = "attendeeUsername";
	public static final String KEY_EVENT_ATEENDEE_COMPANY_NAME = "attendeeCompanyName";
	public static final String KEY_EVENT_ATTENDEE_COUNTRY = "attendeeCountry";
	public static final String KEY_EVENT_ATTENDEE_REG_TYPE = "attendeeRegType";
	public static final String KEY_EVENT_ATTENDEE_ATTENDEE_CODE = "attendeeCode";
	public static final String KEY_EVENT_HOME_PAGE = "event_home_page";
	public static final String KEY_EVENT_WEBSITE = "event_website";
	public static final String KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST = "sendRequestInSocialMatching";
	public static final String KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST = "receiveRequestInSocialMatching";
	public static final String KEY_EVENT_AR_FILE_ID = "event_ar_file_id";
	public static final String KEY_EVENT_AR_FILE_PATH = "event_ar_file";
	public static final String KEY_EVENT_AR_TIMESTAMP = "event_ar_time_stamp";
	public static final String KEY_EVENT_LONGITUDE = "event_longitude";
	public static final String KEY_EVENT_LATITUDE = "event_latitude";
	public static final String KEY_EVENT_PLACE_NAME = "event_place_name";
	public static final String KEY_EVENT_THEME_COLOR = "event_theme_color";
	public static final String KEY_EVENT_BACKGROUND_IMAGE = "event_background_image";
	public static final String KEY_EVENT_ATTENDEE_PHOTO = "attendeePhoto";
	public static final String KEY_EVENT_SOCIAL_MEDIA = "event_social_media";
	public static final String KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS = "event_ask_question_as_anonymous";
	public static final String KEY_EVENT_ATTENDEE_BADGE_NAME = "attendee_badge_name";
	public static final String KEY_EVENT_VISIBILITY = "visibility";
	public static final String KEY_LOGIN_ELEAD = "login_elead";
	/**
	 * Projection for every event query. Its order defines what the COL_ indices mean, and it
	 * currently agrees with the create statement. A new column has to appear here, in the create
	 * SQL, in insertRow and in updateRow, and needs a COL_ index equal to its position in this
	 * array.
	 */
	public static final String[] ALL_KEYS = new String[]{KEY_ROWID, KEY_EVENT_ID, KEY_DETECT_IBEACON, KEY_IBEACON_RANGE_FREQ, KEY_EVENT_TITLE, KEY_EVENT_LOCATION, KEY_EVENT_START_DATE, KEY_EVENT_END_DATE, KEY_EVENT_ICON, KEY_EVENT_BANNER, KEY_EVENT_ATTENDEE_ID, KEY_EVENT_ATTENDEE_FIRSTNAME, KEY_EVENT_ATTENDEE_MIDDLENAME, KEY_EVENT_ATTENDEE_LASTNAME, KEY_EVENT_ATTENDEE_USERNAME, KEY_EVENT_ATEENDEE_COMPANY_NAME, KEY_EVENT_ATTENDEE_COUNTRY, KEY_EVENT_ATTENDEE_REG_TYPE, KEY_EVENT_ATTENDEE_ATTENDEE_CODE, KEY_EVENT_ATTENDEE_PHOTO, KEY_EVENT_HOME_PAGE, KEY_EVENT_WEBSITE, KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST, KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST, KEY_EVENT_AR_FILE_ID, KEY_EVENT_AR_FILE_PATH, KEY_EVENT_AR_TIMESTAMP, KEY_EVENT_LONGITUDE, KEY_EVENT_LATITUDE, KEY_EVENT_PLACE_NAME, KEY_EVENT_THEME_COLOR, KEY_EVENT_BACKGROUND_IMAGE, KEY_EVENT_SOCIAL_MEDIA, KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS, KEY_EVENT_ATTENDEE_BADGE_NAME, KEY_EVENT_VISIBILITY, KEY_LOGIN_ELEAD};

	//Disable Module Table Columns names
	public static final String KEY_DISABLE_MODULE_ROWID = "_id_disable_module";
	public static final String KEY_DISABLE_MODULE_EVNET_ID = "disable_module_event_id";
	public static final String KEY_DISABLE_MODULE_ID = "disable_module_id";
	public static final String KEY_DISABLE_MODULE_NAME = "disable_module_name";
	/**
	 * Projection for disabled-module queries, in the order the COL_DISABLE_MODULE_ indices assume.
	 */
	public static final String[] ALL_DISABLE_KEYS = new String[]{KEY_DISABLE_MODULE_ROWID, KEY_DISABLE_MODULE_EVNET_ID, KEY_DISABLE_MODULE_ID, KEY_DISABLE_MODULE_NAME};

	//SPLASH Table Columns names
	public static final String KEY_SPLASH_ROWID = "_id_splash";
	public static final String KEY_SPLASH_BRANDING_ID = "branding_id";
	public static final String KEY_SPLASH_IMAGE_URL = "image_url";
	public static final String KEY_SPLASH_TIME_OUT = "time_out";
	/**
	 * Projection for splash queries, in the order the COL_SPLASH_ indices assume.
	 */
	public static final String[] ALL_SPLASH_KEYS = new String[]{KEY_SPLASH_ROWID, KEY_SPLASH_BRANDING_ID, KEY_SPLASH_IMAGE_URL, KEY_SPLASH_TIME_OUT};

	//DB info: name and version
	public static final String EVENT_DB_NAME = "EventDb";
	/**
	 * Changing this number makes the helper run onUpgrade on existing databases. That drops every
	 * table, so all stored events, disabled modules and splash rows are lost and the tables come
	 * back empty.
	 */
	public static final int EVENT_DB_VERSION = 13;

	//Table info: name and create SQL statement
	public static final String EVENT_DB_INFO_TABLE = "EventInfoTable";
	public static final String EVENT_DISABLE_MODULE_TABLE = "eventDisableModuleTable";
	public static final String EVENT_SPLASH_TABLE = "eventSplashTable";

	/**
	 * Every column except the key is declared not null. Passing null for any insertRow argument
	 * therefore makes the insert fail, and insert returns -1 instead of a row id.
	 */
	private static final String EVENT_DB_CREATE_SQL =
			"create table " + EVENT_DB_INFO_TABLE + " (" +
			KEY_ROWID + " integer primary key autoincrement, " +
			KEY_EVENT_ID + " text not null, " +
			KEY_DETECT_IBEACON + " string not null, " +
			KEY_IBEACON_RANGE_FREQ + " string not null, " +
			KEY_EVENT_TITLE + " string not null, " +
			KEY_EVENT_LOCATION + " string not null, " +
			KEY_EVENT_START_DATE + " string not null, " +
			KEY_EVENT_END_DATE + " string not null, " +
			KEY_EVENT_ICON + " string not null, " +
			KEY_EVENT_BANNER + " string not null, " +
			KEY_EVENT_ATTENDEE_ID + " string not null, " +
			KEY_EVENT_ATTENDEE_FIRSTNAME + " string not null, " +
			KEY_EVENT_ATTENDEE_MIDDLENAME + " string not null, " +
			KEY_EVENT_ATTENDEE_LASTNAME + " string not null, " +
			KEY_EVENT_ATTENDEE_USERNAME + " string not null, " +
			KEY_EVENT_ATEENDEE_COMPANY_NAME + " string not null, " +
			KEY_EVENT_ATTENDEE_COUNTRY + " string not null, " +
			KEY_EVENT_ATTENDEE_REG_TYPE + " string not null, " +
			KEY_EVENT_ATTENDEE_ATTENDEE_CODE + " string not null, " +
			KEY_EVENT_ATTENDEE_PHOTO + " string not null, " +
			KEY_EVENT_HOME_PAGE + " string not null, " +
			KEY_EVENT_WEBSITE + " string not null, " +
			KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST + " string not null, " +
			KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST + " string not null, " +
			KEY_EVENT_AR_FILE_ID + " string not null, " +
			KEY_EVENT_AR_FILE_PATH + " string not null, " +
			KEY_EVENT_AR_TIMESTAMP + " string not null, " +
			KEY_EVENT_LONGITUDE + " string not null, " +
			KEY_EVENT_LATITUDE + " string not null, " +
			KEY_EVENT_PLACE_NAME + " string not null, " +
			KEY_EVENT_THEME_COLOR + " string not null, " +
			KEY_EVENT_BACKGROUND_IMAGE + " string not null, " +
			KEY_EVENT_SOCIAL_MEDIA + " string not null, " +
			KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS + " string not null, " +
			KEY_EVENT_ATTENDEE_BADGE_NAME + " string not null, " +
			KEY_EVENT_VISIBILITY + " string not null, " +
			KEY_LOGIN_ELEAD + " string not null" +
			" );";

	/**
	 * Disabled modules are tied to an event only through the stored event id string. No foreign
	 * key is declared, so deleting an event row leaves its module rows in place unless they are
	 * removed separately.
	 */
	private static final String EVENT_DISABLE_MODULE_CREATE_SQL =
			"create table " + EVENT_DISABLE_MODULE_TABLE + " (" +
			KEY_DISABLE_MODULE_ROWID + " integer primary key autoincrement, " +
			KEY_DISABLE_MODULE_EVNET_ID + " text not null, " +
			KEY_DISABLE_MODULE_ID + " string not null, " +
			KEY_DISABLE_MODULE_NAME + " string not null" +
			" );";

	/**
	 * There is no unique constraint on branding_id. Repeated inserts for the same id add further
	 * rows, and getSplashByBrandingId returns all of them.
	 */
	private static final String SPLASH_CREATE_SQL =
			"create table " + EVENT_SPLASH_TABLE + " (" +
			KEY_SPLASH_ROWID + " integer primary key autoincrement, " +
			KEY_SPLASH_BRANDING_ID + " text not null, " +
			KEY_SPLASH_IMAGE_URL + " string not null, " +
			KEY_SPLASH_TIME_OUT + " integer not null" +
			" );";

	private final static String TAG = "EventDBAdapter";

	//Variable to hold database instance
	private SQLiteDatabase db;
	//Database open/upgrade helper
	private DatabaseHelper eventDBHelper;

	/**
	 * Building the helper does not touch the file. The database is opened or created only when
	 * open calls getWritableDatabase.
	 */
	public EventDBAdapter(Context _context) {
		eventDBHelper = new DatabaseHelper(_context);
	}

	/**
	 * The first getWritableDatabase call may create the tables or rebuild them after a version
	 * change. Returning this lets callers chain open() onto construction.
	 */
	public EventDBAdapter open() {
		db = eventDBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database it opened. The db field keeps its old reference, so
	 * data calls fail after close until open is called again.
	 */
	public void close() {
		eventDBHelper.close();
	}

	/**
	 * Argument order differs from column order in places: social media comes right after website,
	 * and latitude comes before longitude. Each is put under its own key below, so callers must
	 * follow this parameter list, not ALL_KEYS. Returns the new _id, or -1 if the insert failed.
	 */
	public long insertRow(String _eventId, String _detectIBeacon, String _rangeFrequency, String _eventTitle, String _eventLocation, String _eventStartDate, String _eventEndDate,
						  String _eventIcon, String _eventBanner, String _eventAttendeeId, String _eventAttendeeFirstName, String _eventAttendeeMiddleName, String _eventAttendeeLastName,
						  String _eventAttendeeUserName, String _eventAttendeeCompanyName, String _eventAttendeeCountry, String _eventAttendeeRegType, String _eventAttendeeCode,
						  String _eventAttendeeHomePage, String _eventAttendeeWebsite, String _eventSocialMedia, String _eventAttendeeSocialMatchingSendRequest, String _eventAttendeeSocialMatchingReceiveRequest,
						  String _eventArFileId, String _eventArFilePath, String _eventArFileTimeStamp, String _eventLatitude, String _eventLongitude, String _eventPlaceName, String _eventThemeColor,
						  String _eventBackgroundImage, String _eventAttendeePhoto, String _eventBadgeName, String _eventVisibility, String _loginElead) {
		//Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EVENT_ID, _eventId);
		initialValues.put(KEY_DETECT_IBEACON, _detectIBeacon);
		initialValues.put(KEY_IBEACON_RANGE_FREQ, _rangeFrequency);
		initialValues.put(KEY_EVENT_TITLE, _eventTitle);
		initialValues.put(KEY_EVENT_LOCATION, _eventLocation);
		initialValues.put(KEY_EVENT_START_DATE, _eventStartDate);
		initialValues.put(KEY_EVENT_END_DATE, _eventEndDate);
		initialValues.put(KEY_EVENT_ICON, _eventIcon);
		initialValues.put(KEY_EVENT_BANNER, _eventBanner);
		initialValues.put(KEY_EVENT_ATTENDEE_ID, _eventAttendeeId);
		initialValues.put(KEY_EVENT_ATTENDEE_FIRSTNAME, _eventAttendeeFirstName);
		initialValues.put(KEY_EVENT_ATTENDEE_MIDDLENAME, _eventAttendeeMiddleName);
		initialValues.put(KEY_EVENT_ATTENDEE_LASTNAME, _eventAttendeeLastName);
		initialValues.put(KEY_EVENT_ATTENDEE_USERNAME, _eventAttendeeUserName);
		initialValues.put(KEY_EVENT_ATEENDEE_COMPANY_NAME, _eventAttendeeCompanyName);
		initialValues.put(KEY_EVENT_ATTENDEE_COUNTRY, _eventAttendeeCountry);
		initialValues.put(KEY_EVENT_ATTENDEE_REG_TYPE, _eventAttendeeRegType);
		initialValues.put(KEY_EVENT_ATTENDEE_ATTENDEE_CODE, _eventAttendeeCode);
		initialValues.put(KEY_EVENT_HOME_PAGE, _eventAttendeeHomePage);
		initialValues.put(KEY_EVENT_WEBSITE, _eventAttendeeWebsite);
		initialValues.put(KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST, _eventAttendeeSocialMatchingSendRequest);
		initialValues.put(KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST, _eventAttendeeSocialMatchingReceiveRequest);
		initialValues.put(KEY_EVENT_AR_FILE_ID, _eventArFileId);
		initialValues.put(KEY_EVENT_AR_FILE_PATH, _eventArFilePath);
		initialValues.put(KEY_EVENT_AR_TIMESTAMP, _eventArFileTimeStamp);
		initialValues.put(KEY_EVENT_LATITUDE, _eventLatitude);
		initialValues.put(KEY_EVENT_LONGITUDE, _eventLongitude);
		initialValues.put(KEY_EVENT_PLACE_NAME, _eventPlaceName);
		initialValues.put(KEY_EVENT_THEME_COLOR, _eventThemeColor);
		initialValues.put(KEY_EVENT_BACKGROUND_IMAGE, _eventBackgroundImage);
		initialValues.put(KEY_EVENT_ATTENDEE_PHOTO, _eventAttendeePhoto);
		initialValues.put(KEY_EVENT_SOCIAL_MEDIA, _eventSocialMedia);
		// New rows always start with the anonymous-question choice set to no. Only
		// updateQuestionAnonymousSelection changes it, because updateRow leaves that column alone.
		initialValues.put(KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS, "no");
		initialValues.put(KEY_EVENT_ATTENDEE_BADGE_NAME, _eventBadgeName);
		initialValues.put(KEY_EVENT_VISIBILITY, _eventVisibility);
		initialValues.put(KEY_LOGIN_ELEAD, _loginElead);

		return db.insert(EVENT_DB_INFO_TABLE, null, initialValues);
	}

	/**
	 * The key is a long concatenated into the clause, so nothing needs binding. Returns true when
	 * a row matched and false for an unknown id.
	 */
	public boolean deleteRow(long _rowIndex) {
		String where = KEY_ROWID + "=" + _rowIndex;
		return db.delete(EVENT_DB_INFO_TABLE, where, null) != 0;
	}

	/**
	 * Clears events and disabled modules together but leaves the splash table, so splash data
	 * survives this reset.
	 */
	public void deleteAllItem() {
		db.delete(EVENT_DB_INFO_TABLE, null, null);
		db.delete(EVENT_DISABLE_MODULE_TABLE, null, null);
	}

	/**
	 * Removes event rows one at a time through deleteRow. The result matches the first delete in
	 * deleteAllItem, but disabled modules are not touched.
	 */
	public void deleteAll() {
		Cursor c = getAllRows();
		// getColumnIndexOrThrow gives the cursor position of _id, which is 0 here because ALL_KEYS
		// starts with it. It throws if the projection lacked that column.
		long rowId = c.getColumnIndexOrThrow(KEY_ROWID);
		// moveToFirst returns false on an empty table, so the loop body never runs and the cursor
		// is just closed.
		if (c.moveToFirst()) {
			do {
				deleteRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * DISTINCT cannot merge any rows, because each row carries its unique _id in the projection.
	 * The cursor is left on the first row; on an empty table it has no current row, so check
	 * getCount before reading.
	 */
	public Cursor getAllRows() {
		//string array of strings for column names
		String[] columns = ALL_KEYS;
		Cursor c = db.query(true, EVENT_DB_INFO_TABLE,
				columns, null, null, null,
				null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Matches at most one row because _id is the primary key. An unknown index gives an empty
	 * cursor.
	 */
	public Cursor getRow(long _rowIndex) {
		String where = KEY_ROWID + "=" + _rowIndex;
		Cursor c = db.query(true, EVENT_DB_INFO_TABLE,
				ALL_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * The id is bound as a parameter, so ids containing quotes need no escaping. More than one row
	 * matches if the same event id was inserted twice, and the cursor then starts on whichever row
	 * the query returns first.
	 */
	public Cursor getRowByEventId(String _eventId) {
		// a null id stays unbound and matches no row
		String where = KEY_EVENT_ID + "=?";
		String[] whereArgs = _eventId == null ? null : new String[]{_eventId};
		Cursor c = db.query(true, EVENT_DB_INFO_TABLE,
				ALL_KEYS, where, whereArgs,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Changes only the anonymous-question column of one row, leaving every other field as
	 * insertRow or updateRow wrote it. Returns true when the row existed.
	 */
	public boolean updateQuestionAnonymousSelection(long _rowIndex, String _selection) {
		String where = KEY_ROWID + "=" + _rowIndex;
		ContentValues newValueToSet = new ContentValues();
		newValueToSet.put(KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS, _selection);
		return db.update(EVENT_DB_INFO_TABLE, newValueToSet, where, null) != 0;
	}

	/**
	 * Rewrites every column except _id and the anonymous-question choice, which is kept. The
	 * parameter order has the same quirks as insertRow.
	 */
	public boolean updateRow(long _rowIndex, String _eventId, String _detectIBeacon, String _rangeFrequency, String _eventTitle, String _eventLocation, String _eventStartDate, String _eventEndDate,
							 String _eventIcon, String _eventBanner, String _eventAttendeeId, String _eventAttendeeFirstName, String _eventAttendeeMiddleName, String _eventAttendeeLastName,
							 String _eventAttendeeUserName, String _eventAttendeeCompanyName, String _eventAttendeeCountry, String _eventAttendeeRegType, String _eventAttendeeCode, String _eventAttendeeHomePage,
							 String _eventAttendeeWebsite, String _eventSocialMedia, String _eventAttendeeSocialMatchingSendRequest, String _eventAttendeeSocialMatchingReceiveRequest,
							 String _eventArFileId, String _eventArFilePath, String _eventArFileTimeStamp, String _eventLatitude, String _eventLongitude, String _eventPlaceName, String _eventThemeColor,
							 String _eventBackgroundImage, String _eventAttendeePhoto, String _eventBadgeName, String _eventVisibility, String _loginElead) {
		String where = KEY_ROWID + "=" + _rowIndex;
		ContentValues newValueToSet = new ContentValues();
		newValueToSet.put(KEY_EVENT_ID, _eventId);
		newValueToSet.put(KEY_DETECT_IBEACON, _detectIBeacon);
		newValueToSet.put(KEY_IBEACON_RANGE_FREQ, _rangeFrequency);
		newValueToSet.put(KEY_EVENT_TITLE, _eventTitle);
		newValueToSet.put(KEY_EVENT_LOCATION, _eventLocation);
		newValueToSet.put(KEY_EVENT_START_DATE, _eventStartDate);
		newValueToSet.put(KEY_EVENT_END_DATE, _eventEndDate);
		newValueToSet.put(KEY_EVENT_ICON, _eventIcon);
		newValueToSet.put(KEY_EVENT_BANNER, _eventBanner);
		newValueToSet.put(KEY_EVENT_ATTENDEE_ID, _eventAttendeeId);
		newValueToSet.put(KEY_EVENT_ATTENDEE_FIRSTNAME, _eventAttendeeFirstName);
		newValueToSet.put(KEY_EVENT_ATTENDEE_MIDDLENAME, _eventAttendeeMiddleName);
		newValueToSet.put(KEY_EVENT_ATTENDEE_LASTNAME, _eventAttendeeLastName);
		newValueToSet.put(KEY_EVENT_ATTENDEE_USERNAME, _eventAttendeeUserName);
		newValueToSet.put(KEY_EVENT_ATEENDEE_COMPANY_NAME, _eventAttendeeCompanyName);
		newValueToSet.put(KEY_EVENT_ATTENDEE_COUNTRY, _eventAttendeeCountry);
		newValueToSet.put(KEY_EVENT_ATTENDEE_REG_TYPE, _eventAttendeeRegType);
		newValueToSet.put(KEY_EVENT_ATTENDEE_ATTENDEE_CODE, _eventAttendeeCode);
		newValueToSet.put(KEY_EVENT_HOME_PAGE, _eventAttendeeHomePage);
		newValueToSet.put(KEY_EVENT_WEBSITE, _eventAttendeeWebsite);
		newValueToSet.put(KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST, _eventAttendeeSocialMatchingSendRequest);
		newValueToSet.put(KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST, _eventAttendeeSocialMatchingReceiveRequest);
		newValueToSet.put(KEY_EVENT_AR_FILE_ID, _eventArFileId);
		newValueToSet.put(KEY_EVENT_AR_FILE_PATH, _eventArFilePath);
		newValueToSet.put(KEY_EVENT_AR_TIMESTAMP, _eventArFileTimeStamp);
		newValueToSet.put(KEY_EVENT_LATITUDE, _eventLatitude);
		newValueToSet.put(KEY_EVENT_LONGITUDE, _eventLongitude);
		newValueToSet.put(KEY_EVENT_PLACE_NAME, _eventPlaceName);
		newValueToSet.put(KEY_EVENT_THEME_COLOR, _eventThemeColor);
		newValueToSet.put(KEY_EVENT_BACKGROUND_IMAGE, _eventBackgroundImage);
		newValueToSet.put(KEY_EVENT_ATTENDEE_PHOTO, _eventAttendeePhoto);
		newValueToSet.put(KEY_EVENT_SOCIAL_MEDIA, _eventSocialMedia);
		newValueToSet.put(KEY_EVENT_ATTENDEE_BADGE_NAME, _eventBadgeName);
		newValueToSet.put(KEY_EVENT_VISIBILITY, _eventVisibility);
		newValueToSet.put(KEY_LOGIN_ELEAD, _loginElead);

		// update returns the number of rows changed, so false means no row had this _id.
		return db.update(EVENT_DB_INFO_TABLE, newValueToSet, where, null) != 0;
	}

	/**
	 * Nothing checks for an existing row with the same event and module ids, so repeated calls add
	 * duplicates. Returns the new key, or -1 on failure.
	 */
	public long insertDisableModuleRow(String _moduleEventId, String _moduleId, String _moduleName) {
		//Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DISABLE_MODULE_EVNET_ID, _moduleEventId);
		initialValues.put(KEY_DISABLE_MODULE_ID, _moduleId);
		initialValues.put(KEY_DISABLE_MODULE_NAME, _moduleName);

		return db.insert(EVENT_DISABLE_MODULE_TABLE, null, initialValues);
	}

	public void deleteAllDisableModuleRecord() {
		// Same effect as the second delete in deleteAllItem, but issued as raw SQL, so no count of
		// removed rows comes back.
		db.execSQL("delete from " + EVENT_DISABLE_MODULE_TABLE);
	}

	/**
	 * Keyed by _id_disable_module, not by event id. Returns true when a row was removed.
	 */
	public boolean deleteDisableModuleRow(long _rowIndex) {
		String where = KEY_DISABLE_MODULE_ROWID + "=" + _rowIndex;
		return db.delete(EVENT_DISABLE_MODULE_TABLE, where, null) != 0;
	}

	/**
	 * Returns module rows for every event together. getDisableModuleRowByEventId narrows the
	 * result to one event.
	 */
	public Cursor getAllDisableModuleRows() {
		//string array of strings for column names
		String[] columns = ALL_DISABLE_KEYS;
		Cursor c = db.query(true, EVENT_DISABLE_MODULE_TABLE,
				columns, null, null, null,
				null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getDisableModuleRow(long _rowIndex) {
		String where = KEY_DISABLE_MODULE_ROWID + "=" + _rowIndex;
		Cursor c = db.query(true, EVENT_DISABLE_MODULE_TABLE,
				ALL_DISABLE_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Returns every module row stored under that event id, positioned on the first. An event with
	 * none gives an empty cursor.
	 */
	public Cursor getDisableModuleRowByEventId(String _evnetId) {
		// a null id stays unbound and matches no row
		String where = KEY_DISABLE_MODULE_EVNET_ID + "=?";
		String[] whereArgs = _evnetId == null ? null : new String[]{_evnetId};
		Cursor c = db.query(true, EVENT_DISABLE_MODULE_TABLE,
				ALL_DISABLE_KEYS, where, whereArgs,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Overwrites all three stored fields of the row with that _id_disable_module key. Returns true
	 * when the row existed.
	 */
	public boolean updateDisableModuleRow(long _rowIndex, String _moduleEventId, String _moduleId, String _moduleName) {
		String where = KEY_DISABLE_MODULE_ROWID + "=" + _rowIndex;
		ContentValues newValueToSet = new ContentValues();
		newValueToSet.put(KEY_DISABLE_MODULE_EVNET_ID, _moduleEventId);
		newValueToSet.put(KEY_DISABLE_MODULE_ID, _moduleId);
		newValueToSet.put(KEY_DISABLE_MODULE_NAME, _moduleName);

		return db.update(EVENT_DISABLE_MODULE_TABLE, newValueToSet, where, null) != 0;
	}

	/**
	 * The time-out is stored as an integer. No splash delete exists here, so rows are changed
	 * through updateSplashRow and removed only when a version change rebuilds the tables.
	 */
	public long insertSplashRow(String _brandingId, String _imageUrl, int _timeOut) {
		//Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPLASH_BRANDING_ID, _brandingId);
		initialValues.put(KEY_SPLASH_IMAGE_URL, _imageUrl);
		initialValues.put(KEY_SPLASH_TIME_OUT, _timeOut);

		return db.insert(EVENT_SPLASH_TABLE, null, initialValues);
	}

	/**
	 * Splash rows are found by branding id, not by row key. The key that updateSplashRow needs is
	 * read from column COL_SPLASH_ROWID of this cursor.
	 */
	public Cursor getSplashByBrandingId(String _brandingId) {
		// a null id stays unbound and matches no row
		String where = KEY_SPLASH_BRANDING_ID + "=?";
		String[] whereArgs = _brandingId == null ? null : new String[]{_brandingId};
		Cursor c = db.query(true, EVENT_SPLASH_TABLE,
				ALL_SPLASH_KEYS, where, whereArgs,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Rewrites the branding id, image URL and time-out of the row with that _id_splash key.
	 * Returns false when no row has it.
	 */
	public boolean updateSplashRow(long _rowIndex, String _branding, String _imageUrl, int _timeOut) {
		String where = KEY_SPLASH_ROWID + "=" + _rowIndex;
		ContentValues newValueToSet = new ContentValues();
		newValueToSet.put(KEY_SPLASH_BRANDING_ID, _branding);
		newValueToSet.put(KEY_SPLASH_IMAGE_URL, _imageUrl);
		newValueToSet.put(KEY_SPLASH_TIME_OUT, _timeOut);

		return db.update(EVENT_SPLASH_TABLE, newValueToSet, where, null) != 0;
	}

	/**
	 * Supplies the database name and version. SQLiteOpenHelper compares the stored version with
	 * EVENT_DB_VERSION and calls onCreate or onUpgrade during getWritableDatabase.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, EVENT_DB_NAME, null, EVENT_DB_VERSION);
		}

		/**
		 * Runs when the file has no schema yet. All three tables are created together, so every
		 * query method finds its table.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(EVENT_DB_CREATE_SQL);
			_db.execSQL(EVENT_DISABLE_MODULE_CREATE_SQL);
			_db.execSQL(SPLASH_CREATE_SQL);
		}

		/**
		 * Ignores which versions are involved: any change drops all three tables, and onCreate
		 * then rebuilds them empty, so no data is migrated. IF EXISTS keeps a drop from failing
		 * when an older schema never had that table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			//destroy old database:
			_db.execSQL("DROP TABLE IF EXISTS " + EVENT_DB_INFO_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + EVENT_DISABLE_MODULE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + EVENT_SPLASH_TABLE);
			//recreate database:
			onCreate(_db);
		}
	}
}
