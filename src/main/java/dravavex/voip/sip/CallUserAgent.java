/*
 * Runs a SIP call agent on the android.gov.nist stack. bind turns a UserAgentConfig into a UAInfo,
 * then uses asyncTask to build the stack, listening point and provider in initStack. Stack events
 * come in through the SipListener methods and are passed on, via asyncTask, to every listener
 * added through addSipListener. The InviteFunction module loaded in the constructor reports call
 * progress through the InviteEventListener methods, which are relayed to the single
 * UserAgentCallListener. Outgoing call actions look up that same module and hand the sending to
 * asyncTask. uaInfo must be set before initStack runs, because both the stack properties and the
 * listening point read it.
 */
package dravavex.voip.sip;

import android.gov.nist.javax.sip.address.SipUri;
import android.gov.nist.javax.sip.clientauthutils.AccountManager;
import android.gov.nist.javax.sip.clientauthutils.UserCredentials;
import android.gov.nist.javax.sip.stack.HopImpl;
import android.javax.sip.ClientTransaction;
import android.javax.sip.DialogTerminatedEvent;
import android.javax.sip.IOExceptionEvent;
import android.javax.sip.InvalidArgumentException;
import android.javax.sip.ListeningPoint;
import android.javax.sip.ObjectInUseException;
import android.javax.sip.PeerUnavailableException;
import android.javax.sip.RequestEvent;
import android.javax.sip.ResponseEvent;
import android.javax.sip.SipException;
import android.javax.sip.SipFactory;
import android.javax.sip.SipListener;
import android.javax.sip.SipProvider;
import android.javax.sip.SipStack;
import android.javax.sip.TimeoutEvent;
import android.javax.sip.TransactionTerminatedEvent;
import android.javax.sip.TransportNotSupportedException;
import android.javax.sip.address.Address;
import android.javax.sip.address.AddressFactory;
import android.javax.sip.address.Hop;
import android.javax.sip.header.HeaderFactory;
import android.javax.sip.message.MessageFactory;
import android.javax.sip.message.Request;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TooManyListenersException;
import java.util.UUID;

import dravavex.voip.ConfigConstants;
import dravavex.voip.Logger;
import dravavex.voip.basic.UserAgent;
import dravavex.voip.basic.UserAgentCallListener;
import dravavex.voip.basic.UserAgentConfig;
import dravavex.voip.sip.functioon.InviteEventListener;
import dravavex.voip.sip.functioon.InviteFunction;

public class CallUserAgent extends UserAgent implements SipListener,InviteEventListener {
    /**
     * Created once in the static initializer and shared by every instance. UAInfo uses the address
     * factory to build URIs and addresses.
     */
    public static HeaderFactory sipHeaderFactory;
    public static AddressFactory sipAddressFactory;
    public static MessageFactory sipMessageFactory;

    /**
     * Every stack event is forwarded to each of these listeners. Entries are added through
     * addSipListener and never removed in this class.
     */
    protected final Set<SipListener> sipListeners = new HashSet<>();
    protected UserAgentCallListener uaCallListener;
    /**
     * Stays null until initStack succeeds. initStack uses that null as its already-initialized
     * guard, so the stack is built at most once per agent.
     */
    protected SipProvider sipProvider;
    protected UAInfo uaInfo;

    static {
        try {
            // The path name selects the implementation package prefix, so the stack, header,
            // address and message factories all come from the android.gov.nist classes.
            SipFactory.getInstance().setPathName("android.gov.nist");
            sipHeaderFactory = SipFactory.getInstance().createHeaderFactory();
            sipAddressFactory = SipFactory.getInstance().createAddressFactory();
            sipMessageFactory = SipFactory.getInstance().createMessageFactory();
        } catch (PeerUnavailableException ex) {}
    }

    /**
     * Holds the per-agent network and account settings parsed from a UserAgentConfig, and builds
     * the local URIs and addresses used in requests.
     */
    public static class UAInfo {
        protected String uuid = UUID.randomUUID().toString();
        protected String localIp;

