/*
 * Watches every touch passing to its children and, once a move goes farther sideways than the slop
 * and more than vertically, intercepts the rest of the gesture. From then on onTouchEvent reports
 * each move's x change to the listener as a scroll, and on release either flings with the measured
 * velocity or finalizes with the total distance from the down point. The down point, last x, drag
 * flag and velocity tracker are shared by both paths and reset at each down and after each up or
 * cancel.
 */
package org.garrivel.android.tvlab.framework.view.accordion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Horizontal row holding the accordion's pane docks (their widths are weights). It takes over
 * horizontal drags from its children and turns them into scene scrolling for its listener: each
 * move scrolls by the distance moved (negative = towards the next pane), and on release a fast
 * gesture flings the scene, a slow one is finalized.
 */
public class AccordionGestureOverlay extends LinearLayout {

    public interface Listener {

        /** @param distance pixels moved since the last call; negative towards the next pane */
        void scrollSceneBy(float distance);

        /** @param velocity horizontal velocity in pixels per second */
        void flingScene(float velocity);

        /**
         * Called on release or cancel of a drag, before flingScene or finalizeSceneScrolling.
         */
        void stopSceneScrolling();

        /** @param distance the whole horizontal distance of the gesture */
        void finalizeSceneScrolling(float distance);
    }

    /**
     * May stay null; events are then consumed without being reported.
     */
    private Listener mListener;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mIsDragging;

    public AccordionGestureOverlay(Context context) {
        this(context, null);
    }

    public AccordionGestureOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Children still get the down; tracking starts here so a later intercept knows
                // where the gesture began.
                startTracking(event);
                return false;

            case MotionEvent.ACTION_MOVE:
                trackMovement(event);
                if (!mIsDragging && isHorizontalDrag(event)) {
                    mIsDragging = true;
                    // Scrolling is measured from here, so the slop already crossed is not reported
                    // as a scroll.
                    mLastX = event.getX();
                }
                // True steals the rest of the gesture from the child, which receives a cancel, and
                // sends it to onTouchEvent.
                return mIsDragging;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // no child took the touch: the overlay follows it from the start
                startTracking(event);
                return true;

            case MotionEvent.ACTION_MOVE:
                trackMovement(event);
                // On this path mLastX is still the down x, so the first scroll includes the slop
                // crossed.
                if (!mIsDragging && isHorizontalDrag(event)) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    // E.g. last x 300 and now 280 reports -20, towards the next pane.
                    float distance = event.getX() - mLastX;
                    mLastX = event.getX();
                    if (distance != 0 && mListener != null) mListener.scrollSceneBy(distance);
                }
                return true;

            case MotionEvent.ACTION_UP:
                trackMovement(event);
                if (mIsDragging && mListener != null) {
                    mListener.stopSceneScrolling();
                    // Pixels per second, as the listener expects; trackMovement above ensures the
                    // tracker exists.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mListener.flingScene(velocity);
                    } else {
                        // E.g. down at 500, up at 380: finalized with -120.
                        mListener.finalizeSceneScrolling(event.getX() - mDownX);
                    }
                }
                stopTracking();
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging && mListener != null) {
                    mListener.stopSceneScrolling();
                    // A cancel never flings; it finalizes with the distance so far.
                    mListener.finalizeSceneScrolling(event.getX() - mDownX);
                }
                stopTracking();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startTracking(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mLastX = mDownX;
        mIsDragging = false;
        // Recycles a tracker left over from a gesture that never got an up or cancel.
        if (mVelocityTracker != null) mVelocityTracker.recycle();
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
    }

    private void trackMovement(MotionEvent event) {
        // Creates a tracker if a move arrives without a prior down.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void stopTracking() {
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private boolean isHorizontalDrag(MotionEvent event) {
        float dx = Math.abs(event.getX() - mDownX);
        float dy = Math.abs(event.getY() - mDownY);
        // E.g. slop 8: dx 12 with dy 5 is a horizontal drag, dx 12 with dy 15 is not.
        return dx > mTouchSlop && dx > dy;
    }
}
