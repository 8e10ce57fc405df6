/*
 * Caches social media posts for events in one SQLite database holding a Twitter, a YouTube and an
 * Instagram table. Each table has column-name constants, a projection array whose order fixes the
 * column indexes, and a create statement run by the nested helper. Callers construct the adapter,
 * call open() to get the writable database, use the per-table insert, query, update and delete
 * methods, and finally call close(). Lookups by row id put the number straight into the where
 * clause, while lookups by event id bind the value as a parameter. Each query returns a cursor
 * already moved to its first row, which the caller must close.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the open database in a field, so one instance serves every table method between open() and
 * close().
 */
public class ActivityFeedSocialMediaDBAdapter {

    // activityFeed social media twitter table
    public static final String KEY_TWITTER_ID = "twitter_id";
    /**
     * Column names for the Twitter table. Each is used in the create statement, in the
     * ContentValues for insert and update, and in the projection, so renaming one changes the
     * schema. Existing installs only see that change through onUpgrade after a version bump.
     */
    public static final String KEY_TWITTER_CREATED_TIME = "twitter_created_time";
    public static final String KEY_TWITTER_CREATOR = "twitter_creator";
    public static final String KEY_TWITTER_UPDATE_TIME = "twitter_update_time";
    public static final String KEY_TWITTER_EVENT_ID = "twitter_event_id";
    public static final String KEY_TWITTER_TEXT = "twitter_text";
    public static final String KEY_TIWTTER_IMAGE_URL = "twitter_image_url";
    public static final String KEY_TWITTER_USER_PHOTO_URL = "twitter_user_photo_url";
    public static final String KEY_TWITTER_CREATOR_SCREEN_NAME = "twitter_creator_screenname";
    /**
     * Zero-based positions in ALL_TWITTER_KEYS, and so in every cursor these methods return. For
     * example, COL_TWITTER_TEXT is 6 because ALL_TWITTER_KEYS[6] is KEY_TWITTER_TEXT, so
     * reordering the array means renumbering these.
     */
    public static final int COL_TWITTER_ROWID = 0;
    public static final int COL_TWITTER_ID = 1;
    public static final int COL_TWITTER_CREATED_TIME = 2;
    public static final int COL_TWITTER_CREATOR = 3;
    public static final int COL_TWITTER_UPDATE_TIME = 4;
    public static final int COL_TWITTER_EVENT_ID = 5;
    public static final int COL_TWITTER_TEXT = 6;
    public static final int COL_TWITTER_IMAGE_URL = 7;
    public static final int COL_TWITTER_USER_PHOTO_URL = 8;
    public static final int COL_TWITTER_CREATOR_SCREEN_NAME = 9;
    /**
     * Declared integer primary key autoincrement, so SQLite assigns it on insert and does not
     * reuse values of deleted rows. Dropping the table in onUpgrade starts the count over.
     */
    public static final String KEY_TWITTER_ROWID = "_id_twitter_row";

    /**
     * Projection used by every Twitter query; the row id comes first so the cursor carries it at
     * index 0, matching COL_TWITTER_ROWID.
     */
    public static final String[] ALL_TWITTER_KEYS = new String[]{
            KEY_TWITTER_ROWID,
            KEY_TWITTER_ID,
            KEY_TWITTER_CREATED_TIME,
            KEY_TWITTER_CREATOR,
            KEY_TWITTER_UPDATE_TIME,
            KEY_TWITTER_EVENT_ID,
            KEY_TWITTER_TEXT,
            KEY_TIWTTER_IMAGE_URL,
            KEY_TWITTER_USER_PHOTO_URL,
            KEY_TWITTER_CREATOR_SCREEN_NAME
    };

    // table names
    public static final String TWITTER_TABLE = "twitterTable";
    // create tables sql

    private static final String TWITTER_CREATE_SQL = "create table " + TWITTER_TABLE +
            " (" + KEY_TWITTER_ROWID + " integer primary key autoincrement, " +
            KEY_TWITTER_ID + " text not null, " +
            KEY_TWITTER_CREATED_TIME + " text not null, " +
            KEY_TWITTER_CREATOR + " string not null, " +
            KEY_TWITTER_UPDATE_TIME + " string not null, " +
            KEY_TWITTER_EVENT_ID + " string not null, " +
            KEY_TWITTER_TEXT + " string not null, " +
            KEY_TIWTTER_IMAGE_URL + " string not null, " +
            KEY_TWITTER_USER_PHOTO_URL + " string not null, " +
            KEY_TWITTER_CREATOR_SCREEN_NAME + " string not null " + ");";

