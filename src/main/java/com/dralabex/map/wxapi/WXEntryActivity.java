/*
 * Receives WeChat SDK responses through the Umeng callback activity and routes each one by type.
 * Payment responses skip all local handling. Mini-program launch responses are posted on the
 * default EventBus. Every other response becomes an app-wide broadcast plus a toast shown one
 * second later. super.onResp runs last for every response, whatever branch was taken.
 */
package com.dralabex.map.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dralabex.map.share.R;
import com.dralabex.module.common.system.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity {

    public static final String shareSuccessAction = "com.share.success";
    public static final String shareCancelAction = "com.share.cancel";

    @Override
    public void onResp(BaseResp resp) {
        if(resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX){
            if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                // The response is cast to the mini-program type before posting, so EventBus
                // subscribers must take WXLaunchMiniProgram.Resp as their parameter.
                EventBus.getDefault().post(launchMiniProResp);
            }else{
                // A no-argument Handler binds to the current thread's Looper, so the delayed
                // toasts run on that thread.
                final Handler handler = new Handler();
                // A type-1 response without a transaction takes this empty branch, so it gets no
                // broadcast and no toast.
                if (resp.transaction == null && resp.getType() == 1) {
                } else {
                    switch (resp.errCode) {
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            // Listeners registered for shareCancelAction or shareSuccessAction get
                            // plain intents with no extras.
                            sendBroadcast(new Intent(shareCancelAction));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(WXEntryActivity.this, getResources().getString(R.string.stop_sharing),1);
                                }
                            },1000);
                            break;
                        case BaseResp.ErrCode.ERR_OK:
                            sendBroadcast(new Intent(shareSuccessAction));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(WXEntryActivity.this,getResources().getString(R.string.sharing_success),1);
                                }
                            },1000);
                            break;
                        // ERR_COMM and any unlisted code only show a toast and send no broadcast,
                        // so listeners hear only success and cancel.
                        case BaseResp.ErrCode.ERR_COMM:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(WXEntryActivity.this, getResources().getString(R.string.sharing_failed),1);
                                }
                            },1000);
                            break;
                        default:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(WXEntryActivity.this,getResources().getString(R.string.sharing_error),1);
                                }
                            },1000);
                            break;
                    }
                }
        }
        }
        // This runs after the delayed toasts are scheduled, so they fire one second later even
        // though the parent has already handled the response.
        super.onResp(resp);
    }


}
