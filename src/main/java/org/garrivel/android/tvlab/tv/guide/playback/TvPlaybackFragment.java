/*
 * Hosts the TV guide's full-screen video and passes everything to a TvPlaybackPresenter: lifecycle
 * calls, remote control keys handed in by the activity, and event bus messages about playback
 * requests, program selection and the screen turning on. The presenter draws back through the
 * inner MvpPlaybackView, which writes into the views bound in onCreateView. Those views cover
 * toasts, overlays, the bottom sheet, the audio track menu, the password dialog and the video's
 * size for the chosen aspect ratio. The focus flag set by onFocusReceived and onFocusReleased
 * gates key handling and the bottom sheet. The presenter and views exist from onCreateView to
 * onDestroyView, and bus events arrive only between onStart and onStop.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.domain.event.ScreenOnEvent;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.schedule.TvProgramSelectedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The background video of the TV guide. It lies under the guide panes; while the guide is hidden
 * it has the focus and gets the keys first. Playback requests come as TvProgramPlaybackEvent: the
 * guide's requests (program.TvProgramPlaybackEvent) start the playback and bring the video to the
 * foreground, while the events the presenter posts about the playback it already started only
 * update what is shown, so that each request fetches its stream once.
 */
public class TvPlaybackFragment extends Fragment {

    public static final String TAG = "TvPlaybackFragment";

    /**
     * Seconds the bottom sheet stays up after showBottomSheet(true); it is converted to 5000 ms
     * when the hide is posted.
     */
    private static final long BOTTOM_SHEET_TIMEOUT_SECONDS = 5;

    /**
     * Implemented by the host activity: the video asks to go under the guide or over it.
     */
    public interface Listener {
        void onPlaybackRequestsBackground();

        void onPlaybackRequestsForeground();
    }

    /**
     * Bound by ButterKnife in onCreateView and released through the unbinder in onDestroyView; the
     * presenter is given the video view and the stats container when it is built.
     */
    VideoViewExtended mVideoView;
    TextView mMessageView;
    TextView mTransitMessageView;
    ViewGroup mPlaybackControllerAnchor;
    ViewGroup mBottomSheet;
    ViewGroup mPlayerStatsDisplay;
    View mPopupMenuAnchor;
    TextView mMessageOverlayView;
    ProgressModalView mProgressIndicator;
    View mLivePlayerHelpOverlay;
    View mArchivePlayerHelpOverlay;

    private Unbinder mUnbinder;
    private TvPlaybackContract.Presenter mPresenter;
    private TvGuideContext mTvContext;
    /**
     * True between onFocusReceived and onFocusReleased; while it is false, handleKeyEvent and
     * handleKeyLongPress return false so keys go elsewhere, and showBottomSheet hides the sheet
     * instead of showing it.
     */
    private boolean mHasFocus = false;

