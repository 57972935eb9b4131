/*
 * Drives the digest pane from events on the shared accordion bus. A SELECT from the listing loads
 * the item's full info by id, binds it to the view and emits READY on the pane's own
 * DigestNavigationEvent subject; if the load fails, the listing item is used instead. The D-pad
 * action key marks a movie as playing and emits ACTION with the current item and position. The
 * exit key moves focus back to the listing pane unless a movie is playing. start must run before
 * the key handlers and stop, because it creates the subjects and subscriptions they use.
 */
package org.garrivel.android.tvlab.vod.guide.digest;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionRequest;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPanePresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGenre;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideStorage;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;
import org.garrivel.android.tvlab.vod.domain.model.VodParticipantCredit;
import org.garrivel.android.tvlab.vod.domain.model.VodParticipantRole;
import org.garrivel.android.tvlab.vod.domain.model.VodPhotoGalleryItem;
import org.garrivel.android.tvlab.vod.guide.listing.ListingItemKind;
import org.garrivel.android.tvlab.vod.guide.listing.ListingItemWrapper;
import org.garrivel.android.tvlab.vod.guide.listing.ListingNavigationEvent;
import org.garrivel.android.tvlab.vod.guide.listing.VodGuideListingFragment;
import org.garrivel.android.tvlab.vod.guide.series.VodItemContentNavigationEvent;

import rx.Subscription;
import rx.subjects.Subject;

import timber.log.Timber;

/**
 * View-agnostic presenter.
 */

