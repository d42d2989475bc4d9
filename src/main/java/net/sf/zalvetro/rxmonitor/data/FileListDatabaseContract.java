/*
 * Defines the strings that name the SQLite table of recorded files, its columns, and its content
 * URI and MIME types. FileListDatabaseDBHelper builds the table from these names, so schema and
 * queries agree. Apart from the private constructor, every member is a static constant, grouped in
 * FileEntry.
 */
package net.sf.zalvetro.rxmonitor.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class FileListDatabaseContract {
	private FileListDatabaseContract() {}

	public static final String CONTENT_AUTHORITY = "net.sf.zalvetro.rxmonitor";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	
    public static final class FileEntry implements BaseColumns {
    	/**
    	 * Item and list types differ only in their prefix. For one row the type is
    	 * vnd.android.cursor.item/net.sf.zalvetro.rxmonitor/file.
    	 */
    	public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/file";
		public static final String CONTENT_LIST_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/file";

		/**
		 * PATH_FILE is declared below this line. It works here only because it is a
		 * compile-time constant and gets inlined. If it stopped being a constant, it would still
		 * be null when this line runs.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, FileEntry.PATH_FILE);

		/**
		 * Same string as TABLE_NAME, so the URI path and the table name match.
		 */
		public static final String PATH_FILE = "file";

        public static final String TABLE_NAME = "file";
        /**
         * Redeclares the inherited "_id" with the same value, so FileEntry._ID and BaseColumns._ID
         * can be used interchangeably.
         */
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_FILENAME = "filename";
        public static final String COLUMN_IS_PUBLIC = "isPublic";
        public static final String COLUMN_NUM_SAMPLES = "numSamples";
        public static final String COLUMN_TIME_START = "timeStart";
        public static final String COLUMN_TIME_STOP = "timeStop";
        public static final String COLUMN_LATITUDE_MIN = "latitudeMin";
        public static final String COLUMN_LATITUDE_MAX = "latitudeMax";
        public static final String COLUMN_LONGITUDE_MIN = "longitudeMin";
        public static final String COLUMN_LONGITUDE_MAX = "longitudeMax";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_SUMMARY = "summary";
    }
	
}
