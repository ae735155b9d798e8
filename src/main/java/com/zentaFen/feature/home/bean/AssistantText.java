/*
 * One styled text run: text plus color and size kept as strings, which AssistantTip.getRichText
 * parses.
 */
package com.zentaFen.feature.home.bean;

public class AssistantText extends BusinessBean {
    public String text;
    public String textColor;
    public String textSize;
}
