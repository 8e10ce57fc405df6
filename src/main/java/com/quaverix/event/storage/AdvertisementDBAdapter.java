/*
 * Caches advertisements for events in a one-table SQLite database kept apart from the social feed
 * database. Callers construct the adapter, call open() to get the writable database through the
 * nested helper, use the insert, query, update and delete methods, and then call close(). The
 * column-name constants, the projection array and the create statement share one column order, and
 * that order fixes the COL indexes. Two bulk deletes walk a cursor over all rows and delete one
 * row per step, while deleteAllItem clears the table in a single statement.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdvertisementDBAdapter {

    // advertisement table
    public static final String KEY_AD_ID = "advertisement_id";
    /**
     * Ad column names; KEY_EVENT_ID is the column that deleteAdByEventId and getAdRowByEventId
     * match on.
     */
    public static final String KEY_AD_IMAGE_URL = "ad_image_url";
    public static final String KEY_AD_WEBSITE = "ad_website";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_AD_ORDER = "ad_order";
    public static final String KEY_AD_LINK_TO = "link_to";
    public static final String KEY_AD_EXHIBITOR_Id = "exhibitor_id";
    /**
     * Positions in ALL_AD_KEYS; COL_EVENT_ID is 4 because event_id is the fifth projected column,
     * after row id, id, image url and website.
     */
    public static final int COL_AD_ROWID = 0;
    public static final int COL_AD_ID = 1;
    public static final int COL_AD_IMAGE_URL = 2;
    public static final int COL_AD_WEBSITE = 3;
    public static final int COL_EVENT_ID = 4;
    public static final int COL_AD_ORDER = 5;
    public static final int COL_AD_LINK_TO = 6;
    public static final int COL_AD_EXHIBTOR_Id = 7;


    /**
     * Autoincrement primary key, found at index 0 of every cursor; it is the id that deleteAdRow,
     * getAdRow and updateAdRow take.
     */
    public static final String KEY_AD_ROWID = "_id_advertisement";

    public static final String[] ALL_AD_KEYS = new String[]{
            KEY_AD_ROWID,
            KEY_AD_ID,
            KEY_AD_IMAGE_URL,
            KEY_AD_WEBSITE,
            KEY_EVENT_ID,
            KEY_AD_ORDER,
            KEY_AD_LINK_TO,
            KEY_AD_EXHIBITOR_Id
    };
    // table names
    public static final String AD_DB_INFO_TABLE = "adInfoTable";
    // create tables sql
    private static final String AD_DB_CREATE_SQL = "create table " + AD_DB_INFO_TABLE +
            " (" + KEY_AD_ROWID + " integer primary key autoincrement, " +
            KEY_AD_ID + " text not null, " +
            KEY_AD_IMAGE_URL + " text not null, " +
            KEY_AD_WEBSITE + " string not null, " +
            KEY_EVENT_ID + " string not null, " +
            KEY_AD_ORDER + " string not null, " +
            KEY_AD_LINK_TO + " string not null, " +
            KEY_AD_EXHIBITOR_Id + " string not null " +
            ");";
    public static final String AD_DB_NAME = "adDb";
    /**
     * Raising this makes onUpgrade drop and recreate the ad table, losing every stored ad.
     */
    public static final int AD_DB_VERSION = 4;


    // misc variables
    private static final String TAG = "AdvertisementDBAdapter";

    // db
    private SQLiteDatabase db;
    private final Context context;
    private DatabaseHelper adDBHelper;


    //////////////// ctor //////////////////
    public AdvertisementDBAdapter(Context ctx) {
        context = ctx;
        adDBHelper = new DatabaseHelper(context);
    }


    //////////// open and close db //////////////
    public AdvertisementDBAdapter open() {
        // The first call creates or upgrades the file, and every other method needs the db set
        // here.
        db = adDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        adDBHelper.close();
    }


    // ad table database queries

    public long insertAdRow(String advertisementId,
                            String adImageUrl,
                            String adWebsite,
                            String eventId,
                            String adOrder,
                            String adLinkTo,
                            String adExhibitorId) {
        // All seven data columns are not null, so a null argument makes insert return -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AD_ID, advertisementId);
        initialValues.put(KEY_AD_IMAGE_URL, adImageUrl);
        initialValues.put(KEY_AD_WEBSITE, adWebsite);
        initialValues.put(KEY_EVENT_ID, eventId);
        initialValues.put(KEY_AD_ORDER, adOrder);
        initialValues.put(KEY_AD_LINK_TO, adLinkTo);
        initialValues.put(KEY_AD_EXHIBITOR_Id, adExhibitorId);
        return db.insert(AD_DB_INFO_TABLE, null, initialValues);
    }

    public boolean deleteAdRow(long rowId) {
        // For rowId 12 the clause is _id_advertisement=12.
        String where = KEY_AD_ROWID + "=" + rowId;
        return db.delete(AD_DB_INFO_TABLE, where, null) != 0;
    }

    /**
     * Clears the table in one statement; deleteAllAd reaches the same empty table row by row.
     */
    public void deleteAllItem(){
        db.delete(AD_DB_INFO_TABLE, null, null);
    }

    public void deleteAllAd(){
        Cursor c = getAllAdRows();
        // The row id sits at index 0. The index is kept as a long and cast back to int for
        // getLong, and an empty table skips the loop because moveToFirst returns false.
        long rowId = c.getColumnIndexOrThrow(KEY_AD_ROWID);
        if(c.moveToFirst()) {
            do {
                deleteAdRow(c.getLong((int)rowId));
            }while(c.moveToNext());
        }
        c.close();
    }

    public void deleteAdByEventId(String eventId){
        Cursor c = getAllAdRows();
        long rowId = c.getColumnIndexOrThrow(KEY_AD_ROWID);
        if(c.moveToFirst()){
            do{
                // Column 4 is COL_EVENT_ID, and equals is case sensitive, so a null eventId
                // matches nothing; each matching row is deleted by its row id.
                if( c.getString(4).equals(eventId)){
                    deleteAdRow(c.getLong((int)rowId));
                }
            }while(c.moveToNext());
        }
        c.close();
    }

    /**
     * Every ad with the full projection and no order clause, already on the first row.
     */
    public Cursor getAllAdRows() {
        String where = null;
        Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * At most one row, matched by primary key.
     */
    public Cursor getAdRow(long rowId) {
        String where = KEY_AD_ROWID + "=" + rowId;
        Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Bound parameter lookup that returns every ad for the event.
     */
    public Cursor getAdRowByEventId(String eventId) {
        String where = KEY_EVENT_ID + "=?";
        // an unbound parameter stays NULL and matches no row
        String[] whereArgs = eventId == null ? null : new String[]{eventId};
        Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS,
                where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    // update value in db
    public boolean updateAdRow(long rowId,
                               String advertisementId,
                               String adImageUrl,
                               String adWebsite,
                               String eventId,
                               String adOrder,
                               String adLinkTo,
                               String adExhibitorId) {
        // Overwrites all seven data columns, so the caller must pass the current values of any
        // field it keeps.
        String where = KEY_AD_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_AD_ID, advertisementId);
        newValues.put(KEY_AD_IMAGE_URL, adImageUrl);
        newValues.put(KEY_AD_WEBSITE, adWebsite);
        newValues.put(KEY_EVENT_ID, eventId);
        newValues.put(KEY_AD_ORDER, adOrder);
        newValues.put(KEY_AD_LINK_TO, adLinkTo);
        newValues.put(KEY_AD_EXHIBITOR_Id, adExhibitorId);
        return db.update(AD_DB_INFO_TABLE, newValues, where, null) != 0;
    }

    // private inner class to help manage db
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Name and version that the framework compares with the file on disk to choose between
            // onCreate and onUpgrade.
            super(context, AD_DB_NAME, null, AD_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when adDb is first created.
            db.execSQL(AD_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The version numbers are ignored, so any upgrade drops the table and rebuilds it
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + AD_DB_INFO_TABLE);
            onCreate(db);
        }
    }
}
