/*
 * Plays the TV guide's current program in a video view and moves playback between programs, days
 * and channels. A request such as a focus change, a channel swipe or a program step first writes
 * the program and a seek position into the shared guide context. fetchAndPlayVideo then gets a
 * live or archive stream URI from the data source and hands it to onStreamUriReceived, which loads
 * it into the view. onPrepared starts the player, applies the initial position and starts polling
 * timers that step to the next program near the end. The message handler runs delayed retries and
 * restarts and calls back into this presenter. Aspect ratio choices are kept per channel in shared
 * preferences.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnEarlyCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.app.dialogs.SubscriptionHelper;
import org.garrivel.android.tvlab.app.exomedia.ExomediaVideoControlsExtension;
import org.garrivel.android.tvlab.app.exomedia.VideoSeekHandler;
import org.garrivel.android.tvlab.data.contract.DataSourceError;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.exception.DataSourceException;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.framework.video.exomedia.PlaybackHealthMonitor;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.schedule.TvNextDayRequestedEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvPreviousDayRequestedEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Acts as the listener for the video view, the controls' seek events, the restart-seek handler and
 * the message handler. Every player, control and timer callback therefore lands on this one
 * instance and works on the same fields.
 */
public class TvPlaybackPresenter extends
        MvpBasePresenter<TvPlaybackContract.View> implements TvPlaybackContract.Presenter,
        TvPlaybackMessageHandler.Listener, OnPreparedListener, OnErrorListener,
        OnCompletionListener, OnEarlyCompletionListener, VideoControlsSeekListener,
        OnSeekCompletionListener, VideoSeekHandler, OnVideoSizeChangedListener {

    public static final String TAG = "TvPlaybackPresenter";
    private final static String URI_TEST_VIDEO = "http://commondatastorage.googleapis.com/android-tv/Sample%20videos/Zeitgeist/Zeitgeist%202010_%20Year%20in%20Review.mp4";
    private final static boolean USE_TEST_VIDEO = false;
    /**
     * Tolerance passed to isLiveRecordSeekForwardOverrun by onSeekEnded and onFastForwardClicked.
     * It decides when a forward seek inside a recording of the live program counts as reaching
     * live.
     */
    private final static long INTERVAL_LIVE_RECORD_COMPLETE_MILLIS = 3 * 1000;
    private final static long DEFAULT_REWIND_AMOUNT_MILLIS = 10 * 1000;
    /**
     * Initial seek for a program reached by stepping forward, so a next program starts 30 s in.
     */
    private final static long NEXT_PROGRAM_START_SEEK_POSITION_MILLIS = 30 * 1000;
    /**
     * A negative position is counted from the end in getInitialSeekPosition. For a 3,600,000 ms
     * previous program, playback starts at 3,570,000 ms, that is 30 s before it ends.
     */
    private final static long PREVIOUS_PROGRAM_START_SEEK_POSITION_MILLIS = -30 * 1000;
    /**
     * Format of the per-channel preference key; channel id 42 gives "CHANNEL_ASPECT_RATIO:42".
     * tryNextAspectRatio writes it and onVideoSizeChanged reads it.
     */
    private final static String PREFERENCE_KEY_CHANNEL_ASPECT_RATIO = "CHANNEL_ASPECT_RATIO:%s";
    /**
     * Period of the completion poll, which checks every second whether the player has reached the
     * end.
     */
    private static final long TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS = 1;
    /**
     * Period of the timer that copies the player position into the guide context.
     */
    private static final long TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS = 10;

    /**
     * Data source for stream URIs, channels, categories and schedules. Most of its calls here are
     * asynchronous, with separate success and error callbacks.
     */
    private final TvDataContract mDS;
    /**
     * Shared guide state: current channel, category, schedule, playback program and seek position.
     * The presenter reads it to decide what to play and writes it back whenever the position or
     * program changes.
     */
    private final TvGuideContext mTvContext;

    private VideoViewExtended mVideoView;
    private PlaybackHealthMonitor mHealthMonitor;
    private PlayerTouchListener mPlayerTouchListener;
    private TvPlaybackMessageHandler mMessageHandler;

    /**
     * Program whose stream is loaded or being fetched. It stays null until the first
     * fetchAndPlayVideo gets past its null checks, and several branches test for that.
     */
    private TvGuideProgram mPlayedProgram;
    private VideoControls mPlayerControls;
    private VideoAspectRatioHelper mAspectRatioHelper;

    /**
     * Whether the on-screen health monitor runs. It is read from preferences at construction and
     * flipped by toggleHealthMonitor.
     */
    private boolean mIsHealthMonitorActive = false;
    /**
     * True from the start of a fetch until onPrepared, onSeekComplete or
     * playNextProgramByDirection clears it. While it is set, onSeekEnded refuses seeks and the
     * previous, next, rewind and fast-forward buttons are swallowed.
     */
    private boolean mIsInTransition = false;
    /**
     * Lets the live help overlay show once per presenter instance, after the first network fetch
     * on a non-TV device.
     */
    private boolean mShowHelpOverlay = true;
    /**
     * Set and cleared by the focus callbacks. Control buttons and day-transition handling are
     * ignored without focus.
     */
    private boolean mHasFocus = false;
    /**
     * Start time of the current timer session, set when the timers start. It is handed to and
     * replaced by the message handler when a channel switch schedules a live restart.
     */
    private long mCurrentLiveStartMillis = -1;
    /**
     * Forces the bottom sheet to show on the next onPrepared after a channel swipe.
     */
    private boolean mIsPlaybackStartedOnChannelSwitch = false;
    /**
     * Set by the error and screen-on restarts so that a recovered live stream does not pop up the
     * bottom sheet again.
     */
    private boolean mIsPlaybackRestartedOnError = false;
    /**
     * Records that playNextProgramByDirection has asked for the previous or next day.
     * onProgramSelected consumes it once that day's schedule arrives.
     */
    private DayTransition mDayTransition = DayTransition.NONE;
    /**
     * Direction of the last seek started from the controls. checkEdgeSeekCondition uses it to tell
     * a seek that ran into the program start from one that ran into the end.
     */
    private VideoSeekStatus mSeekStatus = VideoSeekStatus.NOT_SOUGHT;
    /**
     * One-shot initial position. getInitialSeekPosition moves it into the guide context and clears
     * it, so it overrides a stale saved position only once.
     */
    private Long mRequestedInitialSeekPosition;
    /**
     * Access code for protected channels; null until the user enters one. checkIfChannelProtected
     * clears it for unprotected channels when the business rule asks for the password again.
     */
    private String protectedChannelsAccessCode;

    /*
     * Audio language tracks related
     */
    private TrackGroupArray mAudioTracks;
    /**
     * Category id to index in the data source's category order. It is filled on the first lookup
     * and not refilled afterwards.
     */
    private Map<Long, Integer> mCategoryPositionById = new HashMap<>();
    /**
     * Audio track id to track-group index, built in prepareAudioTracksSelection. Only tracks with
     * both an id and a language are listed.
     */
    private Map<String, Integer> mAudioTracksIndexById;
    /**
     * Completion poll subscription. It unsubscribes itself on the tick that triggers the next
     * program, so that the transition is not fired again.
     */
    private Subscription mPollCompletionTimerSubscription;
    private Subscription mSaveSeekPositionTimerSubscription;

    /**
     * The health monitor is created before initVideoView because initVideoView hands it to the
     * video view. The view starts with no controls; controls are attached only for archive
     * playback by setupPlayerControls.
     */
    @SuppressWarnings("ConstantConditions")
    TvPlaybackPresenter(Context context, TvPlaybackContract.View view,
                        VideoViewExtended videoView, ViewGroup videoContainer) {
        super(context, view);
        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
        mHealthMonitor = new PlaybackHealthMonitor(videoContainer, videoView);
        // The preference default is false, so the monitor is off until the user enables it.
        mIsHealthMonitorActive =
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(mContext.getString(R.string.pref_key_show_health_monitor), false);

        initVideoView(videoView);

        mVideoView.setControls(null, true);

        mPlayerTouchListener = new PlayerTouchListener(mContext);
        mVideoView.setOnTouchListener(mPlayerTouchListener);
        // The message handler receives this presenter as its listener. The delayed tasks it
        // schedules come back as calls such as restartVideoOnError or delayFetchAndPlaybackStart.
        mMessageHandler = new TvPlaybackMessageHandler(mContext, this);
    }

    @SuppressWarnings("ConstantConditions")
    private void initVideoView(VideoViewExtended videoView) {
        mVideoView = videoView;
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnSeekCompletionListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnEarlyCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnVideoSizedChangedListener(this);
        mVideoView.setHealthMonitor(mHealthMonitor);
        mVideoView.setScaleType(ScaleType.NONE);
        mVideoView.setMeasureBasedOnAspectRatioEnabled(false);
        mVideoView.setReleaseOnDetachFromWindow(false);
    }


    /**
     * Builds the controls once, leanback on TV devices and mobile otherwise. Rewind and
     * fast-forward are shown; previous and next are removed, since program stepping comes from
     * seeking past the edges or from the timers. Later calls return at once until
     * resetPlayerControls clears the field.
     */
    private void initPlayerControls() {
        if (mPlayerControls != null) return; // only needed once, otherwise - reset it

        mPlayerControls = Utils.isTvDevice(mContext) ?
                new TvPlaybackControlsLeanbackExomedia(mContext) :
                new TvPlaybackControlsMobileExomedia(mContext);

        mView.addVideoControls(mPlayerControls);
        // The video view gets the same controls instance, so its showControls calls drive what the
        // view hosts.
        mVideoView.setControls(mPlayerControls, true); // this sets controls listener
        mVideoView.setOnTouchListener(mPlayerTouchListener);

        // The next must be before setting the listener!
        mPlayerControls.setSeekListener(this);

        mPlayerControls.setRewindButtonEnabled(true);
        mPlayerControls.setRewindButtonRemoved(false);

        mPlayerControls.setFastForwardButtonEnabled(true);
        mPlayerControls.setFastForwardButtonRemoved(false);

        mPlayerControls.setPreviousButtonEnabled(false);
        mPlayerControls.setPreviousButtonRemoved(true);

        mPlayerControls.setNextButtonEnabled(false);
        mPlayerControls.setNextButtonRemoved(true);

        // The cast holds because the same device test chose the mobile class when the controls
        // were built.
        if (!Utils.isTvDevice(mContext)) {
            TvPlaybackControlsMobileExomedia playerControls =
                    (TvPlaybackControlsMobileExomedia) mPlayerControls;
            playerControls.findGestureHelpButton().setOnClickListener(v -> {
                // Before anything is played, or while live, the live help is shown; archive
                // playback gets the archive help.
                if (mPlayedProgram == null || mPlayedProgram.isLiveStreaming()) {
                    mView.showLivePlayerHelpOverlay();
                } else {
                    mView.showArchivePlayerHelpOverlay();
                }
            });
        }
        mPlayerControls.setButtonListener(new VideoControlsListener());
    }


    /**
     * Loses all video controls related state: controls button listener, seek listeners and timers
     *
     * @param resetFeedback chooses whether visual feedback including the hint is reset
     */
    private void resetPlayerControls(boolean resetFeedback) {
        if (resetFeedback) {
            mView.hideAnimatedToast();
        }

        // Live playback keeps the field null, so the teardown below only runs when archive
        // controls were attached.
        if (mPlayerControls == null) return;

        // Let GC do its job with the listeners that have 'this' closures ...
        mPlayerControls.setSeekListener(null);

        // ... these are not reset or removed, but replaced
        mPlayerControls.setButtonListener(new VideoControlsListener());

        // Takes the controls out of the view hierarchy and off the video view, then drops the
        // field so the next archive program gets a freshly built set.
        if (mPlayerControls != null) {
            mView.removeVideoControls(mPlayerControls);
            mVideoView.setControls(null, true);
            mVideoView.setOnTouchListener(mPlayerTouchListener);
            mPlayerControls = null;
        }
    }

    /**
     * Stops both polling timers and forgets the audio tracks, so prepareAudioTracksSelection
     * rebuilds them for the next stream.
     */
    private void resetPlaybackContext() {
        stopPlaybackTimerTasks();
        mAudioTracks = null;
    }

    /**
     * Fetches and starts the stream of the context's current playback program and is the common
     * path for every program change. The optional flag, false when omitted, first tries the data
     * source's cached URI; otherwise the URI is requested asynchronously, and playVideo or
     * onGettingUriError receives the result. Early returns happen on a null program, a missing
     * channel id, a pending password prompt or a pending postponed seek. Each of these skips the
     * reset steps that come later.
     */
    private void fetchAndPlayVideo(Action1<Uri> playVideo, boolean... tryPlayFromCache) {
        Timber.d("%s @fetchAndPlayVideo:", LogTopic.PLAY);

        // Getting video URI
        TvGuideProgram currentPlaybackProgram = mTvContext.getCurrentPlaybackProgram();
        // Without a program there is nothing to fetch, and no error is shown.
        if (currentPlaybackProgram == null) return;
        if (currentPlaybackProgram.getChannelId() == null) {
            mView.showError(String.format("%s \"%s\"",
                    mContext.getString(R.string.error_getting_video_stream_url),
                    currentPlaybackProgram.getTitle()));
            return;
        }

        // The program is recorded as played before the password check, so
        // onChannelPasswordProvided can call this method again for the same program. The check
        // itself returns early after opening the password prompt.
        mPlayedProgram = currentPlaybackProgram;
        // We must update context since anything that has been inited in some
        // context may be cleared when the context is lost
        mTvContext.setIsPlayingTvProgram(true);

        // Checks if a channel is protected and a password request is needed
        // user action is inside
        if (!checkIfChannelProtected()) return;

        mMessageHandler.onRefetch();
        resetPlaybackContext();
        mView.hideMessageOverlay();
        mView.hideAnimatedToast();

        if (mIsHealthMonitorActive) {
            mHealthMonitor.stop();
        }

        // Must run before the postponed-seek check. For archive programs it creates the controls
        // that the check reads; for live programs it removes them, so the check below is false and
        // the fetch goes on.
        setupPlayerControls();
        // A seek the controls have postponed takes over from here. The seek status and transition
        // flag are left as they are and the stream is not refetched.
        if (mPlayerControls != null && isPostponedSeekInProgress()) {
            // Delaying this call up to the moment when a seek request completes
            return;
        }

        // A new stream clears the seek direction, so the edge check does not act on a direction
        // left over from the previous program.
        mSeekStatus = VideoSeekStatus.NOT_SOUGHT;
        mIsInTransition = true;

        // A playing view is reset before the new URI. A view that is not playing keeps its current
        // state until setVideoURI replaces the source.
        if (mVideoView.isPlaying()) {
            mVideoView.reset(); // prepare for next uri
        }

        // Trying the cached stream URL first to save repeated requests of the url
        boolean usePlayFromUrlCache = tryPlayFromCache.length > 0 && tryPlayFromCache[0];
        // With a cached URI, playVideo is called at once and the network request and the help
        // overlay below are skipped. A null from the cache falls through to the request.
        if (usePlayFromUrlCache) {
            Uri playUri;
            // Archive URIs carry a start time in seconds from startPlaybackTimeForArchive; live
            // URIs need only the channel.
            if (!currentPlaybackProgram.isLiveStreaming()) {
                playUri = mDS.getArchivedProgramVideoStreamUri(
                        currentPlaybackProgram.getChannelId(),
                        startPlaybackTimeForArchive(currentPlaybackProgram));
            } else {
                playUri = mDS.getLiveProgramVideoStreamUri(currentPlaybackProgram.getChannelId());
            }

            if (playUri != null) {
                Timber.d("%s @fetchAndPlayVideo: got from cache %s", LogTopic.PLAY, playUri);
                playVideo.call(playUri);
                return;
            }
        }

        if (currentPlaybackProgram.getChannelId() == null) {
            mView.showError(String.format("%s \"%s\"",
                    mContext.getString(R.string.error_getting_video_stream_url),
                    currentPlaybackProgram.getTitle()));
            return;
        }

        // The access code is passed even when null. A protected channel then fails with an error
        // that handleSpecificError turns into a password prompt.
        if (!currentPlaybackProgram.isLiveStreaming()) {
            mDS.getArchivedProgramVideoStreamUri(
                    currentPlaybackProgram.getChannelId(),
                    startPlaybackTimeForArchive(currentPlaybackProgram),
                    protectedChannelsAccessCode,
                    playVideo, this::onGettingUriError);
        } else {
            mDS.getLiveProgramVideoStreamUri(
                    currentPlaybackProgram.getChannelId(),
                    protectedChannelsAccessCode,
                    playVideo, this::onGettingUriError);
        }

        // Help player controls overlay is shown only once, on the first play,
        // for non-TV devices
        if (!Utils.isTvDevice(mContext) && mShowHelpOverlay) {
            // Only the network path reaches this, because a cached URI returns earlier.
            mView.showLivePlayerHelpOverlay();
            mShowHelpOverlay = false;
        }
    }

    /**
     * Returns the archive start in Unix seconds: the program start, or 0 when the program has no
     * time. With the restart-seek feature, a channel that cannot seek gets the saved position
     * added. For example, a saved 90,500 ms adds 90 s; the integer division drops the 500 ms.
     */
    private long startPlaybackTimeForArchive(TvGuideProgram program) {
        // archive program start time
        long startSeconds = (program.getTime() != null) ?
                program.getTime().getStartUnixTimeSeconds() : 0;

        // add seek time
        if (mDS.hasSeekWithRestartFeature()) {
            TvGuideChannel channel = mDS.getChannelById(program.getChannelId());

            // if the stream is not seekable add seek time to start playback from
            // the same time the stream had been left
            if (channel != null && !channel.isSeekable()) {
                long seekMillis = mTvContext.getCurrentPlaybackSeekPosition();
                startSeconds += seekMillis / 1000;
            }
        }

        return startSeconds;
    }

    /**
     * Returns false, after opening the password prompt, only when the current channel is protected
     * and no code is known. Otherwise it returns true.
     */
    private boolean checkIfChannelProtected() {
        if (mTvContext.getCurrentChannel().isPasswordProtected() &&
                protectedChannelsAccessCode == null) {
            mView.askProtectedChannelPassword();
            return false;
        }

        // Under this rule, moving to an unprotected channel forgets the code, so coming back to a
        // protected one asks for the password again.
        if (BusinessRule.PARENT_CONTROL_ASK_PASSWORD_WHEN_BACK.yes()
                && !mTvContext.getCurrentChannel().isPasswordProtected())
            protectedChannelsAccessCode = null;

        return true;
    }

    /**
     * Prepares the controls for the program about to be fetched. Live programs lose the controls
     * and get the bottom sheet. Archive programs get controls bound to the program, its duration
     * and its initial position before any stream arrives.
     */
    private void setupPlayerControls() {
        setVideoPreviewImage();
        if (mPlayedProgram.isLiveStreaming()) {
            resetPlayerControls(true);
            mView.showBottomSheet(true);
            return;
        }

        initPlayerControls();
        bindProgramToControls();
        // The controls get the duration first; the view's override follows, as the existing
        // comment requires.
        mPlayerControls.setDuration(getTvProgramDuration());
        // must be after setting up players duration
        mVideoView.overrideDuration(getTvProgramDuration());
        // getInitialSeekPosition moves any one-shot requested position into the guide context
        // here. setInitialPosition later reads that same value when onPrepared calls it.
        mPlayerControls.setPosition(getInitialSeekPosition());
        ((ExomediaVideoControlsExtension) mPlayerControls).onPreparationStarted();
    }


    private void bindProgramToControls() {
        ((ExomediaVideoControlsExtension) mPlayerControls).setLivePlaybackMode(mPlayedProgram.isLiveStreaming());
        // The title is the program's date-time string, a period, two spaces and the program title.
        mPlayerControls.setTitle(String.format("%s.  %s",
                mPlayedProgram.getTime().getDateTimeString(mContext), mPlayedProgram.getTitle()));
        mPlayerControls.setDescription(mPlayedProgram.getDescription());
    }

    /**
     * Uses the channel logo as the preview image when the channel and its logo exist, and clears
     * the preview otherwise.
     */
    private void setVideoPreviewImage() {
        TvGuideChannel channel = mDS.getChannelById(mPlayedProgram.getChannelId());
        if (channel != null && channel.getLogoUri() != null) {
            mVideoView.setPreviewImageUri(channel.getLogoUri());
        } else {
            mVideoView.setPreviewImage((Uri) null);
        }
    }

    /**
     * Plays the fetched stream of the played program. The URI is kept on the program, so a later
     * seek inside the same video is not taken for a seek into another one (see onSeekEnded).
     */
    private void onStreamUriReceived(Uri uri) {
        Timber.d("%s @onStreamUriReceived: %s", LogTopic.PLAY, uri);
        mView.dismissProgress();
        mPlayedProgram.setVideoUri(uri);
        if (mVideoView.isPlaying()) {
            mVideoView.reset();
        }
        // The source is replaced only after the view is reset, mirroring the reset in
        // fetchAndPlayVideo for URIs delivered asynchronously.
        mVideoView.setVideoURI(uri);
        // Arms the preparation timeout. If playback does not get going, the handler calls
        // restartOnVideoPreparationTimeout with this same URI.
        mMessageHandler.setRestartOnVideoPreparationTimeout(uri);
    }

    // =========== Error Handling ===========

    private void onGettingUriError(Throwable error) {
        // Handles a failed URI request. Specific cases go to handleSpecificError; anything else
        // shows a dialog whose button stops the player and sends the screen to the background.
        mView.dismissProgress();
        Timber.e(error, "%s onGettingUriError: ", LogTopic.PLAY);
        if (handleSpecificError(error)) return;
        mView.showError(R.string.error_getting_video_stream_url,
                ((dialog, which) -> {
                    mVideoView.stopPlayback();
                    mView.requestBackground();
                }));
    }

    /**
     * Returns true when the error was dealt with here. A null error or message gets the generic
     * dialog. A DataSourceException whose code means a protected channel, or whose message is
     * "protected", opens the password prompt. Account-already-used logs out and finishes the task.
     * Every other case returns false so the caller shows the generic dialog.
     */
    private boolean handleSpecificError(Throwable error) {
        if (error == null || error.getMessage() == null) {
            mView.showError(R.string.error_getting_video_stream_url,
                    ((dialog, which) -> {
                        mVideoView.stopPlayback();
                        mView.requestBackground();
                    }));
            return true;
        }

        // Only a DataSourceException carries a code; any other throwable yields null and returns
        // false on the next line.
        Long errorCode =
                (error instanceof DataSourceException) ? ((DataSourceException) error).getErrorCode() : null;
        if (errorCode == null) return false; // no error details could be read

        DataSourceError dsError = DataSourceError.findByCode(errorCode.intValue());
        if ("protected".equals(error.getMessage()) || dsError == DataSourceError.CHANNEL_PROTECTED) {
            mView.askProtectedChannelPassword();
            return true;
        }

        // Logging out and finishing every activity of the task ends the session completely.
        if (dsError == DataSourceError.ACCOUNT_ALREADY_USED) {
            mView.showError(R.string.error_ssid_invalid,
                    (dialog, which) -> {
                        mVideoView.stopPlayback();
                        mView.logout();
                        ((Activity) mContext).finishAffinity();
                    });
            return true;
        }

        // proceed
        return false;
    }

    // =========== Get Video Playback related events ===========

    @Override
    public void onPrepared() {
        // Runs when the new stream is ready. The order below matters: the seek-with-restart
        // handler must be installed before start, and the timers need the overridden duration.
        Timber.d("%s @onPrepared \"%s\"", LogTopic.PLAY, mPlayedProgram.getTitle());

        mIsInTransition = false;
        mView.dismissProgress();
        mView.setAspectRatio(false);
        prepareAudioTracksSelection();
        // The sheet is shown after a channel swipe, or for live streams not recovered from an
        // error. A live stream restarted by refetchVideoUrlOnError therefore comes back without
        // the sheet.
        mView.showBottomSheet(
                mIsPlaybackStartedOnChannelSwitch
                        || (mPlayedProgram.isLiveStreaming() && !mIsPlaybackRestartedOnError)
        );

        // Clearing the error makes onFocusReceived treat the program as healthy again.
        mPlayedProgram.setError(null);
        mMessageHandler.reset();

        // timers must be initialized only after duration has been overridden
        // must be called before mVideo starts since the call seekTo() inspects if seek with restart
        // is needed or not
        setSeekWithRestartHandler();
        mVideoView.overrideDuration(getTvProgramDuration());
        mVideoView.start();
        // setInitialPosition runs after start, so the seek or offset applies to a player that is
        // already running.
        setInitialPosition();
        startPlaybackTimerTasks();
        startHealthMonitor();
        SubscriptionHelper.checkWarnSubscriptionExpired(mContext);
    }

    /**
     * NOTE: it is needed for video controls activation on prepared
     *
     * @return duration of "just prepared" program
     */
    private long getTvProgramDuration() {
        // The guide duration is preferred; a 0 falls back to the player's reported duration. For
        // example, a program without guide times uses the stream's own length.
        long duration = mPlayedProgram.getDuration();
        if (duration == 0)
            duration = mVideoView.getDuration();

        Timber.d("%s @getTvProgramDuration, duration: %s", LogTopic.PLAY, Utils.formatMillis(
                (int) duration));
        return duration;
    }

    // this must be in between the onPrepared and setInitialPosition callbacks
    private void setSeekWithRestartHandler() {
        // Installed only when the stream cannot seek, the feature is on and archive controls
        // exist. A seek from the controls then reaches performSeek and restarts the stream at the
        // new time instead of seeking in place.
        if (!mVideoView.isMediaSeekable() && mDS.hasSeekWithRestartFeature()
                && mPlayerControls instanceof ExomediaVideoControlsExtension) {
            ((ExomediaVideoControlsExtension) mPlayerControls).setSeekWithRestartHandler(this);
        }
    }

    private long getInitialSeekPosition() {
        // Returns the position to start from and writes it into the guide context as a side
        // effect. Live is always 0. A one-shot requested position replaces the saved one, and an
        // unset position becomes 0.
        if (mPlayedProgram.isLiveStreaming()) {
            mTvContext.setCurrentPlaybackSeekPosition(0L);
            return 0;
        }

        if (mRequestedInitialSeekPosition != null) {
            // explicitly requested seeking
            mTvContext.setCurrentPlaybackSeekPosition(mRequestedInitialSeekPosition);
            mRequestedInitialSeekPosition = null;
        }

        Long seekPosition = mTvContext.getCurrentPlaybackSeekPosition();

        // could be not set yet
        if (seekPosition == null) {
            mTvContext.setCurrentPlaybackSeekPosition(0L);
            return 0;
        }

        // Negative values count from the end. A saved −30,000 with a 3,600,000 ms duration returns
        // 3,570,000; the context keeps the negative value.
        if (seekPosition < 0) {
            // set seek position to the position counted from the end
            seekPosition += getTvProgramDuration();
        }

        Timber.d("%s @getInitialSeekPosition: %s", LogTopic.PLAY, Utils.formatMillis(
                seekPosition.intValue()));
        return seekPosition;
    }

    private void setInitialPosition() {
        // Seekable channels seek and then wait for onSeekComplete, with a timeout as backup. Other
        // channels get the position as an offset instead of a seek.
        final long initialPosition = getInitialSeekPosition();

        // ignore the fact that there might be no channels at all
        if (mDS.getChannelById(mPlayedProgram.getChannelId()) == null) return;

        // The channel is looked up again here; the previous line has already returned when it is
        // missing.
        if (mDS.getChannelById(mPlayedProgram.getChannelId()).isSeekable()) {
            mVideoView.seekTo(initialPosition);

            // Starting from the beginning: loading state of the controls is finished right away
            if (initialPosition == 0 && mPlayerControls != null) {
                mPlayerControls.finishLoading();
            }

            // Controls are hidden after a timeout in case the seek completion is not reported
            mMessageHandler.setHideControlsOnInitialSeekCompletedTimeout();
            return;
        }

        // For streams that cannot seek, the offset lets the player report positions relative to
        // the program.
        mVideoView.setPositionOffset(initialPosition);
    }

    /**
     * Creates a new aspect ratio helper for every size report, feeds the size to the health
     * monitor and reapplies the ratio stored for the current channel. A missing channel id, no
     * stored value, a FILL_SCREEN value or an unknown enum name leaves the view's current ratio.
     */
    @Override
    public void onVideoSizeChanged(int intrinsicWidth, int intrinsicHeight, float pixelWidthHeightRatio) {
        // We must assure platform (or even previous controller) has not been already resetted to
        // a previous (or default) aspect ratio. For instance the call to mVideoView.reset()
        // used for switching video playback URL kills video session at all.
        if (mVideoView.getVideoUri() == null) return;

        // Setting current videos size-depending aspect ratio helper
        mAspectRatioHelper = mView.createAspectRatioHelper(intrinsicWidth, intrinsicHeight);

        if (mHealthMonitor != null) {
            // Intrinsic video size set to health monitor
            mHealthMonitor.setIntrinsicVideoSize(new Size(intrinsicWidth, intrinsicHeight));
        }

        // Apply previously selected current channels aspect ratio (if any)
        Long channelId = mTvContext.getCurrentChannel().getId();
        // Preference keys need a channel id, so channels without one never get a stored ratio.
        if (channelId == null) return;

        // Set forced aspect ratio that is stored for the current channel
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String storedAspectRatioName = pref.getString(
                String.format(PREFERENCE_KEY_CHANNEL_ASPECT_RATIO, channelId), null);
        if (storedAspectRatioName == null) return;

        try {
            AspectRatio forcedAspectRatio = AspectRatio.valueOf(storedAspectRatioName);
            // mVideo player is already in FILL_SCREEN mode, so no need to force aspect ratio
            if (forcedAspectRatio != AspectRatio.ASPECT_FILL_SCREEN) {
                mView.setAspectRatio(forcedAspectRatio, false);
            }
        } catch (IllegalArgumentException e) {
            // an unknown stored value is ignored
            return;
        }
    }

    /**
     * The player's actual position replaces the requested one in the guide context. The edge check
     * then decides whether a seek that reached the start or the end moves to the adjacent program.
     */
    @Override
    public void onSeekComplete() {
        long seekPosition = mVideoView.getCurrentPosition();
        mTvContext.setCurrentPlaybackSeekPosition(seekPosition);
        checkEdgeSeekCondition(seekPosition);
        mSeekStatus = VideoSeekStatus.CONSUMED;
        mIsInTransition = false;
        mView.dismissProgress();
        Timber.d("%s @onSeekComplete, @%s for %s", LogTopic.SEEK, Utils.formatMillis((int) seekPosition), mPlayedProgram.getTitle());
    }

    /**
     * Runs when the controls finish a seek. Returning true tells the controls the seek was taken
     * over here; false lets them apply it. Checks run in order: a transition in progress,
     * overrunning into live, hitting a program edge, a postponed seek, a different video, and
     * finally normal acceptance.
     */
    @Override
    public boolean onSeekEnded(long seekPosition) {
        mView.hideAnimatedToast(); // hides rewind/forward animation
        // A seek during a transition targets a stream that is not ready, so it is refused.
        if (mIsInTransition) {
            return false;
        }

        mView.hideAnimatedToast(); // this is doubled since it actually hides transit messages
        Timber.d("%s @onSeekEnded: seek %s -> %s ",
                LogTopic.SEEK, Utils.formatMillis((int) seekPosition),
                Utils.formatMillis((int) seekPosition));

        // Seeking forward past the end of a recording of the live program, within 3 s, switches to
        // live playback.
        if (mPlayedProgram.isLiveRecordSeekForwardOverrun(seekPosition, INTERVAL_LIVE_RECORD_COMPLETE_MILLIS)) {
            Timber.d("%s @onSeekEnded: isLiveRecordSeekForwardOverrun - switchToLivePlayback",
                    LogTopic.SEEK);
            switchToLivePlayback();
            return true;
        }

        if (checkEdgeSeekCondition(seekPosition)) {
            return true;
        }

        // When the played video differs from the program's one (or either is unknown),
        // the stream is fetched again and played from the sought position
        if (isPostponedSeekInProgress()) {
            // The postponed seek owns the position, so the transition is ended and the seek falls
            // through to acceptance.
            mIsInTransition = false;
        } else if (mPlayedProgram.getVideoUri() == null ||
                mVideoView.getVideoUri() == null ||
                mVideoView.getVideoUri().compareTo(mPlayedProgram.getVideoUri()) != 0) {
            Timber.d("%s @onSeekEnded: seek to position @%s in another video!",
                    LogTopic.SEEK, Utils.formatMillis((int) seekPosition));
            // The sought position is saved first, so the refetched stream, tried from the URI
            // cache, starts there.
            mTvContext.setCurrentPlaybackSeekPosition(seekPosition);
            fetchAndPlayVideo(this::onStreamUriReceived, true);
            return true;
        }

        mTvContext.setCurrentPlaybackSeekPosition(seekPosition);
        Timber.d("%s @onSeekEnded: seek to position @%s is accepted",
                LogTopic.SEEK, Utils.formatMillis((int) seekPosition));
        return false;
    }

    /**
     * Returns true and moves to the adjacent program when a forward seek ends less than 2 ms
     * before the program's duration, or a rewind ends under 2 ms from the start. For example, with
     * a duration of 3,600,000 and a forward seek landing at 3,599,999, the next program starts.
     */
    private boolean checkEdgeSeekCondition(long seekPosition) {
        if ((mPlayedProgram.getDuration() - seekPosition) < 2
                && mSeekStatus == VideoSeekStatus.FORWARDING) {
            Timber.d("%s @checkEdgeSeekCondition: end reached", LogTopic.SEEK);

            // The player is reset unless a postponed seek is pending
            if (!isPostponedSeekInProgress()) mVideoView.reset();
            playNextProgramByDirection(1);
            return true;
        }

        if (seekPosition < 2 && mSeekStatus == VideoSeekStatus.REWINDING) {
            Timber.d("%s @checkEdgeSeekCondition: start reached", LogTopic.SEEK);

            // The player is reset unless a postponed seek is pending
            if (!isPostponedSeekInProgress()) mVideoView.reset();
            playNextProgramByDirection(-1);
            return true;
        }
        return false;
    }

    /**
     * Returns the pending postponed position when there is one, otherwise the player's current
     * position. The cast needs archive controls, which exist whenever a controls button fired.
     */
    private long getSeekPosition() {
        Long seekPosition =
                ((ExomediaVideoControlsExtension) mPlayerControls).getPostponedSeekPosition();
        if (seekPosition == null)
            seekPosition = mVideoView.getCurrentPosition();
        return seekPosition;
    }

    /**
     * A postponed seek exists only with archive controls attached; live playback always gives
     * false.
     */
    private boolean isPostponedSeekInProgress() {
        return mPlayerControls != null &&
                ((ExomediaVideoControlsExtension) mPlayerControls).getPostponedSeekPosition() != null;
    }

    /**
     * At the end of the stream, the monitor stops and switchToLivePlayback decides whether live
     * can take over.
     */
    @Override
    public void onCompletion() {
        if (mIsHealthMonitorActive) {
            mHealthMonitor.stop();
        }
        switchToLivePlayback();
    }

    /**
     * player hardware reports that the end of the video is reached.
     */
    @Override
    public void OnEarlyCompletion() {
        Timber.d("%s @OnEarlyCompletion: @%d", LogTopic.SEEK, mVideoView.getCurrentPosition());
        // Only archive recordings react. The disposition is re-evaluated, and a recording that has
        // become the live program goes to live; any other recording steps to the next program.
        if (mPlayedProgram.getDisposition() != TvProgramDisposition.RECORD) return;
        mPlayedProgram.evaluateDisposition(mTvContext.getCurrentChannel().hasArchive(), 0);
        if (mPlayedProgram.getDisposition() == TvProgramDisposition.LIVE) {
            switchToLivePlayback();
        } else {
            Timber.d("%s @OnEarlyCompletion: next program transition (3)", LogTopic.PLAY);
            playNextProgramByDirection(1);
        }
    }

    /**
     * switches to live mode or refresh live broadcast
     */
    private void switchToLivePlayback() {
        // Plays the schedule's current program live from position 0 without the URI cache. It does
        // nothing when the schedule has no current program, or when the played program still
        // evaluates as RECORD.
        TvGuideDaySchedule currentSchedule =
                mTvContext.getCurrentSchedule();
        TvGuideProgram currentProgram = currentSchedule.getCurrentProgram();
        if (currentProgram == null) return;

        // must not change program if it is not recording yet
        mPlayedProgram.evaluateDisposition(true, 0);
        if (mPlayedProgram.getDisposition() == TvProgramDisposition.RECORD) return;
        currentProgram.setDisposition(TvProgramDisposition.LIVE);

        mTvContext.setCurrentPlaybackProgram(currentProgram);
        mTvContext.setCurrentPlaybackSeekPosition(0L);
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * Chooses one of two recoveries. A null exception, or a cause that is not an HTTP data source
     * failure, replays the same URI. An HTTP failure refetches the URL, since the address itself
     * may be stale. The overlay shows the next attempt number, the handler's count plus 1, for 10
     * seconds.
     */
    @Override
    public boolean onError(Exception exception) {
        mView.dismissProgress();
        Timber.e(exception, "%s @onError: ", LogTopic.PLAY);

        Integer messageTimeoutSeconds = 10; // 10 sec.

        if (exception == null || (!(exception.getCause() instanceof HttpDataSource.HttpDataSourceException)
                && !(exception.getCause() instanceof HttpDataSource.InvalidResponseCodeException))) {
            // IMPORTANT! That's simple and effective to retry on any error
            mMessageHandler.setRestartVideoOnError(mVideoView.getVideoUri());
            mView.showMessageOverlay(
                    mContext.getString(R.string.message_playback_error_recovery,
                            (mMessageHandler.getRestartAttemptCount() + 1)),
                    messageTimeoutSeconds
            );
        } else {
            mMessageHandler.setRefetchVideoUrlOnError();
            mView.showMessageOverlay(
                    mContext.getString(R.string.message_playback_connection_error_recovery,
                            (mMessageHandler.getUrlRefetchAttemptCount() + 1)),
                    messageTimeoutSeconds
            );
        }

        // Live streams show a progress indicator while recovery runs.
        if (mPlayedProgram.isLiveStreaming()) {
            mView.showProgress();
        }

        // Setting error on the program
        mPlayedProgram.setError(exception);

        // Builds the text for the health monitor: the message and the cause, for example "timeout;
        // SomeCause". A null exception gives "Unknown".
        String errorInfo = (exception != null) ?
                ((exception.getMessage() != null ? exception.getMessage() + "; " : "") +
                        (exception.getCause() != null ? exception.getCause().toString() : "")) :
                "Unknown";

        // Error is reported to health monitor
        if (mIsHealthMonitorActive) {
            mHealthMonitor.setPlaybackError(errorInfo);
        }

        // Returning false leaves the player's default error handling in place.
        return false;
    }

    @Override
    public boolean openTrackSelectMenu() {
        // A menu only makes sense with at least two audio track groups. Otherwise a hint is shown
        // while playing and false is returned.
        boolean audioTracksAvailable = mAudioTracks != null && mAudioTracks.length > 1;

        if (audioTracksAvailable) {
            mView.showTracksSelectionMenu(getAudioTrackTitles(), getSelectedAudioTrackIndex());
            return true;
        } else {
            if (mVideoView.isPlaying()) {
                mView.showLeftBottomMessageToast(R.string.error_message_no_audio_track_language_options);
            }
            return false;
        }
    }

    @Override
    public void onContextMenuItemClicked(int selectedItemIndex) {
        // the check is quite senseless but needs in case trackSelectionAvailable() gives false positives...
        if (mPlayedProgram.getChannelId() == null || mAudioTracks == null) return;
        // The menu index equals the track-group index, because getAudioTrackTitles lists the
        // groups in order. The chosen track id is remembered per channel, so
        // prepareAudioTracksSelection reselects it on the next stream.
        mTvContext.setChannelAudioTrackId(
                mPlayedProgram.getChannelId(),
                mAudioTracks.get(selectedItemIndex).getFormat(0).id);
        mVideoView.setTrack(ExoMedia.RendererType.AUDIO, selectedItemIndex, 0);
    }

    // Checks available tracks and collect audio track information into sets
    // that make it easier to build audio setting menu
    private void prepareAudioTracksSelection() {
        // Rebuilds the audio track state for a newly prepared stream and applies the remembered
        // track for this channel, or track 0. Tracks without an id or a language are left out of
        // the id map, so they can never be restored by id.
        mAudioTracks = null;
        mAudioTracksIndexById = null;
        if (mVideoView.trackSelectionAvailable()) {
            Map<ExoMedia.RendererType, TrackGroupArray> tracks = mVideoView.getAvailableTracks();
            if (tracks != null) {
                // The view is told whether the stream has video at all; a null track map counts as
                // no video.
                mVideoView.setHasVideoTrack(tracks.get(ExoMedia.RendererType.VIDEO) != null);
                TrackGroupArray audioTracks = tracks.get(ExoMedia.RendererType.AUDIO);
                if (audioTracks != null && audioTracks.length > 0) {
                    mAudioTracks = audioTracks;
                    mAudioTracksIndexById = new LinkedHashMap<>();
                    for (int i = 0; i < mAudioTracks.length; i++) {
                        String id = mAudioTracks.get(i).getFormat(0).id;
                        if (id == null || mAudioTracks.get(i).getFormat(0).language == null) continue;
                        mAudioTracksIndexById.put(id, i);
                    }
                    int selectedIndex = getSelectedAudioTrackIndex();
                    mVideoView.setTrack(ExoMedia.RendererType.AUDIO, selectedIndex, 0);
                }
            } else {
                mVideoView.setHasVideoTrack(false);
            }
        }
    }

    private List<String> getAudioTrackTitles() {
        if (mAudioTracks != null && mVideoView.isPlaying()) {
            List<String> result = new ArrayList<>();
            for (int i = 0, l = mAudioTracks.length; i < l; i++) {
                Format format = mAudioTracks.get(i).getFormat(0);
                // Each title reads "language | id bitrate bps codecs"; the bitrate part appears
                // only when positive and the codecs only when known.
                String trackTitle = String.format("%s | %s %s %s",
                        getTrackLanguageTitle(format.language),
                        format.id,
                        (format.bitrate > 0 ? format.bitrate + " bps" : ""),
                        (format.codecs != null ? format.codecs : ""));
                result.add(trackTitle);
            }
            return  result;
        } else {
            return null;
        }
    }

    /**
     * Falls back to 0 when the channel has no remembered track, or when that id is not in the
     * current stream's map.
     */
    private int getSelectedAudioTrackIndex() {
        String selectedTrackId = mTvContext.getChannelAudioTrackId(mPlayedProgram.getChannelId());
        if (selectedTrackId == null) return 0;

        Integer selectedIndex = mAudioTracksIndexById.get(selectedTrackId);
        return selectedIndex != null ? selectedIndex : 0;
    }

    /**
     * Turns a language code into its display name in the device locale; for example, "de" gives
     * "German" on an English device.
     */
    private String getTrackLanguageTitle(String language) {
        // A track without a language code gets an empty title part.
        if (language == null) return "";
        Locale locale = new Locale(language);
        return locale.getDisplayLanguage();
    }

    /**
     * Resumes whatever the guide context says was playing. On non-TV devices nothing happens
     * behind the lock screen. A live program is refreshed to the channel's current program first,
     * and an archive program starts after the handler's delay. A failed refresh shows an error and
     * does not start playback.
     */
    @Override
    public void start() {
        super.start();
        Timber.d("%s @start ...", LogTopic.PLAY);

        // Check if no background request
        if (!Utils.isTvDevice(mContext)) {
            KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null && km.inKeyguardRestrictedInputMode()) {
                Timber.d("%s @start: screen is locked, exiting.", LogTopic.PLAY);
                return;
            }
        }

        TvGuideProgram currentPlaybackProgram =
                mTvContext.getCurrentPlaybackProgram();
        if (mTvContext.isPlayingTvProgram() && currentPlaybackProgram != null) {
            Timber.d("%s @start: starting played before program.", LogTopic.PLAY);
            if (currentPlaybackProgram.isLiveStreaming()) {
                mDS.getCurrentProgram(
                        currentPlaybackProgram.getChannelId(),
                        program -> {
                            // A null program keeps the old one in the context, and playback is
                            // still scheduled.
                            if (program != null) {
                                program.setDisposition(TvProgramDisposition.LIVE);
                                mTvContext.setCurrentPlaybackProgram(program);
                            }
                            mMessageHandler.setDelayFetchAndPlaybackStart();
                        },
                        e -> {
                            mView.showError(R.string.error_message_getting_current_program);
                            Timber.e(e, "%s @start: error starting played before LIVE program.", LogTopic.PLAY);
                        });
            } else {
                mMessageHandler.setDelayFetchAndPlaybackStart();
            }
        }
    }

    @Override
    public void onResume() {
    }

    /**
     * The position is saved only while playing, so a paused position already saved elsewhere is
     * not overwritten.
     */
    @Override
    public void onPause() {
        Timber.d("%s @onPause: ", LogTopic.PLAY);
        if (mVideoView.isPlaying()) {
            mTvContext.setCurrentPlaybackSeekPosition(mVideoView.getCurrentPosition());
        }
        stopPlayback();
    }

    /**
     * Takes an optional message id, with a default "stopped" message. The overlay and handler
     * reset happen even without a video view; the timers, tracks and player are reset only when
     * the view exists.
     */
    private void stopPlayback(int... messageId) {
        mView.showMessageOverlay(mContext.getString(messageId.length > 0 ? messageId[0] : R.string.message_playback_activity_stopped));
        mView.dismissProgress();
        mMessageHandler.reset();

        if (mVideoView == null) return;

        resetPlaybackContext();
        mView.hideAnimatedToast();
        mVideoView.reset(); // prepare for next uri
        Timber.d("%s @stopPlayback: ", LogTopic.PLAY);
    }


    @Override
    public void onStop() {
        Timber.d("%s @onStop: ", LogTopic.PLAY);
        stopPlayback();
    }

    /**
     * Maps a key code through the remote control set in system settings. Any failure is logged to
     * Crashlytics and returns null, meaning the key has no function.
     */
    @Override
    public RemoteControlFunction getRemoteControlFunction(int key) {
        RemoteControlFunction function = null;
        try {
            function = mDS.getSystemSettings()
                    .getRemoteControlSet().mapCodeToKey(key);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.format(Locale.ENGLISH,
                    "ERROR/%s @handleExtraRemoteControlKey: exception when mapping key code %d",
                    TAG, key));
        }
        return function;
    }

    /**
     * NOTE: used for restoring video playback URL when activity has been paused
     * as a part of returning to foreground (restore all states and streams)
     */
    @Override
    public void regetVideoUrl() {
        resetPlaybackContext();
        // Reloads the URI the view already holds, without asking the data source again.
        mVideoView.setVideoURI(mVideoView.getVideoUri());
    }

    /**
     * stops player and loads and plays the video stream
     */
    @Override
    public void restartVideo() {
        // Unlike regetVideoUrl, this goes through the full fetch, so the stream URI can be
        // replaced when the cache has none.
        resetPlaybackContext();
        mVideoView.reset();
        // Cached stream URL may be used here
        fetchAndPlayVideo(this::onStreamUriReceived, true);
    }

    @Override
    public boolean isLiveBroadcastingNow() {
        return mPlayedProgram != null && mPlayedProgram.isLiveStreaming();
    }

    /**
     * With focus back, playback that the context remembers but this instance never started is
     * fetched. The program falls back to the context's current program, and its disposition is
     * evaluated if missing. A program that errored shows the message overlay; a healthy one gets
     * controls or the bottom sheet and, if playing, the health monitor.
     */
    @Override
    public void onFocusReceived() {
        mHasFocus = true;
        if (mPlayedProgram == null && mTvContext.isPlayingTvProgram()) {
            if (mTvContext.getCurrentPlaybackProgram() == null) {
                TvGuideProgram currentProgram = mTvContext.getCurrentProgram();
                if (currentProgram == null) return;
                mTvContext.setCurrentPlaybackProgram(currentProgram);
            }
            TvGuideProgram currentProgram = mTvContext.getCurrentPlaybackProgram();
            // The disposition decides live or archive playback, so it must be known before the
            // fetch.
            if (currentProgram.getDisposition() == null) {
                currentProgram.evaluateDisposition(
                        mDS.getChannelById(currentProgram.getChannelId()).hasArchive(), 0);
            }
            fetchAndPlayVideo(this::onStreamUriReceived);
        } else if (mPlayedProgram == null) {
            return;
        } else if (mPlayedProgram.getError() != null) {
            mView.showMessageOverlay();
        } else {
            if (!mPlayedProgram.isLiveStreaming()) {
                mVideoView.showControls();
            }
            mView.showBottomSheet(mPlayedProgram.isLiveStreaming());
            if (mVideoView.isPlaying()) {
                startHealthMonitor();
            }
        }
    }

    /**
     * Without focus, controls and the bottom sheet are hidden and the health monitor stops; the
     * player keeps running.
     */
    @Override
    public void onFocusReleased() {
        mHasFocus = false;
        if (mPlayerControls != null && mPlayerControls.isVisible()) {
            mPlayerControls.hide();
        }
        mView.showBottomSheet(false);
        if (mIsHealthMonitorActive) {
            mHealthMonitor.stop();
        }
    }

    /**
     * Forwards keys to the leanback controls on TV devices only. The cast holds because TV devices
     * always get the leanback class.
     */
    @Override
    public boolean handleVideoControllerEvent(int keyCode, KeyEvent event) {
        if (!Utils.isTvDevice(mContext)) return false;
        if (mPlayerControls != null) {
            TvPlaybackControlsLeanbackExomedia controls =
                    (TvPlaybackControlsLeanbackExomedia) mPlayerControls;
            return controls.handleKeyEvent(keyCode, event);
        }
        return false;
    }

    // =========== TV Guide Context Event Handlers ===========

    /**
     * @param program that must be matched against the currently played program
     * @return the result of comparison
     */
    private boolean matchesPlayedProgram(TvGuideProgram program) {
        // The same channel is required first. Two programs without ids then count as the same,
        // while programs with ids must match both id and disposition, so a program's live and
        // recorded forms differ.
        if (mPlayedProgram == null || mPlayedProgram.getChannelId() == null ||
                program.getChannelId() == null ||
                !mPlayedProgram.getChannelId().equals(program.getChannelId()))
            return false;

        Long playedProgramId = mPlayedProgram.getId();
        Long eventProgramId = program.getId();
        if (playedProgramId == null && eventProgramId == null)
            return true;

        return playedProgramId != null && eventProgramId != null &&
                playedProgramId.equals(eventProgramId) &&
                mPlayedProgram.getDisposition() != null &&
                mPlayedProgram.getDisposition().equals(program.getDisposition());
    }

    /**
     * A new program, or a player that is not playing, gets a fresh fetch. The restart flags are
     * cleared, and any earlier playback forces a start at 0.
     */
    @Override
    public void onPlaybackRequested() {
        Timber.d("%s @onPlaybackRequested", LogTopic.PLAY);

        TvGuideProgram currentPlaybackProgram = mTvContext.getCurrentPlaybackProgram();
        boolean matches = matchesPlayedProgram(currentPlaybackProgram);
        if (!matches || !mVideoView.isPlaying()) {
            mIsPlaybackStartedOnChannelSwitch = false;
            mIsPlaybackRestartedOnError = false;
            // Important! Set here explicitly on new program playback
            if (mPlayedProgram != null) mRequestedInitialSeekPosition = 0L;

            fetchAndPlayVideo(this::onStreamUriReceived);
        }
    }

    @Override
    public void onPlaybackUpdate() {
        // Gated by a business rule. Otherwise the context program becomes the played program
        // without a fetch; a change to a different live program refreshes the bottom sheet, and
        // archive playback gets its controls title updated and shown.
        if (BusinessRule.SHOW_BOTTOM_SHEET_OR_CONTROL_ON_CONTEXT_UPDATE.no()) return;
        TvGuideProgram activePlaybackProgram = mTvContext.getCurrentPlaybackProgram();
        boolean matches = matchesPlayedProgram(activePlaybackProgram);
        mPlayedProgram = activePlaybackProgram;
        if (mPlayedProgram == null) return;
        if (mPlayedProgram.isLiveStreaming() && !matches) {
            mView.updateBottomSheet();
            mView.showBottomSheet(true);
        } else if (mPlayerControls != null) {
            mPlayerControls.setTitle(String.format("%s.  %s",
                    mPlayedProgram.getTime().getDateTimeString(mContext),
                    mPlayedProgram.getTitle()));
            // The description is cleared on update, leaving only the new title.
            mPlayerControls.setDescription(null);
            mPlayerControls.show();
        }
    }

    // =========== PlayerTouchListener actions ===========

    @Override
    public void onChannelBackward() {
        playNextChannelByDirection(-1);
    }

    @Override
    public void onChannelForward() {
        playNextChannelByDirection(1);
    }

    /**
     * Toggles pause from a remote action and saves the position first. A stopped player resumes
     * only when it has a URI; live playback shows the bottom sheet on pause.
     */
    @Override
    public void onAction() {
        long currentSeekPosition = mVideoView.getCurrentPosition();
        mTvContext.setCurrentPlaybackSeekPosition(currentSeekPosition);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mView.showAnimatedToast(mContext.getString(R.string.message_pause),
                    500, true);
            if (mPlayedProgram.isLiveStreaming()) {
                mView.showBottomSheet(true);
            }
        } else {
            if (mVideoView.getVideoUri() != null) {
                mVideoView.start();
            }
            mView.hideAnimatedToast();
        }

        mVideoView.showControls();
    }

    /**
     * A left key during live playback may switch to the recording; any other activation shows the
     * controls.
     */
    @Override
    public void onActivation(int keyCode) {
        if (checkAndSwitchLiveToRecord(keyCode)) return;
        mVideoView.showControls();
    }

    /**
     * On the left key switches the live broadcast to its recording
     * when the channel has an archive and a schedule
     */
    private boolean checkAndSwitchLiveToRecord(int keyCode) {
        // Works only on the left key during live playback, and only on a channel with both an
        // archive and a schedule whose current program is known.
        if (mPlayedProgram == null) return false;
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT || !mPlayedProgram.isLiveStreaming()) return false;

        TvGuideChannel currentChannel = mTvContext.getCurrentChannel();
        if (currentChannel == null || !currentChannel.hasArchive() || !currentChannel.hasSchedule()) return false;

        TvGuideProgram currentProgram = (mTvContext.getCurrentSchedule() != null) ?
                mTvContext.getCurrentSchedule().getCurrentProgram() : null;
        if (currentProgram == null) return false;

        currentProgram.setDisposition(TvProgramDisposition.RECORD);
        mTvContext.setCurrentPlaybackProgram(currentProgram);

        // Starting the record 10 seconds before the current time
        long seekPosition = System.currentTimeMillis()
                - mPlayedProgram.getTime().getStartUnixTimeMillis() - 10000L;
        // For a program that started 1,200,000 ms ago, this gives 1,190,000; within the first 10 s
        // the result is 0. The value goes both into the one-shot request and into the context.
        Long requestedSeekPosition = mRequestedInitialSeekPosition = seekPosition <= 0L ? 0L : seekPosition;
        mTvContext.setCurrentPlaybackSeekPosition(requestedSeekPosition);
        fetchAndPlayVideo(this::onStreamUriReceived);
        return true;
    }

    /**
     * Saves the position, shows the guide again and sends playback to the background.
     */
    @Override
    public void onReturnBack() {
        // Save currently playing video state
        long currentSeekPosition = mVideoView.getCurrentPosition();
        mTvContext.setCurrentPlaybackSeekPosition(currentSeekPosition);

        // Local playback
        mTvContext.setTvGuideHidden(false);

        // Background request
        mView.requestBackground();
    }

    /**
     * Cycles to the next ratio from the helper built for the current video size. The choice is
     * saved under the channel's key only when the view accepted it and the channel has an id.
     */
    @Override
    public void tryNextAspectRatio() {
        if (mAspectRatioHelper == null) return;
        AspectRatio newAspectRatio = mAspectRatioHelper.getNextAspectRatio();
        if (mView.setAspectRatio(newAspectRatio, true)) {
            Long channelId = mTvContext.getCurrentChannel().getId();
            if (channelId == null) return;

            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .edit()
                    .putString(String.format(PREFERENCE_KEY_CHANNEL_ASPECT_RATIO, channelId),
                            newAspectRatio.name())
                    .apply();
        }
    }

    @Override
    public void toggleHealthMonitor() {
        mIsHealthMonitorActive = !mIsHealthMonitorActive;
        // The flag flips even when not playing, so the monitor starts with the next playback.
        if (!mVideoView.isPlaying()) return;

        if (mIsHealthMonitorActive) {
            startHealthMonitor();
        } else {
            mHealthMonitor.stop();
        }
    }

    /**
     * The code is kept for all later requests until checkIfChannelProtected clears it. The fetch
     * then runs again for the program recorded before the prompt.
     */
    @Override
    public void onChannelPasswordProvided(String code) {
        protectedChannelsAccessCode = code;
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * Toggles the controls only for archive playback while playing, where the controls exist. It
     * returns false otherwise so the caller can handle the key.
     */
    @Override
    public boolean showVideoControls() {
        if (mPlayedProgram != null && !mPlayedProgram.isLiveStreaming() && mVideoView.isPlaying()) {
            if (mPlayerControls.isVisible()) {
                mPlayerControls.hide();
            } else {
                mVideoView.showControls();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Called by the handler after the delay set in start.
     */
    @Override
    public void delayFetchAndPlaybackStart() {
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * replays the video when timeout of waiting for preparation is reached
     */
    @Override
    public void restartOnVideoPreparationTimeout(Uri playUri) {
        // If the player is already playing when the timeout fires, the business rule decides. When
        // no restart is required, the controls just stop loading; otherwise playback stops with a
        // message. In both remaining paths the same URI is loaded again and the timeout re-armed.
        if (mVideoView.isPlaying()) {
            if (BusinessRule.PLAYBACK_RESTART_ON_PREPARATION_TIMEOUT_ALWAYS.no()) {
                if (mPlayerControls != null) {
                    mPlayerControls.finishLoading();
                }
                return;
            }
            stopPlayback(R.string.message_playback_activity_switching_to_live_record);
        }
        Timber.d("%s @restartOnVideoPreparationTimeout", LogTopic.PLAY);
        mVideoView.setVideoURI(playUri);
        mMessageHandler.setRestartOnVideoPreparationTimeout(playUri);
    }

    /**
     * (re)starts the video
     */
    @Override
    public void restartVideoOnError(Uri playUri) {
        mVideoView.setVideoURI(playUri);
        // Like restartOnVideoPreparationTimeout, each retry re-arms the preparation timeout, so a
        // retry that also stalls is noticed.
        mMessageHandler.setRestartOnVideoPreparationTimeout(playUri);
    }

    @Override
    public void refetchVideoUrlOnError() {
        // Marks the restart as error recovery, so onPrepared keeps the bottom sheet hidden for
        // live streams.
        mIsPlaybackRestartedOnError = true;
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * After the screen turns on, the player is reset and a fresh URI is fetched.
     */
    @Override
    public void onScreenOn() {
        mIsPlaybackRestartedOnError = true;
        mVideoView.reset();
        // Cached stream URL is not used here
        fetchAndPlayVideo(this::onStreamUriReceived, false);
    }

    /**
     * Ends recovery for good. The context stops claiming a program is playing, so start and
     * onFocusReceived will not resume it. The controls are removed without clearing the toast, and
     * an error dialog is shown before going to the background.
     */
    @Override
    public void stopErrorRecoveryAttempts() {
        mView.dismissProgress();
        mTvContext.setIsPlayingTvProgram(false);
        resetPlayerControls(false);
        mView.showError(R.string.error_media_player_service_provided,
                (dialog, which) -> dialog.dismiss());
        mView.requestBackground();
    }

    /**
     * Called by the handler after the hold time set during a channel switch; it refetches the new
     * channel's live stream.
     */
    @Override
    public void restartLiveAfterChannelSwitch() {
        Timber.d("%s @restartLiveAfterChannelSwitch", LogTopic.PLAY);
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * Ends the restart-seek path: the controls call performSeek, the handler schedules it, and
     * this saves the target. The next fetch builds the archive start time from it via
     * startPlaybackTimeForArchive.
     */
    @Override
    public void seekToTimeOnRestart(long seekPosition) {
        mTvContext.setCurrentPlaybackSeekPosition(seekPosition);
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    @Override
    public void hideControlsOnInitialSeekCompletedTimeout() {
        if (mPlayerControls == null) return;

        // When the player is not yet playing, the timeout is scheduled again rather than finishing
        // the loading state too early.
        if (mVideoView.isPlaying()) {
            Timber.d("%s @hideControlsOnInitialSeekCompletedTimeout: finish loading?",
                    LogTopic.PLAY);
            if (!mPlayerControls.isVisible()) {
                Timber.d("%s @hideControlsOnInitialSeekCompletedTimeout: finish loading requested",
                        LogTopic.PLAY);
                mPlayerControls.finishLoading();
            }
        } else {
            // set timeout again in case it was sent when player was not ready yet
            Timber.d("%s @hideControlsOnInitialSeekCompletedTimeout: set timeout again",
                    LogTopic.PLAY);
            mMessageHandler.setHideControlsOnInitialSeekCompletedTimeout();
        }
    }

    /**
     * Installed as the controls' seek handler by setSeekWithRestartHandler. The handler delays the
     * restart, so repeated seeks can settle.
     */
    @Override
    public void performSeek(long relativePosition) {
        mMessageHandler.setSeekTimeOnRestart(relativePosition);
    }

    /**
     * @param categoryId id of the category whose position is needed
     * @return the position of the category having the specified id
     */
    private Integer getCategoryPositionById(long categoryId) {
        // Fills the index map on the first call. For an order of [10, 3, 7], category 3 maps to 1.
        // An unknown id returns null.
        if (mCategoryPositionById.isEmpty()) {
            long[] categoriesOrder = mDS.getCategoriesOrder();
            int arraySize = categoriesOrder.length;
            for (int i = 0; i < arraySize; i++) {
                mCategoryPositionById.put(categoriesOrder[i], i);
            }
        }

        return mCategoryPositionById.get(categoryId);
    }

    private TvGuideCategory getNextCategoryByDirectionFrom(long categoryId, int direction) {
        // Returns the neighbouring category in the data source order, or null at either end.
        // Position 0 is never returned, so with [10, 3, 7], going back from 3 gives null.
        Integer currentCategoryPosition = getCategoryPositionById(categoryId);
        if (currentCategoryPosition == null) return null;
        int nextCategoryPosition = currentCategoryPosition + direction;
        long[] categoriesOrder = mDS.getCategoriesOrder();

        if (nextCategoryPosition < 1 || nextCategoryPosition >= categoriesOrder.length)
            return null; // the requested category is out of range; the first one is skipped

        return mDS.getCategoryById(categoriesOrder[nextCategoryPosition]);
    }

    /**
     * Swipes or keys move to the next or previous channel, but only during live playback or before
     * anything is played. At a category edge, the all-channels category stops, favorites may wrap
     * around, and other categories continue into the neighbouring category. The context is updated
     * and the stream fetched before the real schedule is loaded.
     */
    private void playNextChannelByDirection(int direction) {
        // Channels are switched only while a live broadcast is played
        if (mPlayedProgram != null && !mPlayedProgram.isLiveStreaming()) return;

        direction = Utils.getNormalizedDirection(direction);

        // Get the next channel position within the current category; when the edge
        // of the category is reached either the Favorites loop around or the channel
        // is taken from the next category in this direction
        int nextChannelPosition = Utils.clampPosition(
                mTvContext.getCurrentChannelPosition().intValue() + direction,
                mTvContext.getCurrentCategoryTotal());
        TvGuideCategory nextCategory = null;
        // An edge is detected when clamping leaves the position unchanged. For favorites with 5
        // channels, position 4 going forward wraps to 0 and position 0 going back wraps to 4.
        if (mTvContext.getCurrentChannelPosition().intValue() == nextChannelPosition) {
            // The edge of the current category has been reached

            if (mTvContext.getCurrentCategory().getId() == TvGuide.CATEGORY_ID_ALL) {
                // When no channels are available - the category must not be switched
                return;
            } else if (BusinessRule.LOOP_FAVORITES_SCROLL.yes() &&
                    mTvContext.getCurrentCategory().getId() == TvGuide.CATEGORY_ID_FAVORITES) {
                // Favorites loop around to the opposite end
                nextChannelPosition = (nextChannelPosition != 0) ?
                        0 : mTvContext.getCurrentCategoryTotal() - 1;
            } else {
                // Getting next category in the specified direction
                nextCategory = getNextCategoryByDirectionFrom(mTvContext.getCurrentChannel().getCategoryId(),
                        direction);

                // If no next category is available, should not do anything
                if (nextCategory == null)
                    return;
            }
        }

        // Now it is known whether channel from next or current category must be taken
        List<TvGuideChannel> categoryChannels =
                mDS.getCategoryChannels(nextCategory != null ?
                        nextCategory.getId() : mTvContext.getCurrentCategory().getId());
        // An empty channel list leaves everything unchanged.
        if (categoryChannels.isEmpty()) return;

        // When a channel from a next or previous category takes place the position
        // from this category must be considered
        if (nextCategory != null) {
            // Entering a neighbouring category going back lands on its last channel, and going
            // forward on its first.
            nextChannelPosition = (direction < 0) ? categoryChannels.size() - 1 : 0;
        }

        TvGuideChannel nextChannel = categoryChannels.get(
                Utils.clampPosition(nextChannelPosition, categoryChannels.size()));
        mView.showTransitMessageToast(String.valueOf(nextChannel.getNumber()), 10000);

        if (nextCategory != null) {
            mTvContext.setCurrentCategory(nextCategory);
        }

        mTvContext.setCurrentChannel(nextChannel, nextChannelPosition,
                mTvContext.getCurrentCategoryTotal());
        // A placeholder schedule for today is set so the context is consistent until the real one
        // arrives in the callback below.
        mTvContext.setCurrentSchedule(
                new TvGuideDaySchedule(nextChannel.getId(), mDS.getCurrentDate(), 0, null));
        // Playback begins with the channel's own current program, while the schedule is still
        // loading.
        mTvContext.setCurrentPlaybackProgram(nextChannel.getCurrentProgram());

        // Explicitly set 0 so the initial playback seek position is 0
        mRequestedInitialSeekPosition = 0L;

        /*
         * Set event to restart live after hold time if the new channel has not been
         * switched since then
         */
        mCurrentLiveStartMillis =
                mMessageHandler.setRestartLiveAfterChannelSwitch(mCurrentLiveStartMillis);

        // Bottom sheet is shown when this playback gets prepared
        mIsPlaybackStartedOnChannelSwitch = true;

        // Actually switching channels
        fetchAndPlayVideo(this::onStreamUriReceived);

        // The stream fetch has already started, so this progress only covers loading the schedule.
        mView.showProgress();
        mDS.getTodaySchedule(nextChannel.getId(), schedule -> {
                    mView.dismissProgress();
                    mTvContext.setCurrentSchedule(schedule);
                    TvGuideProgram playChannelCurrentProgram = nextChannel.getCurrentProgram();
                    // An empty schedule reports position −1 and 0 items; otherwise the event
                    // carries the program's position and the item count.
                    EventBus.getDefault().post(new TvProgramPlaybackEvent(mTvContext,
                            playChannelCurrentProgram,
                            schedule.isEmpty() ? -1 : schedule.getProgramPosition(
                                    playChannelCurrentProgram),
                            schedule.isEmpty() ? 0 : schedule.getItems().size()));
                    EventBus.getDefault().post(new TvUpdateContextEvent());
                },
                e -> {
                    mView.dismissProgress();
                    mView.showAnimatedToast(R.string.error_cannot_get_schedule_when_switched_channel);
                });
    }

    /**
     * Steps to the adjacent program in the current day schedule, or asks for the previous or next
     * day at its edges. The optional flag, true when omitted, adds the ±30 s start offset. A
     * future program, or the first or last day of the available range, stops playback and goes to
     * the background.
     */
    @Override
    public void playNextProgramByDirection(int direction, boolean... shouldSeekOffset) {
        Timber.d("%s @playNextProgramByDirection: entering ...", LogTopic.PLAY);
        // Breaking program transition block
        mIsInTransition = false;

        // The direction is normalized, and it is the same on every later use in this method.
        direction = Utils.getNormalizedDirection(direction);
        TvGuideDaySchedule browsingSchedule = mTvContext.getCurrentSchedule();
        Integer currentProgramPosition =
                browsingSchedule != null ? browsingSchedule
                        .getProgramPosition(mPlayedProgram) : null;
        // Without a schedule or the played program's position in it, no step is possible.
        if (currentProgramPosition == null) {
            Timber.d("%s @playNextProgramByDirection: current %s is NOT set",
                    LogTopic.PLAY, browsingSchedule == null ? "schedule" : "position");
            return;
        }

        int nextProgramPosition =
                currentProgramPosition + Utils.getNormalizedDirection(direction);
        if (nextProgramPosition >= 0 &&
                nextProgramPosition < mTvContext.getCurrentSchedule().getItems().size()) {
            // The previous or next program is in the same day schedule
            TvGuideProgram nextTvGuideProgram = browsingSchedule.getProgramAtPosition(nextProgramPosition);
            if (nextTvGuideProgram == null) {
                Timber.d("%s @playNextProgramByDirection: next program is NOT available", LogTopic.PLAY);
                mView.showError(R.string.error_cannot_get_next_program);
                return;
            }

            // A program that is live now would play as live; it is switched to RECORD so stepping
            // always stays in the archive.
            nextTvGuideProgram.evaluateDisposition(mTvContext.getCurrentChannel().hasArchive(), 0);
            // Preventing attempt to play program that has not come yet
            if (nextTvGuideProgram.getDisposition() == TvProgramDisposition.FUTURE) {
                mView.showAnimatedToast(R.string.hint_stop_at_last_recorded_program);
                mVideoView.reset();
                mView.requestBackground();
                Timber.d("%s @playNextProgramByDirection: the LAST, no more programs ", LogTopic.PLAY);
                return;
            }

            // LIVE broadcasting must be played as archived
            if (nextTvGuideProgram.getDisposition() == TvProgramDisposition.LIVE)
                nextTvGuideProgram.setDisposition(TvProgramDisposition.RECORD);

            mView.showAnimatedToast(direction == -1 ?
                    R.string.hint_go_previous_program : R.string.hint_go_next_program);

            Timber.d("%s @playNextProgramByDirection: %s", LogTopic.PLAY, nextTvGuideProgram.getTitle());

            // The timers pass false, so a program reached by playing to the end starts at 0. Edge
            // seeks and buttons omit the flag, giving +30,000 ms forward or −30,000 ms back, which
            // means 30 s before the previous program ends.
            boolean shouldPostponedSeekOffset = shouldSeekOffset.length == 0 || shouldSeekOffset[0];
            long seekOffset = shouldPostponedSeekOffset ? (direction == -1 ?
                    PREVIOUS_PROGRAM_START_SEEK_POSITION_MILLIS : NEXT_PROGRAM_START_SEEK_POSITION_MILLIS) : 0;

            EventBus.getDefault().post(new TvProgramPlaybackEvent(mTvContext,
                    nextTvGuideProgram,
                    nextProgramPosition, seekOffset, browsingSchedule.getItems().size()));
            mTvContext.setCurrentPlaybackProgram(nextTvGuideProgram);
            mTvContext.setCurrentPlaybackSeekPosition(seekOffset);
            fetchAndPlayVideo(TvPlaybackPresenter.this::onStreamUriReceived);
        } else if (nextProgramPosition < 0) {
            // The first program of the current day schedule has been reached and
            // the previous program is in the previous day schedule
            // if any
            LocalDate prevDay = mTvContext.getBrowsingDate().minusDays(1);
            // The previous day is requested only inside the data source's week range.
            // onProgramSelected then finishes the step once that day's schedule is selected.
            if (mDS.getWeekDayRange().contains(prevDay)) {
                mDayTransition = DayTransition.PREVIOUS;
                EventBus.getDefault().post(new TvPreviousDayRequestedEvent(
                        mTvContext,
                        new TvGuideWeekDay(prevDay)));
            } else {
                mView.showAnimatedToast(R.string.hint_stop_at_first_program);
                stopPlayback();
                mView.requestBackground();
                Timber.d("%s @playNextProgramByDirection: the FIRST day " +
                        "FIRST program reached!", LogTopic.PLAY);
            }
        } else {
            // The next day schedule is in the current week
            LocalDate nextDay = mTvContext.getBrowsingDate().plusDays(1);
            // As for the previous day: within the range the next day is requested and the step is
            // left pending in mDayTransition.
            if (mDS.getWeekDayRange().contains(nextDay)) {
                mDayTransition = DayTransition.NEXT;
                EventBus.getDefault().post(new TvNextDayRequestedEvent(
                        mTvContext,
                        new TvGuideWeekDay(nextDay)));
            } else {
                mView.showAnimatedToast(R.string.hint_stop_at_last_program);
                stopPlayback();
                mView.requestBackground();
                Timber.d("%s @playNextProgramByDirection: the LAST DAY LAST program reached!", LogTopic.PLAY);
            }
        }
    }

    /**
     * Attempts to start playing next program by direction
     * after the day schedule is chosen and received
     */
    @Override
    public void onProgramSelected(TvGuideProgram selectedProgram) {
        // Only a program selected during a day transition is handled here
        if (!mHasFocus || mDayTransition == DayTransition.NONE) return;

        // The newly received schedule is in the context. Matching start times mean the played
        // program belongs to it, so a normal step inside it is enough; otherwise its first or last
        // program is played directly.
        TvGuideDaySchedule receivedSchedule = mTvContext.getCurrentSchedule();
        if (mDayTransition == DayTransition.NEXT) {
            if (mPlayedProgram.getTime().getStartUnixTimeMillis() ==
                    receivedSchedule.getFirstProgramItem().getTime().getStartUnixTimeMillis()) {
                // Place is intact - continue with the next schedule
                playNextProgramByDirection(1);
            } else {
                // Starting the first program
                EventBus.getDefault().post(new TvProgramPlaybackEvent(
                        mTvContext, receivedSchedule.getFirstProgramItem(), 0, 0,
                        mTvContext.getCurrentSchedule().getItems().size()));
                mTvContext.setCurrentPlaybackProgram(receivedSchedule.getFirstProgramItem());
                mTvContext.setCurrentPlaybackSeekPosition(0L);
                fetchAndPlayVideo(this::onStreamUriReceived);
            }
        } else {
            if (mPlayedProgram.getTime().getStartUnixTimeMillis() ==
                    receivedSchedule.getLastProgramItem().getTime().getStartUnixTimeMillis()) {
                // Place is intact - continue with the previous schedule
                playNextProgramByDirection(-1);
            } else {
                // The last item sits at size − 1 and starts 30 s before its end, matching the
                // backward step offset.
                int lastPosition = receivedSchedule.getItems().size();
                EventBus.getDefault().post(new TvProgramPlaybackEvent(
                        mTvContext, receivedSchedule.getLastProgramItem(), lastPosition - 1,
                        PREVIOUS_PROGRAM_START_SEEK_POSITION_MILLIS,
                        lastPosition));
                mTvContext.setCurrentPlaybackProgram(receivedSchedule.getLastProgramItem());
                mTvContext.setCurrentPlaybackSeekPosition(PREVIOUS_PROGRAM_START_SEEK_POSITION_MILLIS);
                fetchAndPlayVideo(this::onStreamUriReceived);
            }
        }
        mDayTransition = DayTransition.NONE; // may be redundant
    }

    /**
     * Includes processing of switching to next archived program or switching
     * the current broadcast to live state when "live edge" (live broadcast)
     * position is reached.
     */
    private void startPlaybackTimerTasks() {
        // Old timers are stopped before new ones start, so only one pair runs.
        stopPlaybackTimerTasks();

        // Live playback is polled only on channels with an archive and a schedule. Other live
        // streams return before mCurrentLiveStartMillis is updated.
        if (mPlayedProgram.isLiveStreaming()) {
            TvGuideChannel channel = mDS.getChannelById(mPlayedProgram.getChannelId());
            // no channels found, stream without archive or schedule
            // hence no sense to observe program complete on live TV
            if (channel == null || !channel.hasArchive() || !channel.hasSchedule()) return;
        }

        // Both timers tick on a new thread but run their work on the main thread, where the player
        // and views are touched.
        mPollCompletionTimerSubscription =
                Observable.interval(TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS,
                        TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS,
                        TimeUnit.SECONDS)
                        .onBackpressureDrop()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                tick -> {
                                    long duration = mVideoView.getDuration();
                                    long position = mVideoView.getCurrentPosition();
                                    // Triggers once the remaining time is at most 3. With a
                                    // duration of 3,600,000 and a position of 3,599,998, the 2
                                    // remaining moves to the next program.
                                    if (duration <= 0
                                            || position <= 0
                                            || duration - position > 3) return;

                                    Timber.d("%s @PollCompletionTimer: next program transition (1)",
                                            LogTopic.PLAY);
                                    // The poll stops itself before the step, so later ticks cannot
                                    // start a second transition.
                                    mPollCompletionTimerSubscription.unsubscribe();
                                    mPollCompletionTimerSubscription = null;
                                    playNextProgramByDirection(1, false);
                                },
                                e -> Timber.e(e, "%s @startPlaybackTimerTasks: state " +
                                        "saveAll timer error ", LogTopic.PLAY),
                                () -> {
                                });

        // Every 10 s the position is saved so a restart resumes near it. Its own end check,
        // remaining below 3, starts the next program with the default 30 s offset. It also runs
        // the subscription-expiry warning.
        mSaveSeekPositionTimerSubscription =
                Observable.interval(TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS,
                        TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS,
                        TimeUnit.SECONDS)
                        .onBackpressureDrop()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                tick -> {
                                    long duration = mVideoView.getDuration();
                                    long position = mVideoView.getCurrentPosition();
                                    mTvContext.setCurrentPlaybackSeekPosition(position);
                                    if (duration > 0
                                            && position > 0
                                            && duration - position < 3) {
                                        Timber.d("%s @SeekPositionSaveTimer: next program transition (2)",
                                                LogTopic.PLAY);
                                        playNextProgramByDirection(1);
                                    }

                                    SubscriptionHelper.checkWarnSubscriptionExpired(mContext);
                                },
                                e -> Timber.e(e, "%s @startPlaybackTimerTasks: state " +
                                        "saveAll timer error ", LogTopic.PLAY),
                                () -> {
                                });

        // This is when current live broadcast started
        mCurrentLiveStartMillis = System.currentTimeMillis();
    }

    /**
     * Unsubscribes both timers when they were started; the fields keep the finished subscriptions.
     */
    private void stopPlaybackTimerTasks() {
        if (mSaveSeekPositionTimerSubscription != null)
            mSaveSeekPositionTimerSubscription.unsubscribe();
        if (mPollCompletionTimerSubscription != null)
            mPollCompletionTimerSubscription.unsubscribe();
    }

    /**
     * Returning false leaves the controls' default seek behaviour in place.
     */
    @Override
    public boolean onSeekStarted() {
        return false; // not handled, default seek logic is active
    }

    @Override
    public void onSwitchToVod() {
        // Nothing to do, default logic recovers video playback
    }

    /**
     * The monitor label reads "number. channel title. program title (DISPOSITION)". A program
     * without a disposition shows a fixed placeholder.
     */
    private void startHealthMonitor() {
        if (mIsHealthMonitorActive) {
            TvGuideChannel playedProgramChannel = mTvContext.getCurrentChannel();
            String playedProgramDisposition = (mPlayedProgram.getDisposition() != null) ?
                    mPlayedProgram.getDisposition().name() :
                    "LIVE or ARCHIVE?";
            mHealthMonitor.start(String.format("%s. %s. %s (%s)",
                    playedProgramChannel.getNumber(),
                    playedProgramChannel.getTitle(),
                    mPlayedProgram.getTitle(),
                    playedProgramDisposition
            ));
        }
    }

    /**
     * Direction of the most recent seek from the controls. REWINDING and FORWARDING are set by the
     * rewind and fast-forward buttons, CONSUMED by onSeekComplete, and NOT_SOUGHT at each fetch.
     */
    private enum VideoSeekStatus {
        NOT_SOUGHT, // default state before onSeekCompleted() is first time called
        CONSUMED,
        REWINDING,
        FORWARDING
    }

    /**
     * Pending cross-day step. PREVIOUS and NEXT are set when a day is requested, and NONE after
     * onProgramSelected handles it.
     */
    private enum DayTransition {
        NONE,
        PREVIOUS,
        NEXT
    }

    /**
     * Returning true swallows the click, and the controls skip their default action; false lets
     * the controls act. Clicks are swallowed without focus, and all but play/pause also during a
     * transition.
     */
    private class VideoControlsListener implements VideoControlsButtonListener {
        @Override
        public boolean onPlayPauseClicked() {
            if (!mHasFocus) return true;

            if (mVideoView.isPlaying()) {
                mView.showAnimatedToast(mContext.getString(R.string.message_pause),
                        500, true);
            } else {
                mView.hideAnimatedToast();
            }

            return false; // Controller still applies play/pause
        }

        @Override
        public boolean onPreviousClicked() {
            if (!mHasFocus || mIsInTransition) return true;

            // The player is reset before stepping, so the old stream stops while the next URI is
            // fetched.
            mVideoView.reset();
            playNextProgramByDirection(-1);
            return false;
        }

        @Override
        public boolean onNextClicked() {
            if (!mHasFocus || mIsInTransition) return true;

            mVideoView.reset();
            playNextProgramByDirection(1);
            return false;
        }

        @Override
        public boolean onRewindClicked() {
            if (!mHasFocus || mIsInTransition) return true;

            // A stopped player is started so the rewind has something to act on. This is skipped
            // while a postponed seek or a scheduled restart-to-seek is pending, because those
            // restart playback themselves.
            if (!mVideoView.isPlaying() &&
                    !isPostponedSeekInProgress() &&
                    !mMessageHandler.hasRestartToSeekTask()) {
            // not paused and while seeking but video is not running ...
                Timber.d("%s @onRewindClicked: video started", LogTopic.SEEK);
                mVideoView.start();
            }

            mSeekStatus = VideoSeekStatus.REWINDING;
            return false; // Controller still applies rewind
        }

        @Override
        public boolean onFastForwardClicked() {
            if (!mHasFocus || mIsInTransition) return true;

            // A stopped video is resumed unless a seek is pending
            if (!mVideoView.isPlaying() && !isPostponedSeekInProgress()) {
                // A scheduled restart-to-seek will start playback itself, so the player is not
                // started here.
                if (!mMessageHandler.hasRestartToSeekTask()) {
                    mVideoView.start();
                }
            } else if (Utils.isTvDevice(mContext)) {
                // Handling Live Record boundary control that decides
                // whether the next program is played of forwarding within
                // the current record.

                // FF clicked two times in a row, so the postponed seek
                // is the sum of all the clicks
                long futurePostponedSeekPosition = getSeekPosition() +
                        ((TvPlaybackControlsLeanbackExomedia)mPlayerControls)
                                .getFastForwardRewindAmount();
                // On TV, repeated clicks add up: for example, a postponed 60,000 plus a step of
                // 10,000 gives 70,000. If that passes the end of a live recording, playback
                // switches to live and the click is swallowed.
                if (mPlayedProgram.isLiveRecordSeekForwardOverrun(futurePostponedSeekPosition,
                        INTERVAL_LIVE_RECORD_COMPLETE_MILLIS)) {
                    Timber.d("%s @onFastForwardClicked: live record ends before %s",
                            LogTopic.SEEK,  Utils.formatMillis((int) futurePostponedSeekPosition));
                    switchToLivePlayback();
                    return true;
                }
            }

            mSeekStatus = VideoSeekStatus.FORWARDING;
            return false; // Controller still applies fast forward
        }
    }


    /**
     * Turns touches on the video into gestures: a tap pauses live playback or shows the controls,
     * a vertical swipe changes the channel, a rightward swipe goes back, and a double tap cycles
     * the aspect ratio.
     */
    private class PlayerTouchListener extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener {
        GestureDetector mGestureDetector;
        /**
         * The swipe threshold is three times this platform distance.
         */
        private final int mTouchSlop;


        PlayerTouchListener(Context context) {
            mGestureDetector = new GestureDetector(context, this);
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
            // Every touch is consumed, so the video view sees no raw events and only these
            // gestures act.
            return true; // to handle only the gestures
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Before anything plays, a tap is consumed and does nothing.
            if (mPlayedProgram == null) return true;

            // Save currently playing video state
            long currentSeekPosition = mVideoView.getCurrentPosition();
            mTvContext.setCurrentPlaybackSeekPosition(currentSeekPosition);

            // Switching play/pause or showing the controls
            if (mPlayedProgram.isLiveStreaming()) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mView.showAnimatedToast(mContext.getString(R.string.message_pause),
                            500, true);
                } else {
                    mVideoView.start();
                    mView.hideAnimatedToast();
                }
                mView.showBottomSheet(true);
            } else {
                mVideoView.showControls();
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float absDistanceX = Math.abs(distanceX);
            float absDistanceY = Math.abs(distanceY);

            // Scroll distances are measured since the previous scroll callback, not from the touch
            // start, so a single step must pass the threshold. With a slop of 24 px, that is 72
            // px. A negative distanceY, a finger moving down, goes to the previous channel.
            if (absDistanceY > absDistanceX && absDistanceY > mTouchSlop * 3) {
                // Switching to player controlled channel, even if hidden
                if (distanceY < 0) {
                    onChannelBackward();
                } else {
                    onChannelForward();
                }
                return true;
            } else if (absDistanceX > absDistanceY && absDistanceX > mTouchSlop * 3
                    && distanceX < 0) {
                // A negative distanceX means the finger moved right, and that gesture returns to
                // the guide.
                onReturnBack();
                return true;
            }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap cycles the aspect ratio, and the choice is saved per channel.
            tryNextAspectRatio();
            return true;
        }
    }
}
