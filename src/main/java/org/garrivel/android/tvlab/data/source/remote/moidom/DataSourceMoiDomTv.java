/*
 * Implements the TV data contract on top of a JSON REST service. A Retrofit client built in the
 * constructor carries the session-bound calls, and a second client with its own fixed base URL
 * serves the free-trial requests. Login chains three requests (authentication, channel list,
 * category groups) and stores the session, settings and guide data in shared objects taken from
 * the app component. The raw channel and group responses are persisted with Hawk, so the next
 * construction can rebuild the guide before any network call. Asynchronous methods run their
 * request on a new thread, deliver callbacks on the Android main thread and return the RxJava
 * Subscription, or a dummy one when the answer comes from memory; synchronous overloads read only
 * what earlier asynchronous calls cached in the TvGuide.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.Const;
import org.garrivel.android.tvlab.data.contract.DataSourceError;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.exception.DataSourceException;
import org.garrivel.android.tvlab.data.exception.FeatureNotAvailableException;
import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.data.source.remote.model.upgrading.VersionResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.channels.MDChannelListResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpgResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDError;
import org.garrivel.android.tvlab.data.source.remote.moidom.group.MDGetGroupsResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.login.MDContact;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDGetDeviceModelResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDGetLanguageResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDGetStreamServerResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDStreamServerItem;
import org.garrivel.android.tvlab.data.source.remote.moidom.trial.request.request.MDTrialRequest;
import org.garrivel.android.tvlab.data.source.remote.moidom.update.MDApplicationUpgradeResponse;
import org.garrivel.android.tvlab.domain.model.ServiceContact;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitServiceBuilder;
import org.garrivel.android.tvlab.framework.rx.RxUtils;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.weekdays.model.WeekDayRange;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

/**
 * Provides access to MoiDom TV services and cached data.
 * <p>
 * TODO: mechanism of logging off by the server should be implemented
 * TODO: add step to logout - delete comlete SessionStorage on logout
 * TODO: optimize fetching of schedules in background
 */
public class DataSourceMoiDomTv implements TvDataContract {

    public static final String TAG = "DataSourceMoiDomTv";
    /**
     * Returned unchanged by getCategoryIconResourceNamePrefix, which lets callers build icon
     * resource names from it.
     */
    private static final String CATEGORY_ICON_RESOURCE_NAME_PREFIX = "ic_tv_categories_telecola_02";

    /**
     * Pairs of category ID and category icon used for the predefined categories order.
     */
    private final int[] categoriesIconsDef = new int[]{
            1, 1,
            10, 2,
            3, 6,
            2, 10,
            6, 3,
            4, 4,
            7, 5,
            9, 7,
            14, 8,
            5, 9,
            11, 11,
            12, 12,
            13, 13,
            15, 14,
            16, 17
    };
    private static final int DEFAULT_BROWSING_WEEKS_LIMIT = 4;
    private final Context context;
    private final Gson gsonWorker;
    private RestServiceMoiDom service;
    private RestServiceTrialSubscription trialService;
    /**
     * Parallel arrays: categoriesOrder[i] is a category ID and categoriesIcons[i] is the icon
     * number paired with it in categoriesIconsDef. Both stay null until getCategoriesOrder or
     * getCategoriesIcons is first called, are then built together by setCategoriesOrderAndIcons,
     * and are reused on every later call.
     */
    private int[] categoriesIcons;
    private long[] categoriesOrder;
    /**
     * Formats the day sent to the schedule endpoint as two-digit day, month and year with no
     * separators. SimpleDateFormat instances are not thread-safe; here format runs on the caller's
     * thread while the request is being built, not inside the background pipeline.
     */
    private SimpleDateFormat DATE_FORMAT_PROGRAM_DAY = new SimpleDateFormat("ddMMyy", Locale.US);
    /**
     * The session, both settings objects and the guide come from the app component in the
     * constructor. This class fills and saves them but does not create them, so whoever else holds
     * them sees the same data.
     */
    private TvGuideSession tvGuideSession;
    private TvGuideSettingsSystem tvGuideSystemSettings;
    private TvGuideSettingsUser tvGuideUserSettings;
    /**
     * In-memory guide with channels, categories, favourites, contacts, cached day schedules and
     * cached stream URIs. Most synchronous getters below return null or false when it is null.
     */
    private TvGuide tvGuide;
    /**
     * Returned by methods that answer synchronously or make no request, so callers always get a
     * Subscription they can unsubscribe.
     */
    private Subscription dummySubscription = Utils.createDummySubscription();
    /**
     * Built once in the constructor and sent with every channel and schedule request, so a later
     * change of the device time zone is not reflected until a new instance is created.
     */
    private String timeZoneQueryParameter;

    public DataSourceMoiDomTv(Context context, Gson gsonWorker) {
        this.context = context;
        this.tvGuideSession = App.getComponent().tvGuideSession();
        this.tvGuideSystemSettings = App.getComponent().tvGuideSettingsSystem();
        this.tvGuideUserSettings = App.getComponent().tvGuideSettingsUser();
        this.tvGuide = App.getComponent().tvGuide();
        this.timeZoneQueryParameter = getTimeZoneQueryParameter();
        this.gsonWorker = gsonWorker;

        // The base URL is read from Hawk when one was stored earlier; otherwise the built-in
        // default is used and stored. The interceptor receives getNewSessionId as a callback into
        // this instance, which goes through DataSourceMoiDomUtils with the current service and
        // session.
        final RetrofitServiceBuilder<RestServiceMoiDom> serviceBuilder = new RetrofitServiceBuilder<>(RestServiceMoiDom.class, getRestServiceApiBaseUrl());
        serviceBuilder
                .setGson(gsonWorker)
                .addInterceptors(new ExpiredSessionInterceptorMoiDom(this::getNewSessionId));
        service = serviceBuilder.build();

        // TODO: Make service base URL configurable
        final String baseUrlTrialSubService = "https://tvservice.example/api/";
        // The trial client gets the same Gson but no session interceptor, and
        // resetRestServiceApiBaseUrl never rebuilds it, so its fixed base URL stays in effect for
        // the life of this instance.
        final RetrofitServiceBuilder<RestServiceTrialSubscription> trialServiceBuilder = new RetrofitServiceBuilder<>(RestServiceTrialSubscription.class, baseUrlTrialSubService);
        trialServiceBuilder.setGson(gsonWorker);
        trialService = trialServiceBuilder.build();

        // Load previous session cache in order to speed up the data checking and TV data browsing
        final MDChannelListResponse mdChannelListResponse = Hawk.get(MDChannelListResponse.class.getCanonicalName());
        // The guide is rebuilt from the last persisted responses before any network call. Groups
        // are read only after an error-free channel list was restored, so a cached groups response
        // on its own is ignored.
        if (mdChannelListResponse != null && mdChannelListResponse.getError() == null) {
            ModelMapperMoiDom.importTvGuide(tvGuide, mdChannelListResponse);
            final MDGetGroupsResponse mdGetGroupsResponse = Hawk.get(MDGetGroupsResponse.class.getCanonicalName());
            if (mdGetGroupsResponse != null && mdGetGroupsResponse.getError() == null) {
                ModelMapperMoiDom.updateTvCategories(tvGuide, mdGetGroupsResponse, doesServerProvideCategoriesIcons());
            }
        }
    }

