/*
 * Declares the data-source operations the TV app calls: account and login, the programme guide
 * (categories, channels, schedules, programs, search), playback and system settings, favourites,
 * feature queries and stream URIs. Many queries come in two forms. The callback form returns an
 * RxJava Subscription and reports through an onFinished or onErrorReceived action. The synchronous
 * form returns the value directly. Holding the Subscription lets a caller unsubscribe, so a late
 * result is not delivered.
 */
package org.garrivel.android.tvlab.data.contract;

import android.net.Uri;

import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.data.source.remote.model.upgrading.VersionResponse;
import org.garrivel.android.tvlab.domain.model.ServiceContact;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.weekdays.model.WeekDayRange;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

/**
 * This interface defines interaction protocol of data source for the app (TV version)
 */
public interface TvDataContract {

    /**
     * Resolves to "TvDataContract:STORE_KEY_REST_API_SERVICE_URL", which is the simple class name
     * and the constant name joined by a colon.
     */
    String STORE_KEY_REST_API_SERVICE_URL =
            TvDataContract.class.getSimpleName() + ":" + "STORE_KEY_REST_API_SERVICE_URL";
    
    Account getAccount();

    String getBaseServiceUrl();

    void resetRestServiceApiBaseUrl();

    /**
     * Completion is an Action0 and carries no value, unlike the Action1 callbacks used by the
     * guide queries.
     */
    Subscription login(String username, String password, Action0 onFinished, Action1<Throwable> onErrorReceived);

    /**
     * Completion delivers two values in one Action2 call, a Long first and then an Integer.
     */
    Subscription requestFreeTrial(String name, String email, Action2<Long, Integer> onFinished,
                              Action1<Throwable> onErrorReceived);

    /**
     * Takes the id as a boxed Long, unlike the primitive long ids used elsewhere, and completion
     * delivers a Long and a String.
     */
    Subscription getTrialLoginCredentials(Long trialId, Action2<Long, String> onFinished,
                              Action1<Throwable> onErrorReceived);

    Subscription getApplicationUpgradeInfo(Action1<VersionResponse> onFinished, Action1<Throwable> onErrorReceived);

    Subscription preloadFullEpg(Action0 onFinished, Action1<Throwable> onErrorReceived);

    Subscription updateAllChannels(Action0 onFinished, Action1<Throwable> onErrorReceived);

