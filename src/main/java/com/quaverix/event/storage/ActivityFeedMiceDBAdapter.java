/*
 * Keeps an event activity feed in a local SQLite database with four tables: feed posts, the media
 * attached to a post, comments and favourites. Each table is described once by key-name constants,
 * an ALL_* projection array and matching COL_* cursor indexes, and its create statement is built
 * from those same keys. A nested SQLiteOpenHelper creates the tables on first open and drops and
 * rebuilds them whenever the schema version rises. Callers construct the adapter, call open() to
 * get the writable database held in a shared field, then insert, query, update and delete, and
 * call close() when done. Every query returns a Cursor already moved to its first row, and the
 * caller must close it.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each instance owns one open helper and one database handle, so all of its methods act on the
 * same connection once open() has run.
 */
public class ActivityFeedMiceDBAdapter
{
    /**
     * The feed table's autoincrement row id; the update and delete methods for this table address
     * rows by this number, while KEY_FEED_ID holds a separate text identifier that is only used
     * for lookups.
     */
    public static final String KEY_ACTIVITY_FEED_ROWID = "_id_feed";
    public static final String KEY_FEED_ID = "feed_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_ATTENDEE_ID = "attendee_id";
    public static final String KEY_FEED_TYPE = "feed_type";
    public static final String KEY_FEED = "feeds";
    public static final String KEY_ACTION_TIMESTAMP = "action_timestamp";
    /**
     * Stored as a caller-supplied string; nothing here restricts it to a fixed set of values.
     */
    public static final String KEY_IS_SHOWN = "is_shown";
    public static final String KEY_ATTENDEE_USERNAME = "attendee_username";
    public static final String KEY_ATTENDEE_FIRST_NAME = "attendee_first_name";
    public static final String KEY_ATTENDEE_MIDDLE_NAME = "attendee_middle_name";
    public static final String KEY_ATTENDEE_LAST_NAME = "attendee_last_name";

    /**
     * Projection used by every feed query in this class; its order defines the COL_ feed indexes
     * below, so adding or reordering a key means changing the matching COL_ constant as well.
     */
    public static final String[] ALL_ACTIVITY_FEED_KEYS = new String[] {
            KEY_ACTIVITY_FEED_ROWID,
            KEY_FEED_ID,
            KEY_EVENT_ID,
            KEY_ATTENDEE_ID,
            KEY_FEED_TYPE,
            KEY_FEED,
            KEY_ACTION_TIMESTAMP,
            KEY_IS_SHOWN,
            KEY_ATTENDEE_USERNAME,
            KEY_ATTENDEE_FIRST_NAME,
            KEY_ATTENDEE_MIDDLE_NAME,
            KEY_ATTENDEE_LAST_NAME
    };

    /**
     * Media rows link to a post only through the text in KEY_FEED_MEDIA_FEED_ID; the schema has no
     * foreign key, so deleting a feed row leaves its media rows in place.
     */
    public static final String KEY_FEED_MEDIA_ROWID = "_id_feed_media";
    public static final String KEY_FEED_MEDIA_ID = "feed_media_id";
    public static final String KEY_FEED_MEDIA_FEED_ID = "feed_media_feed_id";
    public static final String KEY_FEED_MEDIA_CAPTION = "feed_media_caption";
    public static final String KEY_FEED_MEDIA_MEDIA_ID = "feed_media_media_id";
    public static final String KEY_FEED_MEDIA_TYPE = "feed_media_type";
    public static final String KEY_FEED_MEDIA_TIMESTAMP = "feed_media_timestamp";
    public static final String KEY_FEED_MEDIA_IS_SHOWN = "feed_media_is_shown";

    public static final String[] ALL_FEED_MEDIA_KEYS = new String[] {
            KEY_FEED_MEDIA_ROWID,
            KEY_FEED_MEDIA_ID,
            KEY_FEED_MEDIA_FEED_ID,
            KEY_FEED_MEDIA_CAPTION,
            KEY_FEED_MEDIA_MEDIA_ID,
            KEY_FEED_MEDIA_TYPE,
            KEY_FEED_MEDIA_TIMESTAMP,
            KEY_FEED_MEDIA_IS_SHOWN
    };

    /**
     * Comment rows carry their own copy of the commenter's id, username and name parts, so
     * changing those fields in the feed table does not change stored comments.
     */
    public static final String KEY_FEED_COMMENT_ROWID = "_id_feed_comment";
    public static final String KEY_FEED_COMMENT_ID = "feed_comment_id";
    public static final String KEY_FEED_COMMENT_FEED_ID = "feed_comment_feed_id";
    public static final String KEY_FEED_COMMENT = "feed_comment";
    public static final String KEY_FEED_COMMENT_TIMESTAMP = "feed_comment_timestamp";
    public static final String KEY_FEED_COMMENT_IS_SHOWN = "feed_comment_is_shown";
    public static final String KEY_FEED_COMMENT_ATTENDEE_ID = "feed_comment_attendee_id";
    public static final String KEY_FEED_COMMENT_ATTENDEE_USERNAME = "feed_comment_username";
    public static final String KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME = "feed_comment_attendee_first_name";
    public static final String KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME = "feed_comment_attendee_middle_name";
    public static final String KEY_FEED_COMMENT_ATTENDEE_LAST_NAME = "feed_comment_attendee_last_name";

