/*
 * A login event that records where the login came from and a message; LOGIN_FROM is one source
 * value. @Keep stops code shrinkers from removing or renaming the class.
 */
package com.zentaFen.feature.circle.event;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FollowLoginEvent implements Serializable {
    public static final String LOGIN_FROM = "follow_login";
    public String fromWhere;//登录来自何处
    public String message;

    public FollowLoginEvent(String fromWhere, String message) {
        this.fromWhere = fromWhere;
        this.message = message;
    }
}
