/* Stand-in for the QQ open SDK (com.tencent.tauth), which is not served: only the privacy consent
 * flag that the share set-up passes on. */
package com.tencent.tauth;

public class Tencent {
    public static boolean isPermissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        isPermissionGranted = granted;
    }
}
