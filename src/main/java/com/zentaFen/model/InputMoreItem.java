/*
 * Item identified by itemId, with three preset id constants, an icon, a name and a drawable
 * resource id. drawableId is transient, so an item restored by Java deserialization has it as 0.
 */
package com.zentaFen.model;

import java.io.Serializable;

public class InputMoreItem implements Serializable{

    public static final String ID_PHOTO = "photo";
    public static final String ID_LOCATION = "location";
    public static final String ID_CAMERA = "camera";

    /**
     * 唯一标识
     */
    public String itemId;

    /**
     * 图标
     */
    public transient int drawableId;
    public String icon;
    public String name;

    public InputMoreItem(String itemId) {
        this.itemId = itemId;
    }
}
