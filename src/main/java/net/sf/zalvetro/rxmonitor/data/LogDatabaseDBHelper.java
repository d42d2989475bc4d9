package net.sf.zalvetro.rxmonitor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.sf.zalvetro.rxmonitor.FileItem;
import net.sf.zalvetro.rxmonitor.LocationInfo;
import net.sf.zalvetro.rxmonitor.MyCellIdentityCdma;
import net.sf.zalvetro.rxmonitor.MyCellIdentityGsm;
import net.sf.zalvetro.rxmonitor.MyCellIdentityLte;
import net.sf.zalvetro.rxmonitor.MyCellIdentityNr;
import net.sf.zalvetro.rxmonitor.MyCellIdentityTdscdma;
import net.sf.zalvetro.rxmonitor.MyCellIdentityWcdma;
import net.sf.zalvetro.rxmonitor.MyCellInfo;
import net.sf.zalvetro.rxmonitor.MyCellInfoCdma;
import net.sf.zalvetro.rxmonitor.MyCellInfoGsm;
import net.sf.zalvetro.rxmonitor.MyCellInfoLte;
import net.sf.zalvetro.rxmonitor.MyCellInfoNr;
import net.sf.zalvetro.rxmonitor.MyCellInfoTdscdma;
import net.sf.zalvetro.rxmonitor.MyCellInfoWcdma;
import net.sf.zalvetro.rxmonitor.MyCellSignalStrengthCdma;
import net.sf.zalvetro.rxmonitor.MyCellSignalStrengthGsm;
import net.sf.zalvetro.rxmonitor.MyCellSignalStrengthLte;
import net.sf.zalvetro.rxmonitor.MyCellSignalStrengthNr;
import net.sf.zalvetro.rxmonitor.MyCellSignalStrengthTdscdma;
import net.sf.zalvetro.rxmonitor.MyCellSignalStrengthWcdma;
import net.sf.zalvetro.rxmonitor.NetworkInfo;
import net.sf.zalvetro.rxmonitor.TimeStamp;

/**
 * Stores one logging session in a SQLite file. Each NetworkInfo becomes one samples row. Each
 * distinct cell becomes one row in its technology's cell table. Each cell seen in a sample becomes
 * one measurements row. Samples are buffered in memory and written in batches inside a single
 * transaction. The in-memory cell lists mirror the cell tables, so a cell is written once and
 * every later measurement refers to it by its list index, stored as cellNumber.
 */
public class LogDatabaseDBHelper extends SQLiteOpenHelper
{
    /**
     * When false, logOutput drops every message, but callers still build their message strings
     * before calling it.
     */
    private static final boolean isDebug = false;
    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 7;
    /**
     * Set by onCreate so the onOpen call that SQLiteOpenHelper makes right after creating a file
     * skips reloading from empty tables.
     */
    private boolean mOnCreate;  // indicates that file has just been created
    /**
     * The sampleNumber given to the next samples row and to every measurements row written for
     * that sample. onOpen resumes it from the samples row count, so numbering continues 0, 1, 2
     * ... across reopenings of the same file.
     */
    private int mFileSampleNumber;
    /**
     * Example: 299 queued samples live only in memory, and the 300th writeNetworkInfo call writes
     * all 300 in one transaction. Samples still queued are written only by a later batch or by
     * close().
     */
    private final int mWriteCommit = 300;  // committing to database after this number of samples

    /**
     * Map value meaning more than one listed cell shares this hash, so lookups must scan the list
     * with equals(). List indices are never negative, so -1 cannot be mistaken for a real index.
     */
    private static final int HASH_COLLISION = -1;
    /**
     * Each map goes from a cell identity's hashCode to its index in the matching list, or to
     * HASH_COLLISION. Entries are only added or turned into HASH_COLLISION, never removed. Lookups
     * depend on equal identities giving equal hash codes.
     */
    private HashMap<Integer, Integer> mLTEHashMap;
    private HashMap<Integer, Integer> mUMTSHashMap;
    private HashMap<Integer, Integer> mGSMHashMap;
    private HashMap<Integer, Integer> mCDMAHashMap;
    private HashMap<Integer, Integer> mNRHashMap;
    private HashMap<Integer, Integer> mTDSCDMAHashMap;

    /**
     * Position i in each list is the cellNumber stored for that cell, both in its cell table and
     * in measurements. Items are only appended, so an index never changes once given. The getters
     * hand out these same list objects.
     */
    private List<MyCellIdentityLte> mLTECellIdentityList;
    private List<MyCellIdentityWcdma> mUMTSCellIdentityList;
    private List<MyCellIdentityGsm> mGSMCellIdentityList;
    private List<MyCellIdentityCdma> mCDMACellIdentityList;
    private List<MyCellIdentityNr> mNRCellIdentityList;
    private List<MyCellIdentityTdscdma> mTDSCDMACellIdentityList;

    /**
     * Schema for a newly created file. Files from older versions reach the same columns through
     * onUpgrade. A column added here therefore also needs an ALTER TABLE step there and a
     * DATABASE_VERSION bump. networkMCC and networkMNC are no longer written; rows from version 1
     * have only these and no text MCC/MNC.
     */
    private static final String SQL_CREATE_SAMPLE_ENTRIES =
            "CREATE TABLE samples (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "sampleNumber INTEGER NOT NULL," +
                    "timestamp INTEGER NOT NULL," +
                    // location information
                    "locationHasData INTEGER," +
                    "locationGPSAccuracy FLOAT," +
                    "locationGPSLatitude DOUBLE," +
                    "locationGPSLongitude DOUBLE," +
                    "locationGPSAltitude DOUBLE," +
                    "locationGPSTime INTEGER," +
                    "locationNetworkAccuracy FLOAT," +
                    "locationNetworkLatitude DOUBLE," +
                    "locationNetworkLongitude DOUBLE," +
                    "locationNetworkAltitude DOUBLE," +
                    "locationNetworkTime INTEGER," +
                    // network information
                    "networkName TEXT," +
                    "networkMCC INTEGER," +
                    "networkMNC INTEGER," +
                    "networkMCCStr TEXT," +
                    "networkMNCStr TEXT," +
                    "networkIsRoaming INTEGER," +
                    "networkType INTEGER," +
                    "networkTypeVoice INTEGER," +
                    "networkTypeData INTEGER," +
                    "stateCall INTEGER," +
                    "stateData INTEGER," +
                    // SIM2 optional information
                    "networkNameSIM2 TEXT," +
                    "networkMCCStrSIM2 TEXT," +
                    "networkMNCStrSIM2 TEXT," +
                    "networkIsRoamingSIM2 INTEGER," +
                    "networkTypeVoiceSIM2 INTEGER," +
                    "networkTypeDataSIM2 INTEGER," +
                    "stateCallSIM2 INTEGER," +
                    "defaultDataSIM INTEGER," +
                    // Carrier aggregation optional information
                    "carrierAggregation INTEGER," +
                    "carrierAggregationSIM2 INTEGER," +
                    "cellBandwidth TEXT," +
                    "cellBandwidthSIM2 TEXT," +
                    // version 7, 5G information
                    "nrStateCS INTEGER," +
                    "nrStateCSSIM2 INTEGER," +
                    "nrStatePS INTEGER," +
                    "nrStatePSSIM2 INTEGER," +
                    "nrFrequencyRange INTEGER," +
                    "nrFrequencyRangeSIM2 INTEGER" +
                    ");";

    /**
     * cellNumber is the index into mLTECellIdentityList, not _id. The integer MCC and MNC columns
     * are read only for rows whose MCCStr is NULL.
     */
    private static final String SQL_CREATE_LTE_CELL_ID_ENTRIES =
            "CREATE TABLE LTEcells (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cellNumber INTEGER NOT NULL," +
                    "PCI INTEGER," +
                    "EARFCN INTEGER," +
                    "bandwidth INTEGER," +  // added in version 3
                    "ECI INTEGER," +
                    "MCC INTEGER," +
                    "MNC INTEGER," +
                    "MCCStr TEXT," +    // added in version 3
                    "MNCStr TEXT," +    // added in version 3
                    "TAC INTEGER" +
                    ");";

    private static final String SQL_CREATE_UMTS_CELL_ID_ENTRIES =
            "CREATE TABLE UMTScells (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cellNumber INTEGER NOT NULL," +
                    "PSC INTEGER," +
                    "UARFCN INTEGER," +
                    "LCID INTEGER," +
                    "MCC INTEGER," +
                    "MNC INTEGER," +
                    "MCCStr TEXT," +    // added in version 3
                    "MNCStr TEXT," +    // added in version 3
                    "LAC INTEGER" +
                    ");";

    private static final String SQL_CREATE_GSM_CELL_ID_ENTRIES =
            "CREATE TABLE GSMcells (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cellNumber INTEGER NOT NULL," +
                    "BSIC INTEGER," +
                    "ARFCN INTEGER," +
                    "CID INTEGER," +
                    "MCC INTEGER," +
                    "MNC INTEGER," +
                    "MCCStr TEXT," +    // added in version 3
                    "MNCStr TEXT," +    // added in version 3
                    "LAC INTEGER" +
                    ");";

    /**
     * CDMA cells carry no MCC or MNC. A cell is told apart by NID, SID, BSID and its position
     * columns.
     */
    private static final String SQL_CREATE_CDMA_CELL_ID_ENTRIES =
            "CREATE TABLE CDMAcells (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cellNumber INTEGER NOT NULL," +
                    "BSID INTEGER," +
                    "SID INTEGER," +
                    "NID INTEGER," +
                    "latitude INTEGER," +
                    "longitude INTEGER" +
                    ");";

    /**
     * The NR and TD-SCDMA tables only exist from version 6 on and hold MCC/MNC as text only.
     * Reading them needs no integer fallback.
     */
    private static final String SQL_CREATE_NR_CELL_ID_ENTRIES =
            "CREATE TABLE NRcells (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cellNumber INTEGER NOT NULL," +
                    "PCI INTEGER," +
                    "NRARFCN INTEGER," +
                    "NCI INTEGER," +
                    "MCCStr TEXT," +
                    "MNCStr TEXT," +
                    "TAC INTEGER" +
                    ");";

