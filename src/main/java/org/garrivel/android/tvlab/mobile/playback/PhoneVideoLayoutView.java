package org.garrivel.android.tvlab.mobile.playback;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;

/**
 * Applies the hidden, embedded, floating and full-screen video layouts to the draggable container.
 * Each init method resets the full set of size, rule and margin params, so the result does not
 * depend on the state it came from.
 */
public class PhoneVideoLayoutView extends MvpBaseView implements PhoneVideoLayoutContract.View {

    private static final int WIDTH_FLOATING_DP = 256;
    private static final int HEIGHT_FLOATING_DP = 144;
    private static final int END_MARGIN_FLOATING_DP = 16;
    private static final int BOTTOM_MARGIN_FLOATING_DP = 64;

    /**
     * Expose the layout view dependencies.
     */
    public static class VideoLayout {

        /** The root view, whose background is toggled during video layout transformations. */
        ViewGroup root;

        /** The view to be manipulated during video layout transformations. */
        ViewGroup draggable;
        /** The view (if any) containing business data, to be hidden or shown during video layout transformations. */
        ViewGroup data;
        /** An optional view overlaying the video surface, intercepting user interaction events. */
        View gestureOverlay;

        public VideoLayout(ViewGroup root, ViewGroup draggable, ViewGroup data, View gestureOverlay) {
            this.root = root;
            this.draggable = draggable;
            this.data = data;
            this.gestureOverlay = gestureOverlay;
        }
    }

    /**
     * The dimensions of the smaller (portrait) orientation of the device in pixels.
     */
    private final int mPortraitWidthPx;

    /**
     * The dimensions of the bigger (landscape) orientation of the device in pixels.
     */
    private final int mPortraitHeightPx;

    /**
     * The size of the floating video page in pixels.
     */
    private final Point mFloatingSize;
    /**
     * Floating-mode end margin (x) and bottom margin (y), in pixels.
     */
    private final Point mFloatingMargin;

    private final Fragment mFragment;
    private final VideoLayout mLayout;

    private final PhoneVideoLayoutContract.Presenter mPresenter;

    private final PhoneVideoLayoutContract.Playback mPlayback;

    public PhoneVideoLayoutView(Fragment fragment, VideoLayout layout,
                                PhoneVideoLayoutContract.Presenter presenter,
                                PhoneVideoLayoutContract.Playback playback) {
        super(fragment.getContext());

        mFragment = fragment;
        mLayout = layout;
        mPresenter = presenter;
        mPlayback = playback;

        // Read once at construction. The min/max below give the same pair whether the device is
        // portrait or landscape at that moment: 1080x1920 and 1920x1080 both yield 1080 and 1920.
        final int width = mContext.getResources().getDisplayMetrics().widthPixels;
        final int height = mContext.getResources().getDisplayMetrics().heightPixels;
        mPortraitWidthPx = Math.min(width, height);
        mPortraitHeightPx = Math.max(width, height);

        // 256x144 dp keeps the same 16:9 ratio as the embedded height.
        mFloatingSize = new Point(Utils.dpToPx(mContext, WIDTH_FLOATING_DP), Utils.dpToPx(mContext, HEIGHT_FLOATING_DP));
        mFloatingMargin = new Point(Utils.dpToPx(mContext, END_MARGIN_FLOATING_DP), Utils.dpToPx(mContext, BOTTOM_MARGIN_FLOATING_DP));
    }

    /*
     * Initializations.
     */

    @Override
    public void initHidden() {

        // A detached fragment has no activity and so no fragment manager to hide it through.
        if (mFragment.getActivity() == null) {
            return;
        }

        mFragment.getActivity().getSupportFragmentManager().beginTransaction().
                hide(mFragment).
                commit();
    }

    @Override
    public void initEmbedded() {

        // Brings back the data section and app background that floating and full screen clear.
        restoreDataSection();

        // Change the base layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout.draggable.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 16:9 of the short display side, so the embedded height is the same in either
        // orientation. For example, 1080 px gives 607.5, rounded to 608.
        layoutParams.height = Math.round(mPortraitWidthPx * 9f / 16f);
        // Remove the bottom rule if we come from the floating mode.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Remove the right rule and margin if we come from the floating mode.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Without this reset, the floating margins would carry over into this layout.
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        mLayout.draggable.setLayoutParams(layoutParams);

        // Reports real pixels rather than MATCH_PARENT (-1), so the playback receives usable
        // dimensions.
        mPlayback.onEmbeddedPresentation(mPortraitWidthPx, layoutParams.height);

        // Embedded mode enables the single-touch listener, floating mode the gesture listener, and
        // full screen disables the gesture listener.
        mPresenter.toggleSingleTouchListener(true);
    }

