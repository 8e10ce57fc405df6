/*
 * Keeps an attendee's itinerary in a local SQLite database of seven tables: a base itinerary table
 * plus agenda, session, free-text, abstract, matchmaking and social-matching entries. Each table
 * has its own insert, update, delete and lookup calls. A caller builds the adapter with a Context,
 * calls open() to get the writable database held in the db field, runs any number of operations,
 * then calls close(). Every write fills a ContentValues map keyed by the KEY_ column-name
 * constants, and every read uses the matching ALL_*_KEYS projection, so the COL_ index constants
 * line up with the returned cursor. The nested helper creates all seven tables on first use, and
 * drops and rebuilds them when the stored schema version is older than ITINERARY_DB_VERSION.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds one SQLiteOpenHelper for the life of the adapter and the database handle it hands out. The
 * handle stays null until open() runs, so every data method below depends on open() having been
 * called first.
 */
public class ItineraryDBAdapter2 {

	/**
	 * Column names of the base itinerary table. The row id is the autoincrement primary key; the
	 * other two columns hold caller-supplied strings, and the by-attendee lookup matches on the
	 * third.
	 */
	public static final String KEY_ITINERARY_ROWID = "_id_itinerary";
	public static final String KEY_ITINERARY_ID = "itinerary_id";
	public static final String KEY_ITINERARY_ATTENDEE_ID = "itinerary_attendee_id";

	/**
	 * Agenda table columns. Each row stores both a string agenda id and an attendee id, so one
	 * agenda can appear once per attendee and be found by either id or by both together.
	 */
	public static final String KEY_ITINERARY_AGENDA_ROWID = "_id_itinerary_agenda";
	public static final String KEY_ITINERARY_AGENDA_ID = "agenda_id";
	public static final String KEY_ITINERARY_AGENDA_EVENT_ID = "agenda_event_id";
	public static final String KEY_ITINERARY_AGENDA_TITLE = "agenda_title";
	public static final String KEY_ITINERARY_AGENDA_START_TIME = "agenda_start_time";
	public static final String KEY_ITINERARY_AGENDA_END_TIME = "agenda_end_time";
	public static final String KEY_ITINERARY_AGENDA_LOCATION = "agenda_location";
	public static final String KEY_ITINERARY_AGENDA_ATTENDEE_ID = "agenda_attendee_id";

	/**
	 * Session table columns. A session row carries the agenda id it belongs to as well as its own
	 * session id, but no method in this class queries by that agenda id. Lookups go by row id,
	 * session id, attendee id, or attendee plus session id.
	 */
	public static final String KEY_ITINERARY_SESSION_ROWID = "_id_itinerary_session";
	public static final String KEY_ITINERARY_SESSION_ID = "session_id";
	public static final String KEY_ITINERARY_SESSION_AGENDA_ID = "session_agenda_id";
	public static final String KEY_ITINERARY_SESSION_EVENT_ID = "session_event_id";
	public static final String KEY_ITINERARY_SESSION_TITLE = "session_title";
	public static final String KEY_ITINERARY_SESSION_START_TIME = "session_start_time";
	public static final String KEY_ITINERARY_SESSION_END_TIME = "session_end_time";
	public static final String KEY_ITINERARY_SESSION_LOCATION = "session_location";
	public static final String KEY_ITINERARY_SESSION_ATTENDEE_ID = "session_attendee_id";
	
	/**
	 * Text table columns. Unlike the other tables there is no caller-supplied id column, so a text
	 * row can only be found by its row id or by its attendee id.
	 */
	public static final String KEY_ITINERARY_TEXT_ROWID = "_id_itinerary_text";
	public static final String KEY_ITINERARY_TEXT_CONTENT = "text_content";
	public static final String KEY_ITINERARY_TEXT_START_TIME = "text_start_time";
	public static final String KEY_ITINERARY_TEXT_END_TIME = "text_end_time";
	public static final String KEY_ITINERARY_TEXT_ATTENDEE_ID = "text_attendee_id";
	
	/**
	 * Abstract table columns. The attendee column has no _id suffix, but it holds the attendee id
	 * that the attendee-based delete and lookup methods match against.
	 */
	public static final String KEY_ITINERARY_ABSTRACT_ROWID = "_id_itinerary_abstract";
	public static final String KEY_ITINERARY_ABSTRACT_ID = "abstract_id";
	public static final String KEY_ITINERARY_ABSTRACT_CODE = "abstract_code";
	public static final String KEY_ITINERARY_ABSTRACT_TITLE = "abstract_title";
	public static final String KEY_ITINERARY_ABSTRACT_START_TIME = "abstract_start_time";
	public static final String KEY_ITINERARY_ABSTRACT_END_TIME = "abstract_end_time";
	public static final String KEY_ITINERARY_ABSTRACT_VENUE = "abstract_venue";
	public static final String KEY_ITINERARY_ABSTRACT_ATTENDEE = "abstract_attendee";

	/**
	 * Matchmaking table columns. The requester and the receiver each get an id, full name,
	 * company, position and photo, and the schedule group describes one meeting slot. The attendee
	 * column is named schedule_attendee_id and the matching status column is named plain status.
	 * The social-matching table reuses both names, which causes no clash because the two tables
	 * are separate.
	 */
	public static final String KEY_ITINERARY_MATCHING_ROWID = "_id_itinerary_matching";
	public static final String KEY_ITINERARY_MATCHING_ID = "matching_id";
	public static final String KEY_ITINERARY_REQUESTER_ID = "requester_id";
	public static final String KEY_ITINERARY_REQUESTER_FULL_NAME = "requester_full_name";
	public static final String KEY_ITINERARY_RECEIVER_ID = "receiver_id";
	public static final String KEY_ITINERARY_RECEIVER_FULL_NAME = "receiver_full_name";
	public static final String KEY_ITINERARY_SCHEDULE_ID = "schedule_id";
	public static final String KEY_ITINERARY_SCHEDULE_DATE = "schedule_date";
	public static final String KEY_ITINERARY_SCHEDULE_START_TIME = "schedule_start_time";
	public static final String KEY_ITINERARY_SCHEDULE_END_TIME = "schedule_end_time";
	public static final String KEY_ITINERARY_SCHEDULE_TYPE = "schedule_type";
	public static final String KEY_ITINERARY_SCHEDULE_STATUS = "schedule_status";
	public static final String KEY_ITINERARY_MATCHING_ATTENDEE_ID = "schedule_attendee_id";
	public static final String KEY_ITINERARY_MATCHING_STATUS = "status";
	public static final String KEY_ITINERARY_REQUESTER_COMPANY = "requester_company";
	public static final String KEY_ITINERARY_REQUESTER_POSITION = "requester_position";
	public static final String KEY_ITINERARY_REQUESTER_PHOTO = "requester_photo";
	public static final String KEY_ITINERARY_RECEIVER_COMPANY = "receiver_company";
	public static final String KEY_ITINERARY_RECEIVER_POSITION = "receiver_position";
	public static final String KEY_ITINERARY_RECEIVER_PHOTO = "receiver_photo";
	
	/**
	 * Social-matching table columns. Five constants here carry the same strings as their
	 * matchmaking counterparts: schedule_id, schedule_date, schedule_start_time,
	 * schedule_attendee_id and status. A matchmaking constant used against this table therefore
	 * still names the right column. This table has no end time, type or schedule status, but adds
	 * a requester message, first and last names, and both countries.
	 */
	public static final String KEY_ITINERARY_S_MATCHING_ROWID = "_id_itinerary_s_matching";
	public static final String KEY_ITINERARY_S_MATCHING_ID = "s_matching_id";
	public static final String KEY_ITINERARY_S_REQUESTER_ID = "s_requester_id";
	public static final String KEY_ITINERARY_S_REQUESTER_FULL_NAME = "s_requester_full_name";
	public static final String KEY_ITINERARY_S_RECEIVER_ID = "s_receiver_id";
	public static final String KEY_ITINERARY_S_RECEIVER_FULL_NAME = "s_receiver_full_name";
	public static final String KEY_ITINERARY_S_SCHEDULE_ID = "schedule_id";
	/**
	 * Spelled with a lower-case s and used as spelled. It holds the same name as
	 * KEY_ITINERARY_SCHEDULE_DATE, and both tables use it for their date column.
	 */
	public static final String KEY_ITINERARY_s_SCHEDULE_DATE = "schedule_date";
	public static final String KEY_ITINERARY_S_SCHEDULE_START_TIME = "schedule_start_time";
	public static final String KEY_ITINERARY_S_MATCHING_ATTENDEE_ID = "schedule_attendee_id";
	public static final String KEY_ITINERARY_S_MATCHING_STATUS = "status";
	public static final String KEY_ITINERARY_S_REQUESTER_COMPANY = "requester_s_company";
	public static final String KEY_ITINERARY_S_REQUESTER_POSITION = "requester_s_position";
	public static final String KEY_ITINERARY_S_REQUESTER_PHOTO = "requester_s_photo";
	public static final String KEY_ITINERARY_S_REQUESTER_MESSAGE = "requester_message";
	public static final String KEY_ITINERARY_S_RECEIVER_COMPANY = "receiver_s_company";
	public static final String KEY_ITINERARY_S_RECEIVER_POSITION = "receiver_s_position";
	public static final String KEY_ITINERARY_S_RECEIVER_PHOTO = "receiver_s_photo";
	public static final String KEY_ITINERARY_S_REQUESTER_FIRST_NAME = "requester_firstname";
	public static final String KEY_ITINERARY_S_REQUESTER_LAST_NAME = "requester_lastname";
	public static final String KEY_ITINERARY_S_RECEIVER_COUNTRY = "receiver_country";
	public static final String KEY_ITINERARY_S_REQUESTER_COUNTRY = "requester_country";


