/*
 * Runs SIP call setup and teardown for a CallUserAgent: it builds and sends outgoing INVITEs,
 * answers incoming INVITE, UPDATE, CANCEL and BYE requests, and reacts to INVITE responses.
 * initialize registers the module as a SipListener, processRequest and processResponse route each
 * message by method to a handler, and handlers report to the InviteEventListener when one is set.
 * Per-call state lives in StatusCache, keyed by Call-ID, as a CallStatus holding a client
 * transaction, server transaction or dialog. sendInvite and handleInvite add entries, INVITE
 * responses update them, and a terminated dialog removes them. The send methods silently do
 * nothing for a Call-ID without the state they need.
 */
package dravavex.voip.sip.functioon;

import android.gov.nist.javax.sip.SipStackExt;
import android.gov.nist.javax.sip.address.AddressImpl;
import android.gov.nist.javax.sip.header.CSeq;
import android.javax.sip.ClientTransaction;
import android.javax.sip.Dialog;
import android.javax.sip.DialogTerminatedEvent;
import android.javax.sip.IOExceptionEvent;
import android.javax.sip.InvalidArgumentException;
import android.javax.sip.RequestEvent;
import android.javax.sip.ResponseEvent;
import android.javax.sip.ServerTransaction;
import android.javax.sip.SipException;
import android.javax.sip.SipListener;
import android.javax.sip.SipProvider;
import android.javax.sip.TimeoutEvent;
import android.javax.sip.TransactionTerminatedEvent;
import android.javax.sip.address.Address;
import android.javax.sip.address.SipURI;
import android.javax.sip.address.TelURL;
import android.javax.sip.header.CallIdHeader;
import android.javax.sip.header.ContactHeader;
import android.javax.sip.header.ContentTypeHeader;
import android.javax.sip.header.FromHeader;
import android.javax.sip.header.HeaderFactory;
import android.javax.sip.header.ToHeader;
import android.javax.sip.message.MessageFactory;
import android.javax.sip.message.Request;
import android.javax.sip.message.Response;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravavex.voip.basic.BasicModule;
import dravavex.voip.basic.ModuleEventListener;
import dravavex.voip.basic.UserAgent;
import dravavex.voip.basic.UserAgentException;
import dravavex.voip.sip.CallUserAgent;

public class InviteFunction extends BasicModule implements SipListener {
    // Tag used for the From header of outgoing requests.
    private final static String FROM_HEADER_TAG = "8181303034";

    public InviteFunction() {
        super("Invite Function");
    }

    // This method is invoked by createRequest()
    // to add common header to a request.
    private void addCommonHeader(Request request) {
        // The common header:
        //		User-Agent
        //		Allow (REGISTER only)

        List<String> allowStrList = new ArrayList<String>(2);
        // The list holds a single entry, the UA string from UAInfo, and becomes the product list
        // of the User-Agent header below.
        allowStrList.add(getUAInfo().getUAString());

        // addCommonHeader is only called from createRequest, which always builds INVITE, so this
        // flag is false on the shown paths and no Allow header is added there.
        boolean isRegister = Request.REGISTER.equals(request.getMethod());

        HeaderFactory headerFactory = CallUserAgent.sipHeaderFactory;
        // A ParseException is swallowed, so the request still goes out, just without the header
        // that failed, and the caller gets no signal.
        try {
            request.addHeader(headerFactory.createUserAgentHeader(allowStrList));

            // "Allow" header is added only for REGISTER requests.
            if (isRegister) {
                request.addHeader(headerFactory.createAllowHeader(getUAInfo().getAllowMethods()));
            }

        } catch (ParseException e) {
            // ignored
        }
    }

    // This method is invoked by createRequest() and sendResponse()
    // to build a CONTACT header for the given user.
    private ContactHeader createContactHeader(final String usrName) {
        HeaderFactory headerFactory = CallUserAgent.sipHeaderFactory;

        // The Contact address comes from UAInfo for the given user, so the peer can reach that
        // user directly for later in-dialog requests.
        Address contactAddress = getUAInfo().getContactAddress(usrName);
        ContactHeader contactHeader = headerFactory.createContactHeader();
        contactHeader.setAddress(contactAddress);
        return contactHeader;
    }


    private InviteEventListener getListener() {
        // Returns the module's listener only when it implements InviteEventListener; otherwise it
        // returns null, and every handler then skips notification.
        ModuleEventListener eventListener = this.eventListener;
        if (eventListener != null && eventListener instanceof InviteEventListener) {
            return (InviteEventListener) eventListener;
        }
        return null;
    }


