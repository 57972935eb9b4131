package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.graphics.Color;
import android.net.Uri;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.domain.model.ServiceContact;
import org.joda.time.LocalDate;

/**
 * The TV guide: categories, channels, favourite channels, cached day schedules and stream URIs,
 * and the service contacts. Two synthetic categories are kept apart from the server ones:
 * {@link #CATEGORY_ID_ALL} holds every channel and {@link #CATEGORY_ID_FAVORITES} the favourite
 * channels. Favourites are stored in Hawk, so they outlive the guide contents.
 */
public class TvGuide {

    public static final long CATEGORY_ID_ALL = 0L;
    public static final long CATEGORY_ID_FAVORITES = 1000L;

    private static final String STORAGE_KEY_FAVORITE_CHANNELS = TvGuide.class.getCanonicalName() + "$FAVORITE_CHANNELS";

    private final TvGuideCategory categoryAll = new TvGuideCategory(CATEGORY_ID_ALL, "All", Color.GRAY, null);
    private final TvGuideCategory categoryFavorites = new TvGuideCategory(CATEGORY_ID_FAVORITES, "Favorites", Color.YELLOW, null);

    private LinkedHashMap<Long, TvGuideCategory> categories = new LinkedHashMap<>();
    private LinkedHashMap<Long, TvGuideChannel> channels = new LinkedHashMap<>();
    private LinkedHashMap<Long, List<TvGuideChannel>> categoryChannels = new LinkedHashMap<>();
    private LinkedHashSet<Long> favoriteChannelIds;

    private final Map<String, TvGuideDaySchedule> scheduleCache = new HashMap<>();
    private final Map<String, Uri> videoStreamUriCache = new HashMap<>();
    private final List<ServiceContact> serviceContacts = new ArrayList<>();

    public void set(LinkedHashMap<Long, TvGuideCategory> categories,
                    LinkedHashMap<Long, TvGuideChannel> channels,
                    LinkedHashMap<Long, List<TvGuideChannel>> categoryChannels) {
        this.categories = categories;
        this.channels = channels;
        this.categoryChannels = categoryChannels;
    }

    /**
     * @return the server categories in their natural order (without "All" and "Favorites")
     */
    public List<TvGuideCategory> getCategories() {
        return new ArrayList<>(categories.values());
    }

    public TvGuideCategory getCategoryById(long categoryId) {
        if (categoryId == CATEGORY_ID_ALL)
            return categoryAll;
        if (categoryId == CATEGORY_ID_FAVORITES)
            return categoryFavorites;
        return categories.get(categoryId);
    }

    /**
     * @return the category ids in their natural order: first "All" ("Favorites" where "All" is
     * excluded), which channel up and down never enter, then the server categories
     */
    public long[] getNaturalCategoriesOrder() {
        long[] order = new long[categories.size() + 1];
        order[0] = BusinessRule.EXCLUDE_CATEGORY_ALL.no() ? CATEGORY_ID_ALL : CATEGORY_ID_FAVORITES;
        int i = 1;
        for (Long id : categories.keySet())
            order[i++] = id;
        return order;
    }

    /**
     * @return the channels of a category; every channel for "All", the favourite channels in
     * channel order for "Favorites", and an empty list for an unknown category
     */
    public List<TvGuideChannel> getCategoryChannels(long categoryId) {
        if (categoryId == CATEGORY_ID_ALL)
            return new ArrayList<>(channels.values());
        if (categoryId == CATEGORY_ID_FAVORITES) {
            final LinkedHashSet<Long> favorites = getFavoriteChannelIds();
            final List<TvGuideChannel> favoriteChannels = new ArrayList<>();
            for (TvGuideChannel channel : channels.values())
                if (favorites.contains(channel.getId()))
                    favoriteChannels.add(channel);
            return favoriteChannels;
        }
        final List<TvGuideChannel> list = categoryChannels.get(categoryId);
        return list != null ? list : new ArrayList<>();
    }

    public TvGuideChannel getChannelById(Long channelId) {
        return channelId == null ? null : channels.get(channelId);
    }

