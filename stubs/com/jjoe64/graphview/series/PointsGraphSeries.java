// Stand-in for the chart library's PointsGraphSeries, written from this project's calls.
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jjoe64.graphview.GraphView;

import java.util.List;

/**
 * Draws a marker of the chosen shape at each point.
 */
public class PointsGraphSeries<E extends DataPointInterface> extends Series<E> {
    /**
     * Marker shapes; RECTANGLE is a filled square centred on the point.
     */
    public enum Shape { RECTANGLE }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The library defaults to POINT; this stub has only RECTANGLE.
     */
    private Shape mShape = Shape.RECTANGLE;

    public PointsGraphSeries() {
        super(null);
    }

    public PointsGraphSeries(E[] data) {
        super(data);
    }

    public void setShape(Shape shape) {
        mShape = shape;
    }

    @Override
    public void draw(GraphView graph, Canvas canvas) {
        mPaint.setColor(getColor());
        mPaint.setStyle(Paint.Style.FILL);
        // Fixed 2.5 dp half size; the library's comes from setSize.
        float half = 2.5f * graph.getResources().getDisplayMetrics().density;
        List<E> data = getData();
        for (int i = 0; i < data.size(); ++i) {
            float x = graph.screenX(data.get(i).getX());
            float y = graph.screenY(data.get(i).getY());
            if (mShape == Shape.RECTANGLE) canvas.drawRect(x - half, y - half, x + half, y + half, mPaint);
        }
    }
}