        protected String fsAddr;
        protected int fsPort;
        protected String listeningIp;
        protected String contactIp;
        protected int localPort;
        /**
         * The server host, port and transport. It is used both as the stack's outbound proxy and
         * as the transport for the listening point and the Contact URI.
         */
        protected Hop serverHop;

        UserCredentials userCred;
        AccountManager accountManager;

        /**
         * fsPort and localPort go through Integer.parseInt, so a missing or non-numeric value
         * throws NumberFormatException and no UAInfo is created.
         */
        public UAInfo(UserAgentConfig config) {
            fsAddr = config.get("fsAddr");
            fsPort = Integer.parseInt(config.get("fsPort"));
            listeningIp = config.get("listeningIp");
            String localPortText = config.get("localPort");
            contactIp = config.get("contactIp");
            localPort = Integer.parseInt(localPortText);
            String trans = config.get("fsTrans");
            // A missing fsTrans defaults to UDP, and any other value is upper-cased, so "tls"
            // becomes "TLS" before it reaches HopImpl and the listening point.
            if (trans == null) trans = "UDP";
            else trans = trans.toUpperCase();
            serverHop = new HopImpl(fsAddr, fsPort, trans);

            // The anonymous class reads userCred when it is called, not when it is created.
            // Credentials set later through setUserCredentials are therefore used, and the same
            // credentials are returned for any transaction and realm.
            accountManager = new AccountManager() {
                public UserCredentials getCredentials(ClientTransaction t, String realm) {
                    return userCred;
                }
            };
        }

        public String getRealm() { return this.fsAddr; }

        public void setUserCredentials(UserCredentials userCredentials) { this.userCred = userCredentials; }

        public AccountManager getAccountManager() { return accountManager; }

        /**
         * initStack calls this with contactIp. Until then localIp is null, and getSipUri builds
         * URIs with a null host.
         */
        public void setTransportInfo(String ip, int port) { localIp = ip; localPort = port; }

        public String getLocalIp() { return localIp; }

        public SipUri getSipUri(String name) throws ParseException { return (SipUri) sipAddressFactory.createSipURI(name, this.localIp); }

        public Address getFromAddress(String user) throws ParseException { return sipAddressFactory.createAddress(getSipUri(user)); }

        public Address getContactAddress(String name) {
            SipUri cntURI = new SipUri();
            cntURI.setUser(name);
            try {
                cntURI.setHost(contactIp);
            } catch (ParseException ex) {}
            cntURI.setPort(localPort);
            try {
                cntURI.setTransportParam(serverHop.getTransport());
            } catch (ParseException ex) {}
            return sipAddressFactory.createAddress(cntURI);
        }

        public String getUAString() { return ConfigConstants.UA; }

        public String getAllowMethods() { return "INVITE,ACK,OPTIONS,BYE,CANCEL,REGISTER,INFO,PRACK,SUBSCRIBE,NOTIFY,MESSAGE,REFER"; }
    }

    /**
     * Loads the invite module before initModules so that it is included when modules are
     * initialized.
     */
    public CallUserAgent(String sid) {
        super(sid);
        // init module
        loadModules();
        initModules();
    }

    private void initStack() {
        // A second call after a successful start does nothing, so calling bind again does not
        // create another stack or listening point.
        if (this.sipProvider != null) return;

        Properties props = new Properties();
        // sid becomes part of the stack name. This keeps the stacks of agents with different ids
        // distinct.
        loadSipProperties(props, sid);

        try {
            String serverTransport = uaInfo.serverHop.getTransport();
            String contactIp = uaInfo.contactIp;
            int localPort = uaInfo.localPort;
            SipStack sipStack = SipFactory.getInstance().createSipStack(props);
            ListeningPoint listenPoint = null;
            try {
                // The stack listens on listeningIp, while contactIp is what setTransportInfo
                // records and getContactAddress advertises. The two may differ.
                listenPoint = sipStack.createListeningPoint(uaInfo.listeningIp, localPort, serverTransport);
                this.sipProvider = sipStack.createSipProvider(listenPoint);
            } catch (TransportNotSupportedException | InvalidArgumentException pune) {
                throw new RuntimeException("call ua failed to create stack listening point", pune);
            } catch (ObjectInUseException oiue) {
                throw new RuntimeException("call ua failed to create stack provider", oiue);
            }
            uaInfo.setTransportInfo(contactIp, localPort);
            // This agent is registered as the provider's listener before the stack starts, so
            // events from the running stack are delivered to it. If a listener is already
            // attached, the provider throws TooManyListenersException.
            this.sipProvider.addSipListener(this);
            sipStack.start();
        } catch (PeerUnavailableException | TooManyListenersException ex) {
            throw new RuntimeException("call ua failed to create stack", ex);
        } catch (SipException ex) {
            throw new RuntimeException("call ua failed to start stack", ex);
        }
    }

