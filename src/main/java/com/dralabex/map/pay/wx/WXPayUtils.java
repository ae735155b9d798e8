package com.dralabex.map.pay.wx;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * WeChat Pay requests through the WeChat SDK.
 */
public final class WXPayUtils {
    public static final WXPayUtils INSTANCE = new WXPayUtils();

    private IWXAPI api;
    private String appId;

    private WXPayUtils() {
    }

    /** Registers with WeChat under the app id; a null id keeps the one given before. */
    public void init(Context context, String appId) {
        if (appId != null) {
            this.appId = appId;
        }
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), this.appId);
        api.registerApp(this.appId);
    }

    /**
     * Opens WeChat's pre-authorisation page for the entrust id the server gave. False when init
     * has not run or WeChat is not installed.
     */
    public boolean preEntrust(Context context, String preEntrustWebId, int businessType) {
        if (api == null || !api.isWXAppInstalled()) {
            return false;
        }
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = businessType;
        HashMap<String, String> queryInfo = new HashMap<>();
        queryInfo.put("pre_entrustweb_id", preEntrustWebId);
        req.queryInfo = queryInfo;
        return api.sendReq(req);
    }
}
