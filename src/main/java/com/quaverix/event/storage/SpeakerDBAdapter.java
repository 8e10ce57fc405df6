package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Local SQLite store for speakers, the speaker-event links and the speakers' attachment files.
 * Call open() before any other method and close() when finished, because every query and write
 * goes through the db field that open() sets.
 *
 * Readers access the cursors by fixed column positions (the COL_* constants), so the order of the
 * ALL_*_KEYS arrays must not change. The speaker table column order is the argument order of
 * insertSpeakerRow, which follows the server's "SpeakerDetail" JSON object.
 */
public class SpeakerDBAdapter {
    private static final String TAG = "SpeakerDBAdapter";

    // Database Version
    public static final int SPEAKER_DB_VERSION = 1;

    // Database and Table Name
    public static final String SPEAKER_DB_NAME = "speakerDb";
    /**
     * All three tables live in the one speakerDb file, so one version number and one onUpgrade
     * cover them together.
     */
    public static final String SPEAKER_DB_INFO_TABLE = "speakerInfoTable";
    public static final String SPEAKER_DB_SPEAKER_EVENT_TABLE = "speakerEventTable";
    public static final String SPEAKER_DB_SPEAKER_FILE_TABLE = "speakerFileTable";

    // Table Speaker Info Column
    public static final String KEY_SPEAKER_ROWID = "_id_speaker";
    /**
     * The schema does not make this unique. Nothing stops two rows with the same speaker id, and
     * lookups by id then see both.
     */
    public static final String KEY_SPEAKER_ID = "speaker_id";
    public static final String KEY_GROUP_REGISTRATION_ID = "group_registration_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_REGISTRANT_TYPE_ID = "registrant_type_id";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CODE = "code";
    public static final String KEY_SALUTATION = "salutation";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_MIDDLE_NAME = "middle_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_COUNTRY_ID = "country_id";
    public static final String KEY_BIO = "bio";
    public static final String KEY_COMPANY_NAME = "company_name";
    public static final String KEY_COMPANY_ADDRESS = "company_address";
    public static final String KEY_SUB_INDUSTRY_ID = "sub_industry_id";
    public static final String KEY_POSITION = "position";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_HOME_NUMBER = "home_number";
    public static final String KEY_WORK_NUMBER = "work_number";
    public static final String KEY_MOBILE_NUMBER = "mobile_number";
    public static final String KEY_FAX = "fax";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_BILLING_ADDRESS = "billing_address";
    public static final String KEY_BILLING_POSTAL_CODE = "billing_postal_code";
    public static final String KEY_ALLOW_LOGIN = "allow_login";
    public static final String KEY_GROUP_VERIFICATION = "group_verification";
    public static final String KEY_REG_DATE_TIME = "reg_date_time";
    public static final String KEY_STATUS = "status";

    // Table Speaker Event Column
    public static final String KEY_SPEAKER_EVENT_ROWID = "_id_speaker_event";
    /**
     * There is no uniqueness constraint and no foreign key. The same speaker-event pair can be
     * stored twice, and a link can exist without its speaker row.
     */
    public static final String KEY_SPEAKER_EVENT_SPEAKER_ID = "speaker_event_speaker_id";
    public static final String KEY_SPEAKER_EVENT_EVENT_ID = "speaker_event_event_id";

    // Table Speaker File Column
    public static final String KEY_SPEAKER_FILE_ROWID = "_id_speaker_file";
    public static final String KEY_SPEAKER_FILE_SPEAKER_ID = "speaker_file_speaker_id";
    /**
     * This is kept as text, so file ids compare as strings.
     */
    public static final String KEY_SPEAKER_FILE_ID = "speaker_file_id";
    public static final String KEY_SPEAKER_FILE_PATH = "path_of_attachment";
    public static final String KEY_SPEAKER_FILE_NAME = "name_of_attachment";

