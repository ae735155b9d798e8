/*
 * Holds one push notification parsed from JSON by Gson, with server keys mapped through
 * annotations, plus client time fields. Getters return the fields as stored, except the title,
 * which falls back to the app's name. toString renders the whole object back to JSON.
 */
package com.zentaFen.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;

public class PushMessage {

    @SerializedName("batch_id")
    private long batchId;

    @SerializedName("push_key")
    private String pushKey;

    @SerializedName("time_stamp")
    private long serverTimeStamp;

    @SerializedName("time_zone")
    private int serverTimeZone;

    @SerializedName("total_url")
    private String statisticUrl;

    /**
     * The fields from here on have no annotation, so their JSON keys equal the field names, for
     * example "click_callback_url", "badge" and "clientTimeStamp".
     */
    private String click_callback_url;
    private String badge;
    private String url;
    private String text;
    private String title;
    private long clientTimeStamp;
    private int clientTimeZone;

    public String getBadge() {
        return badge;
    }

    public long getBatchId() {
        return batchId;
    }

    public String getClick_callback_url() {
        return click_callback_url;
    }

    public long getClientTimeStamp() {
        return clientTimeStamp;
    }

    public int getClientTimeZone() {
        return clientTimeZone;
    }

    public String getPushKey() {
        return pushKey;
    }

    public long getServerTimeStamp() {
        return serverTimeStamp;
    }

    public int getServerTimeZone() {
        return serverTimeZone;
    }

    public String getStatisticUrl() {
        return statisticUrl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        // A null or empty title falls back to the app_name string resource, read through the
        // application singleton, so callers get a title even when the push carried none.
        if(!TextUtils.isEmpty(title)) {
            return title;
        }

        return ZZCApplication.getInstance().getString(R.string.app_name);
    }

    public String getUrl() {
        return url;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public void setClick_callback_url(String click_callback_url) {
        this.click_callback_url = click_callback_url;
    }

    public void setClientTimeStamp(long clientTimeStamp) {
        this.clientTimeStamp = clientTimeStamp;
    }

    public void setClientTimeZone(int clientTimeZone) {
        this.clientTimeZone = clientTimeZone;
    }

    public void setPushKey(String pushKey) {
        this.pushKey = pushKey;
    }

    public void setServerTimeStamp(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public void setServerTimeZone(int serverTimeZone) {
        this.serverTimeZone = serverTimeZone;
    }

    public void setStatisticUrl(String statisticUrl) {
        this.statisticUrl = statisticUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // A new Gson reads the fields directly. The output therefore uses annotated keys such as
        // "batch_id" and holds the raw title, not the getter's fallback.
        return new Gson().toJson(this);
    }
}
