/* Stand-in for Meizu push (not served): how the SDK draws its notifications. */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int largeIcon;
    private int statusBarIcon;

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
    }
}
