/*
 * Holds one catalogue entry of the video-on-demand guide, built either shallow (ids, title,
 * description, poster) or deep (credits, duration, year, country, ratings and a list of playable
 * videos), with fluent setters filling in the rest later. The video list is stored together with
 * two lookup maps derived from it by setVideos, and getVideoById, getVideoIndexById, hasNextVideo
 * and getNextVideo all read those maps. The lookups only work after a constructor or call has
 * passed a list through setVideos. Until then the maps are null: the two getters return null,
 * while the next-video methods fail.
 */
package org.garrivel.android.tvlab.vod.domain.model;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.garrivel.android.tvlab.domain.model.Track;
import org.garrivel.android.tvlab.framework.timber.LogTopic;

import timber.log.Timber;

public class VodGuideListingItem {
    /**
     * Identity fields are final and set once per constructor; the string-parsing constructor
     * stores 0 for any id it cannot parse.
     */
    private final long id;
    private final int sectionId;
    private final int unitId;
    private String title;
    private String description;
    private Long durationMillis;
    private List<Track> tracks;
    private List<String> audioTrackTitles;
    private List<String> captionTrackTitles;
    private Uri poster;
    private List<Uri> gallery;
    private List<VodItemContentListItem> videos;
    /**
     * Keyed by each video's string id; rebuilt from scratch on every setVideos call, so it always
     * matches the current list.
     */
    private Map<String, VodItemContentListItem> videoById;
    /**
     * Maps a video's string id to its position in videos; with duplicate ids the later entry
     * overwrites, so the map holds the last position.
     */
    private Map<String, Integer> videoIndexById;
    private String year;
    private List<VodParticipantCredit> credits;
    private String country;
    private List<VodGenre> genres;
    private String quality;
    private String ageLimit;
    private String imdbRate;
    private String kinopoiskRate;

    // processing info
    private Integer directoryPosition;
    /**
     * Null until setDirectoryAndListingPosition or setListingPosition stores a value.
     */
    private Integer listingPosition;
    /**
     * Boxed so that null can mean the seekability has not been set yet.
     */
    private Boolean isVideoStreamSeekable;

    // "shallow" version
    public VodGuideListingItem(long id, int sectionId, int unitId, String title, String description, String posterUrl) {
        this.id = id;
        this.sectionId = sectionId;
        this.unitId = unitId;
        this.title = title;
        this.description = description;
        this.poster = Uri.parse(posterUrl);
    }

    // ids arrive as strings; unparsable ones are logged and fall back to 0
    public VodGuideListingItem(String contentId, String collectionId, String sectionId, String name, String description, String screenshot, List<VodParticipantCredit> credits) {
        // Each id is parsed on its own, so one bad value leaves the others intact. A null or
        // non-numeric string raises NumberFormatException, which is logged and leaves the 0
        // default. For example, contentId "abc" logs and yields id 0.
        long parsedId = 0L;
        try {
            parsedId = Long.parseLong(contentId);
        } catch (NumberFormatException ex) {
            Timber.e("%s @VodGuideListingItem, illegal ID (number format): %s", LogTopic.CRITICAL, contentId);
        }
        this.id = parsedId;
        int parsedSectionId = 0;
        try {
            parsedSectionId = Integer.parseInt(collectionId);
        } catch (NumberFormatException ex) {
            Timber.e("%s @VodGuideListingItem, illegal Category ID (number format): %s", LogTopic.CRITICAL, collectionId);
        }
        this.sectionId = parsedSectionId;
        int parsedUnitId = 0;
        try {
            // The argument named sectionId fills the unitId field, while collectionId fills
            // sectionId.
            parsedUnitId = Integer.parseInt(sectionId);
        } catch (NumberFormatException ex) {
            Timber.e("%s @VodGuideListingItem, illegal Category ID (number format): %s", LogTopic.CRITICAL, sectionId);
        }
        this.unitId = parsedUnitId;
        this.title = name;
        this.description = description;
        this.poster = Uri.parse(screenshot);
        this.credits = credits;
    }

    // "deep" version
    public VodGuideListingItem(long id, int sectionId, int unitId, String title, String description, String posterUrl,
                               List<VodParticipantCredit> credits, Long durationMillis, String year, String country,
                               List<VodItemContentListItem> videos) {
        this.id = id;
        this.sectionId = sectionId;
        this.unitId = unitId;
        this.title = title;
        this.description = description;
        this.poster = Uri.parse(posterUrl);
        this.credits = credits;
        this.durationMillis = durationMillis;
        this.year = year;
        this.country = country;
        // Routed through setVideos rather than assigned directly so that the id maps are built.
        // videos must be non-null here.
        setVideos(videos);
    }

    public VodGuideListingItem(long id, int sectionId, int unitId, String title, String description,
                               String posterUrl, List<VodParticipantCredit> credits, Long durationMillis,
                               String year, String country, String quality, String ageLimit, String kinopoiskRate,
                               String imdbRate, List<VodItemContentListItem> videos) {
        this.id = id;
        this.sectionId = sectionId;
        this.unitId = unitId;
        this.title = title;
        this.description = description;
        this.poster = Uri.parse(posterUrl);
        this.credits = credits;
        this.durationMillis = durationMillis;
        this.year = year;
        this.country = country;
        this.quality = quality;
        this.ageLimit = ageLimit;
        this.kinopoiskRate = kinopoiskRate;
        this.imdbRate = imdbRate;
        setVideos(videos);
    }


