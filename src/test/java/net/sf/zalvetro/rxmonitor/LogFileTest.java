/*
 * Records logs through the options menu, then checks them through the Files page: the list, its
 * sorting, loading a log back and editing its description. start runs a scenario in a Host. menu
 * fills a RoboMenu through onCreateOptionsMenu and clicks the item whose title matches, and record
 * wraps a start, some seconds and a stop. On the Files list, row 0 has a file name only while a
 * log is running, and recorded logs follow from row 1. click loads a row and polls until loading
 * ends. parcel and events turn cells and events into strings that can be compared.
 */
package net.sf.zalvetro.rxmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.sf.zalvetro.rxmonitor.run.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recording a log from the menu, the Files page's list and sorting, loading a log back and
 * editing its description.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {
    /**
     * Set by start in each test. The activity is reached through MainActivity.getMain instead, so
     * a recreated activity is still found.
     */
    private Host mHost;

    private void start(String scenario, int seconds) throws Exception {
        mHost = new Host(scenario);
        mHost.start();
        mHost.advance(seconds);
    }

    private static MainActivity main() {
        return MainActivity.getMain();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the options menu item with that title. */
    private static void menu(int title) {
        // The item is found by its shown title, so the tests never depend on menu ids; an unknown
        // title fails the test with that title as the message.
        RoboMenu menu = new RoboMenu(main());
        main().onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(main().getString(title))) {
                shadowOf(main()).clickMenuItem(menu.getItem(i).getItemId());
                return;
            }
        }
        throw new AssertionError(main().getString(title));
    }

    private void record(int seconds) {
        menu(R.string.menu_log_start);
        mHost.advance(seconds);
        menu(R.string.menu_log_stop);
    }

    private static ListView list(int id) {
        return main().findViewById(id);
    }

    private static FileItem row(int position) {
        return (FileItem) list(R.id.list_files).getAdapter().getItem(position);
    }

    private static View rowView(int position) {
        ListView files = list(R.id.list_files);
        return files.getAdapter().getView(position, null, files);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a Files page row and waits for the log to load. */
    private static void click(int position) throws InterruptedException {
        list(R.id.list_files).performItemClick(null, position, 0);
        // Polls up to 1000 times every 10 ms, about ten seconds. Each pass idles the main looper
        // so the end of loading can be posted and run; after that the test goes on whatever the
        // state.
        for (int i = 0; i < 1000 && main().getLogLoading() != null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static String parcel(List<MyCellInfo> cells) {
        Parcel parcel = Parcel.obtain();
        // Parcelling writes every field the cells carry, so equal byte strings mean the cells are
        // equal as parcelled.
        parcel.writeTypedList(cells);
        String bytes = Arrays.toString(parcel.marshall());
        parcel.recycle();
        return bytes;
    }

    private static List<String> events(SessionInfo session, int fromX, int toX) {
        List<String> events = new ArrayList<>();
        for (EventItem e : session.mEventList) {
            // Half-open range from fromX up to toX. Each entry joins time and message, so both
            // must match.
            if (e.getCurX() >= fromX && e.getCurX() < toX) events.add(e.getTimeStamp().getTimeString() + " " + e.getMessage());
        }
        return events;
    }

    @Test
    public void recordedLogLoadsBackWithItsSamplesEventsAndChart() throws Exception {
        // All six cell types, a handover from LTE to CDMA at 4 s.
        start("src/test/resources/every_cell.txt", 2);
        menu(R.string.menu_log_start);
        mHost.advance(1);
        // A log still running when the activity is recreated is found again.
        mHost.activity.recreate();
        idle();
        assertNotNull(row(0).getFilename());
        mHost.advance(4);
        menu(R.string.menu_log_stop);
        // After stop, row 0 no longer names a file, and the finished log is row 1.
        assertNull(row(0).getFilename());
        assertEquals(2, list(R.id.list_files).getAdapter().getCount());
        int n = row(1).getDetails().getNumSamples();
        // The five seconds of recording are accepted as five or six samples.
        assertTrue(n >= 5 && n <= 6);
        assertEquals(String.format(main().getString(R.string.file_num_samples), n), text(rowView(1), R.id.file_num_samples));

        click(1);
        SessionInfo live = main().getLiveSessionInfo();
        SessionInfo file = main().getCurrentSessionInfo();
        // The loaded session keeps the very FileItem of the row that was clicked.
        assertSame(row(1), file.mFileItem);
        assertEquals(n, file.mFullNetworkInfoList.size());
        // The same cells and times as recorded, in the live session from the log's first sample on.
        long firstTime = file.mFullNetworkInfoList.get(0).getTimeStamp().getTimeValue();
        int start = 0;
        while (live.mFullNetworkInfoList.get(start).getTimeStamp().getTimeValue() != firstTime) start++;
        for (int i = 0; i < n; i++) {
            NetworkInfo recorded = live.mFullNetworkInfoList.get(start + i);
            NetworkInfo read = file.mFullNetworkInfoList.get(i);
            assertEquals(recorded.getTimeStamp().getTimeString(), read.getTimeStamp().getTimeString());
            // Cells are compared through their parcelled bytes, not through equals.
            assertEquals(parcel(recorded.getCellInfo()), parcel(read.getCellInfo()));
        }
        // The replay raised the recorded events (the handover); the first sample has no earlier
        // one to compare with.
        List<String> replayed = events(file, 1, n);
        assertFalse(replayed.isEmpty());
        // The live range is shifted by start and leaves out the log's first sample, which has no
        // earlier sample for an event to come from.
        assertEquals(events(live, start + 1, start + n), replayed);
        List<Object> shown = new ArrayList<>();
        ListView eventList = list(R.id.list_events);
        for (int i = 0; i < eventList.getAdapter().getCount(); i++) shown.add(eventList.getAdapter().getItem(i));
        // containsAll, because the list may show rows besides the events.
        assertTrue(shown.containsAll(file.mEventList));
        // Overview and chart show the file frozen on its last sample.
        NetworkInfo last = file.mFullNetworkInfoList.get(n - 1);
        // The overview is frozen on index n - 1, the log's last sample.
        assertEquals(String.format(main().getString(R.string.overview_freeze_text), n - 1, last.getTimeStamp().getTimeString()),
                text(main().getWindow().getDecorView(), R.id.text_overview_freeze));
        assertEquals(n - 1, file.mChartFragmentInfo.mLastDrawnX);

        // Row 0 switches back to the live session and clears the freeze.
        click(0);
        assertSame(live, main().getCurrentSessionInfo());
        assertEquals(View.GONE, main().findViewById(R.id.block_overview_freeze).getVisibility());
        assertEquals(live.mEventList.size(), eventList.getAdapter().getCount());
    }

    @Test
    public void phoneWithoutSimRecordsALogAndIsRecreated() throws Exception {
        start("src/test/resources/no_sim.txt", 1);
        // Long enough for a batch of 300 samples to be written on the way.
        record(302);
        // The write-error flag is read through the service's binder interface, as a client would
        // see it.
        assertFalse(IMonitorService.Stub.asInterface(mHost.service.onBind(null)).isErrorWriteFile());
        // More than 300 samples, so at least one full batch of 300 was written.
        assertTrue(row(1).getDetails().getNumSamples() >= 302);
        mHost.activity.recreate();
        idle();
        assertEquals(2, list(R.id.list_files).getAdapter().getCount());
    }

    @Test
    public void sortingBySamplesDescendingReordersTheList() throws Exception {
        start("src/run/scenario.txt", 2);
        record(6);
        // The next log is named from the next second.
        Thread.sleep(1000);
        record(3);
        // Before sorting, the six-second log is row 1 and the three-second log is row 2.
        FileItem longer = row(1);
        FileItem shorter = row(2);
        TextView caption = main().findViewById(R.id.text_file_sort_by);
        caption.performClick();
        // Two clicks move the sort key on to samples; ascending order then puts the shorter log
        // first.
        caption.performClick();
        assertEquals(main().getString(R.string.sort_by_samples), caption.getText().toString());
        assertSame(shorter, row(1));
        // The order icon flips to descending, and the longer log comes first again.
        main().findViewById(R.id.icon_file_sort_order).performClick();
        assertSame(longer, row(1));
        assertSame(shorter, row(2));
    }

    @Test
    public void editedDescriptionSurvivesReopeningTheFileList() throws Exception {
        start("src/run/scenario.txt", 2);
        record(3);
        click(1);
        rowView(1).findViewById(R.id.edit_icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Drive home");
        // The positive button saves the edited text; idling lets any posted save work run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The path is taken before recreation, to open the log file itself afterwards.
        String log = new File(main().getFilesDir(), row(1).getFullFilename()).getPath();
        mHost.activity.recreate();
        idle();
        assertEquals("Drive home", row(1).getDetails().getDescription());
        // Read-only straight from the log file: the description must be stored in its summary
        // table, not only in the list.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(log, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.query("summary", new String[]{"description"}, null, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Drive home", c.getString(0));
        }
    }

    @Test
    public void logThatIsNotADatabaseGivesTheMessage() throws Exception {
        start("src/run/scenario.txt", 2);
        record(3);
        byte[] text = new byte[4096];
        // 4096 'x' bytes written over the log, so it can no longer be read as an SQLite database.
        Arrays.fill(text, (byte) 'x');
        Files.write(new File(main().getFilesDir(), row(1).getFullFilename()).toPath(), text);
        click(1);
        assertEquals(main().getString(R.string.log_read_error), ShadowToast.getTextOfLatestToast());
        // After the failure the live session stays current and no file session is kept.
        assertSame(main().getLiveSessionInfo(), main().getCurrentSessionInfo());
        assertNull(main().getFileSessionInfo());
    }
}