    @Override
    public boolean bind(String hint, UserAgentConfig config) {
        setUserAgentConfig(config);
        // The stack is built asynchronously, so true only means the work was queued. A null config
        // keeps the previous uaInfo, and initStack reads it.
        this.asyncTask(() -> initStack());
        return true;
    }

    public void loadModules() {
        loadModule(InviteFunction.class.getName());
        // The module is looked up by class right after it is loaded. This agent becomes its event
        // listener, so call events reach the on* methods below.
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        inviteFunc.setListener(this);
    }

    public void loadSipProperties(Properties props, String hint) {
        // These class names come from the runtime class's package. A subclass in another package
        // therefore needs its own StackLogger and TLSHandler there.
        String loggerPath = this.getClass().getPackage().getName() + ".StackLogger";
        String TlsHandlerPath = this.getClass().getPackage().getName() + ".TLSHandler";
        props.setProperty("android.javax.sip.STACK_NAME", "sipua_" + hint);
        props.setProperty("android.gov.nist.javax.sip.ENABLED_CIPHER_SUITES", "TLS_RSA_WITH_AES_128_CBC_SHA");
        props.setProperty("android.gov.nist.javax.sip.TLS_CLIENT_PROTOCOLS", "TLSv1.2,TLSv1.3");
        props.setProperty("android.gov.nist.javax.sip.STACK_LOGGER", loggerPath);
        props.setProperty("android.gov.nist.javax.sip.NETWORK_LAYER", TlsHandlerPath);
        props.setProperty("android.gov.nist.javax.sip.TLS_CLIENT_AUTH_TYPE", "DisabledAll");
        // Every request is routed through the configured server hop, in its string form. This line
        // needs uaInfo to be set already.
        props.setProperty("android.javax.sip.OUTBOUND_PROXY", uaInfo.serverHop.toString());
    }

    @Override
    public void processIOException(IOExceptionEvent exceptionEvent) {
        // Each stack callback follows this pattern: the event is handed to asyncTask, and an
        // exception from one listener is logged so that the remaining listeners still receive the
        // event.
        asyncTask(() -> {
            for (SipListener l : sipListeners) {
                try {
                    l.processIOException(exceptionEvent);
                } catch (Exception ex) {
                    Logger.w(ex);
                }
            }
        });
    }

    public void processRequest(RequestEvent event) {
        asyncTask(() -> {
            for (SipListener l : sipListeners) {
                try {
                    l.processRequest(event);
                } catch (Exception ex) {
                    Logger.w(ex);
                }
            }
        });
    }

    public void processTimeout(TimeoutEvent timeoutEvent) {
        asyncTask(() -> {
            for (SipListener l : sipListeners) {
                try {
                    l.processTimeout(timeoutEvent);
                } catch (Exception ex) {
                    Logger.w(ex);
                }
            }
        });
    }

    public void setCallUserAgentListener(UserAgentCallListener lis) {
        this.uaCallListener = lis;
    }

    public void processDialogTerminated(DialogTerminatedEvent event) {
        asyncTask(() -> {
            for (SipListener l : sipListeners) {
                try {
                    l.processDialogTerminated(event);
                } catch (Exception e) {
                    Logger.w(e);
                }
            }
        });
    }

