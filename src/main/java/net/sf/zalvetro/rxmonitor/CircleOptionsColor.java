package net.sf.zalvetro.rxmonitor;

import com.google.android.gms.maps.model.CircleOptions;

/**
 * Keeps the circle's fill colour, before any fading, next to the circle options so it can be
 * read back on its own.
 */
public class CircleOptionsColor {
    private CircleOptions mCircleOptions;
    private int           mFillColor;

    public CircleOptionsColor(CircleOptions circleOptions, int fillColor) {
        mCircleOptions = circleOptions;
        mFillColor = fillColor;
    }

    public CircleOptions getCircleOptions() {
        return mCircleOptions;
    }

    public int getFillColor() {
        return mFillColor;
    }

}
