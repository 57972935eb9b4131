/*
 * Holds the guide's shared browsing state in memory for the panes to read and write. The channel
 * pane, for example, sets the current channel through TvChannelSelectedEvent and compares against
 * it before playing. Only the category id, channel id, focus pane name and audio-track map are
 * persisted. save() writes them; restore() reads them back and rebuilds category and channel by
 * looking the ids up in the data source, so it succeeds only once that source holds both. clear()
 * resets the fields to their defaults and deletes the stored keys.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.List;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoState;
import org.garrivel.android.tvlab.tv.guide.TvPane;
import org.joda.time.LocalDate;

import rx.functions.Action0;

/**
 * The browsing state of the TV guide: current category, channel, schedule, program, the program
 * being played, the browsing date and the focused pane. save() stores the category and channel
 * ids, the focused pane and the audio track choices in Hawk; restore() resolves them again through
 * the TV data source.
 */
public class TvGuideContext {

    /**
     * Every stored key is this prefix followed by one of the names below. The category id, for
     * example, is stored under the class name, a dollar sign and CATEGORY_ID.
     */
    private static final String STORAGE_KEY_PREFIX = TvGuideContext.class.getCanonicalName() + "$";
    private static final String STORAGE_KEY_CATEGORY_ID = "CATEGORY_ID";
    private static final String STORAGE_KEY_CHANNEL_ID = "CHANNEL_ID";
    private static final String STORAGE_KEY_FOCUS_PANE = "FOCUS_PANE";
    private static final String STORAGE_KEY_AUDIO_TRACKS = "AUDIO_TRACKS";

    private final Context context;

    private TvGuideCategory currentCategory;
    private TvGuideChannel currentChannel;
    /**
     * Boxed so null can mean no channel position; clear() resets it to null.
     */
    private Integer currentChannelPosition;
    /**
     * Written by both setCurrentCategory and setCurrentChannel, so whichever runs last decides the
     * value.
     */
    private int currentCategoryTotal;
    /**
     * Size of the All category, set by restore() through its setter.
     */
    private int totalNumberOfChannels;
    private TvGuideDaySchedule currentSchedule;
    private TvGuideProgram currentProgram;
    private Integer currentProgramPosition;
    private TvGuideProgram currentPlaybackProgram;
    private Long currentPlaybackSeekPosition;
    /**
     * Today's date when the object is built, and again after clear().
     */
    private LocalDate browsingDate = LocalDate.now();
    private boolean isPlayingTvProgram;
    private boolean isPlayingVodMovie;
    private boolean tvGuideHidden;
    private TvPane focusPane = TvPane.CATEGORIES;
    private HashMap<String, String> channelAudioTrackIds = new HashMap<>();
    private PhoneVideoState currentPhoneVideoPresentation = PhoneVideoState.INITIAL;

    public TvGuideContext(Context context) {
        this.context = context;
    }

    /**
     * Looked up on every call rather than kept, so it uses whichever source the app component
     * holds at that moment.
     */
    private TvDataContract getDataSource() {
        return App.getComponent().getTvDataSource();
    }

    //----------------------------------------------------------------------------------------------
    // Persistence
    //----------------------------------------------------------------------------------------------

