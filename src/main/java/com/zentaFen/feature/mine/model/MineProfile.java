/*
 * Serializable user profile with grade, avatar and icon links; Gson maps the JSON key "nickname"
 * onto the nickName field.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class MineProfile implements Serializable {

    public MineGrade grade;
    @SerializedName("nickname")
    public String nickName;
    public String avatarProfileLink;

    public String iconUrl;


}
