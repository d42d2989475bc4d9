// Stand-in for the chart library's DataPoint, written from this project's calls.
package com.jjoe64.graphview.series;

/**
 * An immutable (x, y) pair.
 */
public class DataPoint implements DataPointInterface {
    private final double mX;
    private final double mY;

    public DataPoint(double x, double y) {
        mX = x;
        mY = y;
    }

    @Override
    public double getX() {
        return mX;
    }

    @Override
    public double getY() {
        return mY;
    }
}