    public void save() {
        // Ids are stored boxed, or null when nothing is current; restore() treats a null id as
        // failure.
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_CATEGORY_ID, currentCategory != null ? currentCategory.getId() : null);
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_CHANNEL_ID, currentChannel != null ? currentChannel.getId() : null);
        // The pane is stored by enum name and read back with valueOf. A saved name that no longer
        // matches a TvPane constant makes restore() throw IllegalArgumentException.
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_FOCUS_PANE, focusPane.name());
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_AUDIO_TRACKS, channelAudioTrackIds);
    }

    /**
     * Resolves the saved category and channel through the TV data source. onFailed runs when
     * nothing was saved or the saved category or channel is no longer in the guide.
     */
    public void restore(Action0 onRestored, Action0 onFailed) {
        // The audio tracks and focus pane are restored first and kept even if the category or
        // channel lookup then fails.
        final HashMap<String, String> audioTracks = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_AUDIO_TRACKS, null);
        if (audioTracks != null)
            channelAudioTrackIds = audioTracks;
        final String focusPaneName = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_FOCUS_PANE, null);
        if (focusPaneName != null)
            focusPane = TvPane.valueOf(focusPaneName);

        final Long categoryId = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_CATEGORY_ID, null);
        final Long channelId = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_CHANNEL_ID, null);
        final TvDataContract dataSource = getDataSource();
        final TvGuideCategory category = categoryId != null ? dataSource.getCategoryById(categoryId) : null;
        final List<TvGuideChannel> channels = category != null ? dataSource.getCategoryChannels(category.getId()) : null;
        // Reached for a missing channel id, a missing category id, or a category the data source
        // does not return.
        if (channelId == null || channels == null) {
            onFailed.call();
            return;
        }
        // Linear search for the saved id; its index becomes the position. The third channel of a
        // 10-channel category gives position 2 and a total of 10.
        for (int i = 0; i < channels.size(); i++)
            if (channels.get(i).getId() == channelId) {
                // setCurrentCategory fetches the category's channels again for its total, and
                // setCurrentChannel then overwrites that total with the size of the list searched
                // here.
                setCurrentCategory(category);
                setCurrentChannel(channels.get(i), i, channels.size());
                // The All category's size, that is, the number of channels in the guide.
                setTotalNumberOfChannels(dataSource.getCategoryChannels(TvGuide.CATEGORY_ID_ALL).size());
                onRestored.call();
                return;
            }
        // Reached when the saved channel is no longer in the saved category.
        onFailed.call();
    }

    /**
     * Forgets the browsing state, the stored one included.
     */
    public void clear() {
        // Returns the in-memory fields to their constructor defaults. The four deletions below
        // then make a later restore() end in onFailed.
        currentCategory = null;
        currentChannel = null;
        currentChannelPosition = null;
        currentCategoryTotal = 0;
        totalNumberOfChannels = 0;
        currentSchedule = null;
        currentProgram = null;
        currentProgramPosition = null;
        currentPlaybackProgram = null;
        currentPlaybackSeekPosition = null;
        browsingDate = LocalDate.now();
        isPlayingTvProgram = false;
        isPlayingVodMovie = false;
        focusPane = TvPane.CATEGORIES;
        channelAudioTrackIds = new HashMap<>();
        currentPhoneVideoPresentation = PhoneVideoState.INITIAL;
        Hawk.delete(STORAGE_KEY_PREFIX + STORAGE_KEY_CATEGORY_ID);
        Hawk.delete(STORAGE_KEY_PREFIX + STORAGE_KEY_CHANNEL_ID);
        Hawk.delete(STORAGE_KEY_PREFIX + STORAGE_KEY_FOCUS_PANE);
        Hawk.delete(STORAGE_KEY_PREFIX + STORAGE_KEY_AUDIO_TRACKS);
    }

    //----------------------------------------------------------------------------------------------
    // Category and channel
    //----------------------------------------------------------------------------------------------

    public TvGuideCategory getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Also takes the number of channels of the category as the current category total.
     */
    public void setCurrentCategory(TvGuideCategory category) {
        this.currentCategory = category;
        // A null category gives a total of 0.
        final List<TvGuideChannel> channels = category != null ? getDataSource().getCategoryChannels(category.getId()) : null;
        this.currentCategoryTotal = channels != null ? channels.size() : 0;
    }

    public TvGuideChannel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * The caller supplies the position and the category size; the position is not checked against
     * the total.
     */
    public void setCurrentChannel(TvGuideChannel channel, int position, int categoryTotal) {
        this.currentChannel = channel;
        this.currentChannelPosition = position;
        this.currentCategoryTotal = categoryTotal;
    }

    public Integer getCurrentChannelPosition() {
        return currentChannelPosition;
    }

    public int getCurrentCategoryTotal() {
        return currentCategoryTotal;
    }

    public void setTotalNumberOfChannels(int totalNumberOfChannels) {
        this.totalNumberOfChannels = totalNumberOfChannels;
    }

    //----------------------------------------------------------------------------------------------
    // Schedule and programs
    //----------------------------------------------------------------------------------------------

    public TvGuideDaySchedule getCurrentSchedule() {
        return currentSchedule;
    }

    public void setCurrentSchedule(TvGuideDaySchedule schedule) {
        this.currentSchedule = schedule;
    }

    public TvGuideProgram getCurrentProgram() {
        return currentProgram;
    }

    public void setCurrentProgram(TvGuideProgram program, Integer position, int total) {
        this.currentProgram = program;
        this.currentProgramPosition = position;
    }

    /**
     * The initial seek position travels with the playback event; here only the selection changes.
     */
    public void setCurrentProgram(TvGuideProgram program, int position, long initialSeek, int total) {
        setCurrentProgram(program, (Integer) position, total);
    }

    public Integer getCurrentProgramPosition() {
        return currentProgramPosition;
    }

    public TvGuideProgram getCurrentPlaybackProgram() {
        return currentPlaybackProgram;
    }

    public void setCurrentPlaybackProgram(TvGuideProgram program) {
        this.currentPlaybackProgram = program;
    }

    /**
     * @return the seek position in ms, null when unset; a negative one counts from the end
     */
    public Long getCurrentPlaybackSeekPosition() {
        return currentPlaybackSeekPosition;
    }

    public void setCurrentPlaybackSeekPosition(long seekPosition) {
        // Takes a primitive, so once set the position stays non-null until clear().
        this.currentPlaybackSeekPosition = seekPosition;
    }

    public LocalDate getBrowsingDate() {
        return browsingDate;
    }

    public void setBrowsingDate(LocalDate browsingDate) {
        this.browsingDate = browsingDate;
    }

    //----------------------------------------------------------------------------------------------
    // Flags
    //----------------------------------------------------------------------------------------------

    public boolean isPlayingTvProgram() {
        return isPlayingTvProgram;
    }

    public void setIsPlayingTvProgram(boolean isPlayingTvProgram) {
        this.isPlayingTvProgram = isPlayingTvProgram;
    }

    public boolean isPlayingVodMovie() {
        return isPlayingVodMovie;
    }

    public void setIsPlayingVodMovie(boolean isPlayingVodMovie) {
        this.isPlayingVodMovie = isPlayingVodMovie;
    }

    public void setTvGuideHidden(boolean tvGuideHidden) {
        this.tvGuideHidden = tvGuideHidden;
    }

    public TvPane getFocusPane() {
        return focusPane;
    }

    public void setFocusPane(TvPane focusPane) {
        // A null pane falls back to CATEGORIES, the same default as construction and clear().
        this.focusPane = focusPane != null ? focusPane : TvPane.CATEGORIES;
    }

    public String getChannelAudioTrackId(Long channelId) {
        // Channel ids are turned into keys with String.valueOf, so channel 42 maps to "42" and a
        // null id to "null".
        return channelAudioTrackIds.get(String.valueOf(channelId));
    }

    public void setChannelAudioTrackId(Long channelId, String audioTrackId) {
        channelAudioTrackIds.put(String.valueOf(channelId), audioTrackId);
    }

    public PhoneVideoState getCurrentPhoneVideoPresentation() {
        return currentPhoneVideoPresentation;
    }

    public void setCurrentPhoneVideoPresentation(PhoneVideoState state) {
        this.currentPhoneVideoPresentation = state;
    }
}
