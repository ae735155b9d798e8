package com.zentaFen.feature.homenative.search.bean;

/**
 * Marks the trailing "clear history" entry after the history items.
 */
public class SearchHistoryImageBean {
}
