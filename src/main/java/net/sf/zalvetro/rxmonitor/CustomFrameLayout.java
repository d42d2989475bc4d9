/*
 * Watches every touch event passing through the frame and calls one registered callback the first
 * time, in each gesture, that the first pointer strays farther than the system touch slop from
 * where it went down. A down event resets the origin and the per-gesture flag, and move events are
 * measured against that origin. Every event is then handed on through the frame's normal dispatch,
 * whether or not a drag was reported.
 */
package net.sf.zalvetro.rxmonitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame laid over the map that tells its IDragCallback when the user starts dragging. It only
 * watches the touch stream: every event still goes on to the children, so the map stays draggable.
 * The map must be a child of this frame, since a frame without a touched child sees no moves.
 */
public class CustomFrameLayout extends FrameLayout
{
    /**
     * Single-method callback, called on the UI thread from dispatchTouchEvent.
     */
    public interface IDragCallback
    {
        void onDrag();
    }

    /**
     * Scaled touch slop in pixels, read once from the context's ViewConfiguration; a straight-line
     * distance at or below it is not yet a drag.
     */
    private final int mTouchSlop;
    private IDragCallback mDragCallback;
    private float mDownX;
    private float mDownY;
    /**
     * Set on the first move past the slop and cleared on each down, so onDrag fires at most once
     * per gesture.
     */
    private boolean mDragging;

    public CustomFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragListener(IDragCallback callback)
    {
        mDragCallback = callback;
    }

    /**
     * Reports a drag once per gesture, when the first finger moves beyond the touch slop.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance, e.g. 6 px right and 8 px down gives 10 px, which counts
                // only when the slop is under 10.
                if (!mDragging && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop)
                {
                    mDragging = true;
                    if (mDragCallback != null)
                        mDragCallback.onDrag();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
