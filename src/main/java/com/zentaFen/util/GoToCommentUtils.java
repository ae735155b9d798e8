/*
 * Opens an app's store listing through a market details URI, optionally pinned to one store
 * package.
 */
package com.zentaFen.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class GoToCommentUtils {

    public static void openAppMarket(final Context context, final String marketID, final String packageName) {
        try {
            // An empty marketID does nothing.
            if(TextUtils.isEmpty(marketID)) return;
            Uri uri = Uri.parse("market://details?id=" + marketID);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(packageName)) intent.setPackage(packageName);
            // NEW_TASK lets a context that is not an Activity start the activity; failures such as
            // no app handling the URI are printed and swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
