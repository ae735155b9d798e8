/*
 * Wraps one WebRTC peer connection and its audio routing for a single audio call, and turns the
 * connection's events into calls on a PeerStatusListener. The caller first calls
 * initPeerConnectionFactory with the call direction, then startCall (outgoing) or acceptCall
 * (incoming), which builds the connection and starts the audio manager; the outgoing side later
 * passes the remote answer to setRemoteAnswer. Local candidates are collected as they arrive, and
 * once two exist they go to the listener together with the local description, one time only. close
 * posts the teardown to the main thread, and it nulls the client and audio manager, so the guarded
 * methods stop acting after that.
 */
package dravavex.voip.core;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

import dravavex.voip.media.AppRTCAudioManager;
import dravavex.voip.media.PeerConnectionClient;

public class CallHandler implements PeerConnectionClient.PeerConnectionEvents {
    // 当前连接是否是呼叫方
    private boolean isInitiator = false;
    /**
     * Set once the listener has received the local description and candidates, so candidates that
     * arrive later do not trigger a second report.
     */
    private boolean iceCompleted = false;
    // 当前连接的media server是否连接
    private boolean iceConnected = false;
    // 当前连接是否报路数据
    private boolean statsEnabled = false;
    private PeerStatusListener listener;
    private PeerConnectionClient peerConnectionClient;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private AppRTCAudioManager audioManager = null;
    /**
     * Appended to from onIceCandidate while the same list object is handed to the listener.
     * Copy-on-write lets the listener iterate while more candidates are still being added, and its
     * iteration may already include candidates that came after the second one.
     */
    private List<IceCandidate> localCandidates = new CopyOnWriteArrayList<>();
    /**
     * Holds whatever description onLocalDescription last received; it is only sent out later,
     * inside iceCompleted.
     */
    private SessionDescription localOffer = null;
    /**
     * Holds the remote description on either side: the offer when answering and the answer when
     * calling. setRemoteAnswer treats a non-null value as already applied.
     */
    private SessionDescription remoteOffer = null;
    private Context context;
    private Handler mainHandler;
    // 网络质量的关键参数
    int sentPacketLost = 0;
    int recvPacketLost = 0;
    int recvPackets = 0;

    public static interface PeerStatusListener {
        void onIceCompleted(SessionDescription desc, List<IceCandidate> iceCandidates);

        void onIceConnected();

        void onIceDisconnected(String reason);

        void onClosed();

        void onStatsReport(StatsReport[] reports);

    }

    public CallHandler(Context context, PeerStatusListener listener) {
        peerConnectionClient = new PeerConnectionClient();
        this.context = context;
        this.listener = listener;
        // Bound to the context's main looper so that close runs disconnect on the main thread.
        this.mainHandler = new Handler(context.getMainLooper());
    }

    private void callClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    private void callConnected() {
        if (peerConnectionClient == null) {// 已经挂机或媒体释放了
            return;
        }

        if (listener != null) {
            listener.onIceConnected();
        }
    }

    private void callDisconnected(String reason) {
        if (peerConnectionClient == null) {// 已经挂机或媒体释放了
            return;
        }

        if (listener != null) {
            listener.onIceDisconnected(reason);
        }
    }

    private void callStats(StatsReport[] reports) {
        if (listener != null) {
            listener.onStatsReport(reports);
        }
    }

    /**
     * Nulling both references makes a second call harmless, and it makes the null-checked public
     * methods and callbacks stop acting after teardown.
     */
    private void disconnect() {
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }

    private void iceCompleted() {
        // If no listener is set, the flag stays false, so a later candidate could still trigger
        // the report.
        if (listener != null && !iceCompleted) {
            listener.onIceCompleted(localOffer, localCandidates);
            iceCompleted = true;
        }
    }

    /**
     * On the caller side only an offer is created. On the callee side the remote SDP is applied as
     * an OFFER before an answer is created, and then the remote candidates are added. If calleeSdp
     * is null, no answer is created.
     */
    private void initPeerConnection(String calleeSdp, List<IceCandidate> calleeCandidates) {
        peerConnectionClient.createPeerConnection();
        if (isInitiator) {
            peerConnectionClient.createOffer();
        } else {
            if (calleeSdp != null) {
                // 呼入端应该首先执行
                remoteOffer = new SessionDescription(
                        SessionDescription.Type.OFFER, calleeSdp);
                peerConnectionClient.setRemoteDescription(remoteOffer);
                peerConnectionClient.createAnswer();
            }
            if (calleeCandidates != null) {
                for (IceCandidate candidate : calleeCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(candidate);
                }
            }

        }
    }