    // activityFeed social media youtube table
    public static final String KEY_YOUTUBE_ID = "youtube_id";
    /**
     * YouTube column names, used like the Twitter ones in the schema, the ContentValues and the
     * projection.
     */
    public static final String KEY_YOUTUBE_TITLE = "youtube_title";
    public static final String KEY_YOUTUBE_DESCRIPTION = "youtube_description";
    public static final String KEY_YOUTUBE_CREATE_TIME = "youtube_create_time";
    public static final String KEY_YOUTUBE_COVER = "youtube_cover";
    public static final String KEY_YOUTUBE_EVENT_ID = "youtube_event_id";
    public static final String KEY_YOUTUBE_UPDATE_TIME = "youtube_update_time";
    public static final String KEY_YOUTUBE_ROWID = "_id_youtube_row";
    /**
     * Indexes into ALL_YOUTUBE_KEYS. For example, COL_YOUTUBE_COVER is 5 because the cover column
     * comes sixth, after row id, id, title, description and create time.
     */
    public static final int COL_YOUTUBE_ROWID = 0;
    public static final int COL_YOUTUBE_ID = 1;
    public static final int COL_YOUTUBE_TITLE = 2;
    public static final int COL_YOUTUBE_DESCRIPTION = 3;
    public static final int COL_YOUTUBE_CREATE_TIME = 4;
    public static final int COL_YOUTUBE_COVER = 5;
    public static final int COL_YOUTUBE_EVENT_ID = 6;
    public static final int COL_YOUTUBE_UPDATE_TIME = 7;
    /**
     * Projection for YouTube queries, with eight entries; the trailing comma after the last key is
     * legal Java and adds no element.
     */
    public static final String[] ALL_YOUTUBE_KEYS = new String[]{
            KEY_YOUTUBE_ROWID,
            KEY_YOUTUBE_ID,
            KEY_YOUTUBE_TITLE,
            KEY_YOUTUBE_DESCRIPTION,
            KEY_YOUTUBE_CREATE_TIME,
            KEY_YOUTUBE_COVER,
            KEY_YOUTUBE_EVENT_ID,
            KEY_YOUTUBE_UPDATE_TIME,
    };

    // table names
    public static final String YOUTUBE_TABLE = "youtubeTable";
    // create tables sql

    private static final String YOUTUBE_CREATE_SQL = "create table " + YOUTUBE_TABLE +
            " (" + KEY_YOUTUBE_ROWID + " integer primary key autoincrement, " +
            KEY_YOUTUBE_ID + " text not null, " +
            KEY_YOUTUBE_TITLE + " text not null, " +
            KEY_YOUTUBE_DESCRIPTION + " string not null, " +
            KEY_YOUTUBE_CREATE_TIME + " string not null, " +
            KEY_YOUTUBE_COVER + " string not null, " +
            KEY_YOUTUBE_EVENT_ID + " string not null, " +
            KEY_YOUTUBE_UPDATE_TIME + " string not null " + ");";


