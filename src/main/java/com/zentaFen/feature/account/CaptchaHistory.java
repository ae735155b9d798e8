/*
 * Records the last captcha send (account, type, verification session id, risk token, send time,
 * countdown length and optional WeChat info) as one JSON string in shared preferences under
 * "send_captcha_countdown". save writes the Gson JSON from toString, or removes the key when given
 * null. get reads it back and yields null when the key is absent or unparsable.
 */
package com.zentaFen.feature.account;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.calneno.common.util.SPUtils;

import java.io.Serializable;

@Keep
public class CaptchaHistory implements Serializable {

    public String account;
    public String type;
    public String sessionID;
    public String riskToken;
    /**
     * BindPhoneActivity treats timestamp as milliseconds and countdown as seconds when computing
     * time left.
     */
    public long timestamp;
    public long countdown;
    /**
     * Not set by the constructor; it stays null unless setWxInfo is called.
     */
    public String wxInfo;

    /**
     * Parameter order puts countdown before timestamp, unlike the field order.
     */
    public CaptchaHistory(String account, String type, String sessionID, String riskToken,
                          long countdown, long timestamp) {
        this.account = account;
        this.type = type;
        this.sessionID = sessionID;
        this.riskToken = riskToken;
        this.timestamp = timestamp;
        this.countdown = countdown;
    }

    public static CaptchaHistory get() {
        CaptchaHistory history = null;
        String historyStr = SPUtils.getString("send_captcha_countdown", null);
        if (!TextUtils.isEmpty(historyStr)) {
            Gson gson = new Gson();
            try {
                // A parse failure is swallowed, so corrupted data reads as no record.
                history = gson.fromJson(historyStr, CaptchaHistory.class);
            } catch (Exception ignore) {
            }
        }
        return history;
    }

    public static void save(CaptchaHistory lastRecord) {
        if (lastRecord == null) {
            SPUtils.remove("send_captcha_countdown");
        } else {
            SPUtils.put("send_captcha_countdown", lastRecord.toString());
        }
    }

    public String getWxInfo() {
        return wxInfo;
    }

    public void setWxInfo(String wxInfo) {
        this.wxInfo = wxInfo;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
