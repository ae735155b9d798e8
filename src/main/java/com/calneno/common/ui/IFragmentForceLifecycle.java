/*
 * Declares onForcePause and onForceResume, which concrete BaseFragment subclasses must implement.
 */
package com.calneno.common.ui;

public interface IFragmentForceLifecycle {
    void onForcePause();

    void onForceResume();
}
