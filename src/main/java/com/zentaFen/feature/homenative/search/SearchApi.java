package com.zentaFen.feature.homenative.search;

import com.zentaFen.feature.homenative.search.bean.HomeSearchBean;
import com.zentaFen.feature.homenative.search.bean.SearchAssociateBean;
import com.zentaFen.feature.homenative.search.bean.searchReportBean;
import com.zentaFen.network.zapi.response.ZHttpResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * 搜索页接口
 */
public interface SearchApi {
    //联想搜索
    @Headers("cachestg:network")
    @GET("/api/zzc/app/home-search-associate")
    Observable<ZHttpResponse<SearchAssociateBean>> associateSearch(@Query("keyword") String word);

    //默认搜索
    @Headers("cachestg:network")
    @GET("/api/zzc/app/home-search-recommend")
    Observable<ZHttpResponse<HomeSearchBean>> homeSearch();

    //默认搜索（读取缓存）
    @Headers("cachestg:cache")
    @GET("/api/zzc/app/home-search-recommend")
    Observable<ZHttpResponse<HomeSearchBean>> homeSearchCache();

    //搜索上报
    @Headers("cachestg:network")
    @GET("/api/zzc/app/home-search-history-report")
    Observable<ZHttpResponse<searchReportBean>> searchReport(@Query("data") String Data);

    //清除搜索记录
    @Headers("cachestg:network")
    @GET("/api/zzc/app/home-search-history-clear")
    Observable<ZHttpResponse<searchReportBean>> searchClear();

}
