/*
 * Serializable data passed to the permission settings screen in an Intent extra: a title, tips
 * text, privacy link and ordered rows.
 */
package com.calneno.common.tool.permission.ui;

import java.io.Serializable;
import java.util.List;

public class PermissionsInfo implements Serializable {
    public String title;
    public String tips;
    public String privacyUrl;
    public List<PermissionItem> permissionItems;

    public static class PermissionItem implements Serializable{
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_CLIPBOARD = 1;
        public String name;
        public String desc;
        public String permission;
        public String urlText; // 详情链接显示文字
        public String url;     // 详情跳转链接
        /**
         * Chooses the row layout; TYPE_CLIPBOARD rows get the switch layout and are skipped by
         * openAppSettings.
         */
        public int type = TYPE_NORMAL;
        /** 剪贴板读取开关状态：0 为已开启，1 为已关闭 */
        public int isOpen = 0;
    }
}
