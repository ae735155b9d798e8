/*
 * Supplies a Flutter SuperMapEventListener built for a given FragmentActivity.
 */
package com.dralabex.supermap.base;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.supermap.framework.FlutterViewController;

public interface FlutterListenerHelper {
    FlutterViewController.SuperMapEventListener getFlutterEventListener(FragmentActivity activity);
}
