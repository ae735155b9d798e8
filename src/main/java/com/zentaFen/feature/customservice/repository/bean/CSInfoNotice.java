package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

/**
 * 客服首页
 */
public class CSInfoNotice implements Serializable {
    /**
     * 公告内容
     * 例：暂无未读消息
     */
    public String content;

    /**
     * 跳转链接
     */
    public String url;
}
