// Stand-in for the Google Maps class of the same name (the real library is not served): a plain
// view holding one GoogleMap, its circle layer and its my-location button.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A drag pans the camera and ends with camera idle; a tap goes to the circles. The my-location
 * button (id 2) sits in a container with id 1.
 */
public class MapView extends FrameLayout {

    final View mCircleLayer;
    final ImageButton mLocationButton;
    private final GoogleMap mMap;
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private final int mTouchSlop;
    private float mLastX;
    private float mLastY;
    private boolean mDragging = false;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMap = new GoogleMap(this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(0xFFE8E8E8);

        mCircleLayer = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                mMap.draw(canvas);
            }
        };
        addView(mCircleLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        FrameLayout container = new FrameLayout(context);
        container.setId(1);
        mLocationButton = new ImageButton(context);
        mLocationButton.setId(2);
        mLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        mLocationButton.setBackgroundColor(Color.WHITE);
        mLocationButton.setVisibility(GONE);
        mLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.onMyLocationButtonClick();
            }
        });
        int size = (int) (40 * density);
        int margin = (int) (12 * density);
        LayoutParams buttonParams = new LayoutParams(size, size);
        buttonParams.setMargins(margin, margin, margin, margin);
        container.addView(mLocationButton, buttonParams);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /** Hands the map to the callback now if the view is attached, otherwise once it is. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (isAttachedToWindow()) {
            callback.onMapReady(mMap);
        } else {
            mPendingCallbacks.add(callback);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mPendingCallbacks.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    List<OnMapReadyCallback> callbacks = new ArrayList<>(mPendingCallbacks);
                    mPendingCallbacks.clear();
                    for (OnMapReadyCallback callback : callbacks) {
                        callback.onMapReady(mMap);
                    }
                }
            });
        }
    }

    // Lifecycle calls forwarded by the host. Without tiles or location updates there is nothing
    // to start, stop or release, except callbacks still waiting for the map.

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * The MapView of Maps shows a map only once onCreate and the later lifecycle calls are
     * forwarded to it; this one draws and hands out its map without any of them.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        mPendingCallbacks.clear();
    }

    /**
     * Only drag and tap are recognised, so pinch and double tap leave the zoom unchanged, unlike
     * Maps, which zooms on both.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                if (mDragging || Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    mMap.pan(dx, dy);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.notifyCameraIdle();
                } else {
                    mMap.tap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mMap.notifyCameraIdle();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
