/*
 * Drives one playback at a time on a VideoViewExtended, with the presenter supplying stored
 * positions, audio choices, the remote key mapper and fresh streams. startPlayback or
 * restartPlayback sets the URI, and onPrepared then seeks, applies the stored audio track, starts
 * the video and starts timers for heart beats, position saving and captions. mIsPrepared gates
 * position saving and play/pause, and stopTimers runs before each playback state change. A first
 * player error calls refetchVideoStream, answered through restartPlayback(Stream) or
 * onRefetchStreamError; a second error aborts with a message.
 */
package org.garrivel.android.tvlab.framework.video.exomedia.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.exomedia.ExomediaVideoControlsExtension;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.domain.model.Stream;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.framework.video.exomedia.PlaybackHealthMonitor;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.video.exomedia.controls.TvRemoteControlMapper;
import org.garrivel.android.tvlab.framework.video.exomedia.subtitle.SubtitleView;
import org.garrivel.android.tvlab.vod.exoplayer.ExoVodVideoControlsLeanback;
import org.garrivel.android.tvlab.vod.exoplayer.ExoVodVideoControlsMobile;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Video player of a screen built on a {@link VideoViewExtended}: it plays what the presenter asks
 * for from the stored position, keeps that position, the audio choice and watched videos through
 * the presenter, reports watching (start and heart beats) when the service wants it, shows
 * captions, the poster placeholder and the player controls (TV or touch ones in the subclass's
 * anchor), asks for a fresh stream once when playback fails, and goes on to the next video at the
 * end.
 */
public abstract class BaseExomediaVideoAdapter extends MvpBaseView implements ExomediaVideoAdapter {

    /**
     * Seconds between onPlaybackHeartBeat calls. The first call also waits a full interval,
     * because interval is given this value as its initial delay too.
     */
    static final long HEART_BEAT_INTERVAL_SECONDS = 60;
    /**
     * Seconds between periodic savePosition calls while prepared; onStop, stopPlayback, pausing
     * and next/previous keys also save at once.
     */
    static final long POSITION_SAVE_INTERVAL_SECONDS = 10;
    /**
     * Milliseconds between caption refreshes at the current position. The first refresh also waits
     * this long.
     */
    static final long CAPTIONS_UPDATE_INTERVAL_MILLIS = 250;
    /** Positions this near the end count as watched: the next start is from the beginning. */
    static final long END_LEEWAY_MILLIS = 10 * 1000;

    protected final VideoViewExtended mVideoView;
    protected ExomediaVideoPresenter mPresenter;

    private final SubtitleView mSubtitleView;
    private final ImageView mPlaceholderView;
    /**
     * Read once in the constructor; it chooses leanback or touch controls and whether the help
     * overlay is shown.
     */
    private final boolean mIsTvDevice;
    private VideoControls mControls;
    private PlaybackHealthMonitor mHealthMonitor;
    private VideoAspectRatioHelper mAspectRatioHelper;

    private VideoStreamPlayback mPlayback;
    /**
     * True from onPrepared until the next start, restart, stop, reset, error or abort. Position
     * saving, onAction and the capture of a restart position all depend on it.
     */
    private boolean mIsPrepared;
    /**
     * Allows one stream refetch per startPlayback. restartPlayback leaves it set, so an error on
     * the refetched stream aborts.
     */
    private boolean mStreamRefetched;
    private boolean mCaptionsEnabled = true;
    /**
     * Position to resume at on the next onPrepared, or -1 to use the stored position. onPrepared
     * sets it back to -1 once it has used it.
     */
    private long mRestartPosition = -1;
    /**
     * New for each startPlayback but kept by restartPlayback, so heart beats after a refetch still
     * report the same session.
     */
    private String mSessionId;
    private Subscription mHeartBeatSubscription;
    private Subscription mPositionSaveSubscription;
    private Subscription mCaptionsSubscription;

