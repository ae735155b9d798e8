/*
 * Declares Retrofit endpoints resolved against NetConfig.getBaseUrl and served by the client from
 * ApiService.getMainApi, which adds only the User-Agent and ab-test headers. Each returns an
 * RxJava Observable of ZHttpResponse and sets a cachestg header.
 */
package com.zentaFen.network.zapi;

import com.zentaFen.feature.customservice.repository.bean.CSHotLineList;
import com.zentaFen.feature.customservice.repository.bean.CSSearchList;
import com.zentaFen.feature.mine.model.MineLoginBubbleData;
import com.zentaFen.feature.place.model.bean.AllCountiesData;
import com.zentaFen.feature.place.model.bean.HotCitiesData;
import com.zentaFen.network.zapi.response.ZHttpResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * 这里存放主地址的api
 */
public interface MainApi {
    /**
     * Region and city lookups take the parent area and a language code as strings.
     */
    @GET("/w/book/api/app/select/region_all.php")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<AllCountiesData>> getCountriesByState(@Query("state") String state,
                                                                   @Query("lang") String lang);

    @GET("/w/book/api/app/select/city_hot.php")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<HotCitiesData>> getHotCitiesByCountry(@Query("region") String country,
                                                                   @Query("lang") String lang);

    /**
     * Without a leading slash Retrofit resolves this path against the base URL's own path, while a
     * path starting with / replaces that path; the two forms reach the same place only when the
     * base URL ends at the host root.
     */
    @GET("w/book/api/app/faq/hot_line.php")
    @Headers({"cachestg:refresh"})
    Observable<ZHttpResponse<CSHotLineList>> csHotline(@Query("user_id") String userId,
                                                        @Query("lang") String lang,
                                                        @Query("version") String version,
                                                        @Query("longitude") String lon,
                                                        @Query("latitude") String lat);

    @GET("w/book/api/app/faq/keyword.php")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<CSSearchList>> csSearch(@Query("keyword") String key,
                                                      @Query("lang") String lang);

    /**
     * The m route is fixed in the path's query string, and Retrofit appends userId, lang and
     * app_login_access_token after it.
     */
    @GET("/v2/index.php?m=api/account/unread_msg_v3")
    @Headers({"cachestg:refresh"})
    Observable<ZHttpResponse<MineLoginBubbleData>>requestBubbleInfo(@Query("userId") String userId, @Query("lang") String lang, @Query("app_login_access_token") String token);


}
