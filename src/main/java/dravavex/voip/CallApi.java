/*
 * Exposes a static facade over the SIP client singleton for call control, plus setup of logging,
 * RPC and network monitoring. Accept, make and terminate hold the CallApi class lock, so only one
 * of them changes session state at a time, while audio, speaker, DTMF and listener calls go
 * straight to the client. initialize must run first: makeCall and terminateCall throw
 * CallException code 0 until the client reports it is initialized.
 */
package dravavex.voip;

import android.content.Context;
import android.text.TextUtils;

import dravavex.voip.core.CallSession;
import dravavex.voip.core.SipClient;
import dravavex.voip.core.SipConfig;
import dravavex.voip.rpc.NetworkManager;
import dravavex.voip.rpc.RpcManager;

public class CallApi {
    public static void acceptCall() throws CallException {
        synchronized (CallApi.class) {
            // Accepting calls startCall on whatever session the client currently holds as active,
            // so an incoming session must already be present.
            SipClient.getInstance().startCall(SipClient.getInstance().activeSession());
        }
    }

    public static void addListener(CallListener listener) {
        SipClient.getInstance().addListener(listener);
    }

    /**
     * Shared precondition for makeCall: code 0 when not initialized, code 1 when the client
     * reports no network; the init check runs first, so an uninitialized client with no network
     * yields code 0.
     */
    private static void checkService(SipClient instance) throws CallException {
        if (!instance.isInitialized()) {
            CallException exception = new CallException(0, "CallApi is not initilized.");
            Logger.w(exception.toString());
            throw exception;
        } else if (!instance.isNetworkAvailable()) {
            CallException exception = new CallException(1, "Network is not available.");
            Logger.w(exception.toString());
            throw exception;
        }
    }

    public static void enableAudio(boolean audioState) {
        SipClient.getInstance().enableAudio(audioState);
    }

    public static void enableSpeaker(boolean speakerState) {
        SipClient.getInstance().enableSpeaker(speakerState);
    }

    public static void initialize(Context context, String sipUserName, String appKey, String appSecret) {
        // The default config comes from the context, and only the SIP user name is overridden
        // before the client is initialized with it.
        SipConfig defaultConfig = SipConfig.getDefault(context);
        defaultConfig.setSipUserName(sipUserName);
        SipClient.getInstance().initialize(context, defaultConfig);
        Logger.init(context);
        RpcManager.getInstance().initialize(context, appKey, appSecret, sipUserName);
        RpcManager.getInstance().uploadLog();
        NetworkManager.getInstance().init(context);
        Logger.i("CallApi.initialize." + ConfigConstants.VERSION);
    }

    public static void makeCall(String noid) throws CallException {
        synchronized (CallApi.class) {
            Logger.i("CallApi.makeCall");
            // TextUtils.isEmpty treats both null and "" as empty, so either gives code 0 before
            // any service check runs.
            if (TextUtils.isEmpty(noid)) {
                CallException exception = new CallException(0, "Call number is empty.");
                Logger.i(exception.toString());
                throw exception;
            } else {
                SipClient instance = SipClient.getInstance();
                checkService(instance);
                // One session at a time: any existing active session, outgoing or incoming,
                // rejects the new call with code 2.
                if (SipClient.getInstance().activeSession() != null) {
                    CallException exception = new CallException(2, "Client busy.");
                    Logger.i(exception.toString());
                    throw exception;
                } else {
                    instance.startCall(CallSession.makeOutgoingSession(noid));
                }
            }
        }
    }

    public static void removeListener(CallListener listener) {
        SipClient.getInstance().removeListener(listener);
    }

    public static void sendDtmf(String number) {
        SipClient.getInstance().sendDtmf(number);
    }

    public static void terminateCall() throws CallException {
        synchronized (CallApi.class) {
            Logger.i("CallApi.terminateCall");
            SipClient instance = SipClient.getInstance();
            // Terminating needs only initialization, not network, so a call can be ended while
            // offline.
            if (!instance.isInitialized()) {
                CallException exception = new CallException(0, "CallApi is not initilized.");
                Logger.i(exception.toString());
                throw exception;
            } else {
                instance.terminateCall();
            }
        }
    }

    public static void uploadLog() {
        RpcManager.getInstance().uploadLog();
    }
}
