/*
 * Page home activity for the ZZC plugin with its own layout. It sets the Dart entry function, adds
 * isZZCPlugin to extendData, and passes EventBus login and logout events to flutterViewController.
 * Permission results decide which native map view, popular or call-cars, is built and handed to
 * initFlutterView. Both views share the activity's controller and extendData.
 */
package com.dralabex.supermap.zzc;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dralabex.supermap.R;
import com.dralabex.supermap.base.BasePageHomeActivity;
import com.dralabex.supermap.base.widget.CallCarsMapView;
import com.dralabex.supermap.base.widget.MapDialog;
import com.dralabex.supermap.base.widget.NormalMapView;
import com.dralabex.supermap.zzc.event.UserLoginSuccessEvent;
import com.dralabex.supermap.zzc.event.UserLogoutSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZZCFlutterPageHomeActivity extends BasePageHomeActivity {

    @Override
    public void initFlutterViewController() {
        super.initFlutterViewController();
        flutterViewController.setMainDartFunctionName(FlutterAARUtil.INSTANCE.getMainFunctionName());
    }

    @Override
    public void initPageHelper() {
    }

    @Override
    public void initView() {
        super.initView();
        extendData.put("isZZCPlugin", true);
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.zzc_home_page_activity_layout;
    }

    /**
     * Builds a new view on each call. It gets the same controller and extendData map, so flags
     * added in initView reach the Flutter side through it.
     */
    private CallCarsMapView getMapStandaloneCallCarsView() {
        CallCarsMapView standaloneCallCarsView = new CallCarsMapView(this, flutterViewController);
        standaloneCallCarsView.setFlutterExtendData(extendData);
        return standaloneCallCarsView;
    }

    private NormalMapView getMapStandalonePopularView() {
        NormalMapView standalonePopularView = new NormalMapView(this, flutterViewController);
        standalonePopularView.setFlutterExtendData(extendData);
        return standalonePopularView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLoginUserInfoSuccessEvent(UserLoginSuccessEvent loginSuccessEvent) {
        flutterViewController.onLoginStateChange(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(UserLogoutSuccessEvent logoutSuccessEvent) {
        flutterViewController.onLoginStateChange(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the base setup is done before this override adds
        // isZZCPlugin to extendData.
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 20001, the popular view is shown whether or not the first permission was
        // granted. A denial only adds a long toast asking the user to turn on the storage
        // permission. An empty permissions array, as from an interrupted request, skips the toast.
        if (requestCode == 20001) {
            if (permissions.length != 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "为保证正常使用，请开启存储数据权限哦", Toast.LENGTH_LONG).show();
                }
            }
            initFlutterView(getMapStandalonePopularView());
            return;
        }

        // For code 20002, the call-cars view is shown only when the first permission was granted.
        // On a denial or an empty array, nothing else happens.
        if (requestCode == 20002) {
            if (permissions.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initFlutterView(getMapStandaloneCallCarsView());
                    return;
                }
            }
        } else {
            // Any other code goes to the map dialog if one exists; otherwise the result is
            // dropped.
            MapDialog mMapDialog = this.mMapDialog;
            if (mMapDialog != null) {
                mMapDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
