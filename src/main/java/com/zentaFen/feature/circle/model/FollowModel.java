/*
 * Loads the followed-circles feed, its group-chat header and a fallback list of recommended users,
 * and sends follow, unfollow, delete and generic gateway posts. The main chain is loadGroupChats,
 * then loadFollowCircles when chat items exist, then loadRecommends when the first page of follows
 * is empty. Paging shares the public anchor: loadFollowCircles clears it and loadMoreFollowCircles
 * continues from it. Results go to separate LiveData fields, and most failures post null to the
 * field the request feeds.
 */
package com.zentaFen.feature.circle.model;

import android.app.Activity;
import android.location.Location;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.feature.circle.bean.CircleListBean;
import com.zentaFen.feature.circle.bean.FollowChatBean;
import com.zentaFen.feature.circle.bean.FollowFansBean;
import com.zentaFen.feature.circle.bean.FollowHeaderBean;
import com.zentaFen.feature.circle.bean.FollowRecommendListBean;
import com.zentaFen.feature.circle.bean.GroupChatHeaderBean;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class FollowModel extends RxLifeViewModel {

    public LocationFetcher locationFetcher;

    public boolean dropDown;
    /**
     * Cursor for the follow feed; subclasses may declare their own and leave this one untouched.
     */
    public String anchor = "";

    public MediatorLiveData<List<Object>>  chats     = new MediatorLiveData<>();
    public MediatorLiveData<List<Object>>  recommends     = new MediatorLiveData<>();
    public MediatorLiveData<CircleListBean> follows   = new MediatorLiveData<>();
    public MediatorLiveData<CircleListBean> followsMore   = new MediatorLiveData<>();
    public MediatorLiveData<CircleBean>     deletedCircle   = new MediatorLiveData<>();
    public MediatorLiveData<LocationResultData> location = new MediatorLiveData<>();

    private List<Object> chatItems;
    private List<Object> recommendItems;

    // 删除圈子
    public void deleteCircle(CircleBean bean) {
        // On success the same bean passed in is posted, so observers can find and remove that
        // exact item; the path embeds bean.id.
        postGatewayRequest(
                String.format("/note/v1/un_note/%s", bean.id),
                "",
                new ZResponseDataObserver<Object>(this) {
                    @Override
                    public void onSuccess(Object data) {
                        deletedCircle.postValue(bean);
                    }

                    @Override
                    public void showErrorToast(ZHttpResponse response) {
                        ToastUtils.showShort("删除失败，请稍候再试！");
                    }

                    @Override
                    public void onError(Throwable error) {
                        ToastUtils.showShort("删除失败，请稍候再试！");
                    }
                });
    }

    // 关注用户
    public void followUser(String uid) {
        // Every callback is empty, so the outcome is ignored; callers needing the result use
        // requestFollow with their own observer.
        requestFollow(uid, new ZResponseDataObserver<FollowFansBean>(this) {
            @Override
            public void onSuccess(FollowFansBean result) {

            }

            @Override
            public void showErrorToast(ZHttpResponse response) {

            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public void requestFollow(String uid, ZResponseDataObserver<FollowFansBean> o) {
        // The uid is passed to the API beside the fixed path; the caller's observer gets all
        // callbacks.
        ApiService.getZjqApi().followUser("/note/v1/follow", uid).subscribe(o);
    }

    public void postGateway(String url, String param) {
        // Fire-and-forget: a null observer is replaced below by one that ignores every outcome.
        postGatewayRequest(url, param, null);
    }

    public void postGatewayRequest(
            String url,
            String param,
            ZResponseDataObserver observer) {

        // The no-op observer is still bound to this model, like the others built here.
        if (observer == null) {
            observer = new ZResponseDataObserver<Object>(this) {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void showErrorToast(ZHttpResponse response) {
                }

                @Override
                public void onError(Throwable error) {
                }
            };
        }

        ApiService.getZjqApi().gatewayPostRequest(url, param).subscribe(observer);
    }


    public void loadFollowCircles() {
        // Clearing the anchor first makes this always the first page, even if the request fails.
        anchor = "";

        JsonObject param = new JsonObject();
        param.addProperty("drop_down", dropDown ? 1:0);

        ApiService.getZjqApi().getFollowCircle(param.toString())
                .subscribe(new ZResponseDataObserver<CircleListBean>(this) {

                    @Override
                    public void onSuccess(CircleListBean bean) {
                        // An empty first page posts nothing to follows and loads recommendations
                        // instead, so anchor stays "".
                        if (bean == null || bean.list == null || bean.list.size() == 0) {
                            loadRecommends();
                            return ;
                        }

                        follows.postValue(bean);
                        anchor = bean.anchor;

                    }

                    @Override
                    public void showErrorToast(ZHttpResponse response) {
                        follows.postValue(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        follows.postValue(null);
                    }
                });
    }

    public void loadMoreFollowCircles() {

        JsonObject param = new JsonObject();
        // Only the anchor is sent, without drop_down; it must come from an earlier
        // loadFollowCircles or loadMoreFollowCircles.
        param.addProperty("anchor", anchor);
        ApiService.getZjqApi().getFollowCircle(param.toString())
                .subscribe(new ZResponseDataObserver<CircleListBean>(this) {

                    @Override
                    public void onSuccess(CircleListBean bean) {
                        // Unlike the first page, a non-null empty list is still posted and its
                        // anchor is stored.
                        if (bean == null || bean.list == null) {
                            followsMore.postValue(null);
                            return ;
                        }

                        followsMore.postValue(bean);
                        anchor = bean.anchor;

                    }

                    @Override
                    public void showErrorToast(ZHttpResponse response) {
                        followsMore.postValue(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        followsMore.postValue(null);
                    }
                });
    }

    public void loadGroupChats() {
        // Reset per call so items from an earlier load are not posted again.
        chatItems = new LinkedList<>();

        ApiService.getZjqApi()
                .getFollowGroupChatV2()
                .subscribe(new ZResponseDataObserver<FollowChatBean>(this) {

                    @Override
                    public boolean isToastEnabled() {
                        // Toasts are turned off for this request, so its failures are silent.
                        return false;
                    }

                    @Override
                    public void onSuccess(FollowChatBean bean) {

                        if (bean == null) {
                            return ;
                        }

                        // The header is added whenever a body arrives, even with an empty chat
                        // list, so a non-null body always makes chatItems non-empty.
                        chatItems.add(new GroupChatHeaderBean(bean.url, 0));

                        if (bean.list != null && bean.list.size() > 0) {
                            chatItems.add(bean);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Follow circles load only after chat items were collected; with none,
                        // chats gets null and the feed is not requested.
                        if (!chatItems.isEmpty()) {
                            chats.postValue(chatItems);
                            loadFollowCircles();
                        } else {
                            chats.postValue(null);
                        }
                    }
                });
    }

    public void loadRecommends() {

        recommendItems = new LinkedList<>();

        ApiService.getZjqApi()
                .getFollowCommend()
                .subscribe(new ZResponseDataObserver<FollowRecommendListBean>(this) {

                    @Override
                    public void onSuccess(FollowRecommendListBean bean) {

                        // A null or empty list adds nothing, which leads onFinish to post null.
                        if(bean == null ||
                                bean.list == null ||
                                bean.list.isEmpty()) {
                            return;
                        }

                        // The header goes first, followed by the users in server order.
                        recommendItems.add(new FollowHeaderBean());
                        recommendItems.addAll(bean.list);

                        // The whole response is cached as JSON under this key, replacing any
                        // earlier copy.
                        SPUtils.put("key_discovery_follow_list", new Gson().toJson(bean));
                    }

                    @Override
                    public void onFinish() {
                        if (!recommendItems.isEmpty()) {
                            recommends.postValue(recommendItems);
                        } else {
                            recommends.postValue(null);
                        }
                    }
                });
    }

    public void locateUser(Activity source) {
        // The fetcher is built once with the first Activity passed in; later calls reuse it and
        // ignore their source argument.
        if (locationFetcher == null) {
            locationFetcher = new LocationFetcher.Builder()
                    .setContext(source)

                    .setTimeout(2 * 1000)
                    .setUseLastKnownLocation(true)
                    .setLevel(0)
                    .build();
        }
        // Only the last known location is read, with no fresh fix requested here; when none is
        // known, null is posted.
        Location location = locationFetcher.getLastKnownLocation();
        if (location != null) {
            LocationResultData results = new LocationResultData();
            results.lat      = location.getLatitude();
            results.lng      = location.getLongitude();
            results.accuracy = location.getAccuracy();
            this.location.postValue(results);
        } else {
            this.location.postValue(null);
        }
    }

    // 取消关注用户
    public void unfollowUser(String uid) {
        // Mirrors followUser: every outcome is ignored, and requestUnfollow takes a caller's
        // observer instead.
        requestUnfollow(uid, new ZResponseDataObserver<FollowFansBean>(this) {
            @Override
            public void onSuccess(FollowFansBean result) {

            }

            @Override
            public void showErrorToast(ZHttpResponse response) {

            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public void requestUnfollow(String uid, ZResponseDataObserver<FollowFansBean> o) {
        ApiService.getZjqApi().unFollowUser("/note/v1/un_follow", uid).subscribe(o);
    }
}
