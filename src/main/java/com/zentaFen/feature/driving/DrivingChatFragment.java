/*
 * Builds a web page fragment for the group chat tab on top of DrivingHomeWebFragment.
 */
package com.zentaFen.feature.driving;

import android.os.Bundle;

import com.zentaFen.R;
import com.zentaFen.network.NetConfig;

public class DrivingChatFragment extends DrivingHomeWebFragment {

    /**
     * Appends a fixed path and query to the NetConfig base URL and stores it with the webview id,
     * page id, title and a false load flag under the keys the DrivingHomeWebFragment base reads.
     */
    public static DrivingChatFragment newChatInstance(String pageTitle) {
        String url = NetConfig.getBaseUrl() + "/v2/?m=group&utm_source=zzcapp&utm_medium=zjq_tab";
        Bundle bundle = new Bundle();
        bundle.putString("param_url", url);
        bundle.putInt("webview_id", R.id.group_webview);
        bundle.putString("page_id", "chat");
        bundle.putString("page_title", pageTitle);
        bundle.putBoolean("param_load_immediately_after_inited", false);

        DrivingChatFragment fragment = new DrivingChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
