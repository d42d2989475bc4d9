package net.sf.zalvetro.rxmonitor;

import com.google.android.gms.maps.model.CircleOptions;

/**
 * Keeps a stroke color next to the circle options so it can be read back on its own.
 */
public class CircleOptionsColor {
    private CircleOptions mCircleOptions;
    private int           mStrokeColor;

    public CircleOptionsColor(CircleOptions circleOptions, int strokeColor) {
        mCircleOptions = circleOptions;
        mStrokeColor = strokeColor;
    }

    public CircleOptions getCircleOptions() {
        return mCircleOptions;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

}
