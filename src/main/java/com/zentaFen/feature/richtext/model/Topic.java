package com.zentaFen.feature.richtext.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/** The topic a post is written under: its name and whether a post must hold an image. */
@Keep
public class Topic implements Parcelable {

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    private String name;
    private boolean needImage;

    public Topic() {
    }

    public Topic(Parcel source) {
        name = source.readString();
        needImage = source.readInt() != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean needImage() {
        return needImage;
    }

    public void setNeedImage(boolean needImage) {
        this.needImage = needImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(needImage ? 1 : 0);
    }
}
