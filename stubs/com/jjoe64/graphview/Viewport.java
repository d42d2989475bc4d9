// Stand-in for the chart library's Viewport, written from this project's calls.
package com.jjoe64.graphview;

import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

/**
 * The visible X and Y ranges. An axis whose bounds are not manual follows the data of all series.
 * When scalable, GraphView's drag and pinch gestures move and zoom the X range, and each change is
 * reported to the listener.
 */
public class Viewport {

    /**
     * Told the new X range after every scroll or zoom by the user (not after setMinX/setMaxX).
     */
    public interface OnXAxisBoundsChangedListener {
        enum Reason { SCROLL, SCALE }

        void onXAxisBoundsChanged(double minX, double maxX, Reason reason);
    }

    private final GraphView mGraph;
    private double mMinX = 0.0;
    private double mMaxX = 0.0;
    private double mMinY = 0.0;
    private double mMaxY = 0.0;
    private boolean mXAxisBoundsManual = false;
    private boolean mYAxisBoundsManual = false;
    boolean mScalable = false;
    private double mMinViewPortWidth = 0.0;
    private double mMaxViewPortWidth = Double.MAX_VALUE;
    private OnXAxisBoundsChangedListener mOnXAxisBoundsChangedListener = null;

    Viewport(GraphView graph) {
        mGraph = graph;
    }

    public void setXAxisBoundsManual(boolean manual) {
        mXAxisBoundsManual = manual;
        mGraph.invalidate();
    }

    public void setYAxisBoundsManual(boolean manual) {
        mYAxisBoundsManual = manual;
        mGraph.invalidate();
    }

    public void setMinX(double minX) {
        mMinX = minX;
        mGraph.invalidate();
    }

    public void setMaxX(double maxX) {
        mMaxX = maxX;
        mGraph.invalidate();
    }

    public void setMinY(double minY) {
        mMinY = minY;
        mGraph.invalidate();
    }

    public void setMaxY(double maxY) {
        mMaxY = maxY;
        mGraph.invalidate();
    }

    /**
     * Zooming never makes the X range narrower than this.
     */
    public void setMinViewPortWidth(double width) {
        mMinViewPortWidth = width;
    }

    /**
     * Zooming never makes the X range wider than this.
     */
    public void setMaxViewPortWidth(double width) {
        mMaxViewPortWidth = width;
    }

    public void setOnXAxisBoundsChangedListener(OnXAxisBoundsChangedListener listener) {
        mOnXAxisBoundsChangedListener = listener;
    }

    public void setScalable(boolean scalable) {
        mScalable = scalable;
    }

    /**
     * The current left edge, or with completeRange the smallest X of all data.
     */
    public double getMinX(boolean completeRange) {
        return completeRange || !mXAxisBoundsManual ? dataBound(true, true) : mMinX;
    }

    /**
     * The current right edge, or with completeRange the largest X of all data.
     */
    public double getMaxX(boolean completeRange) {
        return completeRange || !mXAxisBoundsManual ? dataBound(true, false) : mMaxX;
    }

    double getMinY() {
        return mYAxisBoundsManual ? mMinY : dataBound(false, true);
    }

    double getMaxY() {
        return mYAxisBoundsManual ? mMaxY : dataBound(false, false);
    }

    /**
     * Moves the X range by the given fraction of its width (positive moves right).
     */
    void scroll(double fraction) {
        double minX = getMinX(false);
        double width = getMaxX(false) - minX;
        setXByUser(minX + fraction * width, minX + (1.0 + fraction) * width,
                OnXAxisBoundsChangedListener.Reason.SCROLL);
    }

    /**
     * Divides the X width by factor, clamped to the min/max widths, keeping the X at focusFraction
     * of the width in place.
     */
    void scale(double factor, double focusFraction) {
        double minX = getMinX(false);
        double width = getMaxX(false) - minX;
        double newWidth = Math.max(mMinViewPortWidth, Math.min(mMaxViewPortWidth, width / factor));
        double newMinX = minX + focusFraction * (width - newWidth);
        setXByUser(newMinX, newMinX + newWidth, OnXAxisBoundsChangedListener.Reason.SCALE);
    }

    private void setXByUser(double minX, double maxX, OnXAxisBoundsChangedListener.Reason reason) {
        mXAxisBoundsManual = true;
        mMinX = minX;
        mMaxX = maxX;
        mGraph.invalidate();
        if (mOnXAxisBoundsChangedListener != null)
            mOnXAxisBoundsChangedListener.onXAxisBoundsChanged(minX, maxX, reason);
    }

    /**
     * Smallest or largest X or Y over the points of all series; 0 without points.
     */
    private double dataBound(boolean isX, boolean isMin) {
        double bound = isMin ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        for (Series<?> series : mGraph.mSeries) {
            for (DataPointInterface point : series.getData()) {
                double v = isX ? point.getX() : point.getY();
                bound = isMin ? Math.min(bound, v) : Math.max(bound, v);
            }
        }
        return Double.isInfinite(bound) ? 0.0 : bound;
    }
}
