/*
 * Runs the whole app under Robolectric. Each test builds a Host from a scenario file, starts the
 * activity through it and advances simulated seconds so the service produces samples. Assertions
 * then read the live SessionInfo (samples, events, chart series, map circles) and what the
 * fragments actually render. The helpers find pages among the attached fragments, flatten list
 * rows to their visible text, walk view trees, and click options menu items by title. start must
 * run before any helper, because they all read mActivity. Menu and dialog clicks are followed by
 * idling the main looper so that posted work has finished before the checks.
 */
package net.sf.zalvetro.rxmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import net.sf.zalvetro.rxmonitor.run.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The app as it joins itself, started as the runner starts it (Host), driven through its menu,
 * dialogs and views.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Path relative to the working directory, shared by the tests that use the default scenario.
     */
    private static final String SCENARIO = "src/run/scenario.txt";
    /**
     * Set by start; mActivity is reassigned after a recreate because the activity object is
     * replaced then.
     */
    private Host mHost;
    private MainActivity mActivity;

    /**
     * Order matters: Host is built from the scenario, start hands back the running activity, and
     * only then is time advanced; with seconds 0 the state is only what start produced.
     */
    private void start(String scenario, int seconds) throws Exception {
        mHost = new Host(scenario);
        mActivity = mHost.start();
        mHost.advance(seconds);
    }

    /**
     * Read afresh on every call rather than cached, so after a recreate it returns the new
     * activity's session, which the assertNotSame check relies on.
     */
    private SessionInfo session() {
        return mActivity.getLiveSessionInfo();
    }

    /**
     * Returns the first attached fragment that is an instance of the type, subclasses included;
     * when none matches, the AssertionError carries the type's simple name so the failure shows
     * which page was missing.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return type.cast(fragment);
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * The id must belong to a TextView inside the page's inflated view; any other view type fails
     * with a ClassCastException.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static int visibility(Fragment page, int id) {
        return page.getView().findViewById(id).getVisibility();
    }

    /** The shown text of each row of a list, its visible text views joined. */
    private static List<String> rows(Fragment page, int listId) {
        // Rows are built by asking the adapter for a fresh view per position (no convertView), so
        // the result does not depend on which rows the ListView has laid out.
        ListView list = page.getView().findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(shown(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /**
     * A view that is not VISIBLE contributes nothing, subtree included; each visible TextView adds
     * its text plus one space. For example, a row with visible "LTE" and "SIM1" and a gone third
     * field gives "LTE SIM1 ", which is why callers match with startsWith or regexes ending in
     * ".*".
     */
    private static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        // Checked before ViewGroup, so a TextView subclass counts as one text and its children, if
        // any, are not walked.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(shown(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /**
     * Depth-first, parent before children, first match wins. With text null any view of the type
     * matches; with text given the type must be a TextView or subclass, otherwise the cast fails.
     * Returns null when nothing matches.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    /** Picks the options menu item with that title (in a submenu too), as the user would. */
    private void menu(String title) {
        // A fresh menu is filled by the activity on each call, so the titles searched are those
        // the activity builds at that moment.
        Menu menu = new RoboMenu(mActivity);
        mActivity.onCreateOptionsMenu(menu);
        MenuItem item = find(menu, title);
        assertNotNull(title, item);
        // The shadow routes the id to the activity's item handling as a real click would; idling
        // the main looper lets any posted work finish before the test goes on.
        shadowOf(mActivity).clickMenuItem(item.getItemId());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each item's title is compared exactly before its submenu is searched, so a top-level item
     * shadows a deeper one with the same title; null when no title matches.
     */
    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) return item;
            MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    @Test
    public void overviewShowsOperatorNetworkTypeAndRegisteredCells() throws Exception {
        // Five simulated seconds give the default scenario time to report both SIMs.
        start(SCENARIO, 5);
        OverviewFragment overview = page(OverviewFragment.class);
        assertEquals(Arrays.asList("Telekom", "262", "01", "LTE"), Arrays.asList(text(overview, R.id.text_operator_name),
                text(overview, R.id.text_operator_mcc), text(overview, R.id.text_operator_mnc),
                text(overview, R.id.text_network_type_voice)));
        List<String> registered = rows(overview, R.id.list_registered);
        // One registered cell per SIM; the regexes check type, SIM label, role and the cell's own
        // code and level in row order.
        assertEquals(2, registered.size());
        assertTrue(registered.get(0), registered.get(0).matches("LTE SIM1 Primary .*PCI 112 .*RSRP -92 dBm.*"));
        assertTrue(registered.get(1), registered.get(1).matches("WCDMA SIM2 Primary .*PSC 301 .*RSCP -85 dBm.*"));
    }

    @Test
    public void neighboursListRegisteredAndNeighbourCellsWithCounts() throws Exception {
        start(SCENARIO, 5);
        NeighborsFragment neighbours = page(NeighborsFragment.class);
        // The neighbours page repeats both registered cells in its own list.
        assertEquals(2, rows(neighbours, R.id.list_registered2).size());
        List<String> others = rows(neighbours, R.id.list_unregistered);
        // Only non-registered cells are listed here, in the order the checks below expect: SIM1's
        // LTE and NR before SIM2's WCDMA and GSM.
        assertEquals(4, others.size());
        assertTrue(others.toString(), others.get(0).startsWith("LTE SIM1") && others.get(1).startsWith("NR SIM1")
                && others.get(2).startsWith("WCDMA SIM2") && others.get(3).startsWith("GSM SIM2"));
        // The registered cells' types first (LTE, WCDMA), then the rest in fixed order.
        assertEquals("Neighbor cells: 1 LTE  1 WCDMA  1 GSM  1 NR", text(neighbours, R.id.text_neighbor_count));
    }

    @Test
    public void chartHasOneColouredSeriesPerCellAndLegendListsTheCellsInView() throws Exception {
        // 215 s: the NR cell and the aggregated band 20 carrier left at 100 s, out of the last 100.
        start(SCENARIO, 215);
        // Collects legend titles in getSeriesAll order, so the expected list also checks that
        // order.
        List<String> shown = new ArrayList<>();
        HashSet<Integer> colours = new HashSet<>();
        for (ChartData.SeriesInfo series : session().mChartData.getSeriesAll()) {
            assertNotNull("on the graph: " + series.identityString(), series.mSeries);
            // Each graph series must carry exactly the colour and identity string of its
            // SeriesInfo; the seven distinct colours in the set show no two cells share one.
            assertEquals(series.mColor, series.mSeries.getColor());
            assertEquals(series.identityString(), series.mSeries.getTitle());
            colours.add(series.mColor);
            if (series.mSeries.getShowTitle()) shown.add(series.mSeries.getTitle());
        }
        // Seven series in all but five legend titles, so two series stay on the chart without a
        // legend entry.
        assertEquals(7, session().mChartData.getSeriesAll().size());
        assertEquals(7, colours.size());
        assertEquals(Arrays.asList("LTE PCI 112 EARFCN 1300", "LTE PCI 245 EARFCN 1300", "WCDMA PSC 301 UARFCN 10638",
                "WCDMA PSC 288 UARFCN 10638", "GSM LAC 5210 CID 31204"), shown);
    }

    @Test
    public void chartKeepsCdmaBaseStationsOfOneNetworkApart() throws Exception {
        // Two CDMA base stations sharing SID and NID but differing in BID must give two separate
        // series, in this order.
        start("src/test/resources/channels.txt", 2);
        List<String> cdma = new ArrayList<>();
        for (ChartData.SeriesInfo series : session().mChartData.getSeriesAll())
            if (series.identityString().startsWith("CDMA")) cdma.add(series.identityString());
        assertEquals(Arrays.asList("CDMA SID 3 NID 2 BID 4", "CDMA SID 3 NID 2 BID 5"), cdma);
    }

    @Test
    public void eventsPageListsHandoverAsRegisteredCellChange() throws Exception {
        // At 135 seconds the SIM2 handover has happened in the default scenario.
        start(SCENARIO, 135);
        EventsFragment events = page(EventsFragment.class);
        List<String> rows = rows(events, R.id.list_events);
        // One list row per event, in the same order, which lets the row be looked up by the
        // event's index below.
        assertEquals(session().mEventList.size(), rows.size());
        EventItem handover = null;
        for (EventItem event : session().mEventList)
            if (event.getMessage().matches("Registered cell changed from WCDMA .*PSC 301.* to GSM .*CID 31204.*")) handover = event;
        assertNotNull(rows.toString(), handover);
        assertTrue(rows.get(session().mEventList.indexOf(handover)).contains(handover.getMessage()));
        // Its index is the first sample with SIM2 on GSM.
        assertTrue(registered(session().mFullNetworkInfoList.get(handover.getCurX() - 1), 2) instanceof MyCellInfoWcdma);
        assertTrue(registered(session().mFullNetworkInfoList.get(handover.getCurX()), 2) instanceof MyCellInfoGsm);
    }

    @Test
    public void callStateChangeIsOneEvent() throws Exception {
        // The state is set after start, and two further seconds pass, so several samples see
        // OFFHOOK; exactly one event means only the change is reported, not every sample in the
        // state.
        start("src/test/resources/walk.txt", 2);
        // One SIM: the service reads the call state from the default manager.
        shadowOf(mActivity.getApplication().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        mHost.advance(2);
        List<String> calls = new ArrayList<>();
        for (EventItem event : session().mEventList)
            if (event.getMessage().startsWith("Call state changed")) calls.add(event.getMessage());
        assertEquals(1, calls.size());
    }

    /**
     * First registered cell of that SIM in the sample's cell order, or null when the SIM has none.
     */
    private static MyCellInfo registered(NetworkInfo sample, int sim) {
        for (MyCellInfo cell : sample.getCellInfo()) if (cell.isRegistered() && cell.getSIM() == sim) return cell;
        return null;
    }

    /** Centre (0) or fill colour (1) of each circle on the map. */
    private List<String> circles(int part) {
        // Null entries are skipped, so the result lists only drawn circles and its positions need
        // not match the list's indices. Any part other than 0 yields the fill colour as hex.
        List<String> circles = new ArrayList<>();
        for (int i = 0; i < session().mMapFragmentInfo.mFullCircleList.size(); i++) {
            Circle circle = session().mMapFragmentInfo.mFullCircleList.get(i);
            if (circle != null) circles.add(part == 0 ? String.format("%.5f,%.5f", circle.getCenter().latitude,
                    circle.getCenter().longitude) : Integer.toHexString(circle.getFillColor()));
        }
        return circles;
    }

    @Test
    public void mapDrawsACirclePerLocatedSampleAndFollowsTheModeDialog() throws Exception {
        // The redraw task of a mode change runs at once, its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start("src/test/resources/walk.txt", 0);
        // Switched without smooth scrolling so the page change is complete before the menu click.
        findPager().setCurrentItem(3, false);
        // The Location item toggles: here it turns location on, and a second click turns it off
        // again, as locationToggleReachesServiceAndPages shows.
        menu("Location");
        mHost.advance(4);
        // The first sample came before location was on; the others walk three corners, the last
        // twice (no second circle on the same spot). One cell, one colour.
        assertFalse(session().mFullNetworkInfoList.get(0).getLocationInfo().hasData());
        List<String> corners = Arrays.asList("48.13754,11.57500", "48.13754,11.57581", "48.13700,11.57581");
        assertEquals(corners, circles(0));
        // A set of the fill colours: one distinct value in the default mode, three after
        // switching.
        assertEquals(1, new HashSet<>(circles(1)).size());

        menu("Map colours");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView modes = dialog.getListView();
        // Seven modes, with position 1 checked as the current one; clicking position 2 selects
        // MODE_RX_LEVEL, as asserted below.
        assertEquals(7, modes.getCount());
        assertEquals(1, modes.getCheckedItemPosition());
        modes.performItemClick(modes.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a mode closes the dialog by itself, with no extra button press.
        assertFalse(dialog.isShowing());
        MyMapFragment map = page(MyMapFragment.class);
        assertEquals(MyMapFragment.MODE_RX_LEVEL, map.getMapMode());
        // Same circles, now coloured by the registered cell's level (-97, -102, -107 dBm).
        assertEquals(corners, circles(0));
        // Three corners with three different levels give three distinct fills.
        assertEquals(3, new HashSet<>(circles(1)).size());
        // The legend must hold a text view reading exactly that title; find returns null
        // otherwise.
        assertNotNull(find(map.getView().findViewById(R.id.map_legend), TextView.class, "Rx level (dBm)"));
    }

    @Test
    public void rxLevelMapColoursByTheStrongestNeighbourThatHasAReading() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The mode is switched before any time passes, so the one circle is drawn in Rx level mode
        // from the start.
        start("src/test/resources/neighbours_only.txt", 0);
        findPager().setCurrentItem(3, false);
        menu("Location");
        menu("Map colours");
        ListView modes = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        modes.performItemClick(modes.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        mHost.advance(2);
        assertEquals(Arrays.asList("48.13700,11.57500"), circles(0));
    }

    @Test
    public void mapCentresOnTheFirstCircleAfterAnOldFix() throws Exception {
        // The stale fixes are simulated before location is turned on, so the first reading the app
        // could use is the old one.
        start("src/test/resources/old_fix.txt", 0);
        findPager().setCurrentItem(3, false);
        // The phone's last fixes are ten minutes old and in Berlin.
        LocationManager locationManager = mActivity.getApplication().getSystemService(LocationManager.class);
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            Location old = new Location(provider);
            old.setLatitude(52.52);
            old.setLongitude(13.405);
            // Age taken from the wall clock at the moment of the test.
            old.setTime(System.currentTimeMillis() - 600000);
            shadowOf(locationManager).simulateLocation(old);
        }
        menu("Location");
        mHost.advance(5);
        assertEquals(Arrays.asList("48.13700,11.57500"), circles(0));
        // The camera target matches the only circle, not the stale fix.
        LatLng target = session().mMapFragmentInfo.mCameraPosition.target;
        assertEquals("48.13700,11.57500", String.format("%.5f,%.5f", target.latitude, target.longitude));
    }

    @Test
    public void mapDrawsACircleOnThe180thMeridian() throws Exception {
        // The scenario places its one fix on a longitude next to 180 degrees; the circle must
        // still be drawn there.
        start("src/test/resources/dateline.txt", 0);
        findPager().setCurrentItem(3, false);
        menu("Location");
        mHost.advance(2);
        // The view around it reaches past 180 degrees east.
        assertEquals(Arrays.asList("-16.80000,179.99990"), circles(0));
    }

    /**
     * First ViewPager in the window's view tree; text null so any pager matches, and a null result
     * casts without error.
     */
    private ViewPager findPager() {
        return (ViewPager) find(mActivity.getWindow().getDecorView(), ViewPager.class, null);
    }

    /**
     * Last sample of the session; fails with an index exception when no sample has been taken.
     */
    private NetworkInfo newest() {
        return session().mFullNetworkInfoList.get(session().mFullNetworkInfoList.size() - 1);
    }

    @Test
    public void locationToggleReachesServiceAndPages() throws Exception {
        start(SCENARIO, 2);
        OverviewFragment overview = page(OverviewFragment.class);
        MyMapFragment map = page(MyMapFragment.class);
        // The button is looked up by numeric id inside the map's own view; only its visibility is
        // checked, which follows the location toggle.
        View myLocationButton = map.getView().findViewById(R.id.map).findViewById(2);
        assertFalse(newest().getLocationInfo().hasData());
        assertEquals(View.GONE, visibility(overview, R.id.group_location));
        assertEquals(View.GONE, myLocationButton.getVisibility());

        // First toggle turns location on: the newest sample gets a latitude, and both pages show
        // the same accuracy text.
        menu("Location");
        mHost.advance(2);
        assertEquals(48.137, newest().getLocationInfo().getGPSLatitude(), 1e-6);
        assertEquals(View.VISIBLE, visibility(overview, R.id.group_location));
        assertEquals("±8 m (26 ft)", text(overview, R.id.text_location_gps));
        assertEquals("±8 m (26 ft)", text(map, R.id.map_text_location_gps));
        assertEquals(View.VISIBLE, myLocationButton.getVisibility());

        // Second toggle turns it off: the next samples carry no location and the overview group
        // and map button hide again.
        menu("Location");
        mHost.advance(2);
        assertFalse(newest().getLocationInfo().hasData());
        assertEquals(View.GONE, visibility(overview, R.id.group_location));
        assertEquals(View.GONE, myLocationButton.getVisibility());
    }

    @Test
    public void simDisplayModeRedrawsOverview() throws Exception {
        start(SCENARIO, 3);
        OverviewFragment overview = page(OverviewFragment.class);
        // The narrow two-SIM block is hidden in the default display mode.
        assertEquals(View.GONE, visibility(overview, R.id.block_narrow));

        // No time is advanced after the menu click: the overview redraws from the data it already
        // holds.
        menu("Both SIMs side by side");
        assertEquals(View.VISIBLE, visibility(overview, R.id.block_narrow));
        assertEquals(View.GONE, visibility(overview, R.id.block_single_wide));
        assertEquals("Telekom", text(overview, R.id.text_n_operator_name));
        assertEquals("Vodafone", text(overview, R.id.text_n_operator_name2));

        menu("SIM2");
        assertEquals(View.VISIBLE, visibility(overview, R.id.block_single_wide));
        assertEquals("Vodafone", text(overview, R.id.text_operator_name));
        List<String> registered = rows(overview, R.id.list_registered);
        assertEquals(1, registered.size());
        assertTrue(registered.get(0), registered.get(0).startsWith("WCDMA SIM2"));
        // The neighbours page follows the same SIM choice, keeping only SIM2's registered cell.
        assertEquals(1, rows(page(NeighborsFragment.class), R.id.list_registered2).size());
    }

    @Test
    public void tapOnOperatorHeaderOpensItsHelp() throws Exception {
        start(SCENARIO, 1);
        // Searches the wide block for the TextView reading exactly Operator.
        View header = find(page(OverviewFragment.class).getView().findViewById(R.id.block_single_wide),
                TextView.class, "Operator");
        // performClick returns true only when a click listener handled the tap.
        assertTrue(header.performClick());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Operator", shadowOf(dialog).getTitle().toString());
    }

    /** Type, registration and signal of every cell of every sample, and the location. */
    private static List<String> content(SessionInfo session) {
        // One line per sample: the latitude, then each cell's class simple name with + for
        // registered and - otherwise, for example "31.23: MyCellInfoCdma+ MyCellInfoLte- ...".
        // Comparing these lists checks samples across a recreate without relying on object
        // identity.
        List<String> content = new ArrayList<>();
        for (int i = 0; i < session.mFullNetworkInfoList.size(); i++) {
            NetworkInfo sample = session.mFullNetworkInfoList.get(i);
            StringBuilder text = new StringBuilder(sample.getLocationInfo().getGPSLatitude() + ":");
            for (MyCellInfo cell : sample.getCellInfo()) text.append(' ').append(cell.getClass().getSimpleName())
                    .append(cell.isRegistered() ? "+" : "-");
            content.add(text.toString());
        }
        return content;
    }

    @Test
    public void recreatedActivityKeepsSamplesEventsAndChart() throws Exception {
        // Zero seconds at start so that location is turned on before the six seconds of samples.
        start("src/test/resources/every_cell.txt", 0);
        menu("Location");
        mHost.advance(6);
        SessionInfo before = session();
        List<String> samples = content(before);
        String last = samples.get(samples.size() - 1);
        // The last sample holds one cell of each of the six types, with CDMA the only registered
        // one.
        assertTrue(last, last.matches("31.23: MyCellInfoCdma\\+ MyCellInfoLte- MyCellInfoNr- "
                + "MyCellInfoWcdma- MyCellInfoGsm- MyCellInfoTdscdma-"));
        List<String> events = new ArrayList<>();
        for (EventItem event : before.mEventList) events.add(event.getCurX() + " " + event.getMessage());
        assertTrue(events.toString(), events.toString().contains("Registered cell changed from LTE"));
        List<String> series = new ArrayList<>();
        // Identity and colour together, so the comparison after the recreate also proves colours
        // are kept.
        for (ChartData.SeriesInfo info : before.mChartData.getSeriesAll()) series.add(info.identityString() + " " + info.mColor);
        assertEquals(7, series.size());

        // The controller recreates the activity; its new instance is fetched and the looper idled
        // so restoration has finished.
        mHost.activity.recreate();
        mActivity = mHost.activity.get();
        shadowOf(Looper.getMainLooper()).idle();
        // A different SessionInfo object, so the equal contents below come from restoring, not
        // from sharing the old instance.
        assertNotSame(before, session());
        assertEquals(samples, content(session()));
        List<String> eventsAfter = new ArrayList<>();
        for (EventItem event : session().mEventList) eventsAfter.add(event.getCurX() + " " + event.getMessage());
        assertEquals(events, eventsAfter);
        // The restored events are also rendered, one row each.
        assertEquals(events.size(), rows(page(EventsFragment.class), R.id.list_events).size());
        List<String> seriesAfter = new ArrayList<>();
        for (ChartData.SeriesInfo info : session().mChartData.getSeriesAll()) {
            seriesAfter.add(info.identityString() + " " + info.mColor);
            // Every restored series has been attached to the graph again.
            assertNotNull(info.mSeries);
        }
        assertEquals(series, seriesAfter);

        // The restored session goes on with the next samples, the chart in step.
        mHost.advance(2);
        // The chart's current index equals the sample count, so restored chart and samples are in
        // step.
        int size = session().mFullNetworkInfoList.size();
        assertTrue(size > samples.size());
        assertEquals(size, session().mChartData.getCurX());
    }

    @Test
    @Config(instrumentedPackages = "net.sf.zalvetro.rxmonitor.ChartFragment")
    public void stoppedActivityLeavesServiceStatusOnlyAndChartMarksLongPauses() throws Exception {
        // ChartFragment times the stop with System.currentTimeMillis, which an instrumented class
        // takes from Robolectric's clock, the one advance() moves.
        start(SCENARIO, 5);
        // Binds by calling onBind directly and wrapping the returned binder, with no real service
        // connection.
        IMonitorService service = IMonitorService.Stub.asInterface(mHost.service.onBind(null));
        ChartData chart = session().mChartData;
        // Stopping the activity puts the service into status-only mode, checked just below.
        mHost.activity.pause().stop();
        int samples = session().mFullNetworkInfoList.size();
        int queued = service.getDataCount();
        assertTrue(service.getStatusOnly());
        // Thirty stopped seconds: neither the session's sample list nor the service's queue grows.
        mHost.advance(30);
        assertEquals(samples, session().mFullNetworkInfoList.size());
        assertEquals(queued, service.getDataCount());

        // After restarting, status-only is cleared and samples arrive again; no time passed while
        // stopped, so no pause is marked.
        mHost.activity.restart().resume();
        mHost.advance(2);
        assertFalse(service.getStatusOnly());
        assertTrue(session().mFullNetworkInfoList.size() > samples);
        assertEquals(0, chart.getPauseList().size());

        // This time sixty seconds pass while stopped, and the chart records exactly one pause at
        // the index it had when the activity stopped.
        mHost.activity.pause().stop();
        int stoppedAt = chart.getCurX();
        mHost.advance(60);
        mHost.activity.restart().resume();
        mHost.advance(2);
        assertEquals(Arrays.asList(stoppedAt), chart.getPauseList());
    }
}
