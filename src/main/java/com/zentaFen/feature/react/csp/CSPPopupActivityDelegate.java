/*
 * Activity delegate for CSPPopupActivity. It overlays the launch options with values from
 * CSPPopupService and skips loading the React app once the activity is finishing. The
 * nativeCommonProps and nativePrivateProps sub-bundles are merged key by key, and visible is
 * overwritten only when the service supplies it.
 */
package com.zentaFen.feature.react.csp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zentaFen.feature.react.MainReactActivityDelegate;

public final class CSPPopupActivityDelegate extends MainReactActivityDelegate {

    public static final String VISIBLE_KEY = "visible";

    public CSPPopupActivityDelegate(CSPPopupActivity activity, @Nullable String mainComponentName) {
        super(activity, mainComponentName);
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle launchOptions = super.getLaunchOptions();
        Bundle dynamicOptions = CSPPopupService.getInstance().getLaunchOptions((CSPPopupActivity) getPlainActivity());
        mergeBundleSection(launchOptions, dynamicOptions, "nativeCommonProps");
        mergeBundleSection(launchOptions, dynamicOptions, "nativePrivateProps");
        // Without the containsKey check, a missing visible value would be written as false over
        // the base value.
        if (dynamicOptions.containsKey(VISIBLE_KEY)) {
            launchOptions.putBoolean(VISIBLE_KEY, dynamicOptions.getBoolean(VISIBLE_KEY));
        }
        return launchOptions;
    }

    public final void mergeBundleSection(Bundle base, Bundle source, String key) {
        // 合并同名的子 Bundle，source 中的值覆盖 base 中的值。
        Bundle sourceSection = source.getBundle(key);
        if (sourceSection == null) {
            return;
        }
        Bundle baseSection = base.getBundle(key);
        // Copying the base section leaves the original nested Bundle unchanged; for example, base
        // {a:1,b:2} and source {b:3} give {a:1,b:3}.
        Bundle mergedSection = (baseSection == null) ? new Bundle() : new Bundle(baseSection);
        mergedSection.putAll(sourceSection);
        base.putBundle(key, mergedSection);
    }

    @Override
    public void loadApp(String appKey) {
        // The condition holds when the activity is finishing. In that case the app is marked
        // loaded without being loaded, so a rejected popup never starts React.
        if (!negate(getPlainActivity().isFinishing())) {
            appLoaded = true;
            return;
        }
        super.loadApp(appKey);
    }

    public static boolean negate(boolean finishing) {
        return !finishing;
    }
}
