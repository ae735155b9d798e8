/* Stand-in for Huawei HMS Push (not served): a data message; getData is its JSON body. */
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
