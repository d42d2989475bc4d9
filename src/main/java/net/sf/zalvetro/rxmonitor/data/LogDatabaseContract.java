/*
 * Defines the names for the log database. Each nested class stands for one table and gives its
 * table name, its column names, and a content URI and item/list MIME types under the shared
 * authority. In every class the table name equals the URI path, and _id is redeclared.
 * SummaryEntry and SampleEntry describe the log and its samples. Six classes hold cell columns for
 * LTE, NR, TDSCDMA, CDMA, UMTS and GSM. CellMeasEntry holds power and quality columns alongside
 * sample, SIM and cell numbers.
 */
package net.sf.zalvetro.rxmonitor.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds SQLite database strings for log database tables
 */

public class LogDatabaseContract {
    /**
     * Same authority string as FileListDatabaseContract. URIs from both contracts therefore differ
     * only by path, and all ten paths ("file" plus the nine below) are distinct.
     */
    public static final String CONTENT_AUTHORITY = "net.sf.zalvetro.rxmonitor";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Private so the class cannot be instantiated; it only holds constants.
     */
    private LogDatabaseContract() {}

    /**
     * Its column names from timeStart to summary are the same strings as in
     * FileListDatabaseContract.FileEntry. FileEntry also has filename, isPublic and numSamples.
     */
    public static final class SummaryEntry implements BaseColumns {

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/summary";
        /**
         * Example: the list type is "vnd.android.cursor.dir/net.sf.zalvetro.rxmonitor/summary". The
         * item type uses "vnd.android.cursor.item" in place of the dir prefix.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/summary";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, SummaryEntry.PATH_SUMMARY);

        public static final String PATH_SUMMARY = "summary";

        public static final String TABLE_NAME = "summary";
        /**
         * Same "_id" value as the inherited BaseColumns._ID. Every class below repeats this
         * declaration.
         */
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_TIME_START = "timeStart";
        public static final String COLUMN_TIME_STOP = "timeStop";
        public static final String COLUMN_LATITUDE_MIN = "latitudeMin";
        public static final String COLUMN_LATITUDE_MAX = "latitudeMax";
        public static final String COLUMN_LONGITUDE_MIN = "longitudeMin";
        public static final String COLUMN_LONGITUDE_MAX = "longitudeMax";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_SUMMARY = "summary";
    }

    /**
     * One group of columns has no suffix and a parallel group ends in SIM2. The SIM2 group has no
     * networkType, no integer MCC/MNC and no stateData, so it is not a full copy.
     */
    public static final class SampleEntry implements BaseColumns {

