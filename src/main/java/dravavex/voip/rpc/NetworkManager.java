package dravavex.voip.rpc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the type of the network the device is on, for the call logs.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    private ConnectivityManager connectivityManager;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** "wifi", "mobile", another type's name, "none" without network, "unknown" before init. */
    public String getNetworkType() {
        if (connectivityManager == null) {
            return "unknown";
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName().toLowerCase();
    }
}
