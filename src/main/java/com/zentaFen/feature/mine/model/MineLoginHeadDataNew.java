/*
 * Header subset of MineLoginDataNew: the same top bar, member, order and wallet fields, without
 * the service and info cards.
 */
package com.zentaFen.feature.mine.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的个人中心：顶部 TopBar/会员信息/我的订单/资产钱包
 */
public class MineLoginHeadDataNew implements Serializable {

    public MineTopbar topbar;

    public MineMember member;

    public MineOrderData order;

    public List<MineWalletItem> wallet;
}
