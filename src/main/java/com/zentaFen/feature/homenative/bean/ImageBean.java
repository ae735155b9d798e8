/*
 * Serializable record of img, link, name and content strings; getFeatureImages may fill only name.
 */
package com.zentaFen.feature.homenative.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    public String img;
    public String link;
    public String name;
    public String content;
}
