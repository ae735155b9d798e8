package dravavex.voip.media;

import android.content.Context;

import org.webrtc.DtmfSender;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Audio-only WebRTC peer connection of one call. All WebRTC work runs on one executor thread;
 * results come back through PeerConnectionEvents.
 */
public class PeerConnectionClient {

    public static class PeerConnectionParameters {
        public final boolean tracing;
        public final boolean loopback;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;

        public PeerConnectionParameters(boolean tracing, boolean loopback, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump,
                                        boolean saveInputAudioToFile, boolean useOpenSLES,
                                        boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF,
                                        boolean enableRtcEventLog) {
            this.tracing = tracing;
            this.loopback = loopback;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
        }
    }

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onIceFailed();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String STREAM_ID = "ARDAMS";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PeerConnectionFactory.Options options;
    private PeerConnectionFactory factory;
    private PeerConnectionParameters parameters;
    private PeerConnectionEvents events;
    private PeerConnection peerConnection;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private RtpSender audioSender;
    private Timer statsTimer;
    private boolean isInitiator;
    private List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();

    public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    public void createPeerConnectionFactory(Context context, PeerConnectionParameters parameters,
                                            PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
        final Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                    .builder(appContext).createInitializationOptions());
            JavaAudioDeviceModule adm = JavaAudioDeviceModule.builder(appContext)
                    .setUseHardwareAcousticEchoCanceler(!parameters.disableBuiltInAEC)
                    .setUseHardwareNoiseSuppressor(!parameters.disableBuiltInNS)
                    .createAudioDeviceModule();
            factory = PeerConnectionFactory.builder()
                    .setOptions(options)
                    .setAudioDeviceModule(adm)
                    .createPeerConnectionFactory();
            adm.release();
        });
    }

    public void createPeerConnection() {
        executor.execute(() -> {
            if (factory == null) {
                reportError("PeerConnectionFactory is not created");
                return;
            }
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(Collections.emptyList());
            config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            peerConnection = factory.createPeerConnection(config, new PcObserver());
            if (peerConnection == null) {
                reportError("Failed to create peer connection");
                return;
            }
            audioSource = factory.createAudioSource(new MediaConstraints());
            localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
            localAudioTrack.setEnabled(true);
            audioSender = peerConnection.addTrack(localAudioTrack, Collections.singletonList(STREAM_ID));
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null) {
                isInitiator = true;
                peerConnection.createOffer(new LocalSdpObserver(), new MediaConstraints());
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null) {
                isInitiator = false;
                peerConnection.createAnswer(new LocalSdpObserver(), new MediaConstraints());
            }
        });
    }

    public void setRemoteDescription(SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null) {
                peerConnection.setRemoteDescription(new SdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                    }

                    @Override
                    public void onSetSuccess() {
                        executor.execute(() -> drainCandidates());
                    }

                    @Override
                    public void onCreateFailure(String error) {
                        reportError("createSDP error: " + error);
                    }

                    @Override
                    public void onSetFailure(String error) {
                        reportError("setSDP error: " + error);
                    }
                }, sdp);
            }
        });
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection == null) {
                return;
            }
            if (peerConnection.getRemoteDescription() == null) {
                queuedRemoteCandidates.add(candidate);
            } else {
                peerConnection.addIceCandidate(candidate);
            }
        });
    }

    private void drainCandidates() {
        if (peerConnection != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates.clear();
        }
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    executor.execute(() -> {
                        if (peerConnection != null) {
                            peerConnection.getStats(reports -> events.onPeerConnectionStatsReady(reports), null);
                        }
                    });
                }
            }, 0, periodMs);
        }
    }

    public void sendDTMF(String tone) {
        executor.execute(() -> {
            if (audioSender != null) {
                DtmfSender dtmf = audioSender.dtmf();
                if (dtmf != null && dtmf.canInsertDtmf()) {
                    dtmf.insertDtmf(tone, 100, 70);
                }
            }
        });
    }

    public void close() {
        enableStatsEvents(false, 0);
        executor.execute(() -> {
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            events.onPeerConnectionClosed();
        });
        executor.shutdown();
    }

    private void reportError(String description) {
        if (events != null) {
            events.onPeerConnectionError(description);
        }
    }

    private class LocalSdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            executor.execute(() -> {
                if (peerConnection == null) {
                    return;
                }
                peerConnection.setLocalDescription(this, sdp);
                events.onLocalDescription(sdp);
            });
        }

        @Override
        public void onSetSuccess() {
            if (!isInitiator) {
                executor.execute(() -> drainCandidates());
            }
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }

    private class PcObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            events.onIceCandidatesRemoved(candidates);
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            if (state == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            } else if (state == PeerConnection.IceConnectionState.FAILED) {
                events.onIceFailed();
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onAddStream(org.webrtc.MediaStream stream) {
        }

        @Override
        public void onRemoveStream(org.webrtc.MediaStream stream) {
        }

        @Override
        public void onDataChannel(org.webrtc.DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }
}
