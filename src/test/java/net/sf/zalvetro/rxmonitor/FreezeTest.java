/*
 * Freezes and unfreezes the app's pages through real touch and click events, and checks that the
 * other pages follow. Before each test a fresh Host runs the shipped scenario with location on for
 * sixty seconds, and the test keeps the live SessionInfo and the decor view. show turns the pager
 * and draws, so views have screen positions. touch turns view coordinates into window coordinates
 * and dispatches a down, optional moves and an up. note, freezeLine, highlightedEvents and
 * highlightCentre read the frozen state back from the pages and from the session's chart and map
 * data.
 */
package net.sf.zalvetro.rxmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;

import net.sf.zalvetro.rxmonitor.run.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Freeze and unfreeze across the pages, driven as a user would: a tap on the chart, a click on an
 * events row, a tap on a map circle and a drag of the chart back to the newest sample.
 */
@RunWith(RobolectricTestRunner.class)
public class FreezeTest {
    /** MainActivity's location switch in the options menu. */
    private static final int MENU_LOCATION = 1;
    /** MainActivity's ViewPager id. */
    private static final int PAGER_ID = 0x00520001;
    /**
     * Positions in the ViewPager, as passed to setCurrentItem.
     */
    private static final int CHART = 2, MAP = 3, EVENTS = 4;
    /** The sample of the scenario's one event in its first minute (carrier aggregation). */
    private static final int EVENT_SAMPLE = 40;

    /**
     * Set again by start before each test; mSession is the live session, from which the tests also
     * take their expected values.
     */
    private Host mHost;
    private MainActivity mActivity;
    private SessionInfo mSession;
    private View mDecor;

    /** The shipped scenario for a minute with location on: circles at samples 40 and 50 in view. */
    @Before
    public void start() throws Exception {
        mHost = new Host("src/run/scenario.txt");
        mActivity = mHost.start();
        // Location is switched on before time passes, so the samples recorded during the minute
        // get map circles.
        shadowOf(mActivity).clickMenuItem(MENU_LOCATION);
        mHost.advance(60);
        mSession = mActivity.getLiveSessionInfo();
        mDecor = mActivity.getWindow().getDecorView();
    }