    /**
     * Each hide task is a single kept instance so that removeCallbacks can cancel a pending hide
     * before a new one is posted; each one checks its field for null, so a run with no bound view
     * does nothing.
     */
    private final Runnable mHideMessageTask = () -> {
        if (mMessageView != null) mMessageView.setVisibility(View.GONE);
    };
    private final Runnable mHideTransitMessageTask = () -> {
        if (mTransitMessageView != null) mTransitMessageView.setVisibility(View.GONE);
    };
    private final Runnable mHideMessageOverlayTask = () -> {
        if (mMessageOverlayView != null) mMessageOverlayView.setVisibility(View.GONE);
    };
    private final Runnable mHideBottomSheetTask = () -> {
        if (mBottomSheet != null) mBottomSheet.setVisibility(View.GONE);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tv_playback_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // The shared guide context holds the current channel, playback program and seek position;
        // the bus handlers write these and the bottom sheet reads them.
        mTvContext = App.getComponent().getTvGuideContext();

        // A click anywhere on either help overlay dismisses that overlay.
        mLivePlayerHelpOverlay.setOnClickListener(v -> v.setVisibility(View.GONE));
        mArchivePlayerHelpOverlay.setOnClickListener(v -> v.setVisibility(View.GONE));

        // The presenter is built after binding because it receives the bound video view and stats
        // container, and it draws through an MvpPlaybackView that reads the same fields.
        mPresenter = new TvPlaybackPresenter(getContext(), new MvpPlaybackView(getContext()),
                mVideoView, mPlayerStatsDisplay);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration on start and unregistration on stop mean the @Subscribe handlers run only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    /**
     * The presenter stops the stream on pause, so it is started again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // start() runs before onResume() on every resume, not only the first one.
        mPresenter.start();
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregistering before stopping the presenter keeps bus events from reaching a presenter
        // that is already stopped.
        EventBus.getDefault().unregister(this);
        mPresenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed while the views are still bound. Pending hide tasks are
        // cancelled next, and the bindings are released only after that.
        mPresenter.onDestroy();
        if (mVideoView != null) {
            mVideoView.removeCallbacks(mHideMessageTask);
            mVideoView.removeCallbacks(mHideTransitMessageTask);
            mVideoView.removeCallbacks(mHideMessageOverlayTask);
            mVideoView.removeCallbacks(mHideBottomSheetTask);
        }
        if (mUnbinder != null) mUnbinder.unbind();
        super.onDestroyView();
    }

    public void onFocusReceived() {
        // The flag is set before the presenter is told, so a bottom sheet the presenter shows in
        // response already sees the focus.
        mHasFocus = true;
        if (mPresenter != null) mPresenter.onFocusReceived();
    }

    public void onFocusReleased() {
        // Clearing the flag first means a bottom sheet the presenter shows in response is hidden
        // rather than shown.
        mHasFocus = false;
        if (mPresenter != null) mPresenter.onFocusReleased();
    }

    void onRegetClicked() {
        // Unlike the focus methods, this has no null check on the presenter, so it needs the view
        // to have been created.
        mPresenter.regetVideoUrl();
    }

    void onRestartClicked() {
        mPresenter.restartVideo();
    }

    /**
     * Keys reach the video only while it has the focus (the guide is hidden). The archive controls
     * see them first. Digits are left to the activity, which opens the channel number input.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Without focus, or before onCreateView, the key is declined so the activity or the guide
        // can handle it.
        if (!mHasFocus || mPresenter == null) return false;
        int action = event.getAction();

        // The presenter's video controls see the key first; if they consume it, none of the
        // mappings below apply.
        if (mPresenter.handleVideoControllerEvent(keyCode, event)) return true;

        switch (keyCode) {
            // Channel and side keys act on the press, so a held key keeps stepping. One press plus
            // two repeats gives three ACTION_DOWN events and three onChannelForward calls, and the
            // final ACTION_UP returns true without a call so the release does not leak to the
            // activity.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (action == KeyEvent.ACTION_DOWN) mPresenter.onChannelForward();
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (action == KeyEvent.ACTION_DOWN) mPresenter.onChannelBackward();
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) mPresenter.onActivation(keyCode);
                return true;

            // These remaining keys act on the release, once per press, and their ACTION_DOWN is
            // consumed with no effect.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (action == KeyEvent.ACTION_UP) mPresenter.onAction();
                return true;

            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) mPresenter.onReturnBack();
                return true;

            case KeyEvent.KEYCODE_MENU:
                if (action == KeyEvent.ACTION_UP) mPresenter.openTrackSelectMenu();
                return true;

            case KeyEvent.KEYCODE_INFO:
                if (action == KeyEvent.ACTION_UP) mPresenter.showVideoControls();
                return true;

            case KeyEvent.KEYCODE_DEL:
                if (action == KeyEvent.ACTION_UP) mPresenter.toggleHealthMonitor();
                return true;

            default:
                // Digits and any other unmapped keys go to the remote control lookup, which
                // returns false for them unless a function is mapped to the key.
                return handleExtraRemoteControlKey(keyCode, action);
        }
    }

    /**
     * Maps keys with no fixed meaning above to functions through the presenter. A key with no
     * function, or with a function other than track select or aspect ratio, returns false and is
     * left to the caller.
     */
    private boolean handleExtraRemoteControlKey(int keyCode, int action) {
        RemoteControlFunction keyFunction = mPresenter.getRemoteControlFunction(keyCode);
        if (keyFunction == null) return false;
        switch (keyFunction) {
            case TRACK_SELECT:
                if (action == KeyEvent.ACTION_UP) mPresenter.openTrackSelectMenu();
                return true;

            case ASPECT_RATIO:
                // Each release moves to the next aspect ratio in the presenter's order.
                if (action == KeyEvent.ACTION_UP) mPresenter.tryNextAspectRatio();
                return true;

            default:
                return false;
        }
    }

    /**
     * A long press on the video opens the audio track menu.
     */
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        // The result of openTrackSelectMenu is returned, so the long press counts as handled only
        // when the presenter opened the menu; without focus or a presenter, the call is skipped by
        // short-circuit.
        return mHasFocus && mPresenter != null && mPresenter.openTrackSelectMenu();
    }

