// Stand-in for the chart library's series base class, written from this project's calls.
package com.jjoe64.graphview.series;

import android.graphics.Canvas;

import com.jjoe64.graphview.GraphView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The points, colour, legend title and tap listener shared by every series. Each change to the
 * points redraws the graph the series was added to.
 */
public abstract class Series<E extends DataPointInterface> {
    private final ArrayList<E> mData = new ArrayList<>();
    private int mColor = 0xFF0077CC;
    private String mTitle = null;
    private boolean mShowTitle = true;
    private OnDataPointTapListener mOnDataPointTapListener = null;
    private GraphView mGraph = null;

    Series(E[] data) {
        if (data != null) Collections.addAll(mData, data);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * A null title keeps the series out of the legend.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * A titled series is listed in the legend only while this is true (the default).
     */
    public void setShowTitle(boolean showTitle) {
        mShowTitle = showTitle;
    }

    public boolean getShowTitle() {
        return mShowTitle;
    }

    public void setOnDataPointTapListener(OnDataPointTapListener listener) {
        mOnDataPointTapListener = listener;
    }

    public OnDataPointTapListener getOnDataPointTapListener() {
        return mOnDataPointTapListener;
    }

    /**
     * Adds a point after the last one and drops the oldest points beyond maxDataPoints. With
     * scrollToEnd the viewport keeps its width and moves so that its right edge is the new X.
     */
    public void appendData(E dataPoint, boolean scrollToEnd, int maxDataPoints) {
        // No order check here: the library throws IllegalArgumentException when the new X is not
        // greater than the last one.
        mData.add(dataPoint);
        if (mData.size() > maxDataPoints) mData.subList(0, mData.size() - maxDataPoints).clear();
        if (mGraph == null) return;
        if (scrollToEnd) {
            double minX = mGraph.getViewport().getMinX(false);
            double width = mGraph.getViewport().getMaxX(false) - minX;
            mGraph.getViewport().setXAxisBoundsManual(true);
            mGraph.getViewport().setMinX(dataPoint.getX() - width);
            mGraph.getViewport().setMaxX(dataPoint.getX());
        }
        mGraph.onDataChanged(true, false);
    }

    public void resetData(E[] data) {
        mData.clear();
        // The library also rejects data whose X values are not ascending; this stub copies them
        // unchecked.
        Collections.addAll(mData, data);
        if (mGraph != null) mGraph.onDataChanged(true, false);
    }

    /**
     * The points in the order they were added; read by GraphView for bounds and taps.
     */
    public List<E> getData() {
        return mData;
    }

    /**
     * Called by GraphView.addSeries so that data changes redraw that graph.
     */
    public void setGraph(GraphView graph) {
        mGraph = graph;
    }

    /**
     * Draws the series onto the graph's plot area, which the canvas is clipped to.
     */
    public abstract void draw(GraphView graph, Canvas canvas);
}
