/*
 * Provides the fragment counterpart of BaseAppActivity: a lazily created progress dialog, a
 * network check, and the same screenshot-to-share flow through the host activity. Page analytics
 * do not depend on lifecycle callbacks alone: resume, pause, visibility-hint and hidden changes
 * are each routed through FragmentUtils, which decides whether the fragment really counts as
 * visible before reporting entry or exit. The screenshot flow triggers only while the fragment is
 * the top visible page, and it also checks that the fragment is still attached when the share data
 * arrives.
 */
package com.zentaFen.common.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.common.lib.umeng.UmengUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.feature.share.ShareInfo;
import com.zentaFen.feature.share.UMShareHandler;
import com.zentaFen.feature.topbar.TopbarRightMenuInfo;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener;
import com.zentaFen.tool.image.ScreenshotObserver;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.ui.AppFragment;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.image.ImageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAppFragment extends AppFragment {

    public ZZCProgressDialog progressDialog;
    public UMShareHandler shareHandler;

    public static void drawScreenShotOn(BaseAppFragment fragment, ScreenShotShareData shareData) {
        fragment.drawScreenShot(shareData);
    }

    @SuppressWarnings("WeakerAccess")
    public ZZCProgressDialog createProgressDialog() {
        // Built on the host activity, so it must be called while the fragment is attached.
        return new ZZCProgressDialog(getActivity());
    }

    public boolean checkNetwork() {
        if (!NetworkUtils.isConnected()) {
            // Unlike the activity version, the toast shows whether or not this page is on top.
            ToastUtils.showShortRes(R.string.network_no_connected);
            return false;
        }
        return true;
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        progressDialog.setMessage(message);
        // Showing is skipped when the dialog is already up or the host activity is no longer
        // alive.
        if(!isProgressDialogShowing() && ActivityUtils.isActivityAlive(activity))
            progressDialog.show();
    }

    public void hideProgressDialog() {
        // Dismissal happens only when the dialog is showing and the host activity is alive;
        // otherwise the call does nothing.
        if(isProgressDialogShowing() && ActivityUtils.isActivityAlive(activity))
            progressDialog.dismiss();
    }

    public boolean isProgressDialogShowing() {
        return progressDialog == null || !progressDialog.isShowing() ? false : true;
    }

    /**
     * 是否已经登录
     */
    public boolean isLogined() {
        return ZZCApplication.getInstance().getAccount().isLogined();
    }

    @Override
    public boolean onCreateCommonAppBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entry is reported after super.onResume so the visibility checks see the resumed state.
        FragmentUtils.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        // Exit is reported before super.onPause, while the fragment still counts as resumed and
        // visible.
        FragmentUtils.onFragmentPause(this);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only fragments implementing the Sensors Analytics sub-screen interface are passed to its
        // tracker.
        if (this instanceof com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker) {
            // 通知神策 SDK 该 Fragment 的视图已创建，用于 Fragment 页面浏览采集
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the fragment is created are ignored, so no page entry is
        // reported for a view that does not exist yet.
        if (!created) return;
        FragmentUtils.onUserVisibleChanged(this, isVisibleToUser);
    }

    /**
     * Empty overrides replace the superclass handling of forced pause and resume; analytics come
     * only from the callbacks above.
     */
    @Override
    public void onForcePause() {
    }

    @Override
    public void onForceResume() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden changes are forwarded so child fragments and analytics follow show and hide
        // transactions.
        FragmentUtils.dispatchHiddenChanged(this, hidden);
    }

    @Override
    public void onDestroy() {
        if (shareHandler != null) {
            shareHandler.dismiss();
        }
        super.onDestroy();
        // The dialog is hidden after super.onDestroy; the activity-alive check in
        // hideProgressDialog decides whether it is dismissed.
        hideProgressDialog();
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share library through the host activity, matching the activity used
        // when sharing began.
        UmengUtils.handleShareActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onToolbarCreated(Toolbar topbarLayout) {
        super.onToolbarCreated(topbarLayout);
        // Unlike the activity version, this line assumes appBarHelper is set once a toolbar has
        // been created.
        appBarHelper.getBottomLine().setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenShotEvent(ScreenShotShareData shareData) {
        String shareUrl = AppUrlUtils.getApiUrlForKey("home");
        final Bitmap screenshot = shareData.getBitmap();
        // Only the fragment that is the top visible page reacts, so sibling fragments in one
        // activity do not all share.
        if (isTopVisible() && screenshot != null) {
            int rHeight = ScreenshotObserver.getRealScreenSize(activity).y;
            final Bitmap trimed;
            // Screenshots taller than the real screen of the host activity are cut to that height
            // from the top edge.
            if (screenshot.getHeight() > rHeight) {
                trimed = ImageUtils.cropBitmap(screenshot, 0, 0, screenshot.getWidth(), rHeight, true);
            } else {
                trimed = screenshot;
            }
            NetServerApi.getInstance().fetchShareData(
                    org.apache.cordova.util.AppUrlUtils.stripAnchor(shareUrl),
                    new NetResponseListener<ScreenShotShareData>() {
                        @Override
                        public void onSuccess(ScreenShotShareData shareData) {
                            shareData.setBitmap(trimed);
                            drawScreenShotOn(BaseAppFragment.this, shareData);
                        }

                        @Override
                        public void onError(String error, Throwable t) {
                            // If the request fails, the trimmed image is still shared without
                            // server-provided data.
                            ScreenShotShareData resData = new ScreenShotShareData();
                            resData.setBitmap(trimed);
                            drawScreenShotOn(BaseAppFragment.this, resData);
                        }
                    }
            );
        }
    }

    private void drawScreenShot(ScreenShotShareData sharedData) {
        ScreenshotObserver screenshotObserver = ZZCApplication.getInstance().getScreenshotObserver();
        // The share data may come back after the page was closed; a detached page shares nothing.
        if (sharedData != null && screenshotObserver != null && isAdded()) {
            Bitmap bitmap = screenshotObserver.composeShareImage(sharedData);
            int padding = SizeUtils.dp2px(15.0F);
            // The intermediate composed bitmap is recycled only when cropping returned a different
            // object.
            Bitmap result = screenshotObserver.cropScreenshot(bitmap, padding);
            if (bitmap != null && !bitmap.isRecycled() && bitmap != result) {
                bitmap.recycle();
            }
            shareScreenShot(result, result, sharedData.getBitmap());
        }
    }

    private void shareScreenShot(Bitmap image, final Bitmap logoImage, Bitmap homeIcon) {
        if (image == null) {
            return;
        }
        // The thumbnail is scaled into a 200dp square, and any previous share session is dismissed
        // before a new handler is made.
        int thumbSize = SizeUtils.dp2px(200.0F);
        Bitmap thumb = ImageUtils.scaleBitmapToSize(image, thumbSize, thumbSize);
        ShareInfo info = new TopbarRightMenuInfo();
        info.setBitmap(image);
        info.setThumbBitmap(thumb);
        info.setImageFilePath(getString(R.string.share_screenshot));
        if (shareHandler != null) {
            shareHandler.dismiss();
        }
        shareHandler = new UMShareHandler();
        // The host activity runs the share, matching the activity that receives share results in
        // onActivityResult.
        shareHandler.shareBitmap(activity, info, logoImage, homeIcon);
    }

}
