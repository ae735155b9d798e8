/*
 * Recommendation tabs paired with the city id they belong to.
 */
package com.zentaFen.feature.mine.model;

import java.io.Serializable;
import java.util.List;

public class MineLoginDataPOITabs implements Serializable {

    public String cityId;

    public List<MineLoginDataPOITabItem> recommendationTabs;
}
