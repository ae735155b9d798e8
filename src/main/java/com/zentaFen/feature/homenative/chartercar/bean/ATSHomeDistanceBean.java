/*
 * Serializable result of a distance lookup: distance, seconds taken and an error message.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import java.io.Serializable;

public class ATSHomeDistanceBean implements Serializable {
    public Number distance;

    public int takeSecs;

    public String errorMsg;
}
