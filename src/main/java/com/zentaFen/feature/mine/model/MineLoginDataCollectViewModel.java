package com.zentaFen.feature.mine.model;

import androidx.lifecycle.MutableLiveData;

import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.dralabex.supermap.bookmark.bookmark.BookmarkPlugin;
import com.elnomex.plugin.BackgroundServicePlugin;

import io.flutter.plugin.common.MethodChannel;

/**
 * 我的页面钱包区的收藏数。
 */
public class MineLoginDataCollectViewModel extends RxLifeViewModel {
    private final MutableLiveData<Integer> favoritesNumLiveData = new MutableLiveData<>();

    public MutableLiveData<Integer> getFavoritesNumLiveData() {
        return favoritesNumLiveData;
    }

    /**
     * Asks the bookmark service once a Flutter engine has set up its channel; until then, and on an
     * error, the last count set stays shown.
     */
    public void loadFavoritesNum() {
        if (BackgroundServicePlugin.staticChannel == null) {
            return;
        }
        BookmarkPlugin.getFavoritesNum(new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if (result instanceof Integer) {
                    favoritesNumLiveData.postValue((Integer) result);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }
}