    public TvGuideChannel getChannelByNumber(long channelNumber) {
        for (TvGuideChannel channel : channels.values())
            if (channel.getNumber() != null && channel.getNumber() == channelNumber)
                return channel;
        return null;
    }

    /**
     * @return the channels whose title contains the pattern (case ignored), or whose number is the
     * pattern, in channel order
     */
    public List<TvGuideChannel> searchChannels(String pattern) {
        final List<TvGuideChannel> found = new ArrayList<>();
        if (pattern == null)
            return found;
        final String lowerCasePattern = pattern.trim().toLowerCase(Locale.getDefault());
        for (TvGuideChannel channel : channels.values()) {
            final String title = channel.getTitle() != null ? channel.getTitle().toLowerCase(Locale.getDefault()) : "";
            if (title.contains(lowerCasePattern)
                    || (channel.getNumber() != null && String.valueOf(channel.getNumber()).equals(lowerCasePattern)))
                found.add(channel);
        }
        return found;
    }

    //----------------------------------------------------------------------------------------------
    // Favourites
    //----------------------------------------------------------------------------------------------

    private LinkedHashSet<Long> getFavoriteChannelIds() {
        if (favoriteChannelIds == null) {
            final List<Long> stored = Hawk.get(STORAGE_KEY_FAVORITE_CHANNELS, null);
            favoriteChannelIds = stored != null ? new LinkedHashSet<>(stored) : new LinkedHashSet<>();
        }
        return favoriteChannelIds;
    }

    private void saveFavoriteChannels() {
        Hawk.put(STORAGE_KEY_FAVORITE_CHANNELS, new ArrayList<>(favoriteChannelIds));
    }

    public void addFavoriteChannel(long channelId) {
        if (getFavoriteChannelIds().add(channelId))
            saveFavoriteChannels();
    }

    public void removeFavoriteChannel(long channelId) {
        if (getFavoriteChannelIds().remove(channelId))
            saveFavoriteChannels();
    }

    /**
     * @return true when the channel is a favourite after the call
     */
    public boolean toggleFavoriteChannel(long channelId) {
        if (isFavoriteChannel(channelId)) {
            removeFavoriteChannel(channelId);
            return false;
        }
        addFavoriteChannel(channelId);
        return true;
    }

    public boolean isFavoriteChannel(long channelId) {
        return getFavoriteChannelIds().contains(channelId);
    }

    public void clearFavoriteChannels() {
        getFavoriteChannelIds().clear();
        saveFavoriteChannels();
    }

    //----------------------------------------------------------------------------------------------
    // Caches
    //----------------------------------------------------------------------------------------------

    private static String scheduleKey(long channelId, LocalDate date) {
        return channelId + "@" + date;
    }

    private static String streamKey(long channelId, long startSeconds) {
        return channelId + "@" + startSeconds;
    }

    public void cacheSchedule(TvGuideDaySchedule schedule) {
        scheduleCache.put(scheduleKey(schedule.getChannelId(), schedule.getDate()), schedule);
    }

    public TvGuideDaySchedule getCachedSchedule(long channelId, LocalDate date) {
        return scheduleCache.get(scheduleKey(channelId, date));
    }

    /**
     * @param startSeconds the program start (Unix seconds) of an archive stream, 0 for live
     */
    public void cacheVideoStreamUri(long channelId, long startSeconds, Uri uri) {
        videoStreamUriCache.put(streamKey(channelId, startSeconds), uri);
    }

    public Uri getCachedVideoStreamUri(long channelId, long startSeconds) {
        return videoStreamUriCache.get(streamKey(channelId, startSeconds));
    }

    /**
     * @return the cached live stream URI of the channel
     */
    public Uri getCachedVideoStreamUri(long channelId) {
        return getCachedVideoStreamUri(channelId, 0);
    }

    public void resetCaches() {
        scheduleCache.clear();
        videoStreamUriCache.clear();
    }

    //----------------------------------------------------------------------------------------------
    // Service contacts
    //----------------------------------------------------------------------------------------------

    public void addContact(ServiceContact contact) {
        serviceContacts.add(contact);
    }

    public List<ServiceContact> getServiceContacts() {
        return serviceContacts;
    }
}
