/*
 * Robolectric tests of the TvGuide model on a small guide built by hand in setUp: two categories
 * and three channels. They check the category order, the "all" and favourites pseudo-categories,
 * search, lookup by channel number, and the schedule and stream caches. Hawk is initialised
 * because favourite channels are stored through it and outlive a single TvGuide.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.app.Application;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvGuideTest {

    private TvGuide guide;
    /**
     * setUp rebuilds these channels before every test, so a test's changes to them do not carry
     * over.
     */
    private TvGuideChannel one, two, news;

    /**
     * The number is not part of the constructor, so it is set separately afterwards.
     */
    private static TvGuideChannel channel(long id, long category, long number, String title) {
        TvGuideChannel channel = new TvGuideChannel(id, category, null, title);
        channel.setNumber(number);
        return channel;
    }

    @Before
    public void setUp() {
        Hawk.init(RuntimeEnvironment.getApplication()).build();
        // Channels 11 and 12 belong to category 1 and channel 21 to category 2, with numbers 1, 2
        // and 3.
        one = channel(11, 1, 1, "First One");
        two = channel(12, 1, 2, "Second");
        news = channel(21, 2, 3, "News 24");
        LinkedHashMap<Long, TvGuideCategory> categories = new LinkedHashMap<>();
        // News is inserted before Films, so the natural order shows that insertion order is kept
        // rather than id order.
        categories.put(2L, new TvGuideCategory(2, "News", 0, null));
        categories.put(1L, new TvGuideCategory(1, "Films", 0, null));
        LinkedHashMap<Long, TvGuideChannel> channels = new LinkedHashMap<>();
        for (TvGuideChannel c : Arrays.asList(one, two, news))
            channels.put(c.getId(), c);
        LinkedHashMap<Long, List<TvGuideChannel>> byCategory = new LinkedHashMap<>();
        byCategory.put(1L, Arrays.asList(one, two));
        byCategory.put(2L, Arrays.asList(news));
        guide = new TvGuide();
        guide.set(categories, channels, byCategory);
    }

    @Test
    public void categoriesAllAndFavouritesFollowTheFavourites() {
        // Only the two real categories are counted. Id 0 gives all three channels and id 1000
        // gives the favourites.
        assertEquals(2, guide.getCategories().size());
        assertTrue(Arrays.equals(new long[]{0, 2, 1}, guide.getNaturalCategoriesOrder()));
        assertEquals(3, guide.getCategoryChannels(0).size());
        assertTrue(guide.getCategoryChannels(1000).isEmpty());

        // Toggling returns true when it marks a channel and false when it unmarks one.
        assertTrue(guide.toggleFavoriteChannel(21));
        assertTrue(guide.toggleFavoriteChannel(11));
        // In channel order, whatever the order of marking.
        assertEquals(Arrays.asList(one, news), guide.getCategoryChannels(1000));
        assertFalse(guide.toggleFavoriteChannel(21));
        assertEquals(Arrays.asList(one), guide.getCategoryChannels(1000));
        // Favourites are stored: a new guide with the same channels sees them.
        TvGuide restarted = new TvGuide();
        restarted.set(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
        assertTrue(restarted.isFavoriteChannel(11));
        // Clearing empties the favourites list straight away.
        guide.clearFavoriteChannels();
        assertTrue(guide.getCategoryChannels(1000).isEmpty());
        // Even a new guide sees no favourite after the clear, so the clear also reached storage.
        assertFalse(new TvGuide().isFavoriteChannel(11));
    }

    @Test
    public void searchAndChannelByNumber() {
        // Matching ignores case: "one" finds "First One" and "NEWS" finds "News 24".
        assertEquals(Arrays.asList(one), guide.searchChannels("one"));
        assertEquals(Arrays.asList(news), guide.searchChannels("NEWS"));
        // By title or by number.
        assertEquals(Arrays.asList(two, news), guide.searchChannels("2"));
        assertTrue(guide.searchChannels("xyz").isEmpty());
        // assertSame requires the very channel object given to set().
        assertSame(news, guide.getChannelByNumber(3));
        assertNull(guide.getChannelByNumber(9));
    }

    @Test
    public void scheduleAndStreamCaches() {
        LocalDate day = new LocalDate(2026, 12, 17);
        TvGuideDaySchedule schedule = new TvGuideDaySchedule(11, day, 0, new ArrayList<>());
        guide.cacheSchedule(schedule);
        // The live URI is cached under offset 0 and the archive URI under 500. The single-argument
        // lookup below returns the live one.
        guide.cacheVideoStreamUri(11, 0, Uri.parse("http://live"));
        guide.cacheVideoStreamUri(11, 500, Uri.parse("http://archive"));

        assertSame(schedule, guide.getCachedSchedule(11, day));
        // Schedules are cached per channel and per day, so another day or another channel misses.
        assertNull(guide.getCachedSchedule(11, day.plusDays(1)));
        assertNull(guide.getCachedSchedule(12, day));
        assertEquals("http://live", guide.getCachedVideoStreamUri(11).toString());
        assertEquals("http://archive", guide.getCachedVideoStreamUri(11, 500).toString());
        // One reset empties both the schedule cache and the stream cache.
        guide.resetCaches();
        assertNull(guide.getCachedSchedule(11, day));
        assertNull(guide.getCachedVideoStreamUri(11));
    }
}
