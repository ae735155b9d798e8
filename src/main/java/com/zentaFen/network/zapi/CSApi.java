/*
 * Declares the CS knowledge endpoints for Retrofit, each returning an RxJava Observable of
 * ZHttpResponse that wraps the bean for that page. Calls go through the client from
 * ApiService.getCsApi, whose adapter adds default params to the query and reposts form fields
 * together with them. Every endpoint sets a cachestg header whose value is cache, refresh or
 * network.
 */
package com.zentaFen.network.zapi;

import com.zentaFen.feature.customservice.repository.bean.CSCatelogDetail;
import com.zentaFen.feature.customservice.repository.bean.CSCatelogQuestionPage;
import com.zentaFen.feature.customservice.repository.bean.CSIndexReddot;
import com.zentaFen.feature.customservice.repository.bean.CSInfo;
import com.zentaFen.feature.customservice.repository.bean.CSQuestionDetail;
import com.zentaFen.network.zapi.response.ZHttpResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CSApi {

    @GET("/commons-service/expose/knowledge/getHomePage")
    @Headers({"cachestg:cache"})
    Observable<ZHttpResponse<CSInfo>> CSCache(@Query("clientType") int clientType,
                                               @Query("website") int website);

    /**
     * Same path and query as CSCache; the two differ only in the cachestg value.
     */
    @GET("/commons-service/expose/knowledge/getHomePage")
    @Headers({"cachestg:refresh"})
    Observable<ZHttpResponse<CSInfo>> CSRefresh(@Query("clientType") int clientType,
                                                 @Query("website") int website);

    /**
     * pageSize is fixed at 10 in the path, and Retrofit appends typeId and page after it; page is
     * sent as the caller's string.
     */
    @GET("/commons-service/expose/knowledge/getSecondPage?pageSize=10")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<CSCatelogDetail>> getSecondPage(@Query("typeId") String typeId,
                                                             @Query("page") String page);


    /**
     * Pages by label in steps of 10, like getSecondPage; the label id and page are both passed as
     * strings.
     */
    @GET("/commons-service/expose/knowledge/getKnowledgeListByLabelId?pageSize=10")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<CSCatelogQuestionPage>> questionsByLabel(@Query("labelId") String labelId,
                                                                      @Query("page") String page);

    @GET("/commons-service/expose/knowledge/getKnowledge")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<CSQuestionDetail>> getKnowledge(@Query("id") String knowId);

    @GET("/commons-service/expose/knowledge/getNoRead")
    @Headers({"cachestg:network"})
    Observable<ZHttpResponse<CSIndexReddot>> getRedCount(@Query("userId") String userId,
                                                          @Query("serviceCode") String serviceCode);

    /**
     * FormUrlEncoded sends knowId and type as form fields, which the CS client's adapter merges
     * with its default params before posting.
     */
    @FormUrlEncoded
    @POST("/commons-service/expose/knowledge/feedback")
    Observable<ZHttpResponse<String>> feedback(@Field("knowId") String knowId, @Field("type") String type);
}
