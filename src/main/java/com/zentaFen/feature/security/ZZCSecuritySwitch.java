/*
 * Gson-mapped reply telling startVerify which check to run, with the risk token and session id
 * passed on to the host; @Keep keeps the reflected fields from being renamed.
 */
package com.zentaFen.feature.security;

import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//安全开关Bean
@Keep
public class ZZCSecuritySwitch implements Serializable {
    /**
     * Lint-only constraint, dropped at compile time.
     */
    @StringDef(value = {SWITCH_TYPE_NO, SWITCH_TYPE_JAQ, SWITCH_TYPE_GRAPHIC_CAPTCHA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwitchType {

    }

    /**
     * startVerify compares these with equals against the switch value, so any other string or a
     * missing "switch" key falls through to its error path.
     */
    public static final String SWITCH_TYPE_NO = "99";//无验证
    public static final String SWITCH_TYPE_JAQ = "3";//继安
    public static final String SWITCH_TYPE_GRAPHIC_CAPTCHA = "1";//图形验证码

    @SerializedName("switch")
    private String switchType;
    @SerializedName("risktoken")
    private String riskToken;
    @SerializedName("csessionid")
    private String sessionId;

    public String getRiskToken() {
        return riskToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSwitchType() {
        return switchType;
    }

    public void setRiskToken(String riskToken) {
        this.riskToken = riskToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSwitchType(String switchType) {
        this.switchType = switchType;
    }
}
