package com.calneno.oaid;

/**
 * One OAID request: where the answer goes, the app's certificate for the device's id service,
 * and whether to log.
 */
public class OAIDConfig {

    /** The id service's answer; supplier is null when the device has no id service. */
    public interface Callback {
        void onSupport(IdSupplier supplier);
    }

    public final Callback callback;
    public String cert;
    public boolean debug;

    public OAIDConfig(Callback callback) {
        this.callback = callback;
    }

    public OAIDConfig setCert(String cert) {
        this.cert = cert;
        return this;
    }

    public OAIDConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
