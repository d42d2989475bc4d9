// Stand-in for the Google Maps class of the same name (the real library is not served): keeps the
// camera and the circles of one MapView and draws the circles plainly, without tiles or network.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Web-Mercator map: at zoom z the world is 256 * 2^z of the view's pixels wide, the camera target
 * is the centre of the view.
 */
public class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        /** Returns true if it handled the click, false to let the map move to the current location. */
        boolean onMyLocationButtonClick();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final double EARTH_CIRCUMFERENCE = 2.0 * Math.PI * 6378137.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Circle> mCircles = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener = null;
    private OnCameraIdleListener mCameraIdleListener = null;
    private OnCircleClickListener mCircleClickListener = null;
    private boolean mIdlePending = false;

    /** Calls the camera-idle listener once on the main looper, for any number of moves before it runs. */
    private final Runnable mIdleRunnable = new Runnable() {
        @Override
        public void run() {
            mIdlePending = false;
            if (mCameraIdleListener != null) {
                mCameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
        mMapView.mCircleLayer.postInvalidate();
        notifyCameraIdle();
    }

    /** Applies the update at once, without intermediate frames, then reports it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Camera updates are applied at once, so there is never an animation to stop. */
    public void stopAnimation() {
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, mCircles, mMapView.mCircleLayer);
        mCircles.add(circle);
        mMapView.mCircleLayer.postInvalidate();
        return circle;
    }

    /** Removes every circle. */
    public void clear() {
        // Only circles exist in this stub; the clear() of Maps also removes markers, polylines and
        // the other overlays.
        mCircles.clear();
        mMapView.mCircleLayer.postInvalidate();
    }

    /** Shows or hides the my-location button. */
    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here, unlike Maps, which throws SecurityException when this is
        // enabled without location permission.
        mMapView.mLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        mCircleClickListener = listener;
    }

    /** The visible region is the view's rectangle; it spans -180..180 when the view is wider than the world. */
    public Projection getProjection() {
        int width = mMapView.getWidth();
        int height = mMapView.getHeight();
        LatLng southwest = fromScreen(0, height);
        LatLng northeast = fromScreen(width, 0);
        if (width >= worldSize()) {
            southwest = new LatLng(southwest.latitude, -180.0);
            northeast = new LatLng(northeast.latitude, 180.0);
        }
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    void notifyCameraIdle() {
        if (!mIdlePending) {
            mIdlePending = true;
            mHandler.post(mIdleRunnable);
        }
    }

    /** Moves the camera so that the map follows a drag of (dx, dy) pixels. */
    void pan(float dx, float dy) {
        mCameraPosition = new CameraPosition(
                fromScreen(mMapView.getWidth() / 2.0 - dx, mMapView.getHeight() / 2.0 - dy), mCameraPosition.zoom);
        mMapView.mCircleLayer.invalidate();
    }

    /** Reports a tap to the circle-click listener: the topmost clickable circle under it, if any. */
    void tap(float x, float y) {
        List<Circle> circles = byZIndex();
        for (int i = circles.size() - 1; i >= 0; i--) {
            Circle circle = circles.get(i);
            PointF center = toScreen(circle.getCenter());
            if (circle.isClickable() && Math.hypot(x - center.x, y - center.y) <= radiusPixels(circle)) {
                if (mCircleClickListener != null) {
                    mCircleClickListener.onCircleClick(circle);
                }
                return;
            }
        }
    }

    /** Unless the listener handles the click, centres the camera on the newest known location. */
    void onMyLocationButtonClick() {
        if (mMyLocationButtonClickListener != null && mMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        // Takes the newest last known fix from LocationManager and jumps there, whereas Maps
        // animates to the location of its own my-location layer.
        LocationManager manager = (LocationManager) mMapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission no location is known.
        }
        if (newest != null) {
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(newest.getLatitude(), newest.getLongitude()), mCameraPosition.zoom)));
        }
    }

    /** Draws the circles from the lowest zIndex up: fill, then stroke. */
    void draw(Canvas canvas) {
        for (Circle circle : byZIndex()) {
            PointF center = toScreen(circle.getCenter());
            float radius = radiusPixels(circle);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(circle.getFillColor());
            canvas.drawCircle(center.x, center.y, radius, mPaint);
            if (circle.getStrokeWidth() > 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(circle.getStrokeWidth());
                mPaint.setColor(circle.getStrokeColor());
                canvas.drawCircle(center.x, center.y, radius, mPaint);
            }
        }
    }

    /** The circles by zIndex, equal ones in the order they were added (bottom first). */
    private List<Circle> byZIndex() {
        List<Circle> circles = new ArrayList<>(mCircles);
        Collections.sort(circles, new Comparator<Circle>() {
            @Override
            public int compare(Circle a, Circle b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return circles;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2.0, mCameraPosition.zoom);
    }

    /** Mercator y of a latitude as a fraction of the world height, 0 at the north edge. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    /** View position of a point, on the copy of the world nearest the camera. */
    private PointF toScreen(LatLng point) {
        double size = worldSize();
        double dx = (point.longitude - mCameraPosition.target.longitude) / 360.0;
        dx -= Math.floor(dx + 0.5);
        double dy = mercatorY(point.latitude) - mercatorY(mCameraPosition.target.latitude);
        return new PointF((float) (mMapView.getWidth() / 2.0 + dx * size),
                (float) (mMapView.getHeight() / 2.0 + dy * size));
    }

    private LatLng fromScreen(double x, double y) {
        double size = worldSize();
        double worldX = (mCameraPosition.target.longitude + 180.0) / 360.0 + (x - mMapView.getWidth() / 2.0) / size;
        double worldY = mercatorY(mCameraPosition.target.latitude) + (y - mMapView.getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY)))), worldX * 360.0 - 180.0);
    }

    /** Radius in pixels: metres over the ground length of one pixel at the circle's latitude. */
    private float radiusPixels(Circle circle) {
        return (float) (circle.getRadius() * worldSize()
                / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(circle.getCenter().latitude))));
    }
}
