/*
 * Serializable featured entry with an extra parameter, an image and a logo.
 */
package com.zentaFen.feature.homenative.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class EasyFeaturedBean implements Serializable {
    public String extraParam;
    public String img;
    public String easyLogo;

    /**
     * Valid only with a non-empty extraParam plus at least one of easyLogo or img.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(extraParam))
            return false;

        return !TextUtils.isEmpty(easyLogo) || !TextUtils.isEmpty(img);
    }
}
