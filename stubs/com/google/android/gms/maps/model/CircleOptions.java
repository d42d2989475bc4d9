// Stand-in for the Google Maps class of the same name (the real library is not served).
package com.google.android.gms.maps.model;

import android.graphics.Color;

/** Describes a circle for GoogleMap.addCircle: centre, radius in metres, colours, stroke width in pixels, zIndex. */
public final class CircleOptions {
    private LatLng mCenter;
    private double mRadius = 0;
    private int mFillColor = Color.TRANSPARENT;
    private int mStrokeColor = Color.BLACK;
    private float mStrokeWidth = 10;
    private float mZIndex = 0;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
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