        /**
         * For one row this is vnd.android.cursor.item/net.sf.zalvetro.rxmonitor/samples; the list
         * type differs only in the dir prefix.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/samples";
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/samples";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, SampleEntry.PATH_SAMPLES);

        public static final String PATH_SAMPLES = "samples";

        public static final String TABLE_NAME = "samples";
        public static final String _ID = BaseColumns._ID;
        /**
         * CellMeasEntry uses the same "sampleNumber" and "SIM" names.
         */
        public static final String COLUMN_SAMPLE_NUMBER = "sampleNumber";
        /**
         * The stored column is "timestamp", so raw SQL must use that value, not a name built from
         * the constant.
         */
        public static final String COLUMN_SAMPLE_TIMESTAMP = "timestamp";
        public static final String COLUMN_SAMPLE_SIM = "SIM";
        public static final String COLUMN_SAMPLE_LOCATION_HAS_DATA = "locationHasData";
        /**
         * GPS and network locations each get the same five columns: latitude, longitude, time,
         * accuracy and altitude.
         */
        public static final String COLUMN_SAMPLE_LOCATION_GPS_LATITUDE = "locationGPSLatitude";
        public static final String COLUMN_SAMPLE_LOCATION_GPS_LONGITUDE = "locationGPSLongitude";
        public static final String COLUMN_SAMPLE_LOCATION_GPS_TIME = "locationGPSTime";
        public static final String COLUMN_SAMPLE_LOCATION_GPS_ACCURACY = "locationGPSAccuracy";
        public static final String COLUMN_SAMPLE_LOCATION_GPS_ALTITUDE = "locationGPSAltitude";
        public static final String COLUMN_SAMPLE_LOCATION_NETWORK_LATITUDE = "locationNetworkLatitude";
        public static final String COLUMN_SAMPLE_LOCATION_NETWORK_LONGITUDE = "locationNetworkLongitude";
        public static final String COLUMN_SAMPLE_LOCATION_NETWORK_TIME = "locationNetworkTime";
        public static final String COLUMN_SAMPLE_LOCATION_NETWORK_ACCURACY = "locationNetworkAccuracy";
        public static final String COLUMN_SAMPLE_LOCATION_NETWORK_ALTITUDE = "locationNetworkAltitude";
        public static final String COLUMN_SAMPLE_NETWORK_TYPE = "networkType";
        public static final String COLUMN_SAMPLE_NETWORK_NAME = "networkName";
        public static final String COLUMN_SAMPLE_NETWORK_IS_ROAMING = "networkIsRoaming";
        public static final String COLUMN_SAMPLE_NETWORK_TYPE_DATA = "networkTypeData";
        public static final String COLUMN_SAMPLE_NETWORK_TYPE_VOICE = "networkTypeVoice";
        public static final String COLUMN_SAMPLE_NETWORK_MCC = "networkMCC";
        public static final String COLUMN_SAMPLE_NETWORK_MNC = "networkMNC";
        /**
         * String forms of MCC and MNC sit beside the integer columns above. Only the string forms
         * have SIM2 versions.
         */
        public static final String COLUMN_SAMPLE_NETWORK_MCC_STR = "networkMCCStr";
        public static final String COLUMN_SAMPLE_NETWORK_MNC_STR = "networkMNCStr";
        /**
         * The column is "cellBandwidth", even though the constant name ends in _STRING.
         */
        public static final String COLUMN_SAMPLE_CELL_BANDWIDTH_STRING = "cellBandwidth";
        public static final String COLUMN_SAMPLE_CARRIER_AGGREGATION = "carrierAggregation";
        /**
         * stateData has no SIM2 counterpart, while stateCall has stateCallSIM2 below.
         */
        public static final String COLUMN_SAMPLE_STATE_DATA = "stateData";
        public static final String COLUMN_SAMPLE_STATE_CALL = "stateCall";
        public static final String COLUMN_SAMPLE_NETWORK_NAME_SIM2 = "networkNameSIM2";
        public static final String COLUMN_SAMPLE_NETWORK_IS_ROAMING_SIM2 = "networkIsRoamingSIM2";
        public static final String COLUMN_SAMPLE_NETWORK_TYPE_DATA_SIM2 = "networkTypeDataSIM2";
        public static final String COLUMN_SAMPLE_NETWORK_TYPE_VOICE_SIM2 = "networkTypeVoiceSIM2";
        public static final String COLUMN_SAMPLE_NETWORK_MCC_STR_SIM2 = "networkMCCStrSIM2";
        public static final String COLUMN_SAMPLE_NETWORK_MNC_STR_SIM2 = "networkMNCStrSIM2";
        public static final String COLUMN_SAMPLE_CELL_BANDWIDTH_STRING_SIM2 = "cellBandwidthSIM2";
        public static final String COLUMN_SAMPLE_CARRIER_AGGREGATION_SIM2 = "carrierAggregationSIM2";
        public static final String COLUMN_SAMPLE_STATE_CALL_SIM2 = "stateCallSIM2";
        /**
         * Not split per SIM: the sample holds a single default data SIM value.
         */
        public static final String COLUMN_SAMPLE_DEFAULT_DATA_SIM = "defaultDataSIM";
        /**
         * NR frequency range and CS/PS states follow the same pattern: columns without a suffix
         * first, then SIM2 copies.
         */
        public static final String COLUMN_SAMPLE_NR_FREQUENCY_RANGE = "nrFrequencyRange";
        public static final String COLUMN_SAMPLE_NR_STATE_CS = "nrStateCS";
        public static final String COLUMN_SAMPLE_NR_STATE_PS = "nrStatePS";
        public static final String COLUMN_SAMPLE_NR_FREQUENCY_RANGE_SIM2 = "nrFrequencyRangeSIM2";
        public static final String COLUMN_SAMPLE_NR_STATE_CS_SIM2 = "nrStateCSSIM2";
        public static final String COLUMN_SAMPLE_NR_STATE_PS_SIM2 = "nrStatePSSIM2";
    }

