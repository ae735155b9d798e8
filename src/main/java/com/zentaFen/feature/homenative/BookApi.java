/*
 * Declares the Retrofit endpoints for the native home screen: app config, feed tabs and paged
 * feed, regions and cities, charter-car, motor-home and car-rental sections, coupon popups,
 * subscriptions, likes and user actions. Each call returns an RxJava Observable wrapping
 * ZHttpResponse. Every path starts with a slash, so Retrofit resolves it against the root of the
 * base URL's host instead of appending it to a base path. All methods except the four like and
 * unlike calls send a cachestg header, with one of two values: network or onlycache. Three
 * onlycache methods reuse the path of a network method.
 */
package com.zentaFen.feature.homenative;

import com.zentaFen.feature.homenative.bean.HomeConfig;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHomeBean;
import com.zentaFen.feature.homenative.crc.bean.CrcBean;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCouponResult;
import com.zentaFen.feature.homenative.foreign.bean.AssistantBean;
import com.zentaFen.feature.homenative.foreign.bean.FeedBean;
import com.zentaFen.feature.homenative.foreign.bean.FeedTabs;
import com.zentaFen.feature.homenative.foreign.bean.ForeignBean;
import com.zentaFen.feature.homenative.motorhome.bean.MHBean;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.place.model.bean.AllCitiesData;
import com.zentaFen.feature.place.model.bean.RegionLocation;
import com.zentaFen.network.zapi.response.ZHttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BookApi {
    /**
     * Interface fields are implicitly public static final, so callers read these as
     * BookApi.BUILD_TYPE and so on; no method here fills a parameter with them by itself.
     */
    String BUILD_TYPE = "build";
    String LIKE_TYPE = "like";
    String CANCEL_TYPE = "cancel";

    @GET("/app/v1/index/config")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<HomeConfig>> homeConfig(@Query("lang") String lang,
                                                     @Query("selectedTab") String type,
                                                     @Query("ip") String ip
    );

    /**
     * The result is a list of the nested FeedTabs.FeedTabRegionTitle type, not a FeedTabs object.
     * Any of the ten String arguments may be null to leave its key out.
     */
    @GET("/app/v2/index/feedTab")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<List<FeedTabs.FeedTabRegionTitle>>> feedTabs(@Query("lang") String lang,
                                                                          @Query("region") String region,
                                                                          @Query("city") String city,
                                                                          @Query("user_lng") String userLng,
                                                                          @Query("user_lat") String userLat,
                                                                          @Query("equipment_id") String equipmentId,
                                                                          @Query("user_id") String userId,
                                                                          @Query("home_tab") String homeTab,
                                                                          @Query("region_id_search") String regionIdSearch,
                                                                          @Query("city_id_search") String cityIdSearch
    );

    /**
     * Takes no parameters, so the same URL is requested for every caller.
     */
    @GET("/account/api/message/count")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<UserMessage>> homeMessage();

    /**
     * region, city and page are primitive ints, so they are always sent, even as 0, while each
     * String key can be left out by passing null. Some names differ from their keys: eqId goes out
     * as equipment_id and tab as home_tab.
     */
    @GET("/app/v2/index/feed")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<FeedBean>> homeFeed(@Query("region") int region,
                                                 @Query("city") int city,
                                                 @Query("page") int page,
                                                 @Query("lang") String lang,
                                                 @Query("anchor") String anchor
            , @Query("user_lng") String userLng,
                                                 @Query("user_lat") String userLat,
                                                 @Query("feed_type") String feedType,
                                                 @Query("action_id") String actionId,
                                                 @Query("equipment_id") String eqId,
                                                 @Query("user_id") String userId,
                                                 @Query("home_tab") String tab,
                                                 @Query("region_id_search") String regionIdSearch,
                                                 @Query("city_id_search") String cityIdSearch,
                                                 @Query("source_id") String sourceId,
                                                 @Query("tab_type") String tabType

    );

    /**
     * subscribeTime is sent as closeSubscribeTime. foreignCache uses the same path without that
     * key, so the two methods do not build identical query strings.
     */
    @GET("/app/v2/index/zzc")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<ForeignBean>> foreign(@Query("lang") String lang,
                                                   @Query("region") String region,
                                                   @Query("city") String city,
                                                   @Query("user_lng") String userLng,
                                                   @Query("user_lat") String userLat,
                                                   @Query("closeSubscribeTime") String subscribeTime,
                                                   @Query("equipment_id") String eqId,
                                                   @Query("user_id") String userId
    );

    @FormUrlEncoded
    @Headers("cachestg:network")
    @POST("/app/v2/index/EditRecommendRegion")
    Observable<ZHttpResponse<Object>> editRecommendRegion(@Field("region_list") String regionList,
                                                  @Field("equipment_id") String eqId,
                                                  @Field("user_id") String userId
    );

    /**
     * Shares the CharterCarHomeBean response type with the next two methods; only the path
     * differs, and wCityId is the single key.
     */
    @GET("/app/v3/index/airportTransfer")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<CharterCarHomeBean>> loadATSHome(@Query("wCityId") String cityId);

    @GET("/app/v3/index/intlChartered")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<CharterCarHomeBean>> loadCharterCarHome(@Query("wCityId") String cityId);

    /**
     * Unlike the two methods above, sends no city key.
     */
    @GET("/app/v3/index/customizeTrip")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<CharterCarHomeBean>> loadCustomizedHome();


    /**
     * A GET that carries all five values as query keys, so a null argument simply drops its key.
     */
    @Headers("cachestg:network")
    @GET("/app/v2/index/useraction")
    Observable<ZHttpResponse<Object>> userAction(@Query("source_id") String sourceId,
                                                      @Query("content_id") String contentId,
                                                      @Query("action_type") String actionType,
                                                      @Query("operate_type") String operateType,
                                                      @Query("user_id") String userId
    );


    /**
     * The raw ZHttpResponse has no type argument, so its data is untyped. Like the next three
     * calls, this one sends no cachestg header.
     */
    @FormUrlEncoded
    @POST("/topic/api/map/like")
    Observable<ZHttpResponse> likeMap(@Field("id") String mapId, @Field("type") String likeType);

    /**
     * Sends the same id and type form fields as likeMap, only to a different path.
     */
    @FormUrlEncoded
    @POST("/topic/api/map/unLike")
    Observable<ZHttpResponse> unlikeMap(@Field("id") String mapId, @Field("type") String likeType);

    /**
     * noteId is the only form field; unlikeNote below sends the same field to its own path.
     */
    @FormUrlEncoded
    @POST("/topic/api/travels/likeNote")
    Observable<ZHttpResponse> likeNote(@Field("noteId") String noteId);

    @FormUrlEncoded
    @POST("/topic/api/travels/unlikeNote")
    Observable<ZHttpResponse> unlikeNote(@Field("noteId") String noteId);

    /**
     * ip and lang are both optional in the Retrofit sense: passing null leaves that key out.
     */
    @GET("/car/api/basic/searchLocal")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<RegionLocation>> getRegionLocation(@Query("ip") String ip, @Query("lang") String lang);


    /**
     * The long startDate and endDate are sent as decimal text. The body is parsed into an untyped
     * Map<String, Object>, so callers must cast each value they read.
     */
    @GET("/app/v1/index/HolidayCalendar")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<Map<String, Object>>> holiday(@Query("region") String region,
                                                           @Query("startDate") long startDate,
                                                           @Query("endDate") long endDate);

    /**
     * Several names differ from their keys: type is sent as tab, userLong as user_lng and
     * orderTimestamp as order_timestamp.
     */
    @GET("/app/v1/index/helper")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<AssistantBean>> assistantConfig(@Query("lang") String lang,
                                                             @Query("order_id") String orderId,
                                                             @Query("order_timestamp") String orderTimestamp,
                                                             @Query("user_id") String userId,
                                                             @Query("tab") String type,
                                                             @Query("user_lng") String userLong,
                                                             @Query("user_lat") String userLat);


    @Headers("cachestg:network")
    @POST("/app/v1/index/AddSubscribe")
    Observable<ZHttpResponse<Object>> addSubscribe(@Query("lang") String lang,
                                                   @Query("email") String email);


    /**
     * Same path and query keys as motorHomeCache; only the cachestg header value differs.
     */
    @Headers("cachestg:network")
    @GET("/app/v1/index/motorHome")
    Observable<ZHttpResponse<MHBean>> motorHome(@Query("lang") String lang,
                                                @Query("region") String region,
                                                @Query("city") String city);

    /**
     * Sends cachestg:onlycache in place of network and is otherwise identical to motorHome, so
     * both yield the same MHBean type.
     */
    @Headers("cachestg:onlycache")
    @GET("/app/v1/index/motorHome")
    Observable<ZHttpResponse<MHBean>> motorHomeCache(@Query("lang") String lang,
                                                     @Query("region") String region,
                                                     @Query("city") String city);


    /**
     * Pairs with internalRentCache below. Here the keys are lng and lat, not the user_lng and
     * user_lat used by the feed and foreign calls.
     */
    @Headers("cachestg:network")
    @GET("/app/v4/index/crc")
    Observable<ZHttpResponse<CrcBean>> internalRent(@Query("lang") String lang
            , @Query("city") String city
            , @Query("lng") String lng
            , @Query("lat") String lat
    );


    /**
     * Identical to internalRent except that the cachestg header is onlycache.
     */
    @Headers("cachestg:onlycache")
    @GET("/app/v4/index/crc")
    Observable<ZHttpResponse<CrcBean>> internalRentCache(@Query("lang") String lang
            , @Query("city") String city
            , @Query("lng") String lng
            , @Query("lat") String lat
    );

    /**
     * Unlike foreign, sends no closeSubscribeTime key, and its header is onlycache.
     */
    @Headers("cachestg:onlycache")
    @GET("/app/v2/index/zzc")
    Observable<ZHttpResponse<ForeignBean>> foreignCache(@Query("lang") String lang,
                                                        @Query("region") String region,
                                                        @Query("city") String city,
                                                        @Query("user_lng") String userLng,
                                                        @Query("user_lat") String userLat,
                                                        @Query("equipment_id") String eqId,
                                                        @Query("user_id") String userId
    );

    /**
     * The user key here is camel-case userId, not the user_id used by the feed and foreign
     * methods.
     */
    @GET("/app/v1/activity/popup")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<CrcRentalCoupon>> crcRentalCoupon(@Query("channel") String channel,
                                                               @Query("userId") String userId,
                                                               @Query("city") String city
    );

    /**
     * A GET that adds the item key to the three keys of crcRentalCoupon and returns a separate
     * CrcRentalCouponResult type.
     */
    @GET("/app/v1/activity/popupSend")
    @Headers("cachestg:network")
    Observable<ZHttpResponse<CrcRentalCouponResult>> collectingCrcRentalCoupon(@Query("channel") String channel,
                                                                               @Query("userId") String userId,
                                                                               @Query("item") String item,
                                                                               @Query("city") String city
    );


    /**
     * Only region and lang are sent; the whole result arrives as one AllCitiesData object.
     */
    @Headers("cachestg:network")
    @GET("/app/v1/basic/cityAll")
    Observable<ZHttpResponse<AllCitiesData>> getAllCitiesByCountry(@Query("region") String region,
                                                                   @Query("lang") String lang
    );

}