    public BaseExomediaVideoAdapter(Context context, VideoViewExtended videoView, SubtitleView subtitleView,
                                    ImageView placeholderView) {
        super(context);
        mVideoView = videoView;
        mSubtitleView = subtitleView;
        mPlaceholderView = placeholderView;
        mIsTvDevice = Utils.isTvDevice(context);

        // The listener fields are initialised in their declarations, which run before this
        // constructor body, so they are non-null here.
        mVideoView.setOnPreparedListener(mPreparedListener);
        mVideoView.setOnCompletionListener(mCompletionListener);
        mVideoView.setOnErrorListener(mErrorListener);
        // Detaching the view from its window does not release the player; playback is ended
        // through the stop and reset calls in this class.
        mVideoView.setReleaseOnDetachFromWindow(false);
    }

    public void setPresenter(ExomediaVideoPresenter presenter) {
        mPresenter = presenter;
    }

    /** Shows the debug overlay in this layout when toggled on. */
    public void enableHealthMonitor(ViewGroup healthMonitorLayout) {
        mHealthMonitor = new PlaybackHealthMonitor(healthMonitorLayout, mVideoView);
        mVideoView.setHealthMonitor(mHealthMonitor);
    }

    // overridables

    @Override
    public TextView getMessageOverlayView() {
        return null;
    }

    /** Container the player controls are put in; null: no controls. */
    protected ViewGroup getPlayerControlsAnchor() {
        return null;
    }

    /** Whether seeking restarts the stream at the new position instead of seeking in it. */
    protected boolean hasSeekWithRestartFeature() {
        return false;
    }

    protected View getPopupMenuAnchorView() {
        return mVideoView;
    }

    /** Shown when a playback starts on a touch screen. */
    protected void showPlayerHelpOverlay() {}

    // playback

    @Override
    public void startPlayback(VideoStreamPlayback playback, Action0... onStarted) {
        // Timers of the previous playback stop before any state changes, and the fresh session id
        // makes later reports refer to this playback.
        stopTimers();
        hideMessageOverlay();
        mPlayback = playback;
        mIsPrepared = false;
        mStreamRefetched = false;
        mRestartPosition = -1;
        mSessionId = UUID.randomUUID().toString();

        // The callbacks run after the state is reset but before the placeholder, controls and URI
        // are set up.
        for (Action0 action : onStarted) {
            action.call();
        }

        showVideoPlaceholder(playback.getPosterUri());
        setupControls(playback);
        if (mSubtitleView != null) {
            mSubtitleView.setCaptions(playback.getCaptionsUri());
            // Visibility follows the captions toggle, which is kept across playbacks.
            mSubtitleView.setVisibility(mCaptionsEnabled ? View.VISIBLE : View.INVISIBLE);
        }
        showProgress();
        // Loading continues in onPrepared; the progress stays shown until then, or until an abort
        // or reset.
        mVideoView.setVideoURI(playback.getVideoUri());
        if (!mIsTvDevice) showPlayerHelpOverlay();
    }

    @Override
    public void restartPlayback(Stream... stream) {
        if (mPlayback == null) return;
        // The current position is captured only when prepared and none is pending. Example:
        // prepared at 90000 ms with -1 pending gives 90000, and a second restart before onPrepared
        // keeps 90000. After onError it is -1 and unprepared, so onPrepared falls back to the
        // stored position saved there; a seekWithRestart value is kept as it is.
        mRestartPosition = mIsPrepared && mRestartPosition < 0 ? mVideoView.getCurrentPosition() : mRestartPosition;
        // Without a usable stream the current URI is loaded again. Captions are replaced only when
        // the new stream has some; otherwise the old ones stay.
        if (stream.length > 0 && stream[0] != null) {
            mPlayback.setVideoUri(stream[0].getVideoUri());
            if (stream[0].getCaptionsUri() != null) {
                mPlayback.setCaptionsUri(stream[0].getCaptionsUri());
                if (mSubtitleView != null) mSubtitleView.setCaptions(stream[0].getCaptionsUri());
            }
        }
        stopTimers();
        mIsPrepared = false;
        hideMessageOverlay();
        showProgress();
        mVideoView.setVideoURI(mPlayback.getVideoUri());
    }

    @Override
    public void onRefetchStreamError(Throwable error) {
        // The refetch asked for in onError failed, so the playback ends with the failure message.
        abortPlayback();
    }

