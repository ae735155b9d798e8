/*
 * Message hub built on java.util.Observable. Holders publish HolderMessage objects, and Subscriber
 * instances registered through subscribe receive them.
 */
package com.calneno.common.widget.recyclerview.support;

import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.Observable;

public class Publisher extends Observable {


    /**
     * 发布消息
     *
     * @param holderClazz 发布消息的Holder类
     * @param data        Holder的绑定数据
     * @param extra       附加数据
     */
    public void publish(Class<? extends TalentSupportHolder> holderClazz, Object data, Object extra) {
        // Observable only notifies observers after setChanged, so without this line no subscriber
        // would be called.
        this.setChanged();
        HolderMessage event = new HolderMessage();
        event.setData(data);
        event.setHolderClass(holderClazz);
        event.setExtra(extra);
        // Observers run synchronously on the calling thread, so for a tap they run on the main
        // thread.
        this.notifyObservers(event);
    }

    /**
     * 订阅消息
     *
     * @param subscriber
     */
    public void subscribe(Subscriber subscriber) {
        this.addObserver(subscriber);
    }
}
