/*
 * Wallet module of the personal centre: an id, a name and its entry list, read from the id, name
 * and list keys.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class MineLoginDataWallet implements Serializable {
    private static final long serialVersionUID = -2566865827177715288L;

    /**
     * 钱包模块的id
     */
    @SerializedName("id")
    private String mId;

    /**
     * 钱包模块的名称
     */
    @SerializedName("name")
    private String mName;

    /**
     * 钱包模块的入口列表
     */
    @SerializedName("list")
    public List<MineLoginDataWalletItem> mList;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the same list object that the public mList field exposes, so changes made through
     * either one reach a single list.
     */
    public List<MineLoginDataWalletItem> getList() {
        return mList;
    }
}
