/*
 * Gson model of one entry in the switchs map; AppSwitch.isOpen reads its default and current
 * state, its MUID whitelist and the nested apps.zzc.platforms.Android.configs targeting items.
 */
package com.zentaFen.feature.swtich;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * APPSwitch 开关item
 */
public class SwitchConfig implements Serializable {
    Apps apps;
    String switchCode;
    /**
     * For this and switchStatus, 1 means on and any other value means off.
     */
    @SerializedName(value = "switchDefState")
    int switchDefStatus;
    @SerializedName(value = "switchState")
    int switchStatus;
    @SerializedName(value = "switchDes")
    String switchDesc;
    String switchId;
    String switchName;
    List<String> whitelist;

    public static class Apps implements Serializable {
        ZZC zzc;
    }

    public static class ZZC implements Serializable {
        Platforms platforms;
    }

    public static class Platforms implements Serializable {
        /**
         * The capitalised field name matches the JSON key Gson maps it from.
         */
        Android Android;
    }

    public static class Android implements Serializable {
        List<ConfigItem> configs;
    }
}
