/*
 * Cordova plugin that lets web pages drive the native top navigation bar: the left back button,
 * right-side buttons and popover menus, title and subtitle, search-bar state, bar color,
 * visibility, and queries of bar heights. execute dispatches on the action name. Most branches
 * read positional arguments on the calling thread, then post view changes to the UI thread behind
 * an activity-alive check, and many finish by calling enforceInitialLoadingTopbarVisibility.
 * BrowserActivity and MultiBrowserActivity hosts are updated through a shared BrowserModel; other
 * hosts are updated through views found by id or a SubHomeWebFragment host. Clicks reach
 * JavaScript through a registered listener callback or a fired page event, and popover item clicks
 * arrive over EventBus.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentaFen.R;
import com.zentaFen.common.base.ZZCCordovaActivity;
import com.zentaFen.feature.browser.BrowserActivity;
import com.zentaFen.feature.browser.BrowserModel;
import com.zentaFen.feature.browser.MultiBrowserActivity;
import com.zentaFen.feature.browser.TopbarStyle;
import com.zentaFen.feature.home.SubHomeWebFragment;
import com.zentaFen.feature.topbar.RightTopBarEvent;
import com.zentaFen.feature.topbar.RightTopBarPresenter;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.feature.topbar.TopbarIconLabelView;
import com.zentaFen.feature.topbar.TopbarMenuPresenter;
import com.zentaFen.feature.topbar.TopbarRightMenuInfo;
import com.zentaFen.model.MoreTabsEvent;
import com.zentaFen.util.JSUtils;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.rx.RxTask;
import com.calneno.common.tool.rx.TaskLifecycleScopeProvider;
import com.calneno.common.ui.AppActivity;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.browser.controller.WebViewController;
import org.apache.cordova.browser.ui.IControllerView;
import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.model.GoPageEvent;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头导相关接口
 */
// CHECKSTYLE IGNORE
public class TopbarPlugin extends BasePlugin {
    /**
     * Captured once in initialize. Every action, every UI post and every host-type check relies on
     * this activity.
     */
    private Activity mActivity;
    /**
     * BrowserModel shared with the hosting activity. It is set by the deferred lookup in
     * initialize, or lazily by getBrowserModel, whichever runs first.
     */
    private BrowserModel mViewModel;
    /**
     * True only when the host is a MultiBrowserActivity or a BrowserActivity. Every call to
     * getBrowserModel is placed behind this flag, so the FragmentActivity cast there only runs for
     * those hosts.
     */
    private boolean isSupportBrowserModel;

    /**
     * 是否拦截返回键事件
     */
    private boolean intercept = true;

    /**
     * Key under which the latest right-bar menu JSON is stored on the CordovaInterface. Each
     * popover or right-bar-list call overwrites it, and getItemsJsonStr reads it back.
     */
    private static final String KEY_RIGHT_BAR = "RightBarList";