    // All Keys
    public static final String[] ALL_SPEAKER_KEYS = new String[]{
            KEY_SPEAKER_ROWID,
            KEY_SPEAKER_ID,
            KEY_GROUP_REGISTRATION_ID,
            KEY_EVENT_ID,
            KEY_REGISTRANT_TYPE_ID,
            KEY_USERNAME,
            KEY_PASSWORD,
            KEY_CODE,
            KEY_SALUTATION,
            KEY_FIRST_NAME,
            KEY_MIDDLE_NAME,
            KEY_LAST_NAME,
            KEY_GENDER,
            KEY_COUNTRY_ID,
            KEY_BIO,
            KEY_COMPANY_NAME,
            KEY_COMPANY_ADDRESS,
            KEY_SUB_INDUSTRY_ID,
            KEY_POSITION,
            KEY_EMAIL,
            KEY_HOME_NUMBER,
            KEY_WORK_NUMBER,
            KEY_MOBILE_NUMBER,
            KEY_FAX,
            KEY_PHOTO,
            KEY_BILLING_ADDRESS,
            KEY_BILLING_POSTAL_CODE,
            KEY_ALLOW_LOGIN,
            KEY_GROUP_VERIFICATION,
            KEY_REG_DATE_TIME,
            KEY_STATUS};

    /**
     * Readers use these column positions: 0 row id, 1 speaker id, 2 event id.
     */
    public static final String[] ALL_SPEAKER_EVENT_KEYS = new String[]{
            KEY_SPEAKER_EVENT_ROWID,
            KEY_SPEAKER_EVENT_SPEAKER_ID,
            KEY_SPEAKER_EVENT_EVENT_ID};

    /**
     * Column positions: 0 row id, 1 speaker id, 2 file id, 3 path, 4 name.
     */
    public static final String[] ALL_SPEAKER_FILE_KEYS = new String[]{
            KEY_SPEAKER_FILE_ROWID,
            KEY_SPEAKER_FILE_SPEAKER_ID,
            KEY_SPEAKER_FILE_ID,
            KEY_SPEAKER_FILE_PATH,
            KEY_SPEAKER_FILE_NAME};

    /**
     * Positions in ALL_SPEAKER_KEYS. Readers use these positions as literals (8-11 name parts,
     * 14 bio, 15 company, 18 position, 19-23 contact numbers, 24 photo), so they must not move.
     */
    public static final int COL_SPEAKER_ID = 1;
    /**
     * These index the ALL_SPEAKER_KEYS projection. KEY_SALUTATION is its ninth entry, so its
     * position is 8. Inserting a key earlier in that array shifts every later position by one.
     */
    public static final int COL_SALUTATION = 8;
    public static final int COL_FIRST_NAME = 9;
    public static final int COL_MIDDLE_NAME = 10;
    public static final int COL_LAST_NAME = 11;
    public static final int COL_COMPANY_NAME = 15;
    public static final int COL_POSITION = 18;
    public static final int COL_PHOTO = 24;

    /**
     * Speaker ids are numeric (StorageService reads them with getLong and compares column 1 with
     * getLong), so they are stored in integer columns. Everything else is declared "text" rather
     * than "string": a "string" column has NUMERIC affinity, which would turn phone numbers or
     * postal codes with a leading zero into integers and change ids read back with getString.
     * The server sends the text "null" for missing values, never SQL null, so every column is
     * not null.
     */
    private static final String SPEAKER_DB_CREATE_SQL =
            "create table " + SPEAKER_DB_INFO_TABLE
                    + " (" + KEY_SPEAKER_ROWID + " integer primary key autoincrement, "
                    + KEY_SPEAKER_ID + " integer not null, "
                    + KEY_GROUP_REGISTRATION_ID + " text not null, "
                    + KEY_EVENT_ID + " text not null, "
                    + KEY_REGISTRANT_TYPE_ID + " text not null, "
                    + KEY_USERNAME + " text not null, "
                    + KEY_PASSWORD + " text not null, "
                    + KEY_CODE + " text not null, "
                    + KEY_SALUTATION + " text not null, "
                    + KEY_FIRST_NAME + " text not null, "
                    + KEY_MIDDLE_NAME + " text not null, "
                    + KEY_LAST_NAME + " text not null, "
                    + KEY_GENDER + " text not null, "
                    + KEY_COUNTRY_ID + " text not null, "
                    + KEY_BIO + " text not null, "
                    + KEY_COMPANY_NAME + " text not null, "
                    + KEY_COMPANY_ADDRESS + " text not null, "
                    + KEY_SUB_INDUSTRY_ID + " text not null, "
                    + KEY_POSITION + " text not null, "
                    + KEY_EMAIL + " text not null, "
                    + KEY_HOME_NUMBER + " text not null, "
                    + KEY_WORK_NUMBER + " text not null, "
                    + KEY_MOBILE_NUMBER + " text not null, "
                    + KEY_FAX + " text not null, "
                    + KEY_PHOTO + " text not null, "
                    + KEY_BILLING_ADDRESS + " text not null, "
                    + KEY_BILLING_POSTAL_CODE + " text not null, "
                    + KEY_ALLOW_LOGIN + " text not null, "
                    + KEY_GROUP_VERIFICATION + " text not null, "
                    + KEY_REG_DATE_TIME + " text not null, "
                    + KEY_STATUS + " text not null "
                    + ");";

