/*
 * Describes the options of a reply input: identifiers, placeholder, title, emoji and image
 * switches, and length limits. It is Parcelable, so the parcel constructor must read values in
 * exactly the order writeToParcel writes them. CREATOR builds instances from parcels.
 */
package com.zentaFen.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class QAInfo implements Parcelable {

    /**
     * Parcelable needs this field: Android uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<QAInfo> CREATOR = new Creator<QAInfo>() {

        @Override
        public QAInfo createFromParcel(Parcel source) {
            return new QAInfo(source);
        }

        @Override
        public QAInfo[] newArray(int size) {
            return new QAInfo[size];
        }
    };
    private String questionID;
    private String answerID;
    private String placeholder;
    private String userID;
    private String title;
    private boolean hideEmoji;
    private boolean hideImage;
    /**
     * These defaults, 5 and 1000, apply to the no-arg constructor. The parcel constructor
     * overwrites them with the stored values.
     */
    private int minLength = 5;
    private int maxLength = 1000;

    public QAInfo(Parcel in) {
        questionID = in.readString();
        answerID = in.readString();
        placeholder = in.readString();
        // Both flags travel as one two-element array. Index 0 is hideEmoji and index 1 is
        // hideImage, matching the array built in writeToParcel.
        boolean[] booleanValues = new boolean[2];
        in.readBooleanArray(booleanValues);
        hideEmoji = booleanValues[0];
        hideImage = booleanValues[1];
        userID = in.readString();
        minLength = in.readInt();
        maxLength = in.readInt();
    }

    public QAInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Deprecated
    public String getAnswerID() {
        return answerID;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    @Deprecated
    public String getQuestionID() {
        return questionID;
    }

    public String getTitle() {
        // A null or empty title is replaced with the default "回复" and stored in the field, so
        // later calls return that default without checking again.
        if(TextUtils.isEmpty(title)) {
            title = "回复";
        }
        return title;
    }

    @Deprecated
    public String getUserID() {
        return userID;
    }

    public boolean isHideEmoji() {
        return hideEmoji;
    }

    public boolean isHideImage() {
        return hideImage;
    }

    @Deprecated
    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }

    public void setHideEmoji(boolean hideEmoji) {
        this.hideEmoji = hideEmoji;
    }

    public void setHideImage(boolean hideImage) {
        this.hideImage = hideImage;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    @Deprecated
    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Deprecated
    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is questionID, answerID, placeholder, the flag array, userID, minLength,
        // maxLength. Any change must be mirrored in the parcel constructor, or values shift into
        // the wrong fields.
        dest.writeString(questionID);
        dest.writeString(answerID);
        dest.writeString(placeholder);
        dest.writeBooleanArray(new boolean[]{hideEmoji, hideImage});
        dest.writeString(userID);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
    }
}