    private static final String SQL_CREATE_TDSCDMA_CELL_ID_ENTRIES =
            "CREATE TABLE TDSCDMAcells (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cellNumber INTEGER NOT NULL," +
                    "CPID INTEGER," +
                    "UARFCN INTEGER," +
                    "LCID INTEGER," +
                    "MCCStr TEXT," +
                    "MNCStr TEXT," +
                    "LAC INTEGER" +
                    ");";

    /**
     * One row per cell per sample. type selects which cell table cellNumber indexes: 0 GSM, 1
     * CDMA, 2 UMTS, 3 LTE, 4 TD-SCDMA, 5 NR. The meaning of the rxPower, rxQual and distance
     * columns depends on type; each write...CellMeasEntry method lists its own mapping.
     */
    private static final String SQL_CREATE_CELL_MEAS_ENTRIES =
            "CREATE TABLE measurements (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "sampleNumber INTEGER NOT NULL," +
                    "SIM INTEGER," +        // SIM 1 or SIM 2 support for version 3
                    "registered INTEGER," +
                    "type INTEGER NOT NULL," +
                    "cellNumber INTEGER NOT NULL," +
                    "connection INTEGER," + 
                    "rxPower1 INTEGER," +
                    "rxPower2 INTEGER," +
                    "rxPower3 INTEGER," +
                    "rxQual1 INTEGER," +
                    "rxQual2 INTEGER," +
                    "rxQual3 INTEGER," +
                    "rxQual4 INTEGER," + // added in version 6
                    "distance INTEGER" +
                    ");";

    /**
     * Filled only by writeFileItem, one row per call.
     */
    private static final String SQL_CREATE_SUMMARY_ENTRIES =
            "CREATE TABLE summary (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "timeStart INTEGER," +
                    "timeStop INTEGER," +
                    "latitudeMin DOUBLE," +
                    "latitudeMax DOUBLE," +
                    "longitudeMin DOUBLE," +
                    "longitudeMax DOUBLE," +
                    "description TEXT," +
                    "summary TEXT" +
                    ");";

    private static final String SQL_DELETE_SAMPLE_ENTRIES =
            "DROP TABLE IF EXISTS samples";

    private static final String SQL_DELETE_LTE_CELL_ID_ENTRIES =
            "DROP TABLE IF EXISTS LTEcells";

    private static final String SQL_DELETE_CDMA_CELL_ID_ENTRIES =
            "DROP TABLE IF EXISTS CDMAcells";

    private static final String SQL_DELETE_UMTS_CELL_ID_ENTRIES =
            "DROP TABLE IF EXISTS UMTScells";

    private static final String SQL_DELETE_GSM_CELL_ID_ENTRIES =
            "DROP TABLE IF EXISTS GSMcells";

    private static final String SQL_DELETE_NR_CELL_ID_ENTRIES =
            "DROP TABLE IF EXISTS NRcells";

    private static final String SQL_DELETE_TDSCDMA_CELL_ID_ENTRIES =
            "DROP TABLE IF EXISTS TDSCDMAcells";

    private static final String SQL_DELETE_CELL_MEAS_ENTRIES =
            "DROP TABLE IF EXISTS measurements";

    private static final String SQL_DELETE_SUMMARY_ENTRIES =
            "DROP TABLE IF EXISTS summary";

    /**
     * No file access happens here. The cell lists and hash maps stay null until onCreate or onOpen
     * runs on the first getWritableDatabase or getReadableDatabase call. The list getters return
     * null before that.
     */
    public LogDatabaseDBHelper(Context context, String dbName)
    {
        super(context, dbName, null, DATABASE_VERSION);
        logOutput("RxM", "LogDatabaseDBHelper ctor " + dbName);
        mOnCreate = false;
        mFileSampleNumber = 0;

        // hash tables for cell id lists
        mLTEHashMap = null;
        mUMTSHashMap = null;
        mGSMHashMap = null;
        mCDMAHashMap = null;
        mNRHashMap = null;
        mTDSCDMAHashMap = null;

        mLTECellIdentityList = null;
        mUMTSCellIdentityList = null;
        mGSMCellIdentityList = null;
        mCDMACellIdentityList = null;
        mNRCellIdentityList = null;
        mTDSCDMACellIdentityList = null;

        // Created here rather than in onCreate/onOpen, so samples can be queued before the
        // database is first opened.
        mCacheNetworkInfo = new LinkedList<NetworkInfo>();
    }