    // activityFeed social media Instagram table
    public static final String KEY_INSTAGRAM_ID = "instagram_id";
    /**
     * Instagram column names. Here the link column comes last, after the update time, and both the
     * create statement and the projection follow that order.
     */
    public static final String KEY_INSTAGRAM_IMAGE_URL = "instagram_image_url";
    public static final String KEY_INSTAGRAM_CREATE_TIME = "instagram_create_time";
    public static final String KEY_INSTAGRAM_CAPTION = "instagram_caption";
    public static final String KEY_INSTAGRAM_EVENT_ID = "instagram_event_id";
    public static final String KEY_INSTAGRAM_UPDATE_TIME = "instagram_update_time";
    public static final String KEY_INSTAGRAM_LINK = "instagram_link";
    public static final String KEY_INSTAGRAM_ROWID = "_id_instagram_row";
    /**
     * Indexes into ALL_INSTAGRAM_KEYS; COL_INSTAGRAM_LINK is 7 because the link is the eighth and
     * last projected column.
     */
    public static final int COL_INSTAGRAM_ROWID = 0;
    public static final int COL_INSTAGRAM_ID = 1;
    public static final int COL_INSTAGRAM_IMAGE_URL = 2;
    public static final int COL_INSTAGRAM_CREATE_TIME = 3;
    public static final int COL_INSTAGRAM_CAPTION = 4;
    public static final int COL_INSTAGRAM_EVENT_ID = 5;
    public static final int COL_INSTAGRAM_UPDATE_TIME = 6;
    public static final int COL_INSTAGRAM_LINK = 7;
    /**
     * Projection for Instagram queries, whose order must stay in step with the COL_INSTAGRAM
     * constants above.
     */
    public static final String[] ALL_INSTAGRAM_KEYS = new String[]{
            KEY_INSTAGRAM_ROWID,
            KEY_INSTAGRAM_ID,
            KEY_INSTAGRAM_IMAGE_URL,
            KEY_INSTAGRAM_CREATE_TIME,
            KEY_INSTAGRAM_CAPTION,
            KEY_INSTAGRAM_EVENT_ID,
            KEY_INSTAGRAM_UPDATE_TIME,
            KEY_INSTAGRAM_LINK
    };

    // table names
    public static final String INSTAGRAM_TABLE = "instagramTable";
    // create tables sql

    private static final String INSTAGRAM_CREATE_SQL = "create table " + INSTAGRAM_TABLE +
            " (" + KEY_INSTAGRAM_ROWID + " integer primary key autoincrement, " +
            KEY_INSTAGRAM_ID + " text not null, " +
            KEY_INSTAGRAM_IMAGE_URL + " text not null, " +
            KEY_INSTAGRAM_CREATE_TIME + " string not null, " +
            KEY_INSTAGRAM_CAPTION + " string not null, " +
            KEY_INSTAGRAM_EVENT_ID + " string not null, " +
            KEY_INSTAGRAM_UPDATE_TIME + " string not null, " +
            KEY_INSTAGRAM_LINK + " string not null " + ");";


    // misc variables
    private static final String TAG = "ActivityFeedDBAdapter";


    /**
     * Name of the single database file that holds all three social tables, apart from the ad
     * database.
     */
    public static final String SOCIAL_FEED_DB_NAME = "socialFeedDb";
    /**
     * Schema version passed to the helper. When an installed database has a lower version,
     * onUpgrade drops all three tables, so raising this discards every cached post.
     */
    public static final int SOCIAL_FEED_VERSION = 4;

    // db
    private SQLiteDatabase db;
    /**
     * Kept only to build the helper in the constructor.
     */
    private final Context context;
    /**
     * Owns the database connection; open() and close() both go through it.
     */
    private DatabaseHelper socialFeedDBHelper;


    //////////////// ctor //////////////////
    public ActivityFeedSocialMediaDBAdapter(Context ctx) {
        // Only builds the helper and opens no file, so db stays null until open() is called, and
        // any table method called before that throws a NullPointerException.
        context = ctx;
        socialFeedDBHelper = new DatabaseHelper(context);
    }


    //////////// open and close db //////////////
    public ActivityFeedSocialMediaDBAdapter open() {
        // The first call creates the database and runs onCreate, or runs onUpgrade when the stored
        // version is older. Returning this allows new ActivityFeedSocialMediaDBAdapter(ctx).open()
        // in one expression.
        db = socialFeedDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes the database the helper opened, so table calls made after this fail until open()
        // is called again.
        socialFeedDBHelper.close();
    }


