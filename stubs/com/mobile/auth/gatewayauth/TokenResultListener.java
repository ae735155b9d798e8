// Stand-in for the one-tap phone number sign-in SDK (com.mobile.auth.gatewayauth, not on Maven).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