    @Override
    public void initFloating() {

        collapseDataSection();

        // Change the base layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout.draggable.getLayoutParams();

        layoutParams.width = mFloatingSize.x;
        layoutParams.height = mFloatingSize.y;
        // Set the bottom rule and margin.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Set the right rule and margin.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = mFloatingMargin.x;
        layoutParams.bottomMargin = mFloatingMargin.y;

        mLayout.draggable.setLayoutParams(layoutParams);

        mPlayback.onFloatingPresentation(layoutParams.width, layoutParams.height);

        mPresenter.toggleGestureListener(true);
    }

    @Override
    public void initFullScreen() {

        collapseDataSection();

        // Change the base layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout.draggable.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Remove the bottom rule if we come from the floating mode.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Remove the right rule and margin if we come from the floating mode.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        mLayout.draggable.setLayoutParams(layoutParams);

        // Full screen is always reported landscape-shaped: long side as width, short side as
        // height.
        mPlayback.onFullScreenPresentation(mPortraitHeightPx, mPortraitWidthPx);

        mPresenter.toggleGestureListener(false);
    }

    /*
     * Transitions from the 'hidden' state.
     */

    @Override
    public void hiddenToEmbedded() {

        if (mFragment.getActivity() == null) {
            return;
        }

        // toHidden leaves the view GONE, so it must be made visible again before the layout is
        // applied. The layout is set before the fragment is shown, so the fade-in starts in the
        // target layout. The same applies to the other two transitions from hidden.
        mLayout.draggable.setVisibility(View.VISIBLE);

        initEmbedded();

        mFragment.getActivity().getSupportFragmentManager().beginTransaction().
            setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).
            show(mFragment).
            commit();
    }

    @Override
    public void hiddenToFloating() {

        if (mFragment.getActivity() == null) {
            return;
        }

        mLayout.draggable.setVisibility(View.VISIBLE);

        initFloating();

        mFragment.getActivity().getSupportFragmentManager().beginTransaction().
            setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).
            show(mFragment).
            commit();
    }

    @Override
    public void hiddenToFullScreen() {

        if (mFragment.getActivity() == null) {
            return;
        }

        mLayout.draggable.setVisibility(View.VISIBLE);

        initFullScreen();

        mFragment.getActivity().getSupportFragmentManager().beginTransaction().
            setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).
            show(mFragment).
            commit();
    }

    /*
     * Transitions from the 'embedded' state.
     */

    @Override
    public void embeddedToFullScreen() {
        initFullScreen();
    }

    @Override
    public void embeddedToFloating() {
        initFloating();
    }

    @Override
    public void embeddedToHidden() {
        toHidden();
    }

    /*
     * Transitions from the 'floating' state.
     */

    @Override
    public void floatingPortraitToEmbedded() {
        initEmbedded();
    }

    /**
     * Floating size is fixed in dp and anchored bottom-right, so rotation needs no layout change.
     */
    @Override
    public void floatingLandscapeToPortrait() {
        // NOP.
    }

    @Override
    public void floatingPortraitToLandscape() {
        // NOP.
    }

    @Override
    public void floatingToHidden() {
        toHidden();
    }

    @Override
    public void floatingLandscapeToFullScreen() {
        initFullScreen();
    }

    /*
     * Transitions from the 'fullScreen' state.
     */

    @Override
    public void fullScreenToEmbedded() {
        initEmbedded();
    }

    @Override
    public void fullScreenToFloatingLandscape() {
        initFloating();
    }

    @Override
    public void fullScreenToHidden() {
        toHidden();
    }

    /*
     * Utilities.
     */

    private void collapseDataSection() {

        // The data view is optional. The root background is cleared in either case.
        if (mLayout.data != null) {
            mLayout.data.setVisibility(View.GONE);
        }

        // Make the video window the only visible.
        mLayout.root.setBackgroundColor(Color.TRANSPARENT);
    }

    private void restoreDataSection() {

        // Without a context the colour cannot be resolved. In that case the data section also
        // stays as it is.
        if (mFragment.getContext() != null) {

            // Reset the app background.
            mLayout.root.setBackgroundColor(
                ContextCompat.getColor(mFragment.getContext(), R.color.appWindowBackground));

            if (mLayout.data != null) {
                mLayout.data.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Playback, listeners and view visibility are always switched off. Only the fragment hide is
     * skipped when there is no activity.
     */
    private void toHidden() {

        mPlayback.onHiddenPresentation();

        mPresenter.toggleGestureListener(false);

        mLayout.draggable.setVisibility(View.GONE);

        if (mFragment.getActivity() == null) {
            return;
        }

        mFragment.getActivity().getSupportFragmentManager().beginTransaction().
            setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).
            hide(mFragment).
            commit();
    }

    /*
     * Getters.
     */

    @Override
    public void showVideoControls() {
        mPlayback.showControls();
    }

    @Override
    public View getDraggableView() {
        return mLayout.draggable;
    }

    @Override
    public View getTouchOverlay() {
        return mLayout.gestureOverlay;
    }

    @Override
    public Point getVideoContainerSize() {
        // The current laid-out size. It is 0x0 before the first layout pass.
        return new Point(mLayout.draggable.getWidth(), mLayout.draggable.getHeight());
    }
}