    Subscription getCategories(final Action1<List<TvGuideCategory>> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription getCategoryChannels(long categoryId, final Action1<List<TvGuideChannel>> onFinished, final Action1<Throwable> onErrorReceived);

    /**
     * getSchedule, getTodaySchedule, getCurrentProgram and getProgram each also have a synchronous
     * overload further down that takes the same ids and dates without callbacks.
     */
    Subscription getSchedule(final long channelId, LocalDate date, Action1<TvGuideDaySchedule> onFinished,
                             final Action1<Throwable> onErrorReceived);

    Subscription getTodaySchedule(final long channelId, Action1<TvGuideDaySchedule> onFinished,
                             final Action1<Throwable> onErrorReceived);

    Subscription getCurrentProgram(final long channelId, Action1<TvGuideProgram> onFinished,
                               final Action1<Throwable> onErrorReceived);

    Subscription getProgram(final long channelId, LocalDateTime startTime, Action1<TvGuideProgram> onFinished,
                                   final Action1<Throwable> onErrorReceived);

    /**
     * Both program searches take the same fromDate and toDate pair. The example search also has a
     * synchronous overload below, and the pattern search is limited to one channel id.
     */
    Subscription searchProgramsByExample(TvGuideProgram sampleProgram, LocalDate fromDate, LocalDate toDate,
                                         Action1<List<TvGuideProgram>> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription searchProgramsByPattern(long channelId, String pattern, LocalDate fromDate, LocalDate toDate,
                                         Action1<List<TvGuideProgram>> onFinished, final Action1<Throwable> onErrorReceived);

    List<TvGuideProgram> searchProgramsByExample(TvGuideProgram sampleProgram, LocalDate fromDate, LocalDate toDate);

    /**
     * Takes a sample program and returns a String directly, with no callback.
     */
    String getSearchPatternByExample(TvGuideProgram sampleProgram);

    TvGuideDaySchedule getSchedule(long channelId, LocalDate date);

    TvGuideDaySchedule getTodaySchedule(long channelId);

    /**
     * This is the only channel lookup keyed by a boxed Long; getChannelByNumber takes a primitive
     * channel number, not an id.
     */
    TvGuideChannel getChannelById(Long channelId);

    TvGuideChannel getChannelByNumber(long channelNumber);

    TvGuideProgram getCurrentProgram(long channelId);

    TvGuideProgram getProgram(long channelId, LocalDateTime programStart);

    List<TvGuideChannel> searchChannelsByPattern(String pattern);

    WeekDayRange getWeekDayRange();

    List<TvGuideCategory> getCategories();

    TvGuideCategory getCategoryById(long categoryId);

    List<TvGuideChannel> getCategoryChannels(long categoryId);

    /**
     * Each setting setter that follows takes one value and signals completion through an Action0.
     * Server and device model are passed as String, cache size as a Long named sizeMb, and bitrate
     * and time shift hours as Integer.
     */
    Subscription getDeviceModelSetting(Action1<TvGuideDeviceModelSetting> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription setDeviceModelSetting(String value, Action0 onFinished, final Action1<Throwable> onErrorReceived);

    Subscription getStreamServerSetting(Action1<TvGuideStreamServerItem> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription setStreamServerSetting(String value, Action0 onFinished, final Action1<Throwable> onErrorReceived);

    Subscription setStreamCacheSizeSetting(Long sizeMb, Action0 onFinished, final Action1<Throwable> onErrorReceived);

    Subscription setStreamBitrateSetting(Integer bitRate, Action0 onFinished, final Action1<Throwable> onErrorReceived);

    Subscription setTimeShiftSettingHours(Integer hours, Action0 onFinished, final Action1<Throwable> onErrorReceived);

    /**
     * System and user settings are returned synchronously, unlike the individual setting reads
     * above.
     */
    TvGuideSettingsSystem getSystemSettings();

    TvGuideSettingsUser getUserSettings();

    /**
     * toggleFavoriteChannel is the only favourite mutator that returns a value, a boolean; add,
     * remove and clear return void.
     */
    boolean toggleFavoriteChannel(long channelId);

    void addFavoriteChannel(long channelId);

    void removeFavoriteChannel(long channelId);

    void clearFavoriteChannels();

    boolean isFavoriteChannel(long channelId);

    /**
     * Takes both the current and the new code, and reports only completion or error.
     */
    Subscription changeParentCode(String currentCode, String newCode, Action0 onFinished,
                              Action1<Throwable> onErrorReceived);

    boolean isSessionInitialized();

    boolean isEpgPreloaded();

    boolean doesServerProvideCategoriesIcons();

    int[] getCategoriesIcons();

    String getCategoryIconResourceNamePrefix();

    boolean isNaturalCategoriesOrder();

    long[] getCategoriesOrder();

    List<ServiceContact> getServiceContacts();

    /**
     * Returns Joda-Time LocalDateTime and LocalDate values, which carry no time zone.
     */
    LocalDateTime getCurrentTime();

    LocalDate getCurrentDate();

    boolean shouldPreloadFullEpg();

    /**
     * hasPlaybackBitrateOptions, hasSeekWithRestartFeature and hasProgramSearch are separate
     * boolean queries beside this general check on a VideoStreamingService.Feature.
     */
    boolean hasFeature(VideoStreamingService.Feature feature);

    boolean hasPlaybackBitrateOptions();

    boolean hasSeekWithRestartFeature();

    boolean hasProgramSearch();

    /**
     * Language is read as a plain String and written back as a String, with completion-only
     * notice.
     */
    Subscription getLanguageSetting(final Action1<String> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription setLanguageSetting(String value, Action0 onFinished, final Action1<Throwable> onErrorReceived);

    /**
     * Get URL, that represents stream of currently played program
     *
     * @param channelId id of channel
     * @return URL
     */
    Uri getLiveProgramVideoStreamUri(long channelId);

    /**
     * Callback form of the synchronous method above; this overload passes no protection code.
     */
    Subscription getLiveProgramVideoStreamUri(long channelId, Action1<Uri> onFinished,
                                              Action1<Throwable> onErrorReceived);

    /**
     * The protection code opens a protected channel; other channels take null.
     */
    Subscription getLiveProgramVideoStreamUri(long channelId, String protectCode, Action1<Uri> onFinished,
                                              Action1<Throwable> onErrorReceived);

    /**
     * Get URL, that represents stream of archived program
     *
     * @param channelId id of channel
     * @param startUnixSeconds start of the playback, in Unix seconds
     * @return URL
     */
    Uri getArchivedProgramVideoStreamUri(long channelId, long startUnixSeconds);

    /**
     * An archived stream is identified by the channel id and its start time together; neither is
     * enough alone.
     */
    Subscription getArchivedProgramVideoStreamUri(long channelId, long startUnixSeconds,
                                                  Action1<Uri> onFinished, Action1<Throwable> onErrorReceived);

    /**
     * Same lookup as the overload above with a protection code added, matching the live-stream
     * overload that takes one.
     */
    Subscription getArchivedProgramVideoStreamUri(long channelId, long startUnixSeconds, String protectCode,
                                                  Action1<Uri> onFinished, Action1<Throwable> onErrorReceived);

    /**
     * Returns nothing and takes no callbacks, so a caller gets no confirmation that the report was
     * made.
     */
    void reportOnVodItemWatchingStart(String provider, String videoId);

}