    /**
     * event_id is text here, as in the speaker table, so event ids compare as strings.
     */
    private static final String SPEAKER_DB_SPEAKER_EVENT_CREATE_SQL =
            "create table " + SPEAKER_DB_SPEAKER_EVENT_TABLE
                    + " (" + KEY_SPEAKER_EVENT_ROWID + " integer primary key autoincrement, "
                    + KEY_SPEAKER_EVENT_SPEAKER_ID + " integer not null, "
                    + KEY_SPEAKER_EVENT_EVENT_ID + " text not null "
                    + ");";

    private static final String SPEAKER_DB_SPEAKER_FILE_CREATE_SQL =
            "create table " + SPEAKER_DB_SPEAKER_FILE_TABLE
                    + " (" + KEY_SPEAKER_FILE_ROWID + " integer primary key autoincrement, "
                    + KEY_SPEAKER_FILE_SPEAKER_ID + " integer not null, "
                    + KEY_SPEAKER_FILE_ID + " text not null, "
                    + KEY_SPEAKER_FILE_PATH + " text not null, "
                    + KEY_SPEAKER_FILE_NAME + " text not null "
                    + ");";

    private final Context context;

    private DatabaseHelper speakerDBHelper;
    /**
     * This is null until open() runs, so any query or write before that throws
     * NullPointerException.
     */
    private SQLiteDatabase db;

    /**
     * This only builds the helper. The database file is created or opened at open().
     */
    public SpeakerDBAdapter(Context ctx) {
        this.context = ctx;
        speakerDBHelper = new DatabaseHelper(this.context);
    }

