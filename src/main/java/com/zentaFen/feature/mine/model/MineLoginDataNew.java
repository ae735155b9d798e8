/*
 * Newer personal-centre payload that groups the top bar, member, service card, info card, order
 * and wallet sections; field names double as JSON keys.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * 我的个人中心新的数据结构
 */
@Keep
public class MineLoginDataNew implements Serializable {

    public MineTopbar topbar;

    public MineMember member;

    public MineServiceCard serviceCard;

    public MineInfoCard infoCard;

    public MineOrderData order;

    public List<MineWalletItem> wallet;
}
