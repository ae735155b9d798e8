package com.zentaFen.feature.mine.model;

import androidx.lifecycle.MutableLiveData;

import com.calneno.common.framework.livevw.RxLifeViewModel;

/**
 * 我的页面钱包区的收藏数。
 */
public class MineLoginDataCollectViewModel extends RxLifeViewModel {
    private final MutableLiveData<Integer> favoritesNumLiveData = new MutableLiveData<>();

    public MutableLiveData<Integer> getFavoritesNumLiveData() {
        return favoritesNumLiveData;
    }

    /**
     * No favorites count service is named in this build: the last count set stays shown.
     */
    public void loadFavoritesNum() {
    }
}
