// Stand-in for the one-tap phone number sign-in SDK (com.mobile.auth.gatewayauth, not on Maven).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
