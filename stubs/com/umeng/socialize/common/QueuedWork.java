/* Stand-in for the UMeng share SDK (com.umeng.socialize), which is not served: a plain share service written from the app's callers. No platform is reached; shares and logins report an error. */
package com.umeng.socialize.common;

public class QueuedWork {
    public static boolean isUseThreadPool = true;
}
