// Stand-in for the UnionPay SDK's entry point (the SDK and its payment service are not served):
// the phone's secure-element pay is never available here, and the wallet counts as installed only
// when its app is on the device.
package com.unionpay;

import android.content.Context;
import android.content.pm.PackageManager;

public class UPPayAssistEx {
    public static final String WALLET_PACKAGE = "com.unionpay";
    public static final String ERROR_NOT_SUPPORTED = "01";

    public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        callback.onError(null, null, ERROR_NOT_SUPPORTED, "secure element pay is not available");
    }

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
