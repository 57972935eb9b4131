/*
 * Drives video-on-demand playback in the background pane of an accordion UI. Guide, digest and
 * series navigation events arrive on an RxEventBus; for each request the presenter fetches a
 * stream URI from the current data source and hands a playback model to the video adapter view.
 * The callback passed with each start records the playing item and series index and persists the
 * play context, and focus then moves to the background. Seek positions, audio tracks and
 * completion marks are stored in VodGuideStorage under video or item ids. A volatile flag blocks
 * new navigation while a stream request is pending, and start() must run before any events are
 * handled.
 */
package org.garrivel.android.tvlab.vod.guide.playback;

import android.content.Context;
import android.content.DialogInterface;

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
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.TrackDefinitionSource;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.TracksPresenter;
import org.garrivel.android.tvlab.framework.video.exomedia.controls.TvRemoteControlMapper;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionRequest;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPanePresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideStorage;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;
import org.garrivel.android.tvlab.vod.guide.VodGuideEvent;
import org.garrivel.android.tvlab.vod.guide.digest.DigestNavigationEvent;
import org.garrivel.android.tvlab.vod.guide.directory.VodGuideDirectoryFragment;
import org.garrivel.android.tvlab.vod.guide.listing.VodGuideListingFragment;
import org.garrivel.android.tvlab.vod.guide.playback.model.VodGuideSeriesPlayback;
import org.garrivel.android.tvlab.vod.guide.playback.model.VodGuideSinglePlayback;
import org.garrivel.android.tvlab.vod.guide.series.VodItemContentNavigationEvent;

import rx.Subscription;
import rx.subjects.Subject;

import timber.log.Timber;

/**
 * The DRM user agent is built from the inherited mContext, which the constructor fills from App's
 * component, not from the context field.
 */
