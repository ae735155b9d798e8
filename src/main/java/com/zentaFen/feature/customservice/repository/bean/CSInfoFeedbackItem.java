/*
 * Title and content pair that can travel through both Java serialization and an Android Parcel;
 * writeToParcel and the Parcel constructor must keep the same order, title first and content
 * second.
 */
package com.zentaFen.feature.customservice.repository.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CSInfoFeedbackItem implements Parcelable, Serializable {
    /**
     * 标题,固定:
     * 我遇到的问题是:
     */
    public String title;
    public String content;

    /**
     * No-arg constructor leaves both fields null.
     */
    public CSInfoFeedbackItem() {
    }

    /**
     * Returns 0 because the item holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(content);
    }

    public CSInfoFeedbackItem(Parcel in){
        this.title = in.readString();
        this.content = in.readString();
    }
    /**
     * The Parcel framework uses CREATOR to rebuild single items and arrays; newArray returns an
     * array whose slots are all null.
     */
    public static final Parcelable.Creator<CSInfoFeedbackItem> CREATOR = new Parcelable.Creator<CSInfoFeedbackItem>() {
        @Override
        public CSInfoFeedbackItem createFromParcel(Parcel source) {
            return new CSInfoFeedbackItem(source);
        }

        @Override
        public CSInfoFeedbackItem[] newArray(int size) {
            return new CSInfoFeedbackItem[size];
        }
    };
}
