/* Stand-in for Meizu push (not served): a status the SDK reports; the app only passes it on. */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
