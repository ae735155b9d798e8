/*
 * Shows a MapStandaloneView's content inside a fresh HomeBaseDialogFragment and tracks whether it
 * is on screen. initView must supply the map view and height before show is called. show lets the
 * map view create itself on first use, wraps its content in the dialog and wires the back-key and
 * dismiss listeners. Back presses go to the map view first, and dismissal hides the map, clears
 * the view's dialog reference and then notifies the caller's own listener.
 */
package com.dralabex.supermap.base.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.HomeBaseDialogFragment;

public class MapDialog {

    private final static String TAG = "MapDialog";

    private MapStandaloneView mapView;

    private FragmentActivity mFragmentActivity;
    private int mDialogHeight;

    /**
     * Set in show and cleared only by the dismiss callback; while true, show reports
     * onAlreadyCreated and returns early.
     */
    private boolean isShow = false;

    private HomeBaseDialogFragment baseDialog;
    private HomeBaseDialogFragment.DismissListener dismissListener;

    public MapDialog(FragmentActivity fragmentActivity) {
        mFragmentActivity = fragmentActivity;
    }

    public MapDialog(FragmentActivity fragmentActivity, HomeBaseDialogFragment.DismissListener dismissListener) {
        mFragmentActivity = fragmentActivity;
        this.dismissListener = dismissListener;
    }

    /**
     * dialog按返回键事件监听
     */
    private HomeBaseDialogFragment.OnKeyListener mOnKeyDownListener = new HomeBaseDialogFragment.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is handled, so one back press dismisses at most once instead of
            // also reacting to the key-up event.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (onBackPressed()) {//优先子view处理返回键
                    return true;
                }
                baseDialog.dismiss();
                // Returning true in both branches consumes the back key so the dialog's default
                // handling does not run as well.
                return true;
            }
            return false;
        }
    };

    private boolean onBackPressed() {
        return mapView.onBackPressed();
    }

    /**
     * fragment销毁监听
     */
    private HomeBaseDialogFragment.DismissListener mDismissListener = new HomeBaseDialogFragment.DismissListener() {
        @Override
        public void onDismiss() {
            //当dialog销毁时，地图隐藏
            isShow = false;
            mapView.hideMapView();
            // The map view holds the dialog only while it is shown; show sets it again on the next
            // opening.
            mapView.setDialog(null);

            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    };

    public void dismiss() {
        // baseDialog is only assigned in show, so this must follow a show call.
        baseDialog.dismiss();
    }


    /**
     * 初始化必备参数
     *
     * @param dialogHeight
     */
    public void initView(FlutterViewController mainController, int dialogHeight, MapStandaloneView mapView) {
        // show dereferences mapView and passes the height to the dialog, so this has to run before
        // show.
        mDialogHeight = dialogHeight;
        this.mapView = mapView;
    }




    /**
     * 处理权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mapView != null) {
            mapView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * 展示popup layout
     */
    public void show(FlutterViewController.MainViewCreateListener listener) {
        if (isShow) {
            if (listener != null) {
                listener.onAlreadyCreated();
            }
            return;
        }
        isShow = true;
        // True means the content view was just inflated; false means it already existed and only
        // needs to be shown again below.
        boolean needCreateMapView = mapView.initMapIfNeed(listener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        mapView.getContentView().setLayoutParams(params);

        //组装父窗口
        baseDialog = new HomeBaseDialogFragment();
        baseDialog.init(mapView.getContentView(), mDialogHeight);
        baseDialog.setOnKeyListener(mOnKeyDownListener);
        baseDialog.setDismissListener(mDismissListener);
        baseDialog.show(mFragmentActivity.getSupportFragmentManager(), "SuperMapDialog");

        //重新显示地图页面
        mapView.setDialog(baseDialog);
        // showMapView runs only when an existing map view is reopened; a newly created one goes
        // through initMapView instead.
        if (!needCreateMapView) {
            mapView.showMapView();
        }
    }
}
