// Stand-in for the UnionPay SDK's helpers (the SDK is not served): which app name a page uses to
// ask about the phone's secure-element pay, and the name shown for a secure-element pay type (the
// SDK's table of names is not available, so the type is shown as it is).
package com.unionpay.uppay.lib;

public class Utils {
    public static final String SE_PAY_APP_NAME = "SEPay";

    public static boolean isQuerySEPay(String appName) {
        return SE_PAY_APP_NAME.equalsIgnoreCase(appName);
    }

    public static String getPayName(String sePayType) {
        return sePayType == null ? "" : sePayType;
    }
}
