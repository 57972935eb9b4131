/*
 * Checks that the digest presenter remembers the listing position of the item selected on the
 * event bus and sends it again in its ACTION event. The item is shown from the bus event and the
 * item info held in the test source. The card view only records the listing items it is bound to.
 * The test waits until that bind has happened before pressing the action key.
 */
package org.garrivel.android.tvlab.vod.guide.digest;

import static org.garrivel.android.tvlab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;
import org.garrivel.android.tvlab.vod.guide.VodGuideTestSource;
import org.garrivel.android.tvlab.vod.guide.listing.ListingItemWrapper;
import org.garrivel.android.tvlab.vod.guide.listing.ListingNavigationEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Enter on the digest of the item highlighted at listing position 5 asks for playback with that
 * position, which the playback pane stores as the played item's place in the listing.
 */
@RunWith(RobolectricTestRunner.class)
public class DigestActionPositionTest {

    @Test
    public void actionCarriesTheListingPosition() throws Exception {
        VodGuideTestSource source = new VodGuideTestSource();
        // Full info for id 7, served by getVodInfo when the presenter asks for that id.
        VodGuideListingItem full = new VodGuideListingItem(7, 1, 10, "Film", "About", "poster.png");
        // The full item gets a video list, empty here.
        full.setVideos(new ArrayList<>());
        source.info.put(7L, full);

        Context context = RuntimeEnvironment.getApplication();
        RxEventBus bus = new RxEventBus();
        List<VodGuideListingItem> shown = new ArrayList<>();
        // The card stands in for the view and appends every listing item it is bound to onto
        // shown.
        VodGuideDigestPresenter presenter = new VodGuideDigestPresenter(new Card(context, shown), bus);
        presenter.start();
        List<DigestNavigationEvent> events = new ArrayList<>();
        // Subscribed after start, so only events posted from now on are collected.
        bus.subscribe(DigestNavigationEvent.class, events::add);

        // Select event for item 7 at listing position 5; position 5 is the value the ACTION event
        // must carry.
        bus.getSubject(ListingNavigationEvent.class).onNext(new ListingNavigationEvent(ListingNavigationEvent.Kind.SELECT,
                new ListingItemWrapper(new VodGuideListingItem(7, 1, 10, "Film", null, "poster.png")), 5));
        // Binding happens asynchronously, so the key press waits until the item is on the card.
        assertTrue(waitFor(() -> shown.size() == 1));
        presenter.handleActionDpadKey();
        // Only the latest event is checked, because other kinds may be posted before the ACTION.
        assertTrue(waitFor(() -> !events.isEmpty()
                && events.get(events.size() - 1).getKind() == DigestNavigationEvent.Kind.ACTION));

        DigestNavigationEvent action = events.get(events.size() - 1);
        assertEquals(DigestNavigationEvent.Kind.ACTION, action.getKind());
        assertEquals(7L, action.getItem().getId());
        assertEquals(Integer.valueOf(5), action.getPosition());
    }

    /**
     * Minimal view: only listing-item binds are recorded, and content items and the no-data banner
     * are ignored.
     */
    private static class Card extends MvpBaseView implements VodGuideDigestContract.View {
        private final List<VodGuideListingItem> shown;

        Card(Context context, List<VodGuideListingItem> shown) { super(context); this.shown = shown; }

        @Override public void bind(VodGuideListingItem item) { shown.add(item); }
        @Override public void bind(VodItemContentGenericItem item) {}
        @Override public void showNoDataBanner(Throwable t) {}
    }
}