    public static final String[] ALL_FEED_COMMENT_KEYS = new String[] {
            KEY_FEED_COMMENT_ROWID,
            KEY_FEED_COMMENT_ID,
            KEY_FEED_COMMENT_FEED_ID,
            KEY_FEED_COMMENT,
            KEY_FEED_COMMENT_TIMESTAMP,
            KEY_FEED_COMMENT_IS_SHOWN,
            KEY_FEED_COMMENT_ATTENDEE_ID,
            KEY_FEED_COMMENT_ATTENDEE_USERNAME,
            KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME,
            KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME,
            KEY_FEED_COMMENT_ATTENDEE_LAST_NAME
    };

    /**
     * Favourite rows, like comments, hold the acting attendee's id and name parts per row and link
     * to a post through KEY_FEED_FAV_FEED_ID text.
     */
    public static final String KEY_FEED_FAV_ROWID = "_id_fav_comment";
    public static final String KEY_FEED_FAV_ID = "feed_fav_id";
    public static final String KEY_FEED_FAV_FEED_ID = "feed_fav_feed_id";
    public static final String KEY_FEED_FAV_TYPE = "feed_fav_type";
    public static final String KEY_FEED_FAV_TIMESTAMP = "feed_fav_timestamp";
    public static final String KEY_FEED_FAV_IS_SHOWN = "feed_fav_is_shown";
    public static final String KEY_FEED_FAV_ATTENDEE_ID = "feed_fav_attendee_id";
    public static final String KEY_FEED_FAV_ATTENDEE_USERNAME = "feed_fav_username";
    public static final String KEY_FEED_FAV_ATTENDEE_FIRST_NAME = "feed_fav_attendee_first_name";
    public static final String KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME = "feed_fav_attendee_middle_name";
    public static final String KEY_FEED_FAV_ATTENDEE_LAST_NAME = "feed_fav_attendee_last_name";

    /**
     * Projection for every favourite query; its order is what the COL_FEED_FAV_ indexes refer to.
     */
    public static final String[] ALL_FEED_FAV_KEYS = new String[] {
            KEY_FEED_FAV_ROWID,
            KEY_FEED_FAV_ID,
            KEY_FEED_FAV_FEED_ID,
            KEY_FEED_FAV_TYPE,
            KEY_FEED_FAV_TIMESTAMP,
            KEY_FEED_FAV_IS_SHOWN,
            KEY_FEED_FAV_ATTENDEE_ID,
            KEY_FEED_FAV_ATTENDEE_USERNAME,
            KEY_FEED_FAV_ATTENDEE_FIRST_NAME,
            KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME,
            KEY_FEED_FAV_ATTENDEE_LAST_NAME
    };

    /**
     * Positions within ALL_ACTIVITY_FEED_KEYS; for example COL_FEED is 5 because KEY_FEED is the
     * sixth entry. They are valid only for cursors from this class's feed queries, which all
     * select that array.
     */
    public static final int COL_ACTIVITY_FEED_ROWID = 0;
    public static final int COL_FEED_ID = 1;
    public static final int COL_EVENT_ID = 2;
    public static final int COL_ATTENDEE_ID = 3;
    public static final int COL_FEED_TYPE = 4;
    public static final int COL_FEED = 5;
    public static final int COL_ACTION_TIMESTAMP = 6;
    public static final int COL_IS_SHOWN = 7;
    public static final int COL_ATTENDEE_USERNAME = 8;
    public static final int COL_ATTENDEE_FIRST_NAME = 9;
    public static final int COL_ATTENDEE_MIDDLE_NAME = 10;
    public static final int COL_ATTENDEE_LAST_NAME = 11;

    /**
     * Indexes restart at 0 for each table because each refers to its own projection array, here
     * ALL_FEED_MEDIA_KEYS.
     */
    public static final int COL_FEED_MEDIA_ROWID = 0;
    public static final int COL_FEED_MEDIA_ID = 1;
    public static final int COL_FEED_MEDIA_FEED_ID = 2;
    public static final int COL_FEED_MEDIA_CAPTION = 3;
    public static final int COL_FEED_MEDIA_MEDIA_ID = 4;
    public static final int COL_FEED_MEDIA_TYPE = 5;
    public static final int COL_FEED_MEDIA_TIMESTAMP = 6;
    public static final int COL_FEED_MEDIA_IS_SHOWN = 7;

