/*
 * Retrofit turns each method into a GET relative to the base URL, named by its annotation, with
 * the arguments sent as query parameters. Methods returning Observable send their request on
 * subscription, while loginSynchronously returns a Call to be executed directly. Calls that carry
 * PARAM_SID are the ones ExpiredSessionInterceptorMoiDom can repeat with a renewed session id; the
 * two logins carry none. Answers either map to typed responses or arrive as a raw ResponseBody for
 * the caller to parse.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom;

import org.garrivel.android.tvlab.data.source.remote.moidom.channels.MDChannelListResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.group.MDGetGroupsResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.login.MDLoginResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.stream.MDVideoStreamUrlResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodGenresResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodInfoResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodListResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The TV middleware API under a ".../api/json/" base URL: one GET method per call, with the
 * session id in the "sid" query parameter. Every answer is a JSON object whose "error" object
 * ({"code", "message"}) is set when the call failed.
 */
public interface RestServiceMoiDom {

    String PARAM_SID = "sid";

    /**
     * Sends the credentials and device details as query parameters. The request has no sid
     * parameter and its path ends in "login", so the session interceptor never repeats it, and a
     * failed login comes back as its own error.
     */
    @GET("login")
    Observable<MDLoginResponse> login(@Query("login") String login,
                                      @Query("pass") String accessCode,
                                      @Query("settings") String settings,
                                      @Query("softid") String softId,
                                      @Query("soft_version") int softVersion,
                                      @Query("os_version") int osVersion,
                                      @Query("serial") String serial,
                                      @Query("mac") String mac,
                                      @Query("device_model") String deviceModel,
                                      @Query("manufacturer") String manufacturer);

    /**
     * Sends the same request as login, but as a Retrofit Call that the caller runs with execute()
     * on its own thread, getting the answer back directly without an Rx subscription.
     */
    @GET("login")
    Call<MDLoginResponse> loginSynchronously(@Query("login") String login,
                                             @Query("pass") String accessCode,
                                             @Query("settings") String settings,
                                             @Query("softid") String softId,
                                             @Query("soft_version") int softVersion,
                                             @Query("os_version") int osVersion,
                                             @Query("serial") String serial,
                                             @Query("mac") String mac,
                                             @Query("device_model") String deviceModel,
                                             @Query("manufacturer") String manufacturer);

    /**
     * Retrofit leaves out any query parameter whose value is null, so passing null for group or
     * show sends channel_list without that parameter rather than the text "null".
     */
    @GET("channel_list")
    Observable<MDChannelListResponse> getAllChannels(@Query(PARAM_SID) String sid,
                                                     @Query("app") String app,
                                                     @Query("app_version") String appVersion,
                                                     @Query("tz") String timeZone,
                                                     @Query("group") String group,
                                                     @Query("show") String show);

    @GET("get_groups")
    Observable<MDGetGroupsResponse> getGroups(@Query(PARAM_SID) String sid);

    /**
     * The answer is parsed by the caller as an MDEpgResponse.
     */
    @GET("get_epg")
    Observable<ResponseBody> getChannelSchedule(@Query(PARAM_SID) String sid,
                                                @Query("tz") String timeZone,
                                                @Query("program_ID") int programId,
                                                @Query("cid") String channelId,
                                                @Query("day") String day);

    /**
     * Both stream URL methods call get_url. The live one sends no archive or gmt parameter, and a
     * null protectCode drops protect_code from the query.
     */
    @GET("get_url")
    Observable<MDVideoStreamUrlResponse> getLiveVideoStreamUrl(@Query(PARAM_SID) String sid,
                                                               @Query("cid") String channelId,
                                                               @Query("protocol") String protocol,
                                                               @Query("protect_code") String protectCode);

    /**
     * startUnixSeconds goes out as gmt in seconds, not milliseconds, so a Java time of 90000 ms
     * must be passed as 90.
     */
    @GET("get_url")
    Observable<MDVideoStreamUrlResponse> getArchiveVideoStreamUrl(@Query(PARAM_SID) String sid,
                                                                  @Query("cid") String channelId,
                                                                  @Query("protocol") String protocol,
                                                                  @Query("archive") String archive,
                                                                  @Query("gmt") long startUnixSeconds,
                                                                  @Query("protect_code") String protectCode);

    /**
     * Shares the set endpoint with setSetting and adds old_code, new_code and confirm_code. Any of
     * them passed as null is left out of the query, so the two methods differ only in which
     * parameters are sent.
     */
    @GET("set")
    Observable<MDBaseResponse> setProtectionCode(@Query(PARAM_SID) String sid,
                                                 @Query("var") String var,
                                                 @Query("val") String value,
                                                 @Query("old_code") String oldCode,
                                                 @Query("new_code") String newCode,
                                                 @Query("confirm_code") String confirmCode);

    /**
     * The answer is parsed by the caller: {"settings": {...}} for the named setting.
     */
    @GET("settings")
    Observable<ResponseBody> getSetting(@Query(PARAM_SID) String sid,
                                        @Query("var") String name);

    @GET("set")
    Observable<MDBaseResponse> setSetting(@Query(PARAM_SID) String sid,
                                          @Query("var") String name,
                                          @Query("val") String value);

    /**
     * The answer is parsed by the caller as an MDApplicationUpgradeResponse.
     */
    @GET("get_app_version")
    Observable<ResponseBody> getApplicationVersion(@Query("app") String app,
                                                   @Query(PARAM_SID) String sid,
                                                   @Query("build") int build);

    /**
     * Here provider is sent as a String, while searchGenreVodList sends its provider as an int.
     */
    @GET("vod_watched")
    Observable<MDBaseResponse> reportOnVodItemWatched(@Query(PARAM_SID) String sid,
                                                      @Query("provider") String provider,
                                                      @Query("video_id") String videoId);

    @GET("vod_genres")
    Observable<MDVodGenresResponse> getVodGenres(@Query(PARAM_SID) String sid);

    /**
     * genreId is boxed, so null drops the genre parameter, while page and nums are primitives and
     * are always sent.
     */
    @GET("vod_list")
    Observable<MDVodListResponse> getGenreVodList(@Query(PARAM_SID) String sid,
                                                  @Query("type") String mode,
                                                  @Query("genre") Integer genreId,
                                                  @Query("page") int page,
                                                  @Query("nums") int pageSize);

    /**
     * Uses vod_list like getGenreVodList, but filters by provider and query text instead of genre
     * and paging. providerId is a primitive int, so it is always sent.
     */
    @GET("vod_list")
    Observable<MDVodListResponse> searchGenreVodList(@Query(PARAM_SID) String sid,
                                                     @Query("type") String mode,
                                                     @Query("provider") int providerId,
                                                     @Query("query") String query);

    /**
     * The VOD id goes as a String here, while getVodStreamUrl takes its file id as a long.
     */
    @GET("vod_info")
    Observable<MDVodInfoResponse> getVodInfo(@Query(PARAM_SID) String sid,
                                             @Query("id") String vodId);

    @GET("vod_geturl")
    Observable<MDVideoStreamUrlResponse> getVodStreamUrl(@Query(PARAM_SID) String sid,
                                                         @Query("fileid") long videoId,
                                                         @Query("protocol") String protocol,
                                                         @Query("type") String type);
}
