/*
 * Connects the series list view to the accordion navigation bus. start must run before any event:
 * it gets the master subject, registers the series subject and subscribes to digest and playback
 * events, and stop unsubscribes both. A digest event stores the current VOD item, picks a start
 * video (the requested video id, otherwise the first unwatched one, otherwise 0) and fills the
 * list, and only the first digest event publishes an ACTION event. Playback events mark videos
 * viewed and select the started one; list selections and actions are republished as SELECT and
 * ACTION events.
 */
package org.garrivel.android.tvlab.vod.guide.series;

import java.util.List;

import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionRequest;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPanePresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;
import org.garrivel.android.tvlab.vod.guide.digest.DigestNavigationEvent;
import org.garrivel.android.tvlab.vod.guide.listing.VodGuideListingFragment;
import org.garrivel.android.tvlab.vod.guide.playback.PlaybackNavigationEvent;

import rx.Subscription;
import rx.subjects.Subject;

/**
 * A presenter for an item's series fragment client
 */
class VodItemContentPresenter extends BaseAccordionPanePresenter implements VodItemContentContract.Presenter {

    private final VodItemContentContract.ListView listView;

    private final RxEventBus accordionNavigationBus;

    private Subject<AccordionRequest, AccordionRequest> masterSubject;
    private Subject<VodItemContentNavigationEvent, VodItemContentNavigationEvent> seriesSubject;

    private Subscription digestSubscription;
    private Subscription playbackSubscription;

    private final TvGuideContext guideContext = App.getComponent().getTvGuideContext();

    private boolean isFirstDigestEvent = true; // flag for one-off event reaction

    /**
     * Replaced on every digest event, even by null, and sent as the VOD item in SELECT and ACTION
     * events.
     */
    private VodGuideListingItem item;

    VodItemContentPresenter(VodItemContentContract.ListView listView, RxEventBus accordionNavigationBus) {

        super(App.getComponent().getContext(), listView);

        this.listView = listView;
        this.accordionNavigationBus = accordionNavigationBus;

        listView.setPresenter(this);
    }

    @Override
    public void start() {
        setEventSubjects();
        subscribeEvents();
    }

    @Override
    public void stop() {
        unsubscribeEvents();
    }

    @Override
    protected void setEventSubjects() {
         masterSubject = accordionNavigationBus.getSubject(AccordionRequest.class);
         // The series subject is registered here, so it exists only after start; notifyOnItem* and
         // onDigestEvent publish through it.
         seriesSubject = accordionNavigationBus.addSubject(VodItemContentNavigationEvent.class);
    }

    @Override
    protected void subscribeEvents() {
        digestSubscription = accordionNavigationBus.subscribe(DigestNavigationEvent.class, event -> {
            onDigestEvent(event);
        });
        playbackSubscription = accordionNavigationBus.subscribe(PlaybackNavigationEvent.class, event -> {
            onPlaybackEvent(event);
        });
    }

    @Override
    protected void unsubscribeEvents() {
        // Assumes subscribeEvents has run, so stop belongs after start.
        digestSubscription.unsubscribe();
        playbackSubscription.unsubscribe();
    }

    private void onDigestEvent(DigestNavigationEvent event) {

        item = event.getItem();

        if(item == null) {
            return;
        }

        List<VodItemContentListItem> items = item.getVideos();

        // A null index means no requested video in this item, and the unwatched search below takes
        // over.
        Integer startIndex = item.getVideoIndexById(VodGuideContext.PLAY_VIDEO_ID.s());

        if(startIndex == null) {
            // autoselect next unwatched video
            int i = 0;
            // Example: viewed flags [true, true, false, false] give startIndex 2; if every video
            // is viewed the index stays null and falls back to 0.
            for(VodItemContentListItem video : items) {
                if(video.isViewed() == false) {
                    startIndex = i;
                    break;
                }
                i++;
            }
        }

        if(startIndex == null) {
            // fall back to the first video
            startIndex = 0;
        }

        // Items with a single video pass null, which hides the list; the start index is then
        // ignored by the list view.
        listView.setListItems(item.hasMultipleVideos() ? items : null, startIndex);

        // Later digest events only refresh the list and never start playback.
        if(!isFirstDigestEvent) {

            return;
        }

        isFirstDigestEvent = false;

        // When the item is the requested play list and a movie is playing, the requested video is
        // restarted; here startIndex equals playIndex, since both come from the same lookup.
        if(item.getId() == VodGuideContext.PLAY_LIST_ID.l() && App.getComponent().getTvGuideContext().isPlayingVodMovie()) {

            Integer playIndex = item.getVideoIndexById(VodGuideContext.PLAY_VIDEO_ID.s());

            if(playIndex != null) {

                guideContext.setIsPlayingVodMovie(true);

                seriesSubject.onNext(new VodItemContentNavigationEvent(
                        VodItemContentNavigationEvent.Kind.ACTION,
                        item,
                        item.getVideos().get(startIndex),
                        playIndex));
            }
        } else {

            // This ACTION event has no item or video, and its getSeriesIndex returns 0.
            seriesSubject.onNext(new VodItemContentNavigationEvent(VodItemContentNavigationEvent.Kind.ACTION));
        }
    }

    private void onPlaybackEvent(PlaybackNavigationEvent event) {

        switch (event.getKind()) {
            // The series index from the playback event is a video index; the list view maps it to
            // its row. Indexes outside the videos are ignored.
            case VIDEO_VIEWED: {

                // mark the viewed item and update its row
                listView.onItemChanged(event.getSeriesIndex());
            }
            break;
            case VIDEO_STARTED: {

                // select the started video in the list
                listView.selectItem(event.getSeriesIndex());
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void notifyOnItemSelected(VodItemContentGenericItem item, int index) {
        // The index here is a row position from the adapter, not a video index.
        seriesSubject.onNext(new VodItemContentNavigationEvent(VodItemContentNavigationEvent.Kind.SELECT, this.item, item, index));
    }

    @Override
    public void notifyOnItemAction(VodItemContentGenericItem item, int index) {
        // The flag is set before publishing, so a following back key is not consumed by
        // handleExitDpadKey.
        guideContext.setIsPlayingVodMovie(true);
        seriesSubject.onNext(new VodItemContentNavigationEvent(VodItemContentNavigationEvent.Kind.ACTION, this.item, item, index));
    }

    @Override
    public boolean handleExitDpadKey() {
        // While a movie plays this returns false, and the fragment reports the back key as
        // unhandled.
        if(guideContext.isPlayingVodMovie()) {
            return false;
        }
        masterSubject.onNext(new AccordionRequest(AccordionRequest.Kind.MOVE_FOCUS_TO_PANE, VodGuideListingFragment.class));
        return true;
    }
}
