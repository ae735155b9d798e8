/*
 * Holds one camera menu entry: its name, the stored picture path, selection and doodle flags, and
 * the picture date and timestamp. toBundle writes each field under a key equal to its field name,
 * and fromBundle reads the same keys back, so the two methods must change together whenever a
 * field is added.
 */
package com.zentaFen.feature.orderphoto.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

public class CameraMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 菜单item的名称
     */
    public String name;

    /**
     * 图片存储地址
     */
    public String bitmapPath;

    /**
     * 是否被选择
     */
    public boolean currentSelect;

    /**
     * 该相片是否需要涂鸦
     */
    public boolean needDoodle;

    /**
     * 是否需要涂鸦引导
     */
    public boolean needDoodleGuide = true;

    /**
     * 涂鸦是否完成
     */
    public boolean doodleComplete;

    /**
     * 时间
     */
    public String bitmapDate;

    /**
     * 时间戳
     */
    public long bitmapTimestamp;

    public CameraMenu() {
    }

    /**
     * Returns null for a null bundle, and also for one whose "name" is missing or empty, so
     * callers must handle null even for a bundle that toBundle built while name was empty.
     */
    public static CameraMenu fromBundle(Bundle data) {
        if (data == null) return null;
        CameraMenu item = new CameraMenu();
        item.name = data.getString("name");
        item.bitmapPath = data.getString("bitmapPath");
        item.currentSelect = data.getBoolean("currentSelect");
        item.needDoodle = data.getBoolean("needDoodle");
        // Defaults to true when the key is absent, which matches the field initializer; other
        // missing booleans read as false, a missing timestamp as 0 and missing strings as null.
        item.needDoodleGuide = data.getBoolean("needDoodleGuide", true);
        item.doodleComplete = data.getBoolean("doodleComplete");
        item.bitmapDate = data.getString("bitmapDate");
        item.bitmapTimestamp = data.getLong("bitmapTimestamp");
        return TextUtils.isEmpty(item.name) ? null : item;
    }

    public Bundle toBundle() {
        Bundle data = new Bundle();
        data.putString("name", name);
        data.putString("bitmapPath", bitmapPath);
        data.putBoolean("currentSelect", currentSelect);
        data.putBoolean("needDoodle", needDoodle);
        data.putBoolean("needDoodleGuide", needDoodleGuide);
        data.putBoolean("doodleComplete", doodleComplete);
        data.putString("bitmapDate", bitmapDate);
        data.putLong("bitmapTimestamp", bitmapTimestamp);
        return data;
    }
}
