// Stand-in for the one-tap phone number sign-in SDK (com.mobile.auth.gatewayauth, not on Maven):
// the auth page's look. The service is not rebuilt, so the settings are only kept.
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class AuthUIConfig {
    private final Map<String, Object> values;

    AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder setPrivacyBefore(String v0) {
            values.put("privacyBefore", v0);
            return this;
        }

        public Builder setAppPrivacyOne(String v0, String v1) {
            values.put("appPrivacyOne", new Object[]{v0, v1});
            return this;
        }

        public Builder setAppPrivacyTwo(String v0, String v1) {
            values.put("appPrivacyTwo", new Object[]{v0, v1});
            return this;
        }

        public Builder setAppPrivacyThree(String v0, String v1) {
            values.put("appPrivacyThree", new Object[]{v0, v1});
            return this;
        }

        public Builder setAppPrivacyColor(int v0, int v1) {
            values.put("appPrivacyColor", new Object[]{v0, v1});
            return this;
        }

        public Builder setVendorPrivacyPrefix(String v0) {
            values.put("vendorPrivacyPrefix", v0);
            return this;
        }

        public Builder setVendorPrivacySuffix(String v0) {
            values.put("vendorPrivacySuffix", v0);
            return this;
        }

        public Builder setPrivacyState(boolean v0) {
            values.put("privacyState", v0);
            return this;
        }

        public Builder setProtocolAction(String v0) {
            values.put("protocolAction", v0);
            return this;
        }

        public Builder setNavHidden(boolean v0) {
            values.put("navHidden", v0);
            return this;
        }

        public Builder setLogoHidden(boolean v0) {
            values.put("logoHidden", v0);
            return this;
        }

        public Builder setSloganHidden(boolean v0) {
            values.put("sloganHidden", v0);
            return this;
        }

        public Builder setSwitchAccHidden(boolean v0) {
            values.put("switchAccHidden", v0);
            return this;
        }

        public Builder setLogBtnToastHidden(boolean v0) {
            values.put("logBtnToastHidden", v0);
            return this;
        }

        public Builder setNumFieldOffsetY(int v0) {
            values.put("numFieldOffsetY", v0);
            return this;
        }

        public Builder setLogBtnOffsetY(int v0) {
            values.put("logBtnOffsetY", v0);
            return this;
        }

        public Builder setCheckBoxMarginTop(int v0) {
            values.put("checkBoxMarginTop", v0);
            return this;
        }

        public Builder setLightColor(boolean v0) {
            values.put("lightColor", v0);
            return this;
        }

        public Builder setWebViewStatusBarColor(int v0) {
            values.put("webViewStatusBarColor", v0);
            return this;
        }

        public Builder setStatusBarColor(int v0) {
            values.put("statusBarColor", v0);
            return this;
        }

        public Builder setStatusBarUIFlag(int v0) {
            values.put("statusBarUIFlag", v0);
            return this;
        }

        public Builder setScreenOrientation(int v0) {
            values.put("screenOrientation", v0);
            return this;
        }

        public Builder setNumberSizeDp(int v0) {
            values.put("numberSizeDp", v0);
            return this;
        }

        public Builder setNumberTypeface(Typeface v0) {
            values.put("numberTypeface", v0);
            return this;
        }

        public Builder setNumberColor(int v0) {
            values.put("numberColor", v0);
            return this;
        }

        public Builder setLogBtnText(String v0) {
            values.put("logBtnText", v0);
            return this;
        }

        public Builder setLogBtnBackgroundPath(String v0) {
            values.put("logBtnBackgroundPath", v0);
            return this;
        }

        public Builder setAuthPageActIn(String v0, String v1) {
            values.put("authPageActIn", new Object[]{v0, v1});
            return this;
        }

        public Builder setAuthPageActOut(String v0, String v1) {
            values.put("authPageActOut", new Object[]{v0, v1});
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean v0) {
            values.put("privacyAlertIsNeedShow", v0);
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean v0) {
            values.put("privacyAlertIsNeedAutoLogin", v0);
            return this;
        }

        public Builder setPrivacyAlertMaskAlpha(float v0) {
            values.put("privacyAlertMaskAlpha", v0);
            return this;
        }

        public Builder setPrivacyAlertWidth(int v0) {
            values.put("privacyAlertWidth", v0);
            return this;
        }

        public Builder setPrivacyAlertHeight(int v0) {
            values.put("privacyAlertHeight", v0);
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] v0) {
            values.put("privacyAlertCornerRadiusArray", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleContent(String v0) {
            values.put("privacyAlertTitleContent", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleOffsetY(int v0) {
            values.put("privacyAlertTitleOffsetY", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleTextSize(int v0) {
            values.put("privacyAlertTitleTextSize", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleColor(int v0) {
            values.put("privacyAlertTitleColor", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleTypeface(Typeface v0) {
            values.put("privacyAlertTitleTypeface", v0);
            return this;
        }

        public Builder setPrivacyAlertContentTextSize(int v0) {
            values.put("privacyAlertContentTextSize", v0);
            return this;
        }

        public Builder setPrivacyAlertContentColor(int v0) {
            values.put("privacyAlertContentColor", v0);
            return this;
        }

        public Builder setPrivacyAlertContentBaseColor(int v0) {
            values.put("privacyAlertContentBaseColor", v0);
            return this;
        }

        public Builder setPrivacyAlertContentHorizontalMargin(int v0) {
            values.put("privacyAlertContentHorizontalMargin", v0);
            return this;
        }

        public Builder setPrivacyAlertContentVerticalMargin(int v0) {
            values.put("privacyAlertContentVerticalMargin", v0);
            return this;
        }

        public Builder setPrivacyAlertContentAlignment(int v0) {
            values.put("privacyAlertContentAlignment", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable v0) {
            values.put("privacyAlertBtnBackgroundImgDrawable", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnWidth(int v0) {
            values.put("privacyAlertBtnWidth", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnHeigth(int v0) {
            values.put("privacyAlertBtnHeigth", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int v0) {
            values.put("privacyAlertBtnTextColor", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnTextSize(int v0) {
            values.put("privacyAlertBtnTextSize", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnTypeface(Typeface v0) {
            values.put("privacyAlertBtnTypeface", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnContent(String v0) {
            values.put("privacyAlertBtnContent", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnHorizontalMargin(int v0) {
            values.put("privacyAlertBtnHorizontalMargin", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnVerticalMargin(int v0) {
            values.put("privacyAlertBtnVerticalMargin", v0);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}
