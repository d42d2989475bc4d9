/*
 * Writes one FileItem with its details through FileListDatabaseDBHelper and closes the helper. It
 * then opens the same named database through a fresh helper and checks that the file exists and
 * holds exactly one row whose columns carry the stored values.
 */
package net.sf.zalvetro.rxmonitor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.sf.zalvetro.rxmonitor.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileListDatabaseDBHelperTest {

    @Test
    public void createsTableAndStoresFileItemDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileListDatabaseDBHelper helper = new FileListDatabaseDBHelper(context, "files.db");
        FileItem item = new FileItem("log1", "log1.db", false);
        // The asserts below read 42 back as the sample count, "drive" as the description, 2000 as
        // the stop time and 11.6 as the maximum longitude, so they pin down which argument fills
        // which column.
        item.setDetails(42, "drive", "summary", 1000L, 2000L, 48.1, 48.2, 11.5, 11.6);

        SQLiteDatabase db = helper.getWritableDatabase();
        helper.writeFileItem(db, item);
        helper.close();

        assertTrue(context.getDatabasePath("files.db").isFile());
        db = new FileListDatabaseDBHelper(context, "files.db").getReadableDatabase();
        // Try-with-resources closes the cursor before db.close() below.
        try (Cursor c = db.query(FileListDatabaseContract.FileEntry.TABLE_NAME, null, null, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("log1", c.getString(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_FILENAME)));
            assertEquals(42, c.getInt(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_NUM_SAMPLES)));
            assertEquals(2000L, c.getLong(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_TIME_STOP)));
            // Compared within 1e-9 because the value comes back as a double from the database.
            assertEquals(11.6, c.getDouble(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_LONGITUDE_MAX)), 1e-9);
            assertEquals("drive", c.getString(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_DESCRIPTION)));
        }
        db.close();
    }
}