    /**
     * Owns creation and versioning of the single speakerDb file that holds all three tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Bumping SPEAKER_DB_VERSION triggers onUpgrade on existing installs.
            super(context, SPEAKER_DB_NAME, null, SPEAKER_DB_VERSION);
        }

        /**
         * This runs only when the file does not exist yet. A table added here reaches existing
         * installs only through onUpgrade, that is, after bumping SPEAKER_DB_VERSION.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SPEAKER_DB_CREATE_SQL);
            db.execSQL(SPEAKER_DB_SPEAKER_EVENT_CREATE_SQL);
            db.execSQL(SPEAKER_DB_SPEAKER_FILE_CREATE_SQL);
        }

        /**
         * Any version change drops all three tables and recreates them empty. Stored speakers are
         * lost and are fetched again by SpeakerFragment when it finds no rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading application's database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data!");

            // IF EXISTS keeps the upgrade from failing when a table is missing.
            db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_DB_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_DB_SPEAKER_EVENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_DB_SPEAKER_FILE_TABLE);

            // This must follow the drops; otherwise create table fails because the table still
            // exists.
            onCreate(db);
        }
    }

    //---opens the database---
    public SpeakerDBAdapter open() {
        // Must be called before any other method; every query and write uses this field.
        db = speakerDBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close() {
        // This closes the database the helper opened. db still refers to it, so call open() again
        // before further use.
        speakerDBHelper.close();
    }

    //---deletes all rows of all tables (logout)---
    public void deleteAllItem() {
        // Rows are removed but the tables stay. With AUTOINCREMENT the row id counters are not
        // reset, so new rows get ids above the deleted ones.
        db.delete(SPEAKER_DB_INFO_TABLE, null, null);
        db.delete(SPEAKER_DB_SPEAKER_EVENT_TABLE, null, null);
        db.delete(SPEAKER_DB_SPEAKER_FILE_TABLE, null, null);
    }

    /**
     * Removes the speaker-event links of this event, so a refresh lists exactly the speakers the
     * server sends again (SpeakerFragment lists an event's speakers through these links). The
     * speaker rows themselves and their files are kept: they are matched by id on the next store,
     * and notes or favourites of a speaker that left the event can still read its row.
     * Returns true when at least one link was removed.
     */
    public boolean deleteSpeakerByEventID(String eventId) {
        String where = KEY_SPEAKER_EVENT_EVENT_ID + "=?";
        // String.valueOf on a null eventId yields the text "null", so only links whose event id is
        // that text are removed. delete returns the count of removed rows.
        return db.delete(SPEAKER_DB_SPEAKER_EVENT_TABLE, where, new String[]{String.valueOf(eventId)}) != 0;
    }

    //////////////////////////// speakerInfo table Functions //////////////////////////

    /**
     * Returns the new row id, or -1 if the insert fails (e.g. a null argument in a not null
     * column). No check for an existing speaker id is made; StorageService checks first.
     */
    public long insertSpeakerRow(long speakerId, String groupRegistrationId, String eventId, String registrantTypeId,
                                 String username, String password, String code, String salutation, String firstName,
                                 String middleName, String lastName, String gender, String countryId, String bio,
                                 String companyName, String companyAddress, String subIndustryId, String position,
                                 String email, String homeNumber, String workNumber, String mobileNumber, String fax,
                                 String photo, String billingAddress, String billingPostalCode, String allowLogin,
                                 String groupVerification, String regDateTime, String status) {
        // Insert and update share speakerValues, so both always write the same 30 columns, every
        // one but the row id.
        ContentValues initialValues = speakerValues(speakerId, groupRegistrationId, eventId, registrantTypeId,
                username, password, code, salutation, firstName, middleName, lastName, gender, countryId, bio,
                companyName, companyAddress, subIndustryId, position, email, homeNumber, workNumber, mobileNumber,
                fax, photo, billingAddress, billingPostalCode, allowLogin, groupVerification, regDateTime, status);

        return db.insert(SPEAKER_DB_INFO_TABLE, null, initialValues);
    }

    /**
     * Overwrites every column of the row with this row id. Returns true only if such a row
     * existed.
     */
    public boolean updateSpeakerRow(long rowId, long speakerId, String groupRegistrationId, String eventId, String registrantTypeId,
                                    String username, String password, String code, String salutation, String firstName,
                                    String middleName, String lastName, String gender, String countryId, String bio,
                                    String companyName, String companyAddress, String subIndustryId, String position,
                                    String email, String homeNumber, String workNumber, String mobileNumber, String fax,
                                    String photo, String billingAddress, String billingPostalCode, String allowLogin,
                                    String groupVerification, String regDateTime, String status) {
        // This matches the row id (column 0), not the speaker id. A caller holding only a speaker
        // id reads column 0 of getSpeakerRowBySpeakerId to get it.
        String where = KEY_SPEAKER_ROWID + "=?";

        ContentValues args = speakerValues(speakerId, groupRegistrationId, eventId, registrantTypeId,
                username, password, code, salutation, firstName, middleName, lastName, gender, countryId, bio,
                companyName, companyAddress, subIndustryId, position, email, homeNumber, workNumber, mobileNumber,
                fax, photo, billingAddress, billingPostalCode, allowLogin, groupVerification, regDateTime, status);

        return db.update(SPEAKER_DB_INFO_TABLE, args, where, new String[]{String.valueOf(rowId)}) != 0;
    }