public class VodGuidePlaybackPresenter
    extends BaseAccordionPanePresenter
    implements VodGuidePlaybackContract.Presenter {

    public static final String TAG = "VodGuidePlaybackPresenter";

    /**
     * The accordion subject is fetched as an existing bus subject, while the playback subject is
     * added to the bus because this presenter publishes PlaybackNavigationEvent.
     */
    private Subject<AccordionRequest, AccordionRequest> masterSubject;
    private Subject<PlaybackNavigationEvent, PlaybackNavigationEvent> playbackSubject;
    /**
     * These subscriptions stay null until subscribeEvents runs, which is why unsubscribeEvents
     * null-checks each one.
     */
    private Subscription guideSubscription;
    private Subscription digestSubscription;
    private Subscription seriesSubscription;

    private final Context context;
    private final RxEventBus bus;
    private final VodGuidePlaybackContract.VideoAdapterView videoAdapterView;
    private final TvGuideContext guideContext = App.getComponent().getTvGuideContext();
    private final VodDataSourceProvider dataSourceProvider = App.getComponent().getDataSourceProviderVod();
    /**
     * It is set when a stream request goes out and cleared in its success or error callbacks. It
     * is volatile so that both the event handlers and those callbacks see the current value.
     */
    private volatile boolean waitingForAsynchronousCallResult = false;

    // Seek position stored when stepping back to the previous video:
    // a negative offset from its end.
    private static final long SAFE_SEEK_OFFSET_FROM_END_MILLIS =  -1 * 60 * 1000;

    /**
     * The item and seriesIndex are set only inside the callbacks passed to startPlayback, so they
     * stay null until a first playback has started.
     */
    private VodGuideListingItem item;
    private Integer seriesIndex;

    /**
     * The constructor registers this presenter with the view, so the view can call back into it
     * from then on.
     */
    VodGuidePlaybackPresenter(Context context,
                              VodGuidePlaybackContract.VideoAdapterView videoAdapterView,
                              RxEventBus bus) {
        super(App.getComponent().getContext(), videoAdapterView);
        this.context = context;
        this.videoAdapterView = videoAdapterView;
        this.videoAdapterView.setPresenter(this);
        this.bus = bus;
    }

    @Override
    public void start() {
        // The subjects are set before subscribing so that handlers firing right away can already
        // publish to them.
        setEventSubjects();
        subscribeEvents();
    }

    @Override
    public void pause() {
        // Pause stops the video but keeps the bus subscriptions; stop also releases them.
        videoAdapterView.onStop();
    }

    @Override
    public void stop() {
        videoAdapterView.onStop();
        unsubscribeEvents();
    }

    @Override
    protected void setEventSubjects() {
        masterSubject = bus.getSubject(AccordionRequest.class);
        playbackSubject = bus.addSubject(PlaybackNavigationEvent.class);
    }

    @Override
    protected void subscribeEvents() {
        guideSubscription  = bus.subscribe(VodGuideEvent.class, (ev) -> onVodGuideEvent(ev));
        digestSubscription = bus.subscribe(DigestNavigationEvent.class, (ev) -> onDigestEvent(ev));
        seriesSubscription = bus.subscribe(VodItemContentNavigationEvent.class, (ev) -> onSeriesEvent(ev));
    }

    @Override
    protected void unsubscribeEvents() {
        if (guideSubscription != null) guideSubscription.unsubscribe();
        if (digestSubscription != null) digestSubscription.unsubscribe();
        if (seriesSubscription != null) seriesSubscription.unsubscribe();
    }

    @Override
    public synchronized void writeSeekPosition(long pos) {
        // The seek position is stored under the id of the video at seriesIndex, so it does nothing
        // when nothing is playing. The index must lie inside the video list.
        if (item != null && seriesIndex !=null && item.hasVideos() && item.getVideos().get(seriesIndex)!=null) {
            VodGuideStorage.Setting.SEEK_POSITION.put(pos,item.getVideos().get(seriesIndex).getId());
        }
    }

    @Override
    public long getLastSeekPosition() {
        if (item != null && seriesIndex !=null && item.hasVideos() && item.getVideos().get(seriesIndex)!=null) {
            return VodGuideStorage.Setting.SEEK_POSITION.getLong(item.getVideos().get(seriesIndex).getId());
        }
        return 0;
    }

    @Override
    public long readSeekPosition(long videoId) {
        // This method has the same guard as getLastSeekPosition, so it returns 0 for any videoId
        // until an item is playing, even if a position was stored earlier.
        if (item != null && seriesIndex !=null && item.hasVideos() && item.getVideos().get(seriesIndex)!=null) {
            return VodGuideStorage.Setting.SEEK_POSITION.getLong(videoId);
        }
        return 0;
    }

    @Override
    public void writeAudioTrackSelection(String name) {
        if (item != null) {
            // The audio track is keyed by the listing item id rather than the video id, so one
            // choice covers all videos of a series.
            VodGuideStorage.Setting.AUDIO_TRACK.put(name,item.getId());
        }
    }

    @Override
    public String readAudioTrackSelection(long vodId) {
        return VodGuideStorage.Setting.AUDIO_TRACK.getString(vodId);
    }

    @Override
    public synchronized void writeSeriesCompleted(int index) {
        if (item != null) {
            // This stores the pair of item id and the watched video's id, then publishes
            // VIDEO_VIEWED with the same index.
            VodGuideStorage.Setting.SERIES_COMPLETED.put(item.getId(),item.getVideos().get(index).getId());
            playbackSubject.onNext(new PlaybackNavigationEvent(PlaybackNavigationEvent.Kind.VIDEO_VIEWED,item,index));
        }
    }

    @Override
    public boolean isSeriesCompleted(int index) {
        // The check only asks whether the video's id was stored, whatever item id it was saved
        // with.
        return item != null && VodGuideStorage.Setting.SERIES_COMPLETED.contains(item.getVideos().get(index).getId());
    }

    @Override
    public void refetchVideoStream(long... id) {
        // The id arguments are not used; the stream is fetched for PLAY_VIDEO_ID from the saved
        // context. On success playback restarts, and on failure the error goes to the view.
        dataSourceProvider.getDataSource().getVodStreamUriByVideoId(
            VodGuideContext.PLAY_VIDEO_ID.s(), videoAdapterView::restartPlayback, videoAdapterView::onRefetchStreamError
        );
    }

    @Override
    public TrackDefinitionSource getAudioTracksSourceType() {
        // A data-source feature flag picks whether audio tracks are listed by the service API or
        // read from the stream; captions below follow the same rule.
        return (dataSourceProvider.getDataSource().hasFeature(VideoStreamingService.Feature.API_BASED_AUDIO_TRACK_SELECTION))
            ? TrackDefinitionSource.SERVICE_API
            : TrackDefinitionSource.STREAM;
    }

    @Override
    public TrackDefinitionSource getCaptionTracksSourceType() {
        return (dataSourceProvider.getDataSource().hasFeature(VideoStreamingService.Feature.API_BASED_CAPTION_TRACK_SELECTION))
            ? TrackDefinitionSource.SERVICE_API
            : TrackDefinitionSource.STREAM;
    }

    @Override
    public TracksPresenter getApiBasedAudioTracksPresenter(ExomediaVideoAdapter adapter) {
        return dataSourceProvider.getDataSource().getAudioTracksPresenter(adapter);
    }

    @Override
    public TracksPresenter getApiBasedCaptionTracksPresenter(ExomediaVideoAdapter adapter) {
        return dataSourceProvider.getDataSource().getCaptionTracksPresenter(adapter);
    }

    @Override
    public void onPlaybackAborted() {
        // The error is flagged in the play context before focus leaves the video, so later context
        // reads see the aborted state.
        VodGuideContext.PLAY_ERROR.set(true);
        requestBackground();
    }

    @Override
    public boolean doesPlaybackMonitoring() {
        return dataSourceProvider.getDataSource().collectsWatchingStats();
    }

    @Override
    public void onPlaybackStarted(String sessionId) {
        if (item != null && seriesIndex !=null && item.getVideos().get(seriesIndex)!=null) {
            dataSourceProvider.getDataSource().reportOnVideoWatchingStart(sessionId,item.getVideos().get(seriesIndex).getId());
        }
    }

    @Override
    public void onPlaybackHeartBeat(String sessionId) {
        if (item != null && seriesIndex !=null && item.getVideos().get(seriesIndex)!=null) {
            dataSourceProvider.getDataSource().reportOnVideoWatchingHeartBeat(sessionId,item.getVideos().get(seriesIndex).getId());
        }
    }

    @Override
    public MediaDrmCallback getMediaDrmCallBack() {
        final String licenseServerURL = dataSourceProvider.getDataSource().getLicenseServerURL();
        // Without a license server URL no DRM callback is made, and the caller gets null.
        if (licenseServerURL==null) return null;
        final DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(
            Util.getUserAgent(mContext, mContext.getString(R.string.app_name)));
        return new HttpMediaDrmCallback(licenseServerURL,factory);
    }

    @Override
    public boolean canInitiateNextOrPreviousVideoPlayback() {
        // Next and previous are always offered; the range check happens in
        // initiateNextVideoPlaybackByDirection.
        return true;
    }

    @Override
    public boolean initiatePreviousVideoPlayback() {
        return initiateNextVideoPlaybackByDirection(-1);
    }

    @Override
    public boolean initiateNextVideoPlayback() {
        return initiateNextVideoPlaybackByDirection(1);
    }

    private boolean initiateNextVideoPlaybackByDirection(int direction) {
        // This returns false only while a request is pending. Otherwise it returns true, even when
        // it ran off the end of the list and stopped playback.
        if (waitingForAsynchronousCallResult) return false;
        // Worked example: with three videos and seriesIndex 2, direction -1 gives 1 and starts the
        // second video. Direction +1 gives 3, which is out of range, so the else branch resets
        // playback.
        final int nextIndex = seriesIndex + direction;
        final List<VodItemContentListItem> videos = item.getVideos();
        if (nextIndex>=0 && nextIndex<videos.size()) {
            waitingForAsynchronousCallResult = true;
            final VodItemContentListItem video = videos.get(nextIndex);
            // The next video's poster is shown while its stream URI is being fetched.
            videoAdapterView.showVideoPlaceholder(video.getPosterUri());
            dataSourceProvider.getDataSource().getVodStreamUriByVideoId(video.getId(), (vodStream) -> {
                video.setUri(vodStream.getVideoUri());
                videoAdapterView.startPlayback(
                    new VodGuideSeriesPlayback(item,nextIndex,vodStream.getCaptionsUri()),
                    () -> {
                        // The order matters because writeSeekPosition keys off seriesIndex. The
                        // first two writes mark the old video completed and zero its seek. Only
                        // after the index moves does the last write target the new video.
                        writeSeriesCompleted(seriesIndex);
                        writeSeekPosition(0);
                        seriesIndex = nextIndex;
                        VodGuideContext.PLAY_VIDEO_ID.set(item.getVideos().get(seriesIndex).getId());
                        // Moving forward starts the new video at 0. Moving back stores -60000 ms,
                        // one minute measured back from the video's end.
                        if (direction>0) { writeSeekPosition(0); }
                        else { writeSeekPosition(SAFE_SEEK_OFFSET_FROM_END_MILLIS);}
                    }
                );
                // The flag is cleared once startPlayback has been handed the model. VIDEO_STARTED
                // carries nextIndex, because seriesIndex changes only inside the callback.
                waitingForAsynchronousCallResult = false;
                playbackSubject.onNext(new PlaybackNavigationEvent(PlaybackNavigationEvent.Kind.VIDEO_STARTED,item,nextIndex));
            }, (err) -> onPlaybackStartError(err));
        }
        else {
            // At either end of the series the current video's seek is zeroed, the VOD-playing flag
            // is dropped and focus goes back to the listing pane.
            writeSeekPosition(0);
            videoAdapterView.resetPlayback();
            guideContext.setIsPlayingVodMovie(false);
            masterSubject.onNext(new AccordionRequest(AccordionRequest.Kind.RETURN_FOCUS_FROM_BACKGROUND_TO_PANE, VodGuideListingFragment.class));
        }
        return true;
    }

    @Override
    public void requestBackground() {
        // The view is told to return first, then the accordion moves focus off the background
        // pane.
        videoAdapterView.onReturnBack();
        masterSubject.onNext(new AccordionRequest(AccordionRequest.Kind.RETURN_FOCUS_FROM_BACKGROUND));
    }

    @Override
    public void onStopPlayback() {
        // The seek is zeroed before stopping so the video starts from 0 the next time it opens.
        writeSeekPosition(0);
        videoAdapterView.stopPlayback();
        videoAdapterView.resetPlayback();
        guideContext.setIsPlayingVodMovie(false);
        masterSubject.onNext(new AccordionRequest(AccordionRequest.Kind.RETURN_FOCUS_FROM_BACKGROUND_TO_PANE, VodGuideListingFragment.class));
    }

    @Override
    public void prepareToSwitchToTv() {
        // NO-OP
    }

    private void onVodGuideEvent(VodGuideEvent e) {
        switch (e.getKind()) {
            // A context change stops the video and sends focus to the directory pane, not to the
            // listing.
            case CONTEXT_UPDATE: {
                videoAdapterView.stopPlayback();
                videoAdapterView.resetPlayback();
                masterSubject.onNext(new AccordionRequest(
                    AccordionRequest.Kind.RETURN_FOCUS_FROM_BACKGROUND_TO_PANE, VodGuideDirectoryFragment.class));
                break;
            }
            case OPENING_GUIDE: {
                // Reopening the guide resumes the last item with no new stream request and no
                // captions URI. The series or single model is picked by whether the item has
                // several videos.
                if (item != null && seriesIndex != null && guideContext.isPlayingVodMovie()) {
                    videoAdapterView.startPlayback(
                        (item.hasMultipleVideos()) ? new VodGuideSeriesPlayback(item, seriesIndex, null) : new VodGuideSinglePlayback(item, null)
                    );
                }
                else {
                    videoAdapterView.resetPlayback();
                    requestBackground();
                }
                break;
            }
            case LEAVING_GUIDE: {
                // Leaving the guide stops the video but keeps item and seriesIndex, so
                // OPENING_GUIDE can resume it.
                videoAdapterView.stopPlayback();
                break;
            }
            default:
                break;
        }
    }

    private void onDigestEvent(DigestNavigationEvent e) {
        // ignore events while a stream request is pending
        if (waitingForAsynchronousCallResult) return;
        switch (e.getKind()) {
            case ACTION: {
                // An action needs an item and the VOD-playing flag; otherwise playback is reset
                // and focus leaves the video.
                if (e.getItem() != null && guideContext.isPlayingVodMovie()) {
                    final VodGuideListingItem item = e.getItem();
                    // Digest actions play the item's single video reference, and a series always
                    // starts at index 0.
                    final VodItemContentListItem vodItemContentItem = item.getVideo();
                    if (vodItemContentItem != null) {
                        waitingForAsynchronousCallResult = true;
                        dataSourceProvider.getDataSource().getVodStreamUriByVideoId(vodItemContentItem.getId(), (vodStream) -> {
                            vodItemContentItem.setUri(vodStream.getVideoUri());
                            videoAdapterView.startPlayback(
                                (item.hasMultipleVideos())
                                    ? new VodGuideSeriesPlayback(item, 0, vodStream.getCaptionsUri())
                                    : new VodGuideSinglePlayback(item, vodStream.getCaptionsUri()),
                                () -> {
                                    // The presenter state and the saved play context change only
                                    // when the adapter runs this callback. Here the list position
                                    // comes from the event.
                                    this.item = item;
                                    this.seriesIndex = 0;
                                    VodGuideContext.PLAY_UNIT_ID.set(VodGuideContext.UNIT_ID.i());
                                    VodGuideContext.PLAY_LIST_POS.set(e.getPosition());
                                    VodGuideContext.PLAY_LIST_ID.set(this.item.getId());
                                    VodGuideContext.PLAY_VIDEO_ID.set(vodItemContentItem.getId());
                                    VodGuideContext.PLAY_ERROR.set(false);
                                    VodGuideContext.saveAll();
                                }
                            );
                            // The flag is cleared right after startPlayback returns, and then
                            // focus moves to the video.
                            waitingForAsynchronousCallResult = false;
                            masterSubject.onNext(new AccordionRequest(AccordionRequest.Kind.MOVE_FOCUS_TO_BACKGROUND));
                        }, (err) -> onPlaybackStartError(err));
                    } else {
                        // When the item has no video, an error dialog is shown and no request is
                        // made.
                        videoAdapterView.showError(R.string.error_getting_vod_url,
                            ((dialog, which) -> { /* TODO what should happen when user clicks dialog button? */ }));
                    }
                }
                else {
                    videoAdapterView.resetPlayback();
                    requestBackground();
                }
                break;
            }
            default:
                break;
        }
    }

    private void onSeriesEvent(VodItemContentNavigationEvent e) {
        // ignore events while a stream request is pending
        if (waitingForAsynchronousCallResult) return;
        switch (e.getKind()) {
            case ACTION: {
                if (e.getItem() != null && guideContext.isPlayingVodMovie()) {
                    final VodGuideListingItem item = e.getItem();
                    final Integer seriesIndex = e.getSeriesIndex();
                    // The index is checked against the list size before use; with no videos the
                    // item counts as absent.
                    final VodItemContentListItem vodItemContentItem =
                        (item.hasVideos() && seriesIndex < item.getVideos().size())
                            ? item.getVideos().get(seriesIndex) : null;
                    if (vodItemContentItem != null) {
                        waitingForAsynchronousCallResult = true;
                        dataSourceProvider.getDataSource().getVodStreamUriByVideoId(vodItemContentItem.getId(), (vodStream) -> {
                            vodItemContentItem.setUri(vodStream.getVideoUri());
                            videoAdapterView.startPlayback(
                                new VodGuideSeriesPlayback(item, seriesIndex, vodStream.getCaptionsUri()),
                                () -> {
                                    this.item = item;
                                    this.seriesIndex = seriesIndex;
                                    VodGuideContext.PLAY_UNIT_ID.set(VodGuideContext.UNIT_ID.i());
                                    // Unlike the digest path, the list position is copied from the
                                    // current context rather than taken from the event.
                                    VodGuideContext.PLAY_LIST_POS.set(VodGuideContext.LIST_POS.i());
                                    VodGuideContext.PLAY_LIST_ID.set(item.getId());
                                    VodGuideContext.PLAY_VIDEO_ID.set(vodItemContentItem.getId());
                                    VodGuideContext.PLAY_ERROR.set(false);
                                    VodGuideContext.saveAll();
                                }
                            );
                            waitingForAsynchronousCallResult = false;
                            masterSubject.onNext(new AccordionRequest(AccordionRequest.Kind.MOVE_FOCUS_TO_BACKGROUND));
                        }, (err) -> onPlaybackStartError(err));
                    } else {
                        // Here the error is shown with an empty listener array instead of a click
                        // handler.
                        videoAdapterView.showError(R.string.error_getting_vod_url, new DialogInterface.OnClickListener[0]);
                    }
                }
                else {
                    // This is the same fallback as in digest actions: reset playback and move
                    // focus off the video.
                    videoAdapterView.resetPlayback();
                    requestBackground();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public TvRemoteControlMapper provideRemoteControlMapper() {
        // The remote-control mapping comes from the TV data source's system settings, not from the
        // VOD data source.
        return App.getComponent().getTvDataSource().getSystemSettings().getRemoteControlSet();
    }

    private void onPlaybackStartError(Throwable err) {
        // The pending flag is cleared first, so navigation works again after a failed request.
        waitingForAsynchronousCallResult = false;
        // A DataSourceException shows its own message, while other errors show the generic
        // stream-URL string. Either way the dialog closes on click, and the error is logged under
        // the PLAY topic.
        if (err instanceof DataSourceException) {
            videoAdapterView.showError(err.getMessage(),
                ((dialog, which) -> { dialog.dismiss(); }));
        }
        else {
            videoAdapterView.showError(R.string.error_getting_vod_url,
                ((dialog, which) -> { dialog.dismiss(); }));
        }
        Timber.e(err,"%s ERROR ", LogTopic.PLAY);
    }
}