    public long insertTwitterRow(String twitter_id,
                                 String twitter_created_time,
                                 String twitter_creator,
                                 String twitter_update_time,
                                 String twitter_event_id,
                                 String twitter_text,
                                 String twitter_image_url,
                                 String twitter_user_photo_url,
                                 String twitter_creator_screen_name) {
        // Every column is declared not null, so passing null for any argument makes the insert
        // fail, and SQLiteDatabase.insert then returns -1 instead of a row id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TWITTER_ID, twitter_id);
        initialValues.put(KEY_TWITTER_CREATED_TIME, twitter_created_time);
        initialValues.put(KEY_TWITTER_CREATOR, twitter_creator);
        initialValues.put(KEY_TWITTER_UPDATE_TIME, twitter_update_time);
        initialValues.put(KEY_TWITTER_EVENT_ID, twitter_event_id);
        initialValues.put(KEY_TWITTER_TEXT, twitter_text);
        initialValues.put(KEY_TIWTTER_IMAGE_URL, twitter_image_url);
        initialValues.put(KEY_TWITTER_USER_PHOTO_URL, twitter_user_photo_url);
        initialValues.put(KEY_TWITTER_CREATOR_SCREEN_NAME, twitter_creator_screen_name);
        // On success the result is the autoincrement row id, which getTwitterRow, updateTwitterRow
        // and deleteTwitterRow take.
        return db.insert(TWITTER_TABLE, null, initialValues);
    }

    public boolean deleteTwitterRow(long rowId) {
        // The id is a long, so concatenating it yields only digits and an optional minus sign; for
        // rowId 5 the clause is _id_twitter_row=5.
        String where = KEY_TWITTER_ROWID + "=" + rowId;
        // delete returns the count of removed rows, so an id with no row gives 0 and false.
        return db.delete(TWITTER_TABLE, where, null) != 0;
    }

    /**
     * Empties the three tables one after another, keeping their schema and autoincrement counters.
     * Each delete is a separate statement, so a failure partway leaves the earlier tables already
     * cleared.
     */
    public void deleteAllItem(){
        db.delete(TWITTER_TABLE, null, null);
        db.delete(YOUTUBE_TABLE, null, null);
        db.delete(INSTAGRAM_TABLE, null, null);
    }