    /**
     * Builds a sign, a two-digit hour and a fixed "00" minute part from the device's current
     * offset. For example, UTC+3 gives 10800000 ms, which divides down to 3 and yields "+0300";
     * UTC-5 yields "-0500" and UTC+10 yields "+1000".
     */
    private String getTimeZoneQueryParameter() {
        // Integer division truncates toward zero, so an offset of 5 h 30 min (19800000 ms) becomes
        // 5 and the half hour is dropped, giving "+0500".
        final long offsetHours = DateTimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;
        final StringBuilder timeZoneQueryBuilder = new StringBuilder();
        // Only a strictly positive offset gets "+", so a zero offset produces "-0000".
        timeZoneQueryBuilder.append(offsetHours > 0 ? "+" : "-");
        int offsetHoursAbsInt = (int) Math.abs(offsetHours);
        if (offsetHoursAbsInt < 10) timeZoneQueryBuilder.append(0);
        timeZoneQueryBuilder.append(offsetHoursAbsInt);
        timeZoneQueryBuilder.append("00");    // minutes (two characters)
        return timeZoneQueryBuilder.toString();
    }

    /**
     * Logs in, obtaining a SessionId to be used in further requests for server access, and loads
     * the channels and the categories.
     *
     * @param login       user login
     * @param accessCode  user password (access code)
     * @param onSuccess   operation success call callback
     * @param onFailure   operation error call callback
     * @see Subscription
     */
    @Override
    public Subscription login(String login, String accessCode, Action0 onSuccess, Action1<Throwable> onFailure) {
        // The request carries the fixed values "all" and "android", the app version code, the SDK
        // level, the stored device serial (or "UNKNOWN"), a MAC address, the device model name and
        // the manufacturer. retryWhen resubscribes to the whole chain, so a failure while loading
        // groups repeats the login and channel requests too.
        Subscription subscription = service.login(login, accessCode, "all", "android", BuildConfig.VERSION_CODE, Build.VERSION.SDK_INT,
                Hawk.get(Const.STORAGE_KEY_DEVICE_SERIAL, "UNKNOWN"),
                Utils.getNonEmptyMacAddress(),
                DataSourceMoiDomUtils.getDeviceModelName(tvGuideSystemSettings),
                Build.MANUFACTURER)
                .flatMap(loginResponse -> {
                    // A server-side error fails the chain before anything is stored, so the
                    // previous session and settings stay untouched.
                    if (loginResponse.getError() != null)
                        return Observable.error(dse(loginResponse.getError()));
                    // The new session ID is set and saved before the next step because the channel
                    // request reads it back through tvGuideSession.getId().
                    tvGuideSession
                            .setSessionId(loginResponse.getSid())
                            .loginName(loginResponse.getAccount().getLogin())
                            .accessCode(accessCode)
                            .account(ModelMapperMoiDom.importAccount(loginResponse.getAccount()));
                    tvGuideSession.save();
                    // Server and user settings are taken from the same login response and each is
                    // saved right after import.
                    ModelMapperMoiDom.importServerSettings(tvGuideSystemSettings, loginResponse);
                    tvGuideSystemSettings.save();
                    ModelMapperMoiDom.importUserSettings(tvGuideUserSettings, loginResponse);
                    tvGuideUserSettings.save();
                    // The contact block is optional in the login response; when present it is
                    // added to the guide with the fixed role "Dealer".
                    MDContact mdContact = loginResponse.getContact();
                    if (mdContact != null)
                        tvGuide.addContact(new ServiceContact(mdContact.getName(), "Dealer", mdContact.getAddress(),
                                mdContact.getEmail(), mdContact.getPhone()));
                    // The same channel-list request, with "playmobile", the build type and
                    // version, the time-zone parameter and two null arguments, is also used by
                    // updateAllChannels and setTimeShiftSettingHours.
                    return service.getAllChannels(tvGuideSession.getId(), "playmobile",
                            DataSourceMoiDomUtils.getBuildTypeAndVersionCode(),
                            timeZoneQueryParameter, null, null);
                })
                .flatMap(mdChannelListResponse -> {
                    if (mdChannelListResponse.getError() != null)
                        return Observable.error(dse(mdChannelListResponse.getError()));
                    else {
                        // The response is imported and then persisted under its class name, which
                        // is the key the constructor reads back on the next start.
                        ModelMapperMoiDom.importTvGuide(tvGuide, mdChannelListResponse);
                        Hawk.put(MDChannelListResponse.class.getCanonicalName(), mdChannelListResponse);
                    }
                    return service.getGroups(tvGuideSession.getId());
                })
                .flatMap(mdGetGroupsResponse -> {
                    if (mdGetGroupsResponse.getError() != null)
                        return Observable.error(dse(mdGetGroupsResponse.getError()));
                    else {
                        // doesServerProvideCategoriesIcons() is false in this class, so categories
                        // are always imported without server-side icons.
                        ModelMapperMoiDom.updateTvCategories(tvGuide, mdGetGroupsResponse, doesServerProvideCategoriesIcons());
                        Hawk.put(MDGetGroupsResponse.class.getCanonicalName(), mdGetGroupsResponse);
                    }
                    // Emits a single null only to complete the stream; toCompletable then drops
                    // the item, so onSuccess gets no data and callers read the guide afterwards.
                    return Observable.just(null);
                })
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .toCompletable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
        return subscription;
    }

