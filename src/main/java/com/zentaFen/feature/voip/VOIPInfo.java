package com.zentaFen.feature.voip;

import java.io.Serializable;

/**
 * The one VOIP call of the app: who calls whom, and the state the call screen shows.
 */
public class VOIPInfo implements Serializable {
    private static VOIPInfo current = new VOIPInfo();

    private String account;
    private String password;
    private String callNumber;
    private String codec;
    private boolean connected;
    private boolean calling;
    private long callStartTime;
    private boolean destoryActivity;
    private boolean muted;
    /** The hands-free button is usable (no headset plugged in). */
    private boolean speakerEnable = true;
    /** The user chose hands-free. */
    private boolean speakerOn;

    public static VOIPInfo getCurrent() {
        return current;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public void setCallStartTime(long callStartTime) {
        this.callStartTime = callStartTime;
    }

    public boolean isDestoryActivity() {
        return destoryActivity;
    }

    public void setDestoryActivity(boolean destoryActivity) {
        this.destoryActivity = destoryActivity;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isSpeakerEnable() {
        return speakerEnable;
    }

    public void setSpeakerEnable(boolean speakerEnable) {
        this.speakerEnable = speakerEnable;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }
}