    /** Turns to that page and draws the screen, so positions on it are known. */
    private <T extends View> T show(int page, int id) {
        ((ViewPager) mDecor.findViewById(PAGER_ID)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap is thrown away; only the drawing pass matters.
        mDecor.draw(new Canvas(Bitmap.createBitmap(mDecor.getWidth(), mDecor.getHeight(), Bitmap.Config.ARGB_8888)));
        return mDecor.findViewById(id);
    }

    /** A finger down at (x, y) of the view, moved by dx in ten steps, then lifted. */
    private void touch(View view, float x, float y, float dx) {
        // dispatchTouchEvent takes window coordinates: a view at (0, 96) touched at (10, 20) gets
        // an event at (10, 116).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        long t = SystemClock.uptimeMillis();
        mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves are sent only when dx is not zero, 20 ms apart, and the tenth reaches x + dx. With
        // dx = 0 the gesture is a plain tap: a down, then an up 250 ms later.
        for (int i = 1; dx != 0 && i <= 10; i++)
            mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Idling runs the work the gesture posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the chart at the first series' point of that sample. */
    private void tapChart(int sample) {
        GraphView graph = show(CHART, R.id.graph);
        // Only a point whose X equals the sample is tapped, at its on-screen position; if no point
        // matches, nothing is touched.
        for (DataPoint p : mSession.mChartData.getSeriesAll().getFirst().mSeriesData.mDataPoints)
            if (p.getX() == sample) touch(graph, graph.screenX(p.getX()), graph.screenY(p.getY()), 0);
    }

    /** The freeze note of a page, or null while it is hidden. */
    private String note(int block, int text) {
        // Any visibility other than VISIBLE counts as hidden and gives null.
        return mDecor.findViewById(block).getVisibility() == View.VISIBLE
                ? ((TextView) mDecor.findViewById(text)).getText().toString() : null;
    }

    private String frozenAt(int sample) {
        // The expected note: the format string filled with the sample index and that sample's time
        // string.
        return mActivity.getString(R.string.overview_freeze_text, sample,
                mSession.mFullNetworkInfoList.get(sample).getTimeStamp().getTimeString());
    }

    /** The overview, neighbours and map notes. */
    private List<String> notes() {
        // Always in the order overview, neighbours, map; the tests compare whole lists in this
        // order.
        return Arrays.asList(note(R.id.block_overview_freeze, R.id.text_overview_freeze),
                note(R.id.block_neighbor_freeze, R.id.text_neighbor_freeze),
                note(R.id.block_map_freeze, R.id.text_map_freeze));
    }

    /** The X of the chart's freeze line, or -1 without one (only its seed point left of 0). */
    private double freezeLine() {
        List<DataPoint> points = mSession.mChartFragmentInfo.mSeriesFreeze.getData();
        // Index 0 is the seed point, so the second point's X is the frozen sample.
        return points.size() > 1 ? points.get(1).getX() : -1;
    }

    /** Messages of the events page's rows drawn highlighted, after the list has laid out. */
    private List<String> highlightedEvents() {
        ListView list = show(EVENTS, R.id.list_events);
        int normal = ResourcesCompat.getColor(mActivity.getResources(), R.color.eventNormal, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as highlighted when its background colour differs from eventNormal.
            // Only laid-out children are checked, and every row background is taken to be a
            // ColorDrawable.
            if (((ColorDrawable) row.getBackground()).getColor() != normal)
                rows.add(((TextView) row.findViewById(R.id.event_message)).getText().toString());
        }
        return rows;
    }

    private LatLng highlightCentre() {
        // Null while no freeze circle exists, which the unfreeze test expects.
        return mSession.mMapFragmentInfo.mFreezeCircle == null ? null : mSession.mMapFragmentInfo.mFreezeCircle.getCenter();
    }

    @Test
    public void chartTapFreezesOverviewAndHighlightsItsEvent() {
        tapChart(EVENT_SAMPLE);

        assertEquals(frozenAt(EVENT_SAMPLE), note(R.id.block_overview_freeze, R.id.text_overview_freeze));
        // Exactly one highlighted row, the session's first event, which belongs to sample 40.
        assertEquals(Collections.singletonList(mSession.mEventList.getFirst().getMessage()), highlightedEvents());
    }

    @Test
    public void eventRowClickMovesChartFreezeLineAndMapHighlight() {
        ListView list = show(EVENTS, R.id.list_events);
        // Row 0 is sample 40's event, so the click should move the chart's freeze line and the map
        // highlight there.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(EVENT_SAMPLE, freezeLine(), 0.0);
        assertEquals(frozenAt(EVENT_SAMPLE), note(R.id.block_map_freeze, R.id.text_map_freeze));
        // The expected centre is the circle recorded for sample 40.
        assertEquals(mSession.mMapFragmentInfo.mFullCircleOptionsList.get(EVENT_SAMPLE).getCircleOptions().getCenter(),
                highlightCentre());
    }

    @Test
    public void mapCircleClickFreezesTheOtherPages() {
        int sample = 50;
        MapView map = show(MAP, R.id.map);
        GoogleMap[] googleMap = new GoogleMap[1];
        // The next line reads googleMap[0] at once, so this relies on the callback having run
        // inside getMapAsync.
        map.getMapAsync(m -> googleMap[0] = m);
        LatLngBounds view = googleMap[0].getProjection().getVisibleRegion().latLngBounds;
        LatLng centre = mSession.mMapFragmentInfo.mFullCircleList.get(sample).getCenter();
        // Linear in latitude: over a view of a few hundred metres Mercator's curve is far below a pixel.
        touch(map, (float) ((centre.longitude - view.southwest.longitude) / (view.northeast.longitude - view.southwest.longitude) * map.getWidth()),
                (float) ((view.northeast.latitude - centre.latitude) / (view.northeast.latitude - view.southwest.latitude) * map.getHeight()), 0);

        // A map click must freeze all three pages at sample 50.
        assertEquals(Arrays.asList(frozenAt(sample), frozenAt(sample), frozenAt(sample)), notes());
        assertEquals(sample, freezeLine(), 0.0);
        // Sample 50 has no event: a marker row above the older event stands for it, highlighted.
        assertEquals(Collections.singletonList(mActivity.getString(R.string.event_freeze_text, sample)), highlightedEvents());
    }

    @Test
    public void chartDragToNewestSampleUnfreezesEveryPageWhileSamplesArrive() {
        tapChart(EVENT_SAMPLE);
        TextView dataType = mDecor.findViewById(R.id.text_network_type_data);
        // Read while frozen; the last assertion checks that this text changes once live updates
        // resume.
        String frozenType = dataType.getText().toString();
        // SIM1's data moves from NR to LTE at 100 s; the chart's window then no longer holds the newest sample.
        mHost.advance(50);
        // Fifty more seconds pass, and the freeze holds on all three pages, on the data type text
        // and on the chart line.
        assertEquals(Arrays.asList(frozenAt(EVENT_SAMPLE), frozenAt(EVENT_SAMPLE), frozenAt(EVENT_SAMPLE)), notes());
        assertEquals(frozenType, dataType.getText().toString());
        assertEquals(EVENT_SAMPLE, freezeLine(), 0.0);

        GraphView graph = show(CHART, R.id.graph);
        // The finger starts at 80% of the width and drags left by half the width, ending at 30%,
        // which brings the chart back to the newest sample.
        touch(graph, graph.getWidth() * 0.8f, graph.getHeight() / 2f, -graph.getWidth() * 0.5f);
        // One more second lets a new sample arrive after the drag, which the now live pages must
        // show.
        mHost.advance(1);

        assertEquals(Arrays.asList(null, null, null), notes());
        assertEquals(-1, freezeLine(), 0.0);
        assertNull(highlightCentre());
        assertEquals(Collections.emptyList(), highlightedEvents());
        // The events list is back to just the session's events, with no extra marker row.
        assertEquals(mSession.mEventList.size(), ((ListView) mDecor.findViewById(R.id.list_events)).getCount());
        assertNotEquals(frozenType, dataType.getText().toString());
    }
}
