/*
 * Implements the VOD data contract for one provider over a Retrofit service that talks to its JSON
 * API. The session, system settings and user settings are shared objects taken from the app
 * component, and each request sends the session id. The service carries an interceptor that, when
 * a session has expired, gets a new session id through the utils helper, which writes that id back
 * into the shared session. Every network method follows the same pattern: check the response's
 * error field, map the response with ModelMapperMoiDom, retry with exponential backoff, do the
 * work on a new thread and deliver the callbacks on the Android main thread.
 * resetRestServiceApiBaseUrl rebuilds the service so that a newly stored base URL takes effect.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom;

import android.content.Context;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.data.exception.DataSourceException;
import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDError;
import org.garrivel.android.tvlab.domain.model.Stream;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitServiceBuilder;
import org.garrivel.android.tvlab.framework.rx.RxUtils;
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

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressWarnings("WeakerAccess")
public class DataSourceMoiDomVod implements VodDataContract {

    public static final String TAG = "DataSourceMoiDomVod";

    private final Context context;
    /**
     * Not final, because resetRestServiceApiBaseUrl replaces it with a newly built service.
     */
    private RestServiceMoiDom service;
    private Gson gsonWorker;

    /**
     * Returned when a method ends without starting a request, so callers still get a non-null
     * Subscription back.
     */
    private Subscription dummySubscription;

    /**
     * The same session instance the rest of the app holds, so a session id refreshed by the
     * interceptor is visible everywhere.
     */
    private TvGuideSession tvGuideSession;
    private TvGuideSettingsSystem tvGuideSystemSettings;
    private TvGuideSettingsUser tvGuideUserSettings;

    public DataSourceMoiDomVod(Context context, Gson gson) {
        this.dummySubscription = Utils.createDummySubscription();
        this.tvGuideSession = App.getComponent().tvGuideSession();
        this.tvGuideSystemSettings = App.getComponent().tvGuideSettingsSystem();
        this.tvGuideUserSettings = App.getComponent().tvGuideSettingsUser();
        this.context = context;
        this.gsonWorker = gson;
        // Build the service with an interceptor that restores expired sessions
        RetrofitServiceBuilder<RestServiceMoiDom> serviceBuilder = new RetrofitServiceBuilder<>(RestServiceMoiDom.class,
                getRestServiceApiBaseUrl());
        serviceBuilder
                .setGson(gson)
                .enableLogging(false);
        // The lambda reads the service field when it runs, not when it is created, so after a
        // reset the refresh uses whichever service is current.
        serviceBuilder.addInterceptors(new ExpiredSessionInterceptorMoiDom(() -> DataSourceMoiDomVod.this.getNewSessionId()));
        service = serviceBuilder.build();
    }

    private String getNewSessionId() {
        return DataSourceMoiDomUtils.getNewSessionId(service, tvGuideSession, tvGuideSystemSettings);
    }

    @Override
    public Subscription login(String vodLoginName,
                              String vodAccessCode,
                              Action0 loginSuccessful,
                              Action1<Throwable> loginFailed) {
        // The callback runs at once, with no request. Later requests depend only on the shared
        // session.
        loginSuccessful.call();
        return dummySubscription;
    }

    @Override
    public Account getAccount() {
        return tvGuideSession.getAccount();
    }

    @Override
    public boolean isSessionInitialized() {
        return tvGuideSession.isInitialized();
    }

    @Override
    public TvGuideSettingsSystem getSystemSettings() {
        return tvGuideSystemSettings;
    }

    @Override
    public TvGuideSettingsUser getUserSettings() {
        return tvGuideUserSettings;
    }

    @Override
    public Subscription changeParentCode(String oldParentCode,
                                         String newParentCode,
                                         Action0 onSuccess,
                                         Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription getLanguageSetting(Action1<String> onNext, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription setLanguageSetting(String languageCode, Action0 onSuccess, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription getStreamServerSetting(Action1<TvGuideStreamServerItem> onNext, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription setStreamServerSetting(String serverId, Action0 onSuccess, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription setStreamBitrateSetting(Integer streamBitrateKbps, Action0 onSuccess, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription getDeviceModelSetting(Action1<TvGuideDeviceModelSetting> onNext, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription setDeviceModelSetting(String modelId, Action0 onSuccess, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription getVodDirectory(Action1<VodGuideDirectory> onNext, Action1<Throwable> onError) {
        // Without an initialized session, onError runs synchronously on the caller's thread and no
        // request is made.
        if (!tvGuideSession.isInitialized()) {
            onError.call(
                    new IllegalStateException("TV Guide session isn't initialized"));
            return dummySubscription;
        }

        // Because flatMap sits upstream of retryWhen, an error field in the response is turned
        // into a DataSourceException and retried just like an I/O failure.
        return service.getVodGenres(tvGuideSession.getId())
                .flatMap(genresResponse -> {
                    MDError mdError = genresResponse.getError();
                    if (mdError != null) {
                        return Observable.error(new DataSourceException(mdError.getMessage(), mdError.getCode()));
                    } else {
                        return Observable.just(ModelMapperMoiDom.importVodGenres(genresResponse, context));
                    }
                })
                .retryWhen( observable -> RxUtils.exponentialBackoff( observable, 3, 3))
                .subscribeOn( Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }

    /**
     * Reports a non-null API error to onError and returns true, so the caller can stop before
     * onNext. Null means success.
     */
    private boolean checkError(MDError mdError, Action1<Throwable> onError) {
        if (mdError != null) {
            onError.call(new DataSourceException(mdError.getMessage(), mdError.getCode()));
            return true;
        }
        return false;
    }

    @Override
    public Subscription getVodListingPage(int providerId,
                                          int vodListingItemId,
                                          int pageNumber,
                                          int pageSize,
                                          Action1<VodGuideListingPage> onNext,
                                          Action1<Throwable> onError) {
        // Native distinction of special listings as a part of provider API
        String genreMode = null;
        Integer genreId = null;
        // Two reserved ids choose a special listing mode instead of a genre. For example, -1001
        // sends mode "best" with a null genre id, while 57 sends a null mode with genre 57.
        if (vodListingItemId == -1001) {
            genreMode= "best";
        } else if (vodListingItemId == -1002) {
            genreMode = "last";
        } else {
            genreId = vodListingItemId;
        }

        return service.getGenreVodList(tvGuideSession.getId(), genreMode, genreId, pageNumber, pageSize)
                .flatMap(vodListingPageResponse -> {
                    MDError mdError = vodListingPageResponse.getError();
                    if (mdError != null) {
                        return Observable.error(new DataSourceException(mdError.getMessage(), mdError.getCode()));
                    } else {
                        return Observable.just(
                                ModelMapperMoiDom.importVodListing(providerId, vodListingItemId, vodListingPageResponse));
                    }
                })
                .retryWhen( observable -> RxUtils.exponentialBackoff( observable, 3, 3))
                .subscribeOn( Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }

    @Override
    public boolean hasVodListingPromo() {
        return false;
    }

    @Override
    public VodGuideListingPage lastVodListingPromo() {
        return null; //stub
    }

    @Override
    public Subscription getVodListingPromo(Action1<VodGuideListingPage> onNext, Action1<Throwable> onError) {
        return null; //stub
    }

    @Override
    public Subscription searchVodListing(int providerId,
                                         int vodListingItemId,
                                         String searchQuery,
                                         Action1<VodGuideListingPage> onNext,
                                         Action1<Throwable> onError) {
        // The search sends mode "text" and passes providerId in the genre argument.
        // vodListingItemId is used only to label the mapped page.
        return service.searchGenreVodList(tvGuideSession.getId(), "text", providerId, searchQuery)
                .flatMap(vodListingPageResponse -> {
                    MDError mdError = vodListingPageResponse.getError();
                    if (mdError != null) {
                        return Observable.error(new DataSourceException(mdError.getMessage(), mdError.getCode()));
                    } else {
                        return Observable.just(
                                ModelMapperMoiDom.importVodListing(providerId, vodListingItemId, vodListingPageResponse));
                    }
                })
                .retryWhen( observable -> RxUtils.exponentialBackoff( observable, 3, 3))
                .subscribeOn( Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }

    @Override
    public Subscription getVodInfo(Long vodItemId, Action1<VodGuideListingItem> onNext, Action1<Throwable> onError) {
        // The Long id is sent as its decimal string form.
        return service.getVodInfo(tvGuideSession.getId(), String.valueOf(vodItemId))
                .flatMap(filmInfoResponse -> {
                    MDError mdError = filmInfoResponse.getError();
                    if (mdError != null) {
                        return Observable.error(new DataSourceException(mdError.getMessage(), mdError.getCode()));
                    } else {
                        return Observable.just(ModelMapperMoiDom.importVodInfo(filmInfoResponse));
                    }
                })
                .retryWhen( observable -> RxUtils.exponentialBackoff( observable, 3, 3))
                .subscribeOn( Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }

    @Override
    public Subscription getVodStreamUriByVideoId(String videoId, Action1<Stream> onNext, Action1<Throwable> onError) {
        // The error field is checked in subscribe, which comes after retryWhen, so an API error in
        // this response is not retried and goes straight to onError.
        return service.getVodStreamUrl(tvGuideSession.getId(), Long.valueOf(videoId), "hls", "index")
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .subscribeOn( Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vodStreamUrlResponse -> {
                    if (checkError(vodStreamUrlResponse.getError(), onError)) return;
                    onNext.call(
                            new Stream(
                                    vodStreamUrlResponse.getUrl(),
                                    null));
                }, onError);
    }



    /**
     * Get Uri for a specified VOD guide item (i.e. a movie or
     * a specific episode in a TV series)
     *
     * WARNING: this is done in 2 stages
     *          1st resolve videoId for moiDom VOD item id
     *          2nd resolve streamingUrl for resolved videoId
     * @param vodItemId VOD item id, its first video is streamed
     */
    @Override
    public Subscription getVodStreamUriByVodId(Long vodItemId, Action1<Stream> onNext, Action1<Throwable> onError) {
        // Two chained requests, with the first video of the item's film used for the second. An
        // error field in the info response, or an empty video list whose get(0) throws inside
        // flatMap, goes through the retry.
        return service // resolve video id full vodItem object
                .getVodInfo(tvGuideSession.getId(), String.valueOf(vodItemId))
                .flatMap(vodInfo -> { // resolve vodStreamUrl for videoId
                    MDError mdError = vodInfo.getError();
                    if (mdError != null) {
                        return Observable.error(new DataSourceException(mdError.getMessage(), mdError.getCode()));
                    }
                    return service.getVodStreamUrl(tvGuideSession.getId(),
                                vodInfo.getFilm().getVideos().get(0).getId(),
                                "hls",
                                "index"
                        );
                })
                .retryWhen( observable -> RxUtils.exponentialBackoff( observable, 3, 3))
                .subscribeOn( Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vodStreamUrlResponse -> {
                    // An error field in the stream-URL response is checked after the retry, so it
                    // reaches onError without another attempt.
                    if (checkError(vodStreamUrlResponse.getError(), onError)) return;
                    onNext.call(
                            new Stream( vodStreamUrlResponse.getUrl(),
                                        null ));
                }, onError);


    }

    @Override
    public String getLicenseServerURL(){
        return null;
    }

    @Override
    public String getBaseServiceUrl() {
        // Always this fixed address, even when a different base URL is stored under the Hawk key.
        return "https://api.provider.example/api/json/";
    }

    private String getRestServiceApiBaseUrl() {
        // A URL stored under the shared key takes priority over the default.
        String serviceBaseUrl = Hawk.get(TvDataContract.STORE_KEY_REST_API_SERVICE_URL, null);
        // On first use the default is both returned and saved, so later reads find the stored
        // value.
        if (serviceBaseUrl == null) {
            serviceBaseUrl = "https://api.provider.example/api/json/";
            Hawk.put(TvDataContract.STORE_KEY_REST_API_SERVICE_URL, "https://api.provider.example/api/json/");
        }
        return serviceBaseUrl;
    }

    /**
     * Rebuilds the service with the same Gson, logging setting and interceptor as the constructor,
     * but with the base URL now read from storage.
     */
    @Override
    public void resetRestServiceApiBaseUrl() {
        // Rebuild the service with the current base url
        RetrofitServiceBuilder<RestServiceMoiDom> serviceBuilder = new RetrofitServiceBuilder<>(RestServiceMoiDom.class,
                getRestServiceApiBaseUrl());
        serviceBuilder
                .setGson(gsonWorker)
                .enableLogging(false);
        serviceBuilder.addInterceptors(new ExpiredSessionInterceptorMoiDom(() -> DataSourceMoiDomVod.this.getNewSessionId()));
        service = serviceBuilder.build();
    }

    @Override
    public boolean hasPlaybackBitrateOptions() {
        return false;
    }

    @Override
    public boolean hasSeekWithRestartFeature() {
        return false;
    }

    @Override
    public TracksPresenter getAudioTracksPresenter(ExomediaVideoAdapter videoAdapter) {
        return null;
    }

    @Override
    public TracksPresenter getCaptionTracksPresenter(ExomediaVideoAdapter videoAdapter) {
        return null;
    }

    @Override
    public boolean collectsWatchingStats() {
        return false;
    }

    @Override
    public void reportOnVideoWatchingStart(String sessionId, String videoId){ }

    @Override
    public void reportOnVideoWatchingHeartBeat(String sessionId, String videoId){ }

    @Override
    public boolean hasFeature(VideoStreamingService.Feature requiredFeature) {
        // VOD, VOD search, archive, time shift and subtitle-track disabling are always reported as
        // supported. EXTRA_VOD depends on the system settings' supported features, and every other
        // feature gives false.
        switch (requiredFeature) {
            case VOD:
                return true;
            case EXTRA_VOD:
                return tvGuideSystemSettings.getSupportedFeatures().contains(VideoStreamingService.Feature.EXTRA_VOD);
            case VOD_SEARCH:
                return true;
            case TV_ARCHIVE:
            case TV_TIME_SHIFT:
                return true;
            case MAY_DISABLE_SOME_SUBTITLE_TRACKS:
                return true;
            default:
                return false;
        }
    }

}
