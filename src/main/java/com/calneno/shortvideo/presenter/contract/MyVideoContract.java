/*
 * Declares the view and presenter pair for a paged list of a user's videos. The presenter loads
 * pages by cursor and load direction and deletes by video id. The view gets back the cursor, the
 * direction or the list position with each result.
 */
package com.calneno.shortvideo.presenter.contract;

import android.content.Context;

import com.calneno.shortvideo.presenter.base.BaseContract;

import java.util.List;

public interface MyVideoContract extends BaseContract {
    interface View extends BaseContract.BaseView {
        void onVideoListLoaded(boolean result, List<Object> list, String pageCursor, int loadDirection);
        void onVideoDeleted(boolean result, int index);
    }
    interface Presenter extends BaseContract.BasePresenter<View> {
        public void loadVideoList(Context context, String userId, String pageCursor, int loadDirection);
        void deleteVideo(Context context, String userId, String videoId, int pos);
    }
}