    /**
     * Has both integer and string MCC/MNC. It is also the only cell class with a bandwidth column.
     */
    public static final class LTECellIdEntry implements BaseColumns {

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/LTEcells";
        /**
         * Example: the list type is "vnd.android.cursor.dir/net.sf.zalvetro.rxmonitor/LTEcells". The
         * case of the path must match the case used when URIs are matched.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/LTEcells";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, LTECellIdEntry.PATH_CELLS);

        public static final String PATH_CELLS = "LTEcells";

        public static final String TABLE_NAME = "LTEcells";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_CELL_NUMBER = "cellNumber";
        public static final String COLUMN_CELL_MCC = "MCC";
        public static final String COLUMN_CELL_MNC = "MNC";
        public static final String COLUMN_CELL_TAC = "TAC";
        public static final String COLUMN_CELL_PCI = "PCI";
        public static final String COLUMN_CELL_EARFCN = "EARFCN";
        public static final String COLUMN_CELL_ECI = "ECI";
        public static final String COLUMN_CELL_BANDWIDTH = "bandwidth";
        public static final String COLUMN_CELL_MCC_STR = "MCCStr";
        public static final String COLUMN_CELL_MNC_STR = "MNCStr";
    }

    /**
     * Has only string MCC/MNC columns, unlike the LTE, UMTS and GSM classes, which also keep
     * integer ones.
     */
    public static final class NRCellIdEntry implements BaseColumns {

        /**
         * For one row this is vnd.android.cursor.item/net.sf.zalvetro.rxmonitor/NRcells.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/NRcells";
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/NRcells";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, NRCellIdEntry.PATH_CELLS);

        /**
         * PATH_CELLS is the constant name in all six cell classes, so it must be qualified, as in
         * NRCellIdEntry.PATH_CELLS.
         */
        public static final String PATH_CELLS = "NRcells";

        public static final String TABLE_NAME = "NRcells";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_CELL_NUMBER = "cellNumber";
        public static final String COLUMN_CELL_TAC = "TAC";
        public static final String COLUMN_CELL_PCI = "PCI";
        public static final String COLUMN_CELL_NRARFCN = "NRARFCN";
        public static final String COLUMN_CELL_NCI = "NCI";
        public static final String COLUMN_CELL_MCC_STR = "MCCStr";
        public static final String COLUMN_CELL_MNC_STR = "MNCStr";
    }

    /**
     * Holds LAC, LCID, CPID and UARFCN; like NRCellIdEntry, it has string MCC/MNC only.
     */
    public static final class TDSCDMACellIdEntry implements BaseColumns {

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/TDSCDMAcells";
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/TDSCDMAcells";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TDSCDMACellIdEntry.PATH_CELLS);

        public static final String PATH_CELLS = "TDSCDMAcells";

        public static final String TABLE_NAME = "TDSCDMAcells";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_CELL_NUMBER = "cellNumber";
        public static final String COLUMN_CELL_LAC = "LAC";
        public static final String COLUMN_CELL_LCID = "LCID";
        public static final String COLUMN_CELL_CPID = "CPID";
        public static final String COLUMN_CELL_UARFCN = "UARFCN";
        public static final String COLUMN_CELL_MCC_STR = "MCCStr";
        public static final String COLUMN_CELL_MNC_STR = "MNCStr";
    }

    /**
     * The only cell class without any MCC/MNC columns; it has latitude and longitude instead.
     */
    public static final class CDMACellIdEntry implements BaseColumns {

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/CDMAcells";
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/CDMAcells";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, CDMACellIdEntry.PATH_CELLS);

        public static final String PATH_CELLS = "CDMAcells";

