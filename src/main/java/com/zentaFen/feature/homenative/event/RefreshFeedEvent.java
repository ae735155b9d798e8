package com.zentaFen.feature.homenative.event;

/**
 * Asks the feed of one tag (and, when titleId is set, of one tab) to reload from its first page.
 * With regionChanged the feed also switches to the given region and city.
 */
public class RefreshFeedEvent {
    public String tag;
    public String titleId;
    public boolean regionChanged;
    public int region;
    public int city;
    public String regionName;

    public RefreshFeedEvent(String tag, String titleId) {
        this.tag = tag;
        this.titleId = titleId;
    }
}
