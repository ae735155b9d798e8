/*
 * Carries an avatar string and a URL string for one user.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;

public class DrivingUserInfoBean implements Serializable {

    public String url;
    public String avatar;
}
