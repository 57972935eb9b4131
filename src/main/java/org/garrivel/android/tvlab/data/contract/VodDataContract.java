/*
 * Declares the operations of a video-on-demand data source: account and login, promo and paged
 * listings with search, a directory, stream and info lookups by id, watching reports, playback
 * settings, feature queries and audio and caption track presenters. Network-style calls take
 * onFinished and onErrorReceived actions and return an RxJava Subscription that the caller can
 * unsubscribe. Flags, settings snapshots and the license server URL are returned directly.
 */
package org.garrivel.android.tvlab.data.contract;

import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.domain.model.Stream;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.TracksPresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * This interface defines interaction protocol for VoD-only data source of the app
 */
public interface VodDataContract {

    Account getAccount();

    String getBaseServiceUrl();

    Subscription login(String username, String password, Action0 onFinished, Action1<Throwable> onErrorReceived);

    void resetRestServiceApiBaseUrl();

    /**
     * Both the start and heartbeat reports take the playback session id and the video id, return
     * nothing and accept no callbacks.
     */
    void reportOnVideoWatchingStart(String sessionId, String videoId);

    void reportOnVideoWatchingHeartBeat(String sessionId, String videoId);

    /**
     * Delivers a whole listing page with no paging arguments; hasVodListingPromo and
     * lastVodListingPromo below query promo state synchronously.
     */
    Subscription getVodListingPromo(Action1<VodGuideListingPage> onFinished, final Action1<Throwable> onErrorReceived);

    /**
     * The listing page takes a section, a unit, a page number and a page size. searchVodListing
     * takes a section, a unit and a pattern.
     */
    Subscription getVodListingPage(int sectionId, int unitId, int pageNumber, int pageSize,
                                   Action1<VodGuideListingPage> onFinished, Action1<Throwable> onErrorReceived);

    Subscription searchVodListing(int sectionId, int unitId, String pattern,
                                  Action1<VodGuideListingPage> onFinished, Action1<Throwable> onErrorReceived);

    /**
     * Delivers one directory object and takes no arguments besides the callbacks.
     */
    Subscription getVodDirectory(Action1<VodGuideDirectory> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription changeParentCode(String currentCode, String newCode, Action0 onFinished,
                                  Action1<Throwable> onErrorReceived);

    boolean isSessionInitialized();

    /**
     * Returned directly as a String, with no callback.
     */
    String getLicenseServerURL();

    Subscription getStreamServerSetting(Action1<TvGuideStreamServerItem> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription setStreamServerSetting(String value, Action0 onFinished, final Action1<Throwable> onErrorReceived);

    /**
     * Unlike the TV contract, this one has no cache-size or time-shift setters; bitrate is passed
     * as an Integer.
     */
    Subscription setStreamBitrateSetting(Integer bitRate, Action0 onFinished, final Action1<Throwable> onErrorReceived);

    Subscription getDeviceModelSetting(Action1<TvGuideDeviceModelSetting> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription setDeviceModelSetting(String value, Action0 onFinished, final Action1<Throwable> onErrorReceived);

    Subscription getLanguageSetting(final Action1<String> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription setLanguageSetting(String language, Action0 onFinished, Action1<Throwable> onErrorReceived);

    /**
     * A plain boolean read with no callback, next to the watching reports, which also take none.
     */
    boolean collectsWatchingStats();

    boolean hasFeature(VideoStreamingService.Feature feature);

    boolean hasPlaybackBitrateOptions();

    boolean hasSeekWithRestartFeature();

    boolean hasVodListingPromo();

    VodGuideListingPage lastVodListingPromo();

    /**
     * These two stream lookups differ only in their key, a boxed Long vodId here and a String
     * videoKey in the next. Both deliver a Stream, where the TV contract delivers a Uri.
     */
    Subscription getVodStreamUriByVodId(Long vodId, final Action1<Stream> onFinished, final Action1<Throwable> onErrorReceived);

    Subscription getVodStreamUriByVideoId(String videoKey, final Action1<Stream> onFinished, final Action1<Throwable> onErrorReceived);

    /**
     * Takes the same Long vodId as the first stream lookup and delivers a single listing item.
     */
    Subscription getVodInfo(Long vodId, final Action1<VodGuideListingItem> onFinished, final Action1<Throwable> onErrorReceived);

    TvGuideSettingsSystem getSystemSettings();

    TvGuideSettingsUser getUserSettings();

    /**
     * Both presenter getters take an ExomediaVideoAdapter and return a TracksPresenter
     * synchronously, one for audio tracks and one for captions.
     */
    TracksPresenter getAudioTracksPresenter(ExomediaVideoAdapter exomediaVideoAdapter);

    TracksPresenter getCaptionTracksPresenter(ExomediaVideoAdapter exomediaVideoAdapter);

}
