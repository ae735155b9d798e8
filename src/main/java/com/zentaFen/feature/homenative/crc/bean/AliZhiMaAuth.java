/*
 * Holds a link, its display texts, a checkbox flag and an extra parameter; CrcHeadersBean carries
 * one as preAuth.
 */
package com.zentaFen.feature.homenative.crc.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class AliZhiMaAuth implements Serializable {

    public String link;
    public String name;
    public String linkText;
    public boolean checkbox;
    public String extraParam;

    /**
     * True when either name or linkText is non-empty. For example, a null name with linkText "x"
     * gives true, and both empty gives false.
     */
    public boolean hasContent() {
        return !TextUtils.isEmpty(name) || !TextUtils.isEmpty(linkText);
    }
}
