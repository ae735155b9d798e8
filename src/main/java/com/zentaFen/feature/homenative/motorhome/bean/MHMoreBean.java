/*
 * Display text and link for the more entry of a comment list.
 */
package com.zentaFen.feature.homenative.motorhome.bean;

import java.io.Serializable;

public class MHMoreBean implements Serializable {
    public String text;
    public String link;
}