    /* **************************************
     * Event bus messages handling
     * **************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvProgramPlaybackEvent event) {
        // The context is updated before the presenter is called, so onPlaybackRequested and
        // onPlaybackUpdate read the new program and initial seek position from it.
        mTvContext.setCurrentPlaybackProgram(event.getSelectProgram());
        mTvContext.setCurrentPlaybackSeekPosition(event.getInitialSeekPosition());
        if (event instanceof org.garrivel.android.tvlab.tv.guide.program.TvProgramPlaybackEvent) {
            mPresenter.onPlaybackRequested();
            Listener listener = getListener();
            // The host is asked to bring the video to the front only for guide requests, never for
            // the presenter's own updates.
            if (listener != null) listener.onPlaybackRequestsForeground();
        } else {
            mPresenter.onPlaybackUpdate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvProgramSelectedEvent event) {
        // A selection in the schedule only informs the presenter; it does not start playback.
        mPresenter.onProgramSelected(event.getSelectProgram());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(ScreenOnEvent event) {
        mPresenter.onScreenOn();
    }

    private Listener getListener() {
        // Null when the fragment has no activity or the activity does not implement Listener, and
        // in that case the background and foreground requests are dropped.
        return (getActivity() instanceof Listener) ? (Listener) getActivity() : null;
    }

    /**
     * The presenter's view, drawing on the fragment's bound views.
     */
    private class MvpPlaybackView extends MvpBaseView implements TvPlaybackContract.View {

        /**
         * Created by createAspectRatioHelper once the stream's dimensions are known; until then
         * both setAspectRatio overloads return false.
         */
        private VideoAspectRatioHelper mAspectRatioHelper;
        /**
         * Last text passed to showMessageOverlay, kept so the no-argument overload can show it
         * again.
         */
        private String mLastOverlayMessage;

        MvpPlaybackView(Context context) {
            super(context);
        }

        @Override
        public ProgressModalView getProgressModal() {
            return mProgressIndicator;
        }

        @Override
        public TextView getAnimatedMessageView() {
            return mMessageView;
        }

        @Override
        public void addVideoControls(VideoControls controls) {
            mPlaybackControllerAnchor.addView(controls);
        }

        @Override
        public void removeVideoControls(VideoControls controls) {
            mPlaybackControllerAnchor.removeView(controls);
        }

