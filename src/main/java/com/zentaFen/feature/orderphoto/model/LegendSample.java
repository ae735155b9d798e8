/*
 * A label's reference sample: a title and picture URLs, read from "sampleTitle" and
 * "samplePictures".
 */
package com.zentaFen.feature.orderphoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LegendSample implements Serializable {

    @SerializedName("sampleTitle")
    public String title;

    @SerializedName("samplePictures")
    public List<String> imgs;

    public static boolean hasSamplePictures(LegendSample legendSample) {
        // A null sample, a null list and an empty list all give false.
        return legendSample != null && legendSample.imgs != null && !legendSample.imgs.isEmpty();
    }
}
