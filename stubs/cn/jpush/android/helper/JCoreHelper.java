/* Stand-in for the JPush SDK (not served): reads the JPush app key from the manifest's JPUSH_APPKEY meta-data. */
package cn.jpush.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class JCoreHelper {

    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object key = info.metaData.get("JPUSH_APPKEY");
                return key != null ? key.toString() : null;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