    /**
     * Resolves the host activity and decides whether BrowserModel routing is available before any
     * action runs.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        mActivity = cordova.getActivity();

        // Both browser activity types are checked here. toggleTopbarVisibility accepts only
        // BrowserActivity.
        isSupportBrowserModel = mActivity instanceof MultiBrowserActivity
                || mActivity instanceof BrowserActivity;
        // The ViewModel lookup runs on the main thread, scoped to the activity's lifecycle. Until
        // it completes, mViewModel may still be null, which is why getBrowserModel falls back to
        // its own lookup.
        if (isSupportBrowserModel) {
            // 工具类控制非同步
            RxTask.onMain().setScopeProvider(TaskLifecycleScopeProvider.forContext(mActivity))
                    .execute(context -> mViewModel = ViewModelProviders.of((FragmentActivity) mActivity).get(BrowserModel.class));
        }
    }

    // CHECKSTYLE IGNORE
    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext context)
            throws JSONException {
        // Each case returns true after handling its action. The only exceptions are
        // group_setTopBarTitle, which returns false when argument 0 is not an array, and unknown
        // actions, which go to the superclass.
        switch (action) {
            // Arguments: 1 is the button type or image source, 2 is the label text, 3 is the label
            // color, 4 and 5 are the icon size, 7 is the back-key intercept flag, and 8 is the
            // transparent-page icon.
            case "base_customNavbarLeftButton": {
                args.optString(0);
                String buttonType = args.optString(1);
                String text = args.optString(2);
                String color = args.optString(3);

                // Set before the UI post, so onBackPressed sees the new value immediately. A
                // missing or null argument 7 means intercept. A non-boolean value makes getBoolean
                // throw, and the JSONException leaves execute.
                intercept = args.isNull(7) || args.getBoolean(7);
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtils.isActivityAlive(mActivity)) {
                        return;
                    }

                    // Without a host, the view updates are skipped, but the loading-bar check and
                    // back-button registration below still run.
                    if (getHost() != null) {
                        ImageView ivBack = findViewById(R.id.iv_back);
                        TextView tvBack = findViewById(R.id.tv_back);
                        if (ivBack == null || tvBack == null) {
                            return;
                        }
                        // A non-empty button type wins over text. The words "back" and
                        // "back_white" are matched case-insensitively, and any other value is
                        // treated as an image source for the loader.
                        if (!TextUtils.isEmpty(buttonType)) {
                            if ("back".equalsIgnoreCase(buttonType)) {
                                ivBack.setImageResource(R.drawable.selector_icon_back);
                                // The DST blend mode keeps only the drawable and ignores the tint,
                                // so an earlier white tint from "back_white" stops showing.
                                ImageViewCompat.setImageTintMode(ivBack, PorterDuff.Mode.DST);
                            } else if ("back_white".equalsIgnoreCase(buttonType)) {
                                ivBack.setImageResource(R.drawable.selector_icon_back);
                                // SRC_IN paints the white color-state list over the icon's opaque
                                // pixels.
                                ImageViewCompat.setImageTintMode(ivBack, PorterDuff.Mode.SRC_IN);
                                ImageViewCompat.setImageTintList(ivBack, ContextCompat.getColorStateList(mActivity, R.color.selector_color_icon_white));
                            } else {
                                // Only failure is handled: if the remote icon cannot load, the
                                // stock back selector is shown instead.
                                ImageLoader.ImageLoaderListener listener = new ImageLoader.ImageLoaderListener() {
                                    @Override
                                    public void onResourceReady(Object model, Drawable resource) {
                                    }

                                    @Override
                                    public void onLoadFailed(Object model, Throwable e) {
                                        ivBack.setImageResource(R.drawable.selector_icon_back);
                                    }
                                };
                                // The size is read from the raw argument array in dp units and
                                // defaults to 24. For example, arguments 4=20 and 5=absent give
                                // SizeUtils.dp(20) by SizeUtils.dp(24).
                                int w = args.getBaseArgs().optInt(4, 24);
                                int h = args.getBaseArgs().optInt(5, 24);
                                ImageLoader.buildSizedRequest(mActivity, buttonType, SizeUtils.dp(w), SizeUtils.dp(h), SizeUtils.defaultCorner(), listener)
                                        .into(ivBack);
                            }
                            ivBack.setVisibility(View.VISIBLE);
                            tvBack.setVisibility(View.GONE);
                        } else if (!TextUtils.isEmpty(text)) {
                            tvBack.setText(text);
                            if (!TextUtils.isEmpty(color)) {
                                try {
                                    tvBack.setTextColor(Color.parseColor(color));
                                } catch (Exception e) {
                                    LOG.e("CordovaPlugin", "zzcjsbridge.base_customNavbarRightButton parse color error", e);
                                }
                            }
                            tvBack.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the icon's layout space, so the
                            // text does not shift into the icon's position.
                            ivBack.setVisibility(View.INVISIBLE);
                        } else {
                            ivBack.setImageResource(R.drawable.selector_icon_back);
                            ivBack.setVisibility(View.VISIBLE);
                            tvBack.setVisibility(View.GONE);
                        }
                        // 透明详情页
                        ImageView ivBackTransparent = findViewById(R.id.iv_back_transparent);
                        // The transparent detail-page back button is updated only when that view
                        // exists and argument 8 is non-empty. It shares size arguments 4 and 5
                        // with the main icon.
                        if (ivBackTransparent != null) {
                            String transparentIcon = args.optString(8);
                            if (!TextUtils.isEmpty(transparentIcon)) {
                                // "back_top" selects the built-in white icon with a background.
                                // Any other value is loaded as an image and falls back to that
                                // same icon on failure.
                                if ("back_top".equalsIgnoreCase(transparentIcon)) {
                                    ivBackTransparent.setImageResource(R.drawable.selector_icon_back_white_with_bg_new);
                                } else {
                                    ImageLoader.ImageLoaderListener listener = new ImageLoader.ImageLoaderListener() {
                                        @Override
                                        public void onResourceReady(Object model, Drawable resource) {
                                        }

                                        @Override
                                        public void onLoadFailed(Object model, Throwable e) {
                                            ivBackTransparent.setImageResource(R.drawable.selector_icon_back_white_with_bg_new);
                                        }
                                    };
                                    // The default here is 32 instead of 24. It applies only when
                                    // arguments 4 and 5 are absent; otherwise both icons use the
                                    // same passed size.
                                    int w = args.getBaseArgs().optInt(4, 32);
                                    int h = args.getBaseArgs().optInt(5, 32);
                                    ImageLoader.buildSizedRequest(mActivity, transparentIcon, SizeUtils.dp(w), SizeUtils.dp(h), SizeUtils.defaultCorner(), listener)
                                            .into(ivBackTransparent);
                                }
                            }

                        }
                    }
                    // Runs even when no host was found, so the loading-state bar visibility is
                    // reapplied after every left-button change.
                    enforceInitialLoadingTopbarVisibility();

                    // The back-button listener event carries the current page URL. It goes to the
                    // WebViewController when one exists, otherwise to a BrowserActivity host; for
                    // any other host nothing is registered.
                    GoPageEvent event = new GoPageEvent(TopbarPlugin.this, "listen_backbutton");
                    event.setUrl(webView.getUrl());
                    WebViewController controller = getWebViewController();
                    if (controller != null) {
                        controller.registerBackButtonListener(event);
                    } else if (mActivity instanceof BrowserActivity) {
                        ((BrowserActivity) mActivity).registerBackButtonListener(event);
                    }
                });
                break;
            }
            // Argument 0 is the menu JSON handed to TopbarMenuPresenter. The presenter fills the
            // normal right container and the transparent one.
            case "base_navbarRightButtons": {
                String json = args.optString(0);
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtils.isActivityAlive(mActivity)) {
                        return;
                    }
                    LinearLayout llRight = findViewById(R.id.vg_topbar_right);
                    LinearLayout llRightTransparent = findViewById(R.id.vg_topbar_right_transparent);
                    if (llRight == null) {
                        return;
                    }
                    // The child count is taken before the presenter runs. The comparison below can
                    // then tell whether the menu changed the number of buttons and the title
                    // padding needs recomputing.
                    int childCount = llRight.getChildCount();
                    new TopbarMenuPresenter()
                            .setActivity(mActivity)
                            .parseMenuJson(json)
                            .setItemClickListener((v, item, which, isMenu) -> {
                                // Item clicks carry their index. They go to the registered
                                // JavaScript listener if there is one, otherwise to the
                                // app:navbarRightButtonsClick page event.
                                String response = createResponseWithButtonIndex(which);

                                if (context.hasListener()) {
                                    listener(action, response);
                                } else {
                                    JSUtils.triggerJsEvent((WebView) webView.getView(), "app:navbarRightButtonsClick", response);
                                }
                            })
                            .setSubContainer(llRightTransparent)
                            .setMainContainer(llRight);

                    if (childCount != llRight.getChildCount()) {
                        // The padding can only be computed after layout gives the right container
                        // a real width. onLayout returns false while the width is still zero and
                        // true once the padding has been applied.
                        ViewUtils.attachGlobalLayoutListener(llRight, new ViewUtils.GlobalLayoutListener<LinearLayout>() {
                            @Override
                            public boolean onLayout(LinearLayout view) {
                                int width = view.getWidth();
                                if (width > 0) {
                                    LinearLayout vgContainer = view;
                                    View container = (View) vgContainer.getParent();
                                    View titleLayout = container.findViewById(R.id.titleLayout);
                                    TextView tvTitle = container.findViewById(R.id.topbarTitleTv);
                                    // The title is centred by padding both sides with the right
                                    // container's width. If the measured text is wider than the
                                    // space left, its current left padding is kept so it gains
                                    // room. For example, a container of 1080 and a width of 200
                                    // leave 680; a 700-wide title keeps its left padding, and the
                                    // right padding becomes 200.
                                    int leftPadding = width;
                                    if (tvTitle.getPaint().measureText(tvTitle.getText().toString()) > container.getWidth() - width * 2) {
                                        leftPadding = titleLayout.getPaddingLeft();
                                    }
                                    titleLayout.setPadding(leftPadding, 0, width, 0);
                                    return true;
                                }
                                return false;
                            }
                        });
                    }

                    if (isSupportBrowserModel) {
                        getBrowserModel().postRightButtonId();
                    }

                    enforceInitialLoadingTopbarVisibility();
                });

                // Success is reported right away, before the posted view work has run.
                success(action, PluginResponse.success("设置数据成功", null).toString(), context.hasListener());
                break;
            }
            case "base_navbarRightPopover": {
                // EventBus rejects double registration, so the registration is checked first. The
                // plugin stays registered until onDestroy, so it can receive TopbarRightMenuInfo
                // clicks.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                String json = args.optString(0);
                // Stored so getItemsJsonStr can return the latest menu. A RightTopBarEvent with
                // the same JSON and this web view is also posted for other subscribers.
                cordova.putObjectFromPlugin(KEY_RIGHT_BAR, json);
                RightTopBarEvent rightTopBarEvent = new RightTopBarEvent();
                rightTopBarEvent.setCordovaWebView(webView);
                rightTopBarEvent.setText(json);
                EventBus.getDefault().post(rightTopBarEvent);

                success(action, PluginResponse.success(null).toString(), context.hasListener());
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtils.isActivityAlive(mActivity)) {
                        return;
                    }

                    // The normal right container is preferred. If it is missing, or its parent bar
                    // is GONE, the transparent container is used instead; if both are missing,
                    // nothing is shown.
                    View container = findViewById(R.id.vg_topbar_right);
                    if (container == null || ((ViewGroup) container.getParent()).getVisibility() == View.GONE) {
                        container = findViewById(R.id.vg_topbar_right_transparent);

                        if (container == null) {
                            return;
                        }
                    }
                    // setFrom records this action name. onTopbarRightMenuClick later picks its
                    // callback action from item.from.
                    RightTopBarPresenter presenter = new RightTopBarPresenter(cordova.getActivity())
                            .setFrom(action)
                            .setBaseUrl(webView.getUrl())
                            .setMenuJson(json);
                    presenter.show(container);

                    enforceInitialLoadingTopbarVisibility();
                });
                break;
            }
            // Shares the store-and-post steps with base_navbarRightPopover. On screen it places a
            // single "more" icon with a fixed id in each right container.
            case "appCustomRightBarList": {
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                String menus = args.optString(0);
                cordova.putObjectFromPlugin(KEY_RIGHT_BAR, menus);
                RightTopBarEvent rightTopBarEvent = new RightTopBarEvent();
                rightTopBarEvent.setCordovaWebView(webView);
                rightTopBarEvent.setText(menus);
                EventBus.getDefault().post(rightTopBarEvent);
                success(action, PluginResponse.success("设置数据成功", null).toString(), context.hasListener());
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtils.isActivityAlive(mActivity)) {
                        return;
                    }
                    LinearLayout llRight = findViewById(R.id.vg_topbar_right);
                    if (llRight != null) {
                        ImageView ivTopbarRight = findViewById(R.id.iv_topbar_right);
                        // The fixed id makes repeated calls idempotent. Only when no icon with
                        // that id exists are the container's views cleared and a new icon added.
                        if (ivTopbarRight == null) {
                            llRight.removeAllViews();
                            ImageView imageView = new ImageView(mActivity);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // The icon is as wide as the top bar is tall and fills its height,
                            // with a 3dp end margin.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height), ViewGroup.LayoutParams.MATCH_PARENT);
                            lp.setMarginEnd(SizeUtils.dp(3));
                            imageView.setLayoutParams(lp);
                            imageView.setId(R.id.iv_topbar_right);
                            llRight.addView(imageView);
                            imageView.setImageResource(R.drawable.level_icon_more);

                            // Clicks are handed to the activity only if it implements
                            // View.OnClickListener; otherwise the icon has no click handler.
                            if (mActivity instanceof View.OnClickListener) {
                                imageView.setOnClickListener((View.OnClickListener) mActivity);
                            }
                        }
                        LinearLayout llRightTransparent = findViewById(R.id.vg_topbar_right_transparent);
                        // The transparent-bar counterpart follows the same steps with its own id
                        // and its own icon drawable.
                        if (llRightTransparent != null) {
                            ImageView ivTopbarRightTransparent = findViewById(R.id.iv_topbar_right_transparent);
                            if (ivTopbarRightTransparent == null) {
                                llRightTransparent.removeAllViews();
                                ImageView imageView = new ImageView(mActivity);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height), ViewGroup.LayoutParams.MATCH_PARENT);
                                lp.setMarginEnd(SizeUtils.dp(3));
                                imageView.setLayoutParams(lp);
                                imageView.setId(R.id.iv_topbar_right_transparent);
                                llRightTransparent.addView(imageView);
                                imageView.setImageResource(R.drawable.level_icon_more_t);

                                if (mActivity instanceof View.OnClickListener) {
                                    imageView.setOnClickListener((View.OnClickListener) mActivity);
                                }
                            }
                        }
                        if (isSupportBrowserModel) {
                            getBrowserModel().postRightButtonId();
                        }

                        // 右侧添加完成后强制控制初始化加载状态导航栏的显隐
                        enforceInitialLoadingTopbarVisibility();
                    }
                });
                break;
            }
            // Runs only when argument 0 is present. The event is keyed by the web view's view id,
            // so the receiver can match it to this page. A success response is sent either way.
            case "base_SetSearchBarState": {
                if (!args.isNull(0)) {
                    double barHeight = args.optDouble(0);
                    double wh = args.optDouble(1);
                    String textColor = args.optString(2);
                    String placeholderText = args.optString(3);
                    String webViewId = String.valueOf(webView.getView().getId());
                    TopbarEvent event = new TopbarEvent(webViewId);
                    event.setTitleColor(textColor);
                    event.setTitle(placeholderText);
                    event.setLeftWidth((float) barHeight);
                    event.setHeight((float) wh);
                    event.setWebView(webView);

                    mActivity.runOnUiThread(() -> {
                        if (!ActivityUtils.isActivityAlive(mActivity)) {
                            return;
                        }

                        // Browser hosts get the event through BrowserModel. Other hosts only apply
                        // it when the host is a SubHomeWebFragment; any other host drops it.
                        if (isSupportBrowserModel) {
                            getBrowserModel().postTopbarEvent(event);
                        } else {
                            IControllerView host = getHost();
                            if (host instanceof SubHomeWebFragment) {
                                SubHomeWebFragment fragment = (SubHomeWebFragment) host;
                                fragment.setTopbarEvent(event);
                            }
                        }
                    });
                }
                success(action, PluginResponse.success().toString());
                break;
            }
            // Same routing as base_SetSearchBarState, with alpha, side texts and side icons. The
            // response always reports barHeight from getTopbarHeightWithStatusBar, whether or not
            // argument 0 was given.
            case "base_updateWebTopSearchBar": {
                if (!args.isNull(0)) {
                    String alpha = args.optString(0);
                    double wh = args.optDouble(1);
                    double barHeight = args.optDouble(2);
                    String leftText = args.optString(3);
                    String rightText = args.optString(4);
                    String leftIcon = args.optString(5);
                    String rightIcon = args.optString(6);
                    String webViewId = String.valueOf(webView.getView().getId());
                    TopbarEvent event = new TopbarEvent(webViewId);
                    event.setAlpha(alpha);
                    event.setLeftText(leftText);
                    event.setRightText(rightText);
                    event.setLeftIcon(leftIcon);
                    event.setRightIcon(rightIcon);
                    event.setLeftWidth((float) wh);
                    event.setHeight((float) barHeight);
                    event.setWebView(webView);

                    mActivity.runOnUiThread(() -> {
                        if (!ActivityUtils.isActivityAlive(mActivity)) {
                            return;
                        }

                        if (isSupportBrowserModel) {
                            getBrowserModel().postTopbarEvent(event);
                        } else {
                            IControllerView host = getHost();
                            if (host instanceof SubHomeWebFragment) {
                                SubHomeWebFragment fragment = (SubHomeWebFragment) host;
                                fragment.setTopbarEvent(event);
                            }
                        }
                    });

                }
                JsonObject data = new JsonObject();
                data.addProperty("barHeight", getTopbarHeightWithStatusBar());
                success(action, PluginResponse.success(data).toString());
                break;
            }
            // Hide and show are fixed-value calls to toggleTopbarVisibility, so their response
            // depends only on the host type.
            case "base_hideTopNavBar": {
                toggleTopbarVisibility(action, false);
            }
            break;
            case "base_showOrHideTopBar": {
                // When argument 0 is null, neither the visibility nor any callback is sent.
                if (!args.isNull(0)) {
                    toggleTopbarVisibility(action, args.optBoolean(0));
                }
                break;
            }
            case "base_showTopNavBar": {
                toggleTopbarVisibility(action, true);
            }
            break;
            // Argument 0 is an array of objects with optional title, url and active keys. Absent
            // or null keys leave the entity's defaults, and each element keeps its order in the
            // posted MoreTabsEvent.
            case "group_setTopBarTitle": {
                JSONArray argInstance = args.optJSONArray(0);

                if (argInstance == null) {
                    return false;
                }
                List<MoreTabsEvent.DataEntity> entityList = new ArrayList<>();
                for (int i = 0; i < argInstance.length(); i++) {
                    // An element that is not a JSON object makes getJSONObject throw, and the
                    // JSONException leaves execute.
                    JSONObject jsonObject = argInstance.getJSONObject(i);
                    MoreTabsEvent.DataEntity entity = new MoreTabsEvent.DataEntity();
                    if (!jsonObject.isNull("title")) {
                        entity.setTitle(jsonObject.optString("title"));
                    }
                    if (!jsonObject.isNull("url")) {
                        entity.setUrl(jsonObject.optString("url"));
                    }
                    if (!jsonObject.isNull("active")) {
                        entity.setActive(jsonObject.optBoolean("active"));
                    }
                    entityList.add(entity);
                }
                MoreTabsEvent event = new MoreTabsEvent();
                event.setCordovaWebView(webView);
                event.setData(entityList);

                // Only browser hosts can show these tabs. Other hosts receive an error response
                // instead of the tabs being silently dropped.
                if (isSupportBrowserModel) {
                    mActivity.runOnUiThread(() -> {
                        if (!ActivityUtils.isActivityAlive(mActivity)) {
                            return;
                        }
                        getBrowserModel().postMoreTabs(event);
                    });
                    success(action, PluginResponse.success().toString());
                } else {
                    success(action, PluginResponse.error("该页面不支持这个插件", null).toString());
                }
            }
            break;
            case "base_setTopBarStyle": {
                // Argument 0 is the style word and argument 1 is the bar color string. Only
                // browser hosts apply it; the response echoes the style.
                String style = args.optString(0);
                String barColor = args.optString(1);

                if (isSupportBrowserModel) {
                    mActivity.runOnUiThread(() -> {
                        if (!ActivityUtils.isActivityAlive(mActivity)) {
                            return;
                        }

                        int barBgColor;
                        // An empty or unparseable color makes parseColor throw. The fallback then
                        // uses the default topbar color for style "blue" (compared
                        // case-insensitively) and white for anything else.
                        try {
                            barBgColor = Color.parseColor(barColor);
                        } catch (Exception e) {
                            if ("blue".equalsIgnoreCase(style)) {
                                // 默认背景色
                                barBgColor = TopbarStyle.getDefaultColor();
                            } else {
                                // 默认颜色为白色
                                barBgColor = Color.WHITE;
                            }
                        }
                        // The ARGB int is sent as a decimal string. For example, "#FFFFFF" parses
                        // to 0xFFFFFFFF, which is sent as "-1".
                        getBrowserModel().postTitle(String.valueOf(barBgColor));
                    });
                    success(action, PluginResponse.success(style).toString());
                } else {
                    success(action, PluginResponse.error("该页面不支持这个插件", null).toString());
                }
                break;
            }
            // Arguments: 0 is the title, 1 is the clickable flag, 2 is the title color, 3 is the
            // subtitle and 4 is the subtitle color. No response is sent for this action.
            case "webviewtitle": {
                String title = args.optString(0);
                boolean isClickable = args.optBoolean(1);
                String color = args.optString(2);
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtils.isActivityAlive(mActivity)) {
                        return;
                    }

                    // 不含topBar
                    ViewGroup titleLayout = findViewById(R.id.titleLayout);
                    TextView tvTitle = findViewById(R.id.topbarTitleTv);
                    // Pages whose layout has no title block, or no title view, are left untouched.
                    if (titleLayout == null || tvTitle == null) {
                        return;
                    }

                    TextView tvSubTitle = findViewById(R.id.tv_topbar_subtitle);
                    // An empty subtitle hides the subtitle view. A bad color string is logged and
                    // the current color is kept.
                    if (tvSubTitle != null) {
                        String subTitle = args.optString(3);
                        String subTitleColor = args.optString(4);
                        tvSubTitle.setText(subTitle);
                        if (TextUtils.isEmpty(subTitle)) {
                            tvSubTitle.setVisibility(View.GONE);
                        } else {
                            tvSubTitle.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(subTitleColor)) {
                            try {
                                tvSubTitle.setTextColor(Color.parseColor(subTitleColor));
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                    // CHECKSTYLE IGNORE
                    tvTitle.setTag(tvTitle.getId(), true);
                    // The title view gets a true tag keyed by its own id. The title layout is then
                    // shown, and the rent-car and tab views are hidden, so the plain title
                    // replaces them.
                    titleLayout.setVisibility(View.VISIBLE);
                    View title_layout = findViewById(R.id.view_topabar_rent_car);
                    if (title_layout != null){
                        title_layout.setVisibility(View.GONE);
                    }
                    View tb_layout = findViewById(R.id.tabLayout);
                    if (tb_layout != null) {
                        tb_layout.setVisibility(View.GONE);
                    }

                    tvTitle.setText(title);
                    if (!TextUtils.isEmpty(color)) {
                        try {
                            tvTitle.setTextColor(Color.parseColor(color));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                    // A click listener is attached only when clickable is true. Clicks go to the
                    // registered listener if there is one, otherwise to the app:clickNavBarTitle
                    // page event.
                    if (isClickable) {
                        tvTitle.setOnClickListener(v -> {
                            if (context.hasListener()) {
                                listener(action, "{}");
                            } else {
                                JSUtils.triggerJsEvent((WebView) webView.getView(), "app:clickNavBarTitle", null);
                            }
                        });
                    }
                });

            }
            break;
            // Arguments: 0 is the type, 1 is the image source, 2 is the label, 3 is the label
            // color, and 4 and 5 are the icon size. Type matching is case-sensitive against
            // CustomNavBtn. Any other type leaves the existing right-side views in place.
            case "base_customNavbarRightButton": {

                String type = args.optString(0);
                String imgLink = args.optString(1);
                String title = args.optString(2);
                String nativeTitleColor = args.optString(3);
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtils.isActivityAlive(mActivity)) {
                        return;
                    }

                    // 右侧按钮
                    LinearLayout llRight = findViewById(R.id.vg_topbar_right);
                    if (llRight == null) {
                        return;
                    }

                    if (TextUtils.equals(CustomNavBtn.TYPE_IMAGE_TYPE, type)) {
                        llRight.removeAllViews();
                        // optString turns a JSON null into the text "null", so that literal counts
                        // as no image. The container is cleared but left empty.
                        if (!TextUtils.isEmpty(imgLink) && !TextUtils.equals(imgLink, "null")) {
                            ImageView imageView = new ImageView(mActivity);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height), ViewGroup.LayoutParams.MATCH_PARENT);
                            lp.setMarginEnd(SizeUtils.dp(3));
                            imageView.setLayoutParams(lp);
                            llRight.addView(imageView);
                            // The raw size defaults to 24 dp on each side. The icon is loaded into
                            // a slot as wide as the top bar is tall.
                            int w = args.getBaseArgs().optInt(4, 24);
                            int h = args.getBaseArgs().optInt(5, 24);
                            ImageLoader.buildSizedRequest(mActivity, imgLink, SizeUtils.dp(w), SizeUtils.dp(h), SizeUtils.defaultCorner(), null)
                                    .into(imageView);
                            imageView.setOnClickListener(v -> onRightButtonClick());
                            imageView.setVisibility(View.VISIBLE);
                        }
                    } else if (TextUtils.equals(CustomNavBtn.TYPE_TEXT_TYPE, type)) {
                        llRight.removeAllViews();
                        if (!TextUtils.isEmpty(title)) {
                            TextView titleView = new TextView(mActivity);
                            // The text button is at least as wide as the top bar is tall, so a
                            // short label still gives a usable tap target.
                            titleView.setMinWidth(mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height));
                            titleView.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            lp.setMarginEnd(SizeUtils.dp(3));
                            titleView.setLayoutParams(lp);
                            llRight.addView(titleView);
                            titleView.setText(title);
                            if (!TextUtils.isEmpty(nativeTitleColor)) {
                                try {
                                    titleView.setTextColor(Color.parseColor(nativeTitleColor));
                                } catch (Exception e) {
                                    LOG.e("CordovaPlugin", "zzcjsbridge.base_customNavbarRightButton parse color error", e);
                                }
                            }
                            titleView.setOnClickListener(v -> onRightButtonClick());
                            titleView.setVisibility(View.VISIBLE);
                        }
                    } else if (TextUtils.equals(CustomNavBtn.TYPE_ICON_LABEL, type)) {
                        llRight.removeAllViews();

                        // An icon-label button is added when either an icon or a label is given.
                        // The icon is hidden when only a label is given.
                        boolean showIcon = !TextUtils.isEmpty(imgLink)
                                && !TextUtils.equals(imgLink, "null");
                        if (showIcon || !TextUtils.isEmpty(title)) {
                            int w = args.getBaseArgs().optInt(4, 24);
                            int h = args.getBaseArgs().optInt(5, 24);
                            TopbarIconLabelView item = new TopbarIconLabelView(mActivity, w, h);
                            item.setLabel(title, nativeTitleColor);
                            item.setIconVisible(showIcon);
                            if (showIcon) {
                                // Sizes of zero or less fall back to 24 for loading only. The view
                                // itself is built with the raw w and h.
                                ImageLoader.buildSizedRequest(mActivity, imgLink,
                                        SizeUtils.dp(w > 0 ? w : 24), SizeUtils.dp(h > 0 ? h : 24), SizeUtils.defaultCorner(), null)
                                        .into(item.getIconView());
                            }
                            item.setOnClickListener(v -> onRightButtonClick());
                            llRight.addView(item);
                        }
                    }

                    // 右侧添加完成后强制控制初始化加载状态导航栏的显隐
                    enforceInitialLoadingTopbarVisibility();

                    // Runs after every type branch, including unmatched types, so BrowserModel
                    // always hears that the right button may have changed.
                    if (isSupportBrowserModel) {
                        getBrowserModel().postRightButtonId();
                    }
                });
            }
            break;
            case "base_getNavigationBarHeight": {
                JsonObject obj = new JsonObject();
                // Always answers 44, whatever the actual layout.
                obj.addProperty("navigationBarHeight", 44);
                success(action, PluginResponse.success(obj).toString());
                break;
            }
            case "base_getTopBarState": {
                JsonObject data = new JsonObject();
                View topbarLayout = findViewById(R.id.topbarLayout);
                // A layout without a top bar view reports it as visible.
                boolean topBarVisibility = topbarLayout == null || topbarLayout.getVisibility() == View.VISIBLE;
                View statusBar = findViewById(R.id.statusBarV);
                // The status bar counts as hidden only when its view exists, carries a true flag
                // tagged under its own id, and is not VISIBLE. Every other case reports visible.
                boolean statusBarVisibility = statusBar == null || statusBar.getTag(R.id.statusBarV) == null
                        || !((boolean) statusBar.getTag(R.id.statusBarV)) || statusBar.getVisibility() == View.VISIBLE;
                data.addProperty("topBarVisibility", topBarVisibility);
                data.addProperty("statusBarVisibility", statusBarVisibility);
                success(action, PluginResponse.success(data).toString());
                break;
            }
            default: {
                return super.execute(action, args, context);
            }
        }

        return true;
    }

    /**
     * Fallback for callers that run before the deferred lookup in initialize has stored the model.
     * It fetches the same activity-scoped instance.
     */
    @UiThread
    private BrowserModel getBrowserModel() {
        if (mViewModel == null) {
            mViewModel = ViewModelProviders.of((FragmentActivity) mActivity).get(BrowserModel.class);
        }
        return mViewModel;
    }

