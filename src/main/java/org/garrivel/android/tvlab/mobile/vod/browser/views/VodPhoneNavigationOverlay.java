/*
 * Watches touches on their way to its children and claims a gesture only when a listener is set
 * and the move passes the touch slop more horizontally than vertically. onInterceptTouchEvent
 * makes that decision and records the down point. After it returns true, onTouchEvent sends the
 * listener the move deltas and, on release, the fling velocity followed by the total distance. A
 * cancel stops scrolling and finalizes with zero. Both methods share one VelocityTracker, which is
 * recycled when a handled gesture ends.
 */
package org.garrivel.android.tvlab.mobile.vod.browser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lies over the units pager (as its parent) and turns horizontal drags into page scrolling calls
 * of its listener. Taps and vertical drags are not intercepted, so they reach the tiles below.
 */
public class VodPhoneNavigationOverlay extends FrameLayout {

    public interface Listener {

        void flingPage(float velocityX);

        /**
         * dX is the finger move since the last call; a positive dX goes back.
         */
        void scrollPageBy(float dX);

        void stopPageScrolling();

        /**
         * dX is the whole drag; a negative dX advances.
         */
        void finalizePageScrolling(float dX);
    }

    private final int mTouchSlop;
    private Listener mListener;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;

    public VodPhoneNavigationOverlay(Context context) {
        this(context, null);
    }

    public VodPhoneNavigationOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodPhoneNavigationOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLastX = mDownX;
                mDragging = false;
                trackVelocity(event, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event, false);
                float dX = event.getX() - mDownX;
                float dY = event.getY() - mDownY;
                // A drag becomes ours once it is past the slop and more horizontal than vertical.
                if (!mDragging && Math.abs(dX) > mTouchSlop && Math.abs(dX) > Math.abs(dY)) {
                    mDragging = true;
                    // Restarting mLastX here keeps the slop already travelled out of the first
                    // delta. Example: down at x=100, claimed at x=130, next move at x=140 scrolls
                    // by 10, not 40.
                    mLastX = event.getX();
                    // Keeps ancestors from taking the gesture back once the overlay has claimed
                    // it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent. Without a listener nothing
        // is intercepted, so children keep receiving every event.
        return mDragging && mListener != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = mDownX;
                trackVelocity(event, true);
                // Returning true here claims the gesture directly, so its moves come straight to
                // this method without the slop test.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event, false);
                mListener.scrollPageBy(event.getX() - mLastX);
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(event, false);
                // A unit of 1000 makes getXVelocity report pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                mListener.flingPage(mVelocityTracker.getXVelocity());
                // This call follows the fling and takes the distance from the down point. Example:
                // down at 300 and up at 120 gives -180.
                mListener.finalizePageScrolling(event.getX() - mDownX);
                releaseVelocityTracker();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mListener.stopPageScrolling();
                mListener.finalizePageScrolling(0);
                releaseVelocityTracker();
                mDragging = false;
                return true;
        }
        return false;
    }

    /**
     * Obtains the tracker lazily. Restart clears samples left by an earlier gesture that never
     * reached release, such as one that was not claimed.
     */
    private void trackVelocity(MotionEvent event, boolean restart) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
