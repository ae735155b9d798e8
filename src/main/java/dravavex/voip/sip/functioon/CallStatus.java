package dravavex.voip.sip.functioon;

import android.javax.sip.ClientTransaction;
import android.javax.sip.Dialog;
import android.javax.sip.ServerTransaction;

/**
 * SIP objects of one call: the INVITE transaction we sent or received and the dialog it made.
 */
public class CallStatus {
    ClientTransaction cliTransaction;
    ServerTransaction srvTransaction;
    Dialog sipDialog;

    public void setCliTransaction(ClientTransaction cliTransaction) {
        this.cliTransaction = cliTransaction;
    }

    public void setSrvTransaction(ServerTransaction srvTransaction) {
        this.srvTransaction = srvTransaction;
    }
}