    private static ContentValues speakerValues(long speakerId, String groupRegistrationId, String eventId, String registrantTypeId,
                                               String username, String password, String code, String salutation, String firstName,
                                               String middleName, String lastName, String gender, String countryId, String bio,
                                               String companyName, String companyAddress, String subIndustryId, String position,
                                               String email, String homeNumber, String workNumber, String mobileNumber, String fax,
                                               String photo, String billingAddress, String billingPostalCode, String allowLogin,
                                               String groupVerification, String regDateTime, String status) {
        ContentValues values = new ContentValues();
        values.put(KEY_SPEAKER_ID, speakerId);
        values.put(KEY_GROUP_REGISTRATION_ID, groupRegistrationId);
        values.put(KEY_EVENT_ID, eventId);
        values.put(KEY_REGISTRANT_TYPE_ID, registrantTypeId);
        values.put(KEY_USERNAME, username);
        values.put(KEY_PASSWORD, password);
        values.put(KEY_CODE, code);
        values.put(KEY_SALUTATION, salutation);
        values.put(KEY_FIRST_NAME, firstName);
        values.put(KEY_MIDDLE_NAME, middleName);
        values.put(KEY_LAST_NAME, lastName);
        values.put(KEY_GENDER, gender);
        values.put(KEY_COUNTRY_ID, countryId);
        values.put(KEY_BIO, bio);
        values.put(KEY_COMPANY_NAME, companyName);
        values.put(KEY_COMPANY_ADDRESS, companyAddress);
        values.put(KEY_SUB_INDUSTRY_ID, subIndustryId);
        values.put(KEY_POSITION, position);
        values.put(KEY_EMAIL, email);
        values.put(KEY_HOME_NUMBER, homeNumber);
        values.put(KEY_WORK_NUMBER, workNumber);
        values.put(KEY_MOBILE_NUMBER, mobileNumber);
        values.put(KEY_FAX, fax);
        values.put(KEY_PHOTO, photo);
        values.put(KEY_BILLING_ADDRESS, billingAddress);
        values.put(KEY_BILLING_POSTAL_CODE, billingPostalCode);
        values.put(KEY_ALLOW_LOGIN, allowLogin);
        values.put(KEY_GROUP_VERIFICATION, groupVerification);
        values.put(KEY_REG_DATE_TIME, regDateTime);
        values.put(KEY_STATUS, status);
        return values;
    }

