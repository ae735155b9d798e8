package com.zentaFen.model;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.calneno.common.util.NetworkUtils;

public class NetworkEvent {
    private final Context mContext;
    /**
     * Null until setIntent is called.
     */
    private Intent mIntent;

    public NetworkEvent(@NonNull Context context) {
        mContext = context;
    }

    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Network type and availability come from the common NetworkUtils. The operator name comes
     * from com.zentaFen.util.NetworkUtils and uses the stored context.
     */
    public NetworkUtils.NetworkType getNetworkType() {
        return NetworkUtils.getNetworkType();
    }

    public String getProvider() {
        return com.zentaFen.util.NetworkUtils.getSimOperatorName(mContext);
    }

    public boolean isAvailable() {
        return NetworkUtils.isAvailable();
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }
}
