/*
 * Serializable pair of a title and a target URL, with no logic.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

public class CSSearchMore implements Serializable{
    /**
     * 查看更多结果内容 例如 更多退款相关疑问*
     */
    public String title;

    /**
     * 要跳转的url*
     */
    public String url;
}
