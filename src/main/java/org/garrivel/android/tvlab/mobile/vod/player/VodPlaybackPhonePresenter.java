/*
 * Drives VOD playback on a phone. It resolves a stream URI for one video of a listing item through
 * the VOD data source and hands a VodGuideSeriesPlayback to the view. It persists seek position,
 * last-watched index, completed videos and audio track choice per item or per video. The request,
 * refetch and next/previous entry points each refuse to run while a fetch is in flight; they set
 * the flag before the asynchronous call and clear it on both the success and error paths. The
 * fields item and seriesIndex are first set in the callback passed to startPlayback, and from then
 * on they pick the video used for reporting, storage and navigation.
 */
package org.garrivel.android.tvlab.mobile.vod.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.exception.DataSourceException;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.TrackDefinitionSource;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.TracksPresenter;
import org.garrivel.android.tvlab.framework.video.exomedia.controls.TvRemoteControlMapper;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoState;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideStorage;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;
import org.garrivel.android.tvlab.vod.guide.playback.model.VodGuideSeriesPlayback;

import timber.log.Timber;

public class VodPlaybackPhonePresenter extends MvpBasePresenter<VodPlaybackPhoneContract.VideoAdapterView>
        implements VodPlaybackPhoneContract.Presenter {

    public static final String TAG = "VodPlaybackPhonePresenter";

    private final VodPlaybackPhoneContract.VideoAdapterView videoAdapterView;
    private final VodDataSourceProvider dataSourceProvider;
    private final VodCardDataPhoneContract.View videoDataView;
    private final TvGuideContext tvGuideContext;

    /**
     * Current listing item and the index into its video list. Both stay null until a requested
     * playback's start callback runs, and most methods below do nothing or return a default while
     * they are null.
     */
    private VodGuideListingItem item;
    private Integer seriesIndex;

    /**
     * Set while a stream URI fetch is outstanding so a second request is dropped instead of
     * starting a parallel fetch. It is volatile so a write made on one thread is seen by the next
     * check on another.
     */
    private volatile boolean waitingForAsynchronousCallResult;

    /**
     * Stored as the new video's seek position when stepping to the previous video: minus 60,000
     * ms, one minute.
     */
    private static final long SAFE_SEEK_OFFSET_FROM_END_MILLIS = -60000;

    VodPlaybackPhonePresenter(Context context, VodPlaybackPhoneContract.VideoAdapterView videoAdapterView,
                              VodCardDataPhoneContract.View videoDataView) {

        super(context, videoAdapterView);

        // The data source provider and guide context come from the app component, not from the
        // caller.
        dataSourceProvider = App.getComponent().getDataSourceProviderVod();
        tvGuideContext = App.getComponent().getTvGuideContext();
        waitingForAsynchronousCallResult = false;

        this.videoAdapterView = videoAdapterView;
        // Registers this presenter on the view so the view's playback callbacks reach it.
        this.videoAdapterView.setPresenter(this);

        this.videoDataView = videoDataView;
    }

    /**
     * Resumes the committed playback when there is one and the device is unlocked; otherwise the
     * view is reset to an idle state.
     */
    @Override
    public void start() {
        if (!restartCurrentPlayback()) {
            videoAdapterView.resetPlayback();
        }
    }

    @Override
    public void stop() {
        videoAdapterView.resetPlayback();
    }

    @Override
    public void onPlaybackRequested(VodGuideListingItem item, int... seriesOrdinal) {

        // Drops the request while another fetch is pending, so repeated taps cannot start
        // overlapping fetches.
        if (waitingForAsynchronousCallResult) {
            return;
        }

        KeyguardManager mKeyguardManager = (KeyguardManager)
                mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // Nothing starts while the keyguard restricts input, that is, while the device is locked.
        if (mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }

        // An explicit ordinal wins; otherwise the stored last-watched index is used. For example,
        // with a stored value of 2, the call onPlaybackRequested(item) plays
        // item.getVideos().get(2).
        int seriesOrdinalFinal = seriesOrdinal.length > 0? seriesOrdinal [0]: getSeriesLastWatched(item.getId());

        // An item without videos, or a null entry at that index, shows an error and returns before
        // the in-flight flag is set, so the flag cannot stay stuck.
        VodItemContentListItem contentListItem = item.hasVideos()? item.getVideos().get(seriesOrdinalFinal): null;
        if (contentListItem == null) {
            videoAdapterView.showError(R.string.error_getting_vod_url);
            return;
        }

        waitingForAsynchronousCallResult = true;

        final Uri poster = contentListItem.getPosterUri();
        // Prefers the video's own poster and falls back to the listing item's poster.
        videoAdapterView.showVideoPlaceholder(poster != null? poster: item.getPoster());

        dataSourceProvider.getDataSource().getVodStreamUriByVideoId(contentListItem.getId(),

                stream -> {
                    // The resolved URI is stored on the content item before the playback object
                    // built from it is handed to the view.
                    contentListItem.setUri(stream.getVideoUri());
                    videoAdapterView.startPlayback(
                            new VodGuideSeriesPlayback(item, seriesOrdinalFinal, stream.getCaptionsUri()), () -> {
                                // This callback commits the new item and index, then records the
                                // play position in VodGuideContext; saveAll persists those values
                                // together.
                                this.item = item;
                                this.seriesIndex = seriesOrdinalFinal;
                                // Every started series, index 0 included, is recorded as last
                                // watched.
                                writeSeriesLastWatched(seriesOrdinalFinal);
                                VodGuideContext.PLAY_UNIT_ID.set(VodGuideContext.UNIT_ID.i());
                                VodGuideContext.PLAY_LIST_POS.set(VodGuideContext.LIST_POS.i());
                                VodGuideContext.PLAY_LIST_ID.set(item.getId());
                                VodGuideContext.PLAY_VIDEO_ID.set(contentListItem.getId());
                                VodGuideContext.PLAY_ERROR.set(false);
                                VodGuideContext.saveAll();
                            });

                    // The flag is cleared once startPlayback returns, not inside the start
                    // callback.
                    waitingForAsynchronousCallResult = false;
                },

                errorWhileGettingUrl -> onPlaybackStartError(errorWhileGettingUrl)
        );
    }

    @Override
    public void refetchForCurrentPlayback() {

        if (waitingForAsynchronousCallResult) {
            return;
        }

        // Only works after a playback has been committed. It re-resolves the stream for the same
        // index, and its callback clears PLAY_ERROR without touching the last-watched index or
        // other stored position values.
        if (item == null || seriesIndex == null) {
            return;
        }

        KeyguardManager mKeyguardManager = (KeyguardManager)
                mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }

        final VodItemContentListItem contentListItem = item.getVideos().get(seriesIndex);

        waitingForAsynchronousCallResult = true;
        dataSourceProvider.getDataSource().getVodStreamUriByVideoId(contentListItem.getId(),
                stream -> {
                    contentListItem.setUri(stream.getVideoUri());
                    videoAdapterView.startPlayback(
                            new VodGuideSeriesPlayback(item, seriesIndex, stream.getCaptionsUri()), () -> VodGuideContext.PLAY_ERROR.set(false));
                    waitingForAsynchronousCallResult = false;
                },

                errorWhileGettingUrl -> onPlaybackStartError(errorWhileGettingUrl)
        );
    }

    /**
     * Returns true only when a committed playback exists and the device is unlocked. In that case
     * the view restarts playback without fetching a new URI, and start() skips its reset.
     */
    private boolean restartCurrentPlayback() {
        if (item == null || seriesIndex == null) {
            return false;
        }
        KeyguardManager mKeyguardManager = (KeyguardManager)
                mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode()) {
            return false;
        }
        videoAdapterView.restartPlayback();
        return true;
    }

    /**
     * Pause and stop both forward to the view's onStop.
     */
    @Override
    public void onPause() {
        videoAdapterView.onStop();
    }

    @Override
    public void onStop() {
        videoAdapterView.onStop();
    }

    /**
     * Shared error path for every stream fetch. It clears the in-flight flag so later requests are
     * accepted again, then resets playback on the base presenter's view.
     */
    private void onPlaybackStartError(Throwable errorWhileGettingUrl) {
        waitingForAsynchronousCallResult = false;
        mView.resetPlayback();

        // A DataSourceException's own message is shown as-is; any other error gets the generic
        // string. Both dialogs simply dismiss themselves.
        if (errorWhileGettingUrl instanceof DataSourceException) {
            videoAdapterView.showError(errorWhileGettingUrl.getMessage(),
                    (dialog, which) -> dialog.dismiss());
        } else {
            videoAdapterView.showError(R.string.error_getting_vod_url,
                    (dialog, which) -> dialog.dismiss());
        }
        // A floating player is dismissed after the error, while other presentations stay open.
        if (tvGuideContext.getCurrentPhoneVideoPresentation() == PhoneVideoState.FLOATING) {
            videoAdapterView.dismiss();
        }

        Timber.e(errorWhileGettingUrl, "%s ERROR ", LogTopic.PLAY.toString());
    }

    @Override
    public PhoneVideoState getCurrentPhoneVideoPresentation() {
        return tvGuideContext.getCurrentPhoneVideoPresentation();
    }

    /**
     * Same flow as refetchForCurrentPlayback, but it is guarded on item alone, and the showId
     * arguments are not read.
     */
    @Override
    public void refetchVideoStream(long... showId) {

        if (waitingForAsynchronousCallResult) {
            return;
        }

        if (item == null) {
            return;
        }

        KeyguardManager mKeyguardManager = (KeyguardManager)
                mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }

        final VodItemContentListItem contentListItem = item.getVideos().get(seriesIndex);

        waitingForAsynchronousCallResult = true;
        dataSourceProvider.getDataSource().getVodStreamUriByVideoId(contentListItem.getId(),
                stream -> {
                    contentListItem.setUri(stream.getVideoUri());
                    videoAdapterView.startPlayback(
                            new VodGuideSeriesPlayback(item, seriesIndex, stream.getCaptionsUri()), () -> VodGuideContext.PLAY_ERROR.set(false));
                    waitingForAsynchronousCallResult = false;
                },
                errorWhileGettingUrl ->  onPlaybackStartError(errorWhileGettingUrl)
        );
    }

    /**
     * Marks the stored play state as failed. The start callbacks set PLAY_ERROR back to false on
     * the next successful start.
     */
    @Override
    public void onPlaybackAborted() {
        VodGuideContext.PLAY_ERROR.set(true);
    }

    @Override
    public boolean doesPlaybackMonitoring() {
        // Watching reports are enabled only when the data source collects watching statistics.
        return dataSourceProvider.getDataSource().collectsWatchingStats();
    }

    @Override
    public void onPlaybackStarted(String tag) {
        // Reports the start of watching with the view's tag and the current video id, and only
        // when that video can be resolved.
        if (item != null && seriesIndex != null && item.getVideos().get(seriesIndex) != null) {
            dataSourceProvider.getDataSource().reportOnVideoWatchingStart(tag,
                    item.getVideos().get(seriesIndex).getId());
        }
    }

    @Override
    public void onPlaybackHeartBeat(String tag) {
        // Heartbeats use the same guard and the same key as the start report.
        if (item != null && seriesIndex != null && item.getVideos().get(seriesIndex) != null) {
            dataSourceProvider.getDataSource().reportOnVideoWatchingHeartBeat(tag,
                    item.getVideos().get(seriesIndex).getId());
        }
    }

    @Override
    public MediaDrmCallback getMediaDrmCallBack() {
        // Returns no DRM callback when the data source has no license server URL. Otherwise it
        // returns an HTTP callback whose user agent is built from the app name.
        String licenceServerUrl = dataSourceProvider.getDataSource().getLicenseServerURL();
        if (licenceServerUrl == null) {
            return null;
        }
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(mContext, mContext.getString(R.string.app_name)));
        return new HttpMediaDrmCallback(licenceServerUrl, dataSourceFactory);
    }

    @Override
    public TrackDefinitionSource getAudioTracksSourceType() {
        // The data source's feature flag decides whether audio tracks come from its API or from
        // the stream itself; caption tracks follow the same rule below.
        return dataSourceProvider.getDataSource().hasFeature(VideoStreamingService.Feature.API_BASED_AUDIO_TRACK_SELECTION)?
                TrackDefinitionSource.SERVICE_API: TrackDefinitionSource.STREAM;
    }

    @Override
    public TrackDefinitionSource getCaptionTracksSourceType() {
        return dataSourceProvider.getDataSource().hasFeature(VideoStreamingService.Feature.API_BASED_CAPTION_TRACK_SELECTION)?
                TrackDefinitionSource.SERVICE_API: TrackDefinitionSource.STREAM;
    }

    @Override
    public TracksPresenter getApiBasedAudioTracksPresenter(ExomediaVideoAdapter apiClientImplementation) {
        return dataSourceProvider.getDataSource().getAudioTracksPresenter(apiClientImplementation);
    }

    @Override
    public TracksPresenter getApiBasedCaptionTracksPresenter(ExomediaVideoAdapter apiClientImplementation) {
        return dataSourceProvider.getDataSource().getCaptionTracksPresenter(apiClientImplementation);
    }

    /**
     * Previous and next map to direction -1 and +1 of the shared stepping method.
     */
    @Override
    public boolean initiatePreviousVideoPlayback() {
        return initiateNextVideoPlaybackByDirection(-1);
    }

    @Override
    public boolean initiateNextVideoPlayback() {
        return initiateNextVideoPlaybackByDirection(1);
    }

    /**
     * Returns false only while a fetch is pending. For example, with 4 videos at index 2,
     * direction +1 fetches index 3. From index 3, +1 gives 4, which equals the size, so the
     * completion path runs. From index 0, -1 gives -1, so nothing happens but the method still
     * returns true.
     */
    private boolean initiateNextVideoPlaybackByDirection(int direction) {
        if (waitingForAsynchronousCallResult) {
            return false;
        }

        int targetSeriesIndex = seriesIndex + direction;
        List<VodItemContentListItem> contentListItems = item.getVideos();
        if (targetSeriesIndex >= 0 && targetSeriesIndex < contentListItems.size()) {

            waitingForAsynchronousCallResult = true;
            final VodItemContentListItem contentListItem = contentListItems.get(targetSeriesIndex);
            dataSourceProvider.getDataSource().getVodStreamUriByVideoId(contentListItem.getId(),
                    stream -> {
                        contentListItem.setUri(stream.getVideoUri());
                        videoAdapterView.startPlayback(
                                new VodGuideSeriesPlayback(item, targetSeriesIndex, stream.getCaptionsUri()), () -> {
                                    // The order matters: writeSeekPosition keys off the current
                                    // seriesIndex, so the old video is marked completed and its
                                    // seek position zeroed before the index moves. The new video
                                    // then gets its last-watched record, its PLAY_VIDEO_ID, and a
                                    // seek position of 0 going forward or minus one minute going
                                    // back.
                                    writeSeriesCompleted(seriesIndex);
                                    writeSeekPosition(0);
                                    seriesIndex = targetSeriesIndex;
                                    writeSeriesLastWatched(seriesIndex);
                                    VodGuideContext.PLAY_VIDEO_ID.set(item.getVideos().get(seriesIndex).getId());
                                    if (direction > 0) {
                                        writeSeekPosition(0);
                                    } else {
                                        writeSeekPosition(SAFE_SEEK_OFFSET_FROM_END_MILLIS);
                                    }
                                });
                        waitingForAsynchronousCallResult = false;
                    },
                    errorWhileGettingUrl ->  onPlaybackStartError(errorWhileGettingUrl)
            );
        } else {
            // Runs only one step past the last video, never before the first. It zeroes the last
            // video's seek position, resets the view and tells the data view that playback
            // completed.
            if (targetSeriesIndex == contentListItems.size()) {
                writeSeekPosition(0);
                videoAdapterView.resetPlayback();
                videoDataView.onPlaybackCompleted();
            }
        }
        return true;
    }

    /**
     * Seek positions are stored per video id of the current series. Without a current video the
     * call does nothing.
     */
    @Override
    public synchronized void writeSeekPosition(long millis) {
        if (item == null || seriesIndex == null || !item.hasVideos() || item.getVideos().get(seriesIndex) == null) {
            return;
        }
        VodGuideStorage.Setting.SEEK_POSITION.put(millis, item.getVideos().get(seriesIndex).getId());
    }

    @Override
    public long getLastSeekPosition() {
        // Returns 0 when there is no current video.
        if (item == null || seriesIndex == null || !item.hasVideos() || item.getVideos().get(seriesIndex) == null) {
            return 0;
        }
        return VodGuideStorage.Setting.SEEK_POSITION.getLong(item.getVideos().get(seriesIndex).getId());
    }

    @Override
    public long readSeekPosition(long videoId) {
        // The guard only checks that a series is current; the value read is keyed by videoId, not
        // by the current video.
        if (item == null || seriesIndex == null || !item.hasVideos() || item.getVideos().get(seriesIndex) == null) {
            return 0;
        }
        return VodGuideStorage.Setting.SEEK_POSITION.getLong(videoId);
    }

    /**
     * The audio track choice is keyed by the listing item id, so one choice covers every video of
     * that item.
     */
    @Override
    public void writeAudioTrackSelection(String locale) {
        if (item != null) {
            VodGuideStorage.Setting.AUDIO_TRACK.put(locale, item.getId());
        }
    }

    @Override
    public String readAudioTrackSelection(long vodId) {
        return VodGuideStorage.Setting.AUDIO_TRACK.getString(vodId);
    }

    @Override
    public synchronized void writeSeriesCompleted(int seriesIndex) {
        // Stores the item id under the video id, which isSeriesCompleted tests with contains, and
        // then updates the data view for that index.
        if (item != null) {
            VodGuideStorage.Setting.SERIES_COMPLETED.put(item.getId(), item.getVideos().get(seriesIndex).getId());
            videoDataView.onSeriesCompleted(seriesIndex);
        }
    }

    @Override
    public synchronized void writeSeriesLastWatched(int seriesIndex) {
        // The last-watched index is stored per listing item id and read back by
        // getSeriesLastWatched for requests that come without an ordinal.
        if (item != null) {
            VodGuideStorage.Setting.SERIES_LAST_WATCHED.put(seriesIndex, item.getId());
        }
    }

    private int getSeriesLastWatched(long itemId) {
        return VodGuideStorage.Setting.SERIES_LAST_WATCHED.getInt(itemId);
    }

    @Override
    public boolean isSeriesCompleted(int seriesIndex) {
        return item != null && VodGuideStorage.Setting.SERIES_COMPLETED.contains(item.getVideos().get(seriesIndex).getId());
    }

    /**
     * Next/previous navigation is always offered; the stepping method itself rejects out-of-range
     * targets.
     */
    @Override
    public boolean canInitiateNextOrPreviousVideoPlayback() {
        return true;
    }

    /**
     * No remote control mapper is provided, so null is returned.
     */
    @Override
    public TvRemoteControlMapper provideRemoteControlMapper() {
        return null;
    }
}
