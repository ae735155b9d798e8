/*
 * Carries a notice count as an int, together with a URL string.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;

public class DrivingRedPointBean implements Serializable {

    public int notice;
    public String url;
}
