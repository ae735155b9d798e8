/*
 * Declares the Retrofit endpoints used by the ad code as RxJava Observables. Config and ad lists
 * come from fixed paths, while downloadFile and report take a full URL on each call. downloadFile
 * is marked streaming, so the body is read as it arrives instead of being buffered whole, and the
 * Response wrapper exposes status and headers.
 */
package com.zentaFen.feature.home.ad;

import com.zentaFen.network.zapi.response.ZHttpResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface AdvertApi {
    /**
     * 加载广告参数数据
     *
     * @return 广告加载参数
     */
    @GET("/ssp/api/app.php")
    Observable<ZHttpResponse<AdConfig.AdConfigMap>> loadAdConfig();

    /**
     * 加载广告
     *
     * @return 广告数据
     */
    @GET("/ssp/api/v2.php")
    Observable<ZHttpResponse<List<AdBean>>> loadAd(
            @Query("id") String id,
            @Query("mode") String mode,
            @Query("region_id") String region,
            @Query("city_id") String cityId
    );

    /**
     * 下载广告文件
     *
     * @param url 文件地址
     * @return 文件内容
     */
    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String url);

    /**
     * 上报
     *
     * @param url 上报的地址
     * @return Http结果
     */
    @GET
    Observable<ResponseBody> report(@Url String url);
}