	/**
	 * Cursor positions for the base table, valid only for cursors built with ALL_ITINERARY_KEYS,
	 * whose order they mirror: 0 is the row id, 1 the itinerary id, 2 the attendee id.
	 */
	public static final int COL_ITINERARY_ROWID = 0;
	public static final int COL_ITINERARY_ID = 1;
	public static final int COL_ITINERARY_ATTENDEE_ID = 2;
	
	/**
	 * Positions within ALL_ITINERARY_AGENDA_KEYS. If that array is reordered without renumbering
	 * these, getString(COL_...) reads the wrong column.
	 */
	public static final int COL_ITINERARY_AGENDA_ROWID = 0;
	public static final int COL_ITINERARY_AGENDA_ID = 1;
	public static final int COL_ITINERARY_AGENDA_EVENT_ID = 2;
	public static final int COL_ITINERARY_AGENDA_TITLE = 3;
	public static final int COL_ITINERARY_AGENDA_START_TIME = 4;
	public static final int COL_ITINERARY_AGENDA_END_TIME = 5;
	public static final int COL_ITINERARY_AGENDA_LOCATION = 6;
	public static final int COL_ITINERARY_AGENDA_ATTENDEE_ID = 7;
	
	/**
	 * Positions within ALL_ITINERARY_SESSION_KEYS. The agenda id sits at 2, before the event id,
	 * so these differ from the agenda constants from index 2 on.
	 */
	public static final int COL_ITINERARY_SESSION_ROWID = 0;
	public static final int COL_ITINERARY_SESSION_ID = 1;
	public static final int COL_ITINERARY_SESSION_AGENDA_ID = 2;
	public static final int COL_ITINERARY_SESSION_EVENT_ID = 3;
	public static final int COL_ITINERARY_SESSION_TITLE = 4;
	public static final int COL_ITINERARY_SESSION_START_TIME = 5;
	public static final int COL_ITINERARY_SESSION_END_TIME = 6;
	public static final int COL_ITINERARY_SESSION_LOCATION = 7;
	public static final int COL_ITINERARY_SESSION_ATTENDEE_ID = 8;
	
	/**
	 * Positions within ALL_ITINERARY_TEXT_KEYS. The content sits at 1 because the table has no id
	 * column between the row id and the content.
	 */
	public static final int COL_ITINERARY_TEXT_ROWID = 0;
	public static final int COL_ITINERARY_TEXT_CONTENT = 1;
	public static final int COL_ITINERARY_TEXT_START_TIME = 2;
	public static final int COL_ITINERARY_TEXT_END_TIME = 3;
	public static final int COL_ITINERARY_TEXT_ATTENDEE_ID = 4;
	
	/**
	 * Positions within ALL_ITINERARY_ABSTRACT_KEYS. The attendee column is last, at 7.
	 */
	public static final int COL_ITINERARY_ABSTRACT_ROWID = 0;
	public static final int COL_ITINERARY_ABSTRACT_ID = 1;
	public static final int COL_ITINERARY_ABSTRACT_CODE = 2;
	public static final int COL_ITINERARY_ABSTRACT_TITLE = 3;
	public static final int COL_ITINERARY_ABSTRACT_START_TIME = 4;
	public static final int COL_ITINERARY_ABSTRACT_END_TIME = 5;
	public static final int COL_ITINERARY_ABSTRACT_VENUE = 6;
	public static final int COL_ITINERARY_ABSTRACT_ATTENDEE = 7;
	
	/**
	 * Positions within ALL_ITINERARY_MATCHING_KEYS, 0 through 19 for its twenty names. For
	 * example, getString(COL_ITINERARY_SCHEDULE_ATTENDEE_ID) reads index 12, which is
	 * schedule_attendee_id in that array. The attendee index constant uses SCHEDULE in its name,
	 * while the matching KEY_ constant uses MATCHING.
	 */
	public static final int COL_ITINERARY_MATCHING_ROWID = 0;
	public static final int COL_ITINERARY_MATCHING_ID = 1;
	public static final int COL_ITINERARY_REQUESTER_ID = 2;
	public static final int COL_ITINERARY_REQUESTER_FULL_NAME = 3;
	public static final int COL_ITINERARY_RECEIVER_ID = 4;
	public static final int COL_ITINERARY_RECEIVER_FULL_NAME = 5;
	public static final int COL_ITINERARY_SCHEDULE_ID = 6;
	public static final int COL_ITINERARY_SCHEDULE_DATE = 7;
	public static final int COL_ITINERARY_SCHEDULE_START_TIME = 8;
	public static final int COL_ITINERARY_SCHEDULE_END_TIME = 9;
	public static final int COL_ITINERARY_SCHEDULE_TYPE = 10;
	public static final int COL_ITINERARY_SCHEDULE_STATUS = 11;
	public static final int COL_ITINERARY_SCHEDULE_ATTENDEE_ID = 12;
	public static final int COL_ITINERARY_MATCHING_STATUS = 13;
	public static final int COL_ITINERARY_REQUESTER_COMPANY = 14;
	public static final int COL_ITINERARY_REQUESTER_POSITION = 15;
	public static final int COL_ITINERARY_REQUESTER_PHOTO = 16;
	public static final int COL_ITINERARY_RECEIVER_COMPANY = 17;
	public static final int COL_ITINERARY_RECEIVER_POSITION = 18;
	public static final int COL_ITINERARY_RECEIVER_PHOTO = 19;
	
	/**
	 * Positions within ALL_ITINERARY_S_MATCHING_KEYS, 0 through 21. This table has no end time,
	 * type or schedule status, so everything after the start time shifts down. The attendee id is
	 * at 9 here but at 12 in a matchmaking cursor, so the two sets of constants must not be mixed.
	 */
	public static final int COL_ITINERARY_S_MATCHING_ROWID = 0;
	public static final int COL_ITINERARY_S_MATCHING_ID = 1;
	public static final int COL_ITINERARY_S_REQUESTER_ID = 2;
	public static final int COL_ITINERARY_S_REQUESTER_FULL_NAME = 3;
	public static final int COL_ITINERARY_S_RECEIVER_ID = 4;
	public static final int COL_ITINERARY_S_RECEIVER_FULL_NAME = 5;
	public static final int COL_ITINERARY_S_SCHEDULE_ID = 6;
	public static final int COL_ITINERARY_S_SCHEDULE_DATE = 7;
	public static final int COL_ITINERARY_S_SCHEDULE_START_TIME = 8;
	public static final int COL_ITINERARY_S_MATCHING_ATTENDEE_ID = 9;
	public static final int COL_ITINERARY_S_MATCHING_STATUS = 10;
	public static final int COL_ITINERARY_S_REQUESTER_COMPANY = 11;
	public static final int COL_ITINERARY_S_REQUESTER_POSITION = 12;
	public static final int COL_ITINERARY_S_REQUESTER_PHOTO = 13;
	public static final int COL_ITINERARY_S_REQUESTER_MESSAGE = 14;
	public static final int COL_ITINERARY_S_RECEIVER_COMPANY = 15;
	public static final int COL_ITINERARY_S_RECEIVER_POSITION = 16;
	public static final int COL_ITINERARY_S_RECEIVER_PHOTO = 17;
	public static final int COL_ITINERARY_S_REQUESTER_FIRST_NAME = 18;
	public static final int COL_ITINERARY_S_REQUESTER_LAST_NAME = 19;
	public static final int COL_ITINERARY_S_RECEIVER_COUNTRY = 20;
	public static final int COL_ITINERARY_S_REQUESTER_COUNTRY = 21;

	private static final String TAG = "ItineraryDBAdapter2";

	/**
	 * Schema version passed to the helper. Raising it makes the helper run onUpgrade on existing
	 * installs, which drops all seven tables with their rows before recreating them.
	 */
	public static final int ITINERARY_DB_VERSION = 7;
	/**
	 * Database file name. The helper opens or creates this file in the app's private database
	 * directory.
	 */
	public static final String ITINERARY_DB_2_NAME = "ItineraryDb2";
	public static final String ITINERARY_TABLE = "ItineraryTable";
	public static final String ITINERARY_AGENDA_TABLE = "ItineraryAgendaTable";
	public static final String ITINERARY_SESSION_TABLE = "ItinerarySessionTable";
	public static final String ITINERARY_TEXT_TABLE = "ItineraryTextTable";
	public static final String ITINERARY_ABSTRACT_TABLE = "ItineraryAbstractTable";
	public static final String ITINERARY_MATCHING_TABLE = "ItineraryMatchingTable";
	public static final String ITINERARY_S_MATCHING_TABLE = "ItinerarySMatchingTable";

	/**
	 * Projection for the base table. Every query on that table uses it, so its order must match
	 * the COL_ITINERARY_ indexes.
	 */
	public static final String[] ALL_ITINERARY_KEYS = new String[] {
			KEY_ITINERARY_ROWID, KEY_ITINERARY_ID, KEY_ITINERARY_ATTENDEE_ID };

	public static final String[] ALL_ITINERARY_AGENDA_KEYS = new String[] {
			KEY_ITINERARY_AGENDA_ROWID, KEY_ITINERARY_AGENDA_ID,
			KEY_ITINERARY_AGENDA_EVENT_ID, KEY_ITINERARY_AGENDA_TITLE,
			KEY_ITINERARY_AGENDA_START_TIME, KEY_ITINERARY_AGENDA_END_TIME,
			KEY_ITINERARY_AGENDA_LOCATION, KEY_ITINERARY_AGENDA_ATTENDEE_ID };

