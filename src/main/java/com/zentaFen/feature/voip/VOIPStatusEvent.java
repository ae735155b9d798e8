package com.zentaFen.feature.voip;

/**
 * Call state or error code of the current VOIP call, with its description, posted on EventBus.
 */
public class VOIPStatusEvent {
    private int state;
    private String desc;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
