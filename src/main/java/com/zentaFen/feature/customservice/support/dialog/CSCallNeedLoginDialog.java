/*
 * Offers a user who is not logged in two choices: log in, or place the call through the hot line's
 * url anyway. createDialog dismisses and replaces any earlier instance in the static slot, and
 * setHotLine supplies the url before a button is tapped. Both buttons close the dialog after
 * acting. A url starting with tel opens the system dialer, and any other url is handed to the
 * app's router.
 */
package com.zentaFen.feature.customservice.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.customservice.repository.bean.CSHotLine;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;

/**
 * 未网络呼叫未登录时的弹窗
 */
public class CSCallNeedLoginDialog extends Dialog {
    /**
     * Current dialog from createDialog; cleared by the dismiss listener only while it still refers
     * to that dialog.
     */
    public static CSCallNeedLoginDialog instance;

    public static CSCallNeedLoginDialog getInstance() {
        return instance;
    }

    public static CSCallNeedLoginDialog createDialog(@NonNull Context context) {
        if (instance != null) {
            instance.dismiss();
        }
        instance = new CSCallNeedLoginDialog(context);
        return instance;
    }

    public CSHotLine hotLine;

    public CSCallNeedLoginDialog(@NonNull Context context) {
        super(context, R.style.ZDialog_Transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setHotLine(CSHotLine hotLine) {
        this.hotLine = hotLine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_customservice_network_call_needlogin);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Same sizing as the other customer service dialogs: full screen width minus 76dp.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - SizeUtils.dp2px(76.0F);

        TextView loginTv = findViewById(R.id.loginTv);
        TextView callTv = findViewById(R.id.callTv);

        callTv.setOnClickListener(v -> onCallClick(v));

        loginTv.setOnClickListener(v -> onLoginClick(v));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Identity check keeps the dismissal of a replaced dialog from clearing the newer
                // one stored by createDialog.
                if (CSCallNeedLoginDialog.instance == CSCallNeedLoginDialog.this) {
                    CSCallNeedLoginDialog.instance = null;
                }
            }
        });


    }

    public final void onCallClick(View v) {
        // With no hot line or an empty url nothing is launched, but the dialog still closes below.
        if (hotLine != null && !TextUtils.isEmpty(hotLine.url)) {
            // The prefix check is on "tel" without the colon. A tel url goes to the dialer, and
            // any other scheme is routed inside the app.
            if (hotLine.url.startsWith("tel")) {
                Uri data = Uri.parse(hotLine.url);
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, data);
                // resolveActivity returns null when no app handles ACTION_DIAL, e.g. on a device
                // without a dialer. The start is then skipped instead of throwing
                // ActivityNotFoundException.
                if (dialIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(dialIntent);
                }
            } else {
                // The router needs a FragmentActivity, which is resolved from the button's
                // context.
                AppUrlUtils.routeAndOpen(ActivityUtils.getFragmentActivity(v.getContext()), hotLine.url);
            }
        }

        this.dismiss();
    }

    public final void onLoginClick(View v) {
        // Opens login with the fixed empty strings and flags shown, then closes; no call is placed
        // on this path.
        LoginActivity.launchLoginWithFlags(getContext(), "", true, false, "");
        this.dismiss();
    }
}
