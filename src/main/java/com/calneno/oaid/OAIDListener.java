package com.calneno.oaid;

/** Receives the OAID (an advertising device id) and a code telling where it came from. */
public interface OAIDListener {

    void onResult(String oaid, int code);
}
