/*
 * Creates and opens the SQLite database that lists recorded files, and inserts one row per
 * FileItem. SQLiteOpenHelper drives the lifecycle. When the named database file does not exist
 * yet, it calls onCreate, which builds the table from the column names in
 * FileListDatabaseContract; every open then reaches onOpen. writeFileItem works on a database
 * handle the caller supplies, not one it opens itself. It turns a failed insert into an
 * IOException.
 */
package net.sf.zalvetro.rxmonitor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

import net.sf.zalvetro.rxmonitor.FileItem;

public class FileListDatabaseDBHelper extends SQLiteOpenHelper {

    /**
     * Compile-time switch for logOutput. While it is false, every logOutput call returns without
     * writing to Log.d.
     */
    private static final boolean isDebug = false;
    public static void logOutput(String tag, String message){
        if( isDebug ) {
            Log.d(tag, message);
        }
    }

    /**
     * Keeps the name given to the constructor, which is also the name SQLiteOpenHelper opens.
     */
    String mDatabaseName;

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file. It calls
     * onUpgrade when the stored version is lower, so raising this number is what makes existing
     * files reach onUpgrade.
     */
    public static final int DATABASE_VERSION = 1;

    public FileListDatabaseDBHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        logOutput("RxM", "FileListDatabaseDBHelper ctor " + databaseName);
        mDatabaseName = databaseName;
    }

    /* Creates database tables */
    private static final String SQL_CREATE_FILE_ENTRIES =
            "CREATE TABLE " + FileListDatabaseContract.FileEntry.TABLE_NAME + " (" + FileListDatabaseContract.FileEntry._ID
                    + " INTEGER PRIMARY KEY" + " AUTOINCREMENT,"
                    + FileListDatabaseContract.FileEntry.COLUMN_FILENAME + " TEXT,"
                    + FileListDatabaseContract.FileEntry.COLUMN_IS_PUBLIC + " INTEGER,"
                    + FileListDatabaseContract.FileEntry.COLUMN_NUM_SAMPLES + " INTEGER,"
                    + FileListDatabaseContract.FileEntry.COLUMN_TIME_START + " INTEGER,"
                    + FileListDatabaseContract.FileEntry.COLUMN_TIME_STOP + " INTEGER,"
                    + FileListDatabaseContract.FileEntry.COLUMN_LATITUDE_MIN + " DOUBLE,"
                    + FileListDatabaseContract.FileEntry.COLUMN_LATITUDE_MAX + " DOUBLE,"
                    + FileListDatabaseContract.FileEntry.COLUMN_LONGITUDE_MIN + " DOUBLE,"
                    + FileListDatabaseContract.FileEntry.COLUMN_LONGITUDE_MAX + " DOUBLE,"
                    + FileListDatabaseContract.FileEntry.COLUMN_DESCRIPTION + " TEXT,"
                    + FileListDatabaseContract.FileEntry.COLUMN_SUMMARY + " TEXT" + ""+");";

    /**
     * IF EXISTS makes the drop succeed even when the table is absent, so running it twice does not
     * fail.
     */
    private static final String SQL_DELETE_FILE_ENTRIES =
            "DROP TABLE IF EXISTS " + FileListDatabaseContract.FileEntry.TABLE_NAME;

    @Override
    public void onCreate(SQLiteDatabase db) {
        logOutput("RxM", "FileListDatabaseDBHelper onCreate");
        // Runs only for a newly created file. AUTOINCREMENT means an _id is never reused after
        // deletes, and SQLite gives the DOUBLE columns REAL affinity.
        db.execSQL(SQL_CREATE_FILE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        logOutput("RxM", "FileListDatabaseDBHelper onOpen");
    }

    /**
     * Maps one FileItem to a row. Filename and the public flag come from the item itself; the
     * other nine columns come from getDetails(), so getDetails() must not return null. db must be
     * writable, and _id is left for SQLite to assign.
     */
    public void writeFileItem(SQLiteDatabase db, FileItem fileItem )
        throws IOException {

        logOutput("RxM","FileListDatabaseDBHelper writeFileItem");

        /* Write data */
        ContentValues values = new ContentValues();
        values.put(FileListDatabaseContract.FileEntry.COLUMN_FILENAME, fileItem.getFilename());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_IS_PUBLIC, fileItem.isPublicDir());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_NUM_SAMPLES, fileItem.getDetails().getNumSamples());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_TIME_START, fileItem.getDetails().getTimeStart());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_TIME_STOP, fileItem.getDetails().getTimeStop());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_LATITUDE_MIN, fileItem.getDetails().getLatitudeMin());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_LATITUDE_MAX, fileItem.getDetails().getLatitudeMax());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_LONGITUDE_MIN, fileItem.getDetails().getLongitudeMin());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_LONGITUDE_MAX, fileItem.getDetails().getLongitudeMax());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_DESCRIPTION, fileItem.getDetails().getDescription());
        values.put(FileListDatabaseContract.FileEntry.COLUMN_SUMMARY, fileItem.getDetails().getSummary());

        // Null works as the null column hack here because values always holds eleven entries, so
        // the row is never empty.
        long id = db.insert(FileListDatabaseContract.FileEntry.TABLE_NAME,
                null,
                values);

        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing. This step
        // turns that into a checked IOException, so callers must handle it.
        if (id == -1) {
            logOutput("RxM","Failed to insert row for file entry");
            throw new IOException("Failed to insert row for file entry");
        }


    }

}