    /**
     * 控制顶部导航栏是否显示
     * @param pluginCode 原生插件code
     * @param visible 是否显示
     */
    private void toggleTopbarVisibility(String pluginCode, boolean visible) {
        // Only BrowserActivity supports this. The visible flag picks one of two fixed value pairs
        // for the combination, which is applied with the fixed mode 4. The response success(true)
        // is sent before the UI post runs; other hosts get error(false).
        if (mActivity instanceof BrowserActivity) {
            mActivity.runOnUiThread(() -> {
                if (!ActivityUtils.isActivityAlive(mActivity)) {
                    return;
                }
                TopbarCombination combination = new TopbarCombination();
                if (visible) {
                    combination.visibility = 0;
                    combination.webViewStart = 2;
                } else {
                    combination.visibility = 1;
                    combination.webViewStart = 0;
                }
                ((BrowserActivity) mActivity).updateTopbarCombination(combination, 4);
                enforceInitialLoadingTopbarVisibility();
            });
            success(pluginCode, PluginResponse.success(true).toString());
        } else {
            success(pluginCode, PluginResponse.error(false).toString());
        }
    }

    /**
     * 强制控制初始化加载状态导航栏的显隐
     */
    private void enforceInitialLoadingTopbarVisibility() {
        // Does nothing for hosts other than the two browser activities.
        if (mActivity instanceof BrowserActivity) {
            ((BrowserActivity) mActivity).enforceInitialLoadingTopbarVisibility();
        } else if (mActivity instanceof MultiBrowserActivity) {
            ((MultiBrowserActivity) mActivity).enforceInitialLoadingTopbarVisibility();
        }
    }