    public Cursor getAllTwitterRows() {
        // A null where clause selects every row.
        String where = null;
        // distinct is true, but the unique row id is in the projection, so no two rows are merged.
        Cursor c = db.query(true, TWITTER_TABLE, ALL_TWITTER_KEYS,
                where, null, null, null, null, null);
        // moveToFirst positions the cursor on the first row; on an empty table it returns false
        // and leaves no current row, so callers should check getCount() before reading.
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getTwitterRow(long rowId) {
        // Matches on the primary key, so the cursor holds one row or none.
        String where = KEY_TWITTER_ROWID + "=" + rowId;
        Cursor c = db.query(true, TWITTER_TABLE, ALL_TWITTER_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * The event id is bound as a parameter and compared as a plain value. Several posts can share
     * one event id, so the cursor may hold many rows.
     */
    public Cursor getTwitterRowByEventId(String eventId) {
        String where = KEY_TWITTER_EVENT_ID + "=?";
        // an unbound parameter stays NULL and matches no row
        String[] whereArgs = eventId == null ? null : new String[]{eventId};
        Cursor c = db.query(true, TWITTER_TABLE, ALL_TWITTER_KEYS,
                where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    // update value in db
    public boolean updateTwitterRow(long rowId,
                                    String twitter_id,
                                    String twitter_created_time,
                                    String twitter_creator,
                                    String twitter_update_time,
                                    String twitter_event_id,
                                    String twitter_text,
                                    String twitter_image_url,
                                    String twitter_user_photo_url,
                                    String twitter_creator_screen_name) {
        // Matches only the row whose primary key equals rowId, with the number placed in the
        // clause as in deleteTwitterRow.
        String where = KEY_TWITTER_ROWID + "=" + rowId;

        // All nine data columns are overwritten, so a caller changing one field must pass the
        // current values of the rest; the not null columns do not accept a null for any of them.
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_TWITTER_ID, twitter_id);
        newValues.put(KEY_TWITTER_CREATED_TIME, twitter_created_time);
        newValues.put(KEY_TWITTER_CREATOR, twitter_creator);
        newValues.put(KEY_TWITTER_UPDATE_TIME, twitter_update_time);
        newValues.put(KEY_TWITTER_EVENT_ID, twitter_event_id);
        newValues.put(KEY_TWITTER_TEXT, twitter_text);
        newValues.put(KEY_TIWTTER_IMAGE_URL, twitter_image_url);
        newValues.put(KEY_TWITTER_USER_PHOTO_URL, twitter_user_photo_url);
        newValues.put(KEY_TWITTER_CREATOR_SCREEN_NAME, twitter_creator_screen_name);

        // update returns the count of changed rows, so true means a row with that id existed.
        return db.update(TWITTER_TABLE, newValues, where, null) != 0;
    }


    /////////////////// youtube DB ////////////////////////


    public long insertYoutubeRow(String youtube_id,
                                 String youtube_title,
                                 String youtube_description,
                                 String youtube_create_time,
                                 String youtube_cover,
                                 String youtube_event_id,
                                 String youtube_update_time) {
        // Builds the seven YouTube values keyed by column name; as for Twitter, a null for any not
        // null column makes insert return -1 rather than a row id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_YOUTUBE_ID, youtube_id);
        initialValues.put(KEY_YOUTUBE_TITLE, youtube_title);
        initialValues.put(KEY_YOUTUBE_DESCRIPTION, youtube_description);
        initialValues.put(KEY_YOUTUBE_CREATE_TIME, youtube_create_time);
        initialValues.put(KEY_YOUTUBE_COVER, youtube_cover);
        initialValues.put(KEY_YOUTUBE_EVENT_ID, youtube_event_id);
        initialValues.put(KEY_YOUTUBE_UPDATE_TIME, youtube_update_time);
        return db.insert(YOUTUBE_TABLE, null, initialValues);
    }

    /**
     * Removes one YouTube row by primary key and reports whether it existed; deleteAllItem clears
     * this table along with the others.
     */
    public boolean deleteYoutubeRow(long rowId) {
        String where = KEY_YOUTUBE_ROWID + "=" + rowId;
        return db.delete(YOUTUBE_TABLE, where, null) != 0;
    }

    /**
     * Reads every cached YouTube row with no ORDER BY, so the order is whatever SQLite returns.
     */
    public Cursor getAllYoutubeRows() {
        String where = null;
        Cursor c = db.query(true, YOUTUBE_TABLE, ALL_YOUTUBE_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Same single-row lookup as getTwitterRow, run against the YouTube table and its row id
     * column.
     */
    public Cursor getYoutubeRow(long rowId) {
        String where = KEY_YOUTUBE_ROWID + "=" + rowId;
        Cursor c = db.query(true, YOUTUBE_TABLE, ALL_YOUTUBE_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns all YouTube rows for one event, matched with a bound parameter.
     */
    public Cursor getYoutubeRowByEventId(String eventId) {
        String where = KEY_YOUTUBE_EVENT_ID + "=?";
        // an unbound parameter stays NULL and matches no row
        String[] whereArgs = eventId == null ? null : new String[]{eventId};
        Cursor c = db.query(true, YOUTUBE_TABLE, ALL_YOUTUBE_KEYS,
                where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    // update value in db
    public boolean updateYoutubeRow(long rowId,
                                    String youtube_id,
                                    String youtube_title,
                                    String youtube_description,
                                    String youtube_create_time,
                                    String youtube_cover,
                                    String youtube_event_id,
                                    String youtube_update_time) {
        // Overwrites all seven YouTube data columns of the row with this id; the row id itself
        // does not change.
        String where = KEY_YOUTUBE_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_YOUTUBE_ID, youtube_id);
        newValues.put(KEY_YOUTUBE_TITLE, youtube_title);
        newValues.put(KEY_YOUTUBE_DESCRIPTION, youtube_description);
        newValues.put(KEY_YOUTUBE_CREATE_TIME, youtube_create_time);
        newValues.put(KEY_YOUTUBE_COVER, youtube_cover);
        newValues.put(KEY_YOUTUBE_EVENT_ID, youtube_event_id);
        newValues.put(KEY_YOUTUBE_UPDATE_TIME, youtube_update_time);
        return db.update(YOUTUBE_TABLE, newValues, where, null) != 0;
    }


    /////////////////// instagram DB ////////////////////////

    public long insertInstagramRow(String instagram_id,
                                   String instagram_image_url,
                                   String instagram_create_time,
                                   String instagram_caption,
                                   String instagram_event_id,
                                   String instagram_update_time,
                                   String instagram_link) {
        // Stores one Instagram post; the argument order matches the column order, with the link
        // last.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_INSTAGRAM_ID, instagram_id);
        initialValues.put(KEY_INSTAGRAM_IMAGE_URL, instagram_image_url);
        initialValues.put(KEY_INSTAGRAM_CREATE_TIME, instagram_create_time);
        initialValues.put(KEY_INSTAGRAM_CAPTION, instagram_caption);
        initialValues.put(KEY_INSTAGRAM_EVENT_ID, instagram_event_id);
        initialValues.put(KEY_INSTAGRAM_UPDATE_TIME, instagram_update_time);
        initialValues.put(KEY_INSTAGRAM_LINK, instagram_link);
        return db.insert(INSTAGRAM_TABLE, null, initialValues);
    }

    /**
     * Returns true only when a row with this id was found and removed.
     */
    public boolean deleteInstagramRow(long rowId) {
        String where = KEY_INSTAGRAM_ROWID + "=" + rowId;
        return db.delete(INSTAGRAM_TABLE, where, null) != 0;
    }

    /**
     * Reads every Instagram row with the full projection, so column indexes follow the
     * COL_INSTAGRAM constants.
     */
    public Cursor getAllInstagramRows() {
        String where = null;
        Cursor c = db.query(true, INSTAGRAM_TABLE, ALL_INSTAGRAM_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * The cursor holds at most one row, since the row id is the primary key.
     */
    public Cursor getInstagramRow(long rowId) {
        String where = KEY_INSTAGRAM_ROWID + "=" + rowId;
        Cursor c = db.query(true, INSTAGRAM_TABLE, ALL_INSTAGRAM_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Event lookup for Instagram, bound the same way as the Twitter and YouTube versions.
     */
    public Cursor getInstagramRowByEventId(String eventId) {
        String where = KEY_INSTAGRAM_EVENT_ID + "=?";
        // an unbound parameter stays NULL and matches no row
        String[] whereArgs = eventId == null ? null : new String[]{eventId};
        Cursor c = db.query(true, INSTAGRAM_TABLE, ALL_INSTAGRAM_KEYS,
                where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    // update value in db
    public boolean updateInstagramRow(long rowId,
                                      String instagram_id,
                                      String instagram_image_url,
                                      String instagram_create_time,
                                      String instagram_caption,
                                      String instagram_event_id,
                                      String instagram_update_time,
                                      String instagram_link) {
        // Replaces every Instagram data column of the row with this id and reports whether any row
        // changed.
        String where = KEY_INSTAGRAM_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_INSTAGRAM_ID, instagram_id);
        newValues.put(KEY_INSTAGRAM_IMAGE_URL, instagram_image_url);
        newValues.put(KEY_INSTAGRAM_CREATE_TIME, instagram_create_time);
        newValues.put(KEY_INSTAGRAM_CAPTION, instagram_caption);
        newValues.put(KEY_INSTAGRAM_EVENT_ID, instagram_event_id);
        newValues.put(KEY_INSTAGRAM_UPDATE_TIME, instagram_update_time);
        newValues.put(KEY_INSTAGRAM_LINK, instagram_link);
        return db.update(INSTAGRAM_TABLE, newValues, where, null) != 0;
    }

    // private inner class to help manage db
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Passes a null cursor factory, so queries get the default cursor type. It also fixes the
         * name and the version that the framework checks against the file on disk.
         */
        DatabaseHelper(Context context) {
            super(context, SOCIAL_FEED_DB_NAME, null, SOCIAL_FEED_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created and makes all three tables in one
            // pass; tables added later reach existing installs only through onUpgrade.
            db.execSQL(TWITTER_CREATE_SQL);
            db.execSQL(YOUTUBE_CREATE_SQL);
            db.execSQL(INSTAGRAM_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // oldVersion and newVersion are not consulted, so any upgrade, for example from 3 to
            // 4, drops all three tables and onCreate rebuilds them empty.
            db.execSQL("DROP TABLE IF EXISTS " + TWITTER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + YOUTUBE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + INSTAGRAM_TABLE);
            onCreate(db);
        }
    }
}
