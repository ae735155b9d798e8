/*
 * Pairs a feed tag with region maps as key-value entries; callers must post it themselves.
 */
package com.zentaFen.feature.homenative.event;

import java.util.List;
import java.util.Map;

public class EditFeedRegionEvent {
    public String tag;
    public List<Map<String, Object>> regions;

    public EditFeedRegionEvent(String tag, List<Map<String, Object>> regions) {
        this.tag = tag;
        this.regions = regions;
    }
}
