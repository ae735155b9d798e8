/*
 * Serializable description of one launcher shortcut; ShortcutsManager also stores it as JSON in
 * the shortcut's intent under TOUCH_EXTRA_KEY.
 */
package com.zentaFen.feature.home.launch.shortcuts;

import java.io.Serializable;

/**
 * app快捷方式配置
 */
public class ShortcutsBean implements Serializable {
    public static final String TOUCH_EXTRA_KEY = "zzc_touch";

    public String title;
    public String subtitle;
    public String icon;
    public String url;

    public String touchId;
}
