/*
 * Forwards pager visibility changes to the inherited onPageShown and onPageHidden hooks, but only
 * once the activity has been created.
 */
package com.calneno.shortvideo.play;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class ViewPagerVideoPlayFragment extends TCVideoPlayFragment {

    /**
     * Set when onActivityCreated runs; visibility changes that arrive before then are ignored.
     */
    public boolean isActivityCreated = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isActivityCreated) {
            if (isVisibleToUser) {
                onPageShown();
            } else {
                onPageHidden();
            }
        }
    }

}
