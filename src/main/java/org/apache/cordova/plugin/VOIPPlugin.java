/*
 * Starts or resumes a VOIP call for the base_voip action. The microphone permission is requested
 * on the UI thread; a denial gets an error response. Once permission is granted, goVOIP reopens
 * the call screen if the current VOIPInfo is already connected. Otherwise it checks the network
 * and the account, password and call number arguments, stores them with the codec in that shared
 * VOIPInfo and opens VOIPActivity. When a new call is set up, the plugin subscribes to the default
 * EventBus, and each VOIPStatusEvent then goes to the page as a further base_voip response until
 * onDestroy unregisters.
 */
package org.apache.cordova.plugin;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaFen.R;
import com.zentaFen.feature.voip.VOIPActivity;
import com.zentaFen.feature.voip.VOIPInfo;
import com.zentaFen.feature.voip.VOIPStatusEvent;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.NetworkUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * VOIP 通话插件
 */
public class VOIPPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs data, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals("base_voip", action)) {
            // A denial answers with the voip_dialog_message text as the hint. A grant answers only
            // where goVOIP sends a response.
            cordova.getActivity().runOnUiThread(() -> ZPermission.create(cordova.getActivity())
                    .setPermissions(Manifest.permission.RECORD_AUDIO)
                    .setGrantedCallback(permissions -> goVOIP(action, data))
                    .setDeniedCallback((permissions, checkedDontAskAgain) -> {
                        final String hint = cordova.getActivity().getString(R.string.voip_dialog_message);
                        success(action, PluginResponse.error(hint, null).toString());
                    }).execute());
            return true;
        }

        return super.execute(action, data, callbackContext);
    }

    /**
     * Returns true on every path, so callers cannot use the result to tell the outcomes apart.
     */
    private boolean goVOIP(String action, CordovaArgs data) {
        final VOIPInfo voipInfo = VOIPInfo.getCurrent();

        // 若当前 VOIP 状态为已连接，则直接开启通话界面
        if(voipInfo.isConnected()){
            cordova.getActivity().runOnUiThread(()->cordova.getActivity().startActivity(VOIPActivity.createIntent(cordova.getActivity(), voipInfo)));
            return true;
        }

        if (!NetworkUtils.isConnected()) {
            // Centring uses the platform's internal message view id. For a text toast getView()
            // can return null on newer Android versions, and the toast is then shown without
            // centring.
            cordova.getActivity().runOnUiThread(() -> {
                Context appContext  = cordova.getActivity().getApplicationContext();
                final Toast toast = Toast.makeText(appContext,R.string.call_network_not_available2 , Toast.LENGTH_LONG);
                final int messageViewId = appContext.getResources().getIdentifier("message", "id", "android");
                final View toastView = toast.getView();
                final View messageTextView = toastView == null ? null : toastView.findViewById(messageViewId);
                if (messageTextView != null && messageTextView instanceof TextView) {
                    ((TextView) messageTextView).setGravity(Gravity.CENTER);
                }
                toast.show();
            });
            // The page gets call_network_not_available as the hint, while the toast shows
            // call_network_not_available2.
            final String hint = cordova.getActivity().getString(R.string.call_network_not_available);
            success(action, PluginResponse.error(hint, null).toString());
            return true;
        }

        try {
            String account = data.optString(0);
            String password = data.optString(1);
            String callNumber = data.optString(2);
            String codec = data.optString(3);

            // codec may be empty; only these three fields are required.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(callNumber)) {
                success(action, PluginResponse.error("account/password/callNumber 均不能为空", null).toString());
                return true;
            }

            // Subscribing here means status events reach the page only after a call has been set
            // up; the check prevents a double registration, which EventBus would reject.
            if(!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // 开启一个新的 VOIP 通话
            voipInfo.setAccount(account);
            // These setters change the shared instance from VOIPInfo.getCurrent(), and the same
            // object goes into the VOIPActivity intent.
            voipInfo.setPassword(password);
            voipInfo.setCallNumber(callNumber);
            voipInfo.setCodec(codec);

            cordova.getActivity().runOnUiThread(()->{
                cordova.getActivity().startActivity(VOIPActivity.createIntent(cordova.getActivity(), voipInfo));
            });
        } catch (Exception e) {
            // Any exception in the block, including one from registration or the setters, becomes
            // this parse-error response.
            success(action, PluginResponse.error("参数解析异常", null).toString());
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Status events stop once the page is gone, as in the other plugins that listen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChanged(VOIPStatusEvent status) {
        // Runs on the main thread; each event serialises the whole status object into a new
        // response for base_voip.
        success("base_voip", PluginResponse.success(status).toString(), true);
    }
}
