/*
 * Hosts a Flutter home page inside an activity and pairs it with a native map shown in a
 * MapDialog. The base class drives the sequence: beforeInitFlutterView records the transparency
 * flag in extendData, initFlutterViewController builds the listener that lets Flutter close the
 * page or open the map, initView binds the container and dialog, and onDiffPluginInit picks a map
 * view by plugin id. Before building the call-car view it asks for location permission if needed.
 * initFlutterView builds the home and page views once the container is laid out, and the
 * permission callback resumes that same path after the user answers.
 */
package com.dralabex.supermap.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.supermap.R;
import com.dralabex.supermap.base.widget.CallCarsMapView;
import com.dralabex.supermap.base.widget.MapDialog;
import com.dralabex.supermap.base.widget.MapStandaloneView;
import com.dralabex.supermap.base.widget.NormalMapView;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.HomeBaseDialogFragment;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.zzc.FlutterAARUtil;

import java.util.Map;

public class BasePageHomeActivity extends BaseActivity {

    protected FlutterViewController.HomePageEventListener mHomePageEventListener;
    protected ViewGroup mHomeFlutterView;
    protected MapDialog mMapDialog;

    /**
     * Options map handed to both Flutter views and to each map view; values written into it, such
     * as homePageTransparency, reach Flutter only if written before initFlutterView passes the map
     * on.
     */
    protected Map<String, Object> extendData = FlutterAARUtil.INSTANCE.getExtendData();

    @Override
    public void beforeInitFlutterView() {
        super.beforeInitFlutterView();
        Intent intent = getIntent();
        if (intent != null) {
            // The flag defaults to false when the extra is absent and is always stored; only true
            // also makes the decor view background transparent.
            boolean homePageTransparency = intent.getBooleanExtra("homePageTransparency", false);
            extendData.put("homePageTransparency", homePageTransparency);
            if (homePageTransparency) {
                getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void initFlutterViewController() {
        super.initFlutterViewController();
        // closeHomePage finishes the activity; openMap shows the dialog, which relies on
        // mMapDialog being set by initView and prepared by initFlutterView.
        mHomePageEventListener = new FlutterViewController.HomePageEventListener() {
            @Override
            public void closeHomePage() {
                finish();
            }

            @Override
            public void openMap(FlutterViewController.MainViewCreateListener mainViewCreateListener) {
                mMapDialog.show(mainViewCreateListener);
            }
        };
    }



    /**
     * Chooses the map view by plugin id. CALL_CAR needs both location permissions; without them
     * nothing is built here, and the request uses code 20002 so onRequestPermissionsResult can
     * finish the job. Any other id, unknown ones included, gets the popular map view.
     */
    @Override
    public void onDiffPluginInit(String pluginId) {
        super.onDiffPluginInit(pluginId);
        switch (pluginId) {
            case FlutterPluginIds.POPULAR:
                initFlutterView(getMapStandalonePopularView());
                break;
            case FlutterPluginIds.CALL_CAR:
                String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                if (checkPermissions(perms)) {
                    initFlutterView(getMapStandaloneCallCarsView());
                } else {
                    ActivityCompat.requestPermissions(this, perms,20002);
                }
                break;
            default:
                initFlutterView(getMapStandalonePopularView());
                break;
        }
    }


    public void initFlutterView(MapStandaloneView mapStandaloneView) {
        // Posting defers the work until after the pending layout pass, so getWidth and getHeight
        // give the container's laid-out size instead of 0.
        mHomeFlutterView.post(() -> {

            flutterViewController.createHomepageView(
                    this,
                    mHomeFlutterView,
                    mHomeFlutterView.getWidth(),
                    mHomeFlutterView.getHeight(),
                    StatusBarUtil.getStatusBarHeight(this),
                    mHomePageEventListener,
                    () -> {
                        // The container is made visible only from this callback, once the home
                        // view has been created.
                        mHomeFlutterView.setVisibility(View.VISIBLE);
                    },
                    extendData,
                    null);

            // The map gets the container height minus the status bar; for example a 2400 px
            // container with an 80 px status bar gives the dialog 2320 px.
            int mMapviewHeight = mHomeFlutterView.getHeight() - StatusBarUtil.getStatusBarHeight(this);
            mMapDialog.initView(flutterViewController, mMapviewHeight, mapStandaloneView);

            // Once the page view is ready, a non-null inherited uri is forwarded to Flutter as a
            // plugin intent carrying only its string form.
            flutterViewController.createPageView(
                    this,
                    mHomeFlutterView.getWidth(),
                    mHomeFlutterView.getHeight(),
                    StatusBarUtil.getStatusBarHeight(this),
                    extendData,
                    () -> {
                        if (uri != null) {
                            flutterViewController.sendPluginIntent(new PluginIntent(uri.toString(), null, null, null));
                        }
                    });

            // Runs inside the posted block, so afterInitFlutterView follows the view creation
            // calls rather than the initFlutterView call itself.
            afterInitFlutterView();
        });
    }

    /**
     * Both factories attach extendData so the map view sees the same options as the Flutter views.
     */
    private CallCarsMapView getMapStandaloneCallCarsView(){
        CallCarsMapView mapview = new CallCarsMapView(this, flutterViewController);
        mapview.setFlutterExtendData(extendData);
        return mapview;
    }

    private NormalMapView getMapStandalonePopularView(){
        NormalMapView mapview = new NormalMapView(this, flutterViewController);
        mapview.setFlutterExtendData(extendData);
        return mapview;
    }

    @Override
    public void initView() {
        // Both fields must be set before initFlutterView or openMap dereference them; the dialog's
        // dismiss listener resumes the Flutter controller when the map closes, skipping that if
        // the controller does not exist yet.
        mHomeFlutterView = findViewById(R.id.home_flutter_view);

        mMapDialog = new MapDialog(this, new HomeBaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                if (flutterViewController != null) {
                    flutterViewController.onResume();
                }
            }
        });

        super.initView();
    }

    /**
     * Dispatches on request code. 20001 shows a toast if the first permission was denied, yet
     * still builds the popular view. 20002 builds the call-car view only when the first entry,
     * fine location, was granted; on denial no map view is built. Any other code is passed to the
     * map dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 20001) {
            // The length check covers an interrupted request, where Android delivers empty arrays
            // and grantResults[0] would otherwise throw.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "为保证正常使用，请开启存储数据权限哦", Toast.LENGTH_LONG).show();
            }
            initFlutterView(getMapStandalonePopularView());
        } else if(requestCode == 20002){
            if(permissions.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                initFlutterView(getMapStandaloneCallCarsView());
            }
        } else {
            if (mMapDialog != null) {
                mMapDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
