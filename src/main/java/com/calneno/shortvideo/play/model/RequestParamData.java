/*
 * Carries one request parameter key and value between Android components as a Parcelable, written
 * and read as two strings.
 */
package com.calneno.shortvideo.play.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestParamData implements Parcelable {
    public String mParamKey;
    public String mParamValue;

    public RequestParamData(String mParamKey, String mParamValue) {
        this.mParamKey = mParamKey;
        this.mParamValue = mParamValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor, which reads mParamKey first and then
        // mParamValue; swapping either side exchanges key and value.
        dest.writeString(this.mParamKey);
        dest.writeString(this.mParamValue);
    }

    public RequestParamData(Parcel in) {
        this.mParamKey = in.readString();
        this.mParamValue = in.readString();
    }

    /**
     * Parcelable requires this creator, and the framework uses it to rebuild single instances and
     * typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<RequestParamData> CREATOR = new Parcelable.Creator<RequestParamData>() {
        @Override
        public RequestParamData createFromParcel(Parcel source) {
            return new RequestParamData(source);
        }

        @Override
        public RequestParamData[] newArray(int size) {
            return new RequestParamData[size];
        }
    };
}
