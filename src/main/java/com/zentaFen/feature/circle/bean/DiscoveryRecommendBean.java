/*
 * Holds one recommendation card: background image, title, description and target URL, with a fixed
 * serialVersionUID for Java serialization.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;

public class DiscoveryRecommendBean implements Serializable {
    private static final long serialVersionUID = 2724670830948295528L;
    public String bg_img;
    public String title;
    public String describe;
    public String url;
}