    //---retrieves all the rows---
    public Cursor getAllSpeakerRows() {
        // The cursor is positioned on the first row for the caller, who must close it.
        Cursor mCursor = db.query(true, SPEAKER_DB_INFO_TABLE, ALL_SPEAKER_KEYS,
                null, null, null, null, null, null);
        // distinct changes nothing here, because the row id is in the projection and makes every
        // row unique. On an empty table moveToFirst() returns false and the cursor holds no row to
        // read.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The cursor comes back already on its first row: several readers (NoteFragment,
     * FavouriteFragment, SpeakerDetailFragment) read columns without moving it. On an unknown
     * speaker id the cursor is empty and such a read throws, so callers that can meet a missing
     * speaker should test moveToFirst().
     */
    public Cursor getSpeakerRowBySpeakerId(long speakerId) {
        // The id is bound as text, and the column's integer affinity turns "42" back into 42 for
        // the comparison, so numeric ids match. distinct does not merge two rows with the same
        // speaker id, as their row ids differ.
        String where = KEY_SPEAKER_ID + "=?";
        Cursor mCursor = db.query(true, SPEAKER_DB_INFO_TABLE, ALL_SPEAKER_KEYS,
                where, new String[]{String.valueOf(speakerId)}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //////////////////////////// speakerEvent table Functions //////////////////////////

    public long insertSpeakerEventRow(long speakerId, String eventId) {
        // There is no duplicate check. Inserting the same pair twice stores two links, and
        // getSpeakerEventRowByEventId then returns the speaker twice.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SPEAKER_EVENT_SPEAKER_ID, speakerId);
        initialValues.put(KEY_SPEAKER_EVENT_EVENT_ID, eventId);

        return db.insert(SPEAKER_DB_SPEAKER_EVENT_TABLE, null, initialValues);
    }

    public boolean updateSpeakerEventRow(long rowId, long speakerId, String eventId) {
        // This matches the link's row id, not the speaker or event id.
        String where = KEY_SPEAKER_EVENT_ROWID + "=?";

        ContentValues args = new ContentValues();
        args.put(KEY_SPEAKER_EVENT_SPEAKER_ID, speakerId);
        args.put(KEY_SPEAKER_EVENT_EVENT_ID, eventId);

        return db.update(SPEAKER_DB_SPEAKER_EVENT_TABLE, args, where, new String[]{String.valueOf(rowId)}) != 0;
    }

    public Cursor getAllSpeakerEventRows() {
        // The caller must close the returned cursor. It starts on the first row, or holds none
        // when the table is empty.
        Cursor mCursor = db.query(true, SPEAKER_DB_SPEAKER_EVENT_TABLE, ALL_SPEAKER_EVENT_KEYS,
                null, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The speakers of an event: one link row per speaker, column 1 holds the speaker id to pass
     * to getSpeakerRowBySpeakerId.
     */
    public Cursor getSpeakerEventRowByEventId(String eventId) {
        String where = KEY_SPEAKER_EVENT_EVENT_ID + "=?";
        // Ids compare as text, so "7" does not match a link stored as "07". A null eventId is
        // bound as the text "null".
        Cursor mCursor = db.query(true, SPEAKER_DB_SPEAKER_EVENT_TABLE, ALL_SPEAKER_EVENT_KEYS,
                where, new String[]{String.valueOf(eventId)}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //////////////////////////// speakerFile table Functions //////////////////////////

    public long insertSpeakerFileRow(long speakerId, String fileId, String path, String name) {
        // There is no check for an existing file id, so storing the same attachment again adds a
        // second row.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SPEAKER_FILE_SPEAKER_ID, speakerId);
        initialValues.put(KEY_SPEAKER_FILE_ID, fileId);
        initialValues.put(KEY_SPEAKER_FILE_PATH, path);
        initialValues.put(KEY_SPEAKER_FILE_NAME, name);

        return db.insert(SPEAKER_DB_SPEAKER_FILE_TABLE, null, initialValues);
    }

    public boolean updateSpeakerFileRow(long rowId, long speakerId, String fileId, String path, String name) {
        // This matches the file row id (column 0), not the file id column.
        String where = KEY_SPEAKER_FILE_ROWID + "=?";

        ContentValues args = new ContentValues();
        args.put(KEY_SPEAKER_FILE_SPEAKER_ID, speakerId);
        args.put(KEY_SPEAKER_FILE_ID, fileId);
        args.put(KEY_SPEAKER_FILE_PATH, path);
        args.put(KEY_SPEAKER_FILE_NAME, name);

        return db.update(SPEAKER_DB_SPEAKER_FILE_TABLE, args, where, new String[]{String.valueOf(rowId)}) != 0;
    }

    public Cursor getAllSpeakerFileRows() {
        // The caller must close the returned cursor. It starts on the first row.
        Cursor mCursor = db.query(true, SPEAKER_DB_SPEAKER_FILE_TABLE, ALL_SPEAKER_FILE_KEYS,
                null, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The attachment files of one speaker, in insertion order.
     */
    public Cursor getSpeakerFileBySpeakerId(long speakerId) {
        String where = KEY_SPEAKER_FILE_SPEAKER_ID + "=?";
        // This uses the same integer-affinity match as the speaker lookup. A speaker with no files
        // gives an empty cursor whose moveToFirst() returned false.
        Cursor mCursor = db.query(true, SPEAKER_DB_SPEAKER_FILE_TABLE, ALL_SPEAKER_FILE_KEYS,
                where, new String[]{String.valueOf(speakerId)}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
