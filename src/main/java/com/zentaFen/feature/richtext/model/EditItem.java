package com.zentaFen.feature.richtext.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * One entry of the rich-text editor: a text run or an image. Gson writes its fields into the
 * published post ({"type":"text","content":...}), and the editor keeps drafts as Parcelables.
 */
@Keep
public abstract class EditItem implements Parcelable {

    public enum Type {
        TEXT("text"), IMAGE("image");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    protected String type;
    protected String content;

    public EditItem() {
    }

    public EditItem(Parcel source) {
        type = source.readString();
        content = source.readString();
    }

    public abstract Type getType();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(content);
    }
}
