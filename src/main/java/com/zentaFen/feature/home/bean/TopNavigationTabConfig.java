/*
 * Configuration for one top tab on the home page, read from JSON through label, label type and
 * title keys. Static load and save keep a raw JSON string in SPUtils under the class's simple
 * name, and save removes the entry when given an empty string. Instance helpers give the selected
 * index, whether the label is an image, and the tab tag, which falls back from key to a path
 * segment of link.
 */
package com.zentaFen.feature.home.bean;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SPUtils;

import java.io.Serializable;
import java.util.List;

/**
 * APP首页顶部TAB导航配置
 */
public class TopNavigationTabConfig implements Serializable {

    @SerializedName("label")
    public String tabLabel;

    /**
     * Accepts either labelType or label_type from JSON.
     */
    @SerializedName(value = "labelType", alternate = "label_type")
    public String tabLabelType;//样式

    @SerializedName("title")
    public String tabTitle;

    public String key;
    public String link;//首页切tab用
    public String selected;

    public static String load() {
        String key = TopNavigationTabConfig.class.getSimpleName();
        return SPUtils.getString(key, null);
    }

    public static void save(String jsonStr) {
        String key = TopNavigationTabConfig.class.getSimpleName();
        if (TextUtils.isEmpty(jsonStr)) {
            SPUtils.remove(key);
        } else {
            SPUtils.put(key,
                    jsonStr);
        }
    }

    public int getSelectedIndex() {
        return NumberUtils.toInt(selected);
    }

    /**
     * 标签 是否是图片角标
     */
    public boolean isImageLabel() {
        // True only when the type is "1" or "2" and the label is an http or https URL.
        return ("1".equals(tabLabelType) || "2".equals(tabLabelType)) && URLUtil
                .isNetworkUrl(tabLabel);
    }

    /**
     * 获取当前的tag名称，如果没有配置key，根据link链接上再次确定位置
     *
     * @return 对应的tag名称
     */
    public String getTag() {
        if (!TextUtils.isEmpty(key)) {
            return key;
        }

        // A null link makes Uri.parse throw, and the catch turns that into a null result.
        try {
            Uri uri;
            uri = Uri.parse(link);
            List<String> segments = uri.getPathSegments();

            // Needs at least three segments, e.g. a path /main/index/car gives [main, index, car]
            // and the tag car.
            if (segments == null || segments.size() <= 2) {
                return null;
            }

            if (!TextUtils.equals(segments.get(0), "main")) {
                return null;
            }

            if (!TextUtils.equals(segments.get(1), "index")) {
                return null;
            }

            return segments.get(2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
