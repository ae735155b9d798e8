/*
 * Declares the view and presenter pair for loading the topics offered when publishing. The view
 * receives a success flag and a list of PublishTopicInfo.
 */
package com.calneno.shortvideo.presenter.contract;

import android.content.Context;

import com.calneno.shortvideo.presenter.base.BaseContract;
import com.calneno.shortvideo.publish.model.PublishTopicInfo;

import java.util.List;

public interface PublishTopicContract extends BaseContract {
    interface View extends BaseContract.BaseView {
        public void onTopicsLoaded(boolean result, List<PublishTopicInfo> list);
    }
    interface Presenter extends BaseContract.BasePresenter<View> {
        public void loadTopics(Context context);
    }
}
