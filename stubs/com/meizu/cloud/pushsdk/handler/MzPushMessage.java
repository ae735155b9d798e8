/* Stand-in for Meizu push (not served): a notification message; its self-defined content is the app's payload. */
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
    private final String selfDefineContentString;

    public MzPushMessage(String selfDefineContentString) {
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }
}
