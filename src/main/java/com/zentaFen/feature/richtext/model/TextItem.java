/*
 * Text entry of the editor's item list, adding an input hint and a layout height to the shared
 * EditItem fields and carrying both through a Parcel.
 */
package com.zentaFen.feature.richtext.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Keep;

@Keep
public class TextItem extends EditItem {

    public static final String DEFAULT_HINT = "在这里输入内容";
    public static final Parcelable.Creator<TextItem> CREATOR = new Parcelable.Creator<TextItem>() {
        @Override
        public TextItem createFromParcel(Parcel source) {
            return new TextItem(source);
        }

        @Override
        public TextItem[] newArray(int size) {
            return new TextItem[size];
        }
    };
    /**
     * Both fields are transient; the height defaults to WRAP_CONTENT and the adapter applies it as
     * a layout height.
     */
    private transient String hint = DEFAULT_HINT;
    private transient int heigh = ViewGroup.LayoutParams.WRAP_CONTENT;

    public TextItem() {
        super();
        type = Type.TEXT.getName();
    }

    public TextItem(Parcel source) {
        super(source);
        hint = source.readString();
        // An empty parceled hint falls back to the default.
        if (TextUtils.isEmpty(hint)) hint = DEFAULT_HINT;
        // Fields are read in the order writeToParcel writes them, after the superclass's own
        // fields.
        heigh = source.readInt();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public int getHeigh() {
        return heigh;
    }

    public void setHeigh(int heigh) {
        this.heigh = heigh;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(hint);
        dest.writeInt(heigh);
    }

    @Override
    public Type getType() {
        return Type.TEXT;
    }
}
