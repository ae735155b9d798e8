/*
 * Map home activity for the ZZC plugin. It sets the Dart entry function from FlutterAARUtil and
 * marks extendData with isZZCPlugin. EventBus login and logout events are passed to
 * flutterViewController on the main thread as a true or false login state.
 */
package com.dralabex.supermap.zzc;

import com.dralabex.supermap.base.BaseMapHomeActivity;
import com.dralabex.supermap.zzc.event.UserLoginSuccessEvent;
import com.dralabex.supermap.zzc.event.UserLogoutSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZZCFlutterMapHomeActivity extends BaseMapHomeActivity {

    @Override
    public void initFlutterViewController() {
        super.initFlutterViewController();
        flutterViewController.setMainDartFunctionName(FlutterAARUtil.INSTANCE.getMainFunctionName());
    }

    /**
     * Empty on purpose, so it replaces the base page-helper setup with no work.
     */
    @Override
    public void initPageHelper() {
    }

    @Override
    public void initView() {
        super.initView();
        extendData.put("isZZCPlugin", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(UserLoginSuccessEvent loginSuccessEvent) {
        flutterViewController.onLoginStateChange(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(UserLogoutSuccessEvent logoutSuccessEvent) {
        flutterViewController.onLoginStateChange(false);
    }
}
