/*
 * Tip block of content entries, with width and height stored as strings.
 */
package com.zentaFen.feature.orderphoto.model;

import java.io.Serializable;
import java.util.List;

public class LegendTip implements Serializable {

    public List<LegendTipContent> contents;

    public String height;

    public String width;
}
