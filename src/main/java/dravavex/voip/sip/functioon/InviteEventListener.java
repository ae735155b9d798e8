package dravavex.voip.sip.functioon;

import dravavex.voip.basic.ModuleEventListener;

/**
 * Events of InviteFunction for one call id. onCallin returns the answer to send, or null.
 */
public interface InviteEventListener extends ModuleEventListener {
    void onRinging(String callId, String content);

    void onAccept(String callId, String content);

    String onCallin(String callId, String from, String to, String content);

    void onUpdate(String callId, String content);

    void onBye(String callId);

    void onReject(String callId);

    void onCancel(String callId);
}