    /**
     * Positions within ALL_FEED_COMMENT_KEYS; COL_FEED_COMMENT is 3 because KEY_FEED_COMMENT is
     * the fourth entry.
     */
    public static final int COL_FEED_COMMENT_ROWID = 0;
    public static final int COL_FEED_COMMENT_ID = 1;
    public static final int COL_FEED_COMMENT_FEED_ID = 2;
    public static final int COL_FEED_COMMENT = 3;
    public static final int COL_FEED_COMMENT_TIMESTAMP = 4;
    public static final int COL_FEED_COMMENT_IS_SHOWN = 5;
    public static final int COL_FEED_COMMENT_ATTENDEE_ID = 6;
    public static final int COL_FEED_COMMENT_ATTENDEE_USERNAME = 7;
    public static final int COL_FEED_COMMENT_ATTENDEE_FIRST_NAME = 8;
    public static final int COL_FEED_COMMENT_ATTENDEE_MIDDLE_NAME = 9;
    public static final int COL_FEED_COMMENT_ATTENDEE_LAST_NAME = 10;

    /**
     * Positions within ALL_FEED_FAV_KEYS, in the same order as that array.
     */
    public static final int COL_FEED_FAV_ROWID = 0;
    public static final int COL_FEED_FAV_ID = 1;
    public static final int COL_FEED_FAV_FEED_ID = 2;
    public static final int COL_FEED_FAV_TYPE = 3;
    public static final int COL_FEED_FAV_TIMESTAMP = 4;
    public static final int COL_FEED_FAV_IS_SHOWN = 5;
    public static final int COL_FEED_FAV_ATTENDEE_ID = 6;
    public static final int COL_FEED_FAV_ATTENDEE_USERNAME = 7;
    public static final int COL_FEED_FAV_ATTENDEE_FIRST_NAME = 8;
    public static final int COL_FEED_FAV_ATTENDEE_MIDDLE_NAME = 9;
    public static final int COL_FEED_FAV_ATTENDEE_LAST_NAME = 10;

    private static final String TAG = "ActivityFeedMiceDBAdapter";

    /**
     * File name given to the helper; all four tables live in this one database file.
     */
    public static final String ACTIVITY_FEED_DB_NAME = "FeedDb";
    public static final String FEED_DB_INFO_TABLE = "FeedTable";
    /**
     * Under SQLite's affinity rules the declared type "string" matches none of the INT,
     * CHAR/CLOB/TEXT, BLOB or REAL/FLOA/DOUB patterns, so those columns get NUMERIC affinity and
     * text that looks like a number, such as "42", is stored as the integer 42; the columns
     * declared "text" keep values as text.
     */
    private static final String FEED_DB_CREATE_SQL =
            "create table " + FEED_DB_INFO_TABLE + " ("
                    + KEY_ACTIVITY_FEED_ROWID + " integer primary key autoincrement, "
                    + KEY_FEED_ID + " text not null, "
                    + KEY_EVENT_ID + " text not null, "
                    + KEY_ATTENDEE_ID + " string not null, "
                    + KEY_FEED_TYPE + " string not null, "
                    + KEY_FEED + " string not null, "
                    + KEY_ACTION_TIMESTAMP + " string not null, "
                    + KEY_IS_SHOWN + " string not null, "
                    + KEY_ATTENDEE_USERNAME + " string not null, "
                    + KEY_ATTENDEE_FIRST_NAME + " string not null, "
                    + KEY_ATTENDEE_MIDDLE_NAME + " string not null, "
                    + KEY_ATTENDEE_LAST_NAME + " string not null "
                    + ");";

    public static final String FEED_MEDIA_DB_TABLE = "FeedMediaTable";
    /**
     * Same layout pattern as the feed table: an autoincrement id, then text columns that all
     * reject null.
     */
    private static final String FEED_MEDIA_DB_CREATE_SQL =
            "create table " + FEED_MEDIA_DB_TABLE + " ("
                    + KEY_FEED_MEDIA_ROWID + " integer primary key autoincrement, "
                    + KEY_FEED_MEDIA_ID + " text not null, "
                    + KEY_FEED_MEDIA_FEED_ID + " string not null, "
                    + KEY_FEED_MEDIA_CAPTION + " string not null, "
                    + KEY_FEED_MEDIA_MEDIA_ID + " string not null, "
                    + KEY_FEED_MEDIA_TYPE + " string not null, "
                    + KEY_FEED_MEDIA_TIMESTAMP + " string not null, "
                    + KEY_FEED_MEDIA_IS_SHOWN + " string not null "
                    + ");";

    public static final String FEED_COMMENT_DB_TABLE = "CommentTable";
    /**
     * Every column except the row id is not null, so an insert or update must supply all ten
     * values.
     */
    private static final String FEED_COMMENT_DB_CREATE_SQL =
            "create table " + FEED_COMMENT_DB_TABLE + " ("
                    + KEY_FEED_COMMENT_ROWID + " integer primary key autoincrement, "
                    + KEY_FEED_COMMENT_ID + " text not null, "
                    + KEY_FEED_COMMENT_FEED_ID + " string not null, "
                    + KEY_FEED_COMMENT + " string not null, "
                    + KEY_FEED_COMMENT_TIMESTAMP + " string not null, "
                    + KEY_FEED_COMMENT_IS_SHOWN + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_ID + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_USERNAME + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_LAST_NAME + " string not null "
                    + ");";

