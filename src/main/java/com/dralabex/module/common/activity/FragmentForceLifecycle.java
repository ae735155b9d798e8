/*
 * BaseActivity calls onForcePause on the topmost implementing fragment when another fragment is
 * added or removed.
 */
package com.dralabex.module.common.activity;

/**
 * 对于强制的fragment生命周期的监听
 * 当位于activity顶层的fragment，一直不会onPause的时候，对于需要在新的fragment显示的时候，我们需要有知道
 * 在其显示的时候，我们需要强制其进行pause
 */
public interface FragmentForceLifecycle {

    void onForcePause();

    void onForceResume();

}
