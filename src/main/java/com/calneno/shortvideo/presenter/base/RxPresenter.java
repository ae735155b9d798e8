/*
 * Base presenter that holds the attached view and builds the parameter map every request starts
 * from.
 */
package com.calneno.shortvideo.presenter.base;

import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.utils.IpUtils;

import java.util.HashMap;
import java.util.Map;

public class RxPresenter<T extends BaseContract.BaseView> implements BaseContract.BasePresenter<T> {

    /**
     * The view field is null before attachView and after detachView, so every callback in
     * subclasses tests it before use.
     */
    public T view;

    /**
     * Each call returns a new mutable HashMap, so callers can add their own keys and "_sign"
     * without affecting other requests. "_user_action_id" is always present, with an empty value.
     */
    public static Map<String, String> buildCommonParams(){
        Map<String, String> params = new HashMap<>();
        params.put("_source", "2");
        params.put("_apikey", VideoSDK.getInstance().getAppId());
        params.put("_ver", VideoSDK.getInstance().getVideoDir());
        params.put("_muid", VideoSDK.getInstance().getDefaultUserId());
        params.put("_ip", IpUtils.getIpAddress());
        params.put("_ua", VideoSDK.getInstance().getAppName());
        params.put("_user_action_id", "");
        return params;
    }

    @Override
    public void detachView() {
        // Once the view is cleared here, any network callback still pending skips the view.
        this.view = null;
    }

    @Override
    public void attachView(T view) {
        this.view = view;
    }
}
