/*
 * Serializable pair of Region lists, one for history and one for location.
 */
package com.zentaFen.feature.place.model.bean;

import java.io.Serializable;
import java.util.List;

public class HistoryBean implements Serializable {
    private static final long serialVersionUID = 8815159446215667097L;

    public List<Region> history;
    public List<Region> location;
}
