/*
 * Plain serializable header holder: display texts and images, plus the category, action,
 * instructions, tip and order they refer to.
 */
package com.zentaFen.feature.orderphoto.model;

import java.io.Serializable;
import java.util.List;

public class HeaderBean implements Serializable {
    public String title;

    public String subTitle;

    public String desc;

    public List<String> imgs;

    public String categoryId;

    public String actionId;

    public String actionType;

    public String photoInstructions;

    public LegendTip legendTip;

    public String orderId;
}
