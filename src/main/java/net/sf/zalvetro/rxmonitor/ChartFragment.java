/*
 * Draws one session's received-power history on a GraphView: a series of registered points, one
 * line per tracked entry in ChartData, a pause-marker line and a freeze-marker line. redrawChart
 * builds every series from the session's ChartData once a view exists, and updateChart later
 * appends only points past mLastDrawnX. updateLegendMinMaxY then fits the Y range and the legend
 * to the visible X window. User scrolling and zooming arrive through onXAxisBoundsChanged and taps
 * through ChartOnTapListener, while activityStop and activityRestart turn long gaps into pause
 * markers. Shared state is guarded by locking the fragment instance, and hasView gates every use
 * of the view and of the series objects, which exist only while the view does.
 */
package net.sf.zalvetro.rxmonitor;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.PointsGraphSeries;
import com.jjoe64.graphview.series.Series;

import java.util.LinkedList;
import java.util.ListIterator;

public class ChartFragment extends Fragment implements Viewport.OnXAxisBoundsChangedListener {

    public ChartFragment() {}

    /**
     * Set true in onViewCreated and false in onDestroyView; while false, getView() and the
     * GraphView series held in mChartFragmentInfo must not be used.
     */
    private boolean hasView = false;
    /**
     * Session whose chart is shown. Most methods dereference it without a null check, so
     * setSession or onViewCreated must have filled it first.
     */
    private SessionInfo mSessionInfo = null;
    /**
     * Compile-time false, so logOutput never reaches Log.d.
     */
    private final static boolean isDebug = false;

    public static void logOutput(String tag, String message) {
        if (isDebug) Log.d(tag, message);
    }

    /**
     * Switching session with a live view clears every series and rebuilds from the new session's
     * ChartData; without a view, onViewCreated does the rebuild later.
     */
    public synchronized void setSession(SessionInfo sessionInfo) {
        mSessionInfo = sessionInfo;
        if (hasView) {
            GraphView graph = getView().findViewById(R.id.graph);
            graph.removeAllSeries();
            redrawChart();
        }
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.chart_fragment, container, false);
        GraphView graph = rootView.findViewById(R.id.graph);
        // Manual bounds keep the viewport on the window stored in ChartData instead of fitting it
        // to the data.
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getGridLabelRenderer().setVerticalAxisTitle(getString(R.string.chart_axis_rxpower));
        graph.getGridLabelRenderer().setHorizontalAxisTitle(getString(R.string.chart_axis_time));

        LegendRenderer legendRenderer = graph.getLegendRenderer();
        legendRenderer.setVisible(true);
        legendRenderer.setFixedPosition(5, 5);

