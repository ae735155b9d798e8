/*
 * Serializable pair of suggestion text and its link.
 */
package com.zentaFen.feature.homenative.bean;

import java.io.Serializable;

public class SuggestionsBean implements Serializable {
    public String text;

    public String link;
}
