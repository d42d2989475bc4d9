// Stand-in for the chart library's GraphView, written from this project's calls.
package com.jjoe64.graphview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import java.util.ArrayList;

/**
 * A view that draws its series inside the viewport, with axis titles and a legend. A short touch
 * without a drag is passed as a tap on the nearest point to its series' listener; when the
 * viewport is scalable a drag scrolls and a pinch zooms the X axis.
 */
public class GraphView extends View {
    final ArrayList<Series<?>> mSeries = new ArrayList<>();
    private final Viewport mViewport = new Viewport(this);
    private final GridLabelRenderer mGridLabelRenderer = new GridLabelRenderer();
    private final LegendRenderer mLegendRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private final int mTextColor;
    private final int mTouchSlop;
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * The plot area in pixels and the viewport bounds it shows, as of the last draw or touch.
     */
    private final RectF mPlot = new RectF();
    private double mMinX, mWidthX, mMinY, mHeightY;
    private float mDownX, mDownY, mLastX;
    private boolean mMoved = false;

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        mLegendRenderer = new LegendRenderer(mTextSize);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        mTextColor = a.getColor(0, Color.GRAY);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        mViewport.scale(detector.getScaleFactor(),
                                (detector.getFocusX() - mPlot.left) / mPlot.width());
                        return true;
                    }
                });
    }

    public Viewport getViewport() {
        return mViewport;
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return mGridLabelRenderer;
    }

    public LegendRenderer getLegendRenderer() {
        return mLegendRenderer;
    }

    public void addSeries(Series<?> series) {
        series.setGraph(this);
        mSeries.add(series);
        invalidate();
    }

    public void removeAllSeries() {
        mSeries.clear();
        invalidate();
    }

    /**
     * Redraws with the current data and bounds; bounds are always taken afresh, so neither flag
     * changes anything.
     */
    public void onDataChanged(boolean keepLabelsSize, boolean keepViewport) {
        // The library honours both flags, keeping label sizes and the viewport; here they are
        // ignored.
        invalidate();
    }

    /**
     * Screen X of a data X in the plot area of the last draw or touch.
     */
    public float screenX(double x) {
        return (float) (mPlot.left + (x - mMinX) / mWidthX * mPlot.width());
    }

    /**
     * Screen Y of a data Y in the plot area of the last draw or touch.
     */
    public float screenY(double y) {
        return (float) (mPlot.bottom - (y - mMinY) / mHeightY * mPlot.height());
    }

    /**
     * The plot area leaves room for the vertical axis title on the left and the horizontal one
     * below.
     */
    private void updatePlot() {
        mPlot.set(getPaddingLeft() + mTextSize * 1.5f, getPaddingTop() + mTextSize / 2,
                getWidth() - getPaddingRight() - mTextSize / 2,
                getHeight() - getPaddingBottom() - mTextSize * 1.5f);
        mMinX = mViewport.getMinX(false);
        mWidthX = mViewport.getMaxX(false) - mMinX;
        mMinY = mViewport.getMinY();
        mHeightY = mViewport.getMaxY() - mMinY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updatePlot();
        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Only the two axis lines and the titles are drawn here; the library also draws grid lines
        // and numeric axis labels.
        canvas.drawLine(mPlot.left, mPlot.top, mPlot.left, mPlot.bottom, mPaint);
        canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, mPaint);
        if (mGridLabelRenderer.mHorizontalAxisTitle != null)
            canvas.drawText(mGridLabelRenderer.mHorizontalAxisTitle, mPlot.centerX(),
                    mPlot.bottom + mTextSize * 1.25f, mPaint);
        if (mGridLabelRenderer.mVerticalAxisTitle != null) {
            float x = getPaddingLeft() + mTextSize;
            canvas.save();
            canvas.rotate(-90, x, mPlot.centerY());
            canvas.drawText(mGridLabelRenderer.mVerticalAxisTitle, x, mPlot.centerY(), mPaint);
            canvas.restore();
        }

        canvas.save();
        canvas.clipRect(mPlot);
        for (Series<?> series : mSeries) series.draw(this, canvas);
        canvas.restore();

        // Legend: a colour square and the title of each titled series whose title is shown.
        ArrayList<Series<?>> listed = new ArrayList<>();
        for (Series<?> series : mSeries)
            if (series.getTitle() != null && series.getShowTitle()) listed.add(series);
        if (!mLegendRenderer.mVisible || listed.isEmpty()) return;
        float size = mLegendRenderer.getTextSize();
        float line = size * 1.3f;
        mPaint.setTextSize(size);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float textWidth = 0;
        for (Series<?> series : listed) textWidth = Math.max(textWidth, mPaint.measureText(series.getTitle()));
        float left = mPlot.left + mLegendRenderer.mFixedX;
        float top = mPlot.top + mLegendRenderer.mFixedY;
        mPaint.setColor(0xB0808080);
        canvas.drawRect(left, top, left + line * 1.5f + textWidth, top + line * (listed.size() + 0.5f), mPaint);
        for (int i = 0; i < listed.size(); ++i) {
            float y = top + line * (i + 0.5f);
            mPaint.setColor(listed.get(i).getColor());
            canvas.drawRect(left + line * 0.25f, y + line * 0.2f, left + line * 0.85f, y + line * 0.8f, mPaint);
            mPaint.setColor(mTextColor);
            canvas.drawText(listed.get(i).getTitle(), left + line, y + line * 0.75f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewport.mScalable) mScaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updatePlot();
                mDownX = mLastX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                // A scalable graph keeps its drags from an enclosing pager.
                if (mViewport.mScalable) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMoved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Drag on with the finger that stays down.
                mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) mMoved = true;
                if (mMoved && mViewport.mScalable && event.getPointerCount() == 1
                        && !mScaleGestureDetector.isInProgress())
                    mViewport.scroll((mLastX - event.getX()) / mPlot.width());
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) tap(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /**
     * Calls the listener of the series owning the point nearest on screen to (x, y), among the
     * points within the X range of series that have a listener.
     */
    private void tap(float x, float y) {
        updatePlot();
        Series<?> nearestSeries = null;
        DataPointInterface nearestPoint = null;
        double nearest = Double.MAX_VALUE;
        for (Series<?> series : mSeries) {
            if (series.getOnDataPointTapListener() == null) continue;
            for (DataPointInterface point : series.getData()) {
                if (point.getX() < mMinX || point.getX() > mMinX + mWidthX) continue;
                double distance = Math.hypot(screenX(point.getX()) - x, screenY(point.getY()) - y);
                if (distance < nearest) {
                    nearest = distance;
                    nearestSeries = series;
                    nearestPoint = point;
                }
            }
        }
        if (nearestSeries != null) nearestSeries.getOnDataPointTapListener().onTap(nearestSeries, nearestPoint);
    }
}