    public long getId() {
        return id;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Long getDurationMillis() {
        return durationMillis;
    }

    public List<String> getAudioTrackTitles() {
        return audioTrackTitles;
    }

    public List<String> getCaptionTrackTitles() {
        return captionTrackTitles;
    }

    public List<Track> getTracks() { return tracks; }

    public Uri getPoster() {
        return poster;
    }

    /**
     * Returns a boxed Boolean, but never null, since the null check is folded into the expression.
     */
    public Boolean hasVideos() {
        return videos != null && videos.size() > 0;
    }

    public boolean hasSingleVideo() {
        return videos != null  && videos.size() == 1;
    }

    public boolean hasMultipleVideos() {
        return videos != null  && videos.size() > 1;
    }

    /**
     * Returns the first video, or null when the list is null or empty.
     */
    public VodItemContentListItem getVideo() {
        return videos == null || videos.size() <= 0
                ? null
                : videos.get(0);
    }

    public List<VodItemContentListItem> getVideos() {
        return videos;
    }

    /**
     * Converts the numeric id with String.valueOf to match the string keys; a null argument
     * becomes the key "null".
     */
    public VodItemContentListItem getVideoById(Long Id) {
        return this.videoById != null
                ? this.videoById.get(String.valueOf(Id))
                : null;
    }

    public Integer getVideoIndexById(String Id) {
        return this.videoIndexById != null
                ? this.videoIndexById.get(Id)
                : null;
    }

    public boolean hasNextVideo(VodItemContentListItem currentVideo) {
        // Requires setVideos to have run, since videoIndexById is dereferenced without a null
        // check. An unknown video gives a null index and therefore false.
        Integer currentVideoIdx = videoIndexById.get(currentVideo.getId());
        return currentVideoIdx != null && currentVideoIdx < videos.size() - 1;
    }

    public VodItemContentListItem getNextVideo(VodItemContentListItem currentVideo) {
        Integer currentVideoIdx = videoIndexById.get(currentVideo.getId());
        // With three videos, index 1 returns videos.get(2), while index 2 (the last one) or an
        // unknown id returns null.
        return currentVideoIdx == null || currentVideoIdx == videos.size() - 1
                ? null
                : videos.get(currentVideoIdx + 1);
    }

    public String getYear() {
        return year;
    }

    public List<VodParticipantCredit> getCredits() {
        return credits;
    }

    public String getCountry() {
        return country;
    }

    public List<VodGenre> getGenres() {
        return genres;
    }

    public String getQuality() {
        return quality;
    }

    public String getAgeLimit() {
        return ageLimit;
    }

    public String getKinopoiskRate() {
        return kinopoiskRate;
    }

    public String getImdbRate() {
        return imdbRate;
    }

    public VodGuideListingItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public Integer getDirectoryPosition() {
        return directoryPosition;
    }

    public Integer getListingPosition() {
        return listingPosition;
    }

    public Boolean isVideoStreamSeekable() {
        return isVideoStreamSeekable;
    }

    public VodGuideListingItem setPoster(Uri poster) {
        this.poster = poster;
        return this;
    }

    /**
     * Replaces the list and rebuilds both maps in list order, so a video at position i maps to i.
     * Iterating a null list would throw, so callers pass an empty list rather than null.
     */
    public VodGuideListingItem setVideos(List<VodItemContentListItem> videos) {
        this.videos = videos;
        videoById = new LinkedHashMap<>();
        videoIndexById = new LinkedHashMap<>();
        int videoIdx = 0;
        for (VodItemContentListItem video: videos) {
            videoById.put(video.getId(), video);
            videoIndexById.put(video.getId(), videoIdx++);
        }
        return this;
    }

    public VodGuideListingItem setYear(String year) {
        this.year = year;
        return this;
    }

    public VodGuideListingItem setCredits(List<VodParticipantCredit> credits) {
        this.credits = credits;
        return this;
    }

    public VodGuideListingItem setCountry(String country) {
        this.country = country;
        return this;
    }

    public VodGuideListingItem setGenres(List<VodGenre> genres) {
        this.genres = genres;
        return this;
    }

    public void setAudioTrackTitles(List<String> audioTitles) {
        this.audioTrackTitles = audioTitles;
    }

    public void setCaptionTrackTitles(List<String> captionTitles) {
        this.captionTrackTitles = captionTitles;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public VodGuideListingItem setDurationMillis(Long durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }

    public VodGuideListingItem setQuality(String quality) {
        this.quality = quality;
        return this;
    }

    public VodGuideListingItem setAgeLimit(String ageLimit) {
        this.ageLimit = ageLimit;
        return this;
    }

    public VodGuideListingItem setKinopoiskRate(String kinopoiskRate) {
        this.kinopoiskRate = kinopoiskRate;
        return this;
    }

    public VodGuideListingItem setImdbRate(String imdbRate) {
        this.imdbRate = imdbRate;
        return this;
    }

    // sets the duration only if unset, unless the first flag forces an overwrite
    public VodGuideListingItem setDurationMillis(Long durationMillis, boolean... multiplePartsAppendFirst) {
        if (this.durationMillis == null) {
            this.durationMillis = durationMillis;
        }
        else if (multiplePartsAppendFirst.length > 0 && multiplePartsAppendFirst[0]) {
            this.durationMillis = durationMillis;
        }
        return this;
    }

    public VodGuideListingItem setDirectoryAndListingPosition(Integer dirPosition, Integer listingposition) {
        this.directoryPosition = dirPosition;
        this.listingPosition = listingposition;
        return this;
    }

    public VodGuideListingItem setVideoStreamSeekable(boolean b) {
        this.isVideoStreamSeekable = b;
        return this;
    }

    public void setListingPosition(int listingposition) {
        this.listingPosition = listingposition;
    }
}