    private CallUserAgent.UAInfo getUAInfo() {
        return getUserAgent().getUAInfo();
    }

    private SipProvider sipProvider() {
        return getUserAgent().getSipProvider();
    }

    /**
     * Create a basic "INVITE" request with SDP content.
     *
     * @param content - SDP description
     */
    public Request createInviteRequest(final String fromUser, final String toUser, final String content) {
        // Checked exceptions from header creation or createRequest are rethrown as an unchecked
        // UserAgentException, so callers need no try block.
        try {
            ContentTypeHeader contentTypeHeader = CallUserAgent.sipHeaderFactory.createContentTypeHeader("application", "sdp");

            Request request = createRequest(fromUser, toUser);
            request.setContent(content, contentTypeHeader);
            return request;
        } catch (ParseException | InvalidArgumentException e) {
            throw new UserAgentException("failed to create request", e);
        }
    }

    /**
     * Create a basic "INVITE" request.
     *
     * @param fromUser - from who
     * @param toUser   - to who
     */
    public Request createRequest(final String fromUser, final String toUser) throws ParseException, InvalidArgumentException {
        HeaderFactory headerFactory = CallUserAgent.sipHeaderFactory;
        MessageFactory messageFactory = CallUserAgent.sipMessageFactory;

        // Create basic request
        SipURI toAddrUri = CallUserAgent.sipAddressFactory.createSipURI(toUser, getUAInfo().getRealm());
        Address toAddress = new AddressImpl();
        toAddress.setURI(toAddrUri);

        Address fromAddress = getUAInfo().getFromAddress(fromUser);

        // Each call gets a fresh Call-ID from the provider and starts at CSeq 1. The To tag is
        // null because the remote side sets it in its answer, and Max-Forwards is 70.
        Request request = messageFactory.createRequest(
                toAddrUri, // Request-URI
                Request.INVITE, // Method
                sipProvider().getNewCallId(), // Call-ID
                headerFactory.createCSeqHeader(1L, Request.INVITE), // CSeq
                headerFactory.createFromHeader(fromAddress, FROM_HEADER_TAG), // From
                headerFactory.createToHeader(toAddress, null), // To
                new LinkedList(), // Via
                headerFactory.createMaxForwardsHeader(70)
        );//Max-Forwards

        // Create and add "Contact" header
        request.addHeader(createContactHeader(fromUser));

        // Add some common header
        addCommonHeader(request);

        return request;
    }

    public String getCallId(final Request request) {
        // Assumes the message has a Call-ID header; without one the cast result is null and
        // getCallId throws a NullPointerException.
        return CallIdHeader.class.cast(request.getHeader(CallIdHeader.NAME)).getCallId();
    }

    /**
     * Sends 200 OK on the event's server transaction, then notifies the listener. Send failures
     * are ignored, so onBye fires even if the 200 was not sent. The StatusCache entry stays until
     * processDialogTerminated removes it.
     */
    public void handleBye(RequestEvent evt) {
        // The request
        Request request = evt.getRequest();

        // Response "200 OK"
        try {
            ServerTransaction tran = evt.getServerTransaction();
            tran.sendResponse(CallUserAgent.sipMessageFactory.createResponse(200, evt.getRequest()));
        } catch (SipException | InvalidArgumentException | ParseException e) {
            // ignored
        }

        // Notify listener
        String callId = getCallId(request);

        if (getListener() != null) {
            getListener().onBye(callId);
        }
    }

    public void handleByeResp(ResponseEvent evt) {
    }

    /**
     * Answers the CANCEL request itself with 200 OK and then reports onCancel with the Call-ID.
     * Send errors are ignored, as in handleBye.
     */
    public void handleCancel(RequestEvent evt) {
        // The request
        Request request = evt.getRequest();

        // Response "200 OK"
        try {
            ServerTransaction tran = evt.getServerTransaction();
            tran.sendResponse(CallUserAgent.sipMessageFactory.createResponse(200, evt.getRequest()));
        } catch (SipException | InvalidArgumentException | ParseException e) {
            // ignored
        }

        // Notify listener
        String callId = getCallId(request);

        if (getListener() != null) {
            getListener().onCancel(callId);
        }
    }

