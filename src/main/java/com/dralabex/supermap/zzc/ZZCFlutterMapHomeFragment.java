/*
 * Map home fragment for the ZZC plugin. Its extendData marks it as the plugin's home-fragment mode
 * with mixed stack turned off. EventBus login and logout events are passed to
 * flutterViewController on the main thread as a true or false login state. It is built through
 * newInstance so that its inputs travel in the fragment arguments.
 */
package com.dralabex.supermap.zzc;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dralabex.supermap.base.BaseMapHomeFragment;
import com.dralabex.supermap.zzc.event.UserLoginSuccessEvent;
import com.dralabex.supermap.zzc.event.UserLogoutSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class ZZCFlutterMapHomeFragment extends BaseMapHomeFragment {

    /**
     * Stores the Uri and the bottom padding under the keys "Uri" and "homeFragmentPaddingBottom".
     * Fragment arguments survive when the system recreates the fragment, while constructor fields
     * would be lost.
     */
    public static ZZCFlutterMapHomeFragment newInstance(@NotNull Uri uri, int homeFragmentPaddingBottom) {
        ZZCFlutterMapHomeFragment flutterFragment = new ZZCFlutterMapHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Uri", uri);
        bundle.putInt("homeFragmentPaddingBottom", homeFragmentPaddingBottom);
        flutterFragment.setArguments(bundle);
        return flutterFragment;
    }

    @Override
    public void initPageHelper() {
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        extendData.put("isZZCPlugin", true);
        extendData.put("isHomeFragmentModel", true);
        extendData.put("enableMixStack", false);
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
