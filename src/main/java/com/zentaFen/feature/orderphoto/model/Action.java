/*
 * Gson and Java-serializable model of one photo action with its cover, labels and tip. Two actions
 * are equal exactly when their actionId strings match.
 */
package com.zentaFen.feature.orderphoto.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Action implements Serializable {
    public String actionId;
    /**
     * Reads either the "actionName" or the "name" JSON key; "coverUrl"/"url" below works the same
     * way.
     */
    @SerializedName(value = "actionName", alternate = "name")
    public String actionName;
    public String actionType;
    public String categoryId;
    public String categoryName;
    @SerializedName(value = "coverUrl", alternate = "url")
    public String coverUrl;
    @SerializedName(value = "labelList")
    public List<Label> labels;
    @SerializedName(value = "tips")
    public LegendTip legendTip;

    public String photoInstructions;

    public String photosNumber;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Action other = (Action) o;
        // actionId is the only field compared, and TextUtils.equals treats two null ids as equal.
        return TextUtils.equals(actionId, other.actionId);
    }

    @Override
    public int hashCode() {
        // A non-empty id gives a hash derived from the string's own hash, with int overflow
        // wrapping; an empty id falls back to the identity hash.
        if (!TextUtils.isEmpty(actionId))
            return actionId.hashCode() * 6 + 6;
        return super.hashCode();
    }
}
