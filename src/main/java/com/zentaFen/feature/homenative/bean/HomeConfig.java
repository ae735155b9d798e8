/*
 * Home page config holding a slogan and the top navigation tab configs. It is stored as JSON
 * through SPUtils under the class's simple name. load reads it back, save writes or removes it,
 * and clone makes a shallow copy. The type and path constants are plain strings.
 */
package com.zentaFen.feature.homenative.bean;

import android.text.TextUtils;

import com.zentaFen.feature.home.bean.TopNavigationTabConfig;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 首页数据需要
 */
public class HomeConfig implements Cloneable , Serializable {

    public Slogan slogan;

    public List<TopNavigationTabConfig> tabs;

    public static class Slogan implements Serializable {
        public String company;
        public String companyDesc;
    }

    /**
     * Reads with a null default, so when nothing is stored the result is whatever
     * GsonUtils.fromJson gives for null.
     */
    public static HomeConfig load() {
        String json = SPUtils.getString(HomeConfig.class.getSimpleName(), null);
        return GsonUtils.fromJson(json, HomeConfig.class);
    }

    /**
     * A null config removes the stored entry. An empty serialization returns early and leaves any
     * earlier stored value untouched.
     */
    public static void save(HomeConfig config) {
        String fileName = HomeConfig.class.getSimpleName();
        if (config == null) {
            SPUtils.remove(fileName);
            return;
        }
        String json = GsonUtils.toJson(config);
        if (TextUtils.isEmpty(json)) return;
        SPUtils.putString(fileName, json);
    }

    /**
     * Uses Object.clone, so the copy shares the same slogan and tabs objects as the source. It
     * returns null if cloning throws.
     */
    public HomeConfig clone() {
        HomeConfig configClone = null;
        try {
            configClone = (HomeConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return configClone;
    }

    /**
     * Type keys that pair with the paths below, where each path ends in its type value; for
     * example, ZZC_PATH ends in "zzc".
     */
    public static final String ZZC_TYPE = "zzc";
    public static final String CRC_TYPE = "crc";
    public static final String CHARTERED_TYPE = "chartered";
    public static final String MOTORHOME_TYPE = "motorhome";

    public static final String ZZC_PATH = "/main/index/zzc";
    public static final String CRC_PATH = "/main/index/crc";
    public static final String CHARTERED_PATH = "/main/index/chartered";
    public static final String MOTORHOME_PATH = "/main/index/motorhome";
}
