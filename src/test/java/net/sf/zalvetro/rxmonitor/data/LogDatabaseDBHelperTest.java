/*
 * Drives LogDatabaseDBHelper with generated samples, then opens the file read-only with
 * SQLiteDatabase and counts rows per table. Samples are buffered and written in batches of 300,
 * and close() flushes the rest. A second helper on the same path continues the sample numbers and
 * reuses cells already stored. The second test caps the file size so that a batch fails midway,
 * then checks that a later write stores the new cell again rather than pointing at one that never
 * reached its table.
 */
package net.sf.zalvetro.rxmonitor.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogDatabaseDBHelperTest {
    private static final int MAX = Integer.MAX_VALUE;

    /** One sample: the serving LTE cell alternates between two cells, plus an LTE neighbour
     *  without MCC/MNC (as the platform reports neighbours) and one cell of every other type. */
    private static NetworkInfo sample(int n) {
        // n % 2 switches the serving cell between cell id 1000 with PCI 0 and cell id 1001 with
        // PCI 1. The other six cells are identical in every sample, so each sample gives seven
        // measurements.
        List<MyCellInfo> cells = Arrays.asList(
                new MyCellInfoLte(true, 1, 1, new MyCellIdentityLte("262", "01", 4321, 1000 + n % 2, n % 2, 1300, MAX),
                        new MyCellSignalStrengthLte(-95, -10, 15, 12, 5)),
                new MyCellInfoLte(false, 0, 1, new MyCellIdentityLte(null, null, MAX, MAX, 99, 1300, MAX),
                        new MyCellSignalStrengthLte(-110, -15, MAX, MAX, MAX)),
                new MyCellInfoWcdma(false, 0, 1, new MyCellIdentityWcdma("262", "02", 100, 200000, 300, 10700),
                        new MyCellSignalStrengthWcdma(-90, 99, -70, -8)),
                new MyCellInfoGsm(false, 0, 1, new MyCellIdentityGsm("262", "03", 101, 202, 60, 33),
                        new MyCellSignalStrengthGsm(-80, 2, 4)),
                new MyCellInfoCdma(false, 0, 1, new MyCellIdentityCdma(11, 22, 33, 44, 55),
                        new MyCellSignalStrengthCdma(-90, -70, -100, -80, 6)),
                new MyCellInfoNr(false, 2, 1, new MyCellIdentityNr("262", "01", 777, 68719476000L, 500, 632448),
                        new MyCellSignalStrengthNr(-100, -11, 10, -98, -12, 20)),
                new MyCellInfoTdscdma(false, 0, 1, new MyCellIdentityTdscdma("460", "00", 66, 77, 88, 10054),
                        new MyCellSignalStrengthTdscdma(-85, 1, -75)));
        return new NetworkInfo(cells, new TimeStamp("t" + n, 1000L * n), new LocationInfo(), "Op", "262", "01",
                false, null, null, null, false, 13, 13, 13, 0, 2, MAX, MAX, MAX, 1, MAX, MAX, "", "",
                MAX, MAX, MAX, MAX, MAX, MAX);
    }

    private static long rows(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void writesBatchesAndReopenedFileKnowsItsCells() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // MonitorService hands the helper a full path.
        String path = new File(context.getFilesDir(), "log.db").getPath();
        LogDatabaseDBHelper helper = new LogDatabaseDBHelper(context, path);
        for (int n = 0; n < 301; n++) {
            helper.writeNetworkInfo(sample(n));
        }
        // The 300th sample wrote the batch; the 301st waits for close().
        assertEquals(300, rows(helper.getReadableDatabase(), "samples"));
        helper.close();

        // A new helper on the existing path appends to it; the close() below flushes its single
        // buffered sample.
        helper = new LogDatabaseDBHelper(context, path);
        helper.writeNetworkInfo(sample(1));
        helper.close();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // 301 samples from the first helper plus 1 from the second give 302; at seven cells each,
        // that makes 2114 measurements.
        assertEquals(302, rows(db, "samples"));
        assertEquals(302 * 7, rows(db, "measurements"));
        // The two alternating serving cells plus the neighbour give 3 LTE rows however many
        // samples name them; every other type has one cell, stored once.
        assertEquals(3, rows(db, "LTEcells"));
        for (String table : new String[] {"UMTScells", "GSMcells", "CDMAcells", "NRcells", "TDSCDMAcells"}) {
            assertEquals(table, 1, rows(db, table));
        }
        // The reopened file continues the sample numbers and points at the cells already stored.
        assertEquals("2,1,0,0,0,0,0", DatabaseUtils.stringForQuery(db,
                "SELECT group_concat(cellNumber) FROM measurements WHERE sampleNumber = 301", null));
        db.close();
    }

    @Test
    public void failedBatchLeavesNoCellThatWasNotStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getFilesDir(), "full.db").getPath();
        LogDatabaseDBHelper helper = new LogDatabaseDBHelper(context, path);
        for (int n = 0; n < 300; n++) {
            helper.writeNetworkInfo(sample(n));
        }
        // The disk fills up: the next batch fails partway, after the new serving cell of its first
        // sample, and is rolled back.
        SQLiteDatabase db = helper.getWritableDatabase();
        // Capping the maximum size at the current page count leaves no room to grow, so the first
        // insert that needs a new page throws SQLiteException.
        db.setMaximumSize(db.getPageSize() * DatabaseUtils.longForQuery(db, "PRAGMA page_count", null));
        MyCellInfoLte newCell = new MyCellInfoLte(true, 1, 1, new MyCellIdentityLte("262", "01", 4321, 5000, 7, 1300, MAX),
                new MyCellSignalStrengthLte(-95, -10, 15, 12, 5));
        NetworkInfo newSample = new NetworkInfo(Arrays.asList(newCell), new TimeStamp("new", 0L), new LocationInfo(),
                "Op", "262", "01", false, null, null, null, false, 13, 13, 13, 0, 2, MAX, MAX, MAX, 1, MAX, MAX, "", "",
                MAX, MAX, MAX, MAX, MAX, MAX);
        // newSample brings a serving cell (cell id 5000, PCI 7) that is not stored yet; the 299
        // samples after it complete a batch of 300, whose write runs into the cap.
        try {
            helper.writeNetworkInfo(newSample);
            for (int n = 1; n < 300; n++) {
                helper.writeNetworkInfo(sample(n));
            }
            // Reached only if no write threw, which would mean the cap did not stop the batch.
            throw new AssertionError("the batch was written");
        } catch (SQLiteException expected) {
        }
        // Still only the first batch, because the failed one was rolled back as a whole.
        assertEquals(300, rows(db, "samples"));

        // Lifts the cap to 2^30 bytes so that writing can go on.
        db.setMaximumSize(1L << 30);
        // If the helper still counted the PCI-7 cell as stored after the rollback, this
        // measurement would point at a row missing from LTEcells and the join below would find 0.
        helper.writeNetworkInfo(newSample);
        helper.close();
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // The first batch used numbers 0 to 299, so the retry is numbered 300, as if the failed
        // batch had never taken any numbers.
        assertEquals("300", DatabaseUtils.stringForQuery(db, "SELECT max(sampleNumber) FROM samples", null));
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM measurements m JOIN LTEcells c"
                + " ON c.cellNumber = m.cellNumber WHERE m.type = 3 AND m.sampleNumber = 300 AND c.PCI = 7", null));
        db.close();
    }
}
