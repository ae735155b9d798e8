/*
 * Pairs a city id with a category name.
 */
package com.zentaFen.feature.mine.model;

import java.io.Serializable;

public class MineLoginNullDataPOI implements Serializable {

    public String cityId;

    public String catName;
}
