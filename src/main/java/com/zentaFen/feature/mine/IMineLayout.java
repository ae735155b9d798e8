/*
 * Common shape for a swappable view block: build it, expose its root, forward lifecycle calls,
 * release bus events.
 */
package com.zentaFen.feature.mine;

import android.view.ViewGroup;

public interface IMineLayout {
    void  onVisibilityChanged(boolean isVisible);
    ViewGroup getLayout();
    void  onResume();
    void  unregisterEvents();
    void  initView();
}
