/*
 * Serializable member record pairing a user id with WeChat status and profile data.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MineMember implements Serializable {
    public String userId;
    public MineWechat wechat;
    public MineProfile profile;
}
