/*
 * Per-activity React Native host keyed by the owning activity's main component name, which the
 * delegate takes from the parsed route.
 */
package com.calneno.react.center.page;

import com.calneno.react.center.BaseReactNativeHost;

public class ReactNativeHost<T extends ReactActivity> extends BaseReactNativeHost<T> {

    public ReactNativeHost(T activity) {
        super(activity);
    }

    @Override
    public String getHostKey() {
        return ((ReactActivity) getActivity()).getMainComponentName(); // 使用AppKey
    }

}
