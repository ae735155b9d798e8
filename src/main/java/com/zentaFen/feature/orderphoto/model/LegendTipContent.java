/*
 * One tip entry: a title with a sample picture and its size, the action, category and order it
 * refers to, and its photo instructions.
 */
package com.zentaFen.feature.orderphoto.model;

import android.text.TextUtils;

import java.io.Serializable;

public class LegendTipContent implements Serializable {

    public String title;

    public String samplePicture;

    public String width;

    public String height;

    public String actionType;

    public String photoInstructions;

    public String categoryId;

    public String actionId;

    public String orderId;

    public boolean hasPhotoInstructions() {
        // False for null or empty instructions.
        return !TextUtils.isEmpty(photoInstructions);
    }
}
