/*
 * Gson-mapped risk-check response: "FnalDecision" fills riskLevel, "risktoken" and "csessionid"
 * fill the token and session, and fnalUrl, lacking an annotation, maps from a key of the same
 * name. @Keep stops shrinking from renaming the reflected fields.
 */
package com.zentaFen.feature.security;

import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class ZZCSecurityInfo implements Serializable {
    /**
     * Source-only lint constraint; checkRisk treats RISK_LEVEL_NO as needing no page and every
     * other value as needing one.
     */
    @StringDef(value = {RISK_LEVEL_NO, RISK_LEVEL_HIGH, RISK_LEVEL_MIDDLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RiskLevel {
    }

    public static final String RISK_LEVEL_NO = "0";
    public static final String RISK_LEVEL_HIGH = "1";
    public static final String RISK_LEVEL_MIDDLE = "2";

    @SerializedName("FnalDecision")
    private String riskLevel;
    @SerializedName("risktoken")
    private String riskToken;
    @SerializedName("csessionid")
    private String sessionId;
    public String fnalUrl;

    public String getRiskLevel() {
        return riskLevel;
    }

    public String getRiskToken() {
        return riskToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setRiskToken(String riskToken) {
        this.riskToken = riskToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
