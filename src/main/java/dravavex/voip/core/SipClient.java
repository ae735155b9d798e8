/*
 * Keeps one process-wide SIP client that builds a CallUserAgent once from a SipConfig and passes
 * call control to a CallManager. initialize must run first, because it stores the Context, the
 * ConnectivityManager and a main-looper Handler that the other methods read. Audio, speaker and
 * hang-up requests run at once on the main thread and are posted to it from any other thread.
 * Invite errors reported by the agent are always posted. The CallManager is also the agent's call
 * listener, so it owns the active session and the registered listeners.
 */
package dravavex.voip.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.UUID;

import dravavex.voip.CallException;
import dravavex.voip.CallListener;
import dravavex.voip.Logger;
import dravavex.voip.basic.UserAgentConfig;
import dravavex.voip.basic.UserAgentException;
import dravavex.voip.basic.UserAgentListener;
import dravavex.voip.sip.CallUserAgent;

public class SipClient implements UserAgentListener
{
    /**
     * The lint warning is suppressed because the single instance keeps the Context given to
     * initialize for as long as the class stays loaded.
     */
    @SuppressLint("StaticFieldLeak")
    private static SipClient sInstance = new SipClient();

    private boolean isInitialized;
    private CallUserAgent ua;

    private Context mContext;
    private ConnectivityManager connectivityManager;
    private SipConfig sipConfig;

    private Handler mainHandler;

    /**
     * Built in the field initializer with this instance; initStack registers it as the agent's
     * call listener, and every call command below goes through it.
     */
    private CallManager callManager = new CallManager(this);

    public static SipClient getInstance()
    {
        return sInstance;
    }

    private SipClient()
    {
    }

    private void initStack()
    {
        // This guard makes the method run only once, so a later call keeps the first agent and its
        // configuration.
        if (ua != null) return;

        UserAgentConfig conf = new UserAgentConfig();

        conf.put("fsAddr", sipConfig.getRemoteIp());
        conf.put("fsPort", String.valueOf(sipConfig.getRemotePort()));
        conf.put("fsTrans", sipConfig.getTransport());

        // Local listening and contact use loopback port 5060 whatever the config says; only the
        // remote address, port and transport come from SipConfig.
        conf.put("listeningIp", "127.0.0.1");
        conf.put("localPort", "5060");
        conf.put("contactIp", "127.0.0.1");

        // Creating UserAgent instance with a random id
        ua = new CallUserAgent(UUID.randomUUID().toString());
        // Error callbacks come to this class, while call events go to the CallManager.
        ua.setListener(this);
        ua.setCallUserAgentListener(callManager);

        //bind to stack with configuration
        ua.bind(null, conf);
        // The credentials object comes from SipConfig, and its getters read that config's current
        // fields each time they are called.
        ua.getUAInfo().setUserCredentials(sipConfig.getSipUserCred());
    }

    private boolean isMainThread() {
        // This reads mContext, so calling it before initialize throws a NullPointerException.
        return Thread.currentThread() == mContext.getMainLooper().getThread();
    }

    public CallSession activeSession()
    {
        return callManager.getCallSession();
    }

    public void addListener(CallListener listener) {
        callManager.addListener(listener);
    }

    public void enableAudio(boolean enabled) {
        if (isMainThread()) {
            callManager.enableAudio(enabled);
        } else {
            // The post returns at once, so the change is applied later on the main thread, not
            // before this method returns.
            mainHandler.post(() -> callManager.enableAudio(enabled));
        }
    }

    public void enableSpeaker(boolean enabled) {
        if (isMainThread()) {
            callManager.enableSpeaker(enabled);
        } else {
            mainHandler.post(() -> callManager.enableSpeaker(enabled));
        }
    }

    public SipConfig getSipConfig() {
        return sipConfig;
    }

    public CallUserAgent getUserAgent() {
        return ua;
    }

    /**
     * It is synchronized so two callers cannot both build the stack. A repeat call only copies the
     * user name into the stored config; its context and other settings are ignored.
     */
    public synchronized void initialize(Context context, SipConfig config) {
        if (isInitialized) {
            sipConfig.setSipUserName(config.getSipUserName());
            return;
        }
        this.mContext = context;
        this.sipConfig = config;

        connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        mainHandler = new Handler(mContext.getMainLooper());
        // This must follow the sipConfig assignment, because initStack reads the remote address
        // and the credentials from it.
        initStack();
        isInitialized = true;
    }

    public boolean isInitialized(){
        return isInitialized;
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onlineStatusChanged(boolean connected) {
    }

    public void removeListener(CallListener listener) {
        callManager.removeListener(listener);
    }

    public void sendDtmf(String text) {
        callManager.sendDTMF(text);
    }

    public void startCall(CallSession call) throws CallException {
        Logger.d("call remote: " + call.remoteParty);

        // A false result ends the call attempt silently, with no exception. Exceptions thrown by
        // prepareCall or startCall reach the caller.
        if (!callManager.prepareCall(mContext, call)) {
            return;
        }
        callManager.startCall();
    }

    @Override
    public void streamError(UserAgentListener.UserAgentError error) {
    }

    public void terminateCall() {
        if (isMainThread()) {
            callManager.endCall(CallSession.LOCAL_BYE);
        } else {
            mainHandler.post(() -> callManager.endCall(CallSession.LOCAL_BYE));
        }
    }

    @Override
    public void userAgentError(UserAgentException error) {
        // Only invite failures are handled; the call with that id is ended with reason -1001. The
        // post happens even on the main thread, so it runs after the current callback returns.
        if (error instanceof UserAgentException.InviteException) {
            mainHandler.post(() -> callManager.endCall(
                    ((UserAgentException.InviteException)error).getCid(), -1001));
        }
    }
}
