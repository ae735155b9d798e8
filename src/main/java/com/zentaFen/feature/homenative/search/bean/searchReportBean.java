package com.zentaFen.feature.homenative.search.bean;

/**
 * Body of the history report and clear answers; the page reads nothing from it.
 */
public class searchReportBean {
}
