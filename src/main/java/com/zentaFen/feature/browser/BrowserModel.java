/*
 * Activity-shared view model with three live values, for titles, more-tabs events and topbar
 * events, which the activity and fragments post to and observe.
 */
package com.zentaFen.feature.browser;

import androidx.lifecycle.MutableLiveData;

import com.zentaFen.R;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.model.MoreTabsEvent;
import com.calneno.common.framework.livevw.RxLifeViewModel;

public class BrowserModel extends RxLifeViewModel {

    public final MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    public final MutableLiveData<MoreTabsEvent> moreTabsLiveData = new MutableLiveData<>();
    public final MutableLiveData<TopbarEvent> topbarLiveData = new MutableLiveData<>();

    public MutableLiveData<MoreTabsEvent> getMoreTabsLiveData() {
        return moreTabsLiveData;
    }

    public MutableLiveData<TopbarEvent> getTopbarLiveData() {
        return topbarLiveData;
    }

    public MutableLiveData<String> getTitleLiveData() {
        return titleLiveData;
    }

    public void postTopbarEvent(TopbarEvent event) {
        // postValue may be called from any thread and observers get the value on the main thread.
        // A second post made before delivery replaces the first.
        getTopbarLiveData().postValue(event);
    }

    public void postRightButtonId() {
        // Posts the right-button view ID as a decimal string on the title stream, so title
        // observers receive it as ordinary text.
        getTitleLiveData().postValue(String.valueOf(R.id.vg_topbar_right));
    }

    public void postTitle(String title) {
        getTitleLiveData().postValue(title);
    }

    public void postMoreTabs(MoreTabsEvent event) {
        getMoreTabsLiveData().postValue(event);
    }
}