        return rootView;

    }

    @Override
    public synchronized void onViewCreated(View rootView, Bundle savedInstanceState) {
        logOutput("RxM", "ChartFragment onViewCreated");
        super.onViewCreated(rootView, savedInstanceState);
        hasView = true;
        // The live session is only a default; a session given earlier through setSession is kept.
        if (mSessionInfo == null) mSessionInfo = MainActivity.getMain().getLiveSessionInfo();
        redrawChart();
    }

    /**
     * Rebuilds the whole chart from ChartData: it sets the viewport, recreates every series, draws
     * the pause and freeze markers, fits Y and records mLastDrawnX. It requires a view and a
     * non-null mSessionInfo.
     */
    private void redrawChart() {

        synchronized (this) {

            ChartData chartData = mSessionInfo.mChartData;
            GraphView graph = getView().findViewById(R.id.graph);

            // One below getCurX is the last X shown. With auto-scroll, curX 250 and width 100, the
            // window is 150..250; with curX 40 it stays 0..100 until the data fill one width.
            int curX = chartData.getCurX() - 1;
            boolean autoScroll = chartData.getAutoScroll();
            int viewWidth = chartData.getNumDataPoint();

            if (autoScroll) {
                if (curX < viewWidth) {
                    graph.getViewport().setMinX(0.0);
                    graph.getViewport().setMaxX(viewWidth);
                } else {
                    graph.getViewport().setMinX(curX - viewWidth);
                    graph.getViewport().setMaxX(curX);
                }
            } else {
                // Without auto-scroll the user's stored left edge is kept and the width comes from
                // the current data point count.
                double minX = chartData.getMinX();
                graph.getViewport().setMinX(minX);
                graph.getViewport().setMaxX(minX + viewWidth);
            }
            graph.getViewport().setMinY(chartData.getMinY());
            graph.getViewport().setMaxY(chartData.getMaxY());
            // Zoom is limited to the data point counts that setNumDataPoint accepts.
            graph.getViewport().setMinViewPortWidth(ChartData.defaultNumDataPointMin);
            graph.getViewport().setMaxViewPortWidth(ChartData.defaultNumDataPointMax);
            // Registering this fragment routes user scroll and pinch-zoom to onXAxisBoundsChanged.
            graph.getViewport().setOnXAxisBoundsChangedListener(this);
            graph.getViewport().setScalable(true);

            // With no registered points an empty series is made, so mSeriesReg is never null after
            // a redraw and updateChart can append to it.
            if (chartData.getSeriesRegData().mDataPoints.size() > 0) {
                DataPoint[] points = chartData.getSeriesRegData().getDataPointsArray();
                mSessionInfo.mChartFragmentInfo.mSeriesReg = new PointsGraphSeries<>(points);
            } else {
                mSessionInfo.mChartFragmentInfo.mSeriesReg = new PointsGraphSeries<>();
            }
            mSessionInfo.mChartFragmentInfo.mSeriesReg.setShape(PointsGraphSeries.Shape.RECTANGLE);
            // White or black, depending on the theme, so the registered points contrast with the
            // background.
            if (MainActivity.getMain().isDarkTheme())
                mSessionInfo.mChartFragmentInfo.mSeriesReg.setColor(Color.WHITE);
            else
                mSessionInfo.mChartFragmentInfo.mSeriesReg.setColor(Color.BLACK);

            mSessionInfo.mChartFragmentInfo.mSeriesReg.setTitle(getString(R.string.chart_label_registered));

            graph.addSeries(mSessionInfo.mChartFragmentInfo.mSeriesReg);

            LinkedList<ChartData.SeriesInfo> plots = chartData.getSeriesAll();
            int numSeries = plots.size();
            for (int i = 0; i < numSeries; ++i) {

                ChartData.SeriesInfo seriesInfo = plots.get(i);
                DataPoint[] points = seriesInfo.mSeriesData.getDataPointsArray();
                LineGraphSeries<DataPoint> series = new LineGraphSeries<>(points);
                series.setColor(seriesInfo.mColor);
                series.setTitle(seriesInfo.identityString());
                series.setShowTitle(true);
                series.setDrawAsPath(false);
                // Tapping a point on any data line freezes the chart at that X through
                // ChartOnTapListener.
                series.setOnDataPointTapListener(new ChartOnTapListener());
                series.setMaxSeparateX(ChartData.defaultMaxSeparateX);
                // Kept in SeriesInfo so updateChart can append to it and onDestroyView can drop
                // it.
                seriesInfo.mSeries = series;
                graph.addSeries(series);
                graph.getLegendRenderer().setTextSize(graph.getLegendRenderer().getTextSize());

            }

            // Pause markers are one line that runs at y 1000 and dips to -1000 at each pause.
            // Those values lie far outside the Y range normally shown, so only the near-vertical
            // strokes show. The seed point at x -1 starts the line left of the first sample.
            LineGraphSeries<DataPoint> seriesPause = new LineGraphSeries<>();
            if (MainActivity.getMain().isDarkTheme())
                seriesPause.setColor(ResourcesCompat.getColor(getResources(), R.color.chartPauseDark, null));
            else
                seriesPause.setColor(ResourcesCompat.getColor(getResources(), R.color.chartPauseLight, null));
            seriesPause.setTitle(null);
            seriesPause.setDrawAsPath(false);
            seriesPause.setOnDataPointTapListener(new ChartOnTapListener());
            // scrollToEnd false leaves the viewport alone, and the Integer.MAX_VALUE limit means
            // no old points are dropped.
            seriesPause.appendData(new DataPoint(-1.0, 1000.0), false, Integer.MAX_VALUE);

            // A non-zero pausedCurX is a stop recorded by activityStop that activityRestart has
            // not consumed. A stop at curX 500 followed by a rebuild 90000 ms later adds 500 to
            // the pause list; a rebuild after 30000 ms adds nothing.
            int pausedCurX = chartData.getPausedCurX();
            logOutput("RxM", "ChartFragment onViewCreated pausedCurX=" + pausedCurX);
            if (pausedCurX != 0) {
                long curTime = System.currentTimeMillis();
                long pausedTime = chartData.getPausedTime();
                logOutput("RxM", "ChartFragment onViewCreated curTime=" + curTime + " pausedTime=" + pausedTime);
                if (pausedTime > 0 && curTime >= pausedTime && curTime - pausedTime >= 60000L) {
                    // The list already ends with this position when activityRestart recorded the
                    // same stop.
                    if (chartData.getPauseList().size() > 0 && chartData.getPauseList().getLast() == pausedCurX) {
                        // Don't add duplicate pause.
                    } else {
                        logOutput("RxM", "ChartFragment onViewCreated add pause");
                        chartData.getPauseList().add(pausedCurX);
                    }
                }
                // Cleared in every case, so activityRestart, which returns on 0, cannot add the
                // same stop again.
                chartData.setPausedCurX(0);
            }

            ListIterator<Integer> iter = chartData.getPauseList().listIterator();
            while (iter.hasNext()) {
                int curPause = iter.next();
                // Each pause draws top, bottom and top again at X 0.5002, 0.5001 and 0.5 before
                // the pause index. X rises by 0.0001 per point so the points stay in ascending X
                // order, and the stroke falls midway between two samples.
                seriesPause.appendData(new DataPoint((double) curPause - 0.5002, 1000.0), false, Integer.MAX_VALUE);
                seriesPause.appendData(new DataPoint((double) curPause - 0.5001, -1000.0), false, Integer.MAX_VALUE);
                seriesPause.appendData(new DataPoint((double) curPause - 0.5, 1000.0), false, Integer.MAX_VALUE);
            }

            mSessionInfo.mChartFragmentInfo.mSeriesPause = seriesPause;
            graph.addSeries(seriesPause);

            LineGraphSeries<DataPoint> seriesFreeze = new LineGraphSeries<>();
            seriesFreeze.setColor(ResourcesCompat.getColor(getResources(), R.color.chartFreeze, null));
            seriesFreeze.setTitle(null);
            seriesFreeze.setDrawAsPath(false);
            // Thick line so the freeze marker stands out from the one-pixel pause strokes.
            seriesFreeze.setThickness(10);
            seriesFreeze.appendData(new DataPoint(-1.0, 1000.0), false, Integer.MAX_VALUE);

            mSessionInfo.mChartFragmentInfo.mSeriesFreeze = seriesFreeze;

            // A position of -1 means no freeze. Unlike the pause stroke, the spike sits at the
            // position and just after it.
            if (mSessionInfo.mFreezePosition != -1) { // freeze is active
                seriesFreeze.appendData(new DataPoint((double) mSessionInfo.mFreezePosition, 1000.0), false, Integer.MAX_VALUE);
                seriesFreeze.appendData(new DataPoint((double) mSessionInfo.mFreezePosition + 0.0001, -1000.0), false, Integer.MAX_VALUE);
                seriesFreeze.appendData(new DataPoint((double) mSessionInfo.mFreezePosition + 0.0002, 1000.0), false, Integer.MAX_VALUE);
            }

            graph.addSeries(seriesFreeze);

            updateLegendMinMaxY();

            // updateChart appends only points whose X lies past this value.
            mSessionInfo.mChartFragmentInfo.mLastDrawnX = curX;
        }
    }

    /**
     * Auto-scroll resumes, and the freeze is cleared, when the right edge comes within a tenth of
     * the width of the newest X and this is the live session. Example: curX 1000, window 880..990,
     * so width 110 and threshold 989; 990 is past it. Otherwise the left edge is stored and
     * scrolling stays manual.
     */
    @Override
    public void onXAxisBoundsChanged(double minX, double maxX, Reason reason) {

        synchronized (this) {

            ChartData chartData = mSessionInfo.mChartData;

            int curX = chartData.getCurX();

            if (maxX >= curX - (maxX - minX) / 10.0 && mSessionInfo == MainActivity.getMain().getLiveSessionInfo()) {
                chartData.setAutoScroll(true);
                MainActivity.getMain().unfreeze();
                setFreeze(-1);
            } else {
                chartData.setAutoScroll(false);
                chartData.setMinX(minX);
            }

            boolean needRegenerateRegData = false;
            int oldNumSkip = chartData.getNumSkip();
            // The zoomed width, rounded, becomes the data point count. If that changes ChartData's
            // numSkip, the registered data are regenerated and the drawn series is replaced.
            chartData.setNumDataPoint((int) Math.round(maxX - minX));
            if (oldNumSkip != chartData.getNumSkip()) needRegenerateRegData = true;

            if (needRegenerateRegData) {
                chartData.regenerateRegData();
                // mSeriesReg exists only while there is a view; without one, the next redrawChart
                // reads the regenerated data.
                if (hasView)
                    mSessionInfo.mChartFragmentInfo.mSeriesReg.resetData(chartData.getSeriesRegData().getDataPointsArray());
            }

            updateLegendMinMaxY();

        }

    }

    /**
     * Redraws the freeze spike at x, or removes it when x is -1, by resetting the series to its
     * off-screen seed point. Without a view it does nothing and does not store x; redrawChart
     * takes the position from mSessionInfo.mFreezePosition.
     */
    public void setFreeze(int x) {

        synchronized (this) {

            if (hasView) {

                LineGraphSeries<DataPoint> seriesFreeze = mSessionInfo.mChartFragmentInfo.mSeriesFreeze;
                seriesFreeze.resetData(new DataPoint[]{new DataPoint(-1.0, 1000.0)});

                if (x != -1) { // freeze is active
                    seriesFreeze.appendData(new DataPoint((double) x, 1000.0), false, Integer.MAX_VALUE);
                    seriesFreeze.appendData(new DataPoint((double) x + 0.0001, -1000.0), false, Integer.MAX_VALUE);
                    seriesFreeze.appendData(new DataPoint((double) x + 0.0002, 1000.0), false, Integer.MAX_VALUE);
                }

            }

        }

    }

    /**
     * Centres the window on position and stops auto-scroll. With width 100, position 30 gives
     * 0..100 and position 300 gives 250..350. With an odd width of 101 the window is 250..351,
     * because of integer division.
     */
    public synchronized void moveToFreeze(int position) {

        setFreeze(position);

        if (hasView) {

            ChartData chartData = mSessionInfo.mChartData;
            GraphView graph = getView().findViewById(R.id.graph);
            int viewWidth = chartData.getNumDataPoint();

            chartData.setAutoScroll(false);
            if (position < viewWidth / 2) {
                chartData.setMinX(0.0);
                graph.getViewport().setMinX(0.0);
                graph.getViewport().setMaxX((double) viewWidth);
            } else {
                // ChartData gets the same left edge, so a later redrawChart restores this window.
                chartData.setMinX((double) (position - viewWidth / 2));
                graph.getViewport().setMinX((double) (position - viewWidth / 2));
                graph.getViewport().setMaxX((double) (position - viewWidth / 2 + viewWidth));
            }

        } else {

            // Without a view only ChartData changes, and onViewCreated later draws the window from
            // it.
            ChartData chartData = mSessionInfo.mChartData;
            chartData.setAutoScroll(false);
            int viewWidth = chartData.getNumDataPoint();
            if (position < viewWidth / 2) {
                chartData.setMinX(0.0);
            } else {
                chartData.setMinX((double) (position - viewWidth / 2));
            }

        }

    }

    /**
     * Tap handler for the data lines and the pause line: it freezes the chart at the rounded X of
     * the tapped point and tells the activity.
     */
    private class ChartOnTapListener implements OnDataPointTapListener {
        @Override
        public void onTap(Series series, DataPointInterface dataPoint) {

            synchronized (ChartFragment.this) {

                ChartData chartData = mSessionInfo.mChartData;
                // When following live data, the visible left edge is stored first so the window
                // stays put once auto-scroll is off.
                if (chartData.getAutoScroll()) {
                    chartData.setAutoScroll(false);
                    GraphView graph = getView().findViewById(R.id.graph);
                    // false asks for the visible range rather than the range of all data.
                    int curMinX = (int) Math.round(graph.getViewport().getMinX(false));
                    chartData.setMinX(curMinX);
                }

                int position = (int) Math.round(dataPoint.getX());

                setFreeze(position);
                MainActivity.getMain().tapChart(position);

            }

        }
    }

    /**
     * Drops every series reference tied to the destroyed view. A null mSeries in SeriesInfo later
     * tells updateChart to create a new series and makes updateLegendMinMaxY stop early.
     */
    @Override
    public synchronized void onDestroyView() {
        super.onDestroyView();
        mSessionInfo.mChartFragmentInfo.mSeriesReg = null;
        if (hasView) {
            ChartData chartData = mSessionInfo.mChartData;
            GraphView graph = getView().findViewById(R.id.graph);
            graph.removeAllSeries();
            // Unregisters the listener so the graph stops calling back into this fragment.
            graph.getViewport().setOnXAxisBoundsChangedListener(null);
            LinkedList<ChartData.SeriesInfo> plots = chartData.getSeriesAll();
            int numSeries = plots.size();
            for (int i = 0; i < numSeries; ++i) {
                ChartData.SeriesInfo seriesInfo = plots.get(i);
                seriesInfo.mSeries = null;
            }
            mSessionInfo.mChartFragmentInfo.mSeriesReg = null;
            mSessionInfo.mChartFragmentInfo.mSeriesPause = null;
        }
        hasView = false;
    }

    /**
     * Records where and when the activity stopped; activityRestart or the next redrawChart turns
     * this into a pause marker if the stop was long enough.
     */
    public synchronized void activityStop() {

        ChartData chartData = mSessionInfo.mChartData;
        int curX = chartData.getCurX();

        logOutput("RxM", "ChartFragment activityStop curX=" + curX);
        chartData.setPausedCurX(curX);
        chartData.setPausedTime(System.currentTimeMillis());

    }

    /**
     * Consumes the stop recorded by activityStop. A pausedCurX of 0 means nothing is pending, and
     * a stop shorter than 60000 ms is discarded.
     */
    public void activityRestart() {

        synchronized (this) {

            ChartData chartData = mSessionInfo.mChartData;
            int pausedCurX = chartData.getPausedCurX();
            logOutput("RxM", "ChartFragment activityRestart curX=" + pausedCurX);
            if (pausedCurX == 0) return;
            long curTime = System.currentTimeMillis();
            long pausedTime = chartData.getPausedTime();
            if (pausedTime > 0 && curTime >= pausedTime && curTime - pausedTime < 60000L) {
                chartData.setPausedCurX(0);
                return;
            }
            // When the list already ends with this position it returns without clearing
            // pausedCurX, and the next redrawChart clears it.
            if (chartData.getPauseList().size() > 0 && chartData.getPauseList().getLast() == pausedCurX) {
                return;
            }
            chartData.getPauseList().add(pausedCurX);
            // With a view, the stroke is drawn at once; otherwise redrawChart draws it from the
            // pause list.
            if (hasView) {
                LineGraphSeries<DataPoint> seriesPause = mSessionInfo.mChartFragmentInfo.mSeriesPause;
                seriesPause.appendData(new DataPoint((double) pausedCurX - 0.5002, 1000.0), false, Integer.MAX_VALUE);
                seriesPause.appendData(new DataPoint((double) pausedCurX - 0.5001, -1000.0), false, Integer.MAX_VALUE);
                seriesPause.appendData(new DataPoint((double) pausedCurX - 0.5, 1000.0), false, Integer.MAX_VALUE);
            }
            chartData.setPausedCurX(0);

        }

    }

    /**
     * Appends newly arrived data to the existing series instead of rebuilding them. It does
     * nothing during a user gesture, without a view, or when the update is for a session other
     * than the one shown.
     */
    public synchronized void updateChart(SessionInfo sessionInfo, boolean gestureInProgress) {

        logOutput("RxM", "ChartFragment updateChart");

        if (!hasView || gestureInProgress) return;
        if (sessionInfo != mSessionInfo) return;

        ChartData chartData = mSessionInfo.mChartData;
        GraphView graph = getView().findViewById(R.id.graph);

        int curX = chartData.getCurX() - 1;
        int viewWidth = chartData.getNumDataPoint();

        // Only auto-scroll moves the window; a window the user placed is left alone.
        if (chartData.getAutoScroll()) {
            if (curX < viewWidth) {
                graph.getViewport().setMinX(0.0);
                graph.getViewport().setMaxX(viewWidth);
            } else {
                graph.getViewport().setMinX(curX - viewWidth);
                graph.getViewport().setMaxX(curX);
            }
        }

        ChartData.SeriesData seriesData = chartData.getSeriesRegData();
        int seriesRegDataSize = seriesData.mDataPoints.size();
        // Scans back from the end to the last registered point at or before mLastDrawnX; the 0.1
        // tolerance absorbs rounding in X. Example: mLastDrawnX 49 and points at 47..51 stop k at
        // the point for 49, so 50 and 51 are appended.
        int k = seriesRegDataSize - 1;
        while (k >= 0) {
            DataPoint dataPoint = seriesData.mDataPoints.get(k);
            if (dataPoint.getX() - 0.1 <= mSessionInfo.mChartFragmentInfo.mLastDrawnX)
                break;
            --k;
        }

        // Append only the points drawn after the last update
        for (int i = k + 1; i < seriesRegDataSize; ++i) {
            DataPoint newDataPoint = seriesData.mDataPoints.get(i);
            mSessionInfo.mChartFragmentInfo.mSeriesReg.appendData(newDataPoint, false, Integer.MAX_VALUE);
        }

        // A SeriesInfo with no mSeries is an entry added since the last draw. It gets a full
        // series built from all its points, and the legend is refreshed once afterwards.
        boolean newSeries = false;
        LinkedList<ChartData.SeriesInfo> plots = chartData.getSeriesAll();
        ListIterator<ChartData.SeriesInfo> iter = plots.listIterator();
        while (iter.hasNext()) {

            ChartData.SeriesInfo seriesInfo = iter.next();

            if (seriesInfo.mSeries != null) {

                int seriesSize = seriesInfo.mSeriesData.mDataPoints.size();
                if (seriesSize > 0) {

                    // The backward scan stops on the last point already drawn, and next() steps
                    // past it, so only later points are appended. Without such a point the
                    // cursor stays at the start and every point is appended.
                    ListIterator<DataPoint> iter1 = seriesInfo.mSeriesData.mDataPoints.listIterator(seriesSize);
                    do {
                        if (!iter1.hasPrevious()) break;
                        DataPoint curDataPoint = iter1.previous();
                        if (curDataPoint.getX() - 0.1 <= mSessionInfo.mChartFragmentInfo.mLastDrawnX) {
                            iter1.next();
                            break;
                        }
                    } while (true);

                    while (iter1.hasNext()) {
                        DataPoint newDataPoint = iter1.next();
                        seriesInfo.mSeries.appendData(newDataPoint, false, Integer.MAX_VALUE);
                    }

                }

            } else {

                newSeries = true;
                LineGraphSeries<DataPoint> series = new LineGraphSeries<>(seriesInfo.mSeriesData.getDataPointsArray());
                series.setColor(seriesInfo.mColor);
                series.setTitle(seriesInfo.identityString());
                series.setShowTitle(true);
                series.setDrawAsPath(false);
                series.setOnDataPointTapListener(new ChartOnTapListener());
                series.setMaxSeparateX(ChartData.defaultMaxSeparateX);
                seriesInfo.mSeries = series;
                graph.addSeries(series);

            }

        }

        if (newSeries) graph.getLegendRenderer().setTextSize(graph.getLegendRenderer().getTextSize());
        updateLegendMinMaxY();

        // Must follow the appends so the next update starts after the points just added.
        mSessionInfo.mChartFragmentInfo.mLastDrawnX = curX;

        logOutput("RxM", "ChartFragment updateChart done");

    } // updateChart()

    /**
     * Fits the Y axis to the points inside the visible X window and shows a series' legend title
     * only while it has a point in that window. It assumes each series' points are in ascending X,
     * because each scan stops at the first point past the far edge.
     */
    private void updateLegendMinMaxY() {

        synchronized (this) {

            logOutput("RxM", "ChartFragment updateLegendMinMaxY");

            ChartData chartData = mSessionInfo.mChartData;
            double curMinY = chartData.getMinY();
            double curMaxY = chartData.getMaxY();

            GraphView graph = getView().findViewById(R.id.graph);

            double minX;
            double maxX;
            int curX = chartData.getCurX() - 1;
            int viewWidth = chartData.getNumDataPoint();
            // Same window arithmetic as redrawChart, taken from ChartData so it matches even
            // before the viewport moves.
            if (chartData.getAutoScroll()) {
                if (curX < viewWidth) {
                    minX = 0.0;
                    maxX = (double) viewWidth;
                } else {
                    minX = (double) (curX - viewWidth);
                    maxX = (double) curX;
                }
            } else {
                minX = chartData.getMinX();
                maxX = minX + (double) viewWidth;
            }
            // Scans from the end of the data nearer the window so the scan can stop early. With
            // width 100, window 0..100 has midpoint 50 and scans forward; window 900..1000 has
            // midpoint 950 and scans backward from the newest point.
            boolean scanForward = (((minX + maxX) / 2.0) <= (viewWidth / 2));

            // Out-of-range seeds: when no point is in view, the min becomes 99999 and the max
            // -100001 after padding, and the clamps below turn them into -120 and -80.
            double newMinY = 100000.0;
            double newMaxY = -100000.0;

            boolean legendUpdated = false;

            LinkedList<ChartData.SeriesInfo> plots = chartData.getSeriesAll();
            ListIterator<ChartData.SeriesInfo> iter = plots.listIterator();
            while (iter.hasNext()) {

                ChartData.SeriesInfo seriesInfo = iter.next();
                // One series not yet drawn ends the whole method, leaving the Y range and the
                // legend unchanged.
                if (seriesInfo.mSeries == null) return;

                boolean showTitle = seriesInfo.mSeries.getShowTitle();
                boolean foundInXRange = false;
                boolean foundBeyondFarEdge = false;

                if (scanForward) {

                    ListIterator<DataPoint> iter1 = seriesInfo.mSeriesData.mDataPoints.listIterator();
                    while (iter1.hasNext()) {

                        DataPoint curDataPoint = iter1.next();
                        double x = curDataPoint.getX();

                        // The first point past the right edge ends the forward scan. If nothing
                        // was in range before it, the series' title is hidden.
                        if (x + 0.001 > maxX) { // Allow for accumulation of rounding errors
                            if (!foundInXRange) {
                                if (showTitle) {
                                    seriesInfo.mSeries.setShowTitle(false);
                                    legendUpdated = true;
                                }
                            }
                            foundBeyondFarEdge = true;
                            break;
                        }
                        if (x - 0.001 < minX) continue;

                        if (!showTitle) {
                            seriesInfo.mSeries.setShowTitle(true);
                            showTitle = true;
                            legendUpdated = true;
                        }

                        foundInXRange = true;
                        double curDataPointY = curDataPoint.getY();
                        if (curDataPointY > newMaxY) newMaxY = curDataPointY;
                        if (curDataPointY < newMinY) newMinY = curDataPointY;

                    }

                } else {

                    int seriesSize = seriesInfo.mSeriesData.mDataPoints.size();
                    ListIterator<DataPoint> iter1 = seriesInfo.mSeriesData.mDataPoints.listIterator(seriesSize);
                    while (iter1.hasPrevious()) {

                        DataPoint curDataPoint = iter1.previous();
                        double x = curDataPoint.getX();

                        // Mirror of the forward case: the first point left of the window ends the
                        // backward scan.
                        if (x - 0.001 < minX) { // Allow for accumulation of rounding errors
                            if (!foundInXRange) {
                                if (showTitle) {
                                    seriesInfo.mSeries.setShowTitle(false);
                                    legendUpdated = true;
                                }
                            }
                            foundBeyondFarEdge = true;
                            break;
                        }

                        if (x + 0.001 > maxX) continue;

                        if (!showTitle) {
                            seriesInfo.mSeries.setShowTitle(true);
                            showTitle = true;
                            legendUpdated = true;
                        }

                        foundInXRange = true;
                        double curDataPointY = curDataPoint.getY();
                        if (curDataPointY > newMaxY) newMaxY = curDataPointY;
                        if (curDataPointY < newMinY) newMinY = curDataPointY;

                    }

                }

                // Reached when the scan ran out of points without entering the window or passing
                // its far edge, as with an empty series; the title is then hidden too.
                if (!foundBeyondFarEdge && !foundInXRange) {
                    if (showTitle) {
                        seriesInfo.mSeries.setShowTitle(false);
                        legendUpdated = true;
                    }
                }

            }

            // Pads by one unit each way, then keeps -120..-80 always in view. Points from -95 to
            // -70 give -96, clamped to -120, and -69, which stays.
            newMinY -= 1.0;
            newMaxY += 1.0;
            if (newMinY > -120.0) newMinY = -120.0;
            if (curMinY != newMinY) {
                chartData.setMinY(newMinY);
                graph.getViewport().setMinY(newMinY);
                legendUpdated = true;
            }
            if (newMaxY < -80.0) newMaxY = -80.0;
            if (curMaxY != newMaxY) {
                chartData.setMaxY(newMaxY);
                graph.getViewport().setMaxY(newMaxY);
                legendUpdated = true;
            }
            // Redraws only when the range or a title changed. postInvalidateOnAnimation schedules
            // the redraw for the next frame and may be called off the UI thread.
            if (legendUpdated) {
                graph.onDataChanged(true, false);
                ViewCompat.postInvalidateOnAnimation(graph);
            }

            logOutput("RxM", "ChartFragment updateLegendMinMaxY done");

        }

    }

}