public class VodGuideDigestPresenter
        extends BaseAccordionPanePresenter
        implements VodGuideDigestContract.Presenter {

    /**
     * Shared guide context whose playing flag is set by the action key and read by the exit key.
     */
    private final TvGuideContext         guideContext       = App.getComponent().getTvGuideContext();
    private final VodDataSourceProvider  dataSourceProvider = App.getComponent().getDataSourceProviderVod();
    private final VodGuideDigestContract.View view;
    private final RxEventBus            accordionNavigationBus;
    /**
     * masterSubject is fetched from the bus to send focus requests; subject is added by this
     * presenter and carries its READY and ACTION events.
     */
    private Subject<AccordionRequest, AccordionRequest>       masterSubject;
    private Subject<DigestNavigationEvent, DigestNavigationEvent>       subject;
    private Subscription listingSubscription;
    private Subscription seriesSubscription;
    /**
     * The item currently shown. It stays null until the first load finishes, successfully or not,
     * and only the gallery getter checks it for null.
     */
    private VodGuideListingItem         item;
    /** Listing position of the item, carried by the ACTION event. */
    private Integer                     position;

    /**
     * Only stores collaborators; nothing is subscribed until start.
     */
    public VodGuideDigestPresenter(VodGuideDigestContract.View view, RxEventBus accordionNavigationBus) {
        super(App.getComponent().getContext(), view);
        this.view                   = view;
        this.accordionNavigationBus = accordionNavigationBus;
    }

    @Override
    protected void setEventSubjects() {
        masterSubject = accordionNavigationBus.getSubject(AccordionRequest.class);
        subject = accordionNavigationBus.addSubject(DigestNavigationEvent.class);
    }

    @Override
    protected void subscribeEvents() {
        // Both subscriptions are created together, so both exist whenever start has run.
        listingSubscription = accordionNavigationBus.subscribe(ListingNavigationEvent.class, this::onListingEvent);
        seriesSubscription  = accordionNavigationBus.subscribe(VodItemContentNavigationEvent.class, this::onSeriesEvent);
    }

    @Override
    protected void unsubscribeEvents() {
        // listingSubscription is used without a null check, so stop requires start to have run
        // first.
        listingSubscription.unsubscribe();
        if (seriesSubscription != null) seriesSubscription.unsubscribe();
    }

    @Override
    public void start() {
        // Subjects are obtained before subscribing, because the listing handler emits on subject
        // as soon as an event arrives.
        setEventSubjects();
        subscribeEvents();
    }

    @Override
    public void stop() {
        unsubscribeEvents();
    }

    @Override
    public void handleActionDpadKey() {
        // The flag is set before emitting ACTION, so any exit key that follows returns false.
        guideContext.setIsPlayingVodMovie(true);
        subject.onNext(new DigestNavigationEvent(DigestNavigationEvent.Kind.ACTION, item, position));
    }

    @Override
    public boolean handleExitDpadKey() {
        // Returning false leaves the key unhandled here while a movie plays; otherwise a focus
        // move to the listing pane is requested and the key counts as handled.
        if (guideContext.isPlayingVodMovie()) return false;
        masterSubject.onNext(new AccordionRequest(AccordionRequest.Kind.MOVE_FOCUS_TO_PANE, VodGuideListingFragment.class));
        return true;
    }

    @Override
    public String getGenresListString() {
        // Null when there are no genres; genres titled "Drama" and "Comedy" give "Drama, Comedy".
        if ((item.getGenres() == null) || item.getGenres().isEmpty()) return null;
        List<String> list = new ArrayList<>();
        for (final VodGenre g : item.getGenres()) {
            list.add(g.getTitle());
        }
        return TextUtils.join(", ", list);
    }

    @Override
    public String getCreditListString() {
        if ((item.getCredits() == null) || item.getCredits().isEmpty()) return null;

        // LinkedHashMap keeps roles in order of first appearance. Credits (X,A), (Y,B), (X,C)
        // group into X→[A,C] and Y→[B].
        final Map<VodParticipantRole, List<String>> grouped = new LinkedHashMap<>();
        for (final VodParticipantCredit c : item.getCredits()) {
            List<String> subList = grouped.get(c.getRole());
            if (subList == null) {
                subList = new ArrayList<>();
                grouped.put(c.getRole(), subList);
            }
            subList.add(c.getName());
        }
        if (grouped.isEmpty()) return null;

        // The role label is picked by enum ordinal, so the string array must follow
        // VodParticipantRole's declaration order and have an entry for every role.
        String[] rolesNames = mContext.getResources().getStringArray(R.array.vod_digest_participant_roles);
        List<String> list = new ArrayList<>();
        for (final VodParticipantRole k : grouped.keySet()) {
            final List<String> subList = grouped.get(k);
            if ((subList == null) || subList.isEmpty()) continue;
            list.add(String.format("%s %s", rolesNames[k.ordinal()], TextUtils.join(", ", subList)));
        }

        // Continuing the example, the result is "labelX A, C" and "labelY B" joined by a period
        // and a blank line.
        return !list.isEmpty() ? TextUtils.join(".\n\n", list) : null;
    }

    @Override
    public List<VodPhotoGalleryItem> getCreditGalleryItems() {
        // Unlike the string getters, this one tolerates a null item and returns null for it.
        if ((item == null) || (item.getCredits() == null)) return null;

        List<VodPhotoGalleryItem> list = new ArrayList<>();
        List<Uri> uriList;
        for (final VodParticipantCredit p : item.getCredits()) {
            uriList = p.getPhotoUris();
            if ((uriList != null) && !uriList.isEmpty()) {
                // Only the first photo of each credit is used, and credits without photos are
                // skipped. An empty result comes back as null.
                list.add(new VodPhotoGalleryItem(p.getName(), uriList.get(0)));
            }
        }
        return !list.isEmpty() ? list : null;
    }

    private void onSeriesEvent(VodItemContentNavigationEvent event) {
        // Only SELECT events are handled. The series item is bound to the view, but item and
        // position stay unchanged, so ACTION still reports the listing item.
        if (event.getKind() != VodItemContentNavigationEvent.Kind.SELECT) return;
        view.bind(event.getSeriesItem());
    }

    private void onListingEvent(ListingNavigationEvent e) {
        // Events from listings of other data contexts are ignored.
        if (e.getContextId() != VodGuideContext.getDataContextOrdinal()) return;

        if (e.getKind() == ListingNavigationEvent.Kind.SELECT) {
            final ListingItemWrapper w = e.getItem();
            // For a banner, the entry at its current display position is the one loaded.
            final VodGuideListingItem listingItem = w.of(ListingItemKind.REGULAR) ?
                    w.getRegular() : w.getBanner().get(w.getBannerDisplayPosition());
            final long itemId = listingItem.getId();
            Timber.d("%s @onListingEvent listingItem %s", LogTopic.CURRENT, listingItem.getTitle());
            dataSourceProvider.getDataSource().getVodInfo(itemId,
                    (VodGuideListingItem item) -> {
                        this.item = item;
                        this.position = e.getPosition();
                        // Regular items keep the poster from the listing, replacing the loaded
                        // one; banner items keep the loaded poster.
                        item.setPoster(w.of(ListingItemKind.REGULAR) ?  w.getRegular().getPoster() : item.getPoster());
                        // Each video's viewed flag is refreshed from the stored set of completed
                        // ids.
                        for (final VodItemContentListItem v : item.getVideos()) v.setViewed(VodGuideStorage.Setting.SERIES_COMPLETED.contains(v.getId()));
                        view.bind(item);
                        subject.onNext(new DigestNavigationEvent(DigestNavigationEvent.Kind.READY, item, e.getPosition()));
                    },
                    (Throwable t) -> {
                        // on failure fall back to the listing item without videos
                        this.item = listingItem;
                        this.position = e.getPosition();
                        this.item.setVideos(new ArrayList<>());
                        view.bind(this.item);
                        // READY is emitted on both the success and failure paths, so listeners get
                        // it whether or not the load succeeded.
                        subject.onNext(new DigestNavigationEvent(DigestNavigationEvent.Kind.READY, this.item, e.getPosition()));
                    });
        }
    }

}