    /**
     * A non-null audioManager marks the call as started, so a second startCall or acceptCall
     * returns without building another connection.
     */
    private void startPeerConnection(String calleeSdp, List<IceCandidate> calleeCandidates) {
        // Already started
        if (audioManager != null) {
            return;
        }
        initPeerConnection(calleeSdp, calleeCandidates);

        audioManager = AppRTCAudioManager.create(context);

        // Default audio device; earpiece for audio only calls.
        audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);

        // Start the audio manager; device changes are ignored.
        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
            }
        });

    }

    public void acceptCall(String calleeSdp, List<IceCandidate> calleeCandidates) {
        startPeerConnection(calleeSdp, calleeCandidates);
    }

    /**
     * Returns before the teardown has run, because disconnect is only posted to the main thread.
     */
    public void close() {
        mainHandler.post(() -> disconnect());
    }

    public void enableAudio(boolean audio) {
        if (audioManager != null) {
            audioManager.setMicrophoneMute(!audio);
        }
    }

    /**
     * Does nothing while a wired headset is the selected device, so the speakerphone is not
     * switched on over the headset.
     */
    public void enableSpeaker(boolean speaker) {
        if (audioManager != null) {
            AppRTCAudioManager.AudioDevice audio = audioManager.getSelectedAudioDevice();
            if (audio == AppRTCAudioManager.AudioDevice.WIRED_HEADSET) {
                return;
            }
            audioManager.setSpeakerphoneOn(speaker);
        }
    }

    public void enableStats(boolean enable) {
        // A call with the current value does nothing. If the client is null, the flag is left
        // unchanged, so a later call with true still tries again.
        if (enable != statsEnabled && peerConnectionClient != null) {
            peerConnectionClient.enableStatsEvents(enable, 2000);
            statsEnabled = enable;
        }
    }

    /**
     * Must run before startCall or acceptCall. It records the direction that initPeerConnection
     * and setRemoteAnswer branch on, keeps encryption enabled and disables the network monitor.
     */
    public void initPeerConnectionFactory(boolean isCaller) {
        this.isInitiator = isCaller;
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
                false,
                false,
                6,
                null,
                false,
                false,
                false,
                true,
                false,
                false,
                false,
                true,
                false
        );
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        options.disableEncryption = false;
        options.disableNetworkMonitor = true;
        peerConnectionClient.setPeerConnectionFactoryOptions(options);
        peerConnectionClient.createPeerConnectionFactory(context,
                peerConnectionParameters, this);
    }

    public boolean isConnected() {
        return iceConnected;
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Example: the first candidate leaves the size at 1 and nothing happens; the second makes
        // it 2 and reports both; a third is added, but the iceCompleted flag blocks another
        // report.
        localCandidates.add(candidate);
        // Report once two local candidates are gathered
        if (localCandidates.size() >= 2) {
            iceCompleted();
        }
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {

    }

    @Override
    public void onIceConnected() {
        iceConnected = true;
        callConnected();
    }

    @Override
    public void onIceDisconnected() {
        iceConnected = false;
        // The reason strings "disconnected" and "failed" are what CallManager compares to decide
        // between warning the listeners and ending the call.
        callDisconnected("disconnected");
    }

    @Override
    public void onIceFailed() {
        iceConnected = false;
        callDisconnected("failed");
    }

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        localOffer = sdp;
    }

    @Override
    public void onPeerConnectionClosed() {
        callClosed();
    }

    @Override
    public void onPeerConnectionError(final String description) {
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        callStats(reports);
    }

    public void sendDTMF(String tone) {
        if (peerConnectionClient != null) {
            peerConnectionClient.sendDTMF(tone);
        }
    }

    /**
     * Applies only on the caller side, only once (while remoteOffer is still null) and only while
     * the connection is open. For example, if ringing carries an SDP and the later accept carries
     * another, only the ringing one is applied.
     */
    public void setRemoteAnswer(String calleeSdp, List<IceCandidate> calleeCandidates) {
        if (isInitiator && remoteOffer == null && peerConnectionClient != null) {
            remoteOffer = new SessionDescription(
                    SessionDescription.Type.ANSWER, calleeSdp);
            peerConnectionClient.setRemoteDescription(remoteOffer);
            if (calleeCandidates != null) {
                for (IceCandidate candidate : calleeCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(candidate);
                }
            }
        }
    }

    /**
     * Outgoing path: no remote SDP yet, so initPeerConnection only creates the offer.
     */
    public void startCall() {
        startPeerConnection(null, null);
    }
}
