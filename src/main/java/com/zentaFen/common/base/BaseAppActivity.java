/*
 * Provides the shared base for the app's activities: it applies the app language to the context,
 * resources and layout inflater, sizes the top bar for edge-to-edge windows, and keeps the
 * top-right message badge in step with unread messages. It also manages a lazily created progress
 * dialog and reports page resume and pause to PageAnalyticsManager. When a subclass opts into
 * EventBus, it receives screenshot events, trims the image to the screen height, fetches share
 * data and hands a composed image to a share handler. The opt-in and insets switches are
 * overridable methods that the lifecycle hooks consult at fixed points, so subclasses change
 * behaviour by overriding them.
 */
package com.zentaFen.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.Toolbar;

import com.common.lib.umeng.UmengUtils;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.language.locale.LocaleFactory2Wrapper;
import com.zentaFen.feature.language.locale.LocaleResourcesWrapper;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.feature.share.ShareInfo;
import com.zentaFen.feature.share.UMShareHandler;
import com.zentaFen.feature.topbar.RightTopBarPresenter;
import com.zentaFen.feature.topbar.TopbarRightMenuInfo;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener;
import com.zentaFen.tool.analytics.PageAnalyticsManager;
import com.zentaFen.tool.image.ScreenshotObserver;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.tool.KeyboardHelper;
import com.calneno.common.ui.AppActivity;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.image.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAppActivity extends AppActivity {

    // region 我们独有的成员变量
    public ZZCProgressDialog progressDialog;
    /**
     * Created and owned by subclasses; this class only stops it listening on pause when it is set.
     */
    public KeyboardHelper keyboardHelper;
    /**
     * Created on the first click on a top-right icon and then reused for the rest of the
     * activity's life.
     */
    public RightTopBarPresenter topBarPresenter;
    /**
     * Holds the most recent share session; a new share and onDestroy both dismiss it first.
     */
    public UMShareHandler shareHandler;

    // 按当前App语言包装后的资源
    public Resources resources;

    /**
     * Static entry used by the share-data callbacks so they can reach the private drawing step
     * through an explicit activity reference.
     */
    public static void drawScreenShotOn(BaseAppActivity activity, ScreenShotShareData shareData) {
        activity.drawScreenShot(shareData);
    }
    // endregion


    /**
     * 是否已经登录
     */
    public boolean isLogined() {
        return ZZCApplication.getInstance().getAccount().isLogined();
    }


    @Override
    public boolean onCreateCommonAppBar() {
        // Returning false means the base class builds no common app bar, so subclasses lay out
        // their own top bar.
        return false;
    }

    @Override
    public void onToolbarCreated(Toolbar topbarLayout) {
        super.onToolbarCreated(topbarLayout);
        // The bottom divider is shown only when an app bar helper exists, so activities without
        // one skip it safely.
        if (appBarHelper != null)
            appBarHelper.getBottomLine().setVisibility(View.VISIBLE);
        // Sizing runs again here because a toolbar created after the content view would miss the
        // pass made in onAfterSetContentView.
        applyToolbarSystemBarInsets(topbarLayout);
    }


    // region 页面生命周期：onResume/onPause
    @Override
    public void onPageResume(boolean onTop) {
        super.onPageResume(onTop);
        // On top, the badge is redrawn at once from the current unread state; otherwise only stale
        // message data is refreshed.
        if (onTop) {
            onUserMessageEvent(null); // 立即刷新角标
        } else {
            UserMessage.refreshIfStale(this);
        }
    }

    public void showToastMessage(String message) {
        // Toasts are shown only while the activity is on top, and are posted to the UI thread so
        // any thread may call this.
        if (isOnTop()) {
            runOnUiThread(() -> ToastUtils.showShort(message));
        }
    }

    public void showToastRes(@StringRes int resId) {
        if (isOnTop()) {
            runOnUiThread(() -> ToastUtils.showShortRes(resId));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (keyboardHelper != null) {
            keyboardHelper.stopListening();
        }
        // Reported after super.onPause so analytics sees the pause once the framework has handled
        // it.
        PageAnalyticsManager.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageAnalyticsManager.getInstance().onResume(this);
    }

    // endregion

    // region 刷新右上角消息角标

    /**
     * 根据是否有未读消息刷新右上角角标
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserMessageEvent(UserMessage userMessage) {
        // Both the icon and its drawable may be missing, for example on pages without a top-right
        // icon, and then nothing changes.
        ImageView ivRight = (ImageView) findViewById(R.id.iv_topbar_right);
        if (ivRight != null && ivRight.getDrawable() != null) {
            Drawable drawable = ivRight.getDrawable();
            int level = drawable.getLevel();
            // The drawable encodes the dot in the lowest bit of its level, so a change only moves
            // the level by one. For example, level 4 with unread messages becomes 5, and level 3
            // with none becomes 2.
            boolean isShowingDot = level % 2 == 1; // 奇数level表示显示红点
            // The event argument is not read and the state comes from UserMessage, which lets
            // onPageResume call this with null.
            boolean hasMessage = UserMessage.hasUnreadMessages();
            // 消息状态变化, 需要显示角标或隐藏角标
            if (isShowingDot && !hasMessage) {
                level = level - 1;
            } else if (!isShowingDot && hasMessage) {
                level = level + 1;
            }
            drawable.setLevel(level);
        }
    }

    /**
     * 是否注册EventBus事件总线：当为true时，就会自动注册当前类
     */
    public boolean shouldRegisterEventBus() {
        // Both registration and unregistration in onDestroy consult this, so an override must give
        // the same answer for the whole life of the activity.
        return false;
    }

    // endregion

    public boolean checkNetwork() {
        // The toast goes through showToastRes, so it appears only while the activity is on top,
        // yet false is returned either way.
        if (!NetworkUtils.isConnected()) {
            showToastRes(R.string.network_no_connected);
            return false;
        }
        return true;
    }

    public void openUrl2(String url) {
        AppUrlUtils.openUrlAsPush(this, url, true);
    }

    @SuppressWarnings("WeakerAccess")
    public ZZCProgressDialog createProgressDialog() {
        return new ZZCProgressDialog(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so the locale-aware inflater wrapper is in place before
        // the superclass creation steps run.
        LocaleFactory2Wrapper.install(getLayoutInflater());
        super.onCreate(savedInstanceState);
        LegacyBackPressCompat.installBackCallback(this);
    }

    // region 业务代码实现，比如：EventBus通知实现、动态App语言切换、显示加载弹框等等

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        // Edge-to-edge is switched on before the content view is set, so the layout is first
        // measured against the full window.
        if (shouldEnableEdgeToEdge()) {
            SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        }

        if (shouldRegisterEventBus()) { // 根据开关决定是否注册EventBus事件总线
            EventBus.getDefault().register(this);
        }
        // The locale is applied to this activity before its layout is inflated, so inflated text
        // uses the app language.
        LanguageManager.getInstance().applyLocale(this); // 所有的子类都要兼容切换语言的功能
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        // 测试环境：显示开发环境标
        if (!NetConfig.isOnlineEnv()) {
            ViewStub stub = (ViewStub) findViewById(R.id.vs_view_flag_dev);
            if (stub != null) {
                stub.inflate();
            }
        }
        applyEdgeToEdgeInsets();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes resources resolved through it use the app language
        // from the start.
        super.attachBaseContext(LanguageManager.getInstance().applyLocale(newBase));
    }

    @Override
    public Resources getResources() {
        // The wrapper is built once on first use and cached in the public field, so later calls
        // return the same instance.
        if (resources == null) {
            resources = new LocaleResourcesWrapper(super.getResources());
        }
        return resources;
    }

    public void showProgressDialog(String message) {
        // The dialog is created on first use and reused afterwards; the message is updated even
        // when it is already showing.
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        progressDialog.setMessage(message);
        // Showing is skipped when the dialog is already up or the activity is finishing or
        // destroyed.
        if(!isProgressDialogShowing() && ActivityUtils.isActivityAlive(this))
            progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissal errors are swallowed, so a dialog whose window has already gone does not
            // crash the caller.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    public boolean isProgressDialogShowing() {
        // True only when the dialog exists and is currently showing.
        return progressDialog == null || !progressDialog.isShowing() ? false : true;
    }

    @Override
    public void onClick(View v) {
        // 右上角按钮统一弹出菜单
        if (v.getId() == R.id.iv_topbar_right
                || v.getId() == R.id.iv_topbar_right_transparent) {
            if (topBarPresenter == null) {
                topBarPresenter = new RightTopBarPresenter(this);
            }
            topBarPresenter.show(v);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is hidden before the reference is dropped, so its window is not left attached
        // to a dying activity.
        hideProgressDialog();
        if (progressDialog != null) {
            progressDialog = null;
        }

        // Unregisters only when shouldRegisterEventBus matches the value it had at registration.
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (shareHandler != null) {
            shareHandler.dismiss();
        }
        // Called before super.onDestroy so share resources tied to this activity are released
        // while it still exists.
        UmengUtils.releaseShare(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share library so share flows started from this activity
        // receive their callbacks.
        UmengUtils.handleShareActivityResult(this, requestCode, resultCode, data);
    }

    public boolean shouldEnableEdgeToEdge() {
        return true;
    }

    public boolean isEdgeToEdgeEnabled() {
        // The two final insets methods check this rather than shouldEnableEdgeToEdge directly.
        return shouldEnableEdgeToEdge();
    }

    public final void applyEdgeToEdgeInsets() {
        if (!isEdgeToEdgeEnabled()) {
            return;
        }

        // The first matching view wins: a status bar spacer, then a custom topbar layout, then the
        // common toolbar.
        View statusBarV = findViewById(R.id.statusBarV);
        if (statusBarV != null) {
            SystemBarInsetsUtils.setStatusBarInsetsListener(statusBarV, (v, statusBarHeight, insets) ->
                    SystemBarInsetsUtils.setHeight(v, Math.max(0, statusBarHeight)));
            return;
        }

        View topbarLayout = findViewById(R.id.topbarLayout);
        if (topbarLayout != null) {
            int baseHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
            // The target height comes from the topbar layout together with the standard top bar
            // height from resources.
            int targetHeight = SystemBarInsetsUtils.getLayoutHeight(topbarLayout, baseHeight);
            SystemBarInsetsUtils.applyHeightInsetsWithTranslation(topbarLayout, targetHeight);
            return;
        }

        View toolbarView = findViewById(R.id.common_toolbar);
        // The view is checked with instanceof because the id may be bound to something other than
        // a Toolbar.
        if (toolbarView instanceof Toolbar) {
            applyToolbarSystemBarInsets((Toolbar) toolbarView);
        }
    }

    public final void applyToolbarSystemBarInsets(Toolbar toolbar) {
        if (!isEdgeToEdgeEnabled() || toolbar == null) {
            return;
        }
        int baseHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
        int targetHeight = SystemBarInsetsUtils.getLayoutHeight(toolbar, baseHeight);
        // The toolbar's current top padding is passed as the base the inset padding is applied
        // from.
        SystemBarInsetsUtils.applyHeightAndTopPaddingInsets(toolbar, targetHeight, toolbar.getPaddingTop());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenShotEvent(ScreenShotShareData shareData) {
        // Share data is always requested for the "home" key, with any URL anchor stripped before
        // the request.
        String shareUrl = AppUrlUtils.getApiUrlForKey("home");
        final Bitmap screenshot = shareData.getBitmap();
        // Only the activity on top handles the event, so one screenshot is not shared by every
        // open activity.
        if (onTop && screenshot != null) {
            int rHeight = ScreenshotObserver.getRealScreenSize(this).y;
            final Bitmap trimed;
            // Screenshots taller than the real screen are cut from the top. For example, a
            // 1080x2600 capture on a 2400-pixel-high screen becomes 1080x2400.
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
                            drawScreenShotOn(BaseAppActivity.this, shareData);
                        }

                        @Override
                        public void onError(String error, Throwable t) {
                            // On error a blank share object still carries the trimmed image, so
                            // the screenshot is shared without server data.
                            ScreenShotShareData resData = new ScreenShotShareData();
                            resData.setBitmap(trimed);
                            drawScreenShotOn(BaseAppActivity.this, resData);
                        }
                    }
            );
        }
    }

    @WorkerThread
    private void drawScreenShot(ScreenShotShareData sharedData) {
        ScreenshotObserver screenshotObserver = ZZCApplication.getInstance().getScreenshotObserver();
        if (sharedData != null && screenshotObserver != null) {
            // The composed image is cropped with a 15dp padding; the intermediate is recycled only
            // if the crop returned a new bitmap, so the bitmap being shared is never recycled.
            Bitmap bitmap = screenshotObserver.composeShareImage(sharedData);
            int padding = SizeUtils.dp2px(15.0F);
            Bitmap result = screenshotObserver.cropScreenshot(bitmap, padding);
            if (bitmap != null && !bitmap.isRecycled() && bitmap != result) {
                bitmap.recycle();
            }
            // The cropped image is passed as both the main image and the logo image, and the
            // trimmed screenshot as the third argument.
            shareScreenShot(result, result, sharedData.getBitmap());
        }
    }

    private void shareScreenShot(Bitmap image, final Bitmap logoImage, Bitmap homeIcon) {
        // A failed compose or crop yields null, and then nothing is shared.
        if (image == null) {
            return;
        }
        int thumbSize = SizeUtils.dp2px(200.0F);
        // The thumbnail is scaled into a 200dp square.
        Bitmap thumb = ImageUtils.scaleBitmapToSize(image, thumbSize, thumbSize);
        ShareInfo info = new TopbarRightMenuInfo();
        info.setBitmap(image);
        info.setThumbBitmap(thumb);
        info.setImageFilePath(getString(R.string.share_screenshot));
        // Any earlier share session is dismissed so only one handler stays alive.
        if (shareHandler != null) {
            shareHandler.dismiss();
        }
        shareHandler = new UMShareHandler();
        shareHandler.shareBitmap(this, info, logoImage, homeIcon);
    }

    // endregion

}
