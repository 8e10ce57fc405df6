/*
 * Stores event sponsor data in a local SQLite database with three tables: sponsor types, sponsors,
 * and a link table that pairs a type id with a sponsor. A private SQLiteOpenHelper builds the
 * schema, and when the stored version is older it drops and rebuilds all three tables. The adapter
 * wraps that helper with insert, query, update and delete methods for each table. open() must be
 * called before any data method, because every one of them works through the db field, which stays
 * null until then. Queries return cursors already on their first row, and the delete by event
 * walks the sponsors and removes each one's link rows before the sponsor row.
 */
package com.quaverix.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EventSponsorDBAdapter
{

      /**
       * Log tag, used only when the helper upgrades the schema.
       */
      private static final String TAG = "EventSponsorDBAdapter";
      /**
       * One row id column name per table; each is the autoincrement integer primary key of its
       * table and sits at position 0 in that table's projection.
       */
      public static final String KEY_SPONSOR_TYPE_ROWID = "_id_sponsor_type", KEY_SPONSOR_ROWID = "_id_sponsor",KEY_SPONSOR_RELATIVE_ROWID = "_id_sponsor_relative";

	  // KEY FOR SPONSOR TYPE TABLE
      public static final String KEY_SPONSOR_TYPE_ID = "sponsor_type_id", KEY_SPONSOR_TYPE_PRICE = "sponsor_type_price", KEY_SPONSOR_TYPE_HIGHLIGHT = "sponsor_type_highlight", KEY_SPONSOR_TYPE_DESCRIPTION = "sponsor_type_description", KEY_SPONSOR_TYPE_TYPE = "sponsor_type_type", KEY_SPONSOR_TYPE_TYPE_ORDER = "sponsor_type__type_order";
     
      /**
       * These positions hold only because ALL_SPONSOR_TYPE_KEYS lists the columns in this same
       * order and every type query projects that array; reordering one without the other makes
       * getString read the wrong column.
       */
      public static final int COL_SPONSOR_TYPE_ROWID = 0, COL_SPONSOR_TYPE_ID = 1, COL_SPONSOR_TYPE_PRICE = 2, COL_SPONSOR_TYPE_HIGHLIGHT = 3, COL_SPONSOR_TYPE_DESCRIPTION = 4, COL_SPONSOR_TYPE_TYPE = 5, COL_SPONSOR_TYPE_TYPE_ORDER = 6;
      public static final String[] ALL_SPONSOR_TYPE_KEYS = new String[] 
      {
                  KEY_SPONSOR_TYPE_ROWID, KEY_SPONSOR_TYPE_ID, KEY_SPONSOR_TYPE_PRICE, KEY_SPONSOR_TYPE_HIGHLIGHT, KEY_SPONSOR_TYPE_DESCRIPTION, KEY_SPONSOR_TYPE_TYPE, KEY_SPONSOR_TYPE_TYPE_ORDER
      };
      
      // KEY FOR SPONSOR TABLE
      public static final String KEY_SPONSOR_ID = "sponsor_id", KEY_SPONSOR_NAME = "sponsor_name", KEY_SPONSOR_COMPANY_DESCRIPTION = "sponsor_company_description", KEY_SPONSOR_ADDR1 = "sponsor_addr1", KEY_SPONSOR_ADDR2 = "sponsor_addr2", KEY_SPONSOR_CITY = "sponsor_city", KEY_SPONSOR_COUNTRY="sponsor_country", KEY_SPONSOR_POSTAL_CODE = "sponsor_postal_code", KEY_SPONSOR_WEBSITE = "sponsor_website",KEY_SPONSOR_EMAIL = "sponsor_email", KEY_SPONSOR_PHONE_NUMBER = "sponsor_phone_number", KEY_SPONSOR_FAX = "sponsor_fax", KEY_SPONSOR_LOGO = "sponsor_logo", KEY_EVENT_ID = "event_id", KEY_SPONSOR_ORDER = "sponsor_order",KEY_SPONSOR_TYPE = "sponsor_type",KEY_SPONSOR_TYPE_ORDER = "sponsor_type_order",KEY_SPONSOR_ATTACHMENTS = "sponsor_attachments";
      
      /**
       * Positions 0 to 18 line up with ALL_SPONSOR_KEYS below; the delete by event reads
       * COL_EVENT_ID and COL_SPONSOR_ROWID straight from cursors built with that array.
       */
      public static final int COL_SPONSOR_ROWID = 0, COL_SPONSOR_ID = 1, COL_SPONSOR_NAME = 2, COL_SPONSOR_COMPANY_DESCRIPTION = 3, COL_SPONSOR_ADDR1 = 4, COL_SPONSOR_ADDR2 = 5, COL_SPONSOR_CITY = 6, COL_SPONSOR_COUNTRY = 7, COL_SPONSOR_POSTAL_CODE = 8, COL_SPONSOR_WEBSITE = 9,COL_SPONSOR_EMAIL = 10, COL_SPONSOR_PHONE_NUMBER = 11, COL_SPONSOR_FAX = 12, COL_SPONSOR_LOGO = 13, COL_EVENT_ID = 14, COL_SPONSOR_ORDER = 15,COL_SPONSOR_TYPE = 16,COL_SPONSOR_TYPE_ORDER = 17,COL_SPONSOR_ATTACHMENTS = 18;
      public static final String[] ALL_SPONSOR_KEYS = new String[] 
      {
               KEY_SPONSOR_ROWID, KEY_SPONSOR_ID, KEY_SPONSOR_NAME, KEY_SPONSOR_COMPANY_DESCRIPTION, KEY_SPONSOR_ADDR1, KEY_SPONSOR_ADDR2, KEY_SPONSOR_CITY,KEY_SPONSOR_COUNTRY,KEY_SPONSOR_POSTAL_CODE, KEY_SPONSOR_WEBSITE, KEY_SPONSOR_EMAIL, KEY_SPONSOR_PHONE_NUMBER, KEY_SPONSOR_FAX, KEY_SPONSOR_LOGO, KEY_EVENT_ID, KEY_SPONSOR_ORDER, KEY_SPONSOR_TYPE, KEY_SPONSOR_TYPE_ORDER, KEY_SPONSOR_ATTACHMENTS
      };

      
      // KEY FOR SPONSOR RELATIVE
      public static final String KEY_SPONSOR_RELATIVE_TYPE_ID = "sponsor_relative_type_id", KEY_SPONSOR_RELATIVE_SPONSOR_ID = "sponsor_relative_sponsor_id";
      /**
       * Same pairing for the link table: 0 is its row id, 1 the type id, and 2 the sponsor id that
       * deleteSponsorRelativeBySponsorId compares with a sponsor row id.
       */
      public static final int COL_SPONSOR_RELATIVE_ROWID = 0, COL_SPONSOR_RELATIVE_TYPE_ID = 1, COL_SPONSOR_RELATIVE_SPONSOR_ID = 2;
      public static final String[] ALL_SPONSOR_RELATIVE_KEYS = new String[]
      {
          KEY_SPONSOR_RELATIVE_ROWID, KEY_SPONSOR_RELATIVE_TYPE_ID, KEY_SPONSOR_RELATIVE_SPONSOR_ID      
      };

      public static final String EVENT_SPONSOR_DB_NAME = "EventSponsorDb";
      public static final String EVENT_SPONSOR_TYPE_TABLE = "EventSponsorTypeTable";
      public static final String EVENT_SPONSOR_TABLE = "EventSponsorTable";
      public static final String SPONSOR_RELATIVE_TABLE = "SponsorRelativeTable";

      /**
       * Raising this number makes the helper run onUpgrade on devices that hold an older file,
       * which drops all three tables and their rows.
       */
      public static final int EVENT_SPONSOR_DB_VERSION = 4;
      
      /**
       * Created once in the constructor; open() and close() both go through it.
       */
      private DatabaseHelper contactDBHelper;
      /**
       * Null until open() runs; every insert, query, update and delete uses it.
       */
      private SQLiteDatabase db;
      private final Context context;
        
    
    
    /**
     * Every column is not null, so passing null for any field makes the insert fail. SQLite gives
     * columns declared as string numeric affinity, so text that looks like a number, such as "3",
     * is stored as the integer 3, and getString returns "3".
     */
    private static final String EVENT_SPONSOR_TYPE_CREATE_SQL = "create table " + EVENT_SPONSOR_TYPE_TABLE 
            + " ("+ KEY_SPONSOR_TYPE_ROWID + " integer primary key autoincrement, "
            + KEY_SPONSOR_TYPE_ID      + " text not null, "
            + KEY_SPONSOR_TYPE_PRICE      + " string not null, "
            + KEY_SPONSOR_TYPE_HIGHLIGHT + " string not null, "
            + KEY_SPONSOR_TYPE_DESCRIPTION + " string not null, "
            + KEY_SPONSOR_TYPE_TYPE + " string not null, "
            + KEY_SPONSOR_TYPE_TYPE_ORDER + " string not null );";

    
    
    /**
     * Nineteen columns in the order of ALL_SPONSOR_KEYS. The event id and the other string columns
     * have numeric affinity, so an equality lookup by event id compares a numeric-looking id as a
     * number.
     */
    private static final String EVENT_SPONSOR_CREATE_SQL = "create table " + EVENT_SPONSOR_TABLE 
            + " ("+ KEY_SPONSOR_ROWID + " integer primary key autoincrement, "
            + KEY_SPONSOR_ID      + " text not null, "
            + KEY_SPONSOR_NAME      + " string not null, "
            + KEY_SPONSOR_COMPANY_DESCRIPTION     + " string not null, "
            + KEY_SPONSOR_ADDR1 + " string not null, "
            + KEY_SPONSOR_ADDR2 + " string not null, "
            + KEY_SPONSOR_CITY + " string not null, "
            + KEY_SPONSOR_COUNTRY + " string not null, "
            + KEY_SPONSOR_POSTAL_CODE + " string not null, "
            + KEY_SPONSOR_WEBSITE + " string not null, "
            + KEY_SPONSOR_EMAIL + " string not null, "
            + KEY_SPONSOR_PHONE_NUMBER + " string not null, "
            + KEY_SPONSOR_FAX + " string not null, "
            + KEY_SPONSOR_LOGO + " string not null, "
            + KEY_EVENT_ID + " string not null, "
            + KEY_SPONSOR_ORDER + " string not null, "
            + KEY_SPONSOR_TYPE + " string not null, "
            + KEY_SPONSOR_TYPE_ORDER + " string not null, "
            + KEY_SPONSOR_ATTACHMENTS + " string not null );";
    
    /**
     * The sponsor id here is compared with sponsor row ids. Numeric affinity stores text "5" as
     * the integer 5, and getLong returns 5.
     */
    private static final String SPONSOR_RELATIVE_CREATE_SQL = "create table " + SPONSOR_RELATIVE_TABLE 
            + " ("+ KEY_SPONSOR_RELATIVE_ROWID + " integer primary key autoincrement, "
            + KEY_SPONSOR_RELATIVE_TYPE_ID + " text not null, "
            + KEY_SPONSOR_RELATIVE_SPONSOR_ID + " string not null );";

    
    /**
     * Only builds the helper; no database file is opened or created until open().
     */
    public EventSponsorDBAdapter(Context _context)
    {
        context = _context;
        contactDBHelper = new DatabaseHelper(context);
    }

    /**
     * Getting a writable database runs the helper's onCreate on first use, or onUpgrade when the
     * stored version is below EVENT_SPONSOR_DB_VERSION. Returns this so a caller can chain open()
     * onto the constructor.
     */
    public EventSponsorDBAdapter open() {
        db = contactDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database; call open() again before using any data method afterwards.
     */
    public void close() {
        contactDBHelper.close();
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert catches an error such as a null
     * value reaching a not null column. deleteSponsorTypeRow, getSponsorTypeRow and
     * updateSponsorTypeRow take this row id, not the sponsor type id string.
     */
    public long insertSponsorTypeRow(String _sponsortypeID, String _sponsortypePrice, String _sponsortypeHighlight,String _sponsortypeDescription,String _sponsortypeType,String _sponsortypekTypeOrder)
    {
        ContentValues cv = new ContentValues();
               
        cv.put(KEY_SPONSOR_TYPE_ID, _sponsortypeID);
        cv.put(KEY_SPONSOR_TYPE_PRICE, _sponsortypePrice); 
        cv.put(KEY_SPONSOR_TYPE_HIGHLIGHT, _sponsortypeHighlight);
        cv.put(KEY_SPONSOR_TYPE_DESCRIPTION, _sponsortypeDescription); 
        cv.put(KEY_SPONSOR_TYPE_TYPE, _sponsortypeType); 
        cv.put(KEY_SPONSOR_TYPE_TYPE_ORDER, _sponsortypekTypeOrder);

        long _rowId = db.insert(EVENT_SPONSOR_TYPE_TABLE, null, cv);
        return _rowId;
    }
    
    /**
     * Writes all eighteen sponsor fields in one row and returns its row id, or -1 on failure, for
     * example when any argument is null. That row id is what deleteSponsorEventByEventId looks for
     * in the link table's sponsor id column.
     */
    public long insertSponsorRow(String _sponsorID, String _sponsorName, String _sponsorCompanyDescription, String _sponsorAddr1, String _sponsorAddr2,String _sponsorCity,String _sponsorCountry,String _sponsorPostalCode,String _sponsorWebsite,String _sponsorEmail,String _sponsorPhoneNumber,String _sponsorFax,String _sponsorLogo,String _eventID,String _sponsorOrder,String _sponsorType,String _sponsorTypeOrder,String _sponsorAttachments)
    {
        ContentValues cv = new ContentValues();
               
        cv.put(KEY_SPONSOR_ID, _sponsorID);
        cv.put(KEY_SPONSOR_NAME, _sponsorName); 
        cv.put(KEY_SPONSOR_COMPANY_DESCRIPTION, _sponsorCompanyDescription);
        cv.put(KEY_SPONSOR_ADDR1, _sponsorAddr1); 
        cv.put(KEY_SPONSOR_ADDR2, _sponsorAddr2); 
        cv.put(KEY_SPONSOR_CITY, _sponsorCity); 
        cv.put(KEY_SPONSOR_COUNTRY, _sponsorCountry); 
        cv.put(KEY_SPONSOR_POSTAL_CODE, _sponsorPostalCode); 
        cv.put(KEY_SPONSOR_WEBSITE, _sponsorWebsite); 
        cv.put(KEY_SPONSOR_EMAIL, _sponsorEmail);
        cv.put(KEY_SPONSOR_PHONE_NUMBER, _sponsorPhoneNumber);
        cv.put(KEY_SPONSOR_FAX, _sponsorFax);
        cv.put(KEY_SPONSOR_LOGO, _sponsorLogo);
        cv.put(KEY_EVENT_ID, _eventID);
        cv.put(KEY_SPONSOR_ORDER, _sponsorOrder);
        cv.put(KEY_SPONSOR_TYPE, _sponsorType);
        cv.put(KEY_SPONSOR_TYPE_ORDER, _sponsorTypeOrder);
        cv.put(KEY_SPONSOR_ATTACHMENTS, _sponsorAttachments);
        
        long _rowId = db.insert(EVENT_SPONSOR_TABLE, null, cv);
        return _rowId;
    }

    /**
     * Stores one type-to-sponsor pairing; nothing checks that either id exists in the other
     * tables, and inserting the same pair twice creates two rows. Returns the new row id or -1.
     */
    public long insertSponsorRelativeRow(String _sponsorRelativeTypeID, String _sponsorRelativeSponsorId)
    {
        ContentValues cv = new ContentValues();
               
        cv.put(KEY_SPONSOR_RELATIVE_TYPE_ID, _sponsorRelativeTypeID);
        cv.put(KEY_SPONSOR_RELATIVE_SPONSOR_ID, _sponsorRelativeSponsorId); 

        long _rowId = db.insert(SPONSOR_RELATIVE_TABLE, null, cv);
        return _rowId;
    }

    /**
     * Empties all three tables with no where clause but keeps the tables; because they use
     * autoincrement, new row ids keep counting up from the old highest value.
     */
    public void deleteAllItem()
	  {
          db.delete(EVENT_SPONSOR_TABLE, null, null);
          db.delete(SPONSOR_RELATIVE_TABLE, null, null);
          db.delete(EVENT_SPONSOR_TYPE_TABLE, null, null);
	  }

    /**
     * Row id is the primary key, so at most one row goes, and the result is true only if that row
     * existed.
     */
    public boolean deleteSponsorTypeRow(long _rowIndex)
    {
          // The id is a long concatenated into the clause; for example, 7 gives
          // "_id_sponsor_type=7".
          String where = KEY_SPONSOR_TYPE_ROWID + "=" + _rowIndex;
          return db.delete(EVENT_SPONSOR_TYPE_TABLE, where, null) != 0;
    }
    
    public boolean deleteSponsorRow(long _rowIndex)
    {
          String where = KEY_SPONSOR_ROWID + "=" + _rowIndex;
          return db.delete(EVENT_SPONSOR_TABLE, where, null) != 0;
    }

    public boolean deleteSponsorRelativeRow(long _rowIndex)
    {
          String where = KEY_SPONSOR_RELATIVE_ROWID + "=" + _rowIndex;
          return db.delete(SPONSOR_RELATIVE_TABLE, where, null) != 0;
    }

    /**
     * Removes every sponsor type one row at a time and leaves sponsors and links untouched; the
     * net effect equals deleting the whole type table.
     */
    public void deleteAllSponsorTypeEvent()
    {
    	Cursor _cursorSponsorType = getAllSponsorTypeRows();
        // Index taken from the cursor, 0 here; it is held as a long and cast back to int for
        // getLong.
        long colRowIdIndex = _cursorSponsorType.getColumnIndexOrThrow(KEY_SPONSOR_TYPE_ROWID);
        // getAllSponsorTypeRows already moved to the first row; moving again starts there, and an
        // empty table skips the loop.
        if (_cursorSponsorType.moveToFirst())
        {
            do
            {
            	deleteSponsorTypeRow(_cursorSponsorType.getLong((int) colRowIdIndex));
            }
            while (_cursorSponsorType.moveToNext());
        }
        // This method opened the cursor, so it closes it.
        _cursorSponsorType.close();
    }

    /**
     * Deletes every sponsor whose event id equals the given string, together with its link rows,
     * and leaves sponsor types in place. Matching is exact string equality in Java on the value
     * getString returns, done while scanning every sponsor row.
     */
    public void deleteSponsorEventByEventId(String _eventId)
    {
    	Cursor _cursorSponsor = getAllSponsorRows();
        long colRowIdIndex = _cursorSponsor.getColumnIndexOrThrow(KEY_SPONSOR_ROWID);
        if (_cursorSponsor.moveToFirst())
        {
            do
            {
            	// A null _eventId matches nothing, because equals returns false for null.
            	if (_cursorSponsor.getString(COL_EVENT_ID).equals(_eventId))
            	{
            		// Link rows go first and are keyed by the sponsor's row id; for example,
            		// sponsor row 5 of event "E1" loses every link whose sponsor id is 5, and then
            		// row 5 itself is deleted.
            		deleteSponsorRelativeBySponsorId(_cursorSponsor.getLong(COL_SPONSOR_ROWID));
            		// colRowIdIndex and COL_SPONSOR_ROWID both point at column 0 here, so both
            		// calls use the same row id.
            		deleteSponsorRow(_cursorSponsor.getLong((int) colRowIdIndex));
            	}
                
            }
            while (_cursorSponsor.moveToNext());
        }
        _cursorSponsor.close();
    }
    
    /**
     * Scans the whole link table and deletes, one by one, each row whose sponsor id equals the
     * given row id; with no match nothing changes.
     */
    public void deleteSponsorRelativeBySponsorId(long _sponsorId)
    {
    	Cursor _cursorSponsorRelative = getAllSponsorRelativeRows();
        long colRowIdIndex = _cursorSponsorRelative.getColumnIndexOrThrow(KEY_SPONSOR_RELATIVE_ROWID);
        if (_cursorSponsorRelative.moveToFirst())
        {
            do
            {
            	// getLong reads the stored sponsor id as a number, so a stored text "5" and a
            	// stored integer 5 both equal 5.
            	if (_cursorSponsorRelative.getLong(COL_SPONSOR_RELATIVE_SPONSOR_ID) == _sponsorId)
            	{
            		deleteSponsorRelativeRow(_cursorSponsorRelative.getLong((int) colRowIdIndex));
            	}
                
            }
            while (_cursorSponsorRelative.moveToNext());
        }
        _cursorSponsorRelative.close();
    }
    
    /**
     * Distinct removes nothing, because each row includes its unique row id. No order is given, so
     * rows come back in whatever order SQLite chooses. The caller must close the cursor.
     */
    public Cursor getAllSponsorTypeRows()
    {
        String where = null;
        Cursor _cursorSponsorType = db.query(true, EVENT_SPONSOR_TYPE_TABLE, ALL_SPONSOR_TYPE_KEYS, where, null, null, null, null, null);
        if (_cursorSponsorType != null)
        {
                // Places the cursor on the first row so a caller can read it at once. On an empty
                // table moveToFirst returns false and reads fail, so check getCount first.
                _cursorSponsorType.moveToFirst();
        }
        return _cursorSponsorType;
    }

    public Cursor getAllSponsorRows()
    {
        String where = null;
        Cursor _cursorSponsor = db.query(true, EVENT_SPONSOR_TABLE, ALL_SPONSOR_KEYS, where, null, null, null, null, null);
        if (_cursorSponsor != null)
        {
 			_cursorSponsor.moveToFirst();
        }
        return _cursorSponsor;
    }

    public Cursor getAllSponsorRelativeRows()
    {
        String where = null;
        Cursor _cursorSponsorRelative = db.query(true, SPONSOR_RELATIVE_TABLE, ALL_SPONSOR_RELATIVE_KEYS, where, null, null, null, null, null);
        if (_cursorSponsorRelative != null)
        {
 			_cursorSponsorRelative.moveToFirst();
        }
        return _cursorSponsorRelative;
    }    
    
    /**
     * Same query as the all-rows version but filtered by the primary key, so the cursor holds zero
     * or one row.
     */
    public Cursor getSponsorTypeRow(long _rowIndex)
    {
    	String where = KEY_SPONSOR_TYPE_ROWID + "=" + _rowIndex;
        Cursor _cursorSponsorType = db.query(true, EVENT_SPONSOR_TYPE_TABLE, ALL_SPONSOR_TYPE_KEYS, where, null, null, null, null, null);
        if (_cursorSponsorType != null)
        {
                _cursorSponsorType.moveToFirst();
        }
        return _cursorSponsorType;
    }

    public Cursor getSponsorRow(long _rowIndex)
    {
    	String where = KEY_SPONSOR_ROWID + "=" + _rowIndex;
        Cursor _cursorSponsor = db.query(true, EVENT_SPONSOR_TABLE, ALL_SPONSOR_KEYS, where, null, null, null, null, null);
        if (_cursorSponsor != null)
        {
 			_cursorSponsor.moveToFirst();
        }
        return _cursorSponsor;
    }

    public Cursor getSponsorRelativeRow(long _rowIndex)
    {
    	String where = KEY_SPONSOR_RELATIVE_ROWID + "=" + _rowIndex;
        Cursor _cursorSponsorRelativeRows = db.query(true, SPONSOR_RELATIVE_TABLE, ALL_SPONSOR_RELATIVE_KEYS, where, null, null, null, null, null);
        if (_cursorSponsorRelativeRows != null)
        {
 			_cursorSponsorRelativeRows.moveToFirst();
        }
        return _cursorSponsorRelativeRows;
    }

    /**
     * Binds the id as a parameter instead of concatenating it; String.valueOf turns a null
     * argument into the text "null", which is then matched literally.
     */
    public Cursor getSponsorTypeByTypeId(String _typeId)
    {
    	String where = KEY_SPONSOR_TYPE_ID+"=?";
        Cursor _cursorSponsorType = db.query(true, EVENT_SPONSOR_TYPE_TABLE, ALL_SPONSOR_TYPE_KEYS, where, new String[] { String.valueOf(_typeId) }, null, null, null, null);
        if (_cursorSponsorType != null)
        {
                _cursorSponsorType.moveToFirst();
        }
        return _cursorSponsorType;
    }

    /**
     * Returns every sponsor of one event. Because the event id column has numeric affinity, SQLite
     * applies that affinity to the bound text, so "12" matches a stored 12.
     */
    public Cursor getSponsorByEventId(String _eventID)
    {
    	String where = KEY_EVENT_ID+"=?";
        Cursor _cursorSponsor = db.query(true, EVENT_SPONSOR_TABLE, ALL_SPONSOR_KEYS, where, new String[] { String.valueOf(_eventID) }, null, null, null, null);
        if (_cursorSponsor != null)
        {
 			_cursorSponsor.moveToFirst();
        }
        return _cursorSponsor;
    }

    /**
     * Looks up by the sponsor id field, not the row id; that field has no unique constraint, so
     * several rows can come back.
     */
    public Cursor getSponsorBySponsorId(String _sponsorId)
    {
    	String where = KEY_SPONSOR_ID+"=?";
        Cursor _cursorSponsor = db.query(true, EVENT_SPONSOR_TABLE, ALL_SPONSOR_KEYS, where, new String[] { String.valueOf(_sponsorId) }, null, null, null, null);
        if (_cursorSponsor != null)
        {
 			_cursorSponsor.moveToFirst();
        }
        return _cursorSponsor;
    }

    /**
     * Returns every link row for one type id; the type id column has text affinity, so matching is
     * a plain text comparison.
     */
    public Cursor getSponsorRelativeByTypeId(String _relativeTypeId)
    {
    	String where = KEY_SPONSOR_RELATIVE_TYPE_ID+"=?";
        Cursor _cursorSponsorRelativeRows = db.query(true, SPONSOR_RELATIVE_TABLE, ALL_SPONSOR_RELATIVE_KEYS, where, new String[] { String.valueOf(_relativeTypeId) }, null, null, null, null);
        if (_cursorSponsorRelativeRows != null)
        {
 			_cursorSponsorRelativeRows.moveToFirst();
        }
        return _cursorSponsorRelativeRows;
    }
    
    /**
     * Overwrites all six fields of the row with this row id and returns true only if a row
     * matched. Unlike insert, update throws when a null reaches a not null column.
     */
    public boolean updateSponsorTypeRow(long _rowIndex, String _sponsortypeID, String _sponsortypePrice, String _sponsortypeHighlight,String _sponsortypeDescription,String _sponsortypeType,String _sponsortypeTypeOrder)
    {
          String where = KEY_SPONSOR_TYPE_ROWID + "=" + _rowIndex;
          ContentValues cv = new ContentValues();
               
          cv.put(KEY_SPONSOR_TYPE_ID, _sponsortypeID);
          cv.put(KEY_SPONSOR_TYPE_PRICE, _sponsortypePrice); 
          cv.put(KEY_SPONSOR_TYPE_HIGHLIGHT, _sponsortypeHighlight);
          cv.put(KEY_SPONSOR_TYPE_DESCRIPTION, _sponsortypeDescription); 
          cv.put(KEY_SPONSOR_TYPE_TYPE, _sponsortypeType); 
          cv.put(KEY_SPONSOR_TYPE_TYPE_ORDER, _sponsortypeTypeOrder); 

          return db.update(EVENT_SPONSOR_TYPE_TABLE, cv, where, null) != 0;
    }
    
    /**
     * Rewrites every sponsor field, including the event id, so this can move a sponsor to another
     * event; its link rows are keyed by row id and stay attached.
     */
    public boolean updateSponsorRow(long _rowIndex, String _sponsorID, String _sponsorName, String _sponsorCompanyDescription, String _sponsorAddr1, String _sponsorAddr2,String _sponsorCity,String _sponsorCountry,String _sponsorPostalCode,String _sponsorWebsite,String _sponsorEmail,String _sponsorPhoneNumber,String _sponsorFax,String _sponsorLogo,String _eventID,String _sponsorOrder,String _sponsorType, String _sponsorTypeOrder, String _sponsorAttachments)
    {
          String where = KEY_SPONSOR_ROWID + "=" + _rowIndex;
          ContentValues cv = new ContentValues();
               
        cv.put(KEY_SPONSOR_ID, _sponsorID);
        cv.put(KEY_SPONSOR_NAME, _sponsorName); 
        cv.put(KEY_SPONSOR_COMPANY_DESCRIPTION, _sponsorCompanyDescription);
        cv.put(KEY_SPONSOR_ADDR1, _sponsorAddr1); 
        cv.put(KEY_SPONSOR_ADDR2, _sponsorAddr2); 
        cv.put(KEY_SPONSOR_CITY, _sponsorCity); 
        cv.put(KEY_SPONSOR_COUNTRY, _sponsorCountry); 
        cv.put(KEY_SPONSOR_POSTAL_CODE, _sponsorPostalCode); 
        cv.put(KEY_SPONSOR_WEBSITE, _sponsorWebsite); 
        cv.put(KEY_SPONSOR_EMAIL, _sponsorEmail);
        cv.put(KEY_SPONSOR_PHONE_NUMBER, _sponsorPhoneNumber);
        cv.put(KEY_SPONSOR_FAX, _sponsorFax);
        cv.put(KEY_SPONSOR_LOGO, _sponsorLogo);
        cv.put(KEY_EVENT_ID, _eventID);
        cv.put(KEY_SPONSOR_ORDER, _sponsorOrder);
        cv.put(KEY_SPONSOR_TYPE, _sponsorType);
        cv.put(KEY_SPONSOR_TYPE_ORDER, _sponsorTypeOrder);
        cv.put(KEY_SPONSOR_ATTACHMENTS, _sponsorAttachments);


          return db.update(EVENT_SPONSOR_TABLE, cv, where, null) != 0;
    }

    /**
     * Repoints one link row; returns false when no row has that row id.
     */
    public boolean updateSponsorRelativeRow(long _rowIndex, String _sponsorRelativeTypeID, String _sponsorRelativeSponsorId)
    {
          String where = KEY_SPONSOR_RELATIVE_ROWID + "=" + _rowIndex;
          ContentValues cv = new ContentValues();
               
          cv.put(KEY_SPONSOR_RELATIVE_TYPE_ID, _sponsorRelativeTypeID);
          cv.put(KEY_SPONSOR_RELATIVE_SPONSOR_ID, _sponsorRelativeSponsorId);

          return db.update(SPONSOR_RELATIVE_TABLE, cv, where, null) != 0;
    }
    
    
    // **********************************//
    // Class DatabaseHelper
    // **********************************//
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * A null factory means the default cursor is used; the file name and version come from the
         * adapter's constants.
         */
        DatabaseHelper(Context context)
        {
            super(context, EVENT_SPONSOR_DB_NAME, null, EVENT_SPONSOR_DB_VERSION);
        }

        /**
         * Runs only when the database has no schema yet. SQLiteOpenHelper runs it inside a
         * transaction, so if one statement fails, none of the three tables is kept.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
             db.execSQL(EVENT_SPONSOR_TYPE_CREATE_SQL);
             db.execSQL(EVENT_SPONSOR_CREATE_SQL);
             db.execSQL(SPONSOR_RELATIVE_CREATE_SQL);
        }

        /**
         * Any upgrade discards all data instead of migrating it; drop order does not matter,
         * because the tables declare no foreign keys.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
             Log.w(TAG,"Upgrading application's database from version " + oldVersion + " to " + newVersion+ ", which will destroy all old data!");
             db.execSQL("DROP TABLE IF EXISTS " + EVENT_SPONSOR_TYPE_TABLE);
             db.execSQL("DROP TABLE IF EXISTS " + EVENT_SPONSOR_TABLE);
             db.execSQL("DROP TABLE IF EXISTS " + SPONSOR_RELATIVE_TABLE);
             // Rebuilding through onCreate keeps a single schema definition for new installs and
             // upgrades alike.
             onCreate(db);
        }
    }
    

}
