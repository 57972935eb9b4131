/*
 * Retrofit builds an implementation whose methods each send one request, resolved against its base
 * URL. The paths have no leading slash, so they are appended to that URL's path. Each method
 * returns an Observable that sends the request on subscription and emits the converted answer
 * once, or an error.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote;

import org.garrivel.android.tvlab.data.source.moretv.remote.cardgroup.MDCardgroupResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.feed.MDFeedResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.item.MDGetItemInfoResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.promo.MDPromoResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.report.VideoWatchingReport;
import org.garrivel.android.tvlab.data.source.moretv.remote.stream.MDGetStreamUrlResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.videos.MDGetListOfVideosResponse;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The VOD catalogue API: a feed of tabs, card and promo groups, item metadata, videos of an item,
 * the stream URL of a video, and watching reports. No session or authentication is used.
 */
public interface RestServiceMoreTV {

    @GET("api/feed/{feedId}/")
    Observable<MDFeedResponse> getShowCase(@Path("feedId") int feedId);

    /**
     * Promo and card groups are paged the same way: the group id fills the path, and page and
     * page_size go as query parameters that are always sent, since they are primitive.
     */
    @GET("api/promogroup/{id}/")
    Observable<MDPromoResponse> getPromoGroup(@Path("id") int unitId,
                                              @Query("page") int page,
                                              @Query("page_size") int pageSize);

    @GET("api/cardgroup/{id}/")
    Observable<MDCardgroupResponse> getCardGroup(@Path("id") int unitId,
                                                 @Query("page") int page,
                                                 @Query("page_size") int pageSize);

    /**
     * Search answers in the card group shape, so its results come back as MDCardgroupResultsItem
     * entries.
     */
    @GET("api/search/")
    Observable<MDCardgroupResponse> searchVodByNameSubstring(@Query("text") String text);

    @GET("api/metainfo/tv/{id}/")
    Observable<MDGetItemInfoResponse> getItemInfo(@Path("id") Long vodId);

    /**
     * This call takes no paging parameters, so only the page the server returns first is fetched;
     * the id is the same item id used by getItemInfo.
     */
    @GET("api/metainfo/tv/{id}/video/")
    Observable<MDGetListOfVideosResponse> getInitialVideosPage(@Path("id") Long vodId);

    @GET("api/play/options/{videoId}/")
    Observable<MDGetStreamUrlResponse> getStreamUrl(@Path("videoId") String videoId);

    /**
     * The start and heartbeat calls post the same VideoWatchingReport body, and the answer stays a
     * raw ResponseBody that no converter reads.
     */
    @POST("api/stats/start/")
    Observable<ResponseBody> reportVideoWatchingStarted(@Body VideoWatchingReport report);

    @POST("api/stats/heartbeat/")
    Observable<ResponseBody> reportVideoWatchingHeartBeat(@Body VideoWatchingReport report);
}
