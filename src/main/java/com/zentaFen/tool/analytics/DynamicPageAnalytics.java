package com.zentaFen.tool.analytics;

/**
 * 页面动态统计, 详情参见 {@link PageAnalytics}.
 */
public interface DynamicPageAnalytics {

    /**
     * Read only when the annotation's id is empty; an empty result means no id.
     */
    String getPageId();

    String getPageLabel();
}
