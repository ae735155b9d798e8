/*
 * Serializable text and link data for an order info block, including top and bottom labels and a
 * button tag and text.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MineOrderInfo implements Serializable {
    public String type;
    public String tag;

    public String link;

    public String labelTop;
    public String labelBottom;
    public String buttonTag;
    public String buttonText;
}
