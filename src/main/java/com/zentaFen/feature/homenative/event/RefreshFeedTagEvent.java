/*
 * Carries only a feed tag string and has no post helper.
 */
package com.zentaFen.feature.homenative.event;

public class RefreshFeedTagEvent {
    public String tag;

    public RefreshFeedTagEvent(String tag) {
        this.tag = tag;
    }
}
