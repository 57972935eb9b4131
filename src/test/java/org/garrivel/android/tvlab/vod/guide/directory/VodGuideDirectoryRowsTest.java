/*
 * Loads the directory presenter against a two-section catalogue from the test source and checks
 * the rows and cursor it hands to the list view. The Rows view copies each row list into the
 * shared rows field and the cursor into cursor. rowIds reduces those rows to their ids for
 * comparison. Each test sets features or stored context first, then calls loadDirectory, which
 * builds and starts a new presenter.
 */
package org.garrivel.android.tvlab.vod.guide.directory;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideSection;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;
import org.garrivel.android.tvlab.vod.guide.VodGuideTestSource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The directory's rows for a catalogue of two sections: menu rows (section title, search) when the
 * provider has the features, then the units of the current section, with the cursor on the unit.
 */
@RunWith(RobolectricTestRunner.class)
public class VodGuideDirectoryRowsTest {

    /**
     * Rebuilt in setUp, so each test gets its own catalogue, empty features and an empty guide
     * context.
     */
    private VodGuideTestSource source;
    private final List<VodGuideUnit> rows = new ArrayList<>();
    /**
     * -1 until the list view receives a position.
     */
    private int cursor = -1;

    @Before
    public void setUp() {
        source = new VodGuideTestSource();
        // Section 1 "Films" has units 10 and 11; section 2 "Series" has unit 20.
        source.directory = new VodGuideDirectory(Arrays.asList(
                new VodGuideSection(1, "Films", Arrays.asList(new VodGuideUnit(10, 1, "New"), new VodGuideUnit(11, 1, "Best"))),
                new VodGuideSection(2, "Series", Arrays.asList(new VodGuideUnit(20, 2, "Drama")))));
    }

    /**
     * The views are created here and the event bus is not used afterwards, so rows and cursor are
     * the only output.
     */
    private void loadDirectory() {
        Context context = RuntimeEnvironment.getApplication();
        new VodGuideDirectoryPresenter(new Main(context), new Rows(context), new RxEventBus()).start();
    }

    private List<Integer> rowIds() {
        List<Integer> ids = new ArrayList<>();
        for (VodGuideUnit unit : rows) ids.add(unit.getId());
        return ids;
    }

    @Test
    public void titleAndSearchRowsPrecedeTheUnits() {
        source.features.add(VideoStreamingService.Feature.VOD_HIERARCHY);
        source.features.add(VideoStreamingService.Feature.VOD_SEARCH);
        loadDirectory();

        // The title and search menu rows get ids -11 and -12, followed by section 1's units 10 and
        // 11, so unit 20 of section 2 does not appear.
        assertEquals(Arrays.asList(-11, -12, 10, 11), rowIds());
        assertEquals("Films", rows.get(0).getTitle());
        assertEquals("Search", rows.get(1).getTitle());
        // the search row belongs to the current section, so highlighting it keeps that section
        assertEquals(Integer.valueOf(1), rows.get(1).getSectionId());
        // Index 2 is the first unit, right after the two menu rows.
        assertEquals(2, cursor);
    }

    @Test
    public void withoutTheFeaturesOnlyUnitsAreListedAndTheStoredUnitTakesTheCursor() {
        // Stored section 1 and unit 11 choose both the section that is listed and the row that
        // gets the cursor.
        VodGuideContext.SECTION_ID.set(1);
        VodGuideContext.UNIT_ID.set(11);
        loadDirectory();

        // With no features there are no negative menu rows, only units.
        assertEquals(Arrays.asList(10, 11), rowIds());
        // Unit 11 is the second row, so the cursor is at index 1.
        assertEquals(1, cursor);
    }

    /**
     * Replaces rows wholesale on every setListItems; setSelection moves only the cursor.
     */
    private class Rows extends MvpBaseView implements VodGuideDirectoryContract.ListView {
        private VodGuideDirectoryContract.Presenter presenter;

        Rows(Context context) { super(context); }

        @Override public void setPresenter(VodGuideDirectoryContract.Presenter presenter) { this.presenter = presenter; }
        @Override public VodGuideDirectoryContract.Presenter getPresenter() { return presenter; }
        @Override public void setListItems(List<VodGuideUnit> items, int position) { rows.clear(); rows.addAll(items); cursor = position; }
        @Override public void setSelection(int position) { cursor = position; }
        @Override public void showProgress(int messageResId) {}
        @Override public void dismissProgress() {}
    }

    /**
     * Menu and provider-change requests are ignored.
     */
    private static class Main extends MvpBaseView implements VodGuideDirectoryContract.MainView {
        Main(Context context) { super(context); }

        @Override public void openCategoriesMenu() {}
        @Override public void onProviderChange() {}
    }
}
