/*
 * Fragment counterpart of the activity home page: a Flutter home view plus a native map in a
 * MapDialog, inflated from the zzc home page layout. Unlike the activity, the map view is chosen
 * in initView from the inherited pluginId, and onDiffPluginInit adds nothing. Closing goes through
 * the web view helper rather than finishing an activity, and the map views set isMapReady when
 * they report ready. Posted and callback work checks isDetached first, and onDestroy tears down
 * the map controller.
 */
package com.dralabex.supermap.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.supermap.R;
import com.dralabex.supermap.base.widget.CallCarsMapView;
import com.dralabex.supermap.base.widget.MapDialog;
import com.dralabex.supermap.base.widget.MapStandaloneView;
import com.dralabex.supermap.base.widget.NormalMapView;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.HomeBaseDialogFragment;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.zzc.FlutterAARUtil;

import java.util.Map;

public class BasePageHomeFragment extends BaseFragment {

    protected FlutterViewController.HomePageEventListener mHomePageEventListener;
    protected ViewGroup mHomeFlutterView;
    protected MapDialog mMapDialog;
    /**
     * Starts false and is set to true by the callback passed to either map view factory; nothing
     * here resets it.
     */
    protected boolean isMapReady = false;

    protected Map<String, Object> extendData = FlutterAARUtil.INSTANCE.getExtendData();

    /**
     * Removes this fragment through the web view helper; the home page listener's closeHomePage
     * calls it.
     */
    public void closeFragment(){
        WebViewUtils.getHelper().closeFragment(this);
    }

    @Override
    public void initFlutterViewController() {
        super.initFlutterViewController();
        mHomePageEventListener = new FlutterViewController.HomePageEventListener() {
            @Override
            public void closeHomePage() {
                closeFragment();
            }

            @Override
            public void openMap(FlutterViewController.MainViewCreateListener mainViewCreateListener) {
                // Opening the map is ignored once the fragment is detached.
                if (isDetached()){
                    return;
                }
                mMapDialog.show(mainViewCreateListener);
            }
        };
    }

    @Override
    public void onDiffPluginInit(String pluginId) {
        super.onDiffPluginInit(pluginId);
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.zzc_home_page_activity_layout;
    }

    /**
     * Same sequence as the activity version, with getActivity() as host and getContext() for the
     * status bar height; the posted block and both creation callbacks return early when
     * isDetached() is true, so late work does nothing.
     */
    public void initFlutterView(MapStandaloneView mapStandaloneView) {
        mHomeFlutterView.post(() -> {
            if (isDetached()){
                return;
            }

            flutterViewController.createHomepageView(
                    getActivity(),
                    mHomeFlutterView,
                    mHomeFlutterView.getWidth(),
                    mHomeFlutterView.getHeight(),
                    StatusBarUtil.getStatusBarHeight(getContext()),
                    mHomePageEventListener,
                    () -> {
                        if (isDetached()){
                            return;
                        }

                        mHomeFlutterView.setVisibility(View.VISIBLE);
                    },
                    extendData,
                    null);

            // Map height is the container height less the status bar, e.g. 1920 - 72 = 1848 px.
            int mMapviewHeight = mHomeFlutterView.getHeight() - StatusBarUtil.getStatusBarHeight(getContext());
            mMapDialog.initView(flutterViewController, mMapviewHeight, mapStandaloneView);

            flutterViewController.createPageView(
                    getActivity(),
                    mHomeFlutterView.getWidth(),
                    mHomeFlutterView.getHeight(),
                    StatusBarUtil.getStatusBarHeight(getContext()),
                    extendData,
                    () -> {
                        if (isDetached()){
                            return;
                        }

                        if (uri != null) {
                            flutterViewController.sendPluginIntent(new PluginIntent(uri.toString(), null, null, null));
                        }
                    });

            afterInitFlutterView();
        });
    }

    private CallCarsMapView getMapStandaloneCallCarsView(){
        // The third argument runs when the map view reports ready and sets isMapReady; extendData
        // is attached so the map shares the Flutter options.
        CallCarsMapView mapview = new CallCarsMapView(getActivity(), flutterViewController, v -> {
            isMapReady = true;
        });
        mapview.setFlutterExtendData(extendData);
        return mapview;
    }

    private NormalMapView getMapStandalonePopularView(){
        NormalMapView mapview = new NormalMapView(getActivity(), flutterViewController, v -> {
            isMapReady = true;
        });
        mapview.setFlutterExtendData(extendData);
        return mapview;
    }
    @Override
    public void initView(View view) {
        mHomeFlutterView = view.findViewById(R.id.home_flutter_view);

        // The dialog is created before the plugin switch below because initFlutterView calls
        // mMapDialog.initView; the dismiss listener resumes the controller only if it exists.
        mMapDialog = new MapDialog(getActivity(), new HomeBaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                if (flutterViewController != null) {
                    flutterViewController.onResume();
                }
            }
        });

        // Chooses the map by the inherited pluginId: CALL_CAR needs both location permissions, and
        // all other ids, unknown ones included, use the popular view. initFlutterView only queues
        // its work, so the views are built after super.initView(view) returns.
        switch (pluginId) {
            case FlutterPluginIds.POPULAR:
                initFlutterView(getMapStandalonePopularView());
                break;
            case FlutterPluginIds.CALL_CAR:
                String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                if (checkPermissions(perms)) {
                    initFlutterView(getMapStandaloneCallCarsView());
                } else {
                    // The request goes through this fragment, so the result arrives at this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(perms, 20002);
                }
                break;
            default:
                initFlutterView(getMapStandalonePopularView());
                break;
        }
        super.initView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the map controller after the fragment's own teardown.
        MapController.get().onMapDestroy();
    }

    /**
     * Handles results of this fragment's own requestPermissions calls: 20001 shows a toast on a
     * denied first permission and still builds the popular view, 20002 builds the call-car view
     * only if fine location was granted, and other codes go to the map dialog when it exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 20001) {
            // An interrupted request delivers empty arrays, so the length check keeps
            // grantResults[0] from throwing.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "为保证正常使用，请开启存储数据权限哦", Toast.LENGTH_LONG).show();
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