    /**
     * 返回上一页面
     */
    @Override
    public boolean onBackPressed() {
        // While intercept is true, the back key is consumed and handled as a left-button click;
        // otherwise default handling applies.
        if (intercept) {
            onLeftButtonClick();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    // CHECKSTYLE IGNORE
    @Override
    public void onDestroy() {
        // Unregisters only if one of the right-menu actions registered this instance, so a plugin
        // that never registered does not error.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 顶部导航栏左侧按钮点击
     */
    private void onLeftButtonClick() {
        // A JavaScript listener takes priority and receives "{}". Otherwise the
        // app:navbarLeftButtonClick event is fired, and the same data is also delivered as a kept
        // success callback.
        if (hasListener("base_customNavbarLeftButton")) {
            listener("base_customNavbarLeftButton", "{}");
            return;
        }

        String data = PluginResponse.success("app:navbarLeftButtonClick", "").toString();
        JSUtils.triggerJsEvent((WebView) webView.getView(), "app:navbarLeftButtonClick", data);
        success("base_customNavbarLeftButton", data, true);
    }

    /**
     * 顶部导航栏右侧按钮点击
     */
    private void onRightButtonClick() {
        // A registered listener gets "{}". Otherwise the barRightButton-click JS API is called
        // with a quoted empty-object string as its argument.
        if (hasListener("base_customNavbarRightButton")) {
            listener("base_customNavbarRightButton", "{}");
            return;
        }

        JSUtils.execJsApi((WebView) webView.getView(), "barRightButton-click", "'{}'");
    }

    /**
     * 创建包含buttonIndex的响应内容
     */
    private String createResponseWithButtonIndex(int buttonIndex){
        // The standard success response is converted to a Gson tree, and buttonIndex is added at
        // the top level. For example, index 2 yields the response's own fields plus
        // "buttonIndex":2.
        PluginResponse response = PluginResponse.success(buttonIndex);
        JsonObject data = new Gson().toJsonTree(response).getAsJsonObject();
        data.addProperty("buttonIndex", buttonIndex);
        return data.toString();
    }

    /**
     * EventBus delivers the click on the main thread to every registered plugin. The isOnTop check
     * limits forwarding to the plugin whose activity is in front. Hosts of neither activity type
     * are treated as not on top, and without a listener nothing is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    // CHECKSTYLE IGNORE
    public void onTopbarRightMenuClick(TopbarRightMenuInfo item) {
        boolean onTop;
        if (mActivity instanceof ZZCCordovaActivity) {
            onTop = ((ZZCCordovaActivity) mActivity).isOnTop();
        } else if (mActivity instanceof AppActivity) {
            onTop = ((AppActivity) mActivity).isOnTop();
        } else {
            onTop = false;
        }

        if (onTop) {
            String response = createResponseWithButtonIndex(item.getPosition());
            String action = "base_navbarRightPopover".equals(item.from) ? "base_navbarRightPopover" : "appCustomRightBarList";
            if (hasListener(action)) {
                listener(action, response);
            }
        }
    }

    /**
     * 获取顶部导航栏右侧菜单配置
     */
    public static String getItemsJsonStr(CordovaInterface cordova) {
        // Static, so callers outside the plugin can read the stored menu. Returns an empty string
        // when no menu was stored.
        Object object = cordova.getPluginObject(TopbarPlugin.KEY_RIGHT_BAR);
        return object != null ? object.toString() : "";
    }

    /**
     * 顶部导航栏高度（含状态栏）
     */
    private int getTopbarHeightWithStatusBar() {
        // A positive height set on the status bar view's layout params wins. MATCH_PARENT,
        // WRAP_CONTENT or zero fall back to the activity's status bar inset. For example, a 72 px
        // status bar plus a 132 px topbar dimension gives 204.
        View statusBarV = findViewById(R.id.statusBarV);
        int height = 0;
        if (statusBarV != null && statusBarV.getLayoutParams() != null && statusBarV.getLayoutParams().height > 0) {
            height = statusBarV.getLayoutParams().height;
        }
        if (height <= 0) {
            height = SystemBarInsetsUtils.getStatusBarHeightOfActivity(mActivity);
        }

        return height + mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
    }

    /**
     * Type values for base_customNavbarRightButton, compared exactly with TextUtils.equals, unlike
     * the case-insensitive left-button words.
     */
    private interface CustomNavBtn {
        String TYPE_IMAGE_TYPE = "image";
        String TYPE_TEXT_TYPE = "text";
        String TYPE_ICON_LABEL = "iconLabel";
    }

}
