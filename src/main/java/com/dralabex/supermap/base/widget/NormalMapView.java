/*
 * Default map screen for the dialog. It inflates a layout chosen by the English-style flag, pads
 * it below the status bar, wires the close icon to the current dialog and ties EventBus
 * registration to window attach and detach, then runs the shared map setup. A label shown only in
 * the test environment displays the camera zoom, refreshed on every camera move and when the
 * camera stops.
 */
package com.dralabex.supermap.base.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.SupermapPlugin;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.utils.FlutterUtil;

public class NormalMapView extends MapStandaloneView {
    private final static String TAG = "NormalMapView";

    protected TextView mTvScale;

    public NormalMapView(FragmentActivity fragmentActivity, FlutterViewController controller) {
        super(fragmentActivity, controller);
    }

    public NormalMapView(FragmentActivity fragmentActivity, FlutterViewController controller, OnMapReady onMapReady) {
        super(fragmentActivity, controller, onMapReady);
    }

    @Override
    public boolean initMapIfNeed(final FlutterViewController.MainViewCreateListener listener) {
        // A second call only reports onAlreadyCreated and returns false, which MapDialog.show
        // takes as the cue to reshow the existing map.
        if(mContentView != null){
            if (listener != null) {
                listener.onAlreadyCreated();
            }
            return false;
        }
        mContentView = LayoutInflater.from(mFragmentActivity).inflate(SupermapPlugin.enableENStyleJson ? R.layout.normal_map_view_layout_en : R.layout.normal_map_view_layout, null);
        // Top padding equal to the status bar height keeps the content below the status bar.
        mContentView.setPadding(0, StatusBarUtil.getStatusBarHeight(mFragmentActivity),0,0);
        mContentView.findViewById(R.id.map_dialog_close_icon).setOnClickListener((v) -> {
            // Uses the dialog set through setDialog, so the icon acts on whichever dialog
            // MapDialog currently shows.
            mHomeBaseDialogFragment.dismiss();
        });
        mContentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // super. reaches the base class's methods, which register and unregister this view
                // with EventBus.
                NormalMapView.super.onViewAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                NormalMapView.super.onViewDetachedToWindow();
            }
        });
        initMapView((TTMapView) mContentView.findViewById(R.id.ttmapview), listener);
        // Looked up in every environment; it is made visible and updated only when
        // FlutterUtil.isTestEnv() is true.
        mTvScale = (TextView) mContentView.findViewById(R.id.tv_scale);
        if (FlutterUtil.isTestEnv()){
            mTvScale.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onCameraMoveCallback() {
        updateZoom();
    }

    @Override
    public void onCameraIdleCallback() {
        updateZoom();
    }

    private void updateZoom() {
        if (FlutterUtil.isTestEnv()){
            // mMapCtrl is assigned before the camera listeners are added, so it is set here; the
            // zoom is rounded to one decimal with the default locale's format, e.g. 14.26 becomes
            // "zoom: 14.3".
            mTvScale.setText("zoom: " + String.format("%.1f", mMapCtrl.getCameraPosition().zoom));
        }
    }
}
