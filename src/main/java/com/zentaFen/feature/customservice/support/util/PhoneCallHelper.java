package com.zentaFen.feature.customservice.support.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zentaFen.feature.customservice.repository.bean.CSHotLine;
import com.zentaFen.feature.customservice.support.dialog.CSPhoneBusyDialog;
import com.zentaFen.feature.customservice.support.dialog.CSPhoneWarningDialog;
import com.zentaFen.util.AppUrlUtils;

/**
 * 客服热线呼出：繁忙时先弹繁忙框，有提示时先弹提示框，否则直接按热线的 url 呼出。
 */
public class PhoneCallHelper {

    public static void call(CSHotLine hotLine, Context context) {
        if (hotLine == null) {
            return;
        }
        if (hotLine.is_busy == 1) {
            CSPhoneBusyDialog dialog = CSPhoneBusyDialog.createDialog(context);
            dialog.setHotLine(hotLine);
            dialog.setOrderLine(hotLine._bookCall);
            dialog.show();
            return;
        }
        if (hotLine.warning != null) {
            CSPhoneWarningDialog dialog = CSPhoneWarningDialog.createDialog(context);
            dialog.setHotLine(hotLine);
            dialog.show();
            return;
        }
        startCall(context, hotLine, hotLine.url);
    }

    /**
     * A tel: url opens the dialer with the number; any other url (voip, web, app links) goes
     * through the app's router.
     */
    public static void startCall(Context context, CSHotLine hotLine, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        AppUrlUtils.routeAndOpen(context, url);
    }
}