    public static final String FEED_FAV_DB_TABLE = "FavTable";
    /**
     * "datetime" also falls to NUMERIC affinity in SQLite, so the timestamp string is kept as text
     * unless it reads as a number.
     */
    private static final String FEED_FAV_DB_CREATE_SQL =
            "create table " + FEED_FAV_DB_TABLE + " ("
                    + KEY_FEED_FAV_ROWID + " integer primary key autoincrement, "
                    + KEY_FEED_FAV_ID + " text not null, "
                    + KEY_FEED_FAV_FEED_ID + " string not null, "
                    + KEY_FEED_FAV_TYPE + " string not null, "
                    + KEY_FEED_FAV_TIMESTAMP + " datetime not null, "
                    + KEY_FEED_FAV_IS_SHOWN + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_ID + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_USERNAME + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_FIRST_NAME + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_LAST_NAME + " string not null "
                    + ");";

    /**
     * Raising this makes the next open run onUpgrade, which drops every table along with its rows.
     */
    public static final int FEED_DB_VERSION = 1;
    /**
     * Created once in the constructor and reused by open() and close().
     */
    private DatabaseHelper feedMiceDBHelper;
    private final Context context;
    /**
     * Null until open() runs; every data method goes through it, so calling any of them first
     * throws a NullPointerException.
     */
    private SQLiteDatabase db;

    /**
     * Ties the four create statements to the database file and version number declared above.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            // A null cursor factory means queries return the platform's default cursor type.
            super(context, ACTIVITY_FEED_DB_NAME, null, FEED_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // SQLiteOpenHelper calls this only when the database is first created; the order of
            // the four creates does not matter because no table refers to another.
            db.execSQL(FEED_DB_CREATE_SQL);
            db.execSQL(FEED_MEDIA_DB_CREATE_SQL);
            db.execSQL(FEED_COMMENT_DB_CREATE_SQL);
            db.execSQL(FEED_FAV_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // The old and new version numbers are ignored: any upgrade discards all feed, comment,
            // favourite and media data. IF EXISTS keeps a drop from failing when a table is
            // missing.
            db.execSQL("DROP TABLE IF EXISTS " + FEED_DB_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + FEED_COMMENT_DB_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + FEED_FAV_DB_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + FEED_MEDIA_DB_TABLE);
            // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
            onCreate(db);
        }
    }

    // Turns a value into an escaped SQL literal; null stays the SQL null literal.
    private static String quote(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so it's
        // becomes 'it''s'. Because column=null is never true in SQL, a lookup given null returns
        // an empty cursor.
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Does not touch the database; the helper defers creating or opening the file until open().
     */
    public ActivityFeedMiceDBAdapter(Context context) {
        this.context = context;
        feedMiceDBHelper = new DatabaseHelper(this.context);
    }

    public ActivityFeedMiceDBAdapter open() {
        // The first call creates the tables through onCreate or rebuilds them through onUpgrade;
        // it throws an SQLiteException if the file cannot be opened for writing.
        db = feedMiceDBHelper.getWritableDatabase();
        // Returning this lets a caller write new ActivityFeedMiceDBAdapter(ctx).open() in one
        // expression.
        return this;
    }

    public void close() {
        // Closes the database the helper opened; the db field still points at it, so open() must
        // be called again before further use.
        feedMiceDBHelper.close();
    }

