/*
 * Builds a DrivingHomeWebFragment variant pointed at the Q&A web page under the configured base
 * URL, with its own webview id, page id "wenda" and deferred loading.
 */
package com.zentaFen.feature.driving;

import android.os.Bundle;

import com.zentaFen.R;
import com.zentaFen.network.NetConfig;

public class DrivingQAFragment extends DrivingHomeWebFragment {
    /**
     * Fills the same argument keys that DrivingHomeWebFragment.newInstance uses, building the URL
     * here instead of taking it as a parameter.
     */
    public static DrivingQAFragment newQAInstance( String pageTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("param_url", NetConfig.getBaseUrl() + "/v2/?m=wenda&utm_source=zzcapp&utm_medium=zjq_tab");
        bundle.putInt("webview_id", R.id.group_qa_webview);
        bundle.putString("page_id", "wenda");
        bundle.putString("page_title", pageTitle);
        bundle.putBoolean("param_load_immediately_after_inited", false);
        DrivingQAFragment fragment = new DrivingQAFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