    public void handleInvite(RequestEvent evt) {
        try {
            // When the event arrives without a server transaction, one is created here so that 100
            // Trying and the later answer through sendResponse have a transaction to use.
            ServerTransaction srvTransaction = evt.getServerTransaction();
            if (srvTransaction == null) {
                srvTransaction = sipProvider().getNewServerTransaction(evt.getRequest());
            }

            // Response "100 Trying"
            srvTransaction.sendResponse(CallUserAgent.sipMessageFactory.createResponse(100, evt.getRequest()));

            // The request
            Request request = evt.getRequest();

            // Get source address
            Address fromAddress = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress();
            // The caller is the user part of a SIP URI or the number of a tel URL; for example,
            // From sip:1001@host gives "1001". Any other URI type fails the cast, and the outer
            // catch turns that into a UserAgentException.
            String caller = fromAddress.getURI().isSipURI() ? ((SipURI) fromAddress.getURI()).getUser() : ((TelURL) fromAddress.getURI()).getPhoneNumber();

            // Get destination address
            Address toAddress = ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress();
            String callee = toAddress.getURI().isSipURI() ? ((SipURI) toAddress.getURI()).getUser() : ((TelURL) toAddress.getURI()).getPhoneNumber();

            // Get Call-ID
            String callId = getCallId(request);

            // Get SDP
            String sdpString = request.getRawContent() == null ? null : new String(request.getRawContent());

            // Register call
            CallStatus callStatus = new CallStatus();
            // Storing the server transaction is what lets sendResponse answer this call later, and
            // storing its dialog lets sendBye and sendUpdate work on it. put replaces any earlier
            // entry with the same Call-ID.
            callStatus.setSrvTransaction(srvTransaction);
            callStatus.sipDialog = srvTransaction.getDialog();
            StatusCache.put(callId, callStatus);

            // Notify listener
            if (getListener() != null) {
                getListener().onCallin(callId, caller, callee, sdpString);
            }

        } catch (Exception e) {
            // Any failure is wrapped in a UserAgentException.
            throw new UserAgentException(e);
        }
    }

    /**
     * Chooses an action by status code. 100 is ignored; 407 resends with credentials; 200 or 202
     * sends ACK and reports acceptance; 180 or 183 reports ringing. Any other code, such as 401,
     * 486 or 603, is reported as a rejection.
     */
    public void handleInviteResp(ResponseEvent evt) {
        // Current transaction
        ClientTransaction cliTransaction = evt.getClientTransaction();

        // Response
        Response response = evt.getResponse();

        // Status code
        final int statusCode = response.getStatusCode();

        // Call-ID
        CallIdHeader callIDHeader = CallIdHeader.class.cast(response.getHeader(CallIdHeader.NAME));
        final String callId = callIDHeader.getCallId();

        if (statusCode == Response.TRYING) {
            // nothing to do
        } else if (statusCode == Response.PROXY_AUTHENTICATION_REQUIRED) {
            try {
                // The stack's authentication helper uses the UA's account manager to answer the
                // 407 challenge, producing a new client transaction for the INVITE with
                // credentials, which is sent right away.
                ClientTransaction inviteTid = ((SipStackExt) (sipProvider().getSipStack())).getAuthenticationHelper(
                        getUAInfo().getAccountManager(),
                        CallUserAgent.sipHeaderFactory)
                        .handleChallenge(response, cliTransaction, sipProvider(), 5);
                inviteTid.sendRequest();

                // Register call
                CallStatus callStatus = StatusCache.get(callId);
                if (callStatus != null) {
                    // Replacing the stored client transaction makes a later sendCancel cancel the
                    // resent INVITE rather than the challenged one.
                    callStatus.cliTransaction = inviteTid;
                }
            } catch (NullPointerException | SipException e) {
                throw new UserAgentException(e);
            }

        } else if (statusCode == Response.OK || statusCode == Response.ACCEPTED) {
            // Get client dialog and send ACK request
            Dialog diag = cliTransaction.getDialog();

            // Recording the dialog here is what enables sendBye and sendUpdate for outgoing calls;
            // before a 200 or 202 arrives those methods return without sending.
            CallStatus callStatus = StatusCache.get(callId);
            if (callStatus != null) {
                callStatus.sipDialog = diag;
            }

            try {
                // Send ACK
                long cseq = ((CSeq) response.getHeader(CSeq.NAME)).getSeqNumber();
                Request ack = diag.createAck(cseq);
                diag.sendAck(ack);
            } catch (Exception e) {
                throw new UserAgentException(e);
            }

            // Get SDP
            String sdpString = new String(response.getRawContent());

            // Notify listener
            if (getListener() != null) {
                getListener().onAccept(callId, sdpString);
            }

        } else if (statusCode == Response.RINGING || statusCode == Response.SESSION_PROGRESS) {
            // Provisional 180 and 183 responses may carry early-media SDP; without a body
            // onRinging gets null.
            String sdpString = response.getRawContent() == null ? null : new String(response.getRawContent());

            // Notify listener
            if (getListener() != null) {
                getListener().onRinging(callId, sdpString);
            }

        } else if (getListener() != null) {

            // Notify reject
            getListener().onReject(callId);
        }
    }

