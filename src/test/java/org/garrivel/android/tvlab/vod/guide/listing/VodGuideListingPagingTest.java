/*
 * Loads the listing presenter with a one-item promo page and two 20-item pages from the test
 * source, then drives paging through the presenter. The Grid view keeps the last item list and
 * start position it was given in grid and gridPosition. Cell 0 of the grid is the promo banner, so
 * grid cells are listing positions plus one. The stored LIST_POS and LIST_ID are checked alongside
 * the grid after the first load, after a selection and after loading the next page. The search
 * presenter in the middle checks that a premature submit leaves the grid alone.
 */
package org.garrivel.android.tvlab.vod.guide.listing;

import static org.garrivel.android.tvlab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.view.search.SearchViewContract;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;
import org.garrivel.android.tvlab.vod.guide.VodGuideTestSource;
import org.garrivel.android.tvlab.vod.guide.directory.DirectoryNavigationEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The listing window under the promo banner (pages of 20, 4 grid columns): the cursor on the last
 * grid row of page 1 moves down into page 2, and positions skip the banner cell.
 */
@RunWith(RobolectricTestRunner.class)
public class VodGuideListingPagingTest {

    /**
     * Null until the first setListItems, which is the condition the test waits on.
     */
    private List<ListingItemWrapper> grid;
    private int gridPosition;

    /**
     * Builds 20 items whose ids follow on across pages: page 1 gives 100–119 and page 2 gives
     * 120–139.
     */
    private static VodGuideListingPage page(int number) {
        List<VodGuideListingItem> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            long id = 100 + (number - 1) * 20 + i;
            items.add(new VodGuideListingItem(id, 1, 10, "Film " + id, null, "poster.png"));
        }
        return new VodGuideListingPage(1, 10, 40, 20, number, items);
    }

    @Test
    public void cursorCrossesIntoTheNextPage() throws Exception {
        VodGuideTestSource source = new VodGuideTestSource();
        source.pages.put(1, page(1));
        source.pages.put(2, page(2));
        List<VodGuideListingItem> promo = new ArrayList<>();
        promo.add(new VodGuideListingItem(900, 1, 10, "Promo", null, "promo.png"));
        source.promo = new VodGuideListingPage(1, 10, 1, 1, 1, promo);
        // Stored position 18 should bring back item 100 + 18 = 118 under the cursor.
        VodGuideContext.LIST_POS.set(18);

        Context context = RuntimeEnvironment.getApplication();
        RxEventBus bus = new RxEventBus();
        VodGuideListingPresenter presenter = new VodGuideListingPresenter(new Main(context), new Grid(context), bus);
        presenter.start();
        // Selecting unit 10 starts the asynchronous listing load.
        bus.getSubject(DirectoryNavigationEvent.class).onNext(
                new DirectoryNavigationEvent(DirectoryNavigationEvent.Kind.SELECT, new VodGuideUnit(10, 1, "New"), 2));
        assertTrue(waitFor(() -> grid != null));

        // banner + page 1, cursor on listing position 18 = grid cell 19
        assertEquals(21, grid.size());
        assertTrue(grid.get(0).of(ListingItemKind.BANNER));
        assertEquals(19, gridPosition);
        assertEquals(118L, VodGuideContext.LIST_ID.l());
        // Selecting grid cell 19 stores listing position 19 − 1 = 18, because the banner is
        // subtracted.
        presenter.notifyOnItemSelected(grid.get(19), 19);
        assertEquals(18, VodGuideContext.LIST_POS.i());

        // A query submitted while the suggestions for its latest text are still pending leaves the
        // listing as it is, and its paging with it.
        SearchViewContract.Presenter search = presenter.getSearchPresenter(
                searchView(SearchViewContract.View.class), searchView(SearchViewContract.SuggestionsListView.class));
        search.onQueryTextChange("Fi");
        // Idling 3 s runs the delayed work for "Fi".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The text changes and is submitted right away, so the suggestions for "Fil" are still
        // pending.
        search.onQueryTextChange("Fil");
        search.onQueryTextSubmit("Fil");
        assertEquals(21, grid.size());

        // This is the move down from the last grid row of page 1.
        presenter.getNextListingPage();

        // The banner plus 40 items makes 41 cells.
        assertEquals(41, grid.size());
        // One grid row of 4 columns down: cell 19 + 4 = 23, which is listing position 22 and item
        // 100 + 22 = 122.
        assertEquals(23, gridPosition);
        assertEquals(122L, grid.get(gridPosition).getRegular().getId());
        assertEquals(22, VodGuideContext.LIST_POS.i());
        assertEquals(122L, VodGuideContext.LIST_ID.l());
        assertTrue(presenter.isLastListingPage());
    }

    /**
     * A view whose every method returns null, enough for views whose calls are not checked.
     */
    @SuppressWarnings("unchecked")
    private static <T> T searchView(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> null);
    }

    /**
     * Keeps the latest list and start position; progress calls are ignored.
     */
    private class Grid extends MvpBaseView implements VodGuideListingContract.ListView {
        private VodGuideListingContract.Presenter presenter;

        Grid(Context context) { super(context); }

        @Override public void setPresenter(VodGuideListingContract.Presenter presenter) { this.presenter = presenter; }
        @Override public VodGuideListingContract.Presenter getPresenter() { return presenter; }
        @Override public void setListItems(List<ListingItemWrapper> items, int startPosition) { grid = items; gridPosition = startPosition; }
        @Override public void showProgress(int messageResId) {}
        @Override public void dismissProgress() {}
    }

    private static class Main extends MvpBaseView implements VodGuideListingContract.MainView {
        Main(Context context) { super(context); }

        @Override public void openSearchWidget() {}
    }
}