    /**
     * Runs once for a new file. Creates every table at the current version and starts with empty
     * cell lists. The first sample is therefore number 0 and the first cell of each type is cell
     * 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        logOutput("RxM", "LogDatabaseDBHelper onCreate");
        // Tells the onOpen call that follows that there is nothing to load.
        mOnCreate = true;
        db.execSQL(SQL_CREATE_SAMPLE_ENTRIES);
        db.execSQL(SQL_CREATE_LTE_CELL_ID_ENTRIES);
        db.execSQL(SQL_CREATE_UMTS_CELL_ID_ENTRIES);
        db.execSQL(SQL_CREATE_GSM_CELL_ID_ENTRIES);
        db.execSQL(SQL_CREATE_CDMA_CELL_ID_ENTRIES);
        db.execSQL(SQL_CREATE_NR_CELL_ID_ENTRIES);
        db.execSQL(SQL_CREATE_TDSCDMA_CELL_ID_ENTRIES);
        db.execSQL(SQL_CREATE_CELL_MEAS_ENTRIES);
        db.execSQL(SQL_CREATE_SUMMARY_ENTRIES);
        mFileSampleNumber = 0;
        mLTEHashMap = new HashMap<Integer, Integer>();
        mUMTSHashMap = new HashMap<Integer, Integer>();
        mGSMHashMap = new HashMap<Integer, Integer>();
        mCDMAHashMap = new HashMap<Integer, Integer>();
        mNRHashMap = new HashMap<Integer, Integer>();
        mTDSCDMAHashMap = new HashMap<Integer, Integer>();
        mLTECellIdentityList = new ArrayList<MyCellIdentityLte>();
        mUMTSCellIdentityList = new ArrayList<MyCellIdentityWcdma>();
        mGSMCellIdentityList = new ArrayList<MyCellIdentityGsm>();
        mCDMACellIdentityList = new ArrayList<MyCellIdentityCdma>();
        mNRCellIdentityList = new ArrayList<MyCellIdentityNr>();
        mTDSCDMACellIdentityList = new ArrayList<MyCellIdentityTdscdma>();
        logOutput("RxM", "LogDatabaseDBHelper onCreate");
    }

    /**
     * Runs on every open. For an existing file it rebuilds the in-memory state from the tables.
     * The sample counter comes from the samples row count. Each cell list and its hash map come
     * from the cell table, so cells logged in an earlier session keep their numbers and are not
     * written again.
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        Cursor cursor;
        logOutput("RxM", "LogDatabaseDBHelper onOpen");
        // A new file has empty tables, and onCreate has already set up empty lists and maps.
        if (mOnCreate)
        {
            return;
        }
        // The count equals the next sample number only while sampleNumber values run 0..n-1
        // without gaps.
        int rowCount = (int) DatabaseUtils.queryNumEntries(db, "samples");
        if (rowCount >= 0) {
            mFileSampleNumber = rowCount;
            logOutput("RxM", "LogDatabaseDBHelper onOpen mFileSampleNumber=" + mFileSampleNumber);
        }
        mLTEHashMap = new HashMap<Integer, Integer>();
        mUMTSHashMap = new HashMap<Integer, Integer>();
        mGSMHashMap = new HashMap<Integer, Integer>();
        mCDMAHashMap = new HashMap<Integer, Integer>();
        mNRHashMap = new HashMap<Integer, Integer>();
        mTDSCDMAHashMap = new HashMap<Integer, Integer>();
        mLTECellIdentityList = new ArrayList<MyCellIdentityLte>();
        mUMTSCellIdentityList = new ArrayList<MyCellIdentityWcdma>();
        mGSMCellIdentityList = new ArrayList<MyCellIdentityGsm>();
        mCDMACellIdentityList = new ArrayList<MyCellIdentityCdma>();
        mNRCellIdentityList = new ArrayList<MyCellIdentityNr>();
        mTDSCDMACellIdentityList = new ArrayList<MyCellIdentityTdscdma>();
        // read LTE cells
        rowCount = (int) DatabaseUtils.queryNumEntries(db, "LTEcells");
        if (rowCount >= 0)
        {
            // From here on, list position is used as the cell number, so it has to match each
            // row's cellNumber column. No sort order is passed, so this depends on the order in
            // which rows are returned.
            cursor = db.query(
                    "LTEcells",                    // The table to query
                    null,                 // The array of columns to return (pass null to get all)
                    null,                 // The columns for the WHERE clause
                    null,             // The values for the WHERE clause
                    null,                 // don't group the rows
                    null,                 // don't filter by row groups
                    null                 // The sort order
            );
            int colIndex_cellNumber = cursor.getColumnIndex("cellNumber");
            int colIndex_PCI = cursor.getColumnIndex("PCI");
            int colIndex_EARFCN = cursor.getColumnIndex("EARFCN");
            int colIndex_ECI = cursor.getColumnIndex("ECI");
            int colIndex_MCC = cursor.getColumnIndex("MCC");
            int colIndex_MNC = cursor.getColumnIndex("MNC");
            int colIndex_MCCStr = cursor.getColumnIndex("MCCStr");
            int colIndex_MNCStr = cursor.getColumnIndex("MNCStr");
            int colIndex_TAC = cursor.getColumnIndex("TAC");
            int colIndex_bandwidth = cursor.getColumnIndex("bandwidth");
            while (cursor.moveToNext()) {
                int cellNumber = cursor.getInt(colIndex_cellNumber);
                int PCI = cursor.getInt(colIndex_PCI);
                int EARFCN = cursor.getInt(colIndex_EARFCN);
                int ECI = cursor.getInt(colIndex_ECI);
                int TAC = cursor.getInt(colIndex_TAC);
                int bandwidth = cursor.getInt(colIndex_bandwidth);
                if (!cursor.isNull(colIndex_bandwidth))
                {
                    bandwidth = cursor.getInt(colIndex_bandwidth);
                }
                String MCC;
                String MNC;
                // Rows written since version 3 carry text MCC/MNC, null when unknown, and no
                // integer MCC. Older rows only have the integer columns, which are turned back
                // into strings below.
                if (!cursor.isNull(colIndex_MCCStr) || cursor.isNull(colIndex_MCC))
                {
                    MCC = cursor.getString(colIndex_MCCStr);
                    MNC = cursor.getString(colIndex_MNCStr);
                }
                else
                {
                    int MCCInt = cursor.getInt(colIndex_MCC);
                    int MNCInt = cursor.getInt(colIndex_MNC);
                    // Integers lose leading zeros, so the value is padded back to three digits.
                    // Example: MCC 1 becomes "001".
                    MCC = String.format("%03d", MCCInt);
                    // The MNC gets two digits unless the value is above 99 or the MCC is one whose
                    // MNCs are written with three digits. Example: MCC 262 with MNC 1 gives "01";
                    // MCC 310 with MNC 26 gives "026"; MNC 120 gives "120" under any MCC.
                    if (MNCInt <= 99 && !isMNC3Digits(MCCInt))
                    {
                        MNC = String.format("%02d", MNCInt);
                    }
                    else
                    {
                        MNC = String.format("%03d", MNCInt);
                    }
                }
                MyCellIdentityLte cellIdentity = new MyCellIdentityLte(MCC, MNC, TAC, ECI, PCI, EARFCN, bandwidth);
                int cellHash = cellIdentity.hashCode();
                int cellIndex = mLTECellIdentityList.size();
                // When two rows hold equal identities, both stay in the list. The map entry then
                // becomes HASH_COLLISION, and later lookups return the lower index.
                mLTECellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mLTEHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mLTEHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mLTEHashMap.put(cellHash, cellIndex);
                }
                logOutput("RxM", "LogDatabaseDBHelper onOpen LTE " + cellIndex + " " + cellNumber + " " + PCI + " " + EARFCN + " " + ECI + " " + MCC + " " + MNC + " " + TAC + " " + bandwidth);
            }

            // close the cells iterator
            cursor.close();
        }
        // read WCDMA cells
        rowCount = (int) DatabaseUtils.queryNumEntries(db, "UMTScells");
        if (rowCount >= 0)
        {
            cursor = db.query(
                    "UMTScells",                    // The table to query
                    null,                 // The array of columns to return (pass null to get all)
                    null,                 // The columns for the WHERE clause
                    null,             // The values for the WHERE clause
                    null,                 // don't group the rows
                    null,                 // don't filter by row groups
                    null                 // The sort order
            );
            while (cursor.moveToNext())
            {
                int colIndex_cellNumber = cursor.getColumnIndex("cellNumber");
                int cellNumber = cursor.getInt(colIndex_cellNumber);
                int colIndex_PSC = cursor.getColumnIndex("PSC");
                int PSC = cursor.getInt(colIndex_PSC);
                int colIndex_UARFCN = cursor.getColumnIndex("UARFCN");
                int UARFCN = cursor.getInt(colIndex_UARFCN);
                int colIndex_LCID = cursor.getColumnIndex("LCID");
                int cid = cursor.getInt(colIndex_LCID);
                int colIndex_MCC = cursor.getColumnIndex("MCC");
                int colIndex_MNC = cursor.getColumnIndex("MNC");
                int colIndex_MCCStr = cursor.getColumnIndex("MCCStr");
                int colIndex_MNCStr = cursor.getColumnIndex("MNCStr");
                String MCC;
                String MNC;
                // Same legacy fallback as for LTE cells: text columns unless only the integer
                // columns are present, which are then padded.
                if (!cursor.isNull(colIndex_MCCStr) || cursor.isNull(colIndex_MCC))
                {
                    MCC = cursor.getString(colIndex_MCCStr);
                    MNC = cursor.getString(colIndex_MNCStr);
                }
                else
                {
                    int MCCInt = cursor.getInt(colIndex_MCC);
                    int MNCInt = cursor.getInt(colIndex_MNC);
                    MCC = String.format("%03d", MCCInt);
                    if (MNCInt <= 99 && !isMNC3Digits(MCCInt))
                    {
                        MNC = String.format("%02d", MNCInt);
                    }
                    else
                    {
                        MNC = String.format("%03d", MNCInt);
                    }
                }
                int colIndex_LAC = cursor.getColumnIndex("LAC");
                int LAC = cursor.getInt(colIndex_LAC);
                MyCellIdentityWcdma cellIdentity = new MyCellIdentityWcdma(MCC, MNC, LAC, cid, PSC, UARFCN);
                int cellHash = cellIdentity.hashCode();
                int cellIndex = mUMTSCellIdentityList.size();
                mUMTSCellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mUMTSHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mUMTSHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mUMTSHashMap.put(cellHash, cellIndex);
                }
                logOutput("RxM", "LogDatabaseDBHelper onOpen WCDMA " + cellIndex + " " + cellNumber + " " + PSC + " " + UARFCN + " " + cid + " " + MCC + " " + MNC + " " + LAC);
            }

            // close the cells iterator
            cursor.close();
        }
        // read GSM cells
        rowCount = (int) DatabaseUtils.queryNumEntries(db, "GSMcells");
        if (rowCount >= 0)
        {
            cursor = db.query(
                    "GSMcells",                    // The table to query
                    null,                 // The array of columns to return (pass null to get all)
                    null,                 // The columns for the WHERE clause
                    null,             // The values for the WHERE clause
                    null,                 // don't group the rows
                    null,                 // don't filter by row groups
                    null                 // The sort order
            );
            int colIndex_cellNumber = cursor.getColumnIndex("cellNumber");
            int colIndex_BSIC = cursor.getColumnIndex("BSIC");
            int colIndex_ARFCN = cursor.getColumnIndex("ARFCN");
            int colIndex_CID = cursor.getColumnIndex("CID");
            int colIndex_MCC = cursor.getColumnIndex("MCC");
            int colIndex_MNC = cursor.getColumnIndex("MNC");
            int colIndex_MCCStr = cursor.getColumnIndex("MCCStr");
            int colIndex_MNCStr = cursor.getColumnIndex("MNCStr");
            int colIndex_LAC = cursor.getColumnIndex("LAC");
            while (cursor.moveToNext()) {
                int cellNumber = cursor.getInt(colIndex_cellNumber);
                int BSIC = cursor.getInt(colIndex_BSIC);
                int ARFCN = cursor.getInt(colIndex_ARFCN);
                int CID = cursor.getInt(colIndex_CID);
                int LAC = cursor.getInt(colIndex_LAC);
                String MCC;
                String MNC;
                // Same legacy fallback as for LTE cells: text columns unless only the integer
                // columns are present, which are then padded.
                if (!cursor.isNull(colIndex_MCCStr) || cursor.isNull(colIndex_MCC))
                {
                    MCC = cursor.getString(colIndex_MCCStr);
                    MNC = cursor.getString(colIndex_MNCStr);
                }
                else
                {
                    int MCCInt = cursor.getInt(colIndex_MCC);
                    int MNCInt = cursor.getInt(colIndex_MNC);
                    MCC = String.format("%03d", MCCInt);
                    if (MNCInt <= 99 && !isMNC3Digits(MCCInt))
                    {
                        MNC = String.format("%02d", MNCInt);
                    }
                    else
                    {
                        MNC = String.format("%03d", MNCInt);
                    }
                }
                MyCellIdentityGsm cellIdentity = new MyCellIdentityGsm(MCC, MNC, LAC, CID, ARFCN, BSIC);
                int cellHash = cellIdentity.hashCode();
                int cellIndex = mGSMCellIdentityList.size();
                mGSMCellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mGSMHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mGSMHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mGSMHashMap.put(cellHash, cellIndex);
                }
                logOutput("RxM", "LogDatabaseDBHelper onOpen GSM " + cellIndex + " " + cellNumber + " " + BSIC + " " + ARFCN + " " + CID + " " + MCC + " " + MNC + " " + LAC);
            }

            // close the cells iterator
            cursor.close();
        }
        // read CDMA cells
        rowCount = (int) DatabaseUtils.queryNumEntries(db, "CDMAcells");
        if (rowCount >= 0)
        {
            cursor = db.query(
                    "CDMAcells",                    // The table to query
                    null,                 // The array of columns to return (pass null to get all)
                    null,                 // The columns for the WHERE clause
                    null,             // The values for the WHERE clause
                    null,                 // don't group the rows
                    null,                 // don't filter by row groups
                    null                 // The sort order
            );
            int colIndex_cellNumber = cursor.getColumnIndex("cellNumber");
            int colIndex_BSID = cursor.getColumnIndex("BSID");
            int colIndex_NID = cursor.getColumnIndex("NID");
            int colIndex_SID = cursor.getColumnIndex("SID");
            int colIndex_latitude = cursor.getColumnIndex("latitude");
            int colIndex_longitude = cursor.getColumnIndex("longitude");
            while (cursor.moveToNext())
            {
                int cellNumber = cursor.getInt(colIndex_cellNumber);
                int BSID = cursor.getInt(colIndex_BSID);
                int NID = cursor.getInt(colIndex_NID);
                int SID = cursor.getInt(colIndex_SID);
                int latitude = cursor.getInt(colIndex_latitude);
                int longitude = cursor.getInt(colIndex_longitude);
                // The argument order here differs from the table's column order.
                MyCellIdentityCdma cellIdentity = new MyCellIdentityCdma(NID, SID, BSID, longitude, latitude);
                int cellHash = cellIdentity.hashCode();
                int cellIndex = mCDMACellIdentityList.size();
                mCDMACellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mCDMAHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mCDMAHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mCDMAHashMap.put(cellHash, cellIndex);
                }
                logOutput("RxM", "LogDatabaseDBHelper onOpen CDMA " + cellIndex + " " + cellNumber + " " + BSID + " " + NID + " " + SID + " " + latitude + " " + longitude);
            }

            // close the cells iterator
            cursor.close();
        }
        // read NR cells
        rowCount = (int) DatabaseUtils.queryNumEntries(db, "NRcells");
        if (rowCount >= 0)
        {
            cursor = db.query(
                    "NRcells",                    // The table to query
                    null,                 // The array of columns to return (pass null to get all)
                    null,                 // The columns for the WHERE clause
                    null,             // The values for the WHERE clause
                    null,                 // don't group the rows
                    null,                 // don't filter by row groups
                    null                 // The sort order
            );
            int colIndex_cellNumber = cursor.getColumnIndex("cellNumber");
            int colIndex_PCI = cursor.getColumnIndex("PCI");
            int colIndex_NRARFCN = cursor.getColumnIndex("NRARFCN");
            int colIndex_NCI = cursor.getColumnIndex("NCI");
            int colIndex_TAC = cursor.getColumnIndex("TAC");
            int colIndex_MCCStr = cursor.getColumnIndex("MCCStr");
            int colIndex_MNCStr = cursor.getColumnIndex("MNCStr");
            while (cursor.moveToNext()) {
                int cellNumber = cursor.getInt(colIndex_cellNumber);
                int PCI = cursor.getInt(colIndex_PCI);
                int NRARFCN = cursor.getInt(colIndex_NRARFCN);
                // Read as a long because an NR cell identity is 36 bits and does not fit in an
                // int.
                long NCI = cursor.getLong(colIndex_NCI);
                int TAC = cursor.getInt(colIndex_TAC);
                // Only text columns exist in this table, so there is no integer fallback.
                String MCC = cursor.getString(colIndex_MCCStr);
                String MNC = cursor.getString(colIndex_MNCStr);
                MyCellIdentityNr cellIdentity = new MyCellIdentityNr(MCC, MNC, TAC, NCI, PCI, NRARFCN);
                int cellHash = cellIdentity.hashCode();
                int cellIndex = mNRCellIdentityList.size();
                mNRCellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mNRHashMap.containsKey(cellHash)) {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mNRHashMap.put(cellHash, HASH_COLLISION);
                } else {
                    // the hash does not exist, create a new entry with the cell ID index
                    mNRHashMap.put(cellHash, cellIndex);
                }
                logOutput("RxM", "LogDatabaseDBHelper onOpen NR " + cellIndex + " " + cellNumber + " " + PCI + " " + NRARFCN + " " + NCI + " " +  MCC + " " + MNC + " " + TAC);
            }

            // close the cells iterator
            cursor.close();
        }
        // read TD-SCDMA cells
        rowCount = (int) DatabaseUtils.queryNumEntries(db, "TDSCDMAcells");
        if (rowCount >= 0) {
            cursor = db.query(
                    "TDSCDMAcells",                    // The table to query
                    null,                 // The array of columns to return (pass null to get all)
                    null,                 // The columns for the WHERE clause
                    null,             // The values for the WHERE clause
                    null,                 // don't group the rows
                    null,                 // don't filter by row groups
                    null                 // The sort order
            );
            int colIndex_cellNumber = cursor.getColumnIndex("cellNumber");
            int colIndex_CPID = cursor.getColumnIndex("CPID");
            int colIndex_UARFCN = cursor.getColumnIndex("UARFCN");
            int colIndex_LCID = cursor.getColumnIndex("LCID");
            int colIndex_MCCStr = cursor.getColumnIndex("MCCStr");
            int colIndex_MNCStr = cursor.getColumnIndex("MNCStr");
            int colIndex_LAC = cursor.getColumnIndex("LAC");
            while (cursor.moveToNext()) {
                int cellNumber = cursor.getInt(colIndex_cellNumber);
                int CPID = cursor.getInt(colIndex_CPID);
                int UARFCN = cursor.getInt(colIndex_UARFCN);
                int LCID = cursor.getInt(colIndex_LCID);
                int LAC = cursor.getInt(colIndex_LAC);
                // Only text columns exist in this table, so there is no integer fallback.
                String MCC = cursor.getString(colIndex_MCCStr);
                String MNC = cursor.getString(colIndex_MNCStr);
                MyCellIdentityTdscdma cellIdentity = new MyCellIdentityTdscdma(MCC, MNC, LAC, LCID, CPID, UARFCN);
                int cellHash = cellIdentity.hashCode();
                int cellIndex = mTDSCDMACellIdentityList.size();
                mTDSCDMACellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mTDSCDMAHashMap.containsKey(cellHash)) {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mTDSCDMAHashMap.put(cellHash, HASH_COLLISION);
                } else {
                    // the hash does not exist, create a new entry with the cell ID index
                    mTDSCDMAHashMap.put(cellHash, cellIndex);
                }
                logOutput("RxM", "LogDatabaseDBHelper onOpen TDSCDMA " + cellIndex + " " + cellNumber + " " + CPID + " " + UARFCN + " " + LCID + " " +  MCC + " " + MNC + " " + LAC);
            }

            // close the cells iterator
            cursor.close();
        }
    }

    /**
     * Steps run in ascending order. Each applies when the file is older than that step's version
     * and the target is at least that version, so a file from any older version passes through
     * every later step. Example: a version 4 file gets the version 5, 6 and 7 blocks. A new
     * version needs its own block added after the last one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        /* changes for version 2:
         *
         * networkMCCStr TEXT
         * networkMNCStr TEXT
         */
        if ((oldVersion == 1) && (newVersion >= 2))
        {
            db.execSQL("ALTER TABLE samples ADD COLUMN networkMCCStr TEXT;");
            db.execSQL("ALTER TABLE samples ADD COLUMN networkMNCStr TEXT;");
        }
        /* changes for version 3:
         *
         * SIM
         * connection
         * bandwidth
         * MCCStr
         * MNCStr
         */
        if ((oldVersion <= 2) && (newVersion >= 3))
        {
            if (newVersion == 3) {
                db.execSQL("ALTER TABLE samples ADD COLUMN SIM INTEGER;");
            }
            db.execSQL("ALTER TABLE LTEcells ADD COLUMN bandwidth INTEGER;");
            db.execSQL("ALTER TABLE LTEcells ADD COLUMN MCCStr TEXT;");
            db.execSQL("ALTER TABLE LTEcells ADD COLUMN MNCStr TEXT;");
            db.execSQL("ALTER TABLE UMTScells ADD COLUMN MCCStr TEXT;");
            db.execSQL("ALTER TABLE UMTScells ADD COLUMN MNCStr TEXT;");
            db.execSQL("ALTER TABLE GSMcells ADD COLUMN MCCStr TEXT;");
            db.execSQL("ALTER TABLE GSMcells ADD COLUMN MNCStr TEXT;");
            db.execSQL("ALTER TABLE measurements ADD COLUMN connection INTEGER;");
            db.execSQL("ALTER TABLE measurements ADD COLUMN SIM INTEGER;");
        }
        /* changes for version 4
         *
         * SIM2
         * defaultDataSIM
         */
        if ((oldVersion <= 3) && (newVersion >= 4))
        {
            db.execSQL("ALTER TABLE samples ADD COLUMN networkNameSIM2 TEXT;");
            db.execSQL("ALTER TABLE samples ADD COLUMN networkMCCStrSIM2 TEXT;");
            db.execSQL("ALTER TABLE samples ADD COLUMN networkMNCStrSIM2 TEXT;");
            db.execSQL("ALTER TABLE samples ADD COLUMN networkIsRoamingSIM2 INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN networkTypeVoiceSIM2 INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN networkTypeDataSIM2 INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN stateCallSIM2 INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN defaultDataSIM INTEGER;");
        }
        /* changes for version 5
         *
         * carrierAggregation INTEGER
         * carrierAggregationSIM2 INTEGER
         * cellBandwidth TEXT
         * cellBandwidthSIM2 TEXT
         */
        if ((oldVersion <= 4) && (newVersion >= 5))
        {
            db.execSQL("ALTER TABLE samples ADD COLUMN carrierAggregation INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN carrierAggregationSIM2 INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN cellBandwidth TEXT;");
            db.execSQL("ALTER TABLE samples ADD COLUMN cellBandwidthSIM2 TEXT;");
        }
        /* changes for version 6
         *
         * rxQual4 INTEGER
         * NR cell table
         * TDSCDMA cell table
         */
        if ((oldVersion <= 5) && (newVersion >= 6))
        {
            db.execSQL("ALTER TABLE measurements ADD COLUMN rxQual4 INTEGER;");
            // These tables are created from the same strings onCreate uses. If a later version
            // adds a column to either string, an ALTER TABLE for that column would fail on files
            // upgraded from version 5 or lower, because this step already creates the column.
            db.execSQL(SQL_CREATE_NR_CELL_ID_ENTRIES);
            db.execSQL(SQL_CREATE_TDSCDMA_CELL_ID_ENTRIES);
        }
        /* changes for version 7
         *
         * nrStateCS INTEGER
         * nrStateCSSIM2 INTEGER
         * nrStatePS INTEGER
         * nrStatePSSIM2 INTEGER
         * nrFrequencyRange INTEGER
         * nrFrequencyRangeSIM2 INTEGER
         */
        if ((oldVersion <= 6) && (newVersion >= 7))
        {
            db.execSQL("ALTER TABLE samples ADD COLUMN nrStateCS INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN nrStateCSSIM2 INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN nrStatePS INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN nrStatePSSIM2 INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN nrFrequencyRange INTEGER;");
            db.execSQL("ALTER TABLE samples ADD COLUMN nrFrequencyRangeSIM2 INTEGER;");
        }
    }

    /**
     * Returns the live list, or null before the database is first opened. Each entry's index is
     * its cellNumber.
     */
    public List<MyCellIdentityLte> getLTECellIdentityList()
    {
        return mLTECellIdentityList;
    }

    public List<MyCellIdentityWcdma> getUMTSCellIdentityList()
    {
        return mUMTSCellIdentityList;
    }

    public List<MyCellIdentityGsm> getGSMCellIdentityList()
    {
        return mGSMCellIdentityList;
    }

    public List<MyCellIdentityCdma> getCDMACellIdentityList()
    {
        return mCDMACellIdentityList;
    }

    public List<MyCellIdentityNr> getNRCellIdentityList()
    {
        return mNRCellIdentityList;
    }

    public List<MyCellIdentityTdscdma> getTDSCDMACellIdentityList()
    {
        return mTDSCDMACellIdentityList;
    }


    /**
     * Writes one samples row for a queued NetworkInfo under the current mFileSampleNumber; the
     * caller advances the number afterwards. Only the text MCC/MNC columns are filled. The SIM2
     * columns stay NULL when there is no second SIM. A failed insert throws IOException, which
     * aborts the whole batch.
     */
    private void writeSampleEntry(SQLiteDatabase db, NetworkInfo networkInfo) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeSampleEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("sampleNumber", mFileSampleNumber);
        values.put("timestamp", networkInfo.getTimeStamp().getTimeValue());
        // location
        LocationInfo locationInfo = networkInfo.getLocationInfo();
        values.put("locationHasData", booleanToInt(locationInfo.hasData()));
        values.put("locationGPSAccuracy", locationInfo.getGPSAccuracy());
        values.put("locationGPSLatitude", locationInfo.getGPSLatitude());
        values.put("locationGPSLongitude", locationInfo.getGPSLongitude());
        values.put("locationGPSAltitude", locationInfo.getGPSAltitude());
        values.put("locationGPSTime", locationInfo.getGPSTime());
        values.put("locationNetworkAccuracy", locationInfo.getNetworkAccuracy());
        values.put("locationNetworkLatitude", locationInfo.getNetworkLatitude());
        values.put("locationNetworkLongitude", locationInfo.getNetworkLongitude());
        values.put("locationNetworkAltitude", locationInfo.getNetworkAltitude());
        values.put("locationNetworkTime", locationInfo.getNetworkTime());
        // primary SIM network information
        values.put("networkName", networkInfo.getNetworkOperatorName());
        values.put("networkMCCStr", networkInfo.getMcc());
        values.put("networkMNCStr", networkInfo.getMnc());
        values.put("networkIsRoaming", booleanToInt(networkInfo.isNetworkRoaming()));
        values.put("networkType", networkInfo.getNetworkType());
        values.put("networkTypeVoice", networkInfo.getVoiceNetworkType());
        values.put("networkTypeData", networkInfo.getDataNetworkType());
        values.put("stateCall", networkInfo.getCallState());
        values.put("stateData", networkInfo.getDataState());
        values.put("carrierAggregation", networkInfo.getCarrierAggregation());
        values.put("cellBandwidth", networkInfo.getCellBandwidthString());
        values.put("nrStateCS", networkInfo.getNrStateCS());
        values.put("nrStatePS", networkInfo.getNrStatePS());
        values.put("nrFrequencyRange", networkInfo.getNrFrequencyRange());
        if (networkInfo.hasSIM2()) {
            // secondary SIM network information
            values.put("networkNameSIM2", networkInfo.getNetworkOperatorNameSIM2());
            values.put("networkMCCStrSIM2", networkInfo.getMccSIM2());
            values.put("networkMNCStrSIM2", networkInfo.getMncSIM2());
            values.put("networkIsRoamingSIM2", booleanToInt(networkInfo.isNetworkRoamingSIM2()));
            values.put("networkTypeVoiceSIM2", networkInfo.getVoiceNetworkTypeSIM2());
            values.put("networkTypeDataSIM2", networkInfo.getDataNetworkTypeSIM2());
            values.put("stateCallSIM2", networkInfo.getCallStateSIM2());
            values.put("defaultDataSIM", networkInfo.getDefaultDataSIM());
            values.put("carrierAggregationSIM2", networkInfo.getCarrierAggregationSIM2());
            values.put("cellBandwidthSIM2", networkInfo.getCellBandwidthStringSIM2());
            values.put("nrStateCSSIM2", networkInfo.getNrStateCSSIM2());
            values.put("nrStatePSSIM2", networkInfo.getNrStatePSSIM2());
            values.put("nrFrequencyRangeSIM2", networkInfo.getNrFrequencyRangeSIM2());
        }
        // Insert the new row
        if (db.insert(
                "samples",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for sample entry " + mFileSampleNumber + values.toString());
            throw new IOException("Failed to insert row for sample entry " + mFileSampleNumber + values.toString());
        }
    }

    /**
     * Writes one cell table row. cellNumber must be the index the identity receives in its list,
     * because measurements refer to the cell by that number. Only text MCC/MNC are written, so
     * onOpen always takes the text branch for these rows.
     */
    private void writeLTECellIdEntry(SQLiteDatabase db, MyCellIdentityLte cellIdentity, int cellNumber) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeLTECellIdEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("cellNumber", cellNumber);
        values.put("PCI", cellIdentity.getPci());
        values.put("EARFCN", cellIdentity.getEarfcn());
        values.put("bandwidth", cellIdentity.getBandwidth());
        values.put("ECI", cellIdentity.getCi());
        values.put("MCCStr", cellIdentity.getMccString());
        values.put("MNCStr", cellIdentity.getMncString());
        values.put("TAC", cellIdentity.getTac());
        // Insert the new row
        if (db.insert(
                "LTEcells",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for LTE cell id entry " + cellNumber + values.toString());
            throw new IOException("Failed to insert row for LTE cell id entry " + cellNumber + values.toString());
        }
    }

    private void writeUMTSCellIdEntry(SQLiteDatabase db, MyCellIdentityWcdma cellIdentity, int cellNumber) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeUMTSCellIdEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("cellNumber", cellNumber);
        values.put("PSC", cellIdentity.getPsc());
        values.put("UARFCN", cellIdentity.getUarfcn());
        values.put("LCID", cellIdentity.getCid());
        values.put("MCCStr", cellIdentity.getMccString());
        values.put("MNCStr", cellIdentity.getMncString());
        values.put("LAC", cellIdentity.getLac());
        // Insert the new row
        if (db.insert(
                "UMTScells",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for UMTS cell id entry " + cellNumber + values.toString());
            throw new IOException("Failed to insert row for UMTS cell id entry " + cellNumber + values.toString());
        }
    }

    private void writeGSMCellIdEntry(SQLiteDatabase db, MyCellIdentityGsm cellIdentity, int cellNumber) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeGSMCellIdEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("cellNumber", cellNumber);
        values.put("BSIC", cellIdentity.getBsic());
        values.put("ARFCN", cellIdentity.getArfcn());
        values.put("CID", cellIdentity.getCid());
        values.put("MCCStr", cellIdentity.getMccString());
        values.put("MNCStr", cellIdentity.getMncString());
        values.put("LAC", cellIdentity.getLac());
        // Insert the new row
        if (db.insert(
                "GSMcells",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for GSM cell id entry " + cellNumber + values.toString());
            throw new IOException("Failed to insert row for GSM cell id entry " + cellNumber + values.toString());
        }
    }

    /**
     * CDMA rows have no MCC/MNC; they hold the ids and the position as reported by the identity.
     */
    private void writeCDMACellIdEntry(SQLiteDatabase db, MyCellIdentityCdma cellIdentity, int cellNumber) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeCDMACellIdEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("cellNumber", cellNumber);
        values.put("BSID", cellIdentity.getBasestationId());
        values.put("SID", cellIdentity.getSystemId());
        values.put("NID", cellIdentity.getNetworkId());
        values.put("latitude", cellIdentity.getLatitude());
        values.put("longitude", cellIdentity.getLongitude());
        // Insert the new row
        if (db.insert(
                "CDMAcells",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for CDMA cell id entry " + cellNumber + values.toString());
            throw new IOException("Failed to insert row for CDMA cell id entry " + cellNumber + values.toString());
        }
    }

    private void writeNRCellIdEntry(SQLiteDatabase db, MyCellIdentityNr cellIdentity, int cellNumber) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeNRCellIdEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("cellNumber", cellNumber);
        values.put("PCI", cellIdentity.getPci());
        values.put("NRARFCN", cellIdentity.getNrarfcn());
        values.put("NCI", cellIdentity.getNci());
        values.put("MCCStr", cellIdentity.getMccString());
        values.put("MNCStr", cellIdentity.getMncString());
        values.put("TAC", cellIdentity.getTac());
        // Insert the new row
        if (db.insert(
                "NRcells",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for NR cell id entry " + cellNumber + values.toString());
            throw new IOException("Failed to insert row for NR cell id entry " + cellNumber + values.toString());
        }
    }

    private void writeTDSCDMACellIdEntry(SQLiteDatabase db, MyCellIdentityTdscdma cellIdentity, int cellNumber) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeTDSCDMACellIdEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("cellNumber", cellNumber);
        values.put("CPID", cellIdentity.getCpid());
        values.put("UARFCN", cellIdentity.getUarfcn());
        values.put("LCID", cellIdentity.getCid());
        values.put("MCCStr", cellIdentity.getMccString());
        values.put("MNCStr", cellIdentity.getMncString());
        values.put("LAC", cellIdentity.getLac());
        // Insert the new row
        if (db.insert(
                "TDSCDMAcells",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for TDSCDMA cell id entry " + cellNumber + values.toString());
            throw new IOException("Failed to insert row for TDSCDMA cell id entry " + cellNumber + values.toString());
        }
    }

    /**
     * LTE measurement, type 3. rxPower1 holds dBm. rxQual1, rxQual2 and rxQual3 hold RSRQ, RSSNR
     * and CQI. distance holds the timing advance. rxPower2, rxPower3 and rxQual4 stay NULL.
     */
    private void writeLTECellMeasEntry(SQLiteDatabase db, MyCellSignalStrengthLte cellSignalStrength, int cellNumber,
                                       boolean registered, int connection, int SIM) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeLTECellMeasEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("sampleNumber", mFileSampleNumber);
        values.put("SIM", SIM);
        values.put("type", 3);
        values.put("cellNumber", cellNumber);
        values.put("registered", registered);
        values.put("connection", connection);
        values.put("rxPower1", cellSignalStrength.getDbm());
        values.put("rxQual1", cellSignalStrength.getRsrq());
        values.put("rxQual2", cellSignalStrength.getRssnr());
        values.put("rxQual3", cellSignalStrength.getCqi());
        values.put("distance", cellSignalStrength.getTimingAdvance());
        // Insert the new row
        if (db.insert(
                "measurements",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for LTE cell meas entry " + mFileSampleNumber + values.toString());
            throw new IOException("Failed to insert row for LTE cell meas entry " + mFileSampleNumber + values.toString());
        }
    }

    /**
     * UMTS measurement, type 2. rxPower1 holds dBm and rxPower2 holds RSSI. rxQual1 holds the bit
     * error rate and rxQual2 holds Ec/No. distance stays NULL.
     */
    private void writeUMTSCellMeasEntry(SQLiteDatabase db, MyCellSignalStrengthWcdma cellSignalStrength, int cellNumber,
                                        boolean registered, int connection, int SIM) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeUMTSCellMeasEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("sampleNumber", mFileSampleNumber);
        values.put("SIM", SIM);
        values.put("type", 2);
        values.put("cellNumber", cellNumber);
        values.put("registered", registered);
        values.put("connection", connection);
        values.put("rxPower1", cellSignalStrength.getDbm());
        values.put("rxPower2", cellSignalStrength.getRssi());
        values.put("rxQual1", cellSignalStrength.getBitErrorRate());
        values.put("rxQual2", cellSignalStrength.getEcNo());
        // Insert the new row
        if (db.insert(
                "measurements",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for UMTS cell meas entry " + mFileSampleNumber + values.toString());
            throw new IOException("Failed to insert row for UMTS cell meas entry " + mFileSampleNumber + values.toString());
        }
    }

    /**
     * GSM measurement, type 0. rxPower1 holds dBm, rxQual1 holds the bit error rate and distance
     * holds the timing advance.
     */
    private void writeGSMCellMeasEntry(SQLiteDatabase db, MyCellSignalStrengthGsm cellSignalStrength, int cellNumber,
                                       boolean registered, int connection, int SIM) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeGSMCellMeasEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("sampleNumber", mFileSampleNumber);
        values.put("SIM", SIM);
        values.put("type", 0);
        values.put("cellNumber", cellNumber);
        values.put("registered", registered);
        values.put("connection", connection);
        values.put("rxPower1", cellSignalStrength.getDbm());
        values.put("rxQual1", cellSignalStrength.getBitErrorRate());
        values.put("distance", cellSignalStrength.getTimingAdvance());
        // Insert the new row
        if (db.insert(
                "measurements",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for GSM cell meas entry " + mFileSampleNumber + values.toString());
            throw new IOException("Failed to insert row for GSM cell meas entry " + mFileSampleNumber + values.toString());
        }
    }

    /**
     * CDMA measurement, type 1. rxPower1 holds the overall dBm; the other columns split into CDMA
     * and EVDO values as marked. distance stays NULL.
     */
    private void writeCDMACellMeasEntry(SQLiteDatabase db, MyCellSignalStrengthCdma cellSignalStrength, int cellNumber,
                                        boolean registered, int connection, int SIM) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeCdmaCellMeasEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("sampleNumber", mFileSampleNumber);
        values.put("SIM", SIM);
        values.put("type", 1);
        values.put("cellNumber", cellNumber);
        values.put("registered", registered);
        values.put("connection", connection);
        values.put("rxPower1", cellSignalStrength.getDbm());
        values.put("rxPower2", cellSignalStrength.getCdmaDbm());   // CDMA
        values.put("rxPower3", cellSignalStrength.getEvdoDbm());   // EVDO
        values.put("rxQual1", cellSignalStrength.getCdmaEcio());   // CDMA
        values.put("rxQual2", cellSignalStrength.getEvdoEcio());   // EVDO
        values.put("rxQual3", cellSignalStrength.getEvdoSnr());    // EVDO
        // Insert the new row
        if (db.insert(
                "measurements",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for CDMA cell meas entry " + mFileSampleNumber + values.toString());
            throw new IOException("Failed to insert row for CDMA cell meas entry " + mFileSampleNumber + values.toString());
        }
    }

    /**
     * NR measurement, type 5. CSI values go in the first column of each pair and SS values in the
     * second: rxPower1/2 hold RSRP, rxQual1/2 hold RSRQ and rxQual3/4 hold SINR. rxQual4 exists
     * only from version 6 on.
     */
    private void writeNRCellMeasEntry(SQLiteDatabase db, MyCellSignalStrengthNr cellSignalStrength, int cellNumber,
                                       boolean registered, int connection, int SIM) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeNRCellMeasEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("sampleNumber", mFileSampleNumber);
        values.put("SIM", SIM);
        values.put("type", 5);
        values.put("cellNumber", cellNumber);
        values.put("registered", registered);
        values.put("connection", connection);
        values.put("rxPower1", cellSignalStrength.getCsiRsrp());
        values.put("rxPower2", cellSignalStrength.getSsRsrp());
        values.put("rxQual1", cellSignalStrength.getCsiRsrq());
        values.put("rxQual2", cellSignalStrength.getSsRsrq());
        values.put("rxQual3", cellSignalStrength.getCsiSinr());
        values.put("rxQual4", cellSignalStrength.getSsSinr());
        // Insert the new row
        if (db.insert(
                "measurements",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for NR cell meas entry " + mFileSampleNumber + values.toString());
            throw new IOException("Failed to insert row for NR cell meas entry " + mFileSampleNumber + values.toString());
        }
    }

    /**
     * TD-SCDMA measurement, type 4. rxPower1 holds dBm, rxPower2 holds RSSI and rxQual1 holds the
     * bit error rate.
     */
    private void writeTDSCDMACellMeasEntry(SQLiteDatabase db, MyCellSignalStrengthTdscdma cellSignalStrength, int cellNumber,
                                        boolean registered, int connection, int SIM) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeTDSCDMACellMeasEntry");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("sampleNumber", mFileSampleNumber);
        values.put("SIM", SIM);
        values.put("type", 4);
        values.put("cellNumber", cellNumber);
        values.put("registered", registered);
        values.put("connection", connection);
        values.put("rxPower1", cellSignalStrength.getDbm());
        values.put("rxPower2", cellSignalStrength.getRssi());
        values.put("rxQual1", cellSignalStrength.getBitErrorRate());
        // Insert the new row
        if (db.insert(
                "measurements",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for TDSCDMA cell meas entry " + mFileSampleNumber + values.toString());
            throw new IOException("Failed to insert row for TDSCDMA cell meas entry " + mFileSampleNumber + values.toString());
        }
    }

    /**
     * Finds or assigns the cell number for this cell's identity, then writes one measurement row
     * that points at it. A hash miss means a new cell. A hit holding an index is checked against
     * that one entry with equals(). HASH_COLLISION scans the whole list. A MyCellInfo of any other
     * subtype writes nothing.
     */
    private void writeCellInfo(SQLiteDatabase db, MyCellInfo cellInfo) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeCellInfo");
        // -1 means no match yet. Every branch replaces it before writing a measurement.
        int cellIndex = -1;

        if (cellInfo instanceof MyCellInfoLte)
        {
            MyCellInfoLte info = (MyCellInfoLte) cellInfo;
            MyCellIdentityLte cellIdentity = info.getCellIdentity();
            MyCellSignalStrengthLte cellSignalStrength = info.getCellSignalStrength();
            // lookup cell ID in hashmap
            int cellHash = cellIdentity.hashCode();
            if (mLTEHashMap.containsKey(cellHash))
            {
                int possibleCellIndex = mLTEHashMap.get(cellHash);
                if (possibleCellIndex < 0)
                {
                    // found multiple entries with same hash, so have to loop through all entries
                    for (int i = 0; i < mLTECellIdentityList.size(); i++)
                    {
                        MyCellIdentityLte testCellIdentity = mLTECellIdentityList.get(i);
                        if (testCellIdentity.equals(cellIdentity))
                        {
                            cellIndex = i;
                            break;
                        }
                    }
                }
                else
                {
                    // found a potential cell identity entry in the array based on the hash value
                    if (mLTECellIdentityList.get(possibleCellIndex).equals(cellIdentity))
                    {
                        cellIndex = possibleCellIndex;
                    }
                }
            }
            // The cell row is inserted before the list and map change. If the insert throws, this
            // call leaves the in-memory state untouched.
            if (cellIndex < 0)
            {
                // did not find a match to the cell
                cellIndex = mLTECellIdentityList.size();
                // write this cell ID to the database with its index
                writeLTECellIdEntry(db, cellIdentity, cellIndex);
                // add this cell ID to the array
                mLTECellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mLTEHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mLTEHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mLTEHashMap.put(cellHash, cellIndex);
                }
            }
            // write this measurement with index to this cell ID entry
            writeLTECellMeasEntry(db, cellSignalStrength, cellIndex, info.isRegistered(), info.getConnection(), info.getSIM());
        }
        else if (cellInfo instanceof MyCellInfoWcdma)
        {
            MyCellInfoWcdma info = (MyCellInfoWcdma) cellInfo;
            MyCellIdentityWcdma cellIdentity = info.getCellIdentity();
            MyCellSignalStrengthWcdma cellSignalStrength = info.getCellSignalStrength();
            // lookup cell ID in hashmap
            int cellHash = cellIdentity.hashCode();
            if (mUMTSHashMap.containsKey(cellHash))
            {
                int possibleCellIndex = mUMTSHashMap.get(cellHash);
                if (possibleCellIndex < 0)
                {
                    // found multiple entries with same hash, so have to loop through all entries
                    for (int i = 0; i < mUMTSCellIdentityList.size(); i++)
                    {
                        MyCellIdentityWcdma testCellIdentity = mUMTSCellIdentityList.get(i);
                        if (testCellIdentity.equals(cellIdentity))
                        {
                            cellIndex = i;
                            break;
                        }
                    }
                }
                else
                {
                    // found a potential cell identity entry in the array based on the hash value
                    if (mUMTSCellIdentityList.get(possibleCellIndex).equals(cellIdentity))
                    {
                        cellIndex = possibleCellIndex;
                    }
                }
            }
            if (cellIndex < 0)
            {
                // did not find a match to the cell
                cellIndex = mUMTSCellIdentityList.size();
                // write this cell ID to the database with its index
                writeUMTSCellIdEntry(db, cellIdentity, cellIndex);
                // add this cell ID to the array
                mUMTSCellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mUMTSHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mUMTSHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mUMTSHashMap.put(cellHash, cellIndex);
                }
            }
            // write this measurement with index to this cell ID entry
            writeUMTSCellMeasEntry(db, cellSignalStrength, cellIndex, info.isRegistered(), info.getConnection(), info.getSIM());
        }
        else if (cellInfo instanceof MyCellInfoGsm)
        {
            MyCellInfoGsm info = (MyCellInfoGsm) cellInfo;
            MyCellIdentityGsm cellIdentity = info.getCellIdentity();
            MyCellSignalStrengthGsm cellSignalStrength = info.getCellSignalStrength();
            // lookup cell ID in hashmap
            int cellHash = cellIdentity.hashCode();
            if (mGSMHashMap.containsKey(cellHash))
            {
                int possibleCellIndex = mGSMHashMap.get(cellHash);
                if (possibleCellIndex < 0)
                {
                    // found multiple entries with same hash, so have to loop through all entries
                    for (int i = 0; i < mGSMCellIdentityList.size(); i++)
                    {
                        MyCellIdentityGsm testCellIdentity = mGSMCellIdentityList.get(i);
                        if (testCellIdentity.equals(cellIdentity))
                        {
                            cellIndex = i;
                            break;
                        }
                    }
                }
                else
                {
                    // found a potential cell identity entry in the array based on the hash value
                    if (mGSMCellIdentityList.get(possibleCellIndex).equals(cellIdentity))
                    {
                        cellIndex = possibleCellIndex;
                    }
                }
            }
            if (cellIndex < 0)
            {
                // did not find a match to the cell
                cellIndex = mGSMCellIdentityList.size();
                // write this cell ID to the database with its index
                writeGSMCellIdEntry(db, cellIdentity, cellIndex);
                // add this cell ID to the array
                mGSMCellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mGSMHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mGSMHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mGSMHashMap.put(cellHash, cellIndex);
                }
            }
            // write this measurement with index to this cell ID entry
            writeGSMCellMeasEntry(db, cellSignalStrength, cellIndex, info.isRegistered(), info.getConnection(), info.getSIM());
        }
        else if (cellInfo instanceof MyCellInfoCdma)
        {
            MyCellInfoCdma info = (MyCellInfoCdma) cellInfo;
            MyCellIdentityCdma cellIdentity = info.getCellIdentity();
            MyCellSignalStrengthCdma cellSignalStrength = info.getCellSignalStrength();
            // lookup cell ID in hashmap
            int cellHash = cellIdentity.hashCode();
            if (mCDMAHashMap.containsKey(cellHash))
            {
                int possibleCellIndex = mCDMAHashMap.get(cellHash);
                if (possibleCellIndex < 0)
                {
                    // found multiple entries with same hash, so have to loop through all entries
                    for (int i = 0; i < mCDMACellIdentityList.size(); i++)
                    {
                        MyCellIdentityCdma testCellIdentity = mCDMACellIdentityList.get(i);
                        if (testCellIdentity.equals(cellIdentity))
                        {
                            cellIndex = i;
                            break;
                        }
                    }
                }
                else
                {
                    // found a potential cell identity entry in the array based on the hash value
                    if (mCDMACellIdentityList.get(possibleCellIndex).equals(cellIdentity))
                    {
                        cellIndex = possibleCellIndex;
                    }
                }
            }
            if (cellIndex < 0)
            {
                // did not find a match to the cell
                cellIndex = mCDMACellIdentityList.size();
                // write this cell ID to the database with its index
                writeCDMACellIdEntry(db, cellIdentity, cellIndex);
                // add this cell ID to the array
                mCDMACellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mCDMAHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mCDMAHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mCDMAHashMap.put(cellHash, cellIndex);
                }
            }
            // write this measurement with index to this cell ID entry
            writeCDMACellMeasEntry(db, cellSignalStrength, cellIndex, info.isRegistered(), info.getConnection(), info.getSIM());
        }
        else if (cellInfo instanceof MyCellInfoNr)
        {
            MyCellInfoNr info = (MyCellInfoNr) cellInfo;
            MyCellIdentityNr cellIdentity = info.getCellIdentity();
            MyCellSignalStrengthNr cellSignalStrength = info.getCellSignalStrength();
            // lookup cell ID in hashmap
            int cellHash = cellIdentity.hashCode();
            if (mNRHashMap.containsKey(cellHash))
            {
                int possibleCellIndex = mNRHashMap.get(cellHash);
                if (possibleCellIndex < 0)
                {
                    // found multiple entries with same hash, so have to loop through all entries
                    for (int i = 0; i < mNRCellIdentityList.size(); i++)
                    {
                        MyCellIdentityNr testCellIdentity = mNRCellIdentityList.get(i);
                        if (testCellIdentity.equals(cellIdentity))
                        {
                            cellIndex = i;
                            break;
                        }
                    }
                }
                else
                {
                    // found a potential cell identity entry in the array based on the hash value
                    if (mNRCellIdentityList.get(possibleCellIndex).equals(cellIdentity))
                    {
                        cellIndex = possibleCellIndex;
                    }
                }
            }
            if (cellIndex < 0)
            {
                // did not find a match to the cell
                cellIndex = mNRCellIdentityList.size();
                // write this cell ID to the database with its index
                writeNRCellIdEntry(db, cellIdentity, cellIndex);
                // add this cell ID to the array
                mNRCellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mNRHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mNRHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mNRHashMap.put(cellHash, cellIndex);
                }
            }
            // write this measurement with index to this cell ID entry
            writeNRCellMeasEntry(db, cellSignalStrength, cellIndex, info.isRegistered(), info.getConnection(), info.getSIM());
        }
        else if (cellInfo instanceof MyCellInfoTdscdma)
        {
            MyCellInfoTdscdma info = (MyCellInfoTdscdma) cellInfo;
            MyCellIdentityTdscdma cellIdentity = info.getCellIdentity();
            MyCellSignalStrengthTdscdma cellSignalStrength = info.getCellSignalStrength();
            // lookup cell ID in hashmap
            int cellHash = cellIdentity.hashCode();
            if (mTDSCDMAHashMap.containsKey(cellHash))
            {
                int possibleCellIndex = mTDSCDMAHashMap.get(cellHash);
                if (possibleCellIndex < 0)
                {
                    // found multiple entries with same hash, so have to loop through all entries
                    for (int i = 0; i < mTDSCDMACellIdentityList.size(); i++)
                    {
                        MyCellIdentityTdscdma testCellIdentity = mTDSCDMACellIdentityList.get(i);
                        if (testCellIdentity.equals(cellIdentity))
                        {
                            cellIndex = i;
                            break;
                        }
                    }
                }
                else
                {
                    // found a potential cell identity entry in the array based on the hash value
                    if (mTDSCDMACellIdentityList.get(possibleCellIndex).equals(cellIdentity))
                    {
                        cellIndex = possibleCellIndex;
                    }
                }
            }
            if (cellIndex < 0)
            {
                // did not find a match to the cell
                cellIndex = mTDSCDMACellIdentityList.size();
                // write this cell ID to the database with its index
                writeTDSCDMACellIdEntry(db, cellIdentity, cellIndex);
                // add this cell ID to the array
                mTDSCDMACellIdentityList.add(cellIdentity);
                // create or update the hash map entry for the hash of this cell
                if (mTDSCDMAHashMap.containsKey(cellHash))
                {
                    // the hash and an entry already exists
                    // multiple entries with same hash
                    // so update with invalid index to force iteration over array
                    mTDSCDMAHashMap.put(cellHash, HASH_COLLISION);
                }
                else
                {
                    // the hash does not exist, create a new entry with the cell ID index
                    mTDSCDMAHashMap.put(cellHash, cellIndex);
                }
            }
            // write this measurement with index to this cell ID entry
            writeTDSCDMACellMeasEntry(db, cellSignalStrength, cellIndex, info.isRegistered(), info.getConnection(), info.getSIM());
        }
    }

    /**
     * Samples waiting for the next batch write. Only writeNetworkInfo adds to it and only
     * forceWriteNetworkInfo empties it.
     */
    private List<NetworkInfo> mCacheNetworkInfo;

    /**
     * Queues the sample. Nothing reaches the database until mWriteCommit samples are queued or
     * close() is called. IOException comes only from a batch write triggered by this call.
     */
    public void writeNetworkInfo(NetworkInfo networkInfo) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeNetworkInfo");
        mCacheNetworkInfo.add(networkInfo);
        if (mCacheNetworkInfo.size() >= mWriteCommit) {
            forceWriteNetworkInfo();
        }
    }

    /**
     * Writes all queued samples, with their cells and measurements, in one transaction, so the
     * whole batch commits or none of it does. The queue is cleared in finally, so a failed batch
     * is dropped rather than kept for another attempt, and the exception is passed on. After a
     * failed batch the cell lists, hash maps and sample counter are read back from the tables,
     * so they hold only what was stored.
     */
    private void forceWriteNetworkInfo() throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper forceWriteNetworkInfo");
        // Avoids opening the database and running an empty transaction. close() reaches this when
        // nothing is queued.
        if (mCacheNetworkInfo.size() == 0)
        {
            return;
        }
        // May run onCreate or onOpen, which set up the cell lists and maps before writeCellInfo
        // uses them.
        SQLiteDatabase db = getWritableDatabase();
        logOutput("RxM", "LogDatabaseDBHelper forceWriteNetworkInfo beginTransaction");
        db.beginTransaction();
        boolean written = false;
        try
        {
            for (int i = 0; i < mCacheNetworkInfo.size(); i++)
            {
                NetworkInfo networkInfo = mCacheNetworkInfo.get(i);
                writeSampleEntry(db, networkInfo);
                List<MyCellInfo> cellInfoList = networkInfo.getCellInfo();
                // A sample without a cell list (no SIM) has no cells to write.
                for (int j = 0; cellInfoList != null && j < cellInfoList.size(); j++)
                {
                    writeCellInfo(db, cellInfoList.get(j));
                }
                // Advanced only after the sample and all its measurements are written, so they
                // share one sampleNumber.
                ++mFileSampleNumber;
            }
            logOutput("RxM", "LogDatabaseDBHelper forceWriteNetworkInfo setTransactionSuccessful");
            // Without this mark, endTransaction rolls back every row of the batch.
            db.setTransactionSuccessful();
            written = true;
        } catch (Exception e)
        {
            logOutput("RxM", "LogDatabaseDBHelper forceWriteNetworkInfo exception " + e.getMessage());
            // Precise rethrow: only IOException or unchecked exceptions can reach this point, so
            // the method's throws clause still holds.
            throw e;
        } finally
        {
            logOutput("RxM", "LogDatabaseDBHelper forceWriteNetworkInfo endTransaction");
            // A full disk rolls the transaction back by itself, and endTransaction then throws;
            // the batch is dropped and the state read back all the same.
            try
            {
                db.endTransaction();
            } finally
            {
                mCacheNetworkInfo.clear();
                if (!written)
                {
                    mOnCreate = false;
                    onOpen(db);
                }
            }
        }
    }

    /**
     * Writes one summary row using the caller's database handle. It is not part of the sample
     * batching and opens no transaction of its own.
     */
    public void writeFileItem(SQLiteDatabase db, FileItem fileItem) throws IOException
    {
        logOutput("RxM", "LogDatabaseDBHelper writeFileItem");
        // Create a new map of values, using column names as the keys
        ContentValues values = new ContentValues();
        values.put("timeStart", fileItem.getDetails().getTimeStart());
        values.put("timeStop", fileItem.getDetails().getTimeStop());
        values.put("latitudeMin", fileItem.getDetails().getLatitudeMin());
        values.put("latitudeMax", fileItem.getDetails().getLatitudeMax());
        values.put("longitudeMin", fileItem.getDetails().getLongitudeMin());
        values.put("longitudeMax", fileItem.getDetails().getLongitudeMax());
        values.put("description", fileItem.getDetails().getDescription());
        values.put("summary", fileItem.getDetails().getSummary());
        // Insert the new row
        if (db.insert(
                "summary",
                null,
                values) == -1)
        {
            logOutput("RxM", "Failed to insert row for summary entry");
            throw new IOException("Failed to insert row for summary entry");
        }
    }

    /**
     * Reads every sample back as a NetworkInfo, in sampleNumber order, each with its cells in the
     * order they were written. Each measurement's cellNumber indexes the cell list onOpen rebuilt,
     * and its columns mean what the matching write...CellMeasEntry method put there. A NULL (a
     * column the file's version did not write, or a SIM2 value of a sample without SIM2) reads as
     * the value the telephony constructor leaves unread. The time strings are made with the
     * service's format.
     */
    public List<NetworkInfo> readNetworkInfoList(SimpleDateFormat timeStampFormat)
    {
        SQLiteDatabase db = getReadableDatabase();
        List<NetworkInfo> networkInfoList = new ArrayList<NetworkInfo>();
        Cursor samples = db.query(LogDatabaseContract.SampleEntry.TABLE_NAME, null, null, null, null, null,
                LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NUMBER);
        Cursor meas = db.query(LogDatabaseContract.CellMeasEntry.TABLE_NAME, null, null, null, null, null,
                LogDatabaseContract.CellMeasEntry.COLUMN_SAMPLE_NUMBER + "," + LogDatabaseContract.CellMeasEntry._ID);
        try
        {
            boolean hasMeas = meas.moveToFirst();
            while (samples.moveToNext())
            {
                int sampleNumber = getInt(samples, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NUMBER, 0);
                List<MyCellInfo> cellInfoList = new ArrayList<MyCellInfo>();
                while (hasMeas && getInt(meas, LogDatabaseContract.CellMeasEntry.COLUMN_SAMPLE_NUMBER, 0) == sampleNumber)
                {
                    MyCellInfo cellInfo = readCellInfo(meas);
                    if (cellInfo != null)
                    {
                        cellInfoList.add(cellInfo);
                    }
                    hasMeas = meas.moveToNext();
                }
                networkInfoList.add(readSample(samples, cellInfoList, timeStampFormat));
            }
        }
        finally
        {
            samples.close();
            meas.close();
        }
        return networkInfoList;
    }

    private NetworkInfo readSample(Cursor c, List<MyCellInfo> cellInfoList, SimpleDateFormat timeStampFormat)
    {
        long time = c.getLong(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_TIMESTAMP));
        LocationInfo locationInfo = new LocationInfo();
        if (getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_HAS_DATA, 0) != 0)
        {
            locationInfo = new LocationInfo(
                    c.getFloat(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_GPS_ACCURACY)),
                    c.getDouble(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_GPS_LATITUDE)),
                    c.getDouble(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_GPS_LONGITUDE)),
                    c.getDouble(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_GPS_ALTITUDE)),
                    c.getLong(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_GPS_TIME)),
                    c.getFloat(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_NETWORK_ACCURACY)),
                    c.getDouble(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_NETWORK_LATITUDE)),
                    c.getDouble(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_NETWORK_LONGITUDE)),
                    c.getDouble(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_NETWORK_ALTITUDE)),
                    c.getLong(c.getColumnIndexOrThrow(LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_LOCATION_NETWORK_TIME)));
        }
        int unread = Integer.MAX_VALUE;
        return new NetworkInfo(cellInfoList, new TimeStamp(timeStampFormat.format(new Date(time)), time), locationInfo,
                getString(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_NAME, ""),
                getString(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_MCC_STR, ""),
                getString(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_MNC_STR, ""),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_IS_ROAMING, 0) != 0,
                getString(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_NAME_SIM2, null),
                getString(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_MCC_STR_SIM2, null),
                getString(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_MNC_STR_SIM2, null),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_IS_ROAMING_SIM2, 0) != 0,
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_TYPE_VOICE, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_TYPE_DATA, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_TYPE, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_STATE_CALL, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_STATE_DATA, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_TYPE_VOICE_SIM2, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NETWORK_TYPE_DATA_SIM2, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_STATE_CALL_SIM2, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_DEFAULT_DATA_SIM, 1),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_CARRIER_AGGREGATION, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_CARRIER_AGGREGATION_SIM2, unread),
                getString(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_CELL_BANDWIDTH_STRING, ""),
                getString(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_CELL_BANDWIDTH_STRING_SIM2, ""),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NR_STATE_CS, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NR_STATE_CS_SIM2, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NR_STATE_PS, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NR_STATE_PS_SIM2, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NR_FREQUENCY_RANGE, unread),
                getInt(c, LogDatabaseContract.SampleEntry.COLUMN_SAMPLE_NR_FREQUENCY_RANGE_SIM2, unread));
    }

    /**
     * One measurements row as the cell it was written from; null, and so left out, for a type no
     * write method uses.
     */
    private MyCellInfo readCellInfo(Cursor c)
    {
        boolean registered = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_REGISTERED, 0) != 0;
        int connection = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_CONNECTION, Integer.MAX_VALUE);
        int SIM = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_SAMPLE_SIM, 0);
        int cellNumber = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_NUMBER, 0);
        int rxPower1 = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_RX_POWER1, Integer.MAX_VALUE);
        int rxPower2 = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_RX_POWER2, Integer.MAX_VALUE);
        int rxPower3 = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_RX_POWER3, Integer.MAX_VALUE);
        int rxQual1 = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_RX_QUAL1, Integer.MAX_VALUE);
        int rxQual2 = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_RX_QUAL2, Integer.MAX_VALUE);
        int rxQual3 = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_RX_QUAL3, Integer.MAX_VALUE);
        int rxQual4 = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_RX_QUAL4, Integer.MAX_VALUE);
        int distance = getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_DISTANCE, Integer.MAX_VALUE);
        switch (getInt(c, LogDatabaseContract.CellMeasEntry.COLUMN_CELL_TYPE, -1))
        {
            case 0:
                return new MyCellInfoGsm(registered, connection, SIM, mGSMCellIdentityList.get(cellNumber),
                        new MyCellSignalStrengthGsm(rxPower1, rxQual1, distance));
            case 1:
                return new MyCellInfoCdma(registered, connection, SIM, mCDMACellIdentityList.get(cellNumber),
                        new MyCellSignalStrengthCdma(rxPower2, rxQual1, rxPower3, rxQual2, rxQual3));
            case 2:
                return new MyCellInfoWcdma(registered, connection, SIM, mUMTSCellIdentityList.get(cellNumber),
                        new MyCellSignalStrengthWcdma(rxPower1, rxQual1, rxPower2, rxQual2));
            case 3:
                return new MyCellInfoLte(registered, connection, SIM, mLTECellIdentityList.get(cellNumber),
                        new MyCellSignalStrengthLte(rxPower1, rxQual1, rxQual2, rxQual3, distance));
            case 4:
                return new MyCellInfoTdscdma(registered, connection, SIM, mTDSCDMACellIdentityList.get(cellNumber),
                        new MyCellSignalStrengthTdscdma(rxPower1, rxQual1, rxPower2));
            case 5:
                return new MyCellInfoNr(registered, connection, SIM, mNRCellIdentityList.get(cellNumber),
                        new MyCellSignalStrengthNr(rxPower1, rxQual1, rxQual3, rxPower2, rxQual2, rxQual4));
        }
        return null;
    }

    private static int getInt(Cursor c, String column, int nullValue)
    {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? nullValue : c.getInt(index);
    }

    private static String getString(Cursor c, String column, String nullValue)
    {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? nullValue : c.getString(index);
    }

    /**
     * Flushes queued samples before closing. Any exception from the flush is ignored so that
     * super.close() always runs; in that case the queued batch is lost.
     */
    @Override
    public void close()
    {
        logOutput("RxM", "LogDatabaseDBHelper close");
        try
        {
            forceWriteNetworkInfo();
        }
        catch (Exception e)
        {
        }
        super.close();
    }

    /**
     * Booleans are stored as 0 or 1 in INTEGER columns.
     */
    private int booleanToInt(boolean value)
    {
        if (value)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * True for MCCs whose MNCs are written with three digits even when below 100. Used only when
     * rebuilding MNC strings from the integer columns of older rows.
     */
    private boolean isMNC3Digits(int mcc) {
        return ((mcc == 365)    //AI
                || (mcc == 344) //AG
                || (mcc == 722) //AR
                || (mcc == 342) //BB
                || (mcc == 338) //JM
                || (mcc == 348) //VG
                || (mcc == 302) //CA
                || (mcc == 346) //KY
                || (mcc == 732) //CO
                || (mcc == 366) //DM
                || (mcc == 750) //FK
                || (mcc == 352) //GD
                || (mcc == 310) //US
                || (mcc == 708) //HN
                || (mcc == 334) //MX
                || (mcc == 330) //PR
                || (mcc == 356) //KN
                || (mcc == 358) //LC
                || (mcc == 360) //VC
                || (mcc == 376) //TC
                || (mcc == 311) //US
                || (mcc == 312) //US
                || (mcc == 313) //US
                || (mcc == 316)); //US
    }

    /**
     * Writes to Log.i only when isDebug is set.
     */
    private static void logOutput(String tag, String message)
    {
        if (isDebug) // set to false for release
        {
            Log.i(tag, message);
        }
    }
}
