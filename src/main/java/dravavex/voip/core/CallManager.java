/*
 * Coordinates one call at a time between the SIP user agent, a CallSession that tracks state and a
 * CallHandler that owns the media. prepareCall checks permissions, registers the session and
 * builds the handler, and startCall then starts the media. When the handler reports gathered
 * candidates, the SDP with the candidates appended is sent as an invite (caller) or an accept
 * (callee). SIP and media events are funneled through one single-thread executor so that session
 * changes run in order. endCall records an end code, sends the matching SIP message and closes the
 * media, and the session field is cleared once the handler reports the connection closed.
 */
package dravavex.voip.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

import dravavex.voip.CallException;
import dravavex.voip.CallListener;
import dravavex.voip.Logger;
import dravavex.voip.basic.UserAgentCallListener;
import dravavex.voip.rpc.RpcManager;

class CallManager implements UserAgentCallListener, CallSession.StateListener {

    private CallSession callSession = null;
    private CallHandler callHandler = null;
    final ExecutorService executor;
    final SipClient client;
    /**
     * A concurrent set lets listeners be added or removed from any thread while the executor
     * iterates over them.
     */
    Set<CallListener> listeners = new CopyOnWriteArraySet<>();

    public CallManager(SipClient sip) {
        // The single worker thread ends the live call with code -1001 if any queued task throws.
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setUncaughtExceptionHandler((t, e) -> {
                Logger.w(e);
                if (callSession != null) {
                    endCall(-1001);
                }
            });
            return thread;
        });
        this.client = sip;
    }

    /**
     * Parses the ssrc reports whose id ends in send or recv into integer totals, then compares
     * these cumulative counters with the totals stored on callHandler from the previous report to
     * rate the network and notify listeners. Runs on the executor.
     */
    final void checkNetworkStat(StatsReport[] statsReports) {
        executor.execute(() -> {
            if (callHandler == null) {
                return;
            }

            int rtt = 0;
            int sendBytes = 0;
            int sendPackets = 0;
            int recvBytes = 0;
            int recvPackets = 0;
            int sendLost = 0;
            int recvLost = 0;
            int jitterSend = 0;
            int jitterRecv = 0;
            for (StatsReport report : statsReports) {
                if (report.type.equals("ssrc")) {
                    if (report.id.endsWith("send")) {
                        for (StatsReport.Value value : report.values) {
                            switch (value.name) {
                                case "googRtt":
                                    rtt = Integer.valueOf(value.value);
                                    break;
                                case "bytesSent":
                                    sendBytes = Integer.valueOf(value.value);
                                    break;
                                case "packetsSent":
                                    sendPackets = Integer.valueOf(value.value);
                                    break;
                                case "packetsLost":
                                    sendLost = Integer.valueOf(value.value);
                                    break;
                                case "googJitterReceived":
                                    jitterSend = Integer.valueOf(value.value);
                                    break;
                            }
                        }
                    } else if (report.id.endsWith("recv")) {
                        for (StatsReport.Value value : report.values) {
                            switch (value.name) {
                                case "bytesReceived":
                                    recvBytes = Integer.valueOf(value.value);
                                    break;
                                case "packetsReceived":
                                    recvPackets = Integer.valueOf(value.value);
                                    break;
                                case "packetsLost":
                                    recvLost = Integer.valueOf(value.value);
                                    break;
                                case "googJitterBufferMs":
                                    jitterRecv = Integer.valueOf(value.value);
                                    break;
                            }
                        }
                    }
                }
            }

            // network stat: 1 no loss, 2 few lost packets, 3 many lost packets, 4 no packets received
            int packetsLost = 0;
            // Example: if the previous recvPackets was 500 and it is still 500, the result is 4
            // whatever the loss is. If recvPackets is 0, the result is never 4.
            if (recvPackets > 0 && recvPackets - callHandler.recvPackets == 0) {
                // the stat stopped
                packetsLost = 4;
            } else {
                // Example: a previous sendLost of 10 and a current 16 gives a delta of 6, which is
                // at least 5, so the result is 3. A recv delta of 3 with a send delta of 1 gives
                // 2; deltas of 0 or 1 give 1.
                int sentPacketLost = sendLost - callHandler.sentPacketLost;
                int recvPacketLost = recvLost - callHandler.recvPacketLost;
                if (sentPacketLost >= 5 || recvPacketLost >= 5) {
                    packetsLost = 3;
                } else if (sentPacketLost >= 2 || recvPacketLost >= 2) {
                    packetsLost = 2;
                } else {
                    packetsLost = 1;
                }
            }
            int networkStatus = packetsLost;
            Set<CallListener> listeners = this.listeners;
            listeners.forEach((listener) -> listener.onNetworkStat(networkStatus));
            for (CallListener listener : listeners) {
                listener.onNetworkDetailReport(rtt, sendBytes, recvBytes, sendPackets, recvPackets, sendLost, recvLost, jitterSend, jitterRecv);
            }

            // Stores these totals so the next report is measured against them.
            callHandler.recvPackets = recvPackets;
            callHandler.recvPacketLost = recvLost;
            callHandler.sentPacketLost = sendLost;

            Logger.d(String.format("network type %s, network stat %s, packet lost %s %s", RpcManager.getNetworkType(),
                    networkStatus, recvLost, sendLost));
        });
    }

    /**
     * Returns false at the first permission in MANDATORY_PERMISSIONS that is not granted.
     */
    private boolean checkPermission(Context context) {
        for (String permission : CallManager.MANDATORY_PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Captures the session at call time and does the work on the executor. A non-zero end code
     * means the session has already ended, so only the first end code is kept. Negative codes are
     * reported to listeners as errors. Only LOCAL_BYE sends a SIP message, and only once a call id
     * exists. For example, a caller in state 2 hanging up sends cancel, while in state 4 it sends
     * bye.
     */
    private void endSession(final int code) {
        CallSession session = callSession;
        if (session != null) {
            executor.execute(() -> {
                if (session.getEndCode() != 0) {
                    Logger.i("session already ended");
                    return;
                }

                session.setEndCode(code);
                if (code < 0) {// error code
                    listeners.forEach((listener) -> listener.onError(code));
                }

                String cid = session.getCid();
                if (code == CallSession.LOCAL_BYE && cid != null) {
                    int state = session.getState();
                    // before the call is answered it is cancelled or rejected, afterwards it is hung up
                    if (state != -1 && state != 1 && state != 2) {
                        client.getUserAgent().bye(cid);
                    } else if (session.isInitiator()) {
                        client.getUserAgent().cancel(cid);
                    } else {
                        client.getUserAgent().reject(cid);
                    }
                }
            });
        }
    }

    /**
     * Clears the field only if it still holds this session, so a late close from an earlier call
     * cannot drop a newer session. It also sets the final state 6.
     */
    final void sessionClosed(CallSession session) {
        Logger.i("session media closed");
        executor.execute(() -> {
            if (callSession != session) {
                return;
            }

            Logger.i("session terminated");
            session.setState(6);
            callSession = null;
        });
    }

    /**
     * Turns on stats reporting as soon as a remote answer is applied, which starts the
     * checkNetworkStat reports.
     */
    private void setRemoteAnswer(String sdp) {
        if (callHandler != null) {
            callHandler.enableStats(true);
            callHandler.setRemoteAnswer(sdp, null);
        }
    }

    /**
     * False while the invite has not yet returned a call id, and false after an end code has been
     * set.
     */
    private boolean validSession(String cid) {
        CallSession session = callSession;
        return session != null && cid.equals(session.getCid())
                && session.getEndCode() == 0;
    }

    public void addListener(CallListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void enableAudio(boolean enable) {
        if (callHandler != null) {
            callHandler.enableAudio(enable);
        }
    }

    public void enableSpeaker(boolean enable) {
        if (callHandler != null) {
            callHandler.enableSpeaker(enable);
        }
    }

    /**
     * Ends the call only when the id matches the live session, and only if that session has not
     * already ended.
     */
    public void endCall(String callId, int code) {
        if (callId != null && validSession(callId)) {
            endCall(code);
        }
    }

    public CallSession getCallSession() {
        return callSession;
    }

    @Override
    public void onAccept(String callId, String calleeSdp) {
        // An accept for an unknown or ended call is answered with bye. The state is set to 3
        // unless the media has already connected (state 4), so a late accept does not move the
        // state backwards.
        executor.execute(() -> {
            if (!validSession(callId)) {
                client.getUserAgent().bye(callId);
                return;
            }

            CallSession session = callSession;
            if (session.getState() != 4) {
                session.setState(3);
            }
            if (!TextUtils.isEmpty(calleeSdp)) {
                setRemoteAnswer(calleeSdp);
            }
        });
    }

    @Override
    public void onBye(String callId) {
        executor.execute(() -> {
            if (validSession(callId)) {
                endCall(CallSession.REMOTE_BYE);
            }
        });
    }

    @Override
    public String onCallIn(String from, String to, String callId, String calleeSdp) {
        return null;
    }

    @Override
    public void onCancel(String callId) {
        executor.execute(() -> {
            if (validSession(callId)) {
                endCall(CallSession.REMOTE_BYE);
            }
        });
    }

    @Override
    public void onReject(String callId) {
        executor.execute(() -> {
            if (validSession(callId)) {
                endCall(CallSession.REMOTE_REJECT);
            }
        });
    }

    @Override
    public void onRinging(String callId, String calleeSdp) {
        // An SDP carried by ringing is applied early; CallHandler ignores any answer that comes
        // after the first one.
        executor.execute(() -> {
            if (!validSession(callId)) {
                client.getUserAgent().cancel(callId);
                return;
            }
            callSession.setState(2);
            if (!TextUtils.isEmpty(calleeSdp)) {
                setRemoteAnswer(calleeSdp);
            }
        });
    }

    @Override
    public void onStateChanged() {
        CallSession session = callSession;
        if (session != null) {
            listeners.forEach((listener) -> listener.onStateChanged(session.getState()));
        }
    }

    @Override
    public void onUpdate(String callId, String calleeSdp) {

    }

    /**
     * Throws CallException with code 2 if any permission is missing, and returns false if a call
     * is already in progress or the session is null. It stores the session before building the
     * handler, queues state 1 on the executor and reads the SIP user name once. It does not start
     * the media; startCall must follow a true result.
     */
    public boolean prepareCall(Context context, CallSession session) throws CallException {
        if (!checkPermission(context)) {
            throw new CallException(2, "no audio permission");
        }

        if (callSession != null || session == null) {
            return false;
        }

        session.setStateListener(this);
        executor.execute(() -> session.setState(1));
        String fromUser = client.getSipConfig().getSipUserName();

        callSession = session;
        // The callbacks below capture this session rather than reading the callSession field, so
        // they keep acting on the call they were created for.
        callHandler = new CallHandler(context, new CallHandler.PeerStatusListener() {

            @Override
            public void onClosed() {
                sessionClosed(session);
            }

            @Override
            public void onIceCompleted(SessionDescription offer, List<IceCandidate> candidates) {
                executor.execute(() -> {
                    // Each candidate is appended as a line "a=<candidate sdp>\r\n" after the local
                    // description, and the combined text is sent in one SIP message.
                    String sdp = offer.description;
                    for (IceCandidate candidate : candidates) {
                        sdp = String.format("%sa=%s\r\n", sdp, candidate.sdp);
                    }

                    if (session.isInitiator()) {
                        String callId = client.getUserAgent().invite(fromUser,
                                session.remoteParty, sdp);
                        // Until the invite returns this id, validSession fails for this call, so
                        // SIP events for it are rejected.
                        session.setCid(callId);
                    } else {
                        client.getUserAgent().accept(session.getCid(), fromUser, sdp);
                    }
                });
            }

            @Override
            public void onIceConnected() {
                executor.execute(() -> session.setState(4));
            }

            @Override
            public void onIceDisconnected(String reason) {
                executor.execute(() -> {
                    // A failed connection sets state 5 and ends the call with the error code
                    // -1000. A plain disconnect only reports network stat 4 and keeps the call.
                    if ("failed".equals(reason)) {
                        session.setState(5);
                        endCall(-1000);
                    } else {
                        listeners.forEach((listener) ->
                                listener.onNetworkStat(4));
                        Logger.d("network connection fatal");
                    }
                });
            }

            @Override
            public void onStatsReport(StatsReport[] reports) {
                checkNetworkStat(reports);
            }
        });
        callHandler.initPeerConnectionFactory(session.isInitiator());
        return true;
    }

    public void removeListener(CallListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void sendDTMF(String tone) {
        if (callHandler != null) {
            callHandler.sendDTMF(tone);
        }
    }

    /**
     * Requires a successful prepareCall first. The callee passes the offer stored on the session
     * when it was created.
     */
    public void startCall() {
        if (callSession.isInitiator()) {
            callHandler.startCall();
        } else {
            callHandler.acceptCall(callSession.getRemoteOffer(), null);
        }
    }

    /**
     * endSession is queued on the executor, but the media is closed at once on the calling thread.
     * The lock keeps two concurrent calls from both closing the same handler. callSession stays
     * set until sessionClosed runs.
     */
    public void endCall(int code) {
        endSession(code);

        synchronized (this) {
            if (callHandler != null) {
                Logger.i("closing session media");
                callHandler.close();
                callHandler = null;
            }
        }
    }

    /**
     * Checked by checkPermission before every prepareCall.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"
    };

}