    @Override
    public void resetPlayback() {
        stopTimers();
        mPlayback = null;
        mIsPrepared = false;
        mVideoView.reset();
        if (mSubtitleView != null) mSubtitleView.setCaptions(null);
        if (mControls != null) mControls.hide();
        if (mHealthMonitor != null) mHealthMonitor.stop();
        hideMessageOverlay();
        hideVideoPlaceholder();
        dismissProgress();
    }

    @Override
    public void stopPlayback() {
        // Saving comes first, while mIsPrepared still allows it and the view still holds its
        // position.
        savePosition();
        stopTimers();
        mIsPrepared = false;
        mVideoView.stopPlayback();
        if (mHealthMonitor != null) mHealthMonitor.stop();
        dismissProgress();
    }

    @Override
    public void onStop() {
        savePosition();
        stopTimers();
        // The player is paused, not released, and mIsPrepared stays true.
        if (mVideoView.isPlaying()) mVideoView.pause();
    }

    @Override
    public void onReturnBack() {
        if (mControls != null) mControls.hide();
    }

    @Override
    public void onFocusReceived() {
        if (mPlayback != null) showPlayerControls();
    }

    @Override
    public void onFocusReleased() {
        if (mControls != null) mControls.hide();
    }

    // keys

    @Override
    public boolean handleVideoControlsEvent(int keyCode, KeyEvent event) {
        // Keys reach the controls only while they are shown for a playback; false lets the caller
        // handle the key.
        if (mControls == null || !mControls.isVisible() || mPlayback == null) return false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on both down and up, so the caller doesn't act on it, but the
            // controls are hidden only on release.
            if (event.getAction() == KeyEvent.ACTION_UP) mControls.hide();
            return true;
        }
        if (mControls instanceof ExoVodVideoControlsLeanback) {
            return ((ExoVodVideoControlsLeanback) mControls).handleKeyEvent(keyCode, event);
        }
        return false;
    }

    @Override
    public void showPlayerControls() {
        mVideoView.showControls();
    }

    @Override
    public void onAction() {
        // Does nothing without a playback or while it is still loading.
        if (mPlayback == null || !mIsPrepared) return;
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            // Saving on pause stores the position at once instead of at the next ten-second tick.
            savePosition();
        } else {
            mVideoView.start();
        }
        showPlayerControls();
    }

    @Override
    public void onActivation(int keyCode) {
        if (mPlayback == null) return;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // Next and previous are handled here and never reach the seek code below. The
                // position is saved first, so the current video resumes where it was left.
                if (mPresenter != null && mPresenter.canInitiateNextOrPreviousVideoPlayback()) {
                    savePosition();
                    mPresenter.initiateNextVideoPlayback();
                }
                return;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (mPresenter != null && mPresenter.canInitiateNextOrPreviousVideoPlayback()) {
                    savePosition();
                    mPresenter.initiatePreviousVideoPlayback();
                }
                return;
            default:
                break;
        }

        RemoteControlFunction function = null;
        if (mPresenter != null) {
            TvRemoteControlMapper mapper = mPresenter.provideRemoteControlMapper();
            function = mapper != null ? mapper.mapCodeToKey(keyCode) : null;
        }
        // Plain left and right dpad keys seek, as do the four rewind functions from the mapper;
        // any other key only shows the controls.
        boolean seeks = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || function == RemoteControlFunction.REWIND_LEFT || function == RemoteControlFunction.REWIND_RIGHT
                || function == RemoteControlFunction.REWIND_LEFT_FASTER
                || function == RemoteControlFunction.REWIND_RIGHT_FASTER;

        // Only an ACTION_DOWN event is synthesised, and only for seekable streams with leanback
        // controls, so touch controls get no seek from keys.
        showPlayerControls();
        // Seeking goes through the (now shown) controls, which know the seek amounts.
        if (seeks && mPlayback.isVideoStreamSeekable() && mControls instanceof ExoVodVideoControlsLeanback) {
            ((ExoVodVideoControlsLeanback) mControls).handleKeyEvent(keyCode,
                    new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    @Override
    public void toggleHealthMonitor() {
        if (mHealthMonitor == null) return;
        if (mHealthMonitor.isStarted()) {
            mHealthMonitor.stop();
        } else {
            // Without a playback an empty label is passed, which makes the overlay's first line
            // empty.
            mHealthMonitor.start(mPlayback != null ? mPlayback.getTitle() : "");
        }
    }

    /**
     * Menu of the audio tracks (from the service or the stream) and of captions on/off; it is
     * opened only when there is a choice.
     */
    @Override
    public boolean openTrackSelectionMenu() {
        if (mPlayback == null) return false;

        final List<String> audioTitles = new ArrayList<>();
        // Each entry holds the group and track index of the title at the same position in
        // audioTitles. It stays empty for service-defined tracks.
        final List<int[]> audioIndexes = new ArrayList<>();
        TracksPresenter apiAudioTracks = null;
        // Service tracks are used only when the presenter reports them as the source and returns a
        // presenter for them; otherwise the stream's own tracks are read.
        if (mPresenter != null && mPresenter.getAudioTracksSourceType() == TrackDefinitionSource.SERVICE_API) {
            apiAudioTracks = mPresenter.getApiBasedAudioTracksPresenter(this);
        }
        if (apiAudioTracks != null) {
            audioTitles.addAll(apiAudioTracks.getTrackTitles());
        } else {
            collectStreamAudioTracks(audioTitles, audioIndexes);
        }
        boolean hasCaptions = mSubtitleView != null && mSubtitleView.hasCaptions();
        // One audio track is no choice, so the menu needs two or more tracks, or captions.
        // Example: one track and no captions returns false and shows no menu.
        if (audioTitles.size() < 2 && !hasCaptions) return false;

        View anchor = getPopupMenuAnchorView();
        PopupMenu menu = new PopupMenu(mContext, anchor != null ? anchor : mVideoView);
        if (audioTitles.size() > 1) {
            for (int i = 0; i < audioTitles.size(); i++) {
                menu.getMenu().add(Menu.NONE, i, i, audioTitles.get(i));
            }
        }
        // Item ids double as indexes into audioTitles and audioIndexes, and the captions item
        // takes the next id. Example: three tracks give ids 0, 1 and 2, and captions id 3. With a
        // single track there are no audio items, but the captions id is still 1.
        final int captionsItemId = audioTitles.size();
        if (hasCaptions) {
            menu.getMenu().add(Menu.NONE, captionsItemId, captionsItemId,
                    mCaptionsEnabled ? R.string.video_menu_captions_off : R.string.video_menu_captions_on);
        }
        final TracksPresenter tracksPresenter = apiAudioTracks;
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == captionsItemId && hasCaptions) {
                mCaptionsEnabled = !mCaptionsEnabled;
                mSubtitleView.setVisibility(mCaptionsEnabled ? View.VISIBLE : View.INVISIBLE);
            } else if (tracksPresenter != null) {
                // The menu id is the index in getTrackTitles, so the service presenter receives it
                // as its track index; the title is stored through the presenter.
                tracksPresenter.selectTrack(id);
                if (mPresenter != null) mPresenter.writeAudioTrackSelection(audioTitles.get(id));
            } else {
                // Stream tracks are selected by group and track index. Storing the title lets
                // selectStoredAudioTrack pick the same track by title in onPrepared.
                int[] index = audioIndexes.get(id);
                mVideoView.setTrack(ExoMedia.RendererType.AUDIO, index[0], index[1]);
                if (mPresenter != null) mPresenter.writeAudioTrackSelection(audioTitles.get(id));
            }
            return true;
        });
        menu.show();
        return true;
    }

    @Override
    public void tryNextAspectRatio() {
        if (mPlayback == null) return;
        // The parent's size is the area the forced ratio must fit. Without a parent, the video
        // view's own size is used when the helper is first created.
        View container = (View) mVideoView.getParent();
        // The helper is created once and keeps the current ratio between calls; later calls only
        // refresh the container size.
        if (mAspectRatioHelper == null) {
            mAspectRatioHelper = new VideoAspectRatioHelper(
                    container != null ? container.getWidth() : mVideoView.getWidth(),
                    container != null ? container.getHeight() : mVideoView.getHeight());
        } else if (container != null) {
            mAspectRatioHelper.setContainerWidth(container.getWidth());
            mAspectRatioHelper.setContainerHeight(container.getHeight());
        }
        // Cycles through AspectRatio in declaration order, wrapping round; the first call moves on
        // from FILL_SCREEN.
        AspectRatio next = mAspectRatioHelper.getNextAspectRatio();
        mAspectRatioHelper.setAspectRatio(next);
        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        if (params != null) {
            // Fill screen uses MATCH_PARENT instead of pixel sizes, so it follows later container
            // size changes.
            params.width = next == AspectRatio.ASPECT_FILL_SCREEN
                    ? ViewGroup.LayoutParams.MATCH_PARENT : mAspectRatioHelper.getVideoWidth();
            params.height = next == AspectRatio.ASPECT_FILL_SCREEN
                    ? ViewGroup.LayoutParams.MATCH_PARENT : mAspectRatioHelper.getVideoHeight();
            mVideoView.setLayoutParams(params);
        }
        showAnimatedToast(next.getTitleResourceId());
    }

    // placeholder

    public void showVideoPlaceholder(Uri... thumbnailUrls) {
        if (mPlaceholderView == null) return;
        Uri uri = null;
        // The first non-null URI wins. With none, or with a context that Utils.isValidContext
        // rejects, the placeholder is shown empty.
        for (Uri candidate : thumbnailUrls) {
            if (candidate != null) {
                uri = candidate;
                break;
            }
        }
        mPlaceholderView.setVisibility(View.VISIBLE);
        if (uri != null && Utils.isValidContext(mContext)) {
            Glide.with(mContext).load(uri).into(mPlaceholderView);
        } else {
            mPlaceholderView.setImageDrawable(null);
        }
    }

    public void hideVideoPlaceholder() {
        if (mPlaceholderView != null) mPlaceholderView.setVisibility(View.GONE);
    }

    // player events

    private final OnPreparedListener mPreparedListener = this::onPrepared;
    private final OnCompletionListener mCompletionListener = this::onCompletion;
    private final OnErrorListener mErrorListener = this::onError;

    private void onPrepared() {
        if (mPlayback == null) return;
        mIsPrepared = true;
        dismissProgress();
        hideVideoPlaceholder();

        // A pending restart position wins over the stored one. It is cleared at once, so a later
        // load doesn't reuse it.
        long position = mRestartPosition >= 0 ? mRestartPosition : getStoredPosition();
        mRestartPosition = -1;
        // Position 0 needs no seek, and unseekable streams start where the stream itself begins.
        if (position > 0 && mPlayback.isVideoStreamSeekable()) {
            mVideoView.seekTo(position);
        }
        // The stored audio choice is applied before start, so playback begins on that track.
        selectStoredAudioTrack();
        mVideoView.start();
        // Timers start only once prepared, which also means savePosition can act on their ticks.
        startTimers();
    }

    private void onCompletion() {
        // Timers stop first, so no periodic save overwrites the 0 written below with the end
        // position; mIsPrepared is still true here.
        stopTimers();
        if (mPresenter == null) return;
        // watched to the end: the next start is from the beginning
        mPresenter.writeSeekPosition(0);
        if (mPresenter.canInitiateNextOrPreviousVideoPlayback()) {
            mPresenter.initiateNextVideoPlayback();
        } else {
            // Without a next video the player is cleared, and the controls and placeholder are
            // hidden.
            resetPlayback();
        }
    }

    /**
     * The first failure of a playback asks the presenter for a fresh stream (addresses expire);
     * a second one gives the playback up.
     */
    private boolean onError(Exception e) {
        stopTimers();
        if (mPlayback == null) return true;
        // The position is saved only if the error came after prepare. The restart position is then
        // cleared, so the coming restart reads the saved value through getStoredPosition.
        if (!mStreamRefetched && mPresenter != null) {
            mStreamRefetched = true;
            savePosition();
            mIsPrepared = false;
            mRestartPosition = -1;
            mPresenter.refetchVideoStream();
        } else {
            abortPlayback();
        }
        // Returning true reports the error as handled to the player's listener.
        return true;
    }

    private void abortPlayback() {
        stopTimers();
        mIsPrepared = false;
        mVideoView.stopPlayback();
        dismissProgress();
        // The message goes to the subclass's overlay view, or to showError when the subclass
        // returns none.
        showMessageOverlay(mContext.getString(R.string.error_video_playback_failed));
        if (mPresenter != null) mPresenter.onPlaybackAborted();
    }

    // helpers

    private void setupControls(VideoStreamPlayback playback) {
        ViewGroup anchor = getPlayerControlsAnchor();
        if (anchor == null) return;
        // Controls are built once per adapter and reused. The mapper and seek handler are set only
        // here, so they need a presenter set before the first playback.
        if (mControls == null) {
            mControls = mIsTvDevice ? new ExoVodVideoControlsLeanback(mContext)
                    : new ExoVodVideoControlsMobile(mContext);
            anchor.addView(mControls, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mControls instanceof ExomediaVideoControlsExtension && mPresenter != null) {
                ExomediaVideoControlsExtension extension = (ExomediaVideoControlsExtension) mControls;
                extension.setRemoteControlMapper(mPresenter.provideRemoteControlMapper());
                if (hasSeekWithRestartFeature()) extension.setSeekWithRestartHandler(this::seekWithRestart);
            }
        }
        // Per-playback setup: seek buttons are removed for unseekable streams, and next/previous
        // buttons when the presenter has no neighbours.
        mVideoView.setControls(mControls, true);
        mControls.setTitle(playback.getTitle());
        mControls.setDescription(playback.getDescription());
        mControls.setRewindButtonRemoved(!playback.isVideoStreamSeekable());
        mControls.setFastForwardButtonRemoved(!playback.isVideoStreamSeekable());
        boolean hasNeighbours = mPresenter != null && mPresenter.canInitiateNextOrPreviousVideoPlayback();
        mControls.setNextButtonRemoved(!hasNeighbours);
        mControls.setPreviousButtonRemoved(!hasNeighbours);
    }

    /** Seek by restart: the stream is requested again and started at the new position. */
    private void seekWithRestart(long relativePosition) {
        if (mPlayback == null || mPresenter == null) return;
        // Clamped at 0. Example: at 5000 ms a relative -10000 gives 0; at 60000 ms, +30000 gives
        // 90000, which is stored and kept by restartPlayback for onPrepared.
        mRestartPosition = Math.max(0, mVideoView.getCurrentPosition() + relativePosition);
        mPresenter.writeSeekPosition(mRestartPosition);
        mPresenter.refetchVideoStream();
    }

    /**
     * The stored position of the current video: negative ones count from its end, and positions
     * at its very end start it again from the beginning.
     */
    private long getStoredPosition() {
        if (mPresenter == null) return 0;
        long position = mPresenter.getLastSeekPosition();
        // The player's duration is preferred; before it is known the playback's duration is used,
        // and 0 means unknown.
        long duration = mVideoView.getDuration() > 0 ? mVideoView.getDuration()
                : (mPlayback.getDurationMillis() != null ? mPlayback.getDurationMillis() : 0);
        // Example with a 3600000 ms video: a stored -600000 gives 3000000, -4000000 clamps to 0,
        // and 3595000 lies within the last 10000 ms and gives 0. With an unknown duration a
        // negative value gives 0 and any other value is kept.
        if (position < 0) {
            position = duration > 0 ? Math.max(0, duration + position) : 0;
        } else if (duration > 0 && position > duration - END_LEEWAY_MILLIS) {
            position = 0;
        }
        return position;
    }

    private void savePosition() {
        // Saved only while prepared and not live, so the position of a loading view or of a live
        // stream never overwrites the stored one.
        if (mPresenter != null && mPlayback != null && mIsPrepared && !mPlayback.isLiveStream()) {
            mPresenter.writeSeekPosition(mVideoView.getCurrentPosition());
        }
    }

    private void collectStreamAudioTracks(List<String> titles, List<int[]> indexes) {
        if (!mVideoView.trackSelectionAvailable()) return;
        Map<ExoMedia.RendererType, TrackGroupArray> tracks = mVideoView.getAvailableTracks();
        TrackGroupArray audio = tracks != null ? tracks.get(ExoMedia.RendererType.AUDIO) : null;
        if (audio == null) return;
        // Every track of every audio group becomes one entry, and the fallback title number counts
        // across groups. Example: groups of 2 and 1 tracks give indexes {0,0}, {0,1}, {1,0} and
        // titles numbered 1 to 3.
        for (int group = 0; group < audio.length; group++) {
            for (int track = 0; track < audio.get(group).length; track++) {
                titles.add(getTrackTitle(audio.get(group).getFormat(track), titles.size()));
                indexes.add(new int[]{group, track});
            }
        }
    }

    private String getTrackTitle(Format format, int index) {
        // Falls back from label to language to a numbered title; the number is one-based.
        if (format.label != null) return format.label;
        if (format.language != null) return format.language;
        return mContext.getString(R.string.video_menu_audio_track, index + 1);
    }

    private void selectStoredAudioTrack() {
        // Applied only to stream-defined tracks; service tracks are chosen through their own
        // presenter.
        if (mPresenter == null || mPresenter.getAudioTracksSourceType() != TrackDefinitionSource.STREAM) return;
        String stored = mPresenter.readAudioTrackSelection(mPlayback.getVodId());
        if (stored == null) return;
        List<String> titles = new ArrayList<>();
        List<int[]> indexes = new ArrayList<>();
        collectStreamAudioTracks(titles, indexes);
        // Matched by title, so the first track with that title is chosen; with no match the
        // player's current track stays.
        int i = titles.indexOf(stored);
        if (i >= 0) mVideoView.setTrack(ExoMedia.RendererType.AUDIO, indexes.get(i)[0], indexes.get(i)[1]);
    }

    private void startTimers() {
        stopTimers();
        // Monitoring start is reported on each prepare, so after a restart the same session id is
        // reported as started again.
        if (mPresenter != null && mPresenter.doesPlaybackMonitoring()) {
            final String sessionId = mSessionId;
            mPresenter.onPlaybackStarted(sessionId);
            // interval emits on the main thread, so presenter and view calls run there; the error
            // handlers discard errors.
            mHeartBeatSubscription = Observable
                    .interval(HEART_BEAT_INTERVAL_SECONDS, HEART_BEAT_INTERVAL_SECONDS, TimeUnit.SECONDS,
                            AndroidSchedulers.mainThread())
                    .subscribe(tick -> {
                        if (mPresenter != null) mPresenter.onPlaybackHeartBeat(sessionId);
                    }, e -> {});
        }
        mPositionSaveSubscription = Observable
                .interval(POSITION_SAVE_INTERVAL_SECONDS, POSITION_SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS,
                        AndroidSchedulers.mainThread())
                .subscribe(tick -> savePosition(), e -> {});
        // Captions are polled only if the captions view has captions at the moment playback is
        // prepared.
        if (mSubtitleView != null && mSubtitleView.hasCaptions()) {
            mCaptionsSubscription = Observable
                    .interval(CAPTIONS_UPDATE_INTERVAL_MILLIS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(tick -> mSubtitleView.showCaptionsAt(mVideoView.getCurrentPosition()), e -> {});
        }
    }

    private void stopTimers() {
        if (mHeartBeatSubscription != null) mHeartBeatSubscription.unsubscribe();
        if (mPositionSaveSubscription != null) mPositionSaveSubscription.unsubscribe();
        if (mCaptionsSubscription != null) mCaptionsSubscription.unsubscribe();
        // Nulling lets the checks above skip subscriptions that are already stopped.
        mHeartBeatSubscription = null;
        mPositionSaveSubscription = null;
        mCaptionsSubscription = null;
    }

    private void showMessageOverlay(String message) {
        TextView overlay = getMessageOverlayView();
        if (overlay != null) {
            overlay.setText(message);
            overlay.setVisibility(View.VISIBLE);
        } else {
            showError(message);
        }
    }

    private void hideMessageOverlay() {
        TextView overlay = getMessageOverlayView();
        if (overlay != null) overlay.setVisibility(View.GONE);
    }
}
