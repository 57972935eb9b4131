/*
 * Drives phone playback of TV programs and live channels. fetchAndPlayVideo resolves a stream URI
 * from the data source, either at once or through async callbacks, and passes it to
 * onStreamUriReceived. That method loads the URI into the ExoMedia VideoView, and once the player
 * reports ready, onPrepared starts playback, seeks and runs Rx interval timers. Shared state lives
 * mostly in the injected TvGuideContext: current program, seek position, playing flag and
 * per-channel audio track. A Handler re-sets the URI after a preparation timeout or a player
 * error, as long as mIsStopped is false. The timers and seek handling chain into adjacent programs
 * or channels; aspect ratio and audio track choices are kept per channel.
 */
package org.garrivel.android.tvlab.mobile.tv.playback;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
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
import org.garrivel.android.tvlab.data.contract.DataSourceError;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.exception.DataSourceException;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoEvent;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoState;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class TvPlaybackPhonePresenter extends MvpBasePresenter<TvPlaybackPhoneContract.View> implements
        TvPlaybackPhoneContract.Presenter, PhoneVideoLayoutContract.Playback,
        OnPreparedListener, OnErrorListener, OnCompletionListener, VideoControlsSeekListener,
        OnSeekCompletionListener, OnVideoSizeChangedListener {

    public static final String TAG = TvPlaybackPhonePresenter.class.getSimpleName();

    private static final boolean USE_TEST_VIDEO = false;
    /**
     * Delay after setVideoURI before the handler checks whether the player is playing and, if not,
     * loads the same URI again.
     */
    private static final long TIMEOUT_VIDEO_PREPARATION_SECONDS = 3;
    /**
     * The completion poll runs every second so that the end of a program is caught within about a
     * second.
     */
    private static final long TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS = 1;
    /**
     * Every 10 seconds the current position is copied into the context, so a restart can resume
     * close to where playback stopped.
     */
    private static final long TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS = 10;
    private static final long TASK_PROGRESS_UPDATE_INTERVAL_SECONDS = 10;
    /**
     * A negative start position is counted back from the program's end in getInitialSeekPosition:
     * with a 3,600,000 ms program, -30000 gives 3,570,000, i.e. 30 s before the end of the
     * previous program.
     */
    private static final int PREVIOUS_PROGRAM_START_SEEK_POSITION_MILLIS = -30000;
    /**
     * Positive offset used when moving forward: the next program starts 30 s in.
     */
    private static final int NEXT_PROGRAM_START_SEEK_POSITION_MILLIS = 30000;

    /**
     * Formatted with the channel id, e.g. channel 42 gives "CHANNEL_ASPECT_RATIO:42"; the stored
     * value is an AspectRatio enum name.
     */
    private static final String PREFERENCE_KEY_CHANNEL_ASPECT_RATIO = "CHANNEL_ASPECT_RATIO:%s";

    /**
     * Handler message codes; both are removed before new playback starts so a stale recovery
     * cannot reload an old URI.
     */
    private static final int MESSAGE_VIDEO_PREPARATION_TIMEOUT = 1;
    private static final int MESSAGE_RESTART_VIDEO_ON_ERROR = 2;
    /**
     * Tolerance of 1000 ms passed to isLiveRecordSeekForwardOverrun in onSeekEnded.
     */
    private static final long INTERVAL_LIVE_RECORD_COMPLETE_MILLIS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built the presenter.
     */
    private final DelayedCancellableMessageHandler mMessageHandler;

    private final View mCloseButton;
    private final TvDataContract mDS;
    private final TvGuideContext mTvContext;

    private VideoView mVideoView;
    private final TvProgramDataPhoneContract.View mProgramDataView;
    private PhoneVideoLayoutContract.Presenter mVideoLayoutPresenter;
    /**
     * Program currently loaded in the player; it is assigned only in onStreamUriReceived, from the
     * context's current playback program.
     */
    private TvGuideProgram mPlayedProgram;

    private TvPlaybackControlsPhone mPlayerControls;
    /**
     * One-shot seek request: getInitialSeekPosition moves it into the context and clears it, so it
     * overrides a saved position exactly once.
     */
    private Long mRequestedInitialSeekPosition;
    /**
     * Set while a seek has triggered a change of program and cleared in onSeekComplete; while set,
     * onSeekEnded ignores further seeks.
     */
    private boolean mIsInTransition = false;
    /**
     * Counts handler restart attempts after errors; it is reset when a new stream is fetched and
     * when recovery gives up.
     */
    private int mVideoRestartAttemptCount = 0;
    /**
     * Starts true, cleared in start() and set again in stopPlayback; while true, onError schedules
     * nothing and queued recovery messages do nothing.
     */
    private boolean mIsStopped = true;
    /**
     * Built in onVideoSizeChanged once real video dimensions are known; until then aspect ratio
     * clicks and container resizes are ignored.
     */
    private VideoAspectRatioHelper mAspectRatioHelper;
    /**
     * Remembers that the floating mode toggled the track controls, so the next embedded or full
     * screen mode toggles them back once.
     */
    private boolean wasLastPresentationFloating = false;

    /**
     * Lazy cache from category id to its index in the data source's category order.
     */
    private Map<Long, Integer> mCategoryPositionById = new HashMap<>();
    private Subscription mSaveSeekPositionTimerSubscription;
    private Subscription mPollCompletionTimerSubscription;
    private Subscription mUpdatePositionProgressSubscription;
    /**
     * Stays null until the user enters a password; checkIfChannelProtected asks for one while it
     * is null on a protected channel.
     */
    private String protectedChannelsAccessCode;

    // audio track selector support
    private TextView mAudioTrackToggle;
    /**
     * Audio track groups of the prepared stream, or null when the player offers none.
     */
    private TrackGroupArray mAudioTracks;
    /**
     * Maps the first format id of each language-tagged audio group to its group index; insertion
     * order matches the order of the title and language lists, so list positions line up with
     * values().
     */
    private Map<String, Integer> mAudioTracksIndexById;

    public TvPlaybackPhonePresenter(Context context, TvPlaybackPhoneContract.View view, VideoView videoView,
                                    TvProgramDataPhoneContract.View programDataView, View closeButton) {
        super(context, view);
        mProgramDataView = programDataView;
        mCloseButton = closeButton;
        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
        // initVideoView assigns mVideoView, so it must run before the setControls call below.
        initVideoView(videoView);
        mVideoView.setControls(null, true);
        mMessageHandler = new DelayedCancellableMessageHandler();
    }

    /**
     * Registers this presenter for every player callback. Scaling and measuring by aspect ratio
     * are turned off because the view applies the ratio itself through setAspectRatio, and the
     * player is not released when the view detaches from its window.
     */
    private void initVideoView(VideoView videoView) {
        mVideoView = videoView;
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnSeekCompletionListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnVideoSizedChangedListener(this);
        mVideoView.setScaleType(ScaleType.NONE);
        mVideoView.setMeasureBasedOnAspectRatioEnabled(false);
        mVideoView.setReleaseOnDetachFromWindow(false);
    }

    /**
     * Reuses existing controls if present: it only clears error mode, refreshes live mode and
     * titles, and rebinds the audio toggle. Otherwise it creates controls for the current
     * presentation state, attaches them to both the view and the VideoView, and wires seek,
     * button, close, expand and aspect ratio actions.
     */
    private void initPlayerControls() {
        if(mPlayerControls != null) {
            mPlayerControls.resetErrorMode();
            mPlayerControls.setLiveBroadcastMode(mPlayedProgram.isLiveStreaming());
            setVideoControlsTitles();
            mAudioTrackToggle = mPlayerControls.findAudioTrackToggle();
            mAudioTrackToggle.setOnClickListener(v -> openTrackSelectionMenu());
            return;
        }
        mPlayerControls = new TvPlaybackControlsPhone(
                mContext, mTvContext.getCurrentPhoneVideoPresentation(),
                mPlayedProgram == null || mPlayedProgram.isLiveStreaming());
        mView.addVideoControls(mPlayerControls);
        mVideoView.setControls(mPlayerControls, true);
        mPlayerControls.setSeekListener(this);
        mPlayerControls.setLiveBroadcastMode(mPlayedProgram.isLiveStreaming());
        mPlayerControls.setRewindButtonEnabled(true);
        mPlayerControls.setRewindButtonRemoved(!true);
        mPlayerControls.setFastForwardButtonEnabled(true);
        mPlayerControls.setFastForwardButtonRemoved(!true);
        setVideoControlsTitles();
        mPlayerControls.setButtonListener(new VideoControlsListener());
        mAudioTrackToggle = mPlayerControls.findAudioTrackToggle();
        mAudioTrackToggle.setOnClickListener(v -> openTrackSelectionMenu());
        // The audio toggle starts hidden; updateAudioTrackToggle shows it after preparation when
        // at least two language tracks exist.
        mAudioTrackToggle.setVisibility(View.GONE);
        mPlayerControls.findExpandMoreButton().setOnClickListener(
                (v) -> onExpandMoreClicked()
        );
        mPlayerControls.findCloseButton().setOnClickListener(
                (v) -> dismiss()
        );
        mPlayerControls.findAspectRatioButton().setOnClickListener(
                (v) -> onAspectRatioClicked()
        );
    }

    /**
     * Puts the controls into error mode with a retry action that fetches the stream again. The
     * reuse path also sets the playing flag back to true, because the handler clears it when it
     * gives up after repeated errors. The close button is shown in both paths.
     */
    private void initErrorModeControls() {
        if(mPlayerControls != null){
            mPlayerControls.finishLoading();
            mPlayerControls.setErrorMode(() -> {
                mTvContext.setIsPlayingTvProgram(true);
                fetchAndPlayVideo(this::onStreamUriReceived);
            });
            mCloseButton.setVisibility(View.VISIBLE);
            return;
        }
        mPlayerControls = new TvPlaybackControlsPhone(
                mContext, mTvContext.getCurrentPhoneVideoPresentation(),
                mPlayedProgram == null || mPlayedProgram.isLiveStreaming());
        mView.addVideoControls(mPlayerControls);
        mVideoView.setControls(mPlayerControls, true);
        mPlayerControls.setSeekListener(this);
        mPlayerControls.setRewindButtonEnabled(true);
        mPlayerControls.setRewindButtonRemoved(!true);
        mPlayerControls.setFastForwardButtonEnabled(true);
        mPlayerControls.setFastForwardButtonRemoved(!true);
        mPlayerControls.setErrorMode(() -> {
            fetchAndPlayVideo(this::onStreamUriReceived);
        });
        mPlayerControls.setButtonListener(new VideoControlsListener());
        mPlayerControls.findExpandMoreButton().setOnClickListener(
                (v) -> onExpandMoreClicked()
        );
        mPlayerControls.findCloseButton().setOnClickListener(
                (v) -> dismiss()
        );
        mPlayerControls.findAspectRatioButton().setOnClickListener(
                (v) -> onAspectRatioClicked()
        );
        mCloseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Title is the program's date and time string, a period and two spaces, then the title or an
     * empty string when it is null. The description is cleared only when there is no program.
     */
    private void setVideoControlsTitles() {
        if(mPlayedProgram != null) {
            mPlayerControls.setTitle(String.format("%s.  %s",
                    mPlayedProgram.getTime().getDateTimeString(mContext),
                    mPlayedProgram.getTitle() != null? mPlayedProgram.getTitle() : ""));
        }
        else {
            mPlayerControls.setTitle("");
            mPlayerControls.setDescription(null);
        }
    }

    private void resetPlayerTitles() {
        mPlayerControls.setTitle(null);
        mPlayerControls.setDescription(null);
    }

    /**
     * While a program plays, expand switches to the floating presentation; otherwise the layout is
     * dismissed.
     */
    private void onExpandMoreClicked() {
        if(mTvContext.isPlayingTvProgram()) {
            mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.FLOATING_REQUESTED);
        }
        else {
            mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.DISMISSED);
        }
    }

    /**
     * Cycles to the next ratio offered by the helper. It stores the choice under the channel's
     * preference key only if the view accepted it, so onVideoSizeChanged and adjustToAspectRatio
     * can restore it later.
     */
    private void onAspectRatioClicked() {
        // the helper exists only once the video size is known
        if (mAspectRatioHelper == null) {
            return;
        }
        AspectRatio aspectRatio = mAspectRatioHelper.getNextAspectRatio();
        if(mView.setAspectRatio(aspectRatio, true)) {
            Long channelId = mTvContext.getCurrentChannel().getId();
            if(channelId == null) return;
            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .edit()
                    .putString(String.format(PREFERENCE_KEY_CHANNEL_ASPECT_RATIO, String.valueOf(channelId)), aspectRatio.name())
                    .apply();
        }
    }

    /**
     * Detaches the listeners and removes the controls from both the view and the VideoView.
     * Nulling the field makes the next initPlayerControls or initErrorModeControls build fresh
     * controls.
     */
    private void resetPlayerControls() {
        if(mPlayerControls == null) {
            return;
        }
        mPlayerControls.setSeekListener(null);
        mPlayerControls.setButtonListener(new VideoControlsListener());
        if(mPlayerControls != null) {
            mView.removeVideoControls(mPlayerControls);
            mVideoView.setControls(null, true);
            mPlayerControls = null;
        }
    }

    /**
     * Playback context here consists only of the timer subscriptions.
     */
    private void resetPlaybackContext() {
        stopPlaybackTimerTasks();
    }

    /**
     * Does nothing without a current playback program, and stops at the password prompt for a
     * protected channel that has no code yet. Otherwise it resets restart bookkeeping, cancels
     * queued recovery and hides track controls until new tracks are known. The data source is
     * asked first for a URI it can return at once, then asynchronously with the access code, in
     * which case errors go to onGettingUriError.
     */
    private void fetchAndPlayVideo(Action1<Uri> successAction) {
        TvGuideProgram program = mTvContext.getCurrentPlaybackProgram();
        if (program == null) {
            return;
        }
        if (!checkIfChannelProtected()) {
            return;
        }
        mView.showProgress(R.string.message_requesting_video_stream);

        mVideoRestartAttemptCount = 0;
        mMessageHandler.removeMessages(MESSAGE_RESTART_VIDEO_ON_ERROR);
        mMessageHandler.removeMessages(MESSAGE_VIDEO_PREPARATION_TIMEOUT);

        if (mPlayerControls != null) {
            mPlayerControls.hideTrackControls();
        }

        // Live streams are addressed by channel id alone; archived ones also need the program
        // start in Unix seconds.
        final Uri videoStreamUri = program.isLiveStreaming() ?
                mDS.getLiveProgramVideoStreamUri(program.getChannelId()) :
                mDS.getArchivedProgramVideoStreamUri(program.getChannelId(), program.getTime().getStartUnixTimeSeconds());
        if (videoStreamUri != null) {
            successAction.call(videoStreamUri);
        }
        else {
            if(!program.isLiveStreaming()) {
                mDS.getArchivedProgramVideoStreamUri(program.getChannelId(), program.getTime().getStartUnixTimeSeconds(),
                        protectedChannelsAccessCode, successAction, this::onGettingUriError);
            }
            else {
                mDS.getLiveProgramVideoStreamUri(program.getChannelId(), protectedChannelsAccessCode,
                        successAction, this::onGettingUriError);
            }
        }
    }

    /**
     * Returns true when playback may go on: the channel is not protected, or a code was already
     * given. Otherwise it shows the password prompt and returns false; onChannelPasswordProvided
     * fetches again.
     */
    private boolean checkIfChannelProtected() {
        if (!(mTvContext.getCurrentChannel().isPasswordProtected() && protectedChannelsAccessCode == null)) {
            return true;
        }
        mView.askProtectedChannelPassword();
        return false;
    }

    /**
     * Only place where mPlayedProgram is set. Timers are stopped and controls prepared before the
     * new URI is loaded, and the duration is overridden with the program length so the seek bar
     * covers the scheduled program. A running player is reset first.
     */
    private void onStreamUriReceived(Uri uri) {
        mView.dismissProgress();
        mPlayedProgram = mTvContext.getCurrentPlaybackProgram();
        mTvContext.setIsPlayingTvProgram(true);
        resetPlaybackContext();

        initPlayerControls();
        mVideoView.showControls();
        mCloseButton.setVisibility(mPlayerControls != null && mPlayerControls.isVisible()? View.GONE : View.VISIBLE);
        mVideoView.overrideDuration(getTvProgramDuration());
        if (mVideoView.isPlaying()) {
            mVideoView.reset();
        }
        mVideoView.setVideoURI(uri);

        // Arms the preparation timeout; if onPrepared has not started playback within 3 s, the
        // handler loads the same URI again.
        mMessageHandler.removeMessages(MESSAGE_VIDEO_PREPARATION_TIMEOUT);
        Message message = mMessageHandler.obtainMessage(
                MESSAGE_VIDEO_PREPARATION_TIMEOUT, new MessageVideoPreparationTimeout(uri));
        mMessageHandler.sendMessageDelayed(message, TimeUnit.SECONDS.toMillis(TIMEOUT_VIDEO_PREPARATION_SECONDS));
    }

    /**
     * Errors that handleSpecificError deals with skip the generic error UI; all others switch the
     * controls to error mode with a retry action.
     */
    private void onGettingUriError(Throwable e) {
        Timber.e(e, "%s onGettingUriError: ", LogTopic.PLAY);
        mView.dismissProgress();
        if (handleSpecificError(e)) {
            return;
        }
        initErrorModeControls();
        mView.showError(R.string.error_getting_video_stream_url);
    }

    /**
     * Returns true only for handled cases. Exceptions without a DataSourceException error code
     * return false. A protected-channel code or message opens the password prompt. An already-used
     * account shows a dialog whose button releases the player, logs out and finishes every
     * activity in the task.
     */
    private boolean handleSpecificError(Throwable e) {
        Long errorCode = e instanceof DataSourceException? ((DataSourceException)e).getErrorCode() : null;
        if(errorCode == null) {
            return false;
        }
        DataSourceError errorType = DataSourceError.findByCode(errorCode.intValue());
        if ("protected".equals(e.getMessage()) || errorType == DataSourceError.CHANNEL_PROTECTED) {
            mView.askProtectedChannelPassword();
        }
        else if (errorType == DataSourceError.ACCOUNT_ALREADY_USED) {
            mView.showError(R.string.error_ssid_invalid,
                    (DialogInterface di, int which) -> {
                        mVideoView.release();
                        mView.logout();
                        ((Activity)mContext).finishAffinity();
                    });
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Called when the player is ready: it hides progress and the close button, applies the aspect
     * ratio, sets up audio tracks, then starts. It seeks only when the initial position is
     * positive and then starts the timers.
     */
    @Override
    public void onPrepared() {
        Timber.d("%s @onPrepared: ", LogTopic.PLAY);
        mView.dismissProgress();
        mCloseButton.setVisibility(View.GONE);
        mView.setAspectRatio(false);
        prepareAudioTracksSelection();
        mVideoView.start();

        long seekPosition = getInitialSeekPosition();
        if(seekPosition > 0) {
            mVideoView.seekTo(seekPosition);
        }
        startPlaybackTimerTasks();
    }

    private long getTvProgramDuration() {
        return mPlayedProgram.getDuration();
    }

    /**
     * A pending one-shot request wins over the saved context position and is written into the
     * context. Negative values count back from the program end: -30000 with a 3,600,000 ms program
     * gives 3,570,000. If the offset exceeds the duration the result stays negative, e.g. -30000
     * with 20,000 gives -10,000, and onPrepared does not seek.
     */
    private long getInitialSeekPosition() {
        if (mRequestedInitialSeekPosition != null) {
            mTvContext.setCurrentPlaybackSeekPosition(mRequestedInitialSeekPosition);
            mRequestedInitialSeekPosition = null;
        }
        Long seekPosition = mTvContext.getCurrentPlaybackSeekPosition();
        if (seekPosition == null) {
            return 0;
        }
        if (seekPosition < 0) {
            seekPosition += getTvProgramDuration();
        }
        return seekPosition;
    }

    /**
     * To be called as soon as real video dimensions are known
     */
    @Override
    public void onVideoSizeChanged(int width, int height, float v1) {
        // Ignored once the player has been reset and has no URI. A stored ratio for the channel is
        // applied unless it is fill-screen; with nothing stored the view keeps its current ratio,
        // and an unknown stored name is skipped.
        if(mVideoView.getVideoUri() == null) {
            return;
        }
        mAspectRatioHelper = mView.createAspectRatioHelper(width, height);

        Long channelId = null;
        if(mTvContext.getCurrentChannel() != null)
            channelId = mTvContext.getCurrentChannel().getId();
        if(channelId == null) {
            return;
        }

        String aspectRatioName = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(String.format(PREFERENCE_KEY_CHANNEL_ASPECT_RATIO, String.valueOf(channelId)), null);
        if (aspectRatioName == null) {
            return;
        }
        try {
            AspectRatio aspectRatio = AspectRatio.valueOf(aspectRatioName);
            if(aspectRatio != AspectRatio.ASPECT_FILL_SCREEN) {
                mView.setAspectRatio(aspectRatio, false);
            }
        }
        catch (IllegalArgumentException e) {
            // unknown stored value is ignored
        }
    }

    /**
     * Called on every presentation change with the new container size, which the helper keeps for
     * later cycling. Unlike onVideoSizeChanged, it falls back to 16:9 when the channel has no
     * stored ratio.
     */
    private void adjustToAspectRatio(int newWidth, int newHeight) {
        if (mVideoView.getVideoUri() == null) {
            return;
        }
        if (mAspectRatioHelper == null) {
            return;
        }
        mAspectRatioHelper.setContainerWidth(newWidth);
        mAspectRatioHelper.setContainerHeight(newHeight);

        Long channelId = null;
        if(mTvContext.getCurrentChannel() != null)
            channelId = mTvContext.getCurrentChannel().getId();
        if(channelId == null) {
            return;
        }

        String aspectRatioName = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(String.format(PREFERENCE_KEY_CHANNEL_ASPECT_RATIO, String.valueOf(channelId)), null);
        if (aspectRatioName == null) {
            aspectRatioName = AspectRatio.ASPECT_16_9.name();
        }
        try {
            AspectRatio aspectRatio = AspectRatio.valueOf(aspectRatioName);
            if(aspectRatio != AspectRatio.ASPECT_FILL_SCREEN) {
                mView.setAspectRatio(aspectRatio, false);
            }
        }
        catch (IllegalArgumentException e) {
            // unknown stored value is ignored
        }
    }

    @Override
    public void onSeekComplete() {
        mIsInTransition = false;
        mView.dismissProgress();
    }

    @Override
    public boolean onSeekStarted() {
        return false;
    }

    @Override
    public boolean onSeekEnded(long newPosition) {
        if (mIsInTransition) {
            return false;
        }
        if(mPlayedProgram.isLiveRecordSeekForwardOverrun(
                newPosition, INTERVAL_LIVE_RECORD_COMPLETE_MILLIS)) {
            Timber.d("%s @onSeekEnded: LiveRecordSeekForwardOverrun", LogTopic.SEEK);
            // A forward seek past the recorded part of a live program reloads the program's URI
            // only if the player has stopped.
            if(!mVideoView.isPlaying()) {
                mVideoView.setVideoURI(mPlayedProgram.getVideoUri());
            }
            return true;
        }
        if(mVideoView.getDuration() - newPosition < 2) {
            Timber.d("%s @onSeekEnded: end reached", LogTopic.SEEK);
            mVideoView.reset();
            mIsInTransition = true;
            playNextProgramByDirection(+1);
            return true;
        }
        if(newPosition < 2) {
            Timber.d("%s @onSeekEnded: start reached", LogTopic.SEEK);
            mVideoView.reset();
            mIsInTransition = true;
            playNextProgramByDirection(-1);
            return true;
        }
        mTvContext.setCurrentPlaybackSeekPosition(newPosition);
        Timber.d("%s @onSeekEnded: @%d", LogTopic.SEEK, newPosition);
        return false;
    }

    @Override
    public void onCompletion() {
        Timber.d("%s @onCompletion", LogTopic.SEEK);
    }

    @Override
    public boolean onError(Exception e) {
        Timber.e(e, "%s @onError: ", LogTopic.PLAY);
        mMessageHandler.removeMessages(MESSAGE_RESTART_VIDEO_ON_ERROR);
        mMessageHandler.removeMessages(MESSAGE_VIDEO_PREPARATION_TIMEOUT);
        if(mIsStopped) {
            return false;
        }
        Message message = mMessageHandler.obtainMessage(
                MESSAGE_RESTART_VIDEO_ON_ERROR, new MessageRestartVideoOnError(mVideoView.getVideoUri()));
        mMessageHandler.sendMessageDelayed(message, TimeUnit.SECONDS.toMillis(
                MessageRestartVideoOnError.DELAY_VIDEO_RESTART_ATTEMPT_SECONDS));

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        String msg = (e.getMessage() != null? e.getMessage() + "; " : "");
        msg += (e.getCause() != null? e.getCause().toString() : "");
        crashlytics.log(String.format("E/%s %s", TAG, msg));
        crashlytics.recordException(e);

        return false;
    }

    @Override
    public void start() {
        super.start();
        mIsStopped = false;
        KeyguardManager keyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if(keyguardManager != null) {
            if(keyguardManager.inKeyguardRestrictedInputMode()) {
                return;
            }
        }
        PhoneVideoState videoState = mTvContext.getCurrentPhoneVideoPresentation();

        if(videoState != PhoneVideoState.INITIAL && videoState != PhoneVideoState.HIDDEN) {
            if(mTvContext.isPlayingTvProgram() && mTvContext.getCurrentPlaybackProgram() != null) {
                fetchAndPlayVideo(this::onStreamUriReceived);
            }
        }
    }

    @Override
    public void stop() {
        resetPlayback();
    }

    @Override
    public void linkPresenter(PhoneVideoLayoutContract.Presenter presenter) {
        mVideoLayoutPresenter = presenter;
    }

    @Override
    public void dismiss() {
        stopPlayback();
        if(mPlayerControls != null) {
            resetPlayerTitles();
        }
        mCloseButton.setVisibility(View.VISIBLE);
        mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.DISMISSED);
    }

    @Override
    public void onResume() {
        onStop();
    }

    @Override
    public void onStop() {
        stopPlayback();
    }

    private void stopPlayback() {
        Timber.d("%s @stopPlayback ", LogTopic.PLAY);

        // Queued recovery messages are dropped first so none can reload a stream after the stop.
        mMessageHandler.removeMessages(MESSAGE_RESTART_VIDEO_ON_ERROR);
        mMessageHandler.removeMessages(MESSAGE_VIDEO_PREPARATION_TIMEOUT);

        // The position is saved only while playing. A stream still being prepared is reset too, so
        // it cannot start after the controls are gone. mIsStopped is set either way, which blocks
        // handler recovery.
        if (mVideoView != null) {
            if (mVideoView.isPlaying() || mVideoView.getVideoUri() != null) {
                saveSeekPosition();
                resetPlaybackContext();
                mVideoView.reset();
            }
        }

        mIsStopped = true;
    }

    /**
     * Stop playback timers and remove player controls
     */
    @Override
    public void resetPlayback() {
        mView.dismissProgress();
        resetPlaybackContext();
        resetPlayerControls();
    }

    /**
     * Stores the position only while the player is playing and past 0, so a paused or reset player
     * does not overwrite a saved position with 0.
     */
    private void saveSeekPosition() {
        saveSeekPosition(mVideoView.getCurrentPosition());
    }

    private void saveSeekPosition(long value) {
        if (mVideoView.isPlaying() && value > 0) {
            mTvContext.setCurrentPlaybackSeekPosition(value);
        }
    }

    @Override
    public void onChannelPlaybackRequested() {
        TvGuideProgram livePrg = mTvContext.getCurrentChannel().getCurrentProgram();
        livePrg.setDisposition(TvProgramDisposition.LIVE);
        mTvContext.setCurrentPlaybackProgram(livePrg);
        mView.onStartPlayback();
        onPlaybackRequested();
    }

    /**
     * Provided program must have complete data (start time, duration)
     */
    @Override
    public void onProgramPlaybackRequested(TvGuideProgram prg) {
        final boolean hasArchive = mTvContext.getCurrentChannel().hasArchive();
        prg.evaluateDisposition(hasArchive, 0);
        if(!hasArchive && prg.getDisposition() != TvProgramDisposition.LIVE) {
            return;
        }
        else if(prg.getDisposition() == TvProgramDisposition.FUTURE) {
            if(mVideoView.isPlaying()) {
                mVideoView.reset();
            }
            mVideoRestartAttemptCount = 0;
            mMessageHandler.removeMessages(MESSAGE_RESTART_VIDEO_ON_ERROR);
            mMessageHandler.removeMessages(MESSAGE_VIDEO_PREPARATION_TIMEOUT);
            if(mPlayerControls !=null) {
                mPlayerControls.resetErrorMode();
            }
            resetPlayerControls();
            mCloseButton.setVisibility(View.VISIBLE);
            mTvContext.setIsPlayingTvProgram(false);
            resetPlaybackContext();
            mView.startPosterSlideShow(prg.getAllPosterUris());
            return;
        }
        mView.onStartPlayback();
        if (hasArchive) prg.setDisposition(TvProgramDisposition.RECORD);
        mTvContext.setCurrentPlaybackProgram(prg);
        onPlaybackRequested();
    }

    @Override
    public void onPlaybackRequested() {
        if (!matchesPlayedProgram(mTvContext.getCurrentPlaybackProgram()) || !mVideoView.isPlaying()) {
            fetchAndPlayVideo(this::onStreamUriReceived);
        }
    }

    /**
     * Matches by channel id, program id and disposition.
     */
    private boolean matchesPlayedProgram(TvGuideProgram prg) {
        if (mPlayedProgram == null) {
            return false;
        }
        if (mPlayedProgram.getChannelId() == null || prg.getChannelId() == null) {
            return false;
        }
        if (!mPlayedProgram.getChannelId().equals(prg.getChannelId())) {
            return false;
        }

        Long playedProgramId = mPlayedProgram.getId();
        Long reqProgramId = prg.getId();
        // Two programs without ids match on channel alone; disposition is compared only when both
        // ids are present and equal.
        if (playedProgramId == null && reqProgramId == null) {
            return true;
        }
        if (playedProgramId == null || reqProgramId == null) {
            return false;
        }

        if (!playedProgramId.equals(reqProgramId)) {
            return false;
        }
        return mPlayedProgram.getDisposition().equals(prg.getDisposition());
    }

    @Override
    public void onChannelPasswordProvided(String password) {
        protectedChannelsAccessCode = password;
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    @Override
    public void onHiddenPresentation() {
        stopPlayback();
    }

    @Override
    public void onEmbeddedPresentation(int newWidth, int newHeight) {
        TvPlaybackControlsPhone controls = (TvPlaybackControlsPhone)mVideoView.getVideoControls();
        if(controls != null) {
            controls.setEmbeddedMode();
            if(wasLastPresentationFloating) {
                controls.toggleTrackControlsVisibility();
                wasLastPresentationFloating = false;
            }
        }
        adjustToAspectRatio(newWidth, newHeight);
    }

    @Override
    public void onFloatingPresentation(int newWidth, int newHeight) {
        TvPlaybackControlsPhone controls = (TvPlaybackControlsPhone)mVideoView.getVideoControls();
        if(controls != null) {
            controls.setFloatingMode();
            controls.hide();
            controls.toggleTrackControlsVisibility();
            wasLastPresentationFloating = true;
        }
        adjustToAspectRatio(newWidth, newHeight);
    }

    @Override
    public void onFullScreenPresentation(int newWidth, int newHeight) {
        TvPlaybackControlsPhone controls = (TvPlaybackControlsPhone)mVideoView.getVideoControls();
        if(controls != null) {
            controls.setFullScreenMode();
            if(wasLastPresentationFloating) {
                controls.toggleTrackControlsVisibility();
                wasLastPresentationFloating = false;
            }
        }
        adjustToAspectRatio(newWidth, newHeight);
    }

    @Override
    public void showControls() {
        mVideoView.showControls();
    }

    /**
     * Built on first use from the data source's category order; it returns null for an unknown id.
     * An empty order leaves the map empty, so it is rebuilt on every call.
     */
    private Integer getCategoryPositionById(long id) {
        if (mCategoryPositionById.isEmpty()) {
            long[] categoryIdRange = mDS.getCategoriesOrder();
            int position = 0;
            for (long categoryId : categoryIdRange) {
                mCategoryPositionById.put(categoryId, position++);
            }
        }
        return mCategoryPositionById.get(id);
    }

    /**
     * Returns null at the ends of the order and for unknown categories. Index 0 is never returned,
     * because positions below 1 are rejected: from index 1 with direction -1 the result is null.
     */
    private TvGuideCategory getNextCategoryByDirectionFrom(long channelCategoryId, int directionStep) {
        Integer channelCategoryPosition = getCategoryPositionById(channelCategoryId);
        if (channelCategoryPosition == null) return null;
        int nextRelativePosition = channelCategoryPosition + directionStep;
        long[] categoryIdRange = mDS.getCategoriesOrder();
        if (nextRelativePosition < 1) return null;
        if (nextRelativePosition >= categoryIdRange.length) return null;
        return mDS.getCategoryById(categoryIdRange[nextRelativePosition]);
    }

    /**
     * Only switches while a live stream plays or nothing has played yet. The step is clamped to
     * the current category. If clamping leaves the position unchanged, i.e. at an edge, it moves
     * to the adjacent category unless the current one is the all or favorites category chosen by
     * the business rule. Moving backward lands on that category's last channel, moving forward on
     * its first.
     */
    public void playNextChannelByDirection(int direction) {
        if (mPlayedProgram != null && !mPlayedProgram.isLiveStreaming()) return;
        int normalizedDirection = getNormalizedDirection(direction);
        int requestedChannelPosition = clampPosition(
                mTvContext.getCurrentChannelPosition() + normalizedDirection, mTvContext.getCurrentCategoryTotal());
        TvGuideCategory requestedCategory = null;
        // Example: at position 0 with direction -1, clamping gives 0 again, so the previous
        // category is tried.
        if (mTvContext.getCurrentChannelPosition() == requestedChannelPosition) {
            boolean isOnAllCategory = mTvContext.getCurrentCategory().getId() == (BusinessRule.EXCLUDE_CATEGORY_ALL.no() ?
                    TvGuide.CATEGORY_ID_ALL : TvGuide.CATEGORY_ID_FAVORITES);
            if (isOnAllCategory) return;
            long channelCategoryId = mTvContext.getCurrentChannel().getCategoryId();
            requestedCategory = getNextCategoryByDirectionFrom(channelCategoryId, normalizedDirection);
            if (requestedCategory == null) return;
        }
        TvGuideCategory categoryToLoad = requestedCategory == null?
                mTvContext.getCurrentCategory() : requestedCategory;
        List<TvGuideChannel> channels = mDS.getCategoryChannels(categoryToLoad.getId());
        if (requestedCategory != null) {
            requestedChannelPosition = normalizedDirection < 0? channels.size() - 1 : 0;
        }
        TvGuideChannel nextRequestedChannel = channels.get(requestedChannelPosition);
        mView.showAnimatedToast(String.valueOf(nextRequestedChannel.getNumber()));
        if (requestedCategory != null) mTvContext.setCurrentCategory(requestedCategory);
        mTvContext.setCurrentChannel(nextRequestedChannel, requestedChannelPosition, mTvContext.getCurrentCategoryTotal());
        mTvContext.setCurrentSchedule(new TvGuideDaySchedule(nextRequestedChannel.getId(), LocalDate.now(), 0, null));
        mTvContext.setCurrentPlaybackProgram(nextRequestedChannel.getCurrentProgram());
        // Forces the new channel to start at 0 instead of any seek position saved for the previous
        // program.
        mRequestedInitialSeekPosition = 0L;
        fetchAndPlayVideo(this::onStreamUriReceived);
        mView.showProgress();
        // Playback starts before the schedule arrives. When the schedule loads, it replaces the
        // empty placeholder and events announce the program, with its position and count or -1 and
        // 0 for an empty schedule.
        mDS.getTodaySchedule(nextRequestedChannel.getId(),
                schedule -> {
                    mView.dismissProgress();
                    mTvContext.setCurrentSchedule(schedule);
                    TvGuideProgram program = nextRequestedChannel.getCurrentProgram();
                    EventBus.getDefault().post(new TvProgramPlaybackEvent(mTvContext,
                            program, !schedule.isEmpty()? schedule.getProgramPosition(program) : -1,
                            !schedule.isEmpty()? schedule.getItems().size() : 0));
                    EventBus.getDefault().post(new TvUpdateContextEvent());
                },
                e -> {
                    mView.dismissProgress();
                    mView.showAnimatedToast(mContext.getString(R.string.error_cannot_get_schedule_when_switched_channel));
                }
        );
    }

    /**
     * When hasToRefreshPositionSettings is given as false, the next program starts from position 0
     * instead of the previous/next program start seek offset.
     */
    private void playNextProgramByDirection(int direction, boolean... hasToRefreshPositionSettings) {
        // Marks a transition so onSeekEnded ignores seeks until onSeekComplete clears the flag.
        mIsInTransition = true;
        direction = getNormalizedDirection(direction);
        TvGuideDaySchedule dayProgramList = mTvContext.getCurrentSchedule();
        Integer playedProgramPosition = dayProgramList != null? dayProgramList.getProgramPosition(mPlayedProgram) : null;
        // Without a schedule or without the played program in it there is nothing to move to.
        if(playedProgramPosition == null) {
            return;
        }
        Integer nextProgramPosition = playedProgramPosition + getNormalizedDirection(direction);
        // Beyond the first program only a hint is shown; beyond the last the player is also reset.
        if (nextProgramPosition < 0 || nextProgramPosition >= mTvContext.getCurrentSchedule().getItems().size()) {
            String hint = mContext.getString(nextProgramPosition < 0?
                    R.string.hint_stop_at_first_program : R.string.hint_stop_at_last_program
            );
            if(nextProgramPosition < 0) {
                mView.showAnimatedToast(hint);
            }
            else {
                mView.showAnimatedToast(hint);
                mVideoView.reset();
            }
            return;
        }
        TvGuideProgram program = dayProgramList.getProgramAtPosition(nextProgramPosition);
        if(program == null) {
            mView.showError(R.string.error_cannot_get_next_program);
            return;
        }
        // FUTURE programs stop the chain with a hint, and a program that is live now is played as
        // RECORD so its archive URI is used.
        program.evaluateDisposition(mTvContext.getCurrentChannel().hasArchive(), 0);
        if (program.getDisposition() == TvProgramDisposition.FUTURE) {
            mView.showAnimatedToast(mContext.getString(R.string.hint_stop_at_last_recorded_program));
            mVideoView.reset();
            return;
        }
        else if(program.getDisposition() == TvProgramDisposition.LIVE) {
            program.setDisposition(TvProgramDisposition.RECORD);
        }
        int textResClickDirection = direction == -1? R.string.hint_go_previous_program : R.string.hint_go_next_program;
        mView.showAnimatedToast(mContext.getString(textResClickDirection));
        Timber.d("%s @playNextProgramByDirection: %s", LogTopic.PLAY, program.getTitle());
        // Offsets apply unless the first optional argument is explicitly false:
        // playNextProgramByDirection(1) gives +30000, playNextProgramByDirection(-1) gives -30000
        // (30 s before the end), and playNextProgramByDirection(1, false) gives 0.
        boolean refreshPositionSettings = !(hasToRefreshPositionSettings.length != 0 && !hasToRefreshPositionSettings[0]);
        long startSeekPositionMillis = refreshPositionSettings?
                (direction == -1? PREVIOUS_PROGRAM_START_SEEK_POSITION_MILLIS : NEXT_PROGRAM_START_SEEK_POSITION_MILLIS) : 0;
        EventBus.getDefault().post(new TvProgramPlaybackEvent(mTvContext,
                program, nextProgramPosition,
                startSeekPositionMillis,
                dayProgramList.getItems().size()));
        // The seek position is written into the context before fetching so getInitialSeekPosition
        // in onPrepared uses it.
        mTvContext.setCurrentPlaybackProgram(program);
        mTvContext.setCurrentPlaybackSeekPosition(startSeekPositionMillis);
        mVideoView.reset();
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * Always stops existing timers first. The progress timer runs only for archived programs with
     * valid time whose start precedes their end; otherwise the timeline is hidden. The completion
     * poll and the seek-saving timer both run unless this is a live stream on a channel lacking
     * archive or schedule. All timers are observed on the main thread, where the player is
     * touched.
     */
    private void startPlaybackTimerTasks() {

        stopPlaybackTimerTasks();
        // Nulling this field lets the check below tell whether the progress timer was started on
        // this call.
        mUpdatePositionProgressSubscription = null;

        if(!mPlayedProgram.isLiveStreaming() && !mPlayedProgram.isTimeAndTitleAreIncorrect() &&
                mPlayedProgram.getTime() != null) {
            Long startTimeMillis = mPlayedProgram.getTime().getStartUnixTimeMillis();
            Long endTimeMillis = mPlayedProgram.getTime().getEndUnixTimeMillis();
            if(startTimeMillis < endTimeMillis) {
                if(mProgramDataView != null) {
                    mProgramDataView.showTimeLine(true);
                }
                mUpdatePositionProgressSubscription = Observable
                        .interval(TASK_PROGRESS_UPDATE_INTERVAL_SECONDS,
                                TASK_PROGRESS_UPDATE_INTERVAL_SECONDS, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ticks -> {
                                    long total = mVideoView.getDuration();
                                    long position = mVideoView.getCurrentPosition();
                                    if (mProgramDataView != null) {
                                        // Percent is rounded up: position 90,000 of 3,600,000 is
                                        // 2.5 and shows as 3.
                                        int percent = (int) Math.ceil((double) position / total * 100);
                                        mProgramDataView.setTimeLinePercent(percent);
                                    }
                                },
                                e -> {
                                    Timber.e(e, "%s @startPlaybackTimerTasks: state saveAll timer error ",
                                            LogTopic.PLAY);
                                },
                                () -> {}
                        );
            }
        }
        if(mUpdatePositionProgressSubscription == null) {
            if(mProgramDataView != null) {
                mProgramDataView.showTimeLine(false);
            }
        }

        // live channels without archive or schedule have no program transitions to track
        if(mPlayedProgram.isLiveStreaming()) {
            TvGuideChannel channel = mDS.getChannelById(mPlayedProgram.getChannelId());
            if(channel == null || !channel.hasArchive() || !channel.hasSchedule()) {
                return;
            }
        }

        mPollCompletionTimerSubscription = Observable
                .interval(TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS,
                        TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ticks -> {
                            long total = mVideoView.getDuration();
                            long position = mVideoView.getCurrentPosition();
                            // The transition fires when at most 3 ms of the overridden duration
                            // remain. The poll unsubscribes itself first so it fires only once,
                            // and the next program starts at 0.
                            boolean isTransition = total > 0 && position > 0 && total - position <= 3;
                            if (isTransition) {
                                Timber.d("%s @SeekPositionSaveTimer: next program transition (1)", LogTopic.PLAY);
                                mPollCompletionTimerSubscription.unsubscribe();
                                mPollCompletionTimerSubscription = null;
                                playNextProgramByDirection(1, false);
                            }
                        },
                        e -> {
                            Timber.e(e, "%s @startPlaybackTimerTasks: state saveAll timer error ",
                                    LogTopic.PLAY);
                        },
                        () -> {}
                );

        mSaveSeekPositionTimerSubscription = Observable
                .interval(TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS,
                        TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ticks -> {
                            long total = mVideoView.getDuration();
                            long position = mVideoView.getCurrentPosition();
                            // The position is saved on every tick, including 0 before playback has
                            // advanced.
                            mTvContext.setCurrentPlaybackSeekPosition(position);
                            // A second transition check with a strict limit under 3 ms; it keeps
                            // the default start offset, so the next program begins 30 s in.
                            boolean isTransition = total > 0 && position > 0 && total - position < 3;
                            if(isTransition) {
                                Timber.d("%s @SeekPositionSaveTimer: next program transition (2)", LogTopic.PLAY);
                                playNextProgramByDirection(1);
                            }
                        },
                        e -> {
                            Timber.e(e, "%s @startPlaybackTimerTasks: state saveAll timer error ",
                                    LogTopic.PLAY);
                        },
                        () -> {}
                );
    }

    private void stopPlaybackTimerTasks() {
        if (mSaveSeekPositionTimerSubscription != null) {
            mSaveSeekPositionTimerSubscription.unsubscribe();
        }
        if (mPollCompletionTimerSubscription != null) {
            mPollCompletionTimerSubscription.unsubscribe();
        }
        if(mUpdatePositionProgressSubscription != null) {
            mUpdatePositionProgressSubscription.unsubscribe();
        }
    }

    /**
     * Carries the URI that a preparation timeout loads again.
     */
    private static class MessageVideoPreparationTimeout {
        private final Uri mVideoStreamUri;

        MessageVideoPreparationTimeout(Uri videoStreamUri) {
            mVideoStreamUri = videoStreamUri;
        }
    }

    /**
     * With a 5 s delay and at most 3 attempts, the fourth error-triggered message gives up instead
     * of reloading: counts 0, 1 and 2 each reload, and count 3 shows the error.
     */
    private static class MessageRestartVideoOnError {
        static final long DELAY_VIDEO_RESTART_ATTEMPT_SECONDS = 5;
        static final int MAX_ATTEMPTS = 3;
        private final Uri mVideoStreamUri;

        MessageRestartVideoOnError(Uri videoStreamUri) {
            mVideoStreamUri = videoStreamUri;
        }
    }

    private class DelayedCancellableMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_VIDEO_PREPARATION_TIMEOUT:
                    // Reloads only if the presenter is running and the player still is not playing
                    // after the timeout.
                    if(!mIsStopped && !mVideoView.isPlaying()) {
                        Timber.d("%s @handleMessage PREPARATION timeout recovery", LogTopic.PLAY);
                        MessageVideoPreparationTimeout recoveryCommand = (MessageVideoPreparationTimeout) msg.obj;
                        mVideoView.setVideoURI(recoveryCommand.mVideoStreamUri);
                    }
                    break;
                case MESSAGE_RESTART_VIDEO_ON_ERROR:
                    if(!mIsStopped) {
                        MessageRestartVideoOnError errorCommand = (MessageRestartVideoOnError) msg.obj;
                        if (mVideoRestartAttemptCount < MessageRestartVideoOnError.MAX_ATTEMPTS) {
                            Timber.d("%s @handleMessage RECOVERY attempt %d", LogTopic.PLAY, mVideoRestartAttemptCount + 1);
                            mVideoRestartAttemptCount++;
                            mVideoView.setVideoURI(errorCommand.mVideoStreamUri);
                        } else {
                            Timber.d("%s @handleMessage giving up attempts to recover", LogTopic.PLAY);
                            mView.dismissProgress();
                            // Giving up resets the counter, clears the playing flag and shows
                            // error controls whose retry action fetches the stream again.
                            mVideoRestartAttemptCount = 0;
                            mView.showError(R.string.error_media_player_service_provided,
                                    (dialogInterface, i) -> dialogInterface.dismiss());
                            mTvContext.setIsPlayingTvProgram(false);
                            initErrorModeControls();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Only rewind and fast forward act: they start a paused player. Every method returns false,
     * leaving the controls' own handling in place.
     */
    private class VideoControlsListener implements VideoControlsButtonListener {

        @Override
        public boolean onPlayPauseClicked() {
            return false;
        }

        @Override
        public boolean onPreviousClicked() {
            return false;
        }

        @Override
        public boolean onNextClicked() {
            return false;
        }

        @Override
        public boolean onRewindClicked() {
            if(!mVideoView.isPlaying()) {
                mVideoView.start();
            }
            return false;
        }

        @Override
        public boolean onFastForwardClicked() {
            if(!mVideoView.isPlaying()) {
                mVideoView.start();
            }
            return false;
        }
    }

    /**
     * Keeps a position within 0 to totalItemsCount - 1: with 10 items, -1 gives 0 and 10 gives 9.
     * With 0 items any non-negative position gives -1.
     */
    private int clampPosition(int position, int totalItemsCount) {
        if (position < 0) {
            return 0;
        }
        int lastItemPosition = totalItemsCount - 1;
        if (position > lastItemPosition) {
            return lastItemPosition;
        }
        return position;
    }

    private int getNormalizedDirection(int direction) {
        // Any non-negative value, including 0, means forward.
        return direction >= 0 ? +1 : -1;
    }

    // EXOPLAYER AUDIO SELECTION SUPPORT

    private void prepareAudioTracksSelection() {
        mAudioTracks = null;
        mAudioTracksIndexById = null;
        if (mVideoView.trackSelectionAvailable()) {
            Map<ExoMedia.RendererType, TrackGroupArray> groupedTracks = mVideoView.getAvailableTracks();
            if (groupedTracks != null) {
                TrackGroupArray trackGroups = groupedTracks.get(ExoMedia.RendererType.AUDIO);
                if (trackGroups != null && trackGroups.length > 0) {
                    mAudioTracks = trackGroups;
                    mAudioTracksIndexById = new LinkedHashMap<>();
                    for (int trackIndex = 0; trackIndex < mAudioTracks.length; trackIndex++) {
                        String trackId = mAudioTracks.get(trackIndex).getFormat(0).id;
                        if (mAudioTracks.get(trackIndex).getFormat(0).language == null) continue;
                        mAudioTracksIndexById.put(trackId, trackIndex);
                    }
                    mVideoView.setTrack(ExoMedia.RendererType.AUDIO, getSelectedAudioTrackIndex());
                }
            }
        }
        updateAudioTrackToggle();
    }

    /**
     * The toggle appears only with at least two language-tagged tracks. Its label is the selected
     * language code cut to three letters and upper-cased, e.g. "en" becomes "EN".
     */
    private void updateAudioTrackToggle() {
        List<String> languageCodes = getAudioTrackLanguageCodes();
        if (languageCodes == null || languageCodes.size() < 2) {
            mPlayerControls.hideTrackControls();
            return;
        }
        String selectedLanguageCode = languageCodes.get(getSelectedAudioTrackListPosition()).toUpperCase();
        mAudioTrackToggle.setText(getLanguageToggleLabel(selectedLanguageCode));
        mPlayerControls.showTrackControls();
    }

    /**
     * Returns null while the player is not playing, so the menu opens only during playback. Each
     * title reads language name, id, bitrate and codecs, e.g. "English | 2 128000 bps mp4a.40.2"
     * in an English default locale; the bitrate is left out when it is 0 or less.
     */
    private List<String> getAudioTrackTitles() {
        if (mAudioTracks == null || mAudioTracks.length == 0) return null;
        if (!mVideoView.isPlaying()) return null;
        List<String> labels = new ArrayList<>();
        for (int trackIndex = 0; trackIndex < mAudioTracks.length; trackIndex++) {
            Format format = mAudioTracks.get(trackIndex).getFormat(0);
            if (format.language == null) continue;
            String label = String.format("%s | %s %s %s",
                    getTrackLanguageTitle(format.language),
                    format.id,
                    format.bitrate > 0? format.bitrate + " bps" : "",
                    format.codecs != null? format.codecs : "");
            labels.add(label);
        }
        return labels;
    }

    /**
     * Uses the same language filter and order as the titles and the id map, so list positions
     * correspond.
     */
    private List<String> getAudioTrackLanguageCodes() {
        if (mAudioTracks == null || mAudioTracks.length == 0) return null;
        List<String> languageCodes = new ArrayList<>();
        for (int trackIndex = 0; trackIndex < mAudioTracks.length; trackIndex++) {
            Format format = mAudioTracks.get(trackIndex).getFormat(0);
            if (format.language == null) continue;
            languageCodes.add(format.language);
        }
        return languageCodes;
    }

    /**
     * Falls back to group 0 when nothing is stored for the channel or the stored id is not among
     * language-tagged groups.
     */
    private int getSelectedAudioTrackIndex() {
        String trackId = mTvContext.getChannelAudioTrackId(mPlayedProgram.getChannelId());
        if (trackId == null) {
            return 0;
        }
        Integer index = mAudioTracksIndexById.get(trackId);
        return index != null? index : 0;
    }

    /**
     * The selected track's position among the language-tagged tracks (the lists shown to the
     * user), or 0 when the selected group has no language.
     */
    private int getSelectedAudioTrackListPosition() {
        // Example: groups 0 (no language), 1 "en" and 2 "de" give map values [1, 2]; selected
        // group 2 is at list position 1.
        int position = new ArrayList<>(mAudioTracksIndexById.values()).indexOf(getSelectedAudioTrackIndex());
        return position >= 0 ? position : 0;
    }

    private String getTrackLanguageTitle(String languageCode) {
        // The display name is in the device's default locale.
        return languageCode != null? new Locale(languageCode).getDisplayLanguage() : null;
    }

    private String getLanguageToggleLabel(String languageCode) {
        return languageCode.substring(
                0, languageCode.length() < 3? languageCode.length() : 3
        ).toUpperCase();
    }

    private boolean openTrackSelectionMenu() {
        List<String> audioTrackTitles = getAudioTrackTitles();
        if (audioTrackTitles == null || audioTrackTitles.size() <= 0) {
            if (mVideoView.isPlaying()) {
                mView.showError(R.string.error_message_no_language_options);
            }
            return false;
        }
        showTracksSelectionMenu(audioTrackTitles, getSelectedAudioTrackListPosition());
        return true;
    }

    /**
     * Menu item ids equal list positions; the selected item is checked only if the position exists
     * in the list.
     */
    private void showTracksSelectionMenu(List<String> trackTitles, int selectedTrackIndex) {
        Context themeContext = new ContextThemeWrapper(mContext, R.style.TvSchedulePopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(themeContext, mView.getPopupMenuAnchorView(), Gravity.CENTER);
        popupMenu.setGravity(Gravity.CENTER);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < trackTitles.size(); i++) {
            menu.add(Menu.NONE, i, Menu.NONE, trackTitles.get(i));
            menu.getItem(i).setCheckable(true);
        }
        if (selectedTrackIndex < trackTitles.size()) {
            menu.getItem(selectedTrackIndex).setChecked(true);
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            onTrackSelectMenuItemClicked(item.getItemId());
            return true;
        });
        popupMenu.show();
    }

    private void onTrackSelectMenuItemClicked(int itemId) {
        // The menu item id is the item's position in the title list, which skips groups without a
        // language; the id map turns it into the track group index.
        int trackId = new ArrayList<>(mAudioTracksIndexById.values()).get(itemId);
        // Stores the chosen format id per channel so prepareAudioTracksSelection restores it the
        // next time this channel is prepared.
        mTvContext.setChannelAudioTrackId(mPlayedProgram.getChannelId(), mAudioTracks.get(trackId).getFormat(0).id);
        mVideoView.setTrack(ExoMedia.RendererType.AUDIO, trackId);
        updateAudioTrackToggle();
    }
}
