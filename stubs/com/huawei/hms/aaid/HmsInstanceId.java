/*
 * Stand-in for Huawei HMS Push (not served): the token source. There is no HMS service here, so
 * no token is issued (getToken gives null) and deleting one has nothing to do.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) {
        return null;
    }

    public void deleteToken(String appId) {
    }
}
