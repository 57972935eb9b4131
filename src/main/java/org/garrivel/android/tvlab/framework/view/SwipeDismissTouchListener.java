/*
 * Tracks one touch gesture at a time: on down it records the start point and, if the callbacks
 * allow dismissal, starts a velocity tracker; moves past the slop that are mostly horizontal turn
 * into swiping, which shifts and fades the view; on up the view is either animated off and
 * reported dismissed, animated back, or the touch is reported as a tap. The gesture state is reset
 * at the end of each up or cancel.
 */
package org.garrivel.android.tvlab.framework.view;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import org.garrivel.android.tvlab.framework.anim.AnimatorListenerWrapper;

/**
 * Touch listener that lets the user swipe a view sideways off the screen to dismiss it. The
 * touches may come from another view (an overlay) than the one that moves. A touch that does not
 * move is reported as a single tap.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final View mView;
    private final Object mToken;
    private final Callbacks mCallbacks;
    /**
     * Starts at 1 and is read from the view on each touch while below 2, such as when the view had
     * no width yet.
     */
    private int mViewWidth = 1;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * Signed slop subtracted from the translation so the view starts moving from where swiping
     * began rather than jumping by the slop.
     */
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    /**
     * Current horizontal drag distance, added back to every event's location in onTouch.
     */
    private float mTranslationX;

    public interface Callbacks {

        /** Whether the view with this token may be dismissed. */
        boolean canDismiss(Object token);

        /** Called once the view has been swiped off. */
        void onDismiss(View view, Object token);

        /** Called for a touch that did not swipe. */
        void onSingleTap(View view);
    }

    public SwipeDismissTouchListener(View view, Object token, Callbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a clearly fast fling dismisses without a long
        // drag.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    @Override
    public boolean onTouch(View touchedView, MotionEvent motionEvent) {
        // offset by the translation so that the velocity is measured in screen terms
        motionEvent.offsetLocation(mTranslationX, 0);

        if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                mSwiping = false;
                // Without a tracker, later moves are ignored, so a view that cannot be dismissed
                // only gets tap detection.
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                // Returning true for every down keeps the rest of the gesture coming to this
                // listener.
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    if (isTap(motionEvent)) mCallbacks.onSingleTap(mView);
                    break;
                }

                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Dragged past half the width: e.g. width 400, a swipe of 250 to the right
                // dismisses to the right regardless of speed.
                if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    // a fling dismisses only in the direction of the swipe
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }

                // The view slides a full width out while fading, then is reset to its place and
                // full alpha before onDismiss is called.
                if (dismiss) {
                    mView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerWrapper() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Clears the listener so later animations of the view do not
                                    // call onDismiss again.
                                    mView.animate().setListener(null);
                                    mTranslationX = 0;
                                    mView.setTranslationX(0);
                                    mView.setAlpha(1);
                                    mCallbacks.onDismiss(mView, mToken);
                                }
                            });
                } else if (mSwiping) {
                    // cancel: back into place
                    mView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(mAnimationTime)
                            .setListener(null);
                } else if (isTap(motionEvent)) {
                    mCallbacks.onSingleTap(mView);
                }
                // Reset for the next gesture whatever the outcome.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationX = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                // A cancelled gesture always returns the view to place and full alpha.
                mView.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(mAnimationTime)
                        .setListener(null);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationX = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // Swiping starts once the horizontal move exceeds the slop and the vertical move
                // is under half of it; e.g. slop 16, dx 30, dy 10 starts it, dy 20 does not.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                }

                if (mSwiping) {
                    mTranslationX = deltaX;
                    // E.g. slop 16 and a drag of 40 puts the view at 24; alpha at deltaX 100 on a
                    // 400 wide view is 1 - 2*100/400 = 0.5, reaching 0 at half the width.
                    mView.setTranslationX(deltaX - mSwipingSlop);
                    // fade as the view goes off
                    mView.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Consumes moves while swiping; other moves fall through and return false.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Within the slop of the down point on both axes.
     */
    private boolean isTap(MotionEvent motionEvent) {
        return Math.abs(motionEvent.getRawX() - mDownX) <= mSlop
                && Math.abs(motionEvent.getRawY() - mDownY) <= mSlop;
    }
}