    public void handlePrack(RequestEvent evt) {

    }

    public void handleReinviteResp(ResponseEvent evt) {

    }

    /**
     * Answers 200 OK before notifying the listener. Unlike handleBye and handleCancel, it creates
     * a server transaction when the event has none. The new SDP, or null when there is no body,
     * goes to onUpdate.
     */
    public void handleUpdate(RequestEvent evt) {
        // The request
        Request request = evt.getRequest();

        // Call-ID
        String callId = getCallId(request);

        // Response "200 OK"
        try {
            ServerTransaction tran = evt.getServerTransaction();
            if (tran == null) {
                tran = sipProvider().getNewServerTransaction(request);
            }
            tran.sendResponse(CallUserAgent.sipMessageFactory.createResponse(200, request));
        } catch (SipException | InvalidArgumentException | ParseException e) {
            // ignored
        }

        // SDP
        String content = request.getRawContent() == null ? null : new String(request.getRawContent());

        // Notify listener
        if (getListener() != null) {
            getListener().onUpdate(callId, content);
        }
    }

    public void handleUpdateResp(ResponseEvent evt) {

    }

    @Override
    public CallUserAgent getUserAgent() {
        // The cast assumes the module was initialized with a CallUserAgent; any other UserAgent
        // type causes a ClassCastException here and in every method that uses UAInfo or the
        // provider.
        return (CallUserAgent) userAgent;
    }

    @Override
    public void initialize(UserAgent ua) {
        // super.initialize runs first so userAgent is set before getUserAgent is used. Adding the
        // listener is what routes SIP events into processRequest, processResponse and
        // processDialogTerminated.
        super.initialize(ua);
        getUserAgent().addSipListener(this);   // receive SIP messages
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
        String callId = event.getDialog().getCallId().getCallId();
        // After removal, sendBye, sendCancel, sendUpdate and sendResponse for this Call-ID find no
        // entry and return without sending.
        StatusCache.remove(callId);
    }

