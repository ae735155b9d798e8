/*
 * Carries a tab bar update: an optional badge, one or many reload ids, and a from code naming
 * which path produced the event.
 */
package com.zentaFen.model;

import java.util.List;

public class TabbarEvent {

    /**
     * Codes for from. setFrom does not check them, and an unset from stays 0, which matches
     * neither.
     */
    public static final int FROM_SUPER_CACHE = 1;
    public static final int FROM_CORDOVA_PLUGIN = 2;

    private Badge mBadge;

    private String reloadId;
    private List<String> reloadIds;

    private int from;

    public Badge getBadge() {
        return mBadge;
    }

    public int getFrom() {
        return from;
    }

    public String getReloadId() {
        return reloadId;
    }

    public List<String> getReloadIds() {
        return reloadIds;
    }

    public void setBadge(Badge badge) {
        mBadge = badge;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setReloadId(String reloadId) {
        this.reloadId = reloadId;
    }

    public void setReloadIds(List<String> reloadIds) {
        this.reloadIds = reloadIds;
    }

    /**
     * Public fields with no validation; visible defaults to false.
     */
    public static class Badge {
        public String id;
        public String text;
        public boolean visible;
    }

}