	public static final String[] ALL_ITINERARY_SESSION_KEYS = new String[] {
			KEY_ITINERARY_SESSION_ROWID, KEY_ITINERARY_SESSION_ID,
			KEY_ITINERARY_SESSION_AGENDA_ID, KEY_ITINERARY_SESSION_EVENT_ID,
			KEY_ITINERARY_SESSION_TITLE, KEY_ITINERARY_SESSION_START_TIME,
			KEY_ITINERARY_SESSION_END_TIME, KEY_ITINERARY_SESSION_LOCATION,
			KEY_ITINERARY_SESSION_ATTENDEE_ID };
	
	public static final String[] ALL_ITINERARY_TEXT_KEYS = new String[] {
			KEY_ITINERARY_TEXT_ROWID, KEY_ITINERARY_TEXT_CONTENT, KEY_ITINERARY_TEXT_START_TIME,
			KEY_ITINERARY_TEXT_END_TIME, KEY_ITINERARY_TEXT_ATTENDEE_ID };

	public static final String[] ALL_ITINERARY_ABSTRACT_KEYS = new String[] {
			KEY_ITINERARY_ABSTRACT_ROWID, KEY_ITINERARY_ABSTRACT_ID,
			KEY_ITINERARY_ABSTRACT_CODE, KEY_ITINERARY_ABSTRACT_TITLE,
			KEY_ITINERARY_ABSTRACT_START_TIME, KEY_ITINERARY_ABSTRACT_END_TIME,
			KEY_ITINERARY_ABSTRACT_VENUE, KEY_ITINERARY_ABSTRACT_ATTENDEE };

	/**
	 * Projection for the matchmaking table. The date entry uses KEY_ITINERARY_s_SCHEDULE_DATE,
	 * which holds the same name as KEY_ITINERARY_SCHEDULE_DATE, so the cursor still has
	 * schedule_date at index 7.
	 */
	public static final String[] ALL_ITINERARY_MATCHING_KEYS = new String[]{
		KEY_ITINERARY_MATCHING_ROWID, KEY_ITINERARY_MATCHING_ID,
		KEY_ITINERARY_REQUESTER_ID, KEY_ITINERARY_REQUESTER_FULL_NAME,
		KEY_ITINERARY_RECEIVER_ID, KEY_ITINERARY_RECEIVER_FULL_NAME,
		KEY_ITINERARY_SCHEDULE_ID, KEY_ITINERARY_s_SCHEDULE_DATE,
		KEY_ITINERARY_SCHEDULE_START_TIME, KEY_ITINERARY_SCHEDULE_END_TIME,
		KEY_ITINERARY_SCHEDULE_TYPE, KEY_ITINERARY_SCHEDULE_STATUS,
		KEY_ITINERARY_MATCHING_ATTENDEE_ID, KEY_ITINERARY_MATCHING_STATUS,
		KEY_ITINERARY_REQUESTER_COMPANY, KEY_ITINERARY_REQUESTER_POSITION,
		KEY_ITINERARY_REQUESTER_PHOTO, KEY_ITINERARY_RECEIVER_COMPANY,
		KEY_ITINERARY_RECEIVER_POSITION, KEY_ITINERARY_RECEIVER_PHOTO};
	
	/**
	 * Projection for the social-matching table: twenty-two names, in the order of the
	 * COL_ITINERARY_S_ indexes.
	 */
	public static final String[] ALL_ITINERARY_S_MATCHING_KEYS = new String[]{
		KEY_ITINERARY_S_MATCHING_ROWID, KEY_ITINERARY_S_MATCHING_ID,
		KEY_ITINERARY_S_REQUESTER_ID, KEY_ITINERARY_S_REQUESTER_FULL_NAME,
		KEY_ITINERARY_S_RECEIVER_ID, KEY_ITINERARY_S_RECEIVER_FULL_NAME,
		KEY_ITINERARY_S_SCHEDULE_ID, KEY_ITINERARY_s_SCHEDULE_DATE,
		KEY_ITINERARY_S_SCHEDULE_START_TIME,
		KEY_ITINERARY_S_MATCHING_ATTENDEE_ID, KEY_ITINERARY_S_MATCHING_STATUS,
		KEY_ITINERARY_S_REQUESTER_COMPANY, KEY_ITINERARY_S_REQUESTER_POSITION,
		KEY_ITINERARY_S_REQUESTER_PHOTO, KEY_ITINERARY_S_REQUESTER_MESSAGE,
		KEY_ITINERARY_S_RECEIVER_COMPANY, KEY_ITINERARY_S_RECEIVER_POSITION,
		KEY_ITINERARY_S_RECEIVER_PHOTO, KEY_ITINERARY_S_REQUESTER_FIRST_NAME,
		KEY_ITINERARY_S_REQUESTER_LAST_NAME, KEY_ITINERARY_S_RECEIVER_COUNTRY,
		KEY_ITINERARY_S_REQUESTER_COUNTRY };
	
	/**
	 * DDL for the base table. Every data column is NOT NULL, so putting a null value makes the
	 * statement fail; insert then returns -1 instead of a row id. AUTOINCREMENT means SQLite never
	 * reuses a row id, even after the row is deleted. A column declared as string gets SQLite's
	 * numeric type affinity, because none of the keywords that select text affinity appear in that
	 * declared type. Text that looks like a number may therefore be stored as a number, while
	 * columns declared text keep their strings as given.
	 */
	private static final String ITINERARY_DB_CREATE_SQL = "create table "
			+ ITINERARY_TABLE + " (" + KEY_ITINERARY_ROWID
			+ " integer primary key autoincrement, " + KEY_ITINERARY_ID
			+ " text not null, " + KEY_ITINERARY_ATTENDEE_ID
			+ " string not null " + ");";

	/**
	 * Agenda DDL: an autoincrement row id plus seven NOT NULL columns, in the same order as
	 * ALL_ITINERARY_AGENDA_KEYS.
	 */
	private static final String ITINERARY_AGENDA_DB_CREATE_SQL = "create table "
			+ ITINERARY_AGENDA_TABLE
			+ " ("
			+ KEY_ITINERARY_AGENDA_ROWID
			+ " integer primary key autoincrement, "
			+ KEY_ITINERARY_AGENDA_ID
			+ " text not null, "
			+ KEY_ITINERARY_AGENDA_EVENT_ID
			+ " string not null, "
			+ KEY_ITINERARY_AGENDA_TITLE
			+ " string not null, "
			+ KEY_ITINERARY_AGENDA_START_TIME
			+ " string not null, "
			+ KEY_ITINERARY_AGENDA_END_TIME
			+ " string not null, "
			+ KEY_ITINERARY_AGENDA_LOCATION
			+ " string not null, "
			+ KEY_ITINERARY_AGENDA_ATTENDEE_ID
			+ " string not null "
			+ ");";

	/**
	 * Session DDL: an autoincrement row id plus eight NOT NULL columns, the agenda id coming right
	 * after the session id.
	 */
	private static final String ITINERARY_SESSION_DB_CREATE_SQL = "create table "
			+ ITINERARY_SESSION_TABLE
			+ " ("
			+ KEY_ITINERARY_SESSION_ROWID
			+ " integer primary key autoincrement, "
			+ KEY_ITINERARY_SESSION_ID
			+ " text not null, "
			+ KEY_ITINERARY_SESSION_AGENDA_ID
			+ " string not null, "
			+ KEY_ITINERARY_SESSION_EVENT_ID
			+ " string not null, "
			+ KEY_ITINERARY_SESSION_TITLE
			+ " string not null, "
			+ KEY_ITINERARY_SESSION_START_TIME
			+ " string not null, "
			+ KEY_ITINERARY_SESSION_END_TIME
			+ " string not null, "
			+ KEY_ITINERARY_SESSION_LOCATION
			+ " string not null, "
			+ KEY_ITINERARY_SESSION_ATTENDEE_ID
			+ " string not null "
			+ ");";
	
	/**
	 * Text DDL: an autoincrement row id plus four NOT NULL string columns, and no caller-supplied
	 * id.
	 */
	private static final String ITINERARY_TEXT_DB_CREATE_SQL = "create table "
			+ ITINERARY_TEXT_TABLE
			+ " ("
			+ KEY_ITINERARY_TEXT_ROWID
			+ " integer primary key autoincrement, "
			+ KEY_ITINERARY_TEXT_CONTENT
			+ " string not null, "
			+ KEY_ITINERARY_TEXT_START_TIME
			+ " string not null, "
			+ KEY_ITINERARY_TEXT_END_TIME
			+ " string not null, "
			+ KEY_ITINERARY_TEXT_ATTENDEE_ID
			+ " string not null "
			+ ");";

	/**
	 * Abstract DDL: an autoincrement row id plus seven NOT NULL columns, ending with the attendee
	 * column.
	 */
	private static final String ITINERARY_ABSTRACT_DB_CREATE_SQL = "create table "
			+ ITINERARY_ABSTRACT_TABLE
			+ " ("
			+ KEY_ITINERARY_ABSTRACT_ROWID
			+ " integer primary key autoincrement, "
			+ KEY_ITINERARY_ABSTRACT_ID
			+ " text not null, "
			+ KEY_ITINERARY_ABSTRACT_CODE
			+ " string not null, "
			+ KEY_ITINERARY_ABSTRACT_TITLE
			+ " string not null, "
			+ KEY_ITINERARY_ABSTRACT_START_TIME
			+ " string not null, "
			+ KEY_ITINERARY_ABSTRACT_END_TIME
			+ " string not null, "
			+ KEY_ITINERARY_ABSTRACT_VENUE
			+ " string not null, "
			+ KEY_ITINERARY_ABSTRACT_ATTENDEE + " string not null " + ");";
	
