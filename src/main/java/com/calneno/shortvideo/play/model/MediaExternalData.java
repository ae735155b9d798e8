/*
 * Carries a video url and a cover url between Android components as a Parcelable, written and read
 * as two strings.
 */
package com.calneno.shortvideo.play.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaExternalData implements Parcelable {
    public String videoUrl;
    public String coverUrl;

    public MediaExternalData(String videoUrl, String coverUrl) {
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor, which reads videoUrl first and then
        // coverUrl; swapping either side mixes up the two urls.
        dest.writeString(this.videoUrl);
        dest.writeString(this.coverUrl);
    }

    public MediaExternalData(Parcel in) {
        this.videoUrl = in.readString();
        this.coverUrl = in.readString();
    }

    /**
     * Parcelable requires this creator, and the framework uses it to rebuild single instances and
     * typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<MediaExternalData> CREATOR = new Parcelable.Creator<MediaExternalData>() {
        @Override
        public MediaExternalData createFromParcel(Parcel source) {
            return new MediaExternalData(source);
        }

        @Override
        public MediaExternalData[] newArray(int size) {
            return new MediaExternalData[size];
        }
    };
}