    /**
     * Reads the service field at call time, so after resetRestServiceApiBaseUrl the interceptor
     * renews the session through the rebuilt client.
     */
    private String getNewSessionId() {
        return DataSourceMoiDomUtils.getNewSessionId(service, tvGuideSession, tvGuideSystemSettings);
    }

    @Override
    public Account getAccount() {
        return tvGuideSession.getAccount();
    }

    @Override
    public boolean isSessionInitialized() {
        // Both fields are assigned from the app component in the constructor, so this is false
        // only if the component handed back null.
        return tvGuideSession != null && tvGuide != null;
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
     * Splits the flat pair table into the two arrays: 15 pairs give arrays of length 15, and the
     * pair (10, 2) becomes categoriesOrder[1] = 10 and categoriesIcons[1] = 2.
     */
    private void setPredefinedCategoriesOrderAndIcons() {
        categoriesOrder = new long[categoriesIconsDef.length / 2];
        categoriesIcons = new int[categoriesIconsDef.length / 2];
        int k = 0;
        for (int i = 0; i < categoriesIconsDef.length; i += 2) {
            categoriesOrder[k] = categoriesIconsDef[i];
            categoriesIcons[k++] = categoriesIconsDef[i + 1];
        }
    }

    /**
     * Keeps the guide's own category order and looks up an icon for each ID in the pair table. For
     * example, an order of [3, 8] gives icons [6, 0], because 3 is paired with 6 while 8 is not in
     * the table and keeps the array's default 0.
     */
    private void setNaturalCategoriesOrderAndIcons() {
        categoriesOrder = tvGuide.getNaturalCategoriesOrder();
        // The capacity is only a size hint; the map holds every pair from categoriesIconsDef,
        // whatever categories the guide has.
        LongSparseArray<Integer> resIdsMap = new LongSparseArray<>(categoriesOrder.length);
        for (int i = 0; i < categoriesIconsDef.length; i += 2) {
            resIdsMap.put(categoriesIconsDef[i], categoriesIconsDef[i + 1]);
        }
        Integer iconResId;
        categoriesIcons = new int[categoriesOrder.length];
        for (int i = 0; i < categoriesOrder.length; i++) {
            iconResId = resIdsMap.get(categoriesOrder[i]);
            if (iconResId != null)
                categoriesIcons[i] = iconResId.intValue();
        }
    }

    /**
     * isNaturalCategoriesOrder returns true in this class, so the guide's order is used; the
     * predefined table order applies only if that method is overridden.
     */
    private void setCategoriesOrderAndIcons() {
        if (isNaturalCategoriesOrder())
            setNaturalCategoriesOrderAndIcons();
        else
            setPredefinedCategoriesOrderAndIcons();
    }

    @Override
    public Subscription getCategories(Action1<List<TvGuideCategory>> onSuccess, Action1<Throwable> onFailure) {
        // Unlike login, a server error inside the response is not retried; isError reports it to
        // onFailure, while transport errors are retried before reaching onFailure.
        return service.getGroups(tvGuideSession.getId())
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (isError(response.getError(), onFailure))
                        return;
                    // Categories are updated and persisted before the callback, so onSuccess
                    // receives the guide's list after this import.
                    ModelMapperMoiDom.updateTvCategories(tvGuide, response, doesServerProvideCategoriesIcons());
                    Hawk.put(MDGetGroupsResponse.class.getCanonicalName(), response);
                    onSuccess.call(tvGuide.getCategories());
                }, onFailure);
    }

    @Override
    public List<TvGuideCategory> getCategories() {
        return tvGuide == null ? null : tvGuide.getCategories();
    }

    @Override
    public TvGuideCategory getCategoryById(long categoryId) {
        return tvGuide == null ? null : tvGuide.getCategoryById(categoryId);
    }

    /**
     * Built on first use and not rebuilt later, so categories imported afterwards do not change
     * the returned order or icons.
     */
    @Override
    public long[] getCategoriesOrder() {
        if (categoriesOrder == null)
            setCategoriesOrderAndIcons();
        return categoriesOrder;
    }

    @Override
    public int[] getCategoriesIcons() {
        if (categoriesIcons == null)
            setCategoriesOrderAndIcons();
        return categoriesIcons;
    }

    @Override
    public Subscription updateAllChannels(Action0 onSuccess, Action1<Throwable> onFailure) {
        // Loads groups first and channels second, the reverse of login. Each response is checked
        // for an error, and any error ends the chain at onFailure without a retry.
        return service.getGroups(tvGuideSession.getId())
                .flatMap(response -> {
                    if (response.getError() != null)
                        return Observable.error(dse(response.getError()));
                    else {
                        ModelMapperMoiDom.updateTvCategories(tvGuide, response, doesServerProvideCategoriesIcons());
                        Hawk.put(MDGetGroupsResponse.class.getCanonicalName(), response);
                    }
                    return service.getAllChannels(tvGuideSession.getId(), "playmobile",
                            DataSourceMoiDomUtils.getBuildTypeAndVersionCode(),
                            timeZoneQueryParameter, null, null);
                })
                .flatMap(response -> {
                    // When the guide is null the channel list is neither imported nor persisted,
                    // yet the stream still completes and onSuccess runs.
                    if (response.getError() != null)
                        return Observable.error(dse(response.getError()));
                    else if (tvGuide != null) {
                        ModelMapperMoiDom.importTvGuide(tvGuide, response);
                        Hawk.put(MDChannelListResponse.class.getCanonicalName(), response);
                    }
                    return Observable.just(null);
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable -> {
                    onSuccess.call();
                }, onFailure);
    }

    @Override
    public Subscription getCategoryChannels(long categoryId, Action1<List<TvGuideChannel>> onSuccess, Action1<Throwable> onFailure) {
        // Answers on the caller's thread from memory, calling exactly one callback before
        // returning the dummy subscription.
        if (tvGuide == null) {
            onFailure.call(new DataSourceException(context, R.string.error_login_or_data_access));
            return dummySubscription;
        }
        onSuccess.call(tvGuide.getCategoryChannels(categoryId));
        return dummySubscription;
    }

    @Override
    public List<TvGuideChannel> getCategoryChannels(long categoryId) {
        return tvGuide == null
                ? null
                : tvGuide.getCategoryChannels(categoryId);
    }

    @Override
    public TvGuideChannel getChannelById(Long channelId) {
        return tvGuide == null ? null : tvGuide.getChannelById(channelId);
    }

    @Override
    public TvGuideChannel getChannelByNumber(long channelNumber) {
        return tvGuide == null ? null : tvGuide.getChannelByNumber(channelNumber);
    }

    @Override
    public List<TvGuideChannel> searchChannelsByPattern(String pattern) {
        return tvGuide == null ? null : tvGuide.searchChannels(pattern);
    }

    @Override
    public void addFavoriteChannel(long channelId) {
        if (tvGuide != null)
            tvGuide.addFavoriteChannel(channelId);
    }

    @Override
    public void removeFavoriteChannel(long channelId) {
        if (tvGuide != null)
            tvGuide.removeFavoriteChannel(channelId);
    }

    @Override
    public boolean toggleFavoriteChannel(long channelId) {
        // Returns false when there is no guide; otherwise it returns whatever
        // toggleFavoriteChannel on the guide reports.
        return tvGuide != null && tvGuide.toggleFavoriteChannel(channelId);
    }

    @Override
    public boolean isFavoriteChannel(long channelId) {
        return tvGuide != null && tvGuide.isFavoriteChannel(channelId);
    }

    @Override
    public void clearFavoriteChannels() {
        if (tvGuide != null)
            tvGuide.clearFavoriteChannels();
    }

    @Override
    public Subscription getTodaySchedule(long channelId, final Action1<TvGuideDaySchedule> onSuccess, Action1<Throwable> onFailure) {
        // Check if channel data has been already obtained.
        if (tvGuide == null)
            return dummySubscription;
        // TODO: The current date should be taken from SntpClient to protect from changing system time.
        final LocalDate date = getCurrentDate();
        // TODO: Use channel.getCurrentProgram after 'get_epg' API method is called with a non null program_ID
        // TODO: It is just dummy solution
        TvGuideChannel channel = tvGuide.getChannelById(channelId);
        // A channel whose current program is titled "NO EPG" gets an empty schedule built locally
        // for today, without a request. It is cached and passed to onSuccess synchronously on the
        // caller's thread.
        if (channel != null
                && channel.getCurrentProgram() != null
                && "NO EPG".equals(channel.getCurrentProgram().getTitle())) {
            final TvGuideDaySchedule mockDaySchedule = new TvGuideDaySchedule(channelId, getCurrentDate(), 0, null);
            // The schedule is immediately provided to client from the cache without asking service.
            tvGuide.cacheSchedule(mockDaySchedule);
            onSuccess.call(mockDaySchedule);
            return dummySubscription;
        }
        // Without a guide the method returns before this point and neither callback ever runs. The
        // channel ID is sent as text and the day is formatted with DATE_FORMAT_PROGRAM_DAY; the 0
        // argument is passed unchanged to getChannelSchedule.
        return service.getChannelSchedule(tvGuideSession.getId(), timeZoneQueryParameter, 0, String.valueOf(channelId), DATE_FORMAT_PROGRAM_DAY.format(date.toDate()))
                .flatMap(responseStream -> {
                    MDEpgResponse mdEpgResponse;
                    try {
                        // The body is read as a string and parsed manually. Only a read failure is
                        // mapped to a DataSourceException here; malformed JSON makes Gson throw an
                        // unchecked exception, which RxJava turns into an error that the retry
                        // logic treats like any other.
                        mdEpgResponse = gsonWorker.fromJson(responseStream.string(), MDEpgResponse.class);
                    } catch (IOException e) {
                        return Observable.error(new DataSourceException(context, R.string.error_message_getting_current_program));
                    }
                    // The schedule is built for the requested day and shifted by the user's
                    // selected time-shift hours. It is cached before it is emitted, so the
                    // synchronous getTodaySchedule finds it once onSuccess runs.
                    TvGuideDaySchedule epg = ModelMapperMoiDom.importTvGuideSchedule(channelId,
                            date.toDateTime((LocalTime) null).getMillis(),
                            tvGuideUserSettings.getSelectedTimeShiftHours(),
                            mdEpgResponse);
                    // The freshly generated weekDayProgram is put into the cache.
                    tvGuide.cacheSchedule(epg);
                    return Observable.just(epg);
                })
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
    }

    @Override
    public Subscription getSchedule(long channelId, LocalDate date, final Action1<TvGuideDaySchedule> onSuccess, Action1<Throwable> onFailure) {
        // Same flow as getTodaySchedule but for any date, with no retry on failure and with the
        // guide used without a null check.
        TvGuideChannel channel = tvGuide.getChannelById(channelId);
        TvGuideProgram currentProgram = channel != null ? channel.getCurrentProgram() : null;
        if (currentProgram != null && "NO EPG".equals(currentProgram.getTitle())) {
            final TvGuideDaySchedule mockDaySchedule = new TvGuideDaySchedule(channelId, date, 0, null);
            // The schedule is immediately provided to client-code from the cache without asking the service.
            tvGuide.cacheSchedule(mockDaySchedule);
            onSuccess.call(mockDaySchedule);
            return dummySubscription;
        }
        return service.getChannelSchedule(tvGuideSession.getId(), timeZoneQueryParameter, 0, String.valueOf(channelId), DATE_FORMAT_PROGRAM_DAY.format(date.toDate()))
                .flatMap(responseStream -> {
                    MDEpgResponse mdEpgResponse = null;
                    try {
                        mdEpgResponse = gsonWorker.fromJson(responseStream.string(), MDEpgResponse.class);
                    } catch (IOException e) {
                        return Observable.error(new DataSourceException(context, R.string.error_message_getting_current_program));
                    }
                    TvGuideDaySchedule epg = ModelMapperMoiDom.importTvGuideSchedule(channelId, date.toDateTime((LocalTime) null).getMillis(),
                            tvGuideUserSettings.getSelectedTimeShiftHours(), mdEpgResponse);
                    // The freshly generated weekDayProgram is put into the cache.
                    tvGuide.cacheSchedule(epg);
                    return Observable.just(epg);
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
    }

    @Override
    public TvGuideDaySchedule getTodaySchedule(long channelId) {
        // Reads only the cache and returns null until an asynchronous schedule request for today
        // has succeeded for this channel.
        return tvGuide.getCachedSchedule(channelId, getCurrentDate());
    }

    @Override
    public TvGuideDaySchedule getSchedule(long channelId, LocalDate date) {
        return tvGuide.getCachedSchedule(channelId, date);
    }

    @Override
    public Subscription getCurrentProgram(long channelId, Action1<TvGuideProgram> onSuccess, Action1<Throwable> onFailure) {
        // Delegates to getTodaySchedule and extracts the current program when the schedule
        // arrives, so a null guide means neither callback runs.
        return getTodaySchedule(channelId, schedule -> onSuccess.call(schedule.getCurrentProgram()), onFailure);
    }

    @Override
    public TvGuideProgram getCurrentProgram(long channelId) {
        if (tvGuide == null) return null;
        TvGuideDaySchedule daySchedule = tvGuide.getCachedSchedule(channelId, getCurrentDate());
        return daySchedule == null ? null : daySchedule.getCurrentProgram();
    }

    @Override
    public Subscription getProgram(long channelId, LocalDateTime dateTime, Action1<TvGuideProgram> onSuccess, Action1<Throwable> onFailure) {
        // Fetches the whole day containing dateTime and then picks the program at that time, so
        // every lookup costs one day request.
        return getSchedule(channelId, dateTime.toLocalDate(), schedule -> onSuccess.call(schedule.getProgramAtTime(dateTime)), onFailure);
    }

    @Override
    public TvGuideProgram getProgram(long channelId, LocalDateTime dateTime) {
        if (tvGuide == null) return null;
        TvGuideDaySchedule daySchedule = tvGuide.getCachedSchedule(channelId, dateTime.toLocalDate());
        return daySchedule == null ? null : daySchedule.getProgramAtTime(dateTime);
    }

    @Override
    public Subscription searchProgramsByExample(TvGuideProgram example, LocalDate startDate, LocalDate endDate, Action1<List<TvGuideProgram>> onNext, Action1<Throwable> onError) {
        // Turns the example into its title and delegates, which throws
        // FeatureNotAvailableException on the calling thread; no callback runs.
        return searchProgramsByPattern(example.getChannelId(), getSearchPatternByExample(example), startDate, endDate, onNext, onError);
    }

    //TODO: Add 'get_epg_by_query' API method call to obtain search results
    @Override
    public Subscription searchProgramsByPattern(long channelId, String pattern, LocalDate startDate, LocalDate endDate, Action1<List<TvGuideProgram>> onSuccess, Action1<Throwable> onFailure) {
        throw new FeatureNotAvailableException();
    }

    @Override
    public List<TvGuideProgram> searchProgramsByExample(TvGuideProgram example, LocalDate startDate, LocalDate endDate) {
        throw new FeatureNotAvailableException();
    }

    @Override
    public String getSearchPatternByExample(TvGuideProgram example) {
        return example.getTitle();
    }

    @Override
    public Subscription getArchivedProgramVideoStreamUri(long channelId, long timeStart, String protectCode, Action1<Uri> onSuccess, Action1<Throwable> onFailure) {
        // The channel ID is sent as text along with "hls", "1", the program start time and the
        // optional protect code, which is null when the shorter overload is used.
        Subscription subscription = service.getArchiveVideoStreamUrl(tvGuideSession.getId(),
                String.valueOf(channelId), "hls", "1", timeStart, protectCode)
                .flatMap(mdVideoStreamUrlResponse -> {
                    // A server error takes precedence over the URL checks, and the literal URL
                    // value "protected" becomes a CHANNEL_PROTECTED error carrying a localized
                    // message.
                    if (mdVideoStreamUrlResponse.getError() != null)
                        return Observable.error(dse(mdVideoStreamUrlResponse.getError()));
                        // A protected channel is reported by the "protected" URL value.
                    else if (mdVideoStreamUrlResponse.getUrl().equals("protected"))
                        return Observable.error(new DataSourceException(context.getString(R.string.error_channel_protected),
                                DataSourceError.CHANNEL_PROTECTED.code()));
                    // Every occurrence of the substring "http/ts" in the returned URL is replaced
                    // by "http" before parsing.
                    Uri uri = Uri.parse(mdVideoStreamUrlResponse.getUrl().replace("http/ts", "http"));
                    // put the freshly obtained data into the cache
                    tvGuide.cacheVideoStreamUri(channelId, timeStart, uri);
                    return Observable.just(uri);
                })
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
        return subscription;
    }

    @Override
    public Subscription getArchivedProgramVideoStreamUri(long channelId, long timeStart, Action1<Uri> onSuccess, Action1<Throwable> onFailure) {
        return getArchivedProgramVideoStreamUri(channelId, timeStart, null, onSuccess, onFailure);
    }

    @Override
    public Uri getArchivedProgramVideoStreamUri(long channelId, long timeStart) {
        return tvGuide == null ? null : tvGuide.getCachedVideoStreamUri(channelId, timeStart);
    }

    @Override
    public Subscription getLiveProgramVideoStreamUri(long channelId, String protectCode, Action1<Uri> onSuccess, Action1<Throwable> onFailure) {
        // Same flow as the archive variant, except that no start time is sent and the URI is
        // cached with start time 0, the slot that getLiveProgramVideoStreamUri(long) reads.
        Subscription subscription = service.getLiveVideoStreamUrl(tvGuideSession.getId(), String.valueOf(channelId), "hls", protectCode)
                .flatMap(mdVideoStreamUrlResponse -> {
                    if (mdVideoStreamUrlResponse.getError() != null)
                        return Observable.error(dse(mdVideoStreamUrlResponse.getError()));
                        // A protected channel is reported by the "protected" URL value.
                    else if (mdVideoStreamUrlResponse.getUrl().equals("protected"))
                        return Observable.error(new DataSourceException(context.getString(R.string.error_channel_protected),
                                DataSourceError.CHANNEL_PROTECTED.code()));
                    Uri uri = Uri.parse(mdVideoStreamUrlResponse.getUrl().replace("http/ts", "http"));
                    // put the freshly obtained data into the cache
                    tvGuide.cacheVideoStreamUri(channelId, 0, uri);
                    return Observable.just(uri);
                })
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
        return subscription;
    }

    @Override
    public Subscription getLiveProgramVideoStreamUri(long channelId, Action1<Uri> onSuccess, Action1<Throwable> onFailure) {
        return getLiveProgramVideoStreamUri(channelId, null, onSuccess, onFailure);
    }

    @Override
    public Uri getLiveProgramVideoStreamUri(long channelId) {
        return tvGuide == null ? null : tvGuide.getCachedVideoStreamUri(channelId);
    }

    private String getRestServiceApiBaseUrl() {
        // A URL stored in Hawk always wins over getBaseServiceUrl, which is consulted and
        // persisted only when nothing is stored yet.
        String baseUrl = Hawk.get(STORE_KEY_REST_API_SERVICE_URL, null);
        if (baseUrl == null) {
            baseUrl = getBaseServiceUrl();
            Hawk.put(STORE_KEY_REST_API_SERVICE_URL, baseUrl);
        }
        return baseUrl;
    }

    @Override
    public void resetRestServiceApiBaseUrl() {
        // Rebuilds only the session-bound client from the stored URL with the same Gson and
        // interceptor; the trial client and subscriptions already running keep their old clients.
        final RetrofitServiceBuilder<RestServiceMoiDom> serviceBuilder = new RetrofitServiceBuilder<>(RestServiceMoiDom.class, getRestServiceApiBaseUrl());
        serviceBuilder
                .setGson(gsonWorker)
                .addInterceptors(new ExpiredSessionInterceptorMoiDom(this::getNewSessionId));
        this.service = serviceBuilder.build();
    }

    @Override
    public Subscription changeParentCode(String oldCode, String newCode, Action0 onSuccess, Action1<Throwable> onFailure) {
        // The new code is passed three times beside the old one, in the argument order
        // RestServiceMoiDom.setProtectionCode declares; the server's error field decides between
        // onFailure and onSuccess.
        return service.setProtectionCode(tvGuideSession.getId(), "pcode", newCode, oldCode, newCode, newCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (isError(response.getError(), onFailure))
                        return;
                    onSuccess.call();
                }, onFailure);
    }

    @Override
    public Subscription getLanguageSetting(Action1<String> onSuccess, Action1<Throwable> onFailure) {
        // Parses the raw body, lets updateLanguageSettings copy it into the system settings, and
        // then emits the language value, or null when the response has no language block.
        return service.getSetting(tvGuideSession.getId(), "language")
                .flatMap(responseStream -> {
                    MDGetLanguageResponse response;
                    try {
                        response = gsonWorker.fromJson(responseStream.string(), MDGetLanguageResponse.class);
                    } catch (IOException e) {
                        return Observable.error(new Throwable("getDeviceModelSetting response parsing error"));
                    }
                    ModelMapperMoiDom.updateLanguageSettings(response, tvGuideSystemSettings);
                    return Observable.just(
                            response.getLanguageSettings() != null
                                    ? response.getLanguageSettings().getLanguageSettingValue()
                                    : null);
                })
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
    }

    @Override
    public Subscription setLanguageSetting(String language, Action0 onSuccess, Action1<Throwable> onFailure) {
        // After the server accepts the language, the groups are fetched again and re-imported and
        // persisted. A retry resubscribes from the start and therefore resends the setting as
        // well.
        return service.setSetting(tvGuideSession.getId(), "language", language)
                .flatMap(baseResponse -> {
                    if (baseResponse.getError() != null)
                        return Observable.error(dse(baseResponse.getError()));
                    return service.getGroups(tvGuideSession.getId());
                })
                .flatMap(response -> {
                    if (response.getError() != null)
                        return Observable.error(dse(response.getError()));
                    ModelMapperMoiDom.updateTvCategories(tvGuide, response, doesServerProvideCategoriesIcons());
                    Hawk.put(MDGetGroupsResponse.class.getCanonicalName(), response);
                    return Observable.just(null);
                })
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .toCompletable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
    }

    @Override
    public WeekDayRange getWeekDayRange() {
        // Delegates to getProgramWeekdayRange, which applies the user's time shift to today's
        // date.
        return getProgramWeekdayRange();
    }

    @Override
    public LocalDateTime getCurrentTime() {
        // Both current time and current date come from the device clock in the default zone.
        return LocalDateTime.now();
    }

    @Override
    public LocalDate getCurrentDate() {
        return LocalDate.now();
    }

    @Override
    public Subscription setTimeShiftSettingHours(Integer selectedTimeShiftHours, Action0 onSuccess, Action1<Throwable> onFailure) {
        // Sends the hours as text; a null Integer becomes the string "null".
        return service.setSetting(tvGuideSession.getId(), "timeshift", String.valueOf(selectedTimeShiftHours))
                .flatMap(response -> {
                    if (response.getError() != null)
                        return Observable.error(dse(response.getError()));
                    return service.getAllChannels(tvGuideSession.getId(), "playmobile",
                            DataSourceMoiDomUtils.getBuildTypeAndVersionCode(),
                            timeZoneQueryParameter, null, null);
                })
                .flatMap(response -> {
                    if (response.getError() != null)
                        return Observable.error(dse(response.getError()));
                    ModelMapperMoiDom.importTvGuide(tvGuide, response);
                    Hawk.put(MDChannelListResponse.class.getCanonicalName(), response);
                    // The local selection changes only after the server accepted it and the
                    // channel list was re-imported. resetCaches then drops cached schedules and
                    // URIs built with the previous shift, which importTvGuideSchedule applied.
                    tvGuideUserSettings.getTimeShiftSet().setSelectedTimeShiftHours(selectedTimeShiftHours);
                    tvGuide.resetCaches();
                    return Observable.just(null);
                })
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .toCompletable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
    }

    @Override
    public Subscription getStreamServerSetting(Action1<TvGuideStreamServerItem> onSuccess, Action1<Throwable> onFailure) {
        // The response is parsed inside the subscriber on the main thread. Neither the error field
        // nor a missing settings block is checked before use, and a read failure goes to onFailure
        // with a plain Throwable.
        return service.getSetting(tvGuideSession.getId(), "stream_server")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseStream -> {
                    MDGetStreamServerResponse response;
                    try {
                        response = gsonWorker.fromJson(responseStream.string(), MDGetStreamServerResponse.class);
                    } catch (IOException e) {
                        onFailure.call(new Throwable("getStreamServerSetting response parsing error"));
                        return;
                    }
                    // Falls back to the first listed server when none is selected. If the list is
                    // empty as well the IP stays null, the loop finds nothing, and onSuccess gets
                    // an item whose IP, name and description are all null.
                    String currentStreamServerIp = response.getSettings().getSelectedServerIp();
                    if (currentStreamServerIp == null
                            && !response.getSettings().getList().isEmpty()) {
                        currentStreamServerIp = response.getSettings().getList().get(0).getIp();
                    }
                    MDStreamServerItem mdServerItem = null;
                    for (MDStreamServerItem item : response.getSettings().getList()) {
                        if (item.getIp().equals(currentStreamServerIp)) {
                            mdServerItem = item;
                            break;
                        }
                    }
                    // The IP fills both the first and the second argument; the description comes
                    // from the matching list entry, or repeats the IP when no entry matches.
                    onSuccess.call(new TvGuideStreamServerItem(currentStreamServerIp, currentStreamServerIp,
                            mdServerItem != null ? mdServerItem.getDescr() : currentStreamServerIp, null));
                }, onFailure);
    }

    @Override
    public Subscription setStreamServerSetting(String serverIp, Action0 onSuccess, Action1<Throwable> onFailure) {
        return service.setSetting(tvGuideSession.getId(), "stream_server", serverIp)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mdBaseResponse -> {
                    // The setter methods share one pattern: a single setSetting call with no
                    // retry, and the response's error field decides whether onFailure or onSuccess
                    // runs.
                    if (isError(mdBaseResponse.getError(), onFailure))
                        return;
                    onSuccess.call();
                }, onFailure);
    }

    @Override
    public Subscription setStreamBitrateSetting(Integer bitrate, Action0 onSuccess, Action1<Throwable> onFailure) {
        return null;
    }

    @Override
    public Subscription setStreamCacheSizeSetting(Long cacheSize, Action0 onSuccess, Action1<Throwable> onFailure) {
        // String.valueOf on a null Long gives "null", which is sent as the cache size.
        return service.setSetting(tvGuideSession.getId(), "http_caching", String.valueOf(cacheSize))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mdBaseResponse -> {
                    if (isError(mdBaseResponse.getError(), onFailure))
                        return;
                    onSuccess.call();
                }, onFailure);
    }

    @Override
    public Subscription getDeviceModelSetting(Action1<TvGuideDeviceModelSetting> onSuccess, Action1<Throwable> onFailure) {
        return service.getSetting(tvGuideSession.getId(), "device_model")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseStream -> {
                    MDGetDeviceModelResponse response;
                    try {
                        // Parses the raw body, lets updateTvDeviceModels fill the system settings
                        // and then returns the device model setting read back from them.
                        response = gsonWorker.fromJson(responseStream.string(), MDGetDeviceModelResponse.class);
                    } catch (IOException e) {
                        onFailure.call(new Throwable("getDeviceModelSetting response parsing error"));
                        return;
                    }
                    ModelMapperMoiDom.updateTvDeviceModels(response, tvGuideSystemSettings);
                    onSuccess.call(tvGuideSystemSettings.getDeviceModelSetting());
                }, onFailure);
    }

    @Override
    public Subscription setDeviceModelSetting(String model, Action0 onSuccess, Action1<Throwable> onFailure) {
        return service.setSetting(tvGuideSession.getId(), "device_model", model)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mdBaseResponse -> {
                    if (isError(mdBaseResponse.getError(), onFailure))
                        return;
                    onSuccess.call();
                }, onFailure);
    }

    @Override
    public Subscription getApplicationUpgradeInfo(Action1<VersionResponse> onSuccess, Action1<Throwable> onFailure) {
        // Sends an empty first argument, the session ID and the app version code. The response
        // body is read here, and a read failure becomes a localized format error.
        return service.getApplicationVersion("", tvGuideSession.getId(), BuildConfig.VERSION_CODE)
                .flatMap(responseStream -> {
                    String responseJson;
                    try {
                        responseJson = responseStream.string();
                    } catch (IOException e) {
                        return Observable.error(new DataSourceException(context, R.string.error_app_upgrade_info_format));
                    }
                    // Gson parsing sits outside the try block, so malformed JSON surfaces as an
                    // unchecked exception that RxJava routes to the retry logic and then to
                    // onFailure.
                    MDApplicationUpgradeResponse response = gsonWorker.fromJson(responseJson, MDApplicationUpgradeResponse.class);
                    // Any non-null error code fails the request: 13, 12 and 19 select their own
                    // messages, and every other code keeps the generic upgrade error.
                    if (response.getErrorCode() != null) {
                        int errorID = R.string.error_app_upgrade;
                        switch (response.getErrorCode()) {
                            case 13:
                                errorID = R.string.error_app_upgrade_no_data_available;
                                break;
                            case 12:
                                errorID = R.string.error_app_upgrade_bad_arguments;
                                break;
                            case 19:
                                errorID = R.string.error_app_upgrade_ssid_expaired;
                                break;
                        }
                        return Observable.error(new DataSourceException(context, errorID));
                    }
                    // The file, build and description from the response are wrapped in the
                    // VersionResponse shape used by the rest of the app.
                    VersionResponse appVersionInfo = new VersionResponse();
                    appVersionInfo.setResponse(new VersionResponse.UpgradeInformation(response.getFile(), response.getBuild(), response.getDescription()));
                    return Observable.just(appVersionInfo);
                })
                .retryWhen(observable -> RxUtils.exponentialBackoff(observable, 3, 3))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
    }

    @Override
    public List<ServiceContact> getServiceContacts() {
        return tvGuide != null ? tvGuide.getServiceContacts() : null;
    }

    /**
     * Tells whether the given feature is supported by the MoiDom service.
     */
    @Override
    public boolean hasFeature(VideoStreamingService.Feature feature) {
        // Time shift, archive, VOD and VOD search are always reported as supported, and EXTRA_VOD
        // only when the server-derived system settings list it. Every other feature returns false.
        switch (feature) {
            case TV_TIME_SHIFT:
            case TV_ARCHIVE:
            case VOD:
                return true;
            case VOD_SEARCH:
                return true;
            case EXTRA_VOD:
                return tvGuideSystemSettings.getSupportedFeatures().contains(VideoStreamingService.Feature.EXTRA_VOD);
        }
        return false;
    }

    /**
     * @see TvDataContract#requestFreeTrial(String, String, Action2, Action1)
     */
    @Override
    public Subscription requestFreeTrial(String phone, String email, Action2<Long, Integer> onSuccess, Action1<Throwable> onFailure) {
        // The request holds only the phone and the email and goes through the trial client, so no
        // session ID is involved.
        final MDTrialRequest trialRequest = new MDTrialRequest.Builder()
                .withPhone(phone)
                .withEmail(email)
                .build();
        return trialService.requestTrialSubscription(trialRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(trialRequestResponse -> {
                    if (isError(trialRequestResponse.getError(), onFailure))
                            return;
                    // The server returns the user ID as text, and it is parsed to a long together
                    // with the verification code before both go to onSuccess.
                    onSuccess.call(
                            Long.parseLong(trialRequestResponse.getUser().getId()),
                            trialRequestResponse.getSubscribe().getData().getVerificationCode()
                    );
                }, onFailure);
    }

    /**
     * @see TvDataContract#getTrialLoginCredentials(Long, Action2, Action1)
     */
    @Override
    public Subscription getTrialLoginCredentials(Long trialId, Action2<Long, String> onSuccess, Action1<Throwable> onFailure) {
        // Uses the trial ID from requestFreeTrial, and on success hands over the login and
        // password found in the subscription data.
        return trialService.getTrialLoginCredentials(trialId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(trialGetLoginResponse -> {
                    if (isError(trialGetLoginResponse.getError(), onFailure))
                        return;
                    onSuccess.call(
                            trialGetLoginResponse.getSubscribe().getData().getLogin(),
                            trialGetLoginResponse.getSubscribe().getData().getPassword()
                    );
                }, onFailure);
    }

    @Override
    public void reportOnVodItemWatchingStart(String provider, String videoId) {
        // The report's result is ignored in both outcomes and the Subscription is not returned, so
        // callers cannot cancel it.
        service.reportOnVodItemWatched(tvGuideSession.getId(), provider, videoId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mdBaseResponse -> {/* Do nothing */}, throwable -> {/* Do nothing */});
    }

    /**
     * Calculates a range of dates for which the TV program is browsable.
     *
     * @return range from the current (time-shifted) day minus 2 weeks to the current day plus 1 week
     */
    private WeekDayRange getProgramWeekdayRange() {
        // Today is taken after subtracting the selected time shift. For example, with a 2-hour
        // shift at 01:00 the current day is still yesterday, and the range runs from 14 days
        // before that day to 7 days after it.
        final LocalDate currentDay = new LocalDate(System.currentTimeMillis() - tvGuideUserSettings.getSelectedTimeShiftMillis());
        return new WeekDayRange(currentDay.minusDays(14), currentDay.plusDays(7));
    }

    //----------------------------------------------------------------------------------------------
    // Error helpers
    //----------------------------------------------------------------------------------------------

    /**
     * Checks API transactions for business logic errors and calls an onFailure callback with an Exception object.
     *
     * @return true if the transaction returned an error
     */
    private boolean isError(MDError error, Action1<Throwable> onFailure) {
        // Used inside subscribers, where a failure must be reported through the callback; the
        // caller returns right after it reports true. The error's code must be non-null because it
        // is unboxed.
        if (error == null)
            return false;
        onFailure.call(new DataSourceException(error.getMessage(), error.getCode().longValue()));
        return true;
    }

    private DataSourceException dse(MDError error) {
        // The flatMap counterpart of isError: it builds the same exception so that it can be
        // wrapped in Observable.error and pass through retryWhen.
        return new DataSourceException(error.getMessage(), error.getCode().longValue());
    }

    private String stubResponseAppUpdate() {
        return "{\"build\": 863, \"version\": \"2.2.863\", \"file\": \"http://10.0.2.2:8000/appStandardRelease-863.apk\"}";
    }

    //----------------------------------------------------------------------------------------------
    // TvDataContract config methods implementation
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean doesServerProvideCategoriesIcons() {
        // Passed to every updateTvCategories call, so category icons always come from the local
        // pair table rather than the server.
        return false;
    }

    @Override
    public String getBaseServiceUrl() {
        // TODO: Make service base URL configurable
        return "https://api.tvservice.example/api/json/";
    }

    @Override
    public String getCategoryIconResourceNamePrefix() {
        return CATEGORY_ICON_RESOURCE_NAME_PREFIX;
    }

    @Override
    public boolean hasProgramSearch() {
        return false;
    }

    @Override
    public boolean hasSeekWithRestartFeature() {
        return false;
    }

    @Override
    public boolean isNaturalCategoriesOrder() {
        // Makes setCategoriesOrderAndIcons keep the guide's own category order instead of the
        // predefined table order.
        return true;
    }

    @Override
    public boolean shouldPreloadFullEpg() {
        // Schedules are fetched per channel and day on demand, and callers are told that no full
        // EPG preload is needed.
        return false;
    }

    @Override
    public boolean isEpgPreloaded() {
        return true;
    }

    @Override
    public boolean hasPlaybackBitrateOptions() {
        return false;
    }

    @Override
    public Subscription preloadFullEpg(Action0 onSuccess, Action1<Throwable> onFailure) {
        return null;
    }

}
