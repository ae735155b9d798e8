/*
 * Message object that Publisher fills with the sending holder's class, its bound data and an extra
 * value. Subscriber.onMessage receives it.
 */
package com.calneno.common.widget.recyclerview.support;

public class HolderMessage {
    //发送消息的Holder类、Holder的绑定数据与附加数据
    public Class holderClass;
    /**
     * The holder's bound item; LoadMoreSupport checks whether it is a LoadMoreBean.
     */
    public Object data;
    /**
     * Free-form payload; LoadMoreHolder sends an empty string.
     */
    public Object extra;

    public Class getHolderClass() {
        return holderClass;
    }

    public Object getData() {
        return data;
    }

    public Object getExtra() {
        return extra;
    }

    public void setHolderClass(Class holderClass) {
        this.holderClass = holderClass;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