	/**
	 * Matchmaking DDL: twenty columns, the autoincrement row id followed by nineteen NOT NULL data
	 * columns. A row can only be inserted with every one of those nineteen values present.
	 */
	private static final String ITINERARY_MATCH_MAKING_DB_CREATE_SQL = "create table " +
			ITINERARY_MATCHING_TABLE + 
			" (" + 
			KEY_ITINERARY_MATCHING_ROWID + " integer primary key autoincrement, " +
			KEY_ITINERARY_MATCHING_ID + " text not null, " +
			KEY_ITINERARY_REQUESTER_ID + " text not null, " +
			KEY_ITINERARY_REQUESTER_FULL_NAME + " string not null, " +
			KEY_ITINERARY_RECEIVER_ID + " string not null, " +
			KEY_ITINERARY_RECEIVER_FULL_NAME + " string not null, " +
			KEY_ITINERARY_SCHEDULE_ID + " string not null, " +
			KEY_ITINERARY_s_SCHEDULE_DATE + " string not null, " +
			KEY_ITINERARY_SCHEDULE_START_TIME + " string not null, " +
			KEY_ITINERARY_SCHEDULE_END_TIME + " string not null, " +
			KEY_ITINERARY_SCHEDULE_TYPE + " string not null, " +
			KEY_ITINERARY_SCHEDULE_STATUS + " string not null, " +
			KEY_ITINERARY_MATCHING_ATTENDEE_ID + " string not null, " +
			KEY_ITINERARY_MATCHING_STATUS + " string not null, " +
			KEY_ITINERARY_REQUESTER_COMPANY + " string not null, " +
			KEY_ITINERARY_REQUESTER_POSITION + " string not null, " +
			KEY_ITINERARY_REQUESTER_PHOTO + " string not null, " +
			KEY_ITINERARY_RECEIVER_COMPANY + " string not null, " +
			KEY_ITINERARY_RECEIVER_POSITION + " string not null, " +
			KEY_ITINERARY_RECEIVER_PHOTO + " string not null " + 
			");";
	
	/**
	 * Social-matching DDL: twenty-two columns, the autoincrement row id followed by twenty-one NOT
	 * NULL data columns, so every field must be supplied on insert.
	 */
	private static final String ITINERARY_S_MATCH_MAKING_DB_CREATE_SQL = "create table " +
			ITINERARY_S_MATCHING_TABLE + 
			" (" + 
			KEY_ITINERARY_S_MATCHING_ROWID + " integer primary key autoincrement, " +
			KEY_ITINERARY_S_MATCHING_ID + " text not null, " +
			KEY_ITINERARY_S_REQUESTER_ID + " text not null, " +
			KEY_ITINERARY_S_REQUESTER_FULL_NAME + " string not null, " +
			KEY_ITINERARY_S_RECEIVER_ID + " string not null, " +
			KEY_ITINERARY_S_RECEIVER_FULL_NAME + " string not null, " +
			KEY_ITINERARY_S_SCHEDULE_ID + " string not null, " +
			KEY_ITINERARY_s_SCHEDULE_DATE + " string not null, " +
			KEY_ITINERARY_S_SCHEDULE_START_TIME + " string not null, " +
			KEY_ITINERARY_S_MATCHING_ATTENDEE_ID + " string not null, " +
			KEY_ITINERARY_S_MATCHING_STATUS + " string not null, " +
			KEY_ITINERARY_S_REQUESTER_COMPANY + " string not null, " +
			KEY_ITINERARY_S_REQUESTER_POSITION + " string not null, " +
			KEY_ITINERARY_S_REQUESTER_PHOTO + " string not null, " +
			KEY_ITINERARY_S_REQUESTER_MESSAGE + " string not null, " +
			KEY_ITINERARY_S_RECEIVER_COMPANY + " string not null, " +
			KEY_ITINERARY_S_RECEIVER_POSITION + " string not null, " +
			KEY_ITINERARY_S_RECEIVER_PHOTO + " string not null, " +
			KEY_ITINERARY_S_REQUESTER_FIRST_NAME + " string not null, " +
			KEY_ITINERARY_S_REQUESTER_LAST_NAME + " string not null, " +
			KEY_ITINERARY_S_RECEIVER_COUNTRY + " string not null, " +
			KEY_ITINERARY_S_REQUESTER_COUNTRY + " string not null " +
			");";

	/**
	 * Used only to build the helper in the constructor.
	 */
	private final Context context;

	/**
	 * Created once per adapter. It owns the connection, so close() goes through it rather than
	 * through db.
	 */
	private DatabaseHelper itineraryDBHelper;
	/**
	 * Writable handle set by open(). It is null until then, so any data method called before
	 * open() throws a NullPointerException. After close() it still points at the closed database,
	 * and calls on it fail until open() runs again.
	 */
	private SQLiteDatabase db;

