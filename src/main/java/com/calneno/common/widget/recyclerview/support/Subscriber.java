/*
 * Observer adapter that passes only HolderMessage arguments on to onMessage.
 */
package com.calneno.common.widget.recyclerview.support;

import java.util.Observable;
import java.util.Observer;

public abstract class Subscriber implements Observer {


    /**
     * 收到消息时，只把HolderMessage转给onMessage
     *
     * @param o         被观察者
     * @param holderMsg 是holder发送过来的消息
     */
    @Override
    public void update(Observable o, Object holderMsg) {
        // Other notifications, including ones with a null argument, are ignored.
        if (holderMsg instanceof HolderMessage) {
            onMessage((HolderMessage) holderMsg);
        }
    }


    public abstract void onMessage(HolderMessage holderMsg);
}
