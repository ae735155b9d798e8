/*
 * Holds the state of one call: its direction, the remote party, the remote offer for incoming
 * calls, the SIP call id, an end code and a numeric state. The two factory methods build outgoing
 * and incoming sessions, and setState notifies the listener only when the state actually changes.
 */
package dravavex.voip.core;

public class CallSession {
    final static int REMOTE_BYE = 1; // remote side close the call
    final static int REMOTE_REJECT = 2;// remote side reject the call after send ringing
    final static int LOCAL_BYE = 3;// local hangup call

    private boolean isInitiator = true;// is phone call or phone receive
    final String remoteParty;
    private String remoteOffer;// only available for receive call
    private String cid;
    /**
     * Zero means the call is still live. It is volatile because it is checked from threads other
     * than the one that sets it.
     */
    private volatile int endCode = 0;
    private StateListener listener;
    /**
     * -1 until prepareCall. CallManager then sets 1 on prepare, 2 on ringing, 3 on accept, 4 when
     * the media connects, 5 when the connection fails and 6 when the session is closed.
     */
    private int state = -1;

    private CallSession(String remoteParty) {
        this.remoteParty = remoteParty;
    }

    public static CallSession makeOutgoingSession(String remoteParty) {
        return new CallSession(remoteParty);
    }

    public static CallSession takeIncomingSession(String remoteParty, String remoteOffer) {
        CallSession session = new CallSession(remoteParty);
        session.isInitiator = false;
        session.remoteOffer = remoteOffer;
        return session;
    }

    public String getCid() {
        return cid;
    }

    public int getEndCode() {
        return endCode;
    }

    public String getRemoteOffer() {
        return remoteOffer;
    }

    public int getState() {
        return state;
    }

    public boolean isInitiator() {
        return isInitiator;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setEndCode(int endCode) {
        this.endCode = endCode;
    }

    public void setRemoteOffer(String remoteOffer) {
        this.remoteOffer = remoteOffer;
    }

    public void setState(int state) {
        // Setting the same value again does not fire the listener.
        if (this.state != state) {
            this.state = state;
            if (listener != null) {
                listener.onStateChanged();
            }
        }
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    public static interface StateListener {
        void onStateChanged();
    }

}
