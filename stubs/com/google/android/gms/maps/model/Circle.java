// Stand-in for the Google Maps class of the same name (the real library is not served).
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

/** A circle on a map, made by GoogleMap.addCircle. Not clickable until setClickable(true). */
public final class Circle {
    private final LatLng mCenter;
    private final double mRadius;
    private final int mFillColor;
    private final int mStrokeColor;
    private final float mStrokeWidth;
    private final float mZIndex;
    private boolean mClickable = false;
    private final Collection<Circle> mOwner;
    private final View mCanvas;

    /** owner is the map's circle list, canvas the view that draws it. */
    public Circle(CircleOptions options, Collection<Circle> owner, View canvas) {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
        mFillColor = options.getFillColor();
        mStrokeColor = options.getStrokeColor();
        mStrokeWidth = options.getStrokeWidth();
        mZIndex = options.getZIndex();
        mOwner = owner;
        mCanvas = canvas;
    }

    /** Takes the circle off its map. */
    public void remove() {
        mOwner.remove(this);
        mCanvas.postInvalidate();
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public float getZIndex() {
        return mZIndex;
    }
}
