/*
 * Default callbacks: one starts ReactActivity for a bundle name, the other is a no-op hook that
 * RNCenterHost invokes after context initialization.
 */
package com.calneno.react.center;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.calneno.react.center.page.ReactActivity;

public interface Callback {

    default void startReactActivity(Context context, String bundleName) {
        context.startActivity(ReactActivity.getIntent(context, bundleName));
    }

    default void onReactContextInitialized(ReactContext context) {

    }

}
