/*
 * Carries one connectivity flag, set at construction and read or changed through the public field
 * or its accessors.
 */
package com.calneno.shortvideo.helper;

public class NetWorkChangeEvent {
    public NetWorkChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean connected;

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