    public void processResponse(ResponseEvent event) {
        asyncTask(() -> {
            ClientTransaction tx = event.getClientTransaction();
            // Responses with no client transaction or original request are logged and dropped
            // before any listener sees them, so listeners can rely on both being present.
            if (tx == null || tx.getRequest() == null) {
                Logger.w("process response with null client transaction or request");
                return ;
            }
            for (SipListener l : sipListeners) {
                try {
                    l.processResponse(event);
                } catch (Exception e) {
                    Logger.w(e);
                }
            }
        });
    }

    public void processTransactionTerminated(TransactionTerminatedEvent event) {
        asyncTask(() -> {
            for (SipListener l : sipListeners) {
                try {
                    l.processTransactionTerminated(event);
                } catch (Exception ex) {
                    Logger.w(ex);
                }
            }
        });
    }

    public void setUserAgentConfig(UserAgentConfig config) {
        if (config != null)
            this.uaInfo = new UAInfo(config);
    }

    public SipProvider getSipProvider() { return this.sipProvider; }

    public UAInfo getUAInfo() { return this.uaInfo; }

    public void addSipListener(SipListener sipListener) {
        if (sipListener == null) throw new NullPointerException("listener is null.");
        // The addition goes through asyncTask, so the listener may not be in the set yet when this
        // method returns. A null listener is rejected here, before anything is queued.
        asyncTask(() -> sipListeners.add(sipListener));
    }

    @Override
    public void onRinging(String callId, String content) {
        if (this.uaCallListener != null)
            this.uaCallListener.onRinging(callId, content);
    }

    @Override
    public void onAccept(String callId, String content) {
        if (this.uaCallListener != null)
            this.uaCallListener.onAccept(callId, content);
    }

    @Override
    public String onCallin(String callId, String from, String to, String src) {
        // With no call listener set, null is returned to the invite module.
        if (this.uaCallListener != null)
            return this.uaCallListener.onCallIn(callId, from, to, src);
        return null;
    }

    @Override
    public void onUpdate(String callId, String content) {
        if (this.uaCallListener != null)
            this.uaCallListener.onUpdate(callId, content);
    }

    @Override
    public void onBye(String callId) {
        if (this.uaCallListener != null)
            this.uaCallListener.onBye(callId);
    }

    @Override
    public void onReject(String callId) {
        if (this.uaCallListener != null)
            this.uaCallListener.onReject(callId);
    }

    @Override
    public void onCancel(String callId) {
        // Answers the cancelled INVITE with 487 (Request Terminated in SIP) before the call
        // listener is told about the cancellation.
        busy(callId);
        if (this.uaCallListener != null)
            this.uaCallListener.onCancel(callId);
    }

    public String invite(String from, String to, String content) {
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        // The request is built on the caller's thread so its call id can be returned at once. Only
        // the sending is deferred.
        Request request = inviteFunc.createInviteRequest(from, to, content);
        String callId = inviteFunc.getCallId(request);
        asyncTask(() -> inviteFunc.sendInvite(request));
        return callId;
    }

    public void bye(String callId) {
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        asyncTask(() -> inviteFunc.sendBye(callId));
    }

    public void update(String callId, String content) {
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        asyncTask(() -> inviteFunc.sendUpdate(callId, content));
    }

    public void ringing(String callId, String content) {
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        asyncTask(() -> inviteFunc.sendResponse(callId, 180, null, content));
    }

    public void accept(String callId, String targetType, String targetId) {
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        // The 200 response carries targetType and targetId in the two positions where ringing
        // passes null and content.
        asyncTask(() -> inviteFunc.sendResponse(callId, 200, targetType, targetId));
    }

    public void reject(String callId) {
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        // Every status-only reply passes null for both extra arguments. Reject uses 403, busy 487
        // and notFound 404.
        asyncTask(() -> inviteFunc.sendResponse(callId, 403, null, null));
    }

    public void busy(String callId) {
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        asyncTask(() -> inviteFunc.sendResponse(callId, 487, null, null));
    }

    public void notFound(String callId) {
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        asyncTask(() -> inviteFunc.sendResponse(callId, 404, null, null));
    }

    public void cancel(String callId) {
        InviteFunction inviteFunc = (InviteFunction) this.getFunction(InviteFunction.class);
        asyncTask(() -> inviteFunc.sendCancel(callId));
    }
}
