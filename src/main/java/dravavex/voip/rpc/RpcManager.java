package dravavex.voip.rpc;

import android.content.Context;

import java.io.File;

import dravavex.voip.Logger;

/**
 * Keeps the SDK's app credentials and the SIP user for the service calls of the SDK (log upload).
 * No log service is configured in this build, so uploadLog keeps the log file where it is.
 */
public class RpcManager {
    private static final RpcManager INSTANCE = new RpcManager();

    private Context context;
    private String appKey;
    private String appSecret;
    private String sipUserName;

    public static RpcManager getInstance() {
        return INSTANCE;
    }

    public static String getNetworkType() {
        return NetworkManager.getInstance().getNetworkType();
    }

    public void initialize(Context context, String appKey, String appSecret, String sipUserName) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.sipUserName = sipUserName;
    }

    public void uploadLog() {
        File file = Logger.getCacheFile();
        if (file == null || !file.exists()) {
            return;
        }
        Logger.i("log upload skipped for " + sipUserName + ": no log service configured");
    }
}
