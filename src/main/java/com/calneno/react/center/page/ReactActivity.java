/*
 * Base React Native page that keeps its behaviour in a separate delegate. Static helpers build a
 * launch Intent that carries the route in the "_route" extra. The delegate registers itself
 * through setDelegate during its onCreate. Until then the base getMainComponentName returns null,
 * and getReactActivityDelegate returns the stored field.
 */
package com.calneno.react.center.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReactActivity extends com.facebook.react.ReactActivity {

    public ReactActivityDelegate<? extends ReactActivity> delegate;

    // 子类可以使用静态方法调用
    public static Intent buildIntent(@NonNull Context context, @NonNull String route, Class<? extends ReactActivity> cls) {
        Intent intent = new Intent(context, cls);
        if (!TextUtils.isEmpty(route)) {
            intent.putExtra("_route", route);
        } else {
            // An empty or null route is rejected, so every Intent built here carries a nonempty
            // "_route" that the delegate's getRoute can read.
            throw new IllegalArgumentException("Please call the method getIntent(Context context, String route)" + " with route");
        }
        return intent;
    }

    // 直接获取路由的intent
    public static Intent getIntent(@NonNull Context context, @NonNull String route) {
        return buildIntent(context, route, ReactActivity.class);
    }

    @Override
    public ReactActivityDelegate<? extends ReactActivity> createReactActivityDelegate() {
        return new ReactActivityDelegate<>(this, getMainComponentName());
    }

    @SuppressWarnings({"unchecked"})
    public <T extends ReactActivity> ReactActivityDelegate<T> getTypedDelegate() {
        // Unchecked cast: the caller chooses T, and a mismatched type fails with
        // ClassCastException only where the result is used.
        return (ReactActivityDelegate<T>)delegate;
    }

    public final void setDelegate(ReactActivityDelegate<? extends ReactActivity> d) {
        delegate = d;
    }

    @Nullable
    @Override
    public String getMainComponentName() {
        return delegate == null ? null : delegate.getMainComponentName();
    }

    @Override
    public com.facebook.react.ReactActivityDelegate getReactActivityDelegate() {
        return delegate;
    }

}