    /**
     * Returns the new _id_feed value, or -1 when the insert fails, for example when a null
     * argument breaks a not null constraint, since SQLiteDatabase.insert reports such errors
     * through its return value.
     */
    public long insertFeedRow(String feedId, String eventId, String attendeeId, String feedType, String feed, String timestamp, String isShown, String attendeeUsername, String attendeeFName, String attendeeMName, String attendeeLName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FEED_ID, feedId);
        initialValues.put(KEY_EVENT_ID, eventId);
        initialValues.put(KEY_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_FEED_TYPE, feedType);
        initialValues.put(KEY_FEED, feed);
        initialValues.put(KEY_ACTION_TIMESTAMP, timestamp);
        initialValues.put(KEY_IS_SHOWN, isShown);
        initialValues.put(KEY_ATTENDEE_USERNAME, attendeeUsername);
        initialValues.put(KEY_ATTENDEE_FIRST_NAME, attendeeFName);
        initialValues.put(KEY_ATTENDEE_MIDDLE_NAME, attendeeMName);
        initialValues.put(KEY_ATTENDEE_LAST_NAME, attendeeLName);
        // The null column hack is never needed because all eleven values are always put.
        return db.insert(FEED_DB_INFO_TABLE, null, initialValues);
    }

    public boolean deleteFeedRow(long rowId) {
        // A long can only print digits and a minus sign, so it is concatenated without quoting;
        // rowId 7 gives _id_feed=7.
        String where = KEY_ACTIVITY_FEED_ROWID + "=" + rowId;
        // The row id is unique, so at most one row goes; false means no row had that id.
        return db.delete(FEED_DB_INFO_TABLE, where, null) != 0;
    }

    /**
     * A null where clause deletes every row in each of the four tables. AUTOINCREMENT never reuses
     * ids, so rows inserted afterwards continue numbering past the highest id used before.
     */
    public void deleteAllItem() {
        db.delete(FEED_DB_INFO_TABLE, null, null);
        db.delete(FEED_MEDIA_DB_TABLE, null, null);
        db.delete(FEED_COMMENT_DB_TABLE, null, null);
        db.delete(FEED_FAV_DB_TABLE, null, null);
    }

    /**
     * Clears only the feed table, one delete statement per row; media, comment and favourite rows
     * are left, unlike deleteAllItem.
     */
    public void deleteAllFeed() {
        Cursor c = getAllFeedRows();
        // The column index is looked up once, kept in a long, and cast back to int for each
        // getLong call.
        long rowId = c.getColumnIndexOrThrow(KEY_ACTIVITY_FEED_ROWID);
        // getAllFeedRows has already moved to the first row; moveToFirst returns false on an empty
        // table, so the loop body is skipped and nothing is deleted.
        if (c.moveToFirst()) {
            do {
                deleteFeedRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        // Closing releases the cursor's window; the loop has already finished reading all rows.
        c.close();
    }

    /**
     * No where clause, order or limit, so every feed row comes back in whatever order SQLite
     * chooses.
     */
    public Cursor getAllFeedRows()
    {
        // DISTINCT is requested, but the projection includes the unique row id, so no two rows are
        // ever merged.
        Cursor mCursor = db.query(true,
                FEED_DB_INFO_TABLE,
                ALL_ACTIVITY_FEED_KEYS,
                null,
                null,
                null,
                null,
                null,
                null);
        // The result of moveToFirst is ignored, so an empty result still comes back as a cursor
        // with getCount 0; callers must check that before reading columns.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Matches on the unique row id, so the cursor holds zero or one row.
     */
    public Cursor getFeedRow(long rowId)
    {
        String where = KEY_ACTIVITY_FEED_ROWID + "=" + rowId;
        Cursor mCursor =
                db.query(true,
                        FEED_DB_INFO_TABLE,
                        ALL_ACTIVITY_FEED_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getFeedRowByEventId(String eventId)
    {
        // Quoting the event id keeps quotes inside it from breaking the clause; event id e1 gives
        // event_id='e1'.
        String where = KEY_EVENT_ID + "=" + quote(eventId);
        // The final "250" caps the result at 250 rows; with no ORDER BY, which rows are kept when
        // an event has more is not fixed by this query.
        Cursor mCursor =
                db.query(true,
                        FEED_DB_INFO_TABLE,
                        ALL_ACTIVITY_FEED_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        "250");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * feed_id carries no unique constraint, so several rows may match; the cursor starts on the
     * first of them.
     */
    public Cursor getFeedRowByFeedId(String feedId)
    {
        String where = KEY_FEED_ID + "=" + quote(feedId);
        Cursor mCursor =
                db.query(true,
                        FEED_DB_INFO_TABLE,
                        ALL_ACTIVITY_FEED_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns up to 250 posts of one event whose action timestamp is below selectedTime, newest
     * first.
     */
    public Cursor getOlderFeedRowByTimeAndEventId(String selectedTime, String eventId)
    {
        // String.valueOf on a String gives the same string, or the text "null" when it is null, so
        // selectedTime is always quoted as a text literal. SQLite applies the column's NUMERIC
        // affinity to that literal: with rows at 100, 200 and 300 and selectedTime "250", rows 200
        // then 100 are returned.
        String where = KEY_ACTION_TIMESTAMP + " < " + DatabaseUtils.sqlEscapeString(String.valueOf(selectedTime)) + " AND " +  KEY_EVENT_ID  + " = " + quote(eventId);
        // Sorting by timestamp descending before the 250-row limit keeps the newest older rows, so
        // passing the oldest timestamp already read fetches the next older batch.
        Cursor mCursor =
                db.query(true, FEED_DB_INFO_TABLE, ALL_ACTIVITY_FEED_KEYS,
                        where,
                        null,
                        null,
                        null,
                        KEY_ACTION_TIMESTAMP + " DESC",
                        "250");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Overwrites every column except the row id, so the caller must pass all current values even
     * for fields that did not change; returns true only if a row with that id existed.
     */
    public boolean updateFeedRow(long rowId, String feedId, String eventId, String attendeeId, String feedType, String feed, String timestamp, String isShown, String attendeeUsername, String attendeeFName, String attendeeMName, String attendeeLName)
    {
        String where = KEY_ACTIVITY_FEED_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FEED_ID, feedId);
        newValues.put(KEY_EVENT_ID, eventId);
        newValues.put(KEY_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_FEED_TYPE, feedType);
        newValues.put(KEY_FEED, feed);
        newValues.put(KEY_ACTION_TIMESTAMP, timestamp);
        newValues.put(KEY_IS_SHOWN, isShown);
        newValues.put(KEY_ATTENDEE_USERNAME, attendeeUsername);
        newValues.put(KEY_ATTENDEE_FIRST_NAME, attendeeFName);
        newValues.put(KEY_ATTENDEE_MIDDLE_NAME, attendeeMName);
        newValues.put(KEY_ATTENDEE_LAST_NAME, attendeeLName);
        // A null in any argument breaks a not null constraint and the database rejects the update.
        return db.update(FEED_DB_INFO_TABLE, newValues, where, null) != 0;
    }

    /**
     * Changes only is_shown; the other columns of the row keep their values.
     */
    public boolean updateFeedRowIsShown(long rowId, String isShown)
    {
        String where = KEY_ACTIVITY_FEED_ROWID + "=" + rowId;

        ContentValues update = new ContentValues();
        update.put(KEY_IS_SHOWN, isShown);
        return db.update(FEED_DB_INFO_TABLE, update, where, null) != 0;
    }

    /**
     * Returns the new _id_feed_media value, or -1 when the insert fails, such as on a null
     * argument.
     */
    public long insertFeedMediaRow(String feedMediaId, String feedMediaFeedId, String caption, String mediaId, String mediaType, String timestamp, String isShown) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FEED_MEDIA_ID, feedMediaId);
        initialValues.put(KEY_FEED_MEDIA_FEED_ID, feedMediaFeedId);
        initialValues.put(KEY_FEED_MEDIA_CAPTION, caption);
        initialValues.put(KEY_FEED_MEDIA_MEDIA_ID, mediaId);
        initialValues.put(KEY_FEED_MEDIA_TYPE, mediaType);
        initialValues.put(KEY_FEED_MEDIA_TIMESTAMP, timestamp);
        initialValues.put(KEY_FEED_MEDIA_IS_SHOWN, isShown);
        return db.insert(FEED_MEDIA_DB_TABLE, null, initialValues);
    }

    /**
     * Matches the media table's own autoincrement id, so at most one row is removed.
     */
    public boolean deleteFeedMediaRow(long rowId) {
        String where = KEY_FEED_MEDIA_ROWID + "=" + rowId;
        return db.delete(FEED_MEDIA_DB_TABLE, where, null) != 0;
    }

    /**
     * Deletes media rows one by one through deleteFeedMediaRow; the other three tables are
     * untouched.
     */
    public void deleteAllFeedMedia() {
        Cursor c = getAllFeedMediaRows();
        // Index of the row id column, kept as a long and cast back to int for getLong.
        long rowId = c.getColumnIndexOrThrow(KEY_FEED_MEDIA_ROWID);
        // On an empty table moveToFirst returns false and no delete runs.
        if (c.moveToFirst()) {
            do {
                deleteFeedMediaRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Every media row of every post, with no order or limit.
     */
    public Cursor getAllFeedMediaRows()
    {
        Cursor mCursor =
                db.query(true, FEED_MEDIA_DB_TABLE, ALL_FEED_MEDIA_KEYS,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Looks up one media row by its autoincrement id; the cursor holds zero or one row.
     */
    public Cursor getFeedMediaRow(long rowId)
    {
        String where = KEY_FEED_MEDIA_ROWID + "=" + rowId;
        Cursor mCursor =
                db.query(true,
                        FEED_MEDIA_DB_TABLE,
                        ALL_FEED_MEDIA_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Gathers all media attached to one post by comparing the quoted feed id with
     * KEY_FEED_MEDIA_FEED_ID.
     */
    public Cursor getFeedMediaRowByFeedId(String feedId)
    {
        String where = KEY_FEED_MEDIA_FEED_ID + "=" + quote(feedId);
        Cursor mCursor =
                db.query(true,
                        FEED_MEDIA_DB_TABLE,
                        ALL_FEED_MEDIA_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The argument is compared with the KEY_FEED_MEDIA_ID column.
     */
    public Cursor getFeedMediaRowByMediaId(String mediaId)
    {
        String where = KEY_FEED_MEDIA_ID + "=" + quote(mediaId);
        Cursor mCursor =
                db.query(true,
                        FEED_MEDIA_DB_TABLE,
                        ALL_FEED_MEDIA_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateFeedMediaRow(long rowId, String feedMediaId, String feedMediaFeedId, String caption, String mediaId, String mediaType, String timestamp, String isShown)
    {
        // This clause matches on KEY_FEED_MEDIA_ROWID, so the rowId value is compared against the
        // autoincrement row id.
        String where = KEY_FEED_MEDIA_ROWID + "=" + rowId;

        // All seven data columns are rewritten, so a partial change still needs every current
        // value.
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FEED_MEDIA_ID, feedMediaId);
        newValues.put(KEY_FEED_MEDIA_FEED_ID, feedMediaFeedId);
        newValues.put(KEY_FEED_MEDIA_CAPTION, caption);
        newValues.put(KEY_FEED_MEDIA_MEDIA_ID, mediaId);
        newValues.put(KEY_FEED_MEDIA_TYPE, mediaType);
        newValues.put(KEY_FEED_MEDIA_TIMESTAMP, timestamp);
        newValues.put(KEY_FEED_MEDIA_IS_SHOWN, isShown);
        return db.update(FEED_MEDIA_DB_TABLE, newValues, where, null) != 0;
    }

    /**
     * Returns the new _id_feed_comment value, or -1 when the insert fails, for instance on a null
     * argument.
     */
    public long insertFeedCommentRow(String commentId, String commentFeedId, String feedComment, String commentTimestamp, String commentIsShown, String commentAttendeeId, String commentAttendeeUsername, String commentAttendeeFirstName, String commentAttendeeMiddleName, String commentAttendeeLastName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FEED_COMMENT_ID, commentId);
        initialValues.put(KEY_FEED_COMMENT_FEED_ID, commentFeedId);
        initialValues.put(KEY_FEED_COMMENT, feedComment);
        initialValues.put(KEY_FEED_COMMENT_TIMESTAMP, commentTimestamp);
        initialValues.put(KEY_FEED_COMMENT_IS_SHOWN, commentIsShown);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_ID, commentAttendeeId);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_USERNAME, commentAttendeeUsername);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME, commentAttendeeFirstName);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME, commentAttendeeMiddleName);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_LAST_NAME, commentAttendeeLastName);
        return db.insert(FEED_COMMENT_DB_TABLE, null, initialValues);
    }

    /**
     * Removes one comment by its autoincrement id; false means no row matched.
     */
    public boolean deleteFeedCommentRow(long rowId) {
        String where = KEY_FEED_COMMENT_ROWID + "=" + rowId;
        return db.delete(FEED_COMMENT_DB_TABLE, where, null) != 0;
    }

    /**
     * Deletes comment rows one at a time via deleteFeedCommentRow; feed, media and favourite rows
     * stay.
     */
    public void deleteAllFeedComment() {
        Cursor c = getAllFeedCommentRows();
        // Column index kept as a long and narrowed back to int when each id is read.
        long rowId = c.getColumnIndexOrThrow(KEY_FEED_COMMENT_ROWID);
        // An empty comment table makes moveToFirst return false, so nothing is deleted.
        if (c.moveToFirst()) {
            do {
                deleteFeedCommentRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Every comment of every post, unordered and unlimited.
     */
    public Cursor getAllFeedCommentRows()
    {
        Cursor mCursor =
                db.query(true, FEED_COMMENT_DB_TABLE, ALL_FEED_COMMENT_KEYS,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Cursor holds the single comment with this row id, or is empty.
     */
    public Cursor getFeedCommentRow(long rowId)
    {
        String where = KEY_FEED_COMMENT_ROWID + "=" + rowId;
        Cursor mCursor =
                db.query(true,
                        FEED_COMMENT_DB_TABLE,
                        ALL_FEED_COMMENT_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * All comments on one post, found by comparing KEY_FEED_COMMENT_FEED_ID with the quoted feed
     * id.
     */
    public Cursor getFeedCommentRowByFeedId(String feedId)
    {
        String where = KEY_FEED_COMMENT_FEED_ID + "=" + quote(feedId);
        Cursor mCursor =
                db.query(true,
                        FEED_COMMENT_DB_TABLE,
                        ALL_FEED_COMMENT_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Looks up by the text comment id rather than the autoincrement row id; no unique constraint
     * guarantees a single match.
     */
    public Cursor getFeedCommentRowByCommentId(String commentId)
    {
        String where = KEY_FEED_COMMENT_ID + "=" + quote(commentId);
        Cursor mCursor =
                db.query(true,
                        FEED_COMMENT_DB_TABLE,
                        ALL_FEED_COMMENT_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Replaces all ten data columns of the comment with this row id; true means the row existed.
     */
    public boolean updateFeedCommentRow(long rowId, String commentId, String commentFeedId, String feedComment, String commentTimestamp, String commentIsShown, String commentAttendeeId, String commentAttendeeUsername, String commentAttendeeFirstName, String commentAttendeeMiddleName, String commentAttendeeLastName)
    {
        String where = KEY_FEED_COMMENT_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FEED_COMMENT_ID, commentId);
        newValues.put(KEY_FEED_COMMENT_FEED_ID, commentFeedId);
        newValues.put(KEY_FEED_COMMENT, feedComment);
        newValues.put(KEY_FEED_COMMENT_TIMESTAMP, commentTimestamp);
        newValues.put(KEY_FEED_COMMENT_IS_SHOWN, commentIsShown);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_ID, commentAttendeeId);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_USERNAME, commentAttendeeUsername);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME, commentAttendeeFirstName);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME, commentAttendeeMiddleName);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_LAST_NAME, commentAttendeeLastName);
        return db.update(FEED_COMMENT_DB_TABLE, newValues, where, null) != 0;
    }

    /**
     * Returns the new _id_fav_comment value, or -1 on failure; the timestamp string goes into the
     * datetime column unchanged.
     */
    public long insertFeedFavRow(String favId, String favFeedId, String favType, String favTimestamp, String favIsShown, String favAttendeeId, String favUsername, String favFirstName, String favMiddleName, String favLastName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FEED_FAV_ID, favId);
        initialValues.put(KEY_FEED_FAV_FEED_ID, favFeedId);
        initialValues.put(KEY_FEED_FAV_TYPE, favType);
        initialValues.put(KEY_FEED_FAV_TIMESTAMP, favTimestamp);
        initialValues.put(KEY_FEED_FAV_IS_SHOWN, favIsShown);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_ID, favAttendeeId);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_USERNAME, favUsername);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_FIRST_NAME, favFirstName);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME, favMiddleName);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_LAST_NAME, favLastName);
        return db.insert(FEED_FAV_DB_TABLE, null, initialValues);
    }

    /**
     * Removes one favourite by its autoincrement id; false means no row matched.
     */
    public boolean deleteFeedFavRow(long rowId) {
        String where = KEY_FEED_FAV_ROWID + "=" + rowId;
        return db.delete(FEED_FAV_DB_TABLE, where, null) != 0;
    }

    /**
     * Deletes favourite rows one at a time via deleteFeedFavRow; other tables are not touched.
     */
    public void deleteAllFeedFav() {
        Cursor c = getAllFeedFavRows();
        // Column index stored as a long and cast to int for each getLong call.
        long rowId = c.getColumnIndexOrThrow(KEY_FEED_FAV_ROWID);
        // When the table is empty moveToFirst returns false and the loop never runs.
        if (c.moveToFirst()) {
            do {
                deleteFeedFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Every favourite row, in no set order.
     */
    public Cursor getAllFeedFavRows()
    {
        Cursor mCursor =
                db.query(true, FEED_FAV_DB_TABLE, ALL_FEED_FAV_KEYS,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Zero or one favourite, matched on the autoincrement id.
     */
    public Cursor getFeedFavRow(long rowId)
    {
        String where = KEY_FEED_FAV_ROWID + "=" + rowId;
        Cursor mCursor =
                db.query(true,
                        FEED_FAV_DB_TABLE,
                        ALL_FEED_FAV_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * All favourites on one post, matched on the quoted feed id.
     */
    public Cursor getFeedFavRowByFeedId(String feedId)
    {
        String where = KEY_FEED_FAV_FEED_ID + "=" + quote(feedId);
        Cursor mCursor =
                db.query(true,
                        FEED_FAV_DB_TABLE,
                        ALL_FEED_FAV_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Looks up by the text favourite id; the schema does not make it unique.
     */
    public Cursor getFeedFavRowByFavId(String favId)
    {
        String where = KEY_FEED_FAV_ID + "=" + quote(favId);
        Cursor mCursor =
                db.query(true,
                        FEED_FAV_DB_TABLE,
                        ALL_FEED_FAV_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Both conditions must hold, so this finds one attendee's favourites on one post; a null for
     * either argument yields an empty cursor.
     */
    public Cursor getFeedFavRowByFeedIdAndAttendeeId(String feedId, String attendeeId)
    {
        String where = KEY_FEED_FAV_FEED_ID + "=" + quote(feedId) + " AND " + KEY_FEED_FAV_ATTENDEE_ID + "=" + quote(attendeeId);
        Cursor mCursor =
                db.query(true,
                        FEED_FAV_DB_TABLE,
                        ALL_FEED_FAV_KEYS,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Rewrites all ten data columns of the favourite with this row id; true only when such a row
     * exists.
     */
    public boolean updateFeedFavRow(long rowId, String favId, String favFeedId, String favType, String favTimestamp, String favIsShown, String favAttendeeId, String favUsername, String favFirstName, String favMiddleName, String favLastName)
    {
        String where = KEY_FEED_FAV_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FEED_FAV_ID, favId);
        newValues.put(KEY_FEED_FAV_FEED_ID, favFeedId);
        newValues.put(KEY_FEED_FAV_TYPE, favType);
        newValues.put(KEY_FEED_FAV_TIMESTAMP, favTimestamp);
        newValues.put(KEY_FEED_FAV_IS_SHOWN, favIsShown);
        newValues.put(KEY_FEED_FAV_ATTENDEE_ID, favAttendeeId);
        newValues.put(KEY_FEED_FAV_ATTENDEE_USERNAME, favUsername);
        newValues.put(KEY_FEED_FAV_ATTENDEE_FIRST_NAME, favFirstName);
        newValues.put(KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME, favMiddleName);
        newValues.put(KEY_FEED_FAV_ATTENDEE_LAST_NAME, favLastName);
        return db.update(FEED_FAV_DB_TABLE, newValues, where, null) != 0;
    }

}
