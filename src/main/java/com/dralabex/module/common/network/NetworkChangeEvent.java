/*
 * Carries one connection-type code and classifies it: 0 counts as disconnected, 1 as Wi-Fi and 2
 * to 5 as mobile.
 */
package com.dralabex.module.common.network;

public class NetworkChangeEvent {
    public int type;

    public NetworkChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // 2 = 2G, 3 = 3G, 4 = 4G, 5 = 5G
    public boolean isMobile() {
        // Any other code, such as 6 or -1, answers false to all three checks.
        return this.type == 2 || this.type == 3 || this.type == 4 || this.type == 5;
    }

    public boolean isDisconnected() {
        return this.type == 0;
    }

    public boolean isWifi() {
        return this.type == 1;
    }
}
