/*
 * Presenter that fetches the topic list. It builds the common params with app type, system and
 * channel, signs them, requests the topic list URL and reports to the view's onTopicsLoaded.
 * Success is reported only when the nested status is 200 with code 0, the top-level code is 0 and
 * the topic list is non-empty. Every other outcome, including a network failure, delivers false
 * with a new empty list.
 */
package com.calneno.shortvideo.presenter;

import android.content.Context;

import com.calneno.shortvideo.TokenGenerate;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.network.Response;
import com.calneno.shortvideo.network.ResponseCallback;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.presenter.base.RxPresenter;
import com.calneno.shortvideo.presenter.contract.PublishTopicContract;
import com.calneno.shortvideo.publish.model.TopicGroup;
import com.calneno.shortvideo.publish.model.status.TopicChildStatusGroup;
import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;
import java.util.Map;

public class PublishTopicPresenter extends RxPresenter<PublishTopicContract.View> implements PublishTopicContract.Presenter {

    @Override
    public void loadTopics(Context context) {
        Map<String, String> param = buildCommonParams();
        param.put("app_type", VideoSDK.getInstance().getAppSourceName());
        param.put("app_sys", "android");
        param.put("app_channel", VideoSDK.getInstance().getBaseUrl());
        // The signature is computed after all fields are in the map, then stored under _sign.
        String sign = TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), param);
        param.put("_sign", sign);
        HttpUtils.request(context, UrlUtils.topicListUrl, param, new ResponseCallback<TopicGroup, TopicChildStatusGroup>() {
            @Override
            public void onFailure(String msg, Throwable e) {
                // The view may be detached when the async callback runs, hence the null check on
                // each path.
                if (view != null) {
                    view.onTopicsLoaded(false, new ArrayList<>());
                }
            }

            @Override
            public void onSuccess(Response<TopicGroup, TopicChildStatusGroup> response) {
                if (response.getStatus() != null && response.getStatus().childIndex != null &&
                        response.getStatus().childIndex.status == 200 && response.getStatus().childIndex.code == 0) {
                    // An empty topic list counts as failure here, so the view sees false rather
                    // than true with no items.
                    if (response.getCode() == 0 && response.getData() != null && response.getData().topicIndex != null &&
                            response.getData().topicIndex.data != null && !WK.isCollectionEmpty(response.getData().topicIndex.data.list)) {
                        if (view != null) {
                            // The server's list object is passed directly to the view.
                            view.onTopicsLoaded(true, response.getData().topicIndex.data.list);
                        }
                    } else {
                        if (view != null) {
                            view.onTopicsLoaded(false, new ArrayList<>());
                        }
                    }
                } else {
                    if (view != null) {
                        view.onTopicsLoaded(false, new ArrayList<>());
                    }
                }
            }
        });
    }
}
