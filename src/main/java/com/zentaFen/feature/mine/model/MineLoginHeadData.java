/*
 * Combined personal-centre header data: member, flp and wallet sections, a version number, an
 * unread-message count and link, top tabs, and top-bar settings.
 */
package com.zentaFen.feature.mine.model;

import com.zentaFen.feature.topbar.TopbarConfig;

import java.io.Serializable;

/**
 * 我的个人中心数据模型
 */

public class MineLoginHeadData implements Serializable {
    private static final long serialVersionUID = 4027069036783171332L;

    public MineLoginDataMember mMineLoginDataMember;
    public MineLoginDataFlp mMineLoginDataFlp;
    public MineLoginDataWallet mMineLoginDataWallet;
    /**
     * A plain int, so it reads 0 until it is assigned.
     */
    public int memberVersion;

    /**
     * 未读消息数量，可能为空
     */
    public String mUnReadMsgNum;

    /**
     * 未读消息跳转链接
     */
    public String mUnReadMsgLink;

    /**
     * 首页第二、第三个tabs
     */
    public MineLoginDataTopTab topTab;

    /**
     * 顶部按钮信息，不包含title、icon
     */
    public TopbarConfig topbarConfig;

}
