/*
 * Keeps a local SQLite table of beacons, each row pairing a beacon's id, type, identifiers and
 * coordinates with the push notification it triggers, an attendee, and delivery bookkeeping. A
 * caller constructs the adapter, calls open, then uses insert, query, update and delete methods
 * keyed by the autoincrement row id, and calls close at the end. insertBeaconRow starts the pushed
 * counter at "0"; updatePushedTime and updateBeaconRowSentTime each change one bookkeeping column,
 * while updateBeaconRow rewrites every other data column and leaves those two as they are. Query
 * methods return cursors already moved to the first row, which the caller must close.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IBeaconsDBAdapter {
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_BEACON_ID = "beacon_id";
	public static final String KEY_BACKGROUND_MONITORING = "background_monitoring";
	public static final String KEY_REQUIRED_DISTANCE = "required_distance";
	public static final String KEY_BEACON_TYPE = "beacon_type";
	public static final String KEY_BEACON_UUID = "beacon_uuid";
	/**
	 * The column text must equal the name in BEACON_DB_CREATE_SQL exactly, since ContentValues
	 * address columns by it.
	 */
	public static final String KEY_BEACON_MAJOR = "becon_major";
	public static final String KEY_BEACON_MINOR = "beacon_minor";
	public static final String KEY_BEACON_COORDINATE_X = "beacon_coordinate_x";
	public static final String KEY_BEACON_COORDINATE_Y = "beacon_coordinate_y";
	public static final String KEY_PUSH_NOTIFICATION_ID = "push_notification_id";
	public static final String KEY_PUSH_NOTIFICATION_TITLE = "push_notification_title";
	public static final String KEY_PUSH_NOTIFICATION_DETAIL = "push_notification_detail";
	public static final String KEY_PUSh_NOTIFICATION_ACTION = "push_notification_action";
	
	public static final String KEY_EVENT_ATTENDEE_ID = "event_attendee_id";
	
	public static final String KEY_EVENT_ATTENDEE_FULLNAME = "event_attendee_fullname";
	/**
	 * The only integer data column; it holds the long passed to insertBeaconRow or
	 * updateBeaconRowSentTime.
	 */
	public static final String KEY_NOTIFICATION_SENT_TIME = "notification_sent_time";

	public static final String KEY_PUSH_NOTIFICATION_STATUS = "push_notification_status";
	public static final String KEY_PUSH_NOTIFICATION_TOTAL_TO_PUSH = "push_notification_total_to_push";
	public static final String KEY_PUSH_NOTIFICATION_INTERVAL_TYPE = "push_notification_interval_type";
	public static final String KEY_PUSH_NOTIFICATION_INTERVAL = "push_notification_interval";
	/**
	 * Stored as text and set to "0" on insert; only updatePushedTime changes it afterwards.
	 */
	public static final String KEY_PUSH_NOTIFICATION_TIME_HAS_PUSHED = "push_notification_time_has_pushed";
	
	public static final String KEY_BEACON_ROWID = "_row_id_Beacon";
	
	/**
	 * Each COL_ index is a position in ALL_BEACON_KEYS, so COL_NOTIFICATION_SENT_TIME = 17 reads
	 * notification_sent_time with cursor.getLong; change both together.
	 */
	public static final int COL_BEACON_ROWID = 0;
	public static final int COL_EVENT_ID = 1;
	public static final int COL_BEACON_ID = 2;
	public static final int COL_BACKGROUND_MONITORING = 3;
	public static final int COL_REQUIRED_DISTANCE = 4;
	public static final int COL_BEACON_TYPE = 5;
	public static final int COL_BEACON_UUID = 6;
	public static final int COL_BEACON_MAJOR = 7;
	public static final int COL_BEACON_MINOR = 8;
	public static final int COL_BEACON_COORDINATE_X = 9;
	public static final int COL_BEACON_COORDINATE_Y = 10;
	public static final int COL_PUSH_NOTIFICATION_ID = 11;
	public static final int COL_PUSH_NOTIFICATION_TITLE = 12;
	public static final int COL_PUSH_NOTIFICATION_DETAIL = 13;
	public static final int COL_PUSh_NOTIFICATION_ACTION = 14;
	public static final int COL_EVENT_ATTENDEE_ID = 15;
	public static final int COL_EVENT_ATTENDEE_FULLNAME = 16;
	public static final int COL_NOTIFICATION_SENT_TIME = 17;
	public static final int COL_PUSH_NOTIFICATION_STATUS = 18;
	public static final int COL_PUSH_NOTIFICATION_TOTAL_TO_PUSH = 19;
	public static final int COL_PUSH_NOTIFICATION_INTERVAL_TYPE = 20;
	public static final int COL_PUSH_NOTIFICATION_INTERVAL = 21;
	public static final int COL_PUSH_NOTIFICATION_TIME_HAS_PUSHED = 22;
	
	public static final String[] ALL_BEACON_KEYS = new String[] {
			KEY_BEACON_ROWID, KEY_EVENT_ID, KEY_BEACON_ID,  KEY_BACKGROUND_MONITORING,
			KEY_REQUIRED_DISTANCE, KEY_BEACON_TYPE, KEY_BEACON_UUID, KEY_BEACON_MAJOR,
			KEY_BEACON_MINOR, KEY_BEACON_COORDINATE_X, KEY_BEACON_COORDINATE_Y, KEY_PUSH_NOTIFICATION_ID, 
			KEY_PUSH_NOTIFICATION_TITLE, KEY_PUSH_NOTIFICATION_DETAIL, KEY_PUSh_NOTIFICATION_ACTION,
			KEY_EVENT_ATTENDEE_ID, KEY_EVENT_ATTENDEE_FULLNAME, KEY_NOTIFICATION_SENT_TIME, KEY_PUSH_NOTIFICATION_STATUS,
			KEY_PUSH_NOTIFICATION_TOTAL_TO_PUSH, KEY_PUSH_NOTIFICATION_INTERVAL_TYPE, KEY_PUSH_NOTIFICATION_INTERVAL,
			KEY_PUSH_NOTIFICATION_TIME_HAS_PUSHED};

	public static final String BEACON_TABLE = "beaconTable";

	/**
	 * Raising this number makes onUpgrade drop the table on the next open, discarding every stored
	 * beacon.
	 */
	public static final int BEACON_DB_VERSION = 3;
	public static final String BEACON_DB_NAME = "beacon_Db";
	
	/**
	 * Every data column is NOT NULL, so each insert must supply all 22 values; insertBeaconRow
	 * does so by adding the pushed counter itself.
	 */
	private static final String BEACON_DB_CREATE_SQL = "create table "
			+ BEACON_TABLE + " (_row_id_Beacon integer primary key autoincrement, "
			+ "event_id string not null, " + "beacon_id string not null, "
			+ "background_monitoring string not null, " + "required_distance string not null, "
			+ "beacon_type string not null, " + "beacon_uuid string not null, "
			+ "becon_major string not null, " + "beacon_minor string not null, "
			+ "beacon_coordinate_x string not null, " + "beacon_coordinate_y string not null, "
			+ "push_notification_id string not null, " + "push_notification_title string not null, "
			+ "push_notification_detail string not null, " + "push_notification_action string not null, "
			+ "event_attendee_id string not null, " + "event_attendee_fullname string not null, "
			+ "notification_sent_time integer not null, " + "push_notification_status string not null, "
			+ "push_notification_total_to_push string not null, " + "push_notification_interval_type string not null, "
			+ "push_notification_interval string not null, " + "push_notification_time_has_pushed string not null "
			+ ");";
	
	
	private final Context context;
	private DatabaseHelper beaconDBHelper;
	/**
	 * Null until open runs; shared by every method of the adapter.
	 */
	private SQLiteDatabase db;
	private static final String TAG = "IBeaconsDBAdapter";
	
	public IBeaconsDBAdapter(Context ctx) {
		this.context = ctx;
		beaconDBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Must be called before any other method; the first call creates the database file and table
	 * through DatabaseHelper.onCreate.
	 */
	public IBeaconsDBAdapter open() {
		db = beaconDBHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the helper's database; open must be called again before further use.
	 */
	public void close() {
		beaconDBHelper.close();
	}
	
	/**
	 * Takes 21 caller values and adds the pushed counter, filling all 22 data columns. Returns the
	 * new row id, or -1 when SQLiteDatabase.insert fails, for instance on a null argument.
	 */
	public long insertBeaconRow(String eventId, String beaconId, String backgroundMonitoring,
			String requiredDistance, String beaconType, String beaconUUID, String beaconMajor,
			String beaconMinor, String beaconCoorX, String beaconCoorY, String pushNotificationId,
			String pushNotificationTitle, String pushNotificationDetail, 
			String pushNotificationAction, String eventAttendeeId, String eventAttendeeFullname,
			long notificationSenTime, String pushNotificationStatus, String pushNotificationTotalToPush,
			String pushNotificationIntervalType, String pushNotificationInterval) {
		
		ContentValues initialVals = new ContentValues();
		initialVals.put(KEY_EVENT_ID, eventId);
		initialVals.put(KEY_BEACON_ID, beaconId);
		initialVals.put(KEY_BACKGROUND_MONITORING, backgroundMonitoring);
		initialVals.put(KEY_REQUIRED_DISTANCE, requiredDistance);
		initialVals.put(KEY_BEACON_TYPE, beaconType);
		initialVals.put(KEY_BEACON_UUID, beaconUUID);
		initialVals.put(KEY_BEACON_MAJOR, beaconMajor);
		initialVals.put(KEY_BEACON_MINOR, beaconMinor);
		initialVals.put(KEY_BEACON_COORDINATE_X, beaconCoorX);
		initialVals.put(KEY_BEACON_COORDINATE_Y, beaconCoorY);
		initialVals.put(KEY_PUSH_NOTIFICATION_ID, pushNotificationId);
		initialVals.put(KEY_PUSH_NOTIFICATION_TITLE, pushNotificationTitle);
		initialVals.put(KEY_PUSH_NOTIFICATION_DETAIL, pushNotificationDetail);
		initialVals.put(KEY_PUSh_NOTIFICATION_ACTION, pushNotificationAction);
		initialVals.put(KEY_EVENT_ATTENDEE_ID, eventAttendeeId);
		initialVals.put(KEY_EVENT_ATTENDEE_FULLNAME, eventAttendeeFullname);
		initialVals.put(KEY_NOTIFICATION_SENT_TIME, notificationSenTime);
		initialVals.put(KEY_PUSH_NOTIFICATION_STATUS, pushNotificationStatus);
		initialVals.put(KEY_PUSH_NOTIFICATION_TOTAL_TO_PUSH, pushNotificationTotalToPush);
		initialVals.put(KEY_PUSH_NOTIFICATION_INTERVAL_TYPE, pushNotificationIntervalType);
		initialVals.put(KEY_PUSH_NOTIFICATION_INTERVAL, pushNotificationInterval);
		// A new row starts with zero pushes; updatePushedTime raises it later.
		initialVals.put(KEY_PUSH_NOTIFICATION_TIME_HAS_PUSHED, "0");
		
		
		return db.insert(BEACON_TABLE, null, initialVals);
	}
	
	/**
	 * One DELETE statement without a filter removes every beacon row.
	 */
	public void deleteAllItem() {
		db.delete(BEACON_TABLE, null, null);
	}
	
	/**
	 * Deletes by primary key; true only when a row with that id existed.
	 */
	public boolean deleteBeaconRow(long rowId) {
		String where = KEY_BEACON_ROWID + "=" + rowId;
		return db.delete(BEACON_TABLE, where, null) != 0;
	}

	/**
	 * Reaches the same end state as deleteAllItem but issues one DELETE per row.
	 * getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks the row id
	 * column.
	 */
	public void deleteAllBeacon() {
		Cursor cursor = getAllBeaconRows();
		long rowId;
		int rowIdCol = cursor.getColumnIndexOrThrow(KEY_BEACON_ROWID);
		// Re-positions the cursor even though the query already moved it; on an empty table this
		// returns false and the loop body never runs.
		if(cursor.moveToFirst()) {
			do {
				rowId = cursor.getLong(rowIdCol);
				deleteBeaconRow(rowId);
			} while(cursor.moveToNext());
		}
		// The cursor is created and closed here, so the caller receives nothing to release.
		cursor.close();
	}


	public Cursor getAllBeaconRows() {
		String where = null;
		// Distinct cannot merge rows because the unique row id is projected. An empty table gives
		// a cursor with count 0, so callers check getCount before reading.
		Cursor cursor = db.query(true, BEACON_TABLE, ALL_BEACON_KEYS, where, null, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Primary-key match: the cursor has zero or one row.
	 */
	public Cursor getBeaconRow(long rowId) {
		String where = KEY_BEACON_ROWID + "=" + rowId;
		Cursor cursor = db.query(true, BEACON_TABLE, ALL_BEACON_KEYS, where, null, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		
		
		return cursor;
	}
	
	public Cursor getBeaconRowByEventId(String eventId) {
		// The id is bound as an argument; a null eventId becomes the text "null" through
		// String.valueOf.
		String where = KEY_EVENT_ID + "=?";
		Cursor cursor = db.query(true, BEACON_TABLE, ALL_BEACON_KEYS, where,
				new String[] { String.valueOf(eventId) }, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getBeaconRowByBeaconId(String beaconId) {
		// No unique constraint exists on beacon_id, so several rows, for example one per
		// notification, can share it and all come back in this cursor.
		String where = KEY_BEACON_ID + "=?";
		Cursor cursor = db.query(true, BEACON_TABLE, ALL_BEACON_KEYS, where,
				new String[] { String.valueOf(beaconId) }, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Sets how many times the notification of the beacon row has been pushed.
	 */
	public boolean updatePushedTime(long rowId, String pushedTime) {
		// Writes only the pushed counter and does not increment it; a caller that read "2" passes
		// "3". Returns false when the row id is absent.
		String where = KEY_BEACON_ROWID + "=" + rowId;
		ContentValues newvals = new ContentValues();
		newvals.put(KEY_PUSH_NOTIFICATION_TIME_HAS_PUSHED, pushedTime);
		
		
		return db.update(BEACON_TABLE, newvals, where, null) != 0;
	}
	
	/**
	 * Leaves notification_sent_time and the pushed counter untouched, so a full edit keeps the
	 * delivery history. Returns false when no row has that id.
	 */
	public boolean updateBeaconRow(long rowId, String eventId, String beaconId, String backgroundMonitoring,
			String requiredDistance, String beaconType, String beaconUUID, String beaconMajor,
			String beaconMinor, String beaconCoorX, String beaconCoorY, String pushNotificationId,
			String pushNotificationTitle, String pushNotificationDetail, String pushNotificationAction,
			String eventAttendeeId, String eventAttendeeFullname,
			String pushNotificationStatus, String pushNotificationTotalToPush,
			String pushNotificationIntervalType, String pushNotificationInterval) {
		String where = KEY_BEACON_ROWID + "=" + rowId;
		ContentValues newvals = new ContentValues();
		newvals.put(KEY_EVENT_ID, eventId);
		newvals.put(KEY_BEACON_ID, beaconId);
		newvals.put(KEY_BACKGROUND_MONITORING, backgroundMonitoring);
		newvals.put(KEY_REQUIRED_DISTANCE, requiredDistance);
		newvals.put(KEY_BEACON_TYPE, beaconType);
		newvals.put(KEY_BEACON_UUID, beaconUUID);
		newvals.put(KEY_BEACON_MAJOR, beaconMajor);
		newvals.put(KEY_BEACON_MINOR, beaconMinor);
		newvals.put(KEY_BEACON_COORDINATE_X, beaconCoorX);
		newvals.put(KEY_BEACON_COORDINATE_Y, beaconCoorY);
		newvals.put(KEY_PUSH_NOTIFICATION_ID, pushNotificationId);
		newvals.put(KEY_PUSH_NOTIFICATION_TITLE, pushNotificationTitle);
		newvals.put(KEY_PUSH_NOTIFICATION_DETAIL, pushNotificationDetail);
		newvals.put(KEY_PUSh_NOTIFICATION_ACTION, pushNotificationAction);
		newvals.put(KEY_EVENT_ATTENDEE_ID, eventAttendeeId);
		newvals.put(KEY_EVENT_ATTENDEE_FULLNAME, eventAttendeeFullname);
		newvals.put(KEY_PUSH_NOTIFICATION_STATUS, pushNotificationStatus);
		newvals.put(KEY_PUSH_NOTIFICATION_TOTAL_TO_PUSH, pushNotificationTotalToPush);
		newvals.put(KEY_PUSH_NOTIFICATION_INTERVAL_TYPE, pushNotificationIntervalType);
		newvals.put(KEY_PUSH_NOTIFICATION_INTERVAL, pushNotificationInterval);
		
		return db.update(BEACON_TABLE, newvals, where, null) != 0;
	}
	
	/**
	 * Updates the notification sent time of the beacon row.
	 */
	public boolean updateBeaconRowSentTime(long rowId, Long sentTime) {
		// Changes only the sent time; a null sentTime breaks the NOT NULL column and makes update
		// throw.
		String where = KEY_BEACON_ROWID + "=" + rowId;
		ContentValues newvals = new ContentValues();
		newvals.put(KEY_NOTIFICATION_SENT_TIME, sentTime);
		
		return db.update(BEACON_TABLE, newvals, where, null) != 0;
	}
	
	
	
	/**
	 * Opens beacon_Db at BEACON_DB_VERSION; onCreate runs only when the database file is new.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, BEACON_DB_NAME, null, BEACON_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(BEACON_DB_CREATE_SQL);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops all old data and recreates the table
			db.execSQL("DROP TABLE IF EXISTS " + BEACON_TABLE);
			// The table comes back empty, so beacons must be stored again after the version
			// changes.
			onCreate(db);
		}

	}
}
