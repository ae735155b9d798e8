/*
 * Holds the CDN ping targets, with Gson mapping the JSON key "static" onto staticFile.
 */
package com.zentaFen.monitor.cdn;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CDNBean implements Serializable {
    public String dynamic;

    @SerializedName("static")
    public String staticFile;

    public int timeout;
}
