/*
 * Declares the Retrofit endpoints for circle feeds, follow lists, publisher pickers and
 * question-and-answer pages. Most of them go through one gateway at /social/api/common: the target
 * note path travels as the url query parameter or form field, and any payload travels as a data
 * string. Every reply is parsed into a ZHttpResponse around a feature bean. Observable methods are
 * subscribed with RxJava, while Call methods are run by the caller. Three of the Call methods
 * repeat an Observable endpoint, sending the getandrefresh cachestg header instead of network.
 */
package com.zentaFen.network.zapi;

import com.zentaFen.feature.circle.bean.CircleListBean;
import com.zentaFen.feature.circle.bean.DLabelHeadBean;
import com.zentaFen.feature.circle.bean.DTabsBean;
import com.zentaFen.feature.circle.bean.DrivingRedPointBean;
import com.zentaFen.feature.circle.bean.DrivingUserInfoBean;
import com.zentaFen.feature.circle.bean.FollowChatBean;
import com.zentaFen.feature.circle.bean.FollowFansBean;
import com.zentaFen.feature.circle.bean.FollowRecommendListBean;
import com.zentaFen.feature.circle.publisher.circle.CircleBean;
import com.zentaFen.feature.circle.publisher.circle.SubmitResult;
import com.zentaFen.feature.circle.publisher.image.UploadResult;
import com.zentaFen.feature.circle.publisher.rentcar.CitysBean;
import com.zentaFen.feature.circle.publisher.rentcar.RoutesBean;
import com.zentaFen.feature.circle.publisher.rentcar.TagBean;
import com.zentaFen.feature.circle.publisher.topic.TopicBean;
import com.zentaFen.feature.driving.qa.repository.bean.QADetails;
import com.zentaFen.feature.driving.qa.repository.bean.RecommendAnswer;
import com.zentaFen.feature.driving.qa.repository.bean.WendaOfUsePhases;
import com.zentaFen.feature.driving.repository.bean.ZjqTabInfo;
import com.zentaFen.network.zapi.response.ZHttpResponse;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ZjqApi {

  @GET("/social/api/common?url=/note/v1/user_info")
  Observable<ZHttpResponse<DrivingUserInfoBean>> getDrivingUserInfo();

  @GET("/social/api/common?url=/note/v1/notice_red_dot")
  Observable<ZHttpResponse<DrivingRedPointBean>> getRedPointInfo();

  /**
   * This path has no leading slash, so it is resolved relative to the base URL's path, unlike the
   * gateway endpoints.
   */
  @GET("api/open/getZjqNativeTab")
  @Headers({"cachestg:network"})
  Observable<ZHttpResponse<ZjqTabInfo>> getZjqNativeTab();

  /**
   * Example: data abc is sent as /social/api/common?url=/note/v2/discover_notes&data=abc, with the
   * data value URL-encoded.
   */
  @GET("/social/api/common?url=/note/v2/discover_notes")
  @Headers({"cachestg:network"})
  Observable<ZHttpResponse<CircleListBean>> getDiscoveryCircle(@Query("data") String data);

  @GET("/social/api/common?url=/note/v2/follow_notes")
  @Headers("cachestg:network")
  Observable<ZHttpResponse<CircleListBean>> getFollowCircle(@Query("data") String data);

  @GET("/social/api/common?url=/note/v2/follow_channel&type=group")
  @Headers("cachestg:network")
  Observable<ZHttpResponse<FollowChatBean>> getFollowGroupChatV2();

  @GET("/social/api/common?url=/note/v1/interesting")
  @Headers("cachestg:network")
  Observable<ZHttpResponse<FollowRecommendListBean>> getFollowCommend();

  /**
   * followUser and unFollowUser send the same form-encoded POST, so only the url field the caller
   * passes tells them apart on the wire.
   */
  @FormUrlEncoded
  @POST("/social/api/common")
  Observable<ZHttpResponse<FollowFansBean>> followUser(@Field("url") String url, @Field("data") String data);

  @FormUrlEncoded
  @POST("/social/api/common")
  Observable<ZHttpResponse<FollowFansBean>> unFollowUser(@Field("url") String url, @Field("data") String data);

  /**
   * Raw ZHttpResponse: data is not bound to any bean class, so callers can read only code, status
   * and message in typed form.
   */
  @FormUrlEncoded
  @POST("/social/api/common")
  Observable<ZHttpResponse> gatewayPostRequest(@Field("url") String url, @Field("data") String data);

  /**
   * This returns a Call rather than an Observable, so the caller must execute() it off the main
   * thread or enqueue() it.
   */
  @FormUrlEncoded
  @POST("/social/api/common")
  Call<ZHttpResponse<UploadResult>> uploadImage(@Field("url") String url, @Field("data") String data);

  @GET("/social/api/common?url=/note/v1/topics")
  @Headers({"cachestg:getandrefresh"})
  Observable<ZHttpResponse<TopicBean>> loadTopicList(@Query("data") String params);

  @GET("/social/api/common?url=/note/v1/groups")
  @Headers({"cachestg:getandrefresh"})
  Observable<ZHttpResponse<CircleBean>> loadCirlleList();

  @GET("/social/api/common?url=/note/v1/line/tags")
  @Headers({"cachestg:getandrefresh"})
  Observable<ZHttpResponse<TagBean>> loadRenCarSurveyTags();

  @GET("/social/api/common?url=/note/v1/line/hot_cross_city")
  @Headers("cachestg:network")
  Observable<ZHttpResponse<CitysBean>> loadRenCarRouteCitys(@Query("data") String data);

  @GET("/social/api/common?url=/note/v1/line/trip_mg_lines")
  @Headers("cachestg:network")
  Observable<ZHttpResponse<RoutesBean>> loadRenCarHotRoutes(@Query("data") String data);

  @FormUrlEncoded
  @POST("/social/api/common")
  Observable<ZHttpResponse<SubmitResult>> submitPublisher(@Field("url") String url, @Field("data") String data);

  @GET("/social/api/common")
  @Headers("cachestg:network")
  Observable<ZHttpResponse<DLabelHeadBean>> getLabelDetail(@Query("url") String url);

  @GET("/social/api/common?url=/note/v2/label/user")
  @Headers({"cachestg:refresh"})
  Observable<ZHttpResponse<DTabsBean>> loadDiscoveryTabs(@Query("data") String data);

  @GET("api/wenda/getWendaDetails")
  @Headers("cachestg:network")
  Observable<ZHttpResponse<QADetails>> qaDetails(@Query("group_id") String groupId,
                                                 @Query("user_id") String userId,
                                                 @Query("app_login_access_token") String accessToken,
                                                 @Query("lang") String lang);

  @GET("api/wenda/getWendaDetails")
  @Headers("cachestg:getandrefresh")
  Call<ZHttpResponse<QADetails>> qaDetailsCacheRefresh(@Query("group_id") String groupId,
                                                       @Query("user_id") String userId,
                                                       @Query("app_login_access_token") String accessToken,
                                                       @Query("lang") String lang);

  /**
   * page and per_page are Strings, so the caller formats the numbers itself.
   */
  @GET("api/wenda/getRecommendList")
  @Headers("cachestg:network")
  Observable<ZHttpResponse<RecommendAnswer>> recommendAnswer(@Query("answer") String answer,
                                                                               @Query("page") String page,
                                                                               @Query("per_page") String per_page);

  @GET("api/wenda/getRecommendList")
  @Headers("cachestg:getandrefresh")
  Call<ZHttpResponse<RecommendAnswer>> recommendAnswerCacheRefresh(@Query("answer") String answer,
                                                       @Query("page") String page,
                                                       @Query("per_page") String per_page);

  @GET("api/wenda/getWendaOfUsePhases/{phaseId}")
  @Headers("cachestg:network")
  Observable<ZHttpResponse<WendaOfUsePhases>> wendaOfUsePhases(@Path("phaseId") String phaseId,
                                                               @Query("group_id") String groupId);

  @GET("api/wenda/getWendaOfUsePhases/{phaseId}")
  @Headers("cachestg:getandrefresh")
  Call<ZHttpResponse<WendaOfUsePhases>> wendaOfUsePhasesCacheRefresh(@Path("phaseId") String phaseId,
                                                       @Query("group_id") String groupId);
}
