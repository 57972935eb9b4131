/*
 * Serves the video-on-demand part of the app from a REST API built with Retrofit, while login and
 * settings calls answer locally: they invoke onSuccess synchronously and return the single
 * Subscription created in the constructor. getVodDirectory must succeed first, because it caches
 * the directory that getVodListingPage, hasVodListingPromo, getVodListingPromo and
 * searchVodListing read, as well as the promo page that lastVodListingPromo returns. Network calls
 * run on a background scheduler and deliver results or errors on the Android main thread.
 * Watching-start and heartbeat reports are sent without waiting for a reply, and the start report
 * is also forwarded to the injected main data source.
 */
package org.garrivel.android.tvlab.data.source.moretv;

import android.content.Context;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import javax.inject.Inject;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.AppParameterKey;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.data.exception.DataSourceException;
import org.garrivel.android.tvlab.data.source.moretv.remote.RestServiceMoreTV;
import org.garrivel.android.tvlab.data.source.moretv.remote.report.VideoWatchingReport;
import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.domain.model.Stream;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitServiceBuilder;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.TracksPresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DataSourceMoreTvVod implements VodDataContract {

    // Collaborators setup
    @Inject
    protected TvDataContract mainDataSource;

    /**
     * Used only to resolve error message strings for DataSourceException.
     */
    private final Context context;
    /**
     * Built once in the constructor; every catalog, stream and report request goes through it.
     */
    private RestServiceMoreTV service;

    // Service data with lifetime tied to the Service instance
    private Subscription dummySubscription;
    /**
     * Written by getVodDirectory on its background thread and null until that call succeeds. The
     * listing, promo and search methods look units up here, so they depend on a prior successful
     * load.
     */
    private VodGuideDirectory vodGuideDirectory;

    /**
     * Set only by getVodDirectory. It is null when the directory has no promo unit, keeps its
     * previous value if the promo request fails, and is never updated by getVodListingPromo.
     */
    private VodGuideListingPage vodListingPromo;

    /**
     * Returned as-is by getSystemSettings; getLanguageSetting also reads the selected language
     * from it.
     */
    @Inject
    protected TvGuideSettingsSystem tvGuideSystemSettings;
    @Inject
    protected TvGuideSettingsUser tvGuideUserSettings;
    /**
     * Source of the account returned by getAccount, since login here never contacts a server.
     */
    @Inject
    protected TvGuideSession tvSession;


    /**
     * Injection must happen here before any other method runs, because the settings, session and
     * main data source fields are set only by App.getComponent().inject. The Retrofit service gets
     * the shared Gson instance, logging turned off and a fixed user-agent header, and its base URL
     * matches the one getBaseServiceUrl returns.
     */
    public DataSourceMoreTvVod(Context context, Gson gson){
        this.dummySubscription = Utils.createDummySubscription();
        App.getComponent().inject(this);
        this.context = context;
        RetrofitServiceBuilder<RestServiceMoreTV> serviceBuilder = new RetrofitServiceBuilder<>(RestServiceMoreTV.class, "https://uma.media/");
        serviceBuilder.setGson(gson)
                .enableLogging(false)
                .setUserAgentHeader("tv.sample.app.mobile:898");
        this.service = serviceBuilder.build();
    }

    @Override
    public boolean hasFeature(VideoStreamingService.Feature feature) {
        // Exactly six features are reported as supported; every other feature falls to the default
        // branch and returns false.
        switch (feature) {
            case VOD:
            case EXTRA_VOD:
            case API_BASED_AUDIO_TRACK_SELECTION:
            case API_BASED_CAPTION_TRACK_SELECTION:
            case VOD_SEARCH:
            case VOD_HIERARCHY:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean hasSeekWithRestartFeature() {
        return false;
    }

    @Override
    public String getBaseServiceUrl() {
        return "https://uma.media/";
    }

    @Override
    public String getLicenseServerURL() {
        return "https://widevine-dash.ezdrm.com/proxy?pX=YOUR_EZDRM_PX";
    }

    @Override
    public boolean isSessionInitialized() {
        return true;
    }

    /**
     * Accepts any credentials: onSuccess runs synchronously before the return and onError is never
     * called.
     */
    @Override
    public Subscription login(String username, String password, Action0 onSuccess, Action1<Throwable> onError) {
        onSuccess.call();
        return dummySubscription;
    }

    @Override
    public Account getAccount() {
        return tvSession.getAccount();
    }

    @Override
    public void resetRestServiceApiBaseUrl() {

    }

    @Override
    public TvGuideSettingsSystem getSystemSettings() {
        return tvGuideSystemSettings;
    }

    @Override
    public TvGuideSettingsUser getUserSettings() {
        return tvGuideUserSettings;
    }

    /**
     * True because the two report methods below send watching events to the service.
     */
    @Override
    public boolean collectsWatchingStats() {
        return true;
    }


    // Video

    @Override
    public TracksPresenter getAudioTracksPresenter(ExomediaVideoAdapter videoAdapter) {
        return null;
    }

    @Override
    public TracksPresenter getCaptionTracksPresenter(ExomediaVideoAdapter videoAdapter) {
        return null;
    }

    /**
     * Builds the report from the stream and video ids, the instance id stored in Hawk, and the
     * stored login, which is null when no login was saved. The request is fire-and-forget: its
     * Subscription is dropped, so the request cannot be cancelled and no outcome reaches the
     * caller.
     */
    @Override
    public void reportOnVideoWatchingStart(String streamId, String videoId) {
        VideoWatchingReport report = new VideoWatchingReport(
                streamId,
                (String) Hawk.get(AppParameterKey.INSTANCE_ID.name()),
                videoId,
                (String) Hawk.get("login", null),
                "Android"
        );

        service.reportVideoWatchingStarted(report)
                .toCompletable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();

        // Runs as soon as the request is scheduled, without waiting for the service to answer, so
        // the main data source is notified even if the report fails.
        mainDataSource.reportOnVodItemWatchingStart("PREMIER", videoId);
    }

    /**
     * Sends the same report shape as the start call, but to a separate endpoint, and unlike the
     * start call it does not notify the main data source.
     */
    @Override
    public void reportOnVideoWatchingHeartBeat(String streamId, String videoId) {
        VideoWatchingReport report = new VideoWatchingReport(
                streamId,
                (String) Hawk.get(AppParameterKey.INSTANCE_ID.name()),
                videoId,
                (String) Hawk.get("login", null),
                "Android"
        );

        service.reportVideoWatchingHeartBeat(report)
                .toCompletable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    //----------------------------------------------------------------------------------------------
    //
    // Settings
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public Subscription getLanguageSetting(Action1<String> onSuccess, Action1<Throwable> onError) {
        // Answers from the injected system settings without a network call; setLanguageSetting
        // below does not change what this returns.
        onSuccess.call(tvGuideSystemSettings.getLanguageSettingsSet().getSelectedLanguageCode());
        return dummySubscription;
    }

    @Override
    public Subscription setLanguageSetting(String languageCode, Action0 onSuccess, Action1<Throwable> onError) {
        onSuccess.call();
        return dummySubscription;
    }

    @Override
    public Subscription changeParentCode(String oldParentCode, String newParentCode, Action0 onSuccess, Action1<Throwable> onError) {
        onSuccess.call();
        return dummySubscription;
    }

    /**
     * onSuccess receives null, so callers must handle a missing server item; getDeviceModelSetting
     * below does the same.
     */
    @Override
    public Subscription getStreamServerSetting(Action1<TvGuideStreamServerItem> onSuccess, Action1<Throwable> onError) {
        onSuccess.call(null);
        return dummySubscription;
    }

    @Override
    public Subscription setStreamServerSetting(String serverId, Action0 onSuccess, Action1<Throwable> onError) {
        onSuccess.call();
        return dummySubscription;
    }

    @Override
    public Subscription setStreamBitrateSetting(Integer bitrate, Action0 onSuccess, Action1<Throwable> onError) {
        onSuccess.call();
        return dummySubscription;
    }

    /**
     * Reports no bitrate choices; setStreamBitrateSetting only acknowledges the call and does not
     * store the value.
     */
    @Override
    public boolean hasPlaybackBitrateOptions() {
        return false;
    }

    @Override
    public Subscription getDeviceModelSetting(Action1<TvGuideDeviceModelSetting> onSuccess, Action1<Throwable> onError) {
        onSuccess.call(null);
        return dummySubscription;
    }

    @Override
    public Subscription setDeviceModelSetting(String deviceModel, Action0 onSuccess, Action1<Throwable> onError) {
        onSuccess.call();
        return dummySubscription;
    }

    //----------------------------------------------------------------------------------------------
    //
    // Catalog
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public Subscription getVodDirectory(Action1<VodGuideDirectory> onSuccess, Action1<Throwable> onError) {
        // The steps must run in this order because the promo request needs the promo unit id taken
        // from the freshly built directory. Both results are cached in fields from the background
        // thread, and the promo page is stored before onSuccess receives the directory. If
        // getPromoUnit() returns null, no promo request is made and the directory is delivered.
        return service.getShowCase(348).flatMap(vodDirectoryResponse -> {
            // Assigned before the promo request, so if that request fails, the new directory is
            // already cached while vodListingPromo keeps its earlier value and onError fires.
            vodGuideDirectory = ModelMapperMoreTv.importVodDirectory(vodDirectoryResponse);
            if (vodGuideDirectory.getPromoUnit() == null) {
                vodListingPromo = null;
                return Observable.just(vodGuideDirectory);
            }
            // Loads page 1 with 100 items, the same page that getVodListingPromo requests.
            return service.getPromoGroup(vodGuideDirectory.getPromoUnit().getId(), 1, 100)
            .flatMap(promoVodItems -> {
                vodListingPromo = ModelMapperMoreTv.importVodListing(vodGuideDirectory.getPromoUnit(), promoVodItems);
                return Observable.just(vodGuideDirectory);
            });
        })
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                onSuccess::call,
                throwable -> onError.call(throwable)
        );

    }

    /**
     * directoryId is not used. The unit is found by providerResourceGroupId in the cached
     * directory, and pageNumber and pageSize go to the service unchanged. A missing directory or
     * an unknown unit is reported synchronously through onError before the method returns.
     */
    @Override
    public Subscription getVodListingPage(int directoryId, int providerResourceGroupId, int pageNumber, int pageSize, Action1<VodGuideListingPage> onSuccess, Action1<Throwable> onError) {

        if (vodGuideDirectory == null || vodGuideDirectory.findUnitById(providerResourceGroupId) == null) {
            onError.call(new DataSourceException(context.getString(R.string.error_loading_vod_page)));
            return dummySubscription;
        }
        VodGuideUnit listingUnit = vodGuideDirectory.findUnitById(providerResourceGroupId);
        Subscription subscription;
        // The unit's listing type picks the endpoint: REGULAR reads a card group and PROMO reads a
        // promo group. For example, a PROMO unit asked for page 2 of size 20 calls getPromoGroup
        // with the unit's id, 2 and 20.
        switch (listingUnit.getListingType()) {
            case REGULAR:
                subscription = service.getCardGroup(listingUnit.getId(), pageNumber, pageSize)
                        .flatMap(cardGroupResponse -> Observable.just(ModelMapperMoreTv.importVodListing(listingUnit, cardGroupResponse)))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onSuccess::call, onError::call);
                break;
            case PROMO:
                subscription = service.getPromoGroup(listingUnit.getId(), pageNumber, pageSize)
                        .flatMap(promoResponse -> Observable.just(ModelMapperMoreTv.importVodListing(listingUnit, promoResponse)))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onSuccess::call, onError::call);
                break;
            // Any other listing type has no endpoint here and is reported as a page loading error.
            default:
                onError.call(new DataSourceException(context.getString(R.string.error_loading_vod_page)));
                subscription = dummySubscription;
                break;
        }
        return subscription;
    }

    @Override
    public boolean hasVodListingPromo() {
        // False until getVodDirectory has cached a directory.
        return vodGuideDirectory != null && vodGuideDirectory.hasPromo();
    }

    @Override
    public VodGuideListingPage lastVodListingPromo() {
        return vodListingPromo;
    }

    @Override
    public Subscription getVodListingPromo(Action1<VodGuideListingPage> onSuccess, Action1<Throwable> onError) {
        // Refetches page 1 of 100 promo items on each call and hands it to onSuccess without
        // storing it in vodListingPromo.
        if (vodGuideDirectory == null || !vodGuideDirectory.hasPromo()) {
            onError.call(new DataSourceException(context.getString(R.string.error_loading_vod_page)));
            return dummySubscription;
        }
        Subscription subscription = service.getPromoGroup(vodGuideDirectory.getPromoUnit().getId(),
                1, 100)
                .flatMap(promoResponse -> Observable.just(ModelMapperMoreTv.importVodListing(vodGuideDirectory.getPromoUnit(), promoResponse)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess::call, onError::call);

        return subscription;
    }

    @Override
    public Subscription searchVodListing(int directoryId, int unitId, String searchString,
                                         Action1<VodGuideListingPage> onSuccess, Action1<Throwable> onError) {

        // directoryId and unitId are ignored. Results are labelled with the cached directory's
        // promo unit, read when the response is mapped, so the directory should be loaded first.
        // This call runs on the io scheduler, while the others use new threads.
        return service.searchVodByNameSubstring(searchString)
                .flatMap(cardGroupResponse -> Observable.just(ModelMapperMoreTv.importVodListing(vodGuideDirectory.getPromoUnit(), cardGroupResponse)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess::call, onError::call);
    }

    @Override
    public Subscription getVodInfo(Long vodId, Action1<VodGuideListingItem> onSuccess, Action1<Throwable> onError) {
        // Zip waits for both the item info and the first videos page and combines them through
        // importVodListingItem. If either request fails, onError gets that error and no item is
        // emitted.
        return Observable.zip(
                service.getItemInfo(vodId),
                service.getInitialVideosPage(vodId),
                ModelMapperMoreTv::importVodListingItem
        )
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(onSuccess::call, onError::call);
    }

    @Override
    public Subscription getVodStreamUriByVodId(Long vodId, Action1<Stream> onSuccess, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription getVodStreamUriByVideoId(String videoId, Action1<Stream> onSuccess, Action1<Throwable> onError) {
        // Requests the stream link for the given video id and maps it to a Stream, which is
        // delivered on the main thread.
        return service.getStreamUrl(videoId)
                .flatMap(streamUrl -> Observable.just(ModelMapperMoreTv.importStreamUri(streamUrl)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess::call, onError::call);
    }

}
