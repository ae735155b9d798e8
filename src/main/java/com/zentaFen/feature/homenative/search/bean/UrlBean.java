package com.zentaFen.feature.homenative.search.bean;

import java.io.Serializable;

/**
 * Where a search entry leads. type 1 is a keyword search, 2 opens value, 3 opens value after
 * updating the city of the business line in model.
 */
public class UrlBean implements Serializable {
    public int type;
    public String value;
    public ModelBean model;
}