        @Override
        public void askProtectedChannelPassword() {
            // Inflated with a null parent because the AlertDialog supplies the container through
            // setView.
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.tv_playback_dialog_password, null);
            EditText passwordInput = dialogView.findViewById(R.id.password_input);
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setView(dialogView)
                    .setTitle(R.string.main_screen_dialog_protected_description)
                    .setPositiveButton(R.string.dialog_button_ok, (d, which) -> {
                        // The OK button submits whatever was typed, empty text included; only the
                        // key path below requires a non-empty code.
                        d.dismiss();
                        mPresenter.onChannelPasswordProvided(passwordInput.getText().toString());
                    })
                    .setNegativeButton(R.string.dialog_button_cancel, (d, which) -> d.dismiss())
                    .setOnKeyListener((d, keyCode, event) -> {
                        // Enter or center submits a non-empty code, on the key release only.
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) &&
                                !TextUtils.isEmpty(passwordInput.getText().toString())) {
                            // Both the press and the release are consumed, so the dialog's own key
                            // handling sees neither half; only the release submits, so one press
                            // submits once.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                d.dismiss();
                                mPresenter.onChannelPasswordProvided(passwordInput.getText().toString());
                            }
                            return true;
                        }
                        // Other keys, and Enter or center with an empty field, go to the dialog's
                        // default handling, so center still presses the focused button then.
                        return false;
                    })
                    .create();
            if (dialog.getWindow() != null) {
                // Keeps the on-screen keyboard from opening when the dialog appears.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            dialog.show();
        }

        @Override
        public VideoAspectRatioHelper createAspectRatioHelper(int streamWidth, int streamHeight) {
            // The fragment's root view gives the area the video is fitted into. Before that view
            // exists, no helper is created and null is returned, which leaves any earlier helper
            // in place.
            View container = getView();
            if (container == null) return null;
            mAspectRatioHelper = new VideoAspectRatioHelper(container.getWidth(), container.getHeight());
            mAspectRatioHelper.setStreamWidth(streamWidth);
            mAspectRatioHelper.setStreamHeight(streamHeight);
            return mAspectRatioHelper;
        }

        @Override
        public boolean setAspectRatio(boolean showAHint) {
            if (mAspectRatioHelper == null) return false;
            // Reapplies the helper's current ratio, for example after a new helper was made for a
            // new stream. The flag is passed on as byUser, so true also shows the ratio's title.
            return setAspectRatio(mAspectRatioHelper.getAspectRatio(), showAHint);
        }

        @Override
        public boolean setAspectRatio(AspectRatio ratio, boolean byUser) {
            if (mAspectRatioHelper == null || mVideoView == null) return false;
            mAspectRatioHelper.setAspectRatio(ratio);
            // The video view is resized to the helper's computed width and height; setLayoutParams
            // is needed for the new size to be laid out.
            ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
            params.width = mAspectRatioHelper.getVideoWidth();
            params.height = mAspectRatioHelper.getVideoHeight();
            mVideoView.setLayoutParams(params);
            // Only a choice made by the user shows the ratio's name.
            if (byUser) showAnimatedToast(ratio.getTitleResourceId());
            return true;
        }

        @Override
        public void requestBackground() {
            Listener listener = getListener();
            if (listener != null) listener.onPlaybackRequestsBackground();
        }

        /**
         * The sheet with the channel and program shown goes away by itself after a few seconds.
         */
        @Override
        public void showBottomSheet(boolean show) {
            if (mBottomSheet == null) return;
            // Any pending hide is cancelled first, so each show restarts the timer. If the sheet
            // is shown at 0 s and again at 3 s, it hides at 8 s, not 5 s.
            mBottomSheet.removeCallbacks(mHideBottomSheetTask);
            // Without focus the sheet is hidden even when show is true.
            if (show && mHasFocus) {
                // The text is refreshed before the sheet becomes visible.
                updateBottomSheet();
                mBottomSheet.setVisibility(View.VISIBLE);
                mBottomSheet.postDelayed(mHideBottomSheetTask,
                        TimeUnit.SECONDS.toMillis(BOTTOM_SHEET_TIMEOUT_SECONDS));
            } else {
                mBottomSheet.setVisibility(View.GONE);
            }
        }

        @Override
        public void updateBottomSheet() {
            if (mBottomSheet == null) return;
            TextView channelView = mBottomSheet.findViewById(R.id.tv_playback_bottom_sheet_channel);
            TextView programView = mBottomSheet.findViewById(R.id.tv_playback_bottom_sheet_program);
            TvGuideChannel channel = mTvContext.getCurrentChannel();
            TvGuideProgram program = mTvContext.getCurrentPlaybackProgram();
            // Two spaces separate the parts, so channel number 12 titled News gives "12  News";
            // with no channel the text is empty.
            channelView.setText(channel != null ?
                    String.format("%s  %s", channel.getNumber(), channel.getTitle()) : "");
            // The time prefix and the title are each dropped when null. A program with a title and
            // no time shows just the title, and no program gives empty text.
            programView.setText(program != null ?
                    (program.getTime() != null ? program.getTime().getShortTimeString() + "  " : "")
                            + (program.getTitle() != null ? program.getTitle() : "") : "");
        }

        @Override
        public void showMessageOverlay() {
            // Shows the last overlay text again, with no timeout.
            showMessageOverlay(mLastOverlayMessage);
        }

        @Override
        public void showMessageOverlay(String message) {
            // A null timeout keeps the overlay up until hideMessageOverlay is called.
            showMessageOverlay(message, null);
        }

        /**
         * With a timeout the overlay hides itself after that many seconds; without, it stays until
         * hideMessageOverlay().
         */
        @Override
        public void showMessageOverlay(String message, Integer timeoutSeconds) {
            if (mMessageOverlayView == null) return;
            mLastOverlayMessage = message;
            // Cancelling the previous timer stops an earlier timed message from hiding this one;
            // with timeoutSeconds 3, the new hide is posted for 3000 ms.
            mMessageOverlayView.removeCallbacks(mHideMessageOverlayTask);
            mMessageOverlayView.setText(message);
            mMessageOverlayView.setVisibility(View.VISIBLE);
            if (timeoutSeconds != null) {
                mMessageOverlayView.postDelayed(mHideMessageOverlayTask,
                        TimeUnit.SECONDS.toMillis(timeoutSeconds));
            }
        }

        @Override
        public void hideMessageOverlay() {
            if (mMessageOverlayView == null) return;
            mMessageOverlayView.removeCallbacks(mHideMessageOverlayTask);
            mMessageOverlayView.setVisibility(View.GONE);
        }

        /**
         * A persistent toast stays until hideAnimatedToast(); otherwise it hides after duration ms.
         */
        @Override
        public void showAnimatedToast(String message, long duration, boolean persistent) {
            if (mMessageView == null) return;
            // An earlier toast's pending hide is cancelled so it cannot cut this toast short. This
            // matters most for a persistent toast, which has no timer of its own.
            mMessageView.removeCallbacks(mHideMessageTask);
            mMessageView.setText(message);
            mMessageView.setVisibility(View.VISIBLE);
            if (!persistent) mMessageView.postDelayed(mHideMessageTask, duration);
        }

        /**
         * Hides the transit (channel number) message as well.
         */
        @Override
        public void hideAnimatedToast() {
            // The pending hide is cancelled before the base class runs; the transit view is then
            // hidden, with its own timer cancelled too.
            if (mMessageView != null) mMessageView.removeCallbacks(mHideMessageTask);
            super.hideAnimatedToast();
            if (mTransitMessageView != null) {
                mTransitMessageView.removeCallbacks(mHideTransitMessageTask);
                mTransitMessageView.setVisibility(View.GONE);
            }
        }

        @Override
        public void showTransitMessageToast(String message, int durationMillis) {
            if (mTransitMessageView == null) return;
            // Unlike the animated toast, the transit message always hides after durationMillis; a
            // new message cancels the old timer first.
            mTransitMessageView.removeCallbacks(mHideTransitMessageTask);
            mTransitMessageView.setText(message);
            mTransitMessageView.setVisibility(View.VISIBLE);
            mTransitMessageView.postDelayed(mHideTransitMessageTask, durationMillis);
        }

        @Override
        public void showLeftBottomMessageToast(int messageResId) {
            Toast toast = Toast.makeText(mContext, messageResId, Toast.LENGTH_LONG);
            // Places the system toast at the bottom start corner with zero offsets.
            toast.setGravity(Gravity.BOTTOM | Gravity.START, 0, 0);
            toast.show();
        }

        @Override
        public void showTracksSelectionMenu(List<String> trackTitles, int selectedIndex) {
            PopupMenu popupMenu = new PopupMenu(mContext, mPopupMenuAnchor);
            Menu menu = popupMenu.getMenu();
            for (int i = 0; i < trackTitles.size(); i++) {
                // The item id and order are the list index, so onContextMenuItemClicked receives
                // the index of the chosen title; an out-of-range selectedIndex leaves no item
                // checked.
                menu.add(Menu.NONE, i, i, trackTitles.get(i)).setChecked(i == selectedIndex);
            }
            // Makes the whole menu one exclusive checkable group, shown with a single checked
            // item.
            menu.setGroupCheckable(Menu.NONE, true, true);
            popupMenu.setOnMenuItemClickListener(item -> {
                mPresenter.onContextMenuItemClicked(item.getItemId());
                return true;
            });
            popupMenu.show();
        }

        @Override
        public void showLivePlayerHelpOverlay() {
            // Hiding the other overlay first leaves at most one help overlay visible.
            mArchivePlayerHelpOverlay.setVisibility(View.GONE);
            mLivePlayerHelpOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void showArchivePlayerHelpOverlay() {
            mLivePlayerHelpOverlay.setVisibility(View.GONE);
            mArchivePlayerHelpOverlay.setVisibility(View.VISIBLE);
        }
    }
}
