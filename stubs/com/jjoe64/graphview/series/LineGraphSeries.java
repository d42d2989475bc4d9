// Stand-in for the chart library's LineGraphSeries, written from this project's calls.
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.jjoe64.graphview.GraphView;

import java.util.List;

/**
 * Joins consecutive points with straight lines, except points further apart in X than the
 * maximum separation.
 */
public class LineGraphSeries<E extends DataPointInterface> extends Series<E> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mThickness = 5;
    private boolean mDrawAsPath = false;
    private double mMaxSeparateX = Double.POSITIVE_INFINITY;

    public LineGraphSeries() {
        super(null);
    }

    public LineGraphSeries(E[] data) {
        super(data);
    }

    /**
     * Line width in pixels.
     */
    public void setThickness(int thickness) {
        mThickness = thickness;
    }

    /**
     * true draws the lines as one Path, false as separate segments; both look the same.
     */
    public void setDrawAsPath(boolean drawAsPath) {
        mDrawAsPath = drawAsPath;
    }

    /**
     * Consecutive points further apart in X than this are not joined.
     */
    public void setMaxSeparateX(double maxSeparateX) {
        mMaxSeparateX = maxSeparateX;
    }

    @Override
    public void draw(GraphView graph, Canvas canvas) {
        mPaint.setColor(getColor());
        mPaint.setStrokeWidth(mThickness);
        mPaint.setStyle(Paint.Style.STROKE);
        Rect clip = canvas.getClipBounds();
        Path path = mDrawAsPath ? new Path() : null;
        List<E> data = getData();
        for (int i = 1; i < data.size(); ++i) {
            E from = data.get(i - 1);
            E to = data.get(i);
            if (to.getX() - from.getX() > mMaxSeparateX) continue;
            float x0 = graph.screenX(from.getX());
            float x1 = graph.screenX(to.getX());
            // Segments wholly left or right of the plot area are skipped.
            if ((x0 < clip.left && x1 < clip.left) || (x0 > clip.right && x1 > clip.right)) continue;
            float y0 = graph.screenY(from.getY());
            float y1 = graph.screenY(to.getY());
            if (path == null) {
                canvas.drawLine(x0, y0, x1, y1, mPaint);
            } else {
                path.moveTo(x0, y0);
                path.lineTo(x1, y1);
            }
        }
        if (path != null) canvas.drawPath(path, mPaint);
    }
}
