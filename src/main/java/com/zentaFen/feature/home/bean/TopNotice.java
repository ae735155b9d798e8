/*
 * Serializable top notice holding display text and a link.
 */
package com.zentaFen.feature.home.bean;

import java.io.Serializable;

public class TopNotice implements Serializable {
    public String text;
    public String link;
}
