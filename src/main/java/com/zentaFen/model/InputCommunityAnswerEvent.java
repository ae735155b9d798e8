/*
 * Wraps a callback JSON string kept exactly as given, with no parsing; both the constructor and
 * the setter accept null.
 */
package com.zentaFen.model;

public class InputCommunityAnswerEvent {
    private String callbackJson;


    public InputCommunityAnswerEvent(String callbackJson) {
        this.callbackJson = callbackJson;
    }

    public String getCallbackJson() {
        return callbackJson;
    }

    public void setCallbackJson(String callbackJson) {
        this.callbackJson = callbackJson;
    }
}
