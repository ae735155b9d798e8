package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

/**
 * Info hotline for customer service.
 */
public class CSHotLine implements Serializable {

    /** 是否是回拨 */
    public boolean _isCallback;
    /** 客服标识 */
    public String source;
    /** 呼出电话显示带加号 */
    public CSHotLine _bookCall;
    /** 1 预约 0正常呼出 */
    public int is_ordered;
    /** 7天预约提示 */
    public String order_tip;
    /** 标签名称 */
    public String tag_name;
    /** 客服电话 */
    public String url;
    /** 名字 */
    public String title;
    /** 服务器是否繁忙 */
    public int is_busy;
    /** 图标后面的文字说明 */
    public String busy_message;
    /** 默认静态图标 */
    public String icon;
    /**{@link #_bookCall}中利用{}语法替换{@link #content} */
    public String content;
    /** 预约后显示按钮的名称 */
    public String btnText;
    /**
     * Optional dialog. Null when the response omits it.
     */
    public Warning warning;

    /**
     * Dialog text with a negative and a positive button.
     */
    public static class Warning implements Serializable {
        public String title;
        public String message;
        public Btn negativeBtn;
        public Btn positiveBtn;
    }

    /**
     * Each button pairs its label text with a target url.
     */
    public static class Btn implements Serializable {
        public String url;
        public String text;
    }
}