	public ItineraryDBAdapter2(Context ctx) {
		this.context = ctx;
		// Building the helper does not touch the file; the database is created or upgraded only
		// when open() asks for it.
		itineraryDBHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public ItineraryDBAdapter2 open() {
		// getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade
		// when the stored version is older than ITINERARY_DB_VERSION. It can throw if the database
		// cannot be opened for writing. Returning this lets a caller write new
		// ItineraryDBAdapter2(ctx).open() as one expression.
		db = itineraryDBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closes the database the helper opened. The db field is not cleared, so open() must be
		// called again before further use.
		itineraryDBHelper.close();
	}
	
	/**
	 * Empties all seven tables, the base itinerary table included, but keeps the tables
	 * themselves. Each delete runs on its own with no surrounding transaction, so if one throws,
	 * the tables cleared before it stay empty. Because of AUTOINCREMENT, new row ids continue from
	 * the highest ever used rather than restarting at 1.
	 */
	public void deleteAllItem() {
		db.delete(ITINERARY_TABLE, null, null);
		db.delete(ITINERARY_AGENDA_TABLE, null, null);
		db.delete(ITINERARY_SESSION_TABLE, null, null);
		db.delete(ITINERARY_TEXT_TABLE, null, null);
		db.delete(ITINERARY_ABSTRACT_TABLE, null, null);
		db.delete(ITINERARY_MATCHING_TABLE, null, null);
		db.delete(ITINERARY_S_MATCHING_TABLE, null, null);
	}
	
	/**
	 * Removes one attendee's rows from the six child tables in turn, each filtered on that table's
	 * own attendee column; the base itinerary table is left as it is. The booleans returned by the
	 * individual deletes are dropped, so this reports nothing about whether any row matched.
	 */
	public void deleteAllItineraryByAttendeeId (String attendeeId) {
		deleteAbstractByAttendeeId(attendeeId);
		deleteAgendaByAttendeeId(attendeeId);
		deleteMatchmakingByAttendeeId(attendeeId);
		deleteSessionByAttendeeId(attendeeId);
		deleteSocialMatchingByAttendeeId(attendeeId);
		deleteTextByAttendeeId(attendeeId);
	}

	// ---insert a row into the database---
	public long insertItineraryRow(String itineraryId, String attendeeId) {
		// Both values go into NOT NULL columns, so passing null makes insert return -1. Otherwise
		// the return is the new autoincrement row id, which is the value deleteItineraryRow,
		// getItineraryRow and updateItineraryRow expect.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ITINERARY_ID, itineraryId);
		initialValues.put(KEY_ITINERARY_ATTENDEE_ID, attendeeId);

		return db.insert(ITINERARY_TABLE, null, initialValues);
	}

	// ---deletes a particular row---
	public boolean deleteItineraryRow(long rowId) {
		// rowId is a long, so concatenating it into the clause is enough; for row 5 the clause
		// reads _id_itinerary=5, with no bound argument needed.
		String where = KEY_ITINERARY_ROWID + "=" + rowId;

		// delete returns the count of rows removed, and the comparison turns 0 into false. So
		// false means no row had that id.
		return db.delete(ITINERARY_TABLE, where, null) != 0;
	}

	// ---retrieves a particular row---
	public Cursor getItineraryRow(long rowId) {
		String where = KEY_ITINERARY_ROWID + "=" + rowId;
		// distinct is true, but every projected row includes its unique row id, so no two rows are
		// equal and nothing is merged.
		Cursor c = db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS, where,
				null, null, null, null, null);

		// The cursor is moved to its first row before it is returned, so a caller can read it
		// straight away. When nothing matched, moveToFirst returns false and there is no row to
		// read, so callers should check getCount() first. The caller owns the cursor and must
		// close it.
		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	/**
	 * The attendee id is bound to the ? placeholder rather than concatenated, so any string,
	 * quotes included, is matched literally. The cursor holds several rows when one attendee has
	 * more than one itinerary id, in no guaranteed order since no orderBy is given.
	 */
	public Cursor getItineraryByAttendeeId(String attendeeId) {
		String where = KEY_ITINERARY_ATTENDEE_ID + "=?";
		Cursor c = db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS, where,
				new String[] { attendeeId }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	// ---updates a row---
	public boolean updateItineraryRow(long rowId, String itineraryId,
			String attendeeId) {
		// Overwrites both data columns of the row whose id is rowId. The result is true only if
		// such a row existed, because update reports the number of rows changed.
		String where = KEY_ITINERARY_ROWID + "=" + rowId;

		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ITINERARY_ID, itineraryId);
		newValues.put(KEY_ITINERARY_ATTENDEE_ID, attendeeId);

		return db.update(ITINERARY_TABLE, newValues, where, null) != 0;
	}
	
	// ---insert a row into the database---
	public long insertAgendaRow(String agendaId, String agendaEventId,
			String agendaTitle, String agendaStartTime, String agendaEndTime,
			String agendaLocation, String agendaAttendeeId) {
		// All seven arguments go into NOT NULL columns, so a null in any of them makes insert fail
		// and return -1. Nothing here checks for an existing row with the same agenda and attendee
		// ids. Calling it twice stores two rows, and getAgendaByAttendeeIdAgendaId would then
		// return both.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ITINERARY_AGENDA_ID, agendaId);
		initialValues.put(KEY_ITINERARY_AGENDA_EVENT_ID, agendaEventId);
		initialValues.put(KEY_ITINERARY_AGENDA_TITLE, agendaTitle);
		initialValues.put(KEY_ITINERARY_AGENDA_START_TIME, agendaStartTime);
		initialValues.put(KEY_ITINERARY_AGENDA_END_TIME, agendaEndTime);
		initialValues.put(KEY_ITINERARY_AGENDA_LOCATION, agendaLocation);
		initialValues.put(KEY_ITINERARY_AGENDA_ATTENDEE_ID, agendaAttendeeId);

		return db.insert(ITINERARY_AGENDA_TABLE, null, initialValues);
	}

	// ---deletes a particular row---
	public boolean deleteAgendaRow(long rowId) {
		String where = KEY_ITINERARY_AGENDA_ROWID + "=" + rowId;

		return db.delete(ITINERARY_AGENDA_TABLE, where, null) != 0;
	}
	
	// ---deletes all rows of an attendee---
	public boolean deleteAgendaByAttendeeId(String attendeeId) {
		// Removes every agenda row of that attendee; returns false when the attendee had none.
		String where = KEY_ITINERARY_AGENDA_ATTENDEE_ID + "=?";

		return db.delete(ITINERARY_AGENDA_TABLE, where, new String[] { attendeeId }) != 0;
	}
	
	/**
	 * Matches on the agenda id alone, so the agenda is removed for every attendee who has it, not
	 * just one.
	 */
	public boolean deleteAgendaByAgendaId(String agendaId) {
		String where = KEY_ITINERARY_AGENDA_ID + "=?";

		return db.delete(ITINERARY_AGENDA_TABLE, where, new String[] { agendaId }) != 0;
	}

	// ---retrieves a particular row---
	public Cursor getAgendaRow(long rowId) {
		// Same pattern as getItineraryRow: the row id is inlined, and the cursor holds at most one
		// row, already positioned on it when found.
		String where = KEY_ITINERARY_AGENDA_ROWID + "=" + rowId;
		Cursor c = db.query(true, ITINERARY_AGENDA_TABLE,
				ALL_ITINERARY_AGENDA_KEYS, where, null, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	/**
	 * The agenda id is not unique in this table, so this can return one row for each attendee who
	 * holds it.
	 */
	public Cursor getAgendaByAgendaId(String agendaId) {
		String where = KEY_ITINERARY_AGENDA_ID + "=?";
		Cursor c = db.query(true, ITINERARY_AGENDA_TABLE,
				ALL_ITINERARY_AGENDA_KEYS, where, new String[] { agendaId }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	/**
	 * All agenda rows of one attendee, positioned on the first and in no set order.
	 */
	public Cursor getAgendaByAttendeeId(String attendeeId) {
		String where = KEY_ITINERARY_AGENDA_ATTENDEE_ID + "=?";
		Cursor c = db.query(true, ITINERARY_AGENDA_TABLE,
				ALL_ITINERARY_AGENDA_KEYS, where, new String[] { attendeeId }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	public Cursor getAgendaByAttendeeIdAgendaId(String attendeeId, String agendaId) {
		// Both conditions must hold, and the two arguments bind to the placeholders in order,
		// attendee first. For attendee "a7" and agenda "g3" the filter is agenda_attendee_id='a7'
		// AND agenda_id='g3'. It yields zero rows, or one unless duplicates were inserted, so
		// getCount() tells whether the attendee already has that agenda.
		String where = KEY_ITINERARY_AGENDA_ATTENDEE_ID + "=? AND " + KEY_ITINERARY_AGENDA_ID + "=?";
		Cursor c = db.query(true, ITINERARY_AGENDA_TABLE,
				ALL_ITINERARY_AGENDA_KEYS, where, new String[] { attendeeId, agendaId }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	// ---updates a row---
	public boolean updateAgendaRow(long rowId, String agendaId, String agendaEventId,
			String agendaTitle, String agendaStartTime, String agendaEndTime,
			String agendaLocation, String agendaAttendeeId) {
		// Replaces all seven data columns of the row. The agenda id and attendee id can change
		// too, so an update can move the row to another attendee.
		String where = KEY_ITINERARY_AGENDA_ROWID + "=" + rowId;

		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ITINERARY_AGENDA_ID, agendaId);
		newValues.put(KEY_ITINERARY_AGENDA_EVENT_ID, agendaEventId);
		newValues.put(KEY_ITINERARY_AGENDA_TITLE, agendaTitle);
		newValues.put(KEY_ITINERARY_AGENDA_START_TIME, agendaStartTime);
		newValues.put(KEY_ITINERARY_AGENDA_END_TIME, agendaEndTime);
		newValues.put(KEY_ITINERARY_AGENDA_LOCATION, agendaLocation);
		newValues.put(KEY_ITINERARY_AGENDA_ATTENDEE_ID, agendaAttendeeId);

		return db.update(ITINERARY_AGENDA_TABLE, newValues, where, null) != 0;
	}
	
	// ---insert a row into the database---
	public long insertSessionRow(String sessionId, String sessionAgendaId, String sessionEventId,
			String sessionTitle, String sessionStartTime, String sessionEndTime,
			String sessionLocation, String sessionAttendeeId) {
		// The session is stored with its own id and the id of the agenda it belongs to. Neither is
		// checked against the agenda table, so a session row can exist with no agenda row. A null
		// in any argument makes insert return -1.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ITINERARY_SESSION_ID, sessionId);
		initialValues.put(KEY_ITINERARY_SESSION_AGENDA_ID, sessionAgendaId);
		initialValues.put(KEY_ITINERARY_SESSION_EVENT_ID, sessionEventId);
		initialValues.put(KEY_ITINERARY_SESSION_TITLE, sessionTitle);
		initialValues.put(KEY_ITINERARY_SESSION_START_TIME, sessionStartTime);
		initialValues.put(KEY_ITINERARY_SESSION_END_TIME, sessionEndTime);
		initialValues.put(KEY_ITINERARY_SESSION_LOCATION, sessionLocation);
		initialValues.put(KEY_ITINERARY_SESSION_ATTENDEE_ID, sessionAttendeeId);

		return db.insert(ITINERARY_SESSION_TABLE, null, initialValues);
	}

	// ---deletes a particular row---
	public boolean deleteSessionRow(long rowId) {
		String where = KEY_ITINERARY_SESSION_ROWID + "=" + rowId;

		return db.delete(ITINERARY_SESSION_TABLE, where, null) != 0;
	}
	
	/**
	 * Matches on the session id alone, removing that session for every attendee who has it.
	 */
	public boolean deleteSessionBySessionId(String sessionId) {
		String where = KEY_ITINERARY_SESSION_ID + "=?";

		return db.delete(ITINERARY_SESSION_TABLE, where, new String[] { sessionId }) != 0;
	}
	
	// ---deletes all rows of an attendee---
	public boolean deleteSessionByAttendeeId(String attendeeId) {
		// Removes all session rows stored under this attendee; returns false when there were none.
		String where = KEY_ITINERARY_SESSION_ATTENDEE_ID + "=?";

		return db.delete(ITINERARY_SESSION_TABLE, where, new String[] { attendeeId }) != 0;
	}

	// ---retrieves a particular row---
	public Cursor getSessionRow(long rowId) {
		// The inlined row id selects at most one session row.
		String where = KEY_ITINERARY_SESSION_ROWID + "=" + rowId;
		Cursor c = db.query(true, ITINERARY_SESSION_TABLE,
				ALL_ITINERARY_SESSION_KEYS, where, null, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	/**
	 * Returns every row with this session id, one for each attendee who holds it.
	 */
	public Cursor getSessionBySessionId(String sessionId) {
		String where = KEY_ITINERARY_SESSION_ID + "=?";
		Cursor c = db.query(true, ITINERARY_SESSION_TABLE,
				ALL_ITINERARY_SESSION_KEYS, where, new String[] { sessionId }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	/**
	 * All sessions of one attendee. No orderBy is passed, so callers that need them by start time
	 * must sort them.
	 */
	public Cursor getSessionByAttendeeId(String attendeeId) {
		String where = KEY_ITINERARY_SESSION_ATTENDEE_ID + "=?";
		Cursor c = db.query(true, ITINERARY_SESSION_TABLE,
				ALL_ITINERARY_SESSION_KEYS, where, new String[] { attendeeId }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	public Cursor getSessionByAttendeeIdSessionId(String attendeeId, String sessionId) {
		// Same two-key lookup as for agendas: the attendee id binds to the first placeholder, the
		// session id to the second. An empty cursor means the attendee has not stored that
		// session.
		String where = KEY_ITINERARY_SESSION_ATTENDEE_ID + "=? AND " + KEY_ITINERARY_SESSION_ID + "=?";
		Cursor c = db.query(true, ITINERARY_SESSION_TABLE,
				ALL_ITINERARY_SESSION_KEYS, where, new String[] { attendeeId, sessionId }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	// ---updates a row---
	public boolean updateSessionRow(long rowId, String sessionId, String sessionAgendaId, String sessionEventId,
			String sessionTitle, String sessionStartTime, String sessionEndTime,
			String sessionLocation, String sessionAttendeeId) {
		// Rewrites all eight data columns of the session row, including the agenda and attendee
		// ids it is filed under.
		String where = KEY_ITINERARY_SESSION_ROWID + "=" + rowId;

		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ITINERARY_SESSION_ID, sessionId);
		newValues.put(KEY_ITINERARY_SESSION_AGENDA_ID, sessionAgendaId);
		newValues.put(KEY_ITINERARY_SESSION_EVENT_ID, sessionEventId);
		newValues.put(KEY_ITINERARY_SESSION_TITLE, sessionTitle);
		newValues.put(KEY_ITINERARY_SESSION_START_TIME, sessionStartTime);
		newValues.put(KEY_ITINERARY_SESSION_END_TIME, sessionEndTime);
		newValues.put(KEY_ITINERARY_SESSION_LOCATION, sessionLocation);
		newValues.put(KEY_ITINERARY_SESSION_ATTENDEE_ID, sessionAttendeeId);

		return db.update(ITINERARY_SESSION_TABLE, newValues, where, null) != 0;
	}
	
	// ---insert a row into the database---
	// textId is not stored; the text table has no column for it.
	public long insertTextRow(String textId, String textContent, String textStartTime, String textEndTime, String textAttendeeId) {
		// Four NOT NULL values are stored: content, start time, end time and attendee. The
		// returned row id is the only key for a later updateTextRow, deleteTextRow or getTextRow
		// of this single entry.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ITINERARY_TEXT_CONTENT, textContent);
		initialValues.put(KEY_ITINERARY_TEXT_START_TIME, textStartTime);
		initialValues.put(KEY_ITINERARY_TEXT_END_TIME, textEndTime);
		initialValues.put(KEY_ITINERARY_TEXT_ATTENDEE_ID, textAttendeeId);
		return db.insert(ITINERARY_TEXT_TABLE, null, initialValues);
	}

	// ---deletes a particular row---
	public boolean deleteTextRow(long rowId) {
		String where = KEY_ITINERARY_TEXT_ROWID + "=" + rowId;

		return db.delete(ITINERARY_TEXT_TABLE, where, null) != 0;
	}
	
	// ---deletes all rows of an attendee---
	public boolean deleteTextByAttendeeId(String attendeeId) {
		// Clears every text entry of the attendee; false when none existed.
		String where = KEY_ITINERARY_TEXT_ATTENDEE_ID + "=?";

		return db.delete(ITINERARY_TEXT_TABLE, where, new String[] { attendeeId }) != 0;
	}

	// ---retrieves a particular row---
	public Cursor getTextRow(long rowId) {
		// Single-row lookup by the autoincrement id returned from insertTextRow.
		String where = KEY_ITINERARY_TEXT_ROWID + "=" + rowId;
		Cursor c = db.query(true, ITINERARY_TEXT_TABLE,
				ALL_ITINERARY_TEXT_KEYS, where, null, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	/**
	 * All text entries of the attendee, in no guaranteed order.
	 */
	public Cursor getTextByAttendeeId(String attendeeId) {
		String where = KEY_ITINERARY_TEXT_ATTENDEE_ID + "=?";
		Cursor c = db.query(true, ITINERARY_TEXT_TABLE,
				ALL_ITINERARY_TEXT_KEYS, where, new String[] { attendeeId }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	// ---updates a row---
	// textId is not stored; the text table has no column for it.
	public boolean updateTextRow(long rowId, String textId, String textContent, String textStartTime, String textEndTime, String textAttendeeId) {
		// Overwrites the content, both times and the attendee of the row with this row id.
		String where = KEY_ITINERARY_TEXT_ROWID + "=" + rowId;

		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ITINERARY_TEXT_CONTENT, textContent);
		newValues.put(KEY_ITINERARY_TEXT_START_TIME, textStartTime);
		newValues.put(KEY_ITINERARY_TEXT_END_TIME, textEndTime);
		newValues.put(KEY_ITINERARY_TEXT_ATTENDEE_ID, textAttendeeId);

		return db.update(ITINERARY_TEXT_TABLE, newValues, where, null) != 0;
	}
	
	// ---insert a row into the database---
	public long insertAbstractRow(String abstractId, String abstractCode,
			String abstractTitle, String abstractStartTime,
			String abstractEndTime, String abstractVenue, String abstractAttendee) {
		// abstractAttendee goes into abstract_attendee, the column the attendee-based methods
		// filter on, so it must hold the attendee id for those methods to find the row. A null in
		// any argument makes insert return -1.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ITINERARY_ABSTRACT_ID, abstractId);
		initialValues.put(KEY_ITINERARY_ABSTRACT_CODE, abstractCode);
		initialValues.put(KEY_ITINERARY_ABSTRACT_TITLE, abstractTitle);
		initialValues.put(KEY_ITINERARY_ABSTRACT_START_TIME, abstractStartTime);
		initialValues.put(KEY_ITINERARY_ABSTRACT_END_TIME, abstractEndTime);
		initialValues.put(KEY_ITINERARY_ABSTRACT_VENUE, abstractVenue);
		initialValues.put(KEY_ITINERARY_ABSTRACT_ATTENDEE, abstractAttendee);

		return db.insert(ITINERARY_ABSTRACT_TABLE, null, initialValues);
	}

	// ---deletes a particular row---
	public boolean deleteAbstractRow(long rowId) {
		String where = KEY_ITINERARY_ABSTRACT_ROWID + "=" + rowId;

		return db.delete(ITINERARY_ABSTRACT_TABLE, where, null) != 0;
	}
	
	//---deletes the rows with an abstract id---
	public boolean deleteAbstractByAbstractId(String abstractId) {
		// Removes the rows with this abstract id for all attendees at once.
		String where = KEY_ITINERARY_ABSTRACT_ID + "=?";

		return db.delete(ITINERARY_ABSTRACT_TABLE, where, new String[] { abstractId }) != 0;
	}
	
	//---deletes all rows of an attendee---
	public boolean deleteAbstractByAttendeeId(String attendeeId) {
		// Filters on abstract_attendee; returns false if the attendee had no abstracts.
		String where = KEY_ITINERARY_ABSTRACT_ATTENDEE + "=?";

		return db.delete(ITINERARY_ABSTRACT_TABLE, where, new String[] { attendeeId }) != 0;
	}

	// ---retrieves a particular row---
	public Cursor getAbstractRow(long rowId) {
		// The inlined row id selects at most one abstract row.
		String where = KEY_ITINERARY_ABSTRACT_ROWID + "=" + rowId;
		Cursor c = db.query(true, ITINERARY_ABSTRACT_TABLE,
				ALL_ITINERARY_ABSTRACT_KEYS, where, null, null, null, null,
				null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	// ---retrieves the rows of an attendee---
		public Cursor getAbstractByAttendeeId(String attendeeId) {
			// All abstracts of one attendee, positioned on the first row, in no set order.
			String where = KEY_ITINERARY_ABSTRACT_ATTENDEE + "=?";
			Cursor c = db.query(true, ITINERARY_ABSTRACT_TABLE,
					ALL_ITINERARY_ABSTRACT_KEYS, where, new String[] { attendeeId }, null, null, null,
					null);

			if (c != null) {
				c.moveToFirst();
			}

			return c;
		}
		
		// ---retrieves the rows with an abstract id---
		public Cursor getAbstractByAbstractId(String abstractId) {
			// Rows for this abstract id across all attendees.
			String where = KEY_ITINERARY_ABSTRACT_ID + "=?";
			Cursor c = db.query(true, ITINERARY_ABSTRACT_TABLE,
					ALL_ITINERARY_ABSTRACT_KEYS, where, new String[] { abstractId }, null, null, null,
					null);

			if (c != null) {
				c.moveToFirst();
			}

			return c;
		}
		
		// ---retrieves the rows of an attendee with an abstract id---
		public Cursor getAbstractByAttendeeIdAbstractId(String attendeeId, String abstractId) {
			// The attendee id binds to the first ?, the abstract id to the second. An empty cursor
			// means this attendee has not stored the abstract.
			String where = KEY_ITINERARY_ABSTRACT_ATTENDEE + "=? AND " + KEY_ITINERARY_ABSTRACT_ID + "=?";
			Cursor c = db.query(true, ITINERARY_ABSTRACT_TABLE,
					ALL_ITINERARY_ABSTRACT_KEYS, where, new String[] { attendeeId, abstractId }, null, null, null,
					null);

			if (c != null) {
				c.moveToFirst();
			}

			return c;
		}

	// ---updates a row---
	public boolean updateAbstractRow(long rowId, String abstractId, String abstractCode,
			String abstractTitle, String abstractStartTime,
			String abstractEndTime, String abstractVenue, String abstractAttendee) {
		// Rewrites all seven data columns of the abstract row, the attendee column included.
		String where = KEY_ITINERARY_ABSTRACT_ROWID + "=" + rowId;

		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ITINERARY_ABSTRACT_ID, abstractId);
		newValues.put(KEY_ITINERARY_ABSTRACT_CODE, abstractCode);
		newValues.put(KEY_ITINERARY_ABSTRACT_TITLE, abstractTitle);
		newValues.put(KEY_ITINERARY_ABSTRACT_START_TIME, abstractStartTime);
		newValues.put(KEY_ITINERARY_ABSTRACT_END_TIME, abstractEndTime);
		newValues.put(KEY_ITINERARY_ABSTRACT_VENUE, abstractVenue);
		newValues.put(KEY_ITINERARY_ABSTRACT_ATTENDEE, abstractAttendee);

		return db.update(ITINERARY_ABSTRACT_TABLE, newValues, where, null) != 0;
	}
	
	
	
	// ---insert a row into the database---
	public long insertMatchingRow(String matchingId,
			String requesterId, String requesterFullName, String receiverId,
			String receiverFullName, String scheduleId, String scheduleDate,
			String scheduleStartTime, String scheduleEndTime,
			String scheduleType, String scheduleStatus, 
			String scheduleAttendeeId, String status, String requesterCompany,
			String requesterPosition, String requesterPhoto,
			String receiverCompany, String receiverPosition,
			String receiverPhoto) {
		// Nineteen values fill the nineteen NOT NULL data columns, and a null in any of them makes
		// insert return -1. scheduleAttendeeId goes into schedule_attendee_id, the column that
		// deleteMatchmakingByAttendeeId and getMatchingByAttendeeId filter on. status fills the
		// separate status column beside schedule_status.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ITINERARY_MATCHING_ID, matchingId);
		initialValues.put(KEY_ITINERARY_REQUESTER_ID, requesterId);
		initialValues.put(KEY_ITINERARY_REQUESTER_FULL_NAME, requesterFullName);
		initialValues.put(KEY_ITINERARY_RECEIVER_ID, receiverId);
		initialValues.put(KEY_ITINERARY_RECEIVER_FULL_NAME, receiverFullName);
		initialValues.put(KEY_ITINERARY_SCHEDULE_ID, scheduleId);
		// KEY_ITINERARY_s_SCHEDULE_DATE and KEY_ITINERARY_SCHEDULE_DATE hold the same column name,
		// so this fills schedule_date.
		initialValues.put(KEY_ITINERARY_s_SCHEDULE_DATE, scheduleDate);
		initialValues.put(KEY_ITINERARY_SCHEDULE_START_TIME, scheduleStartTime);
		initialValues.put(KEY_ITINERARY_SCHEDULE_END_TIME, scheduleEndTime);
		initialValues.put(KEY_ITINERARY_SCHEDULE_TYPE, scheduleType);
		initialValues.put(KEY_ITINERARY_SCHEDULE_STATUS, scheduleStatus);
		initialValues.put(KEY_ITINERARY_MATCHING_ATTENDEE_ID,
				scheduleAttendeeId);
		initialValues.put(KEY_ITINERARY_MATCHING_STATUS, status);
		initialValues.put(KEY_ITINERARY_REQUESTER_COMPANY, requesterCompany);
		initialValues.put(KEY_ITINERARY_REQUESTER_POSITION, requesterPosition);
		initialValues.put(KEY_ITINERARY_REQUESTER_PHOTO, requesterPhoto);
		initialValues.put(KEY_ITINERARY_RECEIVER_COMPANY, receiverCompany);
		initialValues.put(KEY_ITINERARY_RECEIVER_POSITION, receiverPosition);
		initialValues.put(KEY_ITINERARY_RECEIVER_PHOTO, receiverPhoto);
		
		initialValues.put(KEY_ITINERARY_RECEIVER_POSITION, receiverPosition);
		initialValues.put(KEY_ITINERARY_RECEIVER_PHOTO, receiverPhoto);

		return db.insert(ITINERARY_MATCHING_TABLE, null, initialValues);
	}

	// ---deletes a particular row---
	public boolean deleteMatchingRow(long rowId) {
		String where = KEY_ITINERARY_MATCHING_ROWID + "=" + rowId;

		return db.delete(ITINERARY_MATCHING_TABLE, where, null) != 0;
	}
	
	/**
	 * Clears every matchmaking row stored under the attendee; false means none matched.
	 */
	public boolean deleteMatchmakingByAttendeeId(String attendeeId) {
		String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=?";

		return db.delete(ITINERARY_MATCHING_TABLE, where, new String[] { attendeeId }) != 0;
	}

	// ---retrieves a particular row---
	public Cursor getMatchingRow(long rowId) {
		// The inlined row id selects at most one matchmaking row.
		String where = KEY_ITINERARY_MATCHING_ROWID + "=" + rowId;
		Cursor c = db.query(true, ITINERARY_MATCHING_TABLE,
				ALL_ITINERARY_MATCHING_KEYS, where, null, null, null, null,
				null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	// ---retrieves the rows of an attendee---
	public Cursor getMatchingByAttendeeId(String attendeeId) {
		// All matchmaking rows of the attendee, unordered. The attendee id is matched against
		// schedule_attendee_id, not against the requester or receiver id.
		String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=?";
		Cursor c = db.query(true, ITINERARY_MATCHING_TABLE,
				ALL_ITINERARY_MATCHING_KEYS, where, new String[] { attendeeId }, null, null, null,
				null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	// ---retrieves the rows of an attendee with a matching id---
	public Cursor getMatchingByAttendeeIdMatchingId(String attendeeId, String matchingId) {
		// Zero rows, or one unless the same matching id was inserted twice for that attendee. The
		// attendee id binds first, the matching id second.
		String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=? AND " + KEY_ITINERARY_MATCHING_ID + "=?";
		Cursor c = db.query(true, ITINERARY_MATCHING_TABLE,
				ALL_ITINERARY_MATCHING_KEYS, where, new String[] { attendeeId, matchingId }, null, null, null,
				null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	// ---updates a row---
	public boolean updateMatchingRow(long rowId, String matchingId,
			String requesterId, String requesterFullName, String receiverId,
			String receiverFullName, String scheduleId, String scheduleDate,
			String scheduleStartTime, String scheduleEndTime,
			String scheduleType, String scheduleStatus,  
			String scheduleAttendeeId, String status, String requesterCompany,
			String requesterPosition, String requesterPhoto,
			String receiverCompany, String receiverPosition,
			String receiverPhoto) {
		// Rewrites all nineteen data columns of the row, using the same key constants as
		// insertMatchingRow, so the date again lands in schedule_date.
		String where = KEY_ITINERARY_MATCHING_ROWID + "=" + rowId;

		ContentValues newValues = new ContentValues();

		newValues.put(KEY_ITINERARY_MATCHING_ID, matchingId);
		newValues.put(KEY_ITINERARY_REQUESTER_ID, requesterId);
		newValues.put(KEY_ITINERARY_REQUESTER_FULL_NAME, requesterFullName);
		newValues.put(KEY_ITINERARY_RECEIVER_ID, receiverId);
		newValues.put(KEY_ITINERARY_RECEIVER_FULL_NAME, receiverFullName);
		newValues.put(KEY_ITINERARY_SCHEDULE_ID, scheduleId);
		newValues.put(KEY_ITINERARY_s_SCHEDULE_DATE, scheduleDate);
		newValues.put(KEY_ITINERARY_SCHEDULE_START_TIME, scheduleStartTime);
		newValues.put(KEY_ITINERARY_SCHEDULE_END_TIME, scheduleEndTime);
		newValues.put(KEY_ITINERARY_SCHEDULE_TYPE, scheduleType);
		newValues.put(KEY_ITINERARY_SCHEDULE_STATUS, scheduleStatus);
		newValues.put(KEY_ITINERARY_MATCHING_ATTENDEE_ID,
				scheduleAttendeeId);
		newValues.put(KEY_ITINERARY_MATCHING_STATUS, status);
		newValues.put(KEY_ITINERARY_REQUESTER_COMPANY, requesterCompany);
		newValues.put(KEY_ITINERARY_REQUESTER_POSITION, requesterPosition);
		newValues.put(KEY_ITINERARY_REQUESTER_PHOTO, requesterPhoto);
		newValues.put(KEY_ITINERARY_RECEIVER_COMPANY, receiverCompany);
		newValues.put(KEY_ITINERARY_RECEIVER_POSITION, receiverPosition);
		newValues.put(KEY_ITINERARY_RECEIVER_PHOTO, receiverPhoto);

		return db.update(ITINERARY_MATCHING_TABLE, newValues, where, null) != 0;
	}
	
	// ---insert a row into the database---
	public long insertSocialMatchingRow(String sMatchingId, String sRequesterId, 
			String sRequesterFullName, String sReceiverId, String sReceiverFullName,
			String scheduleId, String scheduleDate, 
			String scheduleStartTime, String scheduleAttendeeId,
			String sMatchingStatus, String requesterSCompany, String requesterSPosition,
			String requesterSPhoto, String requesterSMessage, String receiverSCompany,
			String receiverSPosition, String receiverSPhoto, 
			String requesterFirstName, String requesterLastName,
			String receiverCountry, String requesterCountry) {
		// Twenty-one values fill the twenty-one NOT NULL data columns of the social table, and a
		// null in any of them makes insert return -1. This table keeps no end time, type or
		// schedule status, so those matchmaking fields have no counterpart here.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_ITINERARY_S_MATCHING_ID, sMatchingId);
		initialValues.put(KEY_ITINERARY_S_REQUESTER_ID, sRequesterId);
		initialValues.put(KEY_ITINERARY_S_REQUESTER_FULL_NAME, sRequesterFullName);
		initialValues.put(KEY_ITINERARY_S_RECEIVER_ID, sReceiverId);
		initialValues.put(KEY_ITINERARY_S_RECEIVER_FULL_NAME, sReceiverFullName);
		// KEY_ITINERARY_SCHEDULE_ID, KEY_ITINERARY_s_SCHEDULE_DATE and
		// KEY_ITINERARY_SCHEDULE_START_TIME hold schedule_id, schedule_date and
		// schedule_start_time. Those are the same names as their S_ counterparts, so these three
		// values fill the social table's own columns.
		initialValues.put(KEY_ITINERARY_SCHEDULE_ID, scheduleId);
		initialValues.put(KEY_ITINERARY_s_SCHEDULE_DATE, scheduleDate);
		initialValues.put(KEY_ITINERARY_SCHEDULE_START_TIME, scheduleStartTime);
		// scheduleAttendeeId fills schedule_attendee_id, the column that every attendee-based
		// social lookup and delete filters on.
		initialValues.put(KEY_ITINERARY_S_MATCHING_ATTENDEE_ID, scheduleAttendeeId);
		initialValues.put(KEY_ITINERARY_S_MATCHING_STATUS, sMatchingStatus);
		initialValues.put(KEY_ITINERARY_S_REQUESTER_COMPANY, requesterSCompany);
		initialValues.put(KEY_ITINERARY_S_REQUESTER_POSITION, requesterSPosition);
		initialValues.put(KEY_ITINERARY_S_REQUESTER_PHOTO, requesterSPhoto);
		initialValues.put(KEY_ITINERARY_S_REQUESTER_MESSAGE, requesterSMessage);
		initialValues.put(KEY_ITINERARY_S_RECEIVER_COMPANY, receiverSCompany);
		initialValues.put(KEY_ITINERARY_S_RECEIVER_POSITION, receiverSPosition);
		initialValues.put(KEY_ITINERARY_S_RECEIVER_PHOTO, receiverSPhoto);
		initialValues.put(KEY_ITINERARY_S_REQUESTER_FIRST_NAME, requesterFirstName);
		initialValues.put(KEY_ITINERARY_S_REQUESTER_LAST_NAME, requesterLastName);
		initialValues.put(KEY_ITINERARY_S_RECEIVER_COUNTRY, receiverCountry);
		initialValues.put(KEY_ITINERARY_S_REQUESTER_COUNTRY, requesterCountry);
		return db.insert(ITINERARY_S_MATCHING_TABLE, null, initialValues);
	}

	// ---deletes a particular row---
	public boolean deleteSocialMatchingRow(long rowId) {
		String where = KEY_ITINERARY_S_MATCHING_ROWID + "=" + rowId;

		return db.delete(ITINERARY_S_MATCHING_TABLE, where, null) != 0;
	}
	
	public boolean deleteSocialMatchingByAttendeeId(String attendeeId) {
		// KEY_ITINERARY_MATCHING_ATTENDEE_ID holds schedule_attendee_id, the same name as
		// KEY_ITINERARY_S_MATCHING_ATTENDEE_ID, so this filters the social table on its own
		// attendee column. Returns false when the attendee had no social rows.
		String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=?";

		return db.delete(ITINERARY_S_MATCHING_TABLE, where, new String[] { attendeeId }) != 0;
	}

	// ---retrieves a particular row---
	public Cursor getSocialMatchingRow(long rowId) {
		// The inlined row id selects at most one social-matching row.
		String where = KEY_ITINERARY_S_MATCHING_ROWID + "=" + rowId;
		Cursor c = db.query(true, ITINERARY_S_MATCHING_TABLE,
				ALL_ITINERARY_S_MATCHING_KEYS, where, null, null, null, null,
				null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	// ---retrieves the rows of an attendee---
	public Cursor getSocialMatchingByAttendeeId(String attendeeId) {
		// All social-matching rows of the attendee, in no set order.
		String where = KEY_ITINERARY_S_MATCHING_ATTENDEE_ID + "=?";
		Cursor c = db.query(true, ITINERARY_S_MATCHING_TABLE,
				ALL_ITINERARY_S_MATCHING_KEYS, where, new String[] { attendeeId }, null, null, null,
				null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	// ---retrieves the rows of an attendee with a social matching id---
	public Cursor getSocialMatchingByAttendeeIdSocialMatchingId(String attendeeId, String sMatchingId) {
		// The filter reads schedule_attendee_id=? AND s_matching_id=?, with the attendee id bound
		// first and the social matching id second.
		String where = KEY_ITINERARY_S_MATCHING_ATTENDEE_ID + "=?" + 
				" AND " + KEY_ITINERARY_S_MATCHING_ID + "=?";
		Cursor c = db.query(true, ITINERARY_S_MATCHING_TABLE,
				ALL_ITINERARY_S_MATCHING_KEYS, where, new String[] { attendeeId, sMatchingId }, null, null, null,
				null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	// ---updates a row---
	public boolean updateSocialMatchingRow(long rowId, String sMatchingId, String sRequesterId, 
			String sRequesterFullName, String sReceiverId, String sReceiverFullName,
			String scheduleId, String scheduleDate, 
			String scheduleStartTime, String scheduleAttendeeId,
			String sMatchingStatus, String requesterSCompany, String requesterSPosition,
			String requesterSPhoto, String requesterSMessage, String receiverSCompany,
			String receiverSPosition, String receiverSPhoto, 
			String requesterFirstName, String requesterLastName,
			String receiverCountry, String requesterCountry) {
		// Rewrites all twenty-one data columns of the social row with this row id.
		String where = KEY_ITINERARY_S_MATCHING_ROWID + "=" + rowId;

		ContentValues newValues = new ContentValues();

		newValues.put(KEY_ITINERARY_S_MATCHING_ID, sMatchingId);
		newValues.put(KEY_ITINERARY_S_REQUESTER_ID, sRequesterId);
		newValues.put(KEY_ITINERARY_S_REQUESTER_FULL_NAME, sRequesterFullName);
		newValues.put(KEY_ITINERARY_S_RECEIVER_ID, sReceiverId);
		newValues.put(KEY_ITINERARY_S_RECEIVER_FULL_NAME, sReceiverFullName);
		// As in insertSocialMatchingRow, the matchmaking schedule constants name the same three
		// columns as their S_ forms.
		newValues.put(KEY_ITINERARY_SCHEDULE_ID, scheduleId);
		newValues.put(KEY_ITINERARY_s_SCHEDULE_DATE, scheduleDate);
		newValues.put(KEY_ITINERARY_SCHEDULE_START_TIME, scheduleStartTime);
		newValues.put(KEY_ITINERARY_S_MATCHING_ATTENDEE_ID, scheduleAttendeeId);
		newValues.put(KEY_ITINERARY_S_MATCHING_STATUS, sMatchingStatus);
		newValues.put(KEY_ITINERARY_S_REQUESTER_COMPANY, requesterSCompany);
		newValues.put(KEY_ITINERARY_S_REQUESTER_POSITION, requesterSPosition);
		newValues.put(KEY_ITINERARY_S_REQUESTER_PHOTO, requesterSPhoto);
		newValues.put(KEY_ITINERARY_S_REQUESTER_MESSAGE, requesterSMessage);
		newValues.put(KEY_ITINERARY_S_RECEIVER_COMPANY, receiverSCompany);
		newValues.put(KEY_ITINERARY_S_RECEIVER_POSITION, receiverSPosition);
		newValues.put(KEY_ITINERARY_S_RECEIVER_PHOTO, receiverSPhoto);
		newValues.put(KEY_ITINERARY_S_REQUESTER_FIRST_NAME, requesterFirstName);
		newValues.put(KEY_ITINERARY_S_REQUESTER_LAST_NAME, requesterLastName);
		newValues.put(KEY_ITINERARY_S_RECEIVER_COUNTRY, receiverCountry);
		newValues.put(KEY_ITINERARY_S_REQUESTER_COUNTRY, requesterCountry);

		// True when a row with rowId existed and was rewritten; false when no row had that id.
		return db.update(ITINERARY_S_MATCHING_TABLE, newValues, where, null) != 0;
	}

	/**
	 * Owns creation and versioning of the database file. The adapter reaches it only through
	 * getWritableDatabase and close.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// A null cursor factory means the default cursor type is used for queries.
			super(context, ITINERARY_DB_2_NAME, null, ITINERARY_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs once, when the file does not exist yet, and creates all seven tables. The
			// tables have no foreign keys between them, so their creation order does not matter.
			db.execSQL(ITINERARY_DB_CREATE_SQL);
			db.execSQL(ITINERARY_AGENDA_DB_CREATE_SQL);
			db.execSQL(ITINERARY_SESSION_DB_CREATE_SQL);
			db.execSQL(ITINERARY_TEXT_DB_CREATE_SQL);
			db.execSQL(ITINERARY_ABSTRACT_DB_CREATE_SQL);
			db.execSQL(ITINERARY_MATCH_MAKING_DB_CREATE_SQL);
			db.execSQL(ITINERARY_S_MATCH_MAKING_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any upgrade, whatever the old version, drops every table with its data and rebuilds
			// the current schema; nothing is migrated, so raising ITINERARY_DB_VERSION clears the
			// stored itinerary. IF EXISTS keeps a drop from failing when a table is missing. A
			// downgrade is not handled here and falls to SQLiteOpenHelper's default onDowngrade,
			// which throws.
			db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_AGENDA_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_SESSION_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TEXT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_ABSTRACT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_MATCHING_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_S_MATCHING_TABLE);

			// Recreates the tables only after all the drops, so the new schema starts empty.
			onCreate(db);
		}
	}
}