    @Override
    public void processIOException(IOExceptionEvent exceptionEvent) {

    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();

        // Only INVITE, UPDATE, PRACK, CANCEL and BYE are dispatched; any other method, such as
        // OPTIONS, gets no handling or response from this module.
        if (Request.INVITE.equals(method)) { // get invite request
            handleInvite(event);
        } else if (Request.UPDATE.equals(method)) {
            handleUpdate(event);
        } else if (Request.PRACK.equals(method)) {
            handlePrack(event);
        } else if (Request.CANCEL.equals(method)) {
            handleCancel(event);
        } else if (Request.BYE.equals(method)) {
            handleBye(event);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        // Responses are routed by the method of the request that started the client transaction,
        // because a response's own method is only implied by its CSeq.
        String method = event.getClientTransaction().getRequest().getMethod();

        if (Request.INVITE.equals(method)) {
            handleInviteResp(event);
        } else if (Request.UPDATE.equals(method)) {
            handleUpdateResp(event);
        } else if (Request.BYE.equals(method)) {
            handleByeResp(event);
        }
    }

    @Override
    public void processTimeout(TimeoutEvent timeoutEvent) {

    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
        if (event.isServerTransaction()) {
            event.getServerTransaction().getBranchId();

        } else {
            event.getClientTransaction().getBranchId();

        }
    }

    /**
     * Send "BYE" request.
     */
    public void sendBye(String callId) {
        try {

            // A BYE needs the call's dialog, which is known only after an incoming INVITE is
            // recorded or an outgoing one gets 200 or 202; otherwise this returns without sending.
            CallStatus callStatus = StatusCache.get(callId);
            if (callStatus == null || callStatus.sipDialog == null) {
                return;
            }

            // Create request
            Request request = callStatus.sipDialog.createRequest(Request.BYE);

            // Send request
            ClientTransaction cliTransaction = sipProvider().getNewClientTransaction(request);
            // The BYE is sent through the dialog with a new client transaction, so the stack fills
            // in the dialog's route, tags and next CSeq.
            callStatus.sipDialog.sendRequest(cliTransaction);

        } catch (SipException e) {
            throw new UserAgentException.InviteException("failed to send text message", callId, e);
        }
    }

    /**
     * Send "CANCEL" request.
     */
    public void sendCancel(String callId) {
        try {
            CallStatus callStatus = StatusCache.get(callId);
            // CANCEL is built from the stored client transaction, so it targets the pending
            // outgoing INVITE, or the resent one after a 407.
            if (callStatus == null || callStatus.cliTransaction == null) {
                return;
            }

            // Create request
            Request request = callStatus.cliTransaction.createCancel();

            // Send request
            sipProvider().getNewClientTransaction(request).sendRequest();
        } catch (SipException e) {
            throw new UserAgentException.InviteException("failed to send text message", callId, e);
        }
    }

    /**
     * Send "INVITE" request.
     */
    public void sendInvite(Request invite) {
        // The Call-ID is read before the try block so that a send failure can report it in the
        // InviteException.
        String callId = getCallId(invite);
        try {
            ClientTransaction cliTransaction = sipProvider().getNewClientTransaction(invite);
            cliTransaction.sendRequest();

            // Register call
            CallStatus callStatus = new CallStatus();
            callStatus.setCliTransaction(cliTransaction);
            // The call is cached only after sendRequest succeeds, so a failed send leaves no
            // StatusCache entry.
            StatusCache.put(callId, callStatus);
        } catch (SipException e) {
            throw new UserAgentException.InviteException("failed to send text message", callId, e);
        }
    }

    /**
     * Send a response on the server transaction of a call.
     */
    public void sendResponse(String callId, int statusCode, String useMeUsr, String content) {
        // Find server transaction
        try {
            // Works only for calls recorded with a server transaction by handleInvite; for any
            // other Call-ID it returns silently.
            CallStatus callStatus = StatusCache.get(callId);
            if (callStatus == null || callStatus.srvTransaction == null) {
                return;
            }

            // Create response
            Response response = CallUserAgent.sipMessageFactory.createResponse(statusCode, callStatus.srvTransaction.getRequest());

            // Add "Contact" header
            if (useMeUsr != null) {
                // For example, an answer is typically a call with statusCode 200, the local user
                // as useMeUsr and an SDP answer as content, which adds Contact and an
                // application/sdp body. A 180 with two nulls sends a bare ringing response.
                response.addHeader(createContactHeader(useMeUsr));
            }

            if (content != null) {
                response.setContent(content, CallUserAgent.sipHeaderFactory.createContentTypeHeader("application", "sdp"));
            }

            // Send response
            callStatus.srvTransaction.sendResponse(response);
        } catch (Exception e) {
            // Every failure, including a bad status code or a parse error, is wrapped with the
            // Call-ID.
            throw new UserAgentException.InviteException("failed to send text message", callId, e);
        }
    }

    /**
     * Send a SIP UPDATE request.
     */
    public void sendUpdate(String callId, String content) {
        try {
            CallStatus callStatus = StatusCache.get(callId);
            if (callStatus == null || callStatus.sipDialog == null) {
                return;
            }

            // Create request
            Request reinvite = callStatus.sipDialog.createRequest(Request.UPDATE);
            reinvite.setContent(content, CallUserAgent.sipHeaderFactory.createContentTypeHeader("application", "sdp"));

            // Send request
            sipProvider().getNewClientTransaction(reinvite).sendRequest();
        } catch (SipException | ParseException e) {
            throw new UserAgentException.InviteException("failed to send text message", callId, e);
        }
    }

    /**
     * Send "INVITE" request.
     */
    public String sendInvite(final String fromUser, final String toUser, final String content) {
        // Creation and sending use separate try blocks. A creation failure has no Call-ID and is
        // thrown as a plain UserAgentException, while a send failure carries the Call-ID in an
        // InviteException.
        Request invite;
        String callId;
        try {
            invite = createRequest(fromUser, toUser);
            callId = getCallId(invite);
        } catch (ParseException | InvalidArgumentException e) {
            throw new UserAgentException("failed to create request", e);
        }

        try {
            invite.setContent(content, CallUserAgent.sipHeaderFactory.createContentTypeHeader("application", "sdp"));
            ClientTransaction cliTransaction = sipProvider().getNewClientTransaction(invite);
            cliTransaction.sendRequest();

            // Register call
            CallStatus callStatus = new CallStatus();
            callStatus.setCliTransaction(cliTransaction);
            StatusCache.put(callId, callStatus);
            // The returned Call-ID is the key the caller must pass to sendCancel, sendBye and
            // sendUpdate, and the one that listener callbacks report for this call.
            return callId;
        } catch (SipException | ParseException e) {
            throw new UserAgentException.InviteException("failed to send text message", callId, e);
        }
    }
}
