package dravavex.voip.basic;

/**
 * SIP call events of a CallUserAgent. onCallIn returns the answer to send, or null.
 */
public interface UserAgentCallListener {
    void onRinging(String callId, String content);

    void onAccept(String callId, String content);

    String onCallIn(String callId, String from, String to, String content);

    void onUpdate(String callId, String content);

    void onBye(String callId);

    void onReject(String callId);

    void onCancel(String callId);
}
