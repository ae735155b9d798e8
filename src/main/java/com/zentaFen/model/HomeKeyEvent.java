/*
 * Serializable holder of five string values named assist, homekey, lock, reason and recentapps,
 * each with a plain getter and setter. Nothing is parsed, defaulted or checked, so every field
 * starts as null and keeps whatever its setter stores, null included.
 */
package com.zentaFen.model;

import java.io.Serializable;

public class HomeKeyEvent implements Serializable{

    private String assist;
    private String homekey;
    private String lock;
    private String reason;
    private String recentapps;

    public String getAssist() {
        return assist;
    }

    public void setAssist(String assist) {
        this.assist = assist;
    }

    public String getHomekey() {
        return homekey;
    }

    public void setHomekey(String homekey) {
        this.homekey = homekey;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRecentapps() {
        return recentapps;
    }

    public void setRecentapps(String recentapps) {
        this.recentapps = recentapps;
    }
}
