/*
 * Holds SIP settings: two fixed server endpoints, user credentials, the transport, and a flag that
 * picks either the preferred or the secondary endpoint. The preferred endpoint is read from a
 * stored setting when the object is built. rememberPreferedEndpoint writes back whichever endpoint
 * is in use and makes it the preferred one. The credentials object reads the fields live, so later
 * setter calls change what it returns. getDefault builds a new instance each time, and each one
 * reads the stored setting again.
 */
package dravavex.voip.core;

import android.content.Context;
import android.gov.nist.javax.sip.clientauthutils.UserCredentials;

import dravavex.voip.Logger;
import dravavex.voip.util.SettingUtils;

public class SipConfig {
    /**
     * Exactly one of these two endpoints is preferred at a time, and the other is the fallback.
     */
    private static final Endpoint FIRST_ENDPOINT = new Endpoint("sip.voip.example", 443);
    private static final Endpoint SECOND_ENDPOINT = new Endpoint("203.0.113.10", 443);

    private static final String KEY_PREFERED_ENDPOINT = "prefered_endpoint";
    /**
     * These defaults stay in effect until setSipUserName or setSipPassword replace them.
     */
    private static final String DEFAULT_USERNAME = "000000", DEFAULT_PASSWORD = "123456";
    private static final String DEFAULT_TRANSPORT = "tls";

    /**
     * After construction these two fields always hold the two constants, in one order or the
     * other.
     */
    private Endpoint mPreferedEndpoint, mSecondaryEndpoint;

    private String mSipUserName = DEFAULT_USERNAME, mSipPassword = DEFAULT_PASSWORD;
    private String mTransport = DEFAULT_TRANSPORT;

    /**
     * False selects mPreferedEndpoint; getCurrentEndpoint and rememberPreferedEndpoint both read
     * it.
     */
    private boolean mIsUsingSecondaryEndpoint = false;
    private boolean mShouldCheckServerTrusted = false;

    /**
     * A single object for the life of the config. Its domain is the host of the endpoint in use at
     * call time, so switching endpoints changes the domain without making a new object.
     */
    private UserCredentials mSipUser = new UserCredentials() {
        @Override
        public String getPassword() {
            return mSipPassword;
        }

        @Override
        public String getSipDomain() {
            return getCurrentEndpoint().ip;
        }

        @Override
        public String getUserName() {
            return mSipUserName;
        }
    };

    private Context mContext;

    private SipConfig(Context context) {
        mContext = context;
        // get the default sip user name/password
        mSipUserName = DEFAULT_USERNAME;
        mSipPassword = DEFAULT_PASSWORD;

        String endpoint = getPreferedEndpoint();
        // The stored value is compared with FIRST's "host:port" string. Any other value, including
        // an unrecognized one, makes SECOND preferred.
        if (endpoint.equals(FIRST_ENDPOINT.endpoint)) {
            mPreferedEndpoint = FIRST_ENDPOINT;
            mSecondaryEndpoint = SECOND_ENDPOINT;
        } else {
            mPreferedEndpoint = SECOND_ENDPOINT;
            mSecondaryEndpoint = FIRST_ENDPOINT;
        }

        Logger.d("preferedEndpoint=" + mPreferedEndpoint.endpoint +
                "\nsecondaryEndpoint=" + mSecondaryEndpoint.endpoint);
    }

    private Endpoint getCurrentEndpoint() {
        return mIsUsingSecondaryEndpoint ? mSecondaryEndpoint : mPreferedEndpoint;
    }

    public static SipConfig getDefault(Context context) {
        return new SipConfig(context);
    }

    private String getPreferedEndpoint() {
        // With nothing stored, FIRST's endpoint string is the default, so the first run prefers
        // FIRST.
        return SettingUtils.get(mContext, KEY_PREFERED_ENDPOINT, FIRST_ENDPOINT.endpoint);
    }

    public String getRemoteEndpoint() {
        String endpoint = getCurrentEndpoint().endpoint;
        Logger.d("getRemoteEndpoint return: " + endpoint);
        return endpoint;
    }

    public String getRemoteIp() {
        String ip = getCurrentEndpoint().ip;
        Logger.d("getRemoteIp return: " + ip);
        return ip;
    }

    public int getRemotePort() {
        int port = getCurrentEndpoint().port;
        return port;
    }

    public String getSipPassword() {
        return mSipPassword;
    }

    public UserCredentials getSipUserCred() {
        return mSipUser;
    }

    public String getSipUserName() {
        return mSipUserName;
    }

    public String getTransport() {
        return mTransport;
    }

    public boolean isUsingSecondaryEndpoint() {
        return mIsUsingSecondaryEndpoint;
    }

    /**
     * Example: SECOND is preferred and the flag is true, so FIRST is in use. FIRST is stored and
     * becomes preferred, SECOND becomes secondary, and the flag is cleared, so FIRST stays in use.
     */
    public void rememberPreferedEndpoint() {
        String endpoint = mIsUsingSecondaryEndpoint ? mSecondaryEndpoint.endpoint
                : mPreferedEndpoint.endpoint;
        SettingUtils.set(mContext, KEY_PREFERED_ENDPOINT, endpoint);
        if (endpoint.equals(FIRST_ENDPOINT.endpoint)) {
            mPreferedEndpoint = FIRST_ENDPOINT;
            mSecondaryEndpoint = SECOND_ENDPOINT;
        } else {
            mPreferedEndpoint = SECOND_ENDPOINT;
            mSecondaryEndpoint = FIRST_ENDPOINT;
        }
        Logger.d("preferedEndpoint=" + mPreferedEndpoint.endpoint +
                "\nsecondaryEndpoint=" + mSecondaryEndpoint.endpoint);
        // Clearing the flag after the swap keeps the endpoint in use the same as before this call.
        mIsUsingSecondaryEndpoint = false;
    }

    public void setShouldCheckServerTrusted(boolean trusted) {
        mShouldCheckServerTrusted = trusted;
    }

    public void setSipPassword(String password) {
        mSipPassword = password;
    }

    public void setSipUserName(String userName) {
        mSipUserName = userName;
    }

    public void setTransport(String transport) {
        mTransport = transport;
    }

    /**
     * This flag is not saved; only rememberPreferedEndpoint writes to the setting.
     */
    public void setUsingSecondaryEndpoint(boolean usingSecondary) {
        mIsUsingSecondaryEndpoint = usingSecondary;
    }

    public boolean shouldCheckServerTrusted() {
        return mShouldCheckServerTrusted;
    }

    public static class Endpoint {
        private String ip, endpoint;

        private int port;

        public Endpoint(String ip, int port) {
            this.ip = ip;
            this.port = port;
            // The "host:port" string is built once here; it is the value stored in the setting and
            // compared against it.
            this.endpoint = ip + ":" + port;
        }
    }
}