        public static final String TABLE_NAME = "CDMAcells";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_CELL_NUMBER = "cellNumber";
        public static final String COLUMN_CELL_SID = "SID";
        public static final String COLUMN_CELL_NID = "NID";
        public static final String COLUMN_CELL_BSID = "BSID";
        public static final String COLUMN_CELL_LATITUDE = "latitude";
        public static final String COLUMN_CELL_LONGITUDE = "longitude";
    }

    /**
     * Shares the LAC, LCID and UARFCN names with TDSCDMACellIdEntry, but has PSC where that class
     * has CPID, and it keeps integer MCC/MNC too.
     */
    public static final class UMTSCellIdEntry implements BaseColumns {

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/UMTScells";
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/UMTScells";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, UMTSCellIdEntry.PATH_CELLS);

        public static final String PATH_CELLS = "UMTScells";

        public static final String TABLE_NAME = "UMTScells";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_CELL_NUMBER = "cellNumber";
        public static final String COLUMN_CELL_MCC = "MCC";
        public static final String COLUMN_CELL_MNC = "MNC";
        public static final String COLUMN_CELL_LAC = "LAC";
        public static final String COLUMN_CELL_LCID = "LCID";
        public static final String COLUMN_CELL_PSC = "PSC";
        public static final String COLUMN_CELL_UARFCN = "UARFCN";
        public static final String COLUMN_CELL_MCC_STR = "MCCStr";
        public static final String COLUMN_CELL_MNC_STR = "MNCStr";
    }

    /**
     * Same layout as UMTSCellIdEntry, with CID, BSIC and ARFCN where that class has LCID, PSC and
     * UARFCN.
     */
    public static final class GSMCellIdEntry implements BaseColumns {

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/GSMcells";
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/GSMcells";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, GSMCellIdEntry.PATH_CELLS);

        public static final String PATH_CELLS = "GSMcells";

        public static final String TABLE_NAME = "GSMcells";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_CELL_NUMBER = "cellNumber";
        public static final String COLUMN_CELL_MCC = "MCC";
        public static final String COLUMN_CELL_MNC = "MNC";
        public static final String COLUMN_CELL_LAC = "LAC";
        public static final String COLUMN_CELL_CID = "CID";
        public static final String COLUMN_CELL_BSIC = "BSIC";
        public static final String COLUMN_CELL_ARFCN = "ARFCN";
        public static final String COLUMN_CELL_MCC_STR = "MCCStr";
        public static final String COLUMN_CELL_MNC_STR = "MNCStr";
    }

    /**
     * Rows carry sampleNumber and SIM, the names SampleEntry uses, and cellNumber, the name every
     * cell class uses.
     */
    public static final class CellMeasEntry implements BaseColumns {

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/measurements";
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/measurements";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, CellMeasEntry.PATH_MEASUREMENTS);

        public static final String PATH_MEASUREMENTS = "measurements";

        /**
         * Table and path are both "measurements", though the class name says CellMeas.
         */
        public static final String TABLE_NAME = "measurements";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_SAMPLE_NUMBER = "sampleNumber";
        public static final String COLUMN_SAMPLE_SIM = "SIM";
        public static final String COLUMN_CELL_NUMBER = "cellNumber";
        public static final String COLUMN_CELL_CONNECTION = "connection";
        public static final String COLUMN_CELL_TYPE = "type";
        public static final String COLUMN_CELL_REGISTERED = "registered";
        public static final String COLUMN_CELL_DISTANCE = "distance";
        /**
         * Power columns run from 1 to 3 while quality columns run from 1 to 4. There is no
         * rxPower4, so code that fills columns by index must stop power at 3.
         */
        public static final String COLUMN_CELL_RX_POWER1 = "rxPower1";
        public static final String COLUMN_CELL_RX_QUAL1 = "rxQual1";
        public static final String COLUMN_CELL_RX_POWER2 = "rxPower2";
        public static final String COLUMN_CELL_RX_QUAL2 = "rxQual2";
        public static final String COLUMN_CELL_RX_POWER3 = "rxPower3";
        public static final String COLUMN_CELL_RX_QUAL3 = "rxQual3";
        public static final String COLUMN_CELL_RX_QUAL4 = "rxQual4";
    }
}
