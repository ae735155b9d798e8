/*
 * Declares member-center endpoints for Retrofit on NetConfig.getAccountUrl, served by the client
 * from ApiService.getMineApi, which adds only the User-Agent and ab-test headers. Every path
 * targets /api.php with fixed act and ctl values in its query string, and Retrofit appends each
 * method's @Query arguments after them. Each method returns an RxJava Observable of ZHttpResponse.
 */
package com.zentaFen.network.zapi;

import com.zentaFen.feature.home.coupon.CouponBean;
import com.zentaFen.feature.mine.model.MineLoginDataNew;
import com.zentaFen.feature.mine.model.MineLoginDataPOI;
import com.zentaFen.feature.mine.model.MineLogoutQueryBean;
import com.zentaFen.network.zapi.response.ZHttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * 个人中心 api 接口
 */
public interface MineApi {

    /**
     * The only call here without a cachestg header; the caller's header map is added as given,
     * alongside the headers the client adds.
     */
    @GET("/api.php?act=index&ctl=member_center")
    Observable<ZHttpResponse<MineLoginDataNew>> mineLogin(@HeaderMap Map<String, String> headers,
                                                          @Query("userId") String userId,
                                                          @Query("lang") String lang,
                                                          @Query("app_login_access_token") String token,
                                                          @Query("longitude") String lon,
                                                          @Query("latitude") String lat);

    /**
     * Takes no arguments; the path alone carries act and ctl.
     */
    @GET("/api.php?act=activity_config&ctl=member_center")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<CouponBean.ActivityEntrance>> memberActivity();

    /**
     * The parameter named query is sent as order_id.
     */
    @GET("/api.php?act=check_order&ctl=member_center")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<MineLogoutQueryBean>> queryOrder(@Query("order_id") String query,
                                                               @Query("account") String account);

    /**
     * page is an int and is sent in decimal, while the city and category filters are strings;
     * Retrofit leaves out any query argument passed as null.
     */
    @GET("/api.php?act=recommendation_list&ctl=member_center")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<MineLoginDataPOI>> questionsByLabel(@Query("longitude") String longitude,
                                                                 @Query("latitude") String latitude,
                                                                 @Query("order_city_id") String order_city_id,
                                                                 @Query("des_city_id") String des_city_id,
                                                                 @Query("zzc_city_id") String zzc_city_id,
                                                                 @Query("hotel_city_id") String hotel_city_id,
                                                                 @Query("page") int page,
                                                                 @Query("cat_name") String cat_name,
                                                                 @Query("is_new") String is_new);
}
