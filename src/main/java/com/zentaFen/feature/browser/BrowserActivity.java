/*
 * Hosts an in-app web page in a Cordova-backed WebView and builds the native screen around it.
 * That screen has a top bar whose opacity follows load state and scrolling, an optional tab strip
 * with one WebView per tab, a chat input bar that can send text, emoji, pictures, location and
 * voice, and a copy panel filled from preferences. Each WebView is tracked by a WebViewHelper in
 * helpers, keyed by the view's id, and the web clients report page start, finish, errors and
 * titles back here to drive the progress bar, error page and title. The URL read in onCreate
 * decides most configuration, so readIntentExtras must succeed before initView runs. Chat actions
 * reach the page by evaluating window.GroupChat calls, and EventBus subscribers push network,
 * location, language and page-communication changes into the WebViews that have finished loading.
 */
package com.zentaFen.feature.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.collection.ArrayMap;
import androidx.collection.SparseArrayCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.czt.mp3recorder.DataEncodeListener;
import com.czt.mp3recorder.MP3Recorder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.ZZCInitializer;
import com.zentaFen.common.base.ZZCCordovaActivity;
import com.zentaFen.feature.browser.alert.AlertWebHandler;
import com.zentaFen.feature.home.HomeIntentUtils;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.location.GPSUtils;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.feature.location.SendLocationActivity;
import com.zentaFen.feature.topbar.RightTopBarEvent;
import com.zentaFen.feature.topbar.RightTopBarPresenter;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.feature.topbar.TopbarMenuIconViewResolver;
import com.zentaFen.model.Account;
import com.zentaFen.model.InputMoreItem;
import com.zentaFen.model.LocationPoiInfo;
import com.zentaFen.model.MoreTabsEvent;
import com.zentaFen.model.NetworkEvent;
import com.zentaFen.model.PageCommunication;
import com.zentaFen.model.WebStatus;
import com.zentaFen.monitor.H5Monitor;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.ImageSpannUtils.ClickableMovementMethod;
import com.zentaFen.util.KPSwitchConflictUtils;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.MUIDUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.AudioTextView;
import com.zentaFen.view.XTextWatcher;
import com.zentaFen.view.viewspan.MyClickableImageSpan;
import com.zentafen.m.model.VisibilityEvent;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.tool.filesys.PictureChooser;
import com.calneno.common.tool.image.ImageCompressExecutor;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.image.ImageInfo;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.browser.loader.WebViewLoader;
import org.apache.cordova.browser.ui.BrowserReloadEvent;
import org.apache.cordova.browser.ui.LoadingBackStyle;
import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.model.GoPageEvent;
import org.apache.cordova.model.IPInfo;
import org.apache.cordova.plugin.CarListPageTitlePlugin;
import org.apache.cordova.plugin.TopbarPlugin;
import org.apache.cordova.plugin.VisibilityChangedPlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.tool.WXH5PayHandler;
import org.apache.cordova.tool.WebViewHelper;
import org.apache.cordova.tool.WebViewLoadMonitor;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.apache.cordova.util.AppUrlUtils;
import org.apache.cordova.util.CookieUtils;
import org.apache.cordova.util.JSUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PageAnalytics
public class BrowserActivity extends ZZCCordovaActivity implements BrowserJavascriptInterface, DownloadListener,
        View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, ZZCWebViewClient.CordovaWebViewClientCallback,
        AudioTextView.OnAudioTouchListener, XSystemWebView.OnScrollChangeListener, NetErrorPage.OnErrorPageListener,
        SubScreenAutoTracker {
    /**
     * Message code handled by WeakHandler: msg.obj carries the title string, which goes to
     * onReceivedTitle on the main thread.
     */
    public static final int SETMBROWSERTITLE = 1111;

    /**
     * 保存车单
     */
    public static final int SAVEORDERPIC = 1122;

    /**
     * Whether the copy list is shown while the collapse toggle is in use; initCopyPanel resets it
     * to true when the stored config asks for the toggle.
     */
    public boolean copyExpanded = true;
    /**
     * Opacity of the opaque top bar, from 0 to 1; applyTopbarAlpha gives the transparent bar 1
     * minus this value, so the two layers cross-fade.
     */
    public float topbarAlpha = 1.0f;
    /**
     * Host suffix checked against the lowercased host; matching pages get the system default user
     * agent and stay inside a popup window instead of opening a new page.
     */
    private static final String CITIC_BANK_HOST = ".citicbank.com";

    /**
     * Full-match pattern for the lowercased host: one to three labels made of letters, digits,
     * dashes or underscores, each followed by a dot, and then the fixed host. A popup link to a
     * matching host is opened as a new in-app page.
     */
    private static final String COMPANY_HOST_REGEX = "([-_a-zA-Z0-9]+\\.){1,3}carhire\\.example";
    /**
     * Separator placed after the mention marker in the input. Splitting the input on it gives more
     * than one part only when the user is typing an answer after a mention; it has no regex
     * metacharacters, so String.split treats it literally.
     */
    private static final String DIV_FLAGG = "<flagg;>";

    /**
     * Marker text that createMentionDrawable's image span covers; onClick writes it, followed by
     * DIV_FLAGG, into the input after an answer is sent.
     */
    private static final String AT_COMPL_FLAGG = "answerUserQuestionSplit";

    /**
     * When false, onBackPressed stops before page history and before the default finish. Popups,
     * the chat panel and registered JS interceptors are still handled first.
     */
    public boolean canGoBack = true;
    /**
     * 每个 tab 对应一个 WebViewHelper，以 WebView 的 id 为键
     *
     * @see #createWebViewHelper(int) 创建 WebViewHelper
     */
    public SparseArrayCompat<WebViewHelper> helpers = new SparseArrayCompat<>();
    /**
     * Helper for the layout's own WebView at tab index 0; setupTabs keeps it when it throws away
     * the other tab helpers.
     */
    public WebViewHelper mainHelper;
    /**
     * The main WebView from the layout. Title, back history, chat JS and the right-menu tag all
     * use it, even while another tab is selected and appView points elsewhere.
     */
    public XSystemWebView webView;

    /**
     * The single popup created through onCreateWindow; destroyPopupWindow removes it and the back
     * key closes it first.
     */
    public WebView popupWebView;

    public WebViewLoadMonitor loadMonitor;

    /**
     * Read from the URL in readIntentExtras; when set, onPageResume reloads the main page once it
     * has finished loading.
     */
    public boolean refreshOnResume;
    @Nullable
    public LoadingBackStyle loadingBackStyle;
    /**
     * True only while the start-up back style from the URL still applies; hideTopbarForPage clears
     * it on the first finish or error of the main page.
     */
    public boolean hasLoadingBackStyle;
    public static final String PARAM_URL = "param_url";
    public String url;
    public TopbarStyle topbarStyle;
    public BrowserModel model;
    public TopbarEvent topbarEvent;
    public TopbarCombination topbarCombination;
    public boolean topbarOverlay;
    /**
     * 页面移除模式
     *
     * @see AppUrlUtils#shouldRemovePreviousPage(String)
     */
    public int pageRemoveMode;
    /**
     * Preference key under which the last chat input mode ("sendText" or "recordAudio") is stored
     * for this private chat.
     */
    public String chatId;
    public boolean isChatPage;
    /**
     * Result of AppUtils.setupStatusBar; when true, updateStatusBarColor never darkens the status
     * bar colour.
     */
    public boolean statusBarLight;
    /**
     * Set by enableTransparentStatusBar; when true, applyTopbarStyle leaves the window status bar
     * colour alone and only the statusBarView is painted.
     */
    public boolean statusBarTransparent;
    /**
     * Last top inset reported to onStatusBarInsets; getStatusBarHeight uses it as the final
     * fallback.
     */
    public int statusBarInset;
    public FileChooserFacade fileChooserFacade;

    /**
     * Guards the saved right-menu visibilities, so that repeated hideTopbarButtons calls do not
     * overwrite them with GONE; restoreTopbarVisibility clears it.
     */
    public boolean rightTopBarSaved;
    public int savedRightVisibility = View.VISIBLE;
    public int savedTransparentRightVisibility = View.VISIBLE;
    /**
     * Copied image files produced for the last pick. sendPickedPictures or discardPickedPictures
     * consumes it and sets it back to null.
     */
    public List<String> pendingPictures;

    /**
     * JS back-key listeners keyed by page URL; onBackPressed looks up the main WebView's current
     * URL here.
     */
    public ArrayMap<String, GoPageEvent> backInterceptors;

    public ViewGroup cordovaLayout;

    public SmartRefreshLayout refreshLayout;

    public AlertDialog dialog;

    /**
     * 将 JS 接口的调用转到主线程处理
     */
    public final Handler handler = new WeakHandler(this);

    public ProgressBar progressBar;

    /**
     * Fake progress animation from 10 to 90 over 3 seconds, fed through the chrome client so that
     * real progress can overtake it.
     */
    public ValueAnimator progressAnimator;

    public KPSwitchPanelLinearLayout panelLayout;

    public LinearLayout messageLayout;

    /**
     * Bottom padding the message bar had in the layout; applyMessageBottomInset adds the
     * navigation bar height on top of it.
     */
    public int messageBottomPadding;

    public ViewGroup contentLayout;
    public NetErrorPage errorPage;
    public View statusBarView;
    public View copyLayout;
    public TextView copyTitle;
    public TextView copyHideText;
    public ImageView copyHideIcon;
    public View showOrHideView;
    public RecyclerView copyRecycler;

    public EmojiconEditText sendEditText;
    public CheckBox emojiCheck;
    public TextView submitButton;
    public CheckBox chooseCheck;
    public CheckBox audioCheck;
    public AudioTextView audioView;
    public RelativeLayout audioStatusLayout;
    public ImageView talkingImage;
    public TextView talkingText;
    public TextView talkingCancelText;
    /**
     * Decides whether the recorder's onStart callback sends the recording. startVoiceRecording
     * sets it to true, onTouchStop to false before stopping, and onTouchCancel to true before
     * stopping.
     */
    public boolean audioCancelled;
    public MP3Recorder recorder;
    /**
     * Time of the last press on the record button; a press within 1000 ms of the previous one
     * updates the UI but starts no recorder.
     */
    public long lastRecordTime;
    /**
     * 更多入口
     */
    public RecyclerView moreItemsRecycler;

    public ViewGroup titleLayout;
    public ImageView backIcon;
    public TextView backText;

    /**
     * 透明返回按钮
     */
    public ImageView backIconTransparent;

    public ImageView rightIcon;
    public ImageView rightIconTransparent;
    public TextView titleText;
    public TextView subtitleText;
    /**
     * Images being compressed and sent; reused and cleared on each pick, and read again by
     * sendPickedPictures to decide which files to keep.
     */
    public ArrayList<ImageInfo> pickedImages;

    /**
     * Title shown in the bar; seeded from the intent "name" extra and then replaced by page titles
     * unless the title view is tagged as custom.
     */
    public String pageTitle;
    public TabLayout tabLayout;

    public ViewGroup topbarLayout;

    public ViewGroup transparentTopbarLayout;

    public ViewGroup rightTopBarLayout;

    public ViewGroup rentCarTitleLayout;

    /**
     * 顶部菜单
     */
    public RightTopBarPresenter rightTopBarPresenter;
    /**
     * Input text from the previous text change, used to detect that the user has deleted
     * everything after a mention.
     */
    public String pendingTitle;
    /**
     * Debounce timer for the chat search; each text change cancels the previous one.
     */
    public Timer searchTimer;

    /**
     * 问句关键词，用于判断输入是否为提问
     */
    public final String[] questionWords = {"吗", "哪", "请问", "怎", "是不是", "有没", "谁", "有人", "是否", "如何", "请教", "能否", "求助", "?",
            "？"};

    /**
     * Static forwarders like this one let the anonymous listeners and timer tasks below reach
     * activity members through an explicit activity argument.
     */
    private static void updateSubmitButton(BrowserActivity activity, String text) {
        activity.updateSubmitIconVisibility(text);
    }

    private static void setPendingTitle(BrowserActivity activity, String title) {
        activity.pendingTitle = title;
    }

    private static String getPendingTitle(BrowserActivity activity) {
        return activity.pendingTitle;
    }

    private static void setSearchTimer(BrowserActivity activity, Timer timer) {
        activity.searchTimer = timer;
    }

    private static Timer getSearchTimer(BrowserActivity activity) {
        return activity.searchTimer;
    }

    private static XSystemWebView getWebViewOf(BrowserActivity activity) {
        return activity.webView;
    }

    public static EmojiconEditText getInputField(BrowserActivity activity) {
        return activity.sendEditText;
    }

    private static void sendPendingPictures(BrowserActivity activity) {
        activity.sendPickedPictures();
    }

    private static void applyUserAgentFor(BrowserActivity activity, WebSettings webSettings, Uri uri) {
        activity.applyUserAgent(webSettings, uri);
    }

    private static boolean isQuestionText(BrowserActivity activity, String text) {
        return activity.containsQuestionWord(text);
    }

    /**
     * Called from outside to lock or unlock history navigation on back.
     */
    public void setCanBack(boolean can) {
        this.canGoBack = can;
    }

    /**
     * Lazily creates the file chooser bound to the main WebView. Every later call, including those
     * from tab WebViews, reuses that first instance.
     */
    public FileChooserFacade getFileChooserFacade() {
        if (this.fileChooserFacade == null) {
            this.fileChooserFacade = FileChooserFacade.create(this, webView);
        }
        return fileChooserFacade;
    }

    /**
     * Entry point for both the main and tab chrome clients when the page calls window.open or a
     * link targets a new window.
     */
    private static boolean handleCreateWindow(BrowserActivity activity, WebView wv, boolean isDialog,
                                              boolean isUserGesture, Message resultMsg) {
        return activity.createPopupWindow(wv, isDialog, isUserGesture, resultMsg);
    }

    /**
     * @see ZZCWebChromeClient#onCreateWindow(WebView, boolean, boolean, Message)
     */
    private boolean createPopupWindow(WebView openerWebView, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
        // Builds a full-size WebView and adds it to the opener's grandparent layout, so it covers
        // the opener and its refresh wrapper.
        popupWebView = new WebView(openerWebView.getContext());
        popupWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ViewGroup layoutParent = (ViewGroup) openerWebView.getParent();
        final ViewGroup rootLayout = (ViewGroup) layoutParent.getParent();
        rootLayout.addView(popupWebView);
        configureWebSettings(popupWebView);
        // Overrides the multiple-windows setting that configureWebSettings enabled, so window.open
        // inside the popup does not ask for yet another window.
        popupWebView.getSettings().setSupportMultipleWindows(false);
        popupWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    if (host == null) {
                        return false;
                    }
                    host = host.toLowerCase();
                    final String scheme = uri.getScheme();
                    final boolean isCompanyHost = host.matches(COMPANY_HOST_REGEX);
                    final boolean isHttpUri = scheme != null && scheme.startsWith("http");
                    final boolean isCriticBankUri = host.endsWith(CITIC_BANK_HOST)
                            || com.zentaFen.util.AppUrlUtils.isPureUrl(uri.toString());
                    if (isCompanyHost || (isHttpUri && !isCriticBankUri)) {
                        BrowserActivity.this.onNewPage(url);
                        BrowserActivity.closeChildWebView(BrowserActivity.this);
                        return true;
                    }
                    applyUserAgentFor(BrowserActivity.this, view.getSettings(), uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        popupWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                closeChildWebView(BrowserActivity.this);
            }
        });
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
        resultMsg.sendToTarget();
        return true;
    }

    private static boolean closeChildWebView(BrowserActivity activity) {
        return activity.destroyPopupWindow();
    }

    /**
     * Returns true only when a popup existed and was destroyed and removed; onBackPressed uses
     * that result to consume the back key. Any exception is printed and reported as false.
     */
    public final boolean destroyPopupWindow() {
        if (popupWebView != null) {
            try {
                popupWebView.destroy();
                ViewParent parent = popupWebView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(popupWebView);
                }
                popupWebView = null;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the launch intent; readIntentExtras reads PARAM_URL first and falls back to the "url"
     * extra.
     */
    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(PARAM_URL, url);
        return intent;
    }

    /**
     * Observes the BrowserModel LiveData for this activity, so title colour, top bar events and
     * tab data arrive on the main thread only while the activity is started.
     */
    private void bindViewModel() {
        model = ViewModelProviders.of(this).get(BrowserModel.class);
        model.getTitleLiveData().observe(this, this::onTopbarStyleChanged);
        model.getTopbarLiveData().observe(this, this::onTopbarEvent);
        model.getMoreTabsLiveData().observe(this, this::setupTabs);
    }

    /**
     * Runs str as a javascript: URL in every loaded WebView, after updating each view's navigator
     * online flag, and then fires the named JS event; views still loading are skipped.
     */
    public final void broadcastNetworkState(String str, final String event) {
        for (int i = 0; i < helpers.size(); i++) {
            final WebViewHelper helper = helpers.valueAt(i);
            if (helper == null || !helper.isLoadFinished()) {
                continue;
            }
            WebView webView = helper.getWebView();
            webView.setNetworkAvailable(com.zentaFen.util.NetworkUtils.isNetworkReady(Utils.getContext()));
            webView.loadUrl(str);
            com.zentaFen.util.JSUtils.triggerJsEvent(webView, event, null);
        }
    }

    /**
     * Finds views and wires listeners. applyUrlConfig must run after the top bar views are found,
     * because it uses url and binds progressBar; initWebView must run before the text watcher and
     * the title/copy listeners that use webView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        messageLayout = findViewById(R.id.message_layout);
        initMessageLayout();
        sendEditText = findViewById(R.id.send_message);
        emojiCheck = findViewById(R.id.send_emoji_check);
        submitButton = findViewById(R.id.submit_btn);
        chooseCheck = findViewById(R.id.send_choose_check);
        audioCheck = findViewById(R.id.send_emoji_audio);
        audioView = findViewById(R.id.send_audio);
        audioStatusLayout = findViewById(R.id.audio_status_layout);
        talkingImage = findViewById(R.id.talking_img);
        talkingText = findViewById(R.id.talking_text);
        talkingCancelText = findViewById(R.id.talking_cancel_text);

        contentLayout = findViewById(R.id.rl_browser_content);
        cordovaLayout = findViewById(R.id.cordova_webview_layout);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh stays off for the main page; the SmartRefreshLayout is used only through
        // finishRefresh in hideLoadingView.
        refreshLayout.setEnabled(false);

        moreItemsRecycler = findViewById(R.id.moreItemsRv);

        errorPage = findViewById(R.id.netErrorLayout);
        errorPage.setOnErrorPageListener(this);

        // ---------------------复制车单/提单号视图--start
        copyLayout = findViewById(R.id.copyCL);
        copyTitle = findViewById(R.id.tvCopyTitle);
        copyHideText = findViewById(R.id.tvCopyHide);
        copyHideIcon = findViewById(R.id.ivCopyHide);
        showOrHideView = findViewById(R.id.showOrHide);
        copyRecycler = findViewById(R.id.copyChildRv);
        copyRecycler.setLayoutManager(new LinearLayoutManager(this));
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(BrowserCopyHolder.class);
        copyRecycler.setAdapter(adapter);
        // Reads the copy panel config for this URL; the recycler's adapter must be set before this
        // call because initCopyPanel pushes data into it.
        initCopyPanel();
        // ---------------------复制车单/提单号视图--end

        // ---------------------头部视图--start
        topbarLayout = findViewById(R.id.topbarLayout);

        statusBarView = findViewById(R.id.statusBarV);
        initStatusBarView();
        titleLayout = findViewById(R.id.titleLayout);
        titleText = findViewById(R.id.topbarTitleTv);
        subtitleText = findViewById(R.id.tv_topbar_subtitle);
        backIcon = findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);
        backText = findViewById(R.id.tv_back);
        backText.setOnClickListener(this);
        rightIcon = findViewById(R.id.iv_topbar_right);
        rightIcon.setOnClickListener(this);
        rightTopBarLayout = findViewById(R.id.vg_topbar_right);
        rentCarTitleLayout = findViewById(R.id.view_topabar_rent_car);
        tabLayout = findViewById(R.id.tabLayout);
        // 透明菜单
        transparentTopbarLayout = findViewById(R.id.topbarLayoutTransparent);
        backIconTransparent = findViewById(R.id.iv_back_transparent);
        backIconTransparent.setOnClickListener(this);
        rightIconTransparent = findViewById(R.id.iv_topbar_right_transparent);
        rightIconTransparent.setOnClickListener(this);
        // Applies the per-URL top bar settings; this also binds progressBar through
        // updateTopbarCombination, which startProgressAnimation needs later.
        applyUrlConfig();
        // ---------------------头部视图--end

        initWebView();

        initSystemBarInsets();

        submitButton.setOnClickListener(this);
        audioCheck.setOnClickListener(this);

        // Keeps the submit button, mention state and chat search in step with the input text. Runs
        // on every change, including the change caused by setText inside it.
        sendEditText.addTextChangedListener(new XTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String trim = s.toString();
                updateSubmitButton(BrowserActivity.this, trim);

                // Mention deletion: if the previous text had something after the separator and
                // characters were just removed so that only the first part plus the separator
                // remains, the whole input is cleared. For example, "M<flagg;>a" becoming
                // "M<flagg;>" clears the field.
                if (!TextUtils.isEmpty(getPendingTitle(BrowserActivity.this))) {
                    String[] pList = getPendingTitle(BrowserActivity.this).split(DIV_FLAGG);
                    //判断是直接按了@的删除键
                    if (pList.length > 1 && before > 0 && trim.length() - DIV_FLAGG.length() == pList[0].length()) {
                        getInputField(BrowserActivity.this).setText("");
                    }
                }
                if (getSearchTimer(BrowserActivity.this) != null) {
                    getSearchTimer(BrowserActivity.this).cancel();
                }
                // split drops trailing empty strings, so "M<flagg;>" gives one part. Answer mode
                // (several parts) or blank text resets the page search at once; otherwise the
                // search runs 1000 ms after the last keystroke.
                String[] splits = trim.split(DIV_FLAGG);
                if (splits.length != 1 || TextUtils.isEmpty(splits[0].trim())) {
                    JSUtils.loadJavascript(getWebViewOf(BrowserActivity.this), "window.GroupChat",
                            "window.GroupChat.searchAskAndChat(false)");
                } else {
                    // 过 1000ms 没有输入进行搜索
                    setSearchTimer(BrowserActivity.this, new Timer());
                    getSearchTimer(BrowserActivity.this).schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer tasks run on a background thread, so the search is moved to
                            // the UI thread before it reads the input and calls into the WebView.
                            runOnUiThread(this::runSearch);
                        }

                        private void runSearch() {
                            String text = getInputField(BrowserActivity.this).getText().toString().trim();
                            //一问后继续进入搜索问题结构
                            if (isQuestionText(BrowserActivity.this, text)) {
                                JSUtils.loadJavascript(getWebViewOf(BrowserActivity.this),
                                        "window.GroupChat",
                                        "window.GroupChat." + "searchAskAndChat('" + AppUtils.escapeJsString(text) + "')");
                            } else {
                                JSUtils.loadJavascript(getWebViewOf(BrowserActivity.this),
                                        "window.GroupChat", "window.GroupChat." + "searchAskAndChat(false)");
                            }
                        }
                    }, 1000);
                }
                // Saved after all checks so that the next change compares against this text.
                setPendingTitle(BrowserActivity.this, trim);
            }
        });
        initChatInput();
        showLoadingView();
        //设置消息 读状态
        setRightIconLevel(UserMessage.hasUnreadMessages());
        // A long press of 2000 ms on either title layout copies the current page URL and shows a
        // hint.
        View.OnLongClickListener copyListener = view -> {
            ClipboardUtils.copyTextWithMessage(webView.getUrl(), "链接已拷贝");
            return true;
        };
        ViewUtils.setLongClickWithDuration(rentCarTitleLayout, 2000, copyListener);
        ViewUtils.setLongClickWithDuration(titleLayout, 2000, copyListener);
        AppUtils.attachFunTestEntrance(titleLayout);
    }

    /**
     * Analytics page properties: the live WebView title and Cordova URL win when they are not
     * empty, otherwise the intent title and URL are used.
     */
    @Override
    public JSONObject getTrackProperties() {
        String title = pageTitle;
        String url = this.url;
        if (getWebView() != null) {
            String currentTitle = getWebView().getTitle();
            if (!TextUtils.isEmpty(currentTitle)) {
                title = currentTitle;
            }
            String currentUrl = getWebView().getCordovaWebView().getUrl();
            if (!TextUtils.isEmpty(currentUrl)) {
                url = currentUrl;
            }
        }
        return SATracker.page().title(title).url(url).build();
    }

    /**
     * Insets callback for the status bar view: stores the inset, sizes the view to it, then
     * recalculates the progress bar margin, the status bar colour and, once a top bar combination
     * exists, the bar opacity.
     */
    public final void onStatusBarInsets(View view, int top, WindowInsetsCompat insets) {
        statusBarInset = top;
        SystemBarInsetsUtils.setHeight(view, top);
        updateContentMargin();
        updateStatusBarColor();
        if (topbarCombination != null) {
            applyTopbarAlpha(topbarAlpha);
        }
    }

    /**
     * Gives contentLayout its original bottom padding plus insets, but only while canHandleInsets
     * says the message bar is hidden, so the bottom inset is not padded twice. The layout listener
     * is removed first so it is never registered twice.
     */
    public final void initSystemBarInsets() {
        if (contentLayout == null) {
            return;
        }
        final int extraInset = contentLayout.getPaddingBottom();
        SystemBarInsetsUtils.applyConditionalBottomPaddingInsets(contentLayout, extraInset, this::canHandleInsets);
        if (messageLayout != null) {
            messageLayout.removeOnLayoutChangeListener(layoutChangeListener);
            messageLayout.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    public final boolean canHandleInsets() {
        return !isMessageLayoutVisible();
    }

    public final boolean isMessageLayoutVisible() {
        return messageLayout != null && messageLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Pads the message bar by its layout padding plus the navigation bar height; a negative height
     * from the helper is clamped to 0.
     */
    public final void applyMessageBottomInset() {
        final int insetBottom = Math.max(0, SystemBarInsetsUtils.getNavigationBarHeight(this));
        SystemBarInsetsUtils.setPaddingBottom(messageLayout, messageBottomPadding + insetBottom);
    }

    /**
     * Shows the copy panel only when the URL yields rental info and the "external_link_copy"
     * preferences hold a JSON config under that key with at least one object in copylist. Example:
     * {"copylist":[{"key":"Order","value":"42"}],"desc":"Copy","expand":1} shows one row titled
     * "Copy" with an expanded collapse toggle. Every failed check, and any JSON parse error, hides
     * the panel.
     */
    public final void initCopyPanel() {
        if (TextUtils.isEmpty(url)) {
            copyLayout.setVisibility(View.GONE);
            return;
        }
        String rentalInfo = com.zentaFen.util.AppUrlUtils.getRentalInfo(url);
        if (TextUtils.isEmpty(rentalInfo)) {
            copyLayout.setVisibility(View.GONE);
            return;
        }
        String copyJsonStr = SPUtils.getPreferences("external_link_copy").getString(rentalInfo, "");
        if (TextUtils.isEmpty(copyJsonStr)) {
            copyLayout.setVisibility(View.GONE);
            return;
        }
        try {
            JSONObject json = new JSONObject(copyJsonStr);
            JSONArray copylist = json.optJSONArray("copylist");
            if (copylist == null || copylist.length() == 0) {
                copyLayout.setVisibility(View.GONE);
                return;
            }

            List<BrowserCopyBean> list = new ArrayList<>();
            for (int i = 0; i < copylist.length(); i++) {
                JSONObject object = copylist.optJSONObject(i);
                if (object == null) {
                    continue;
                }

                BrowserCopyBean bean = new BrowserCopyBean();
                bean.key = object.optString("key");
                bean.value = object.optString("value");
                list.add(bean);
            }
            if (list.isEmpty()) {
                copyLayout.setVisibility(View.GONE);
                return;
            }
            Object selfAdapter = copyRecycler.getAdapter();
            if (selfAdapter instanceof TalentSupportAdapter) {
                ((TalentSupportAdapter) selfAdapter).setData(list);
            }
            String desc = json.optString("desc");
            if (!TextUtils.isEmpty(desc)) {
                copyTitle.setText(desc);
            }
            // With expand equal to 1 the user can collapse the list, starting expanded; any other
            // value hides the toggle and always shows the list.
            int expand = json.optInt("expand", 0);
            if (expand == 1) {
                showOrHideView.setVisibility(View.VISIBLE);
                copyExpanded = true;
                updateExpandState();
                showOrHideView.setOnClickListener(v -> toggleCopyExpanded(v));
            } else {
                showOrHideView.setVisibility(View.GONE);
                copyRecycler.setVisibility(View.VISIBLE);
            }
            copyLayout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            copyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flips copyExpanded with XOR and redraws the list, label and arrow to match.
     */
    public final void toggleCopyExpanded(View view) {
        copyExpanded ^= true;
        updateExpandState();
    }

    public final void updateExpandState() {
        if (copyExpanded) {
            copyRecycler.setVisibility(View.VISIBLE);
            copyHideText.setText("收起");
            copyHideIcon.setBackgroundResource(R.drawable.arrow_hide);
        } else {
            copyRecycler.setVisibility(View.GONE);
            copyHideText.setText("展开");
            copyHideIcon.setBackgroundResource(R.drawable.arrow_show);
        }
    }

    /**
     * Sets the progress bar's goneBottomMargin to the status bar height minus the bar's own
     * height; for example 72 − 6 = 66 px. Layout params are written back only when the value
     * changes, which avoids a needless layout pass.
     */
    public final void updateContentMargin() {
        if (progressBar == null || progressBar.getLayoutParams() == null) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
        int bottomMargin = getStatusBarHeight() - params.height;
        if (params.goneBottomMargin != bottomMargin) {
            params.goneBottomMargin = bottomMargin;
        } else {
            return;
        }
        progressBar.setLayoutParams(params);
    }

    /**
     * Sets up the chat input only for chat URLs. The keyboard and panel switch are bound to the
     * checkboxes, and in private chats the voice toggle is restored from the mode last saved for
     * this chat_id.
     */
    public final void initChatInput() {
        if (!isChatUrl()) {
            this.isChatPage = false;
            rightIcon.setVisibility(View.VISIBLE);
            return;
        }
        replaceEmojiFragment(false);
        this.isChatPage = true;
        rightIcon.setVisibility(View.VISIBLE);
        panelLayout = findViewById(R.id.panel_root);
        KeyboardUtil.attach(this, panelLayout, this::onKeyboardToggled);
        KPSwitchConflictUtils.bindCheckBoxSwitch(panelLayout, emojiCheck, chooseCheck, sendEditText, this::onInputFocusChanged);
        if (isChatPrivateUrl()) {
            this.audioCheck.setVisibility(View.VISIBLE);
            this.chatId = Uri.parse(url).getQueryParameter("chat_id");
            String type = SPUtils.getString(chatId, "sendText");
            this.audioCheck.setChecked("recordAudio".equals(type));
            // Passes forcePushVoice as true so that restoring text mode does not pop up the
            // keyboard on page open.
            updateVoiceSwitch(audioCheck, true);
        } else {
            audioCheck.setVisibility(View.GONE);
        }
        audioView.setTouchListener(this);
    }

    /**
     * Commits a fresh emoji fragment into the panel; the boolean is passed straight to
     * EmojiconsFragment.newInstance.
     */
    public final void replaceEmojiFragment(boolean enable) {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(enable)).commit();
    }

    /**
     * Keyboard visibility callback; when the keyboard shows, updateInputMode unchecks all panel
     * toggles and focuses the page input.
     */
    public final void onKeyboardToggled(boolean value) {
        LOG.d("CordovaActivity", String.format("Keyboard is %s", value ? "showing" : "hiding"));
        updateInputMode(null, false, value);
    }

    public final void onInputFocusChanged(View element, boolean hasFocus) {
        updateVoiceSwitch(element, false);
    }

    /**
     * Applies the start-up back style: HIDDEN hides every top bar button, and any other style
     * shows the transparent back icon chosen for that style and for one-click close.
     */
    public final void applyLoadingBackStyle() {
        if (!hasLoadingBackStyle) {
            return;
        }
        if (loadingBackStyle == null) {
            return;
        }
        if (loadingBackStyle == LoadingBackStyle.HIDDEN) {
            hideTopbarButtons();
            return;
        }
        boolean closedBack = AppUrlUtils.isOneClickClose(url);
        backIconTransparent.setVisibility(View.VISIBLE);
        backIconTransparent.setImageResource(BrowserBackButtonPresentation.iconForStyle(loadingBackStyle, closedBack));
    }

    public final void applyCurrentTopbarAlpha() {
        applyTopbarAlpha(topbarAlpha);
    }

    /**
     * Cross-fades the two top bar layers. For example, alpha 0.3 gives the opaque bar 0.3 and the
     * transparent bar 0.7. The status bar stays fully opaque when webViewStart is 1, and
     * visibility of each layer comes from BrowserTopbarVisibility.
     */
    private void applyTopbarAlpha(float transparentAlpha) {
        if (isInitialLoadingBackStyleHidden()) {
            hideTopbarButtons();
        }
        boolean startLoadPage = topbarCombination != null && topbarCombination.webViewStart == 1;
        BrowserTopbarVisibility visibility = BrowserTopbarVisibility.fromRatio(transparentAlpha,
                topbarCombination != null && topbarCombination.visibility == 1,
                hasLoadingBackStyle && loadingBackStyle != null);
        topbarLayout.setAlpha(transparentAlpha);
        transparentTopbarLayout.setAlpha(1 - transparentAlpha);
        statusBarView.setAlpha(startLoadPage ? 1 : transparentAlpha);
        statusBarView.setVisibility(View.VISIBLE);
        topbarLayout.setVisibility(visibility.topbarVisible ? View.VISIBLE : View.GONE);
        transparentTopbarLayout.setVisibility(visibility.statusBarVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores whether the top bar colour parses as a tag keyed by the rent title view's own id,
     * then asks CarListPageTitlePlugin to recolour that view.
     */
    public final void updateTopbarTagColors() {
        boolean isColor = topbarStyle != null && topbarStyle.parseColor();
        rentCarTitleLayout.setTag(rentCarTitleLayout.getId(), isColor);
        CarListPageTitlePlugin.updateColor(rentCarTitleLayout);
    }

    /**
     * Tints every item of the right menu. An icon whose id is iv_topbar_right is re-bound as
     * rightIcon, because the menu may have been rebuilt, and gets its state from refreshRightIcons
     * instead of a tint. Other icons get an SRC_IN tint and text items get a text colour; a null
     * list leaves both untouched.
     */
    public final void tintRightMenu(ColorStateList colorStateList) {
        if (rightTopBarLayout.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < rightTopBarLayout.getChildCount(); i++) {
            View curView = rightTopBarLayout.getChildAt(i);
            ImageView image = TopbarMenuIconViewResolver.resolveIconView(curView);
            if (image != null) {
                if (image.getId() == R.id.iv_topbar_right) {
                    this.rightIcon = image;
                    this.rightIconTransparent = findViewById(R.id.iv_topbar_right_transparent);
                    refreshRightIcons();
                } else if (colorStateList != null) {
                    ImageViewCompat.setImageTintMode(image, PorterDuff.Mode.SRC_IN);
                    ImageViewCompat.setImageTintList(image, colorStateList);
                }
            } else if (colorStateList != null && curView instanceof TextView) {
                ((TextView) curView).setTextColor(colorStateList);
            }
        }
    }

    /**
     * Reads all top bar settings from the URL: back style, top bar combination, hidden back
     * button, title style, background colour and back icon level. It runs once from initView,
     * after every view it touches has been found.
     */
    private void applyUrlConfig() {
        loadingBackStyle = AppUrlUtils.resolveLoadingBackStyle(url);
        hasLoadingBackStyle = loadingBackStyle != null;
        updateTopbarCombination(AppUrlUtils.topbarCombination(url), 0);
        if (AppUrlUtils.shouldHideBackBtn(url)) {
            backIcon.setVisibility(View.INVISIBLE);
        }
        // 未完成初始化时隐藏右侧菜单
        if (!ZZCInitializer.isFullyInitialized()) {
            rightTopBarLayout.setVisibility(View.INVISIBLE);
        }
        int titleInstance = com.zentaFen.util.AppUrlUtils.getTopbarStyle(url);
        if (titleInstance > 0) {
            CarListPageTitlePlugin.updateText(rentCarTitleLayout, titleInstance, null);
        }
        // A colour from the URL is stored as its decimal string in colorValue, then parsed again
        // by applyTopbarStyle through TopbarStyle.parseColor.
        Integer topbarColor = com.zentaFen.util.AppUrlUtils.getTopbarBackgroundColor(url);
        if (topbarColor != null) {
            topbarStyle = new TopbarStyle();
            topbarStyle.colorValue = String.valueOf(topbarColor);
            applyTopbarStyle();
        } else {
            updateTopbarTagColors();
        }
        final boolean closeBackBtnShow = AppUrlUtils.isOneClickClose(url);
        int urlStyle = com.zentaFen.util.AppUrlUtils.getIconStyle(url);
        backIconTransparent.setImageResource(BrowserBackButtonPresentation.iconForLevel(urlStyle, closeBackBtnShow));
        if (closeBackBtnShow) {
            backIcon.setImageResource(R.drawable.browser_black_closed);
        }
        applyLoadingBackStyle();
    }

    /**
     * Tags the status bar view with the current transparency flag and registers onStatusBarInsets;
     * enableTransparentStatusBar calls it again after switching to transparent.
     */
    public final void initStatusBarView() {
        if (statusBarView == null) {
            return;
        }
        statusBarView.setVisibility(View.VISIBLE);
        statusBarView.setTag(R.id.statusBarV, statusBarTransparent);
        SystemBarInsetsUtils.setStatusBarInsetsListener(statusBarView, this::onStatusBarInsets);
    }

    /**
     * Shows or hides both back icons for the URL, after the start-up back style has been dropped,
     * and picks the close icon when the URL asks for one-click close.
     */
    public final void updateBackButtons() {
        if (AppUrlUtils.shouldHideBackBtn(url)) {
            backIcon.setVisibility(View.GONE);
            backIconTransparent.setVisibility(View.GONE);
            return;
        }
        backIcon.setVisibility(View.VISIBLE);
        backIconTransparent.setVisibility(View.VISIBLE);
        boolean closedBack = AppUrlUtils.isOneClickClose(url);
        int urlStyle = com.zentaFen.util.AppUrlUtils.getIconStyle(url);
        backIconTransparent.setImageResource(BrowserBackButtonPresentation.iconForLevel(urlStyle, closedBack));
        if (closedBack) {
            backIcon.setImageResource(R.drawable.browser_black_closed);
        }
    }

    /**
     * 跳转到站内网页
     */
    @Override
    public void onNewPage(String url) {
        // In-site links open as a pushed page through AppUrlUtils instead of navigating this
        // WebView; the main view's loading layer is then hidden.
        com.zentaFen.util.AppUrlUtils.openUrlAsPush(this, url, true);
        hideLoadingView(this.webView);
    }

    /**
     * An errCode of 0 means failure: it hides the progress bar, shows the error page for the main
     * view and lets the loader queue start its next URL. Any other value, such as View.GONE passed
     * from onPageStarted, hides the error page. The view's helper records the result either way.
     */
    public final void setErrorState(WebView webView, int errCode) {
        if (errCode == 0) {
            if (webView == this.webView) {
                if (null != progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
                errorPage.setVisibility(View.VISIBLE);
            }
            WebViewLoaderQueue.getInstance().popAndLoadUrl();
        } else {
            if (webView == this.webView) {
                errorPage.setVisibility(View.GONE);
            }
        }
        WebViewHelper helper = helpers.get(webView.getId());
        if (helper != null) {
            helper.setError(errCode == 0);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // A timeout counts as an error only while the page is still loading or its state is
        // unknown, so a late timeout on a page that has already loaded leaves it alone. Every
        // other error code marks the view as failed.
        if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            final WebViewHelper helper = helpers.get(webView.getId());
            if (helper == null || helper.webStatus == null || helper.webStatus.isLoading()) {
                webView.stopLoading();
                setErrorState(webView, 0);
                if (webView == this.webView) {
                    hideTopbarForPage(webView);
                }
            }
        } else {
            setErrorState(webView, 0);
            if (webView == this.webView) {
                hideTopbarForPage(webView);
            }
        }
        loadMonitor.onReceivedError(webView, errorCode, description, failingUrl);
    }

    /**
     * Legacy callback without a view; only timeouts are forwarded, and they are applied to the
     * main WebView.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    /**
     * Marks the view's helper as loaded, hides its loading layer and ends any pull-to-refresh.
     * Views without a helper, such as the popup, are ignored.
     */
    @Override
    public void hideLoadingView(WebView webView) {

        WebViewHelper helper = helpers.get(webView.getId());

        if (helper != null) {
            helper.setLoadFinished(true);
            View loadingLayout = helper.getLoadingLayout();

            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            SmartRefreshLayout smartRefreshLayout = helper.getRefreshLayout();
            if (smartRefreshLayout != null) {
                smartRefreshLayout.finishRefresh();
            }
        }
    }

    /**
     * Records load state on the helper; starting a load (false) restarts the fake progress
     * animation.
     */
    @Override
    public void setLoadFinished(WebView webView, boolean isFinish) {
        if (webView != null) {
            WebViewHelper helper = helpers.get(webView.getId());
            if (helper != null) {
                helper.setLoadFinished(isFinish);
            }
            if (!isFinish) {
                startProgressAnimation();
            }
        }
    }

    @Override
    public SmartRefreshLayout getRefreshLayout(WebView webView) {

        WebViewHelper helper = helpers.get(webView.getId());
        if (helper != null) {
            return helper.getRefreshLayout();
        }
        return null;
    }

    public XSystemWebView getWebView() {
        return webView;
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only a main-frame HTTP error on the main view ends the start-up back style; every error
        // still goes to the load monitor.
        if (webView == this.webView && request.isForMainFrame()) {
            hideTopbarForPage(webView);
        }
        loadMonitor.onReceivedHttpError(webView, request, errorResponse);
    }

    /**
     * The first page load starts here, once the window is attached, after onCreate has registered
     * the main helper.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        reloadWebViewHelper();
    }

    /**
     * Builds the main WebView stack: settings, JS bridge, Cordova engine, clients,
     * CordovaWebViewImpl and its helper. The helper is registered under the view id, which every
     * later callback uses for lookup.
     */
    public final void initWebView() {
        webView = findViewById(R.id.cordova_webview);
        configureWebSettings(webView);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_page));
        webView.setDrawingCacheEnabled(true);
        // 显示滚动条
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The bridge is added before the clients are set and before any load, so the first page
        // can already call it.
        addNativeBridge(webView, this);
        SystemWebViewEngine webViewEngine = new SystemWebViewEngine(webView, preferences);

        ZZCWebViewClient zzcWebViewClient = new ZZCWebViewClient(this, webViewEngine);
        // 拦截和处理网页内容显示，事件，和加载网页时的网络通信事件。
        zzcWebViewClient.setCallback(this);
        ZZCWebChromeClient zzcWebChromeClient = new ZZCWebChromeClient(this, webViewEngine) {
            // WebView progress seen at the last accepted update; a drop in the WebView's own
            // progress below it marks a new navigation.
            private int lastViewProgress;

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return BrowserActivity.handleCreateWindow(BrowserActivity.this, view, isDialog, isUserGesture,
                        resultMsg);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // At 100 %, a load without error counts as state 4 (finished), which lets
                // applyWebViewStart fade the top bar; a failed load passes -1.
                if (newProgress == 100) {
                    WebViewHelper helper = helpers.get(webView.getId());
                    applyWebViewStart(helper != null && !helper.isError() ? 4 : -1);
                }
                if (progressBar == null || !progressBar.isEnabled()) {
                    return;
                }
                // Progress never goes backward and never shows below 10 %. For example, with the
                // bar at 40 and a new navigation reporting 30, it stays at max(30, 10, 40) = 40; a
                // first report of 5 becomes 10.
                if (progressBar.getProgress() < newProgress || webView.getProgress() < lastViewProgress) {
                    lastViewProgress = webView.getProgress();
                    newProgress = Math.max(newProgress, 10);
                    newProgress = Math.max(newProgress, progressBar.getProgress());
                    // At 100 % the fake animation stops and the bar fades out over 500 ms, then
                    // resets to hidden, opaque and 0. Disabling the bar blocks further updates
                    // until startProgressAnimation enables it again.
                    if (newProgress == 100) {
                        stopProgressAnimation(BrowserActivity.this);
                        float startAlpha = progressBar.getAlpha();
                        if (startAlpha == 1.0F && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setProgress(newProgress);
                            progressBar.setEnabled(false);
                            ObjectAnimator anim =
                                    ObjectAnimator.ofFloat(progressBar, "alpha", startAlpha, 0.0f).setDuration(500);
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    progressBar.setVisibility(View.GONE);
                                    progressBar.setAlpha(1.0f);
                                    progressBar.setProgress(0);
                                }
                            });
                            anim.start();
                        }
                        return;
                    }

                    progressBar.setProgress(newProgress);
                    progressBar.setAlpha(1.0f);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title containing "http" is treated as a raw URL and blanked before it reaches
                // the title bar.
                if (title != null && title.contains("http")) {
                    title = "";
                }
                BrowserActivity.this.onReceivedTitle(title);
                BrowserActivity.this.hideLoadingView(view);
                String url = view.getUrl();
                // Records the current pageTitle under the page URL in the application; the title
                // update above runs through runOnUiThread.
                ZZCApplication.getInstance().putBrowserTitle(url, pageTitle);
            }

            @Override
            @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Handles only choosers that declare an accept type and uses the first one;
                // without any it returns false and the WebView gets no chooser.
                if (fileChooserParams == null || fileChooserParams.getAcceptTypes() == null || fileChooserParams.getAcceptTypes().length == 0) {
                    return false;
                }
                String acceptType = fileChooserParams.getAcceptTypes()[0];
                boolean multiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
                getFileChooserFacade().chooseFiles(acceptType, fileChooserParams.isCaptureEnabled(),
                        multiple, filePathCallback);
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                // The legacy chooser path always asks for multiple files and treats any non-empty
                // capture value as capture enabled.
                boolean multiple = true;

                getFileChooserFacade().chooseFile(acceptType, !TextUtils.isEmpty(capture),
                        multiple, filePathCallback);
            }
        };

        webView.setWebViewClient(zzcWebViewClient);
        webView.setWebChromeClient(zzcWebChromeClient);

        // appView starts as the main engine's Cordova view; setupTabs swaps it when another tab is
        // selected.
        appView = new CordovaWebViewImpl(webViewEngine);
        appView.init(cordovaInterface, pluginEntries, preferences);
        WebViewHelper webViewHelper = new WebViewHelper(this, webView);
        webViewHelper.setRootLayout(cordovaLayout);
        webViewHelper.setRefreshLayout(this.refreshLayout);
        webViewHelper.setCordovaWebView(this.appView);
        webViewHelper.setWebViewClient(zzcWebViewClient);
        webViewHelper.setWebChromeClient(zzcWebChromeClient);
        // The main page is tab index 0; tab helpers get their own index in setupTabs.
        webViewHelper.setUrl(url).setIndex(0).setWaitTime(2000);
        this.mainHelper = webViewHelper;
        helpers.put(webView.getId(), mainHelper);
        loadMonitor = new WebViewLoadMonitor();
    }

    /**
     * 创建 tab 对应的 WebView 及其 WebViewHelper
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final WebViewHelper createWebViewHelper(@IdRes int id) {
        // Inflates a content block for one tab and gives its WebView the passed id, which becomes
        // its key in helpers and in every callback lookup.
        View content = View.inflate(this, R.layout.include_browser_content, null);
        ViewGroup rootLayout = content.findViewById(R.id.rl_browser_root);
        SmartRefreshLayout tabRefreshLayout = content.findViewById(R.id.refresh_layout);
        XSystemWebView tabWebView = content.findViewById(R.id.system_webview);
        tabWebView.setId(id);
        tabWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_page));
        ViewGroup loadingLayout = content.findViewById(R.id.loadingLayout);
        tabRefreshLayout.setEnabled(false);
        configureWebSettings(tabWebView);
        SystemWebViewEngine webViewEngine = new SystemWebViewEngine(tabWebView, preferences);
        ZZCWebViewClient tabWebViewClient = new ZZCWebViewClient(this, webViewEngine);
        // Tab callbacks forward to the activity, except that onPageFinished only advances the
        // loader queue and onPageStarted does nothing; title, error-page reset and load monitoring
        // for tab pages therefore do not run here.
        tabWebViewClient.setCallback(new ZZCWebViewClient.CordovaWebViewClientCallback() {
            @Override
            public void closePage() {
                BrowserActivity.this.finish();
            }

            @Override
            public void hideLoadingView(WebView view) {
                BrowserActivity.this.hideLoadingView(view);
            }

            @Override
            public void onNewPage(String url) {
                BrowserActivity.this.onNewPage(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewLoaderQueue.getInstance().popAndLoadUrl();
            }

            @Override
            public void onPageStarted(WebView view, String url, String title) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                BrowserActivity.this.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                BrowserActivity.this.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void setLoadFinished(WebView view, boolean isFinish) {
                BrowserActivity.this.setLoadFinished(view, isFinish);
            }
        });
        ZZCWebChromeClient tabWebChromeClient = new ZZCWebChromeClient(this, webViewEngine) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return BrowserActivity.handleCreateWindow(BrowserActivity.this, view, isDialog, isUserGesture,
                        resultMsg);
            }

            @Override
            @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (fileChooserParams == null || fileChooserParams.getAcceptTypes() == null || fileChooserParams.getAcceptTypes().length == 0) {
                    return false;
                }
                String acceptType = fileChooserParams.getAcceptTypes()[0];
                boolean multiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
                getFileChooserFacade().chooseFiles(acceptType, fileChooserParams.isCaptureEnabled(),
                        multiple, filePathCallback);
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                boolean multiple = true;

                getFileChooserFacade().chooseFile(acceptType, !TextUtils.isEmpty(capture),
                        multiple, filePathCallback);
            }
        };
        tabWebView.setWebViewClient(tabWebViewClient);
        tabWebView.setWebChromeClient(tabWebChromeClient);
        CordovaWebViewImpl cordovaWebView = new CordovaWebViewImpl(webViewEngine);
        cordovaWebView.init(cordovaInterface, pluginEntries, preferences);
        WebViewHelper webViewHelper = new WebViewHelper(this, tabWebView);
        webViewHelper.setRootLayout(rootLayout);
        webViewHelper.setLoadingLayout(loadingLayout);
        webViewHelper.setRefreshLayout(tabRefreshLayout);
        webViewHelper.setCordovaWebView(cordovaWebView);
        webViewHelper.setWebViewClient(tabWebViewClient);
        webViewHelper.setWebChromeClient(tabWebChromeClient);
        helpers.put(id, webViewHelper);
        // Added at index 0, behind the existing children, which keeps the main content as the last
        // child; setupTabs relies on that when it removes tab views.
        contentLayout.addView(content, 0);
        return webViewHelper;
    }

    @SuppressWarnings("deprecation")
    public final void configureWebSettings(WebView view) {
        WebSettings webSettings = view.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        try {
            // The user agent is chosen from the activity's URL, not the view's; a URL that cannot
            // be parsed leaves the default agent in place.
            applyUserAgent(webSettings, Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NetworkUtils.isConnected()) {
            // 默认的缓存使用模式
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 只从缓存中读取(离线模式)
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieUtils.setAcceptThirdPartyCookies(view, true);
        WebView.enableSlowWholeDocumentDraw();
        webSettings.setJavaScriptEnabled(true);
        view.setDownloadListener(new WebViewDownLoadListener(this));
    }

    public final void applyUserAgent(WebSettings webSettings, Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        boolean isCiticBankUrl = host.toLowerCase().endsWith(CITIC_BANK_HOST);
        boolean apply = isCiticBankUrl || com.zentaFen.util.AppUrlUtils.isPureUrl(uri.toString());
        String userAgent;
        if (apply) {
            userAgent = WebSettings.getDefaultUserAgent(Utils.getContext());
        } else {
            userAgent = ZZCApplication.getInstance().resolveUserAgent(null);
        }
        webSettings.setUserAgentString(userAgent);
    }

    /**
     * webViewStart 0 makes the window edge-to-edge and lays content under the status bar; 1 lays
     * content just below the status bar; any other value lays it below the top bar. state is
     * passed to applyWebViewStart.
     */
    public void updateTopbarCombination(TopbarCombination combination, int state) {
        topbarCombination = combination;
        int webViewStart = combination.webViewStart;
        if (webViewStart == 0) {
            enableTransparentStatusBar();
            setTopbarOverlay(true);
        } else if (webViewStart == 1) {
            setTopbarOverlay(true);
        } else {
            setTopbarOverlay(false);
        }
        // progressBar is first bound here, during applyUrlConfig, which is why that call must come
        // before any progress animation.
        progressBar = findViewById(R.id.pb_loading_horizontal);
        updateContentMargin();
        applyWebViewStart(state);
    }

    public final void enableTransparentStatusBar() {
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        statusBarTransparent = true;
        initStatusBarView();
        statusBarView.setVisibility(View.VISIBLE);
        statusBarView.setTag(R.id.statusBarV, statusBarTransparent);
        SystemBarInsetsUtils.requestInsetsWhenAttached(statusBarView);
        updateStatusBarColor();
    }

    /**
     * Re-anchors the content's top constraint only when it changes, then asks for a layout 100 ms
     * later. The non-overlay mode also drops the stored top bar event, so scroll no longer drives
     * the bar opacity.
     */
    public final void setTopbarOverlay(boolean covered) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        if (covered) {
            if (topbarCombination.webViewStart == 1) {
                if (params.topToBottom != R.id.statusBarV) {
                    params.topToBottom = R.id.statusBarV;
                    params.topToTop = -1;
                    contentLayout.postDelayed(this::requestContentLayout, 100);
                }
            } else if (params.topToTop != ConstraintLayout.LayoutParams.PARENT_ID) {
                params.topToBottom = -1;
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                contentLayout.postDelayed(this::requestLayoutAfterTopMargin, 100);
            }
        } else {
            topbarEvent = null;
            if (params.topToBottom != R.id.topbarLayout) {
                params.topToBottom = R.id.topbarLayout;
                params.topToTop = -1;
                contentLayout.postDelayed(this::requestLayoutAfterTopbar, 100);
            }
        }
        topbarOverlay = covered;
    }

    public final void requestContentLayout() {
        contentLayout.requestLayout();
    }

    public final void requestLayoutAfterTopbar() {
        contentLayout.requestLayout();
    }

    public final void requestLayoutAfterTopMargin() {
        contentLayout.requestLayout();
    }

    /**
     * On every message bar layout change, insets are requested again for that bar and for the
     * content, so padding follows keyboard and panel changes.
     */
    public final void onLayoutChanged(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        SystemBarInsetsUtils.requestInsetsWhenAttached(v);
        if (contentLayout != null) {
            SystemBarInsetsUtils.requestInsetsWhenAttached(contentLayout);
        }
    }

    /**
     * Prefers the status bar view's laid-out height, then the height measured for the activity,
     * then the last reported inset; a value of 0 or less moves on to the next source.
     */
    public final int getStatusBarHeight() {
        if (statusBarView != null && statusBarView.getLayoutParams() != null && statusBarView.getLayoutParams().height > 0) {
            return statusBarView.getLayoutParams().height;
        }
        int barHeight = SystemBarInsetsUtils.getStatusBarHeightOfActivity(this);
        if (barHeight > 0) {
            return barHeight;
        }
        return statusBarInset;
    }

    /**
     * Bar height from resources plus the status bar; used as the content top margin for a top bar
     * event from a non-main view.
     */
    private int getTopbarHeight() {
        return getResources().getDimensionPixelSize(R.dimen.app_topbar_height) + getStatusBarHeight();
    }

    /**
     * Plain substring check, so "_page=chat_private" URLs also count as chat pages.
     */
    public final boolean isChatUrl() {
        return !TextUtils.isEmpty(url)
                && url.contains("_page=chat");
    }

    public final boolean isChatPrivateUrl() {
        return !TextUtils.isEmpty(url) && url.contains("_page=chat_private");
    }

    /**
     * Reloads the main page through its helper, with the fake progress animation, even if the page
     * is already loaded.
     */
    private void reloadWebViewHelper() {

        WebViewLoader helper = helpers.get(webView.getId());

        if (helper != null) {
            helper.load(true);
        }
        startProgressAnimation();
    }

    /**
     * 用户消息变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserMessageEvent(UserMessage event) {
        // Unread message changes update the dot level on the right menu icon.
        refreshRightIcons();
    }

    /**
     * 用户位置变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLocationChanged(IPInfo event) {
        // Pushes the new location script and the "app:userLocationChange" event only into WebViews
        // that have finished loading; an empty script does nothing.
        String locJs = com.zentaFen.util.JSUtils.buildUserLocationJs(event);
        if (TextUtils.isEmpty(locJs)) {
            return;
        }
        for (int i = 0; i < helpers.size(); i++) {
            WebViewHelper helper = helpers.valueAt(i);
            if (helper == null || !helper.isLoadFinished()) {
                continue;
            }
            WebView webView = helper.getWebView();
            webView.loadUrl(locJs);
            com.zentaFen.util.JSUtils.triggerJsEvent(webView, "app:userLocationChange", null);
        }
    }

    /**
     * 网络状态变化
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetworkChanged(NetworkEvent networkEvent) {
        // Builds the scripts on the background delivery thread, then hands them to the UI thread,
        // since WebView calls must run there.
        final String networkJs = com.zentaFen.util.JSUtils.buildNetworkStateJs();
        final String event = com.zentaFen.util.JSUtils.getNetworkStatus();
        runOnUiThread(() -> broadcastNetworkState(networkJs, event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean bean) {
        // Language changes reload only the activity on top, so pages below stay as they are until
        // they are shown.
        if (ActivityUtils.isActivityAlive(this) && isOnTop()) {
            reloadWebViewHelper();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowserReloadEvent(BrowserReloadEvent event) {
        // Reload events carry the hash code of their target activity; events for other instances
        // are ignored.
        if (event.hash != hashCode()) {
            return;
        }
        if (event.shouldReloadPage()) {
            // A page reload is done only after the main page has finished its first load; a JS
            // event evaluates its script on the main WebView.
            if (isBackIntercepted()) {
                reloadWebViewHelper();
            }
        } else if (event.shouldLoadJs()) {
            JSUtils.loadJavascript(webView, event.js);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRightTopBarEvent(RightTopBarEvent event) {
        if (event == null) {
            return;
        }
        String menuJson = event.getText();
        // With tabs in use, a menu from the main Cordova view is stored as a tag on the main
        // WebView, so it survives tab switches; getTopbarRightTag reads it first.
        if (helpers.size() > 1 && event.getCordovaWebView() == appView) {
            webView.setTag(R.id.iv_topbar_right, menuJson);
        }
        refreshRightIcons();
    }

    /**
     * 顶部栏的样式
     */
    public final void onTopbarStyleChanged(String colorStr) {
        // A colour string equal to the decimal id of the right menu view is a sentinel that only
        // re-tints the menu with the current style.
        if (String.valueOf(R.id.vg_topbar_right).equalsIgnoreCase(colorStr)) {
            tintRightMenu(topbarStyle == null ? null : topbarStyle.colorStateList);
            return;
        }
        if (topbarStyle == null) {
            this.topbarStyle = new TopbarStyle();
        }
        topbarStyle.colorValue = colorStr;
        applyTopbarStyle();
    }

    public final void applyTopbarStyle() {
        // A colour that parses gives white icons and text with a dark status bar style; otherwise
        // dark grey text and icons with light mode. When light mode is not supported, a white
        // status bar with 70 alpha is used instead.
        if (topbarStyle.parseColor()) {
            topbarStyle.pressedColor = Color.WHITE;
            topbarStyle.normalColor = Color.WHITE;
            topbarStyle.colorStateList = ContextCompat.getColorStateList(this,
                    R.color.selector_color_icon_white);
            StatusBarUtils.setLightMode(this, false);
            if (!statusBarTransparent) {
                StatusBarUtils.setColor(this, topbarStyle.parsedColor, 0);
            }
        } else {
            topbarStyle.normalColor = ContextCompat.getColor(this, R.color.textColor_33);
            topbarStyle.pressedColor = ContextCompat.getColor(this, R.color.textColor_84);
            topbarStyle.colorStateList = ContextCompat.getColorStateList(this,
                    R.color.selector_color_icon_black);
            boolean isStatusBarLight = StatusBarUtils.setLightMode(this, true);
            if (!statusBarTransparent) {
                if (isStatusBarLight) {
                    // 这个主题就不需要添加透明背景
                    StatusBarUtils.setColor(this, Color.WHITE, 0);
                } else {
                    StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white), 70);
                }
            }
        }
        topbarLayout.setBackgroundColor(topbarStyle.parsedColor);
        updateStatusBarColor();
        ImageViewCompat.setImageTintMode(backIcon, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(backIcon, topbarStyle.colorStateList);
        backText.setTextColor(topbarStyle.colorStateList);
        titleText.setTextColor(topbarStyle.normalColor);
        subtitleText.setTextColor(topbarStyle.pressedColor);
        tintRightMenu(topbarStyle.colorStateList);
        updateTabColors();
        updateTopbarTagColors();
    }

    public final void updateStatusBarColor() {
        // A plain colour background is copied to the status bar view, darkened by 70 when the
        // status bar is not light and the colour fails the 60 lightness check. Other drawables are
        // copied through newDrawable so the two views do not share one drawable's state.
        Drawable background = topbarLayout.getBackground();
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            if (!statusBarLight && !StatusBarUtils.isLightColor(color, 60)) {
                color = StatusBarUtils.calculateStatusColor(color, 70);
            }
            statusBarView.setBackgroundColor(color);
            return;
        }
        Drawable drawableState = null;
        if (background != null && background.getConstantState() != null) {
            drawableState = background.getConstantState().newDrawable();
        }
        statusBarView.setBackground(drawableState == null ? background : drawableState);
    }

    /**
     * 多 tab 页面：为每个 tab 创建 WebView 并切换显示
     */
    public final void setupTabs(MoreTabsEvent event) {
        // Only events with at least two tabs turn on tabs; the rent title is hidden in every case.
        rentCarTitleLayout.setVisibility(View.GONE);
        if (event == null || event.getData() == null || event.getData().size() < 2) {
            return;
        }
        titleLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        List<MoreTabsEvent.DataEntity> data = event.getData();
        tabLayout.removeAllTabs();
        // On a rebuild, every tab helper except the main one is destroyed, helpers is reset to the
        // main entry, and every content child except the last, which holds the main WebView, is
        // removed.
        if (helpers.size() > 1) {
            int currentIndex = helpers.indexOfKey(webView.getId());
            for (int i = 0; i < helpers.size(); i++) {
                if (i == currentIndex) {
                    continue;
                }
                WebViewHelper helper = helpers.valueAt(i);
                if (helper != null) {
                    destroyWebView(helper.getCordovaWebView(), helper.getWebView());
                }
            }
            helpers.clear();
            helpers.put(webView.getId(), mainHelper);
            contentLayout.removeViews(0, contentLayout.getChildCount() - 1);
        }
        // Tab 0 reuses the main WebView, and tab i > 0 takes webViewIds[i − 1], so this table
        // covers at most seven tabs. The last tab marked active wins; with none marked, tab 0 is
        // selected.
        int[] webViewIds = {R.id.webview_one, R.id.webview_two, R.id.webview_three,
                R.id.webview_four, R.id.webview_five, R.id.webview_six};
        int activeIndex = 0;
        for (int i = 0; i < data.size(); i++) {
            MoreTabsEvent.DataEntity entity = data.get(i);
            if (entity.isActive()) {
                activeIndex = i;
            }
            if (i > 0) {
                createWebViewHelper(webViewIds[i - 1]).setUrl(entity.getUrl()).setIndex(i);
            }
            tabLayout.addTab(tabLayout.newTab().setText(data.get(i).getTitle()));
        }
        // Shows the helper whose index matches the tab and hides the rest. On a switch it resumes
        // the new view, pauses the old one, points appView at the new Cordova view, and loads a
        // tab the first time it is shown.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                KeyboardUtil.hideKeyboard(tabLayout);
                for (int i = 0; i < helpers.size(); i++) {
                    WebViewHelper helper = helpers.valueAt(i);
                    if (tab.getPosition() == helper.getIndex()) {
                        helper.getRootLayout().setVisibility(View.VISIBLE);
                        if (helper.getWebView() != appView.getView()) {
                            helper.getWebView().onResume();
                            ((WebView) appView.getView()).onPause();
                            appView = helper.getCordovaWebView();
                        }
                        if (helper.isNeverLoad()) {
                            helper.load(true);
                        }
                    } else {
                        helper.getRootLayout().setVisibility(View.GONE);
                    }
                }
                // The chat input bar appears only on tab 0 of a chat page.
                messageLayout.setVisibility(tab.getPosition() != 0 || !isChatPage ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.getTabAt(activeIndex).select();
        // The tab strip fades in while the title layout fades out over 1000 ms, then the title
        // becomes INVISIBLE.
        tabLayout.setAlpha(0.0f);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.animate().alpha(1.0f).setDuration(1000).setListener(null);
        titleLayout.animate().alpha(0.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                titleLayout.setVisibility(View.INVISIBLE);
            }
        });
        if (topbarStyle != null) {
            updateTabColors();
        }
    }

    /**
     * Uses white indicators and tab text on a parsed colour, otherwise the default indicator
     * colour and the blue text selector; custom tab views that are TextViews get the same colours.
     */
    public final void updateTabColors() {
        if (topbarStyle == null) {
            return;
        }
        final boolean parseColor = topbarStyle.parseColor();
        if (parseColor) {
            tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        } else {
            tabLayout.setSelectedTabIndicatorColor(TopbarStyle.getDefaultColor());
        }
        ColorStateList tabTextColors = parseColor
                ? ColorStateList.valueOf(Color.WHITE)
                : ContextCompat.getColorStateList(this,
                R.color.selector_color_tabbar_blue);
        tabLayout.setTabTextColors(tabTextColors);
        if (tabLayout.getTabCount() <= 0) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null || tab.getCustomView() == null || !(tab.getCustomView() instanceof TextView)) {
                continue;
            }
            ((TextView) tab.getCustomView()).setTextColor(tabTextColors);
        }
    }

    /**
     * A top bar event forces overlay mode. For the main view it clears the top margin, resets
     * opacity to 1, keeps the event and starts scroll-driven opacity. For another view it pushes
     * content below the full top bar unless the main view already owns an event.
     */
    public final void onTopbarEvent(TopbarEvent topbarEvent) {
        if (topbarEvent == null || topbarEvent.getWebView() == null || topbarEvent.getWebView().getView() == null) {
            return;
        }
        View view = topbarEvent.getWebView().getView();
        onReceivedTitle(topbarEvent.getTitle());
        boolean overlay = topbarOverlay;
        if (!overlay) {
            setTopbarOverlay(true);
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        if (view == this.webView) {
            params.topMargin = 0;
            topbarEvent.setOpacity(1.0f);
            this.topbarEvent = topbarEvent;
            this.topbarAlpha = computeTopbarAlpha(view.getScrollY(), topbarEvent);
            this.webView.setOnScrollChangeListener(this);
            applyCurrentTopbarAlpha();
        } else {
            if (this.topbarEvent == null) {
                params.topMargin = getTopbarHeight();
            }
        }
    }

    /**
     * 根据页面加载状态更新顶部栏透明度
     */
    public final void applyWebViewStart(int state) {
        // Top bar visibility 1 keeps the bar fully transparent. Visibility 2 stays transparent
        // until the finished state 4 with an event, and then follows the scroll position. Any
        // other visibility makes the bar fully opaque.
        int visibility = topbarCombination.visibility;
        float alpha = 0.0f;
        if (visibility == 1) {
            if (state == 4) {
                topbarAlpha = 0.0f;
                applyTopbarAlpha(0.0f);
                if (!hasLoadingBackStyle) {
                    transparentTopbarLayout.setVisibility(View.GONE);
                }
                return;
            }
        } else if (visibility != 2) {
            topbarAlpha = 1.0f;
            applyCurrentTopbarAlpha();
            return;
        }
        if (state == 4 && topbarEvent != null && webView != null) {
            alpha = computeTopbarAlpha(webView.getScrollY(), topbarEvent);
        }
        topbarAlpha = alpha;
        applyCurrentTopbarAlpha();
    }

    @Override
    public void onScrollChange(XSystemWebView webView, int l, int t, int oldL, int oldT) {
        if (topbarEvent == null) {
            return;
        }
        topbarAlpha = computeTopbarAlpha(t, topbarEvent);
        applyCurrentTopbarAlpha();
    }

    /**
     * Maps scroll to opacity between the two thresholds taken from the event, converted to px. For
     * example, at density 2 with getLeftWidth 50 and getHeight 150: jump 100, color 300, so y 200
     * gives (200 − 100) / 200 = 0.5, y ≤ 100 gives 0, and y 400 is clamped to 300, which gives 1,
     * capped at the event's opacity.
     */
    private float computeTopbarAlpha(float y, TopbarEvent topbarEvent) {
        if (topbarEvent == null) {
            return 1.0f;
        }
        float jump = SizeUtils.dp2px(topbarEvent.getLeftWidth());
        float color = SizeUtils.dp2px(topbarEvent.getHeight());
        float total = color - jump;
        if (y <= jump) {
            return 0.0f;
        }
        if (y > color) {
            y = color;
        }
        float alpha = (y - jump) / total;
        if (alpha > topbarEvent.getOpacity()) {
            alpha = topbarEvent.getOpacity();
        }
        return alpha;
    }

    /**
     * JS状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadyStateChanged(WebStatus status) {
        // Only page state for this activity counts; the status is stored on the main helper even
        // when it comes from a tab view.
        if (status.getCordovaWebView() != null && this == status.getActivity()) {
            mainHelper.webStatus = status;
            if (status.isLoading()) {
                return;
            }
            WebView webView = (WebView) status.getCordovaWebView().getView();
            // When loading ends, the page leaves the start-up back style and its loading layer,
            // the main view's progress is completed after 200 ms, and a previous page may be
            // closed.
            hideTopbarForPage(webView);
            hideLoadingView(webView);
            if (webView == this.webView) {
                this.webView.postDelayed(this::triggerProgressComplete, 200);
            }
            finishPreviousPageIfNeeded();
            loadMonitor.onPageInteractive(webView, webView.getUrl());
        }
    }

    /**
     * Feeds 100 % through the main chrome client, so completion goes through the same fade-out and
     * top bar logic as real progress.
     */
    public final void triggerProgressComplete() {
        mainHelper.getWebChromeClient().onProgressChanged(mainHelper.getWebView(), 100);
    }

    /**
     * Safe to call from any thread; the title update is moved to the UI thread.
     */
    public void onReceivedTitle(String title) {
        runOnUiThread(() -> updateTitle(title));
    }

    /**
     * While the error page is shown, the title and subtitle are cleared. A title view tagged as
     * custom keeps its own text; otherwise the page title replaces it, and an empty title leaves
     * the old text.
     */
    public final void updateTitle(String title) {
        if (tabLayout.getVisibility() != View.VISIBLE && rentCarTitleLayout.getVisibility() != View.VISIBLE) {
            titleLayout.setVisibility(View.VISIBLE);
        }
        if (errorPage.getVisibility() == View.VISIBLE) {
            this.pageTitle = "";
            titleText.setText("");
            subtitleText.setText(pageTitle);
            subtitleText.setVisibility(View.GONE);
            return;
        }
        Boolean custom = (Boolean) titleText.getTag(this.titleText.getId());
        if (custom != null && custom) {
            this.pageTitle = titleText.getText().toString();
            subtitleText.setVisibility(TextUtils.isEmpty(subtitleText.getText()) ? View.GONE : View.VISIBLE);
        } else {
            this.pageTitle = title;
            subtitleText.setVisibility(View.GONE);
            subtitleText.setText("");
        }
        if (!TextUtils.isEmpty(pageTitle)) {
            titleText.setText(pageTitle);
        }
    }

    /**
     * Hides the title layout during loading, unless tabs or the rent title take its place.
     */
    public void showLoadingView() {
        if (tabLayout.getVisibility() != View.VISIBLE && rentCarTitleLayout.getVisibility() != View.VISIBLE) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the file chooser only if it was created; it is expected to ignore request
        // codes that are not its own.
        if (fileChooserFacade != null) {
            fileChooserFacade.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Created eagerly here so its state is saved even when no chooser was opened.
        final FileChooserFacade facade = getFileChooserFacade();
        facade.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            FileChooserFacade facade = getFileChooserFacade();
            int type = FileChooserFacade.readPendingType(savedInstanceState);
            // Pending type 1 is a multi-picture pick; a fresh listener bound to this new instance
            // is attached before the state is restored.
            if (type == 1) {
                facade.setMultiPictureListener(createMultiPictureListener());
            }
            facade.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_transparent:
            case R.id.tv_back:
                KeyboardUtil.hideKeyboard(v);
                // URLs marked to ignore history finish the page directly; others go through the
                // full onBackPressed chain.
                if (AppUrlUtils.backToPreviousPageIgnoreHistory(url)) {
                    finish();
                } else {
                    onBackPressed();
                }

                break;
            case R.id.iv_topbar_right:
            case R.id.iv_topbar_right_transparent:
                if (rightTopBarPresenter == null) {
                    rightTopBarPresenter = new RightTopBarPresenter(this);
                }
                // The menu uses the base URL and the menu JSON from the WebView tag or from
                // TopbarPlugin.
                rightTopBarPresenter.setBaseUrl(url)
                        .setMenuJson(getTopbarRightTag())
                        .show(v);
                break;
            case R.id.send_emoji_audio:
                updateVoiceSwitch(audioCheck, false);
                break;
            case R.id.submit_btn:
                // More than one part after splitting means answering a mention. With
                // group_referSomeone the text is sent as a message that @-mentions the user.
                // Otherwise it is sent as an answer with the question_id, and the mention image is
                // put back so the user can keep answering. Plain text is sent as a question or a
                // text message, escaped for JS.
                try {
                    String trim = sendEditText.getText().toString().trim();
                    String[] pList = trim.split(DIV_FLAGG);
                    int length = pList.length;
                    if (length > 1) {
                        //回答问题
                        String answerUserQuestion = (String) cordovaInterface.getPluginObject("answerUserQuestion");
                        if (TextUtils.isEmpty(answerUserQuestion)) {
                            LogUtils.error("回答问题用户jsonString为空");
                            return;
                        }
                        boolean refer = (boolean) cordovaInterface.getPluginObject("group_referSomeone");
                        JSONObject atsItem = new JSONObject(answerUserQuestion);
                        String nickname = atsItem.getString("username");
                        if (refer) {
                            String urlJsStr = "window.GroupChat.sendMessage('" + "text" + "','" + AppUtils.escapeJsString(pList[1]) + "',{at:[" + answerUserQuestion + "]})";
                            JSUtils.loadJavascript(this.getWebView(), "window.GroupChat", urlJsStr);

                            sendEditText.setText("");
                        } else {
                            String question_id = atsItem.getString("question_id");
                            JSONObject option = new JSONObject();
                            option.put("question_id", question_id);
                            option.put("content", pList[1]);
                            String urlJsStr =
                                    "window.GroupChat.sendMessage('" + "answer" + "'," + option + ")";
                            JSUtils.loadJavascript(this.getWebView(), "window.GroupChat", urlJsStr);

                            sendEditText.setText("");
                            SpannableString spannableString = new SpannableString(AT_COMPL_FLAGG + DIV_FLAGG);
                            BitmapDrawable drawable = createMentionDrawable(sendEditText.getContext(), nickname + "");
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                            MyClickableImageSpan span = new MyClickableImageSpan(drawable, 0);
                            spannableString.setSpan(span, 0, spannableString.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sendEditText.setMovementMethod(ClickableMovementMethod.getInstance());
                            sendEditText.setText(spannableString);
                            sendEditText.append(" ");
                        }
                        sendEditText.setFocusableInTouchMode(true);
                        sendEditText.setFocusable(true);

                        int index = sendEditText.getText().toString().length();
                        sendEditText.setSelection(index);
                        KeyboardUtil.showKeyboard(sendEditText);
                    } else if (isQuestionText(BrowserActivity.this, trim)) {
                        JSONObject option = new JSONObject();
                        option.put("content", trim);
                        String urlJsStr =
                                "window.GroupChat.sendMessage('" + "question" + "'," + option + ")";
                        JSUtils.loadJavascript(this.getWebView(), "window.GroupChat", urlJsStr);
                    } else {
                        String urlJsStr =
                                "window.GroupChat.sendMessage('" + "text" + "','" + AppUtils.escapeJsString(trim) + "')";
                        JSUtils.loadJavascript(this.getWebView(), "window.GroupChat", urlJsStr);
                    }
                    // Only plain messages clear the input here; the answer branch has already
                    // reset it.
                    if (length == 1) {
                        sendEditText.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                focusInputBox();

                break;
            default:
                break;
        }
    }

    /**
     * 生成 @某人 的图片，用于输入框中的提及标记
     */
    public final BitmapDrawable createMentionDrawable(Context context, String nickname) {
        // Renders the mention layout off screen at its natural size and returns a copy of its
        // drawing cache as a drawable for an ImageSpan.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_send_message_dele, null);
        ((EmojiconTextView) view.findViewById(R.id.text)).setText("@" + nickname);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = view.getDrawingCache().copy(config, true);
        view.destroyDrawingCache();
        return new BitmapDrawable(context.getResources(), cacheBitmap);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (emojicon != null) {
            // One fixed emoji value acts as a backspace key; any other emoji is inserted at the
            // cursor.
            if (emojicon.getEmoji().equals(Character.toString('\u09d5'))) {
                EmojiconsFragment.backspace(sendEditText);
            } else {
                EmojiconsFragment.input(sendEditText, emojicon);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a URL in the extras the activity closes before any layout is set.
        if (!readIntentExtras()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_browser);
        // Status bar setup must come before initView, because updateStatusBarColor reads
        // statusBarLight.
        this.statusBarLight = AppUtils.setupStatusBar(this);
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        initView();
        bindViewModel();
    }

    /**
     * PARAM_URL wins; the "url" and "name" extras are the fallback and also supply the initial
     * title. Returns false for missing extras or an empty URL.
     */
    public boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        url = extras.getString(PARAM_URL);
        if (TextUtils.isEmpty(url)) {
            url = extras.getString("url");
            pageTitle = extras.getString("name");
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        refreshOnResume = AppUrlUtils.shouldRefreshOnResume(url);
        if (AppUrlUtils.shouldRemovePreviousPage(url)) {
            pageRemoveMode = 1;
        }
        return true;
    }

    /**
     * @see #pageRemoveMode
     */
    public final boolean finishPreviousPageIfNeeded() {
        // Mode -1 does nothing. Mode 0 checks the loaded URL and falls through only if it asks for
        // removal. Mode 1, set from the intent URL, falls through directly. Each case first sets
        // the mode to -1, so removal happens at most once. Then the activity ZZCApplication
        // returns for index -1 is finished, unless it is null or a home activity.
        switch (pageRemoveMode) {
            case -1:
                break;
            case 0:
                if (AppUrlUtils.shouldRemovePreviousPage(webView.getUrl())) {
                    pageRemoveMode = -1;
                } else {
                    pageRemoveMode = -1;
                    break;
                }
            case 1:
                pageRemoveMode = -1;
            default:
                Activity top =
                        ZZCApplication.getInstance().getActivityFromTop(-1);
                if (top == null || HomeIntentUtils.isHomeActivity(top)) {
                    break;
                }
                top.finish();
                return true;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents from the go-back plugin are ignored; otherwise the new URL opens as a pushed
        // page instead of replacing this one.
        if (intent != null && !intent.getBooleanExtra("isFromeGoBackPagePlugin", false)) {
            String newUrl = intent.getStringExtra(PARAM_URL);
            if (TextUtils.isEmpty(newUrl)) {
                newUrl = intent.getStringExtra("url");
            }
            if (!TextUtils.isEmpty(newUrl)) {
                onNewPage(newUrl);
            }
        }
    }

    @Override
    public void finish() {
        // Result code 1011 is set before finishing; the exit animation is played after
        // super.finish.
        setResult(1011);
        super.finish();
        DisplayAnimUtils.playExitAnim(this);
    }

    @Override
    public void onPageResume(boolean multitasking) {
        // Real resumes (not multitasking) notify the page. Once the main page has loaded they may
        // reload it and redraw it on the next frame.
        super.onPageResume(multitasking);
        if (!multitasking) {
            onVisibilityChanged(true);
            if (refreshOnResume && isBackIntercepted()) {
                reloadWebViewHelper();
            }
            resumeLoadIfVisible();
        }
    }

    /**
     * Pending redraw task; kept so a newer request, or onDestroy, can remove it first.
     */
    public Runnable drawAgainHandler;

    public final void resumeLoadIfVisible() {
        final XSystemWebView wv = this.webView;
        // Only a visible, attached and laid-out main view with a finished page gets the forced
        // invalidate, layout and focus.
        if (wv == null || !wv.isAttachedToWindow() || !wv.isShown() || wv.getWidth() <= 0 || wv.getHeight() <= 0) {
            return;
        }
        if (isBackIntercepted()) {
            if (drawAgainHandler != null) {
                wv.removeCallbacks(drawAgainHandler);
            }
            drawAgainHandler = new Runnable() {
                @Override
                public void run() {
                    wv.invalidate();
                    wv.requestLayout();
                    wv.requestFocus();
                }
            };
            wv.postOnAnimation(drawAgainHandler);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, String title) {
        // A start without a title hides the title layout while loading; a title given at start is
        // shown at once.
        if (TextUtils.isEmpty(title)) {
            showLoadingView();
        } else {
            onReceivedTitle(title);
        }
        // View.GONE is non-zero, so this clears the error page rather than showing it.
        setErrorState(view, View.GONE);
        loadMonitor.onPageStarted(view, url);
    }

    /**
     * 注入本地方法到H5
     */
    @Override
    public void addNativeBridge(WebView webView, Object jsInterface) {
        // Adds the Cordova bridge and then this activity's JS interface methods.
        super.addNativeBridge(webView, jsInterface);
        BrowserJavascriptImpl.register(webView, this);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A finished load without error shows the view and clears the error page. Translation
        // pages get injected JS, and a view that is not the current appView is paused right after
        // loading.
        hideTopbarForPage(view);
        WebViewHelper helper = helpers.get(view.getId());
        if (helper != null && !helper.isError()) {
            view.setVisibility(View.VISIBLE);
            setErrorState(view, View.GONE);
            loadMonitor.onPageInteractive(view, url);
        }
        if (com.zentaFen.util.AppUrlUtils.isTranslationArg(this.url) && helper != null) {
            helper.injectTranslateJs();
        }
        onReceivedTitle(pageTitle);
        View curView = appView.getView();
        if (view != curView) {
            view.onPause();
        }
        // Lets the loader queue start its next WebView once this one is done.
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    public final void hideTopbarForPage(WebView webView) {
        // One-shot: it runs only for the main view while the start-up back style is active, then
        // restores buttons and bar opacity and redraws the right icon.
        if (!hasLoadingBackStyle || webView != this.webView) {
            return;
        }
        hasLoadingBackStyle = false;
        restoreTopbarVisibility();
        updateBackButtons();
        applyWebViewStart(4);
        refreshRightIcons();
    }

    public final void hideTopbarButtons() {
        // The visibilities from before the first hide are saved once, then both back buttons and
        // both right menus are set to GONE.
        if (!rightTopBarSaved) {
            savedRightVisibility = rightTopBarLayout == null ? View.VISIBLE : rightTopBarLayout.getVisibility();
            View transparentBox = findViewById(R.id.vg_topbar_right_transparent);
            savedTransparentRightVisibility = transparentBox == null ? View.VISIBLE : transparentBox.getVisibility();
            rightTopBarSaved = true;
        }
        if (backIcon != null) {
            backIcon.setVisibility(View.GONE);
        }
        if (backIconTransparent != null) {
            backIconTransparent.setVisibility(View.GONE);
        }
        if (rightTopBarLayout != null) {
            rightTopBarLayout.setVisibility(View.GONE);
        }
        View transBox = findViewById(R.id.vg_topbar_right_transparent);
        if (transBox != null) {
            transBox.setVisibility(View.GONE);
        }
    }

    public final void restoreTopbarVisibility() {
        // Nothing is restored unless a hide was saved. With top bar visibility 1 the saved state
        // is dropped; otherwise only views still GONE get back their saved visibility, and the
        // right menu stays INVISIBLE until initialization has finished.
        if (!rightTopBarSaved) {
            return;
        }
        if (topbarCombination != null && topbarCombination.visibility == 1) {
            rightTopBarSaved = false;
            return;
        }
        if (rightTopBarLayout != null && rightTopBarLayout.getVisibility() == View.GONE) {
            if (ZZCInitializer.isFullyInitialized()) {
                rightTopBarLayout.setVisibility(savedRightVisibility);
            } else {
                rightTopBarLayout.setVisibility(View.INVISIBLE);
            }
        }
        View transBox = findViewById(R.id.vg_topbar_right_transparent);
        if (transBox != null && transBox.getVisibility() == View.GONE) {
            transBox.setVisibility(savedTransparentRightVisibility);
        }
        rightTopBarSaved = false;
    }

    public boolean isInitialLoadingBackStyleHidden() {
        return hasLoadingBackStyle && loadingBackStyle == LoadingBackStyle.HIDDEN;
    }

    public void enforceInitialLoadingTopbarVisibility() {
        if (isInitialLoadingBackStyleHidden()) {
            hideTopbarButtons();
        }
    }

    @Override
    public void closePage() {
        finish();
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // A web popup over the page takes the back key first.
        if (AlertWebHandler.handleBackPress(this)) {
            return;
        }
        // Back order: web alert, open chat panel, popup, JS listener for this URL, ignore-history
        // URLs, the canGoBack lock, then page history, and finally the default finish.
        View chatLay = panelLayout;
        int visibility = chatLay != null ? chatLay.getVisibility() : View.GONE;
        if (isChatUrl() && visibility == View.VISIBLE) {
            panelLayout.setVisibility(View.GONE);
            emojiCheck.setChecked(false);
            chooseCheck.setChecked(false);
            return;
        }
        if (webView != null) {
            if (destroyPopupWindow()) {
                return;
            }
            if (backInterceptors != null && !backInterceptors.isEmpty()) {
                GoPageEvent event = backInterceptors.get(webView.getUrl());
                if (event != null && event.getPlugin().onBackPressed()) {
                    return;
                }
            }

            // 后退的时候，忽略历史，直接到上一页
            if (AppUrlUtils.backToPreviousPageIgnoreHistory(url)) {
                super.onBackPressed();
                return;
            }

            // 页面禁止回退
            if (!canGoBack) {
                return;
            }

            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            // Walks back through the history and skips entries that are not network URLs and
            // WeChat H5 pay pages. For example, from index 5, with entry 4 a pay page and entry 3
            // https, it calls goBackOrForward(-2).
            for (int i = -1; webView.canGoBackOrForward(i); i--) {
                String historyUrl =
                        webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + i).getUrl();
                if (URLUtil.isNetworkUrl(historyUrl) && !WXH5PayHandler.isWXH5Pay(historyUrl)) {
                    webView.goBackOrForward(i);
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Chat pages are told to wake only after the main page has loaded, so window.GroupChat can
        // exist.
        if (isChatPage && isBackIntercepted()) {
            JSUtils.loadJavascript(webView, "window.GroupChat", "window.GroupChat.active()");
        }
    }

    @Override
    public void onStop() {
        // On stop, the page is told about visibility, and a loaded chat page is put to sleep and
        // its audio player stopped.
        super.onStop();
        onVisibilityChanged(false);
        if (isBackIntercepted() && isChatPage) {
            JSUtils.loadJavascript(webView, "window.GroupChat", "window.GroupChat.sleep()");
            JSUtils.loadJavascript(webView, "window.GroupChat", "window.GroupChat.stopAudioPlayer",
                    "window.GroupChat.stopAudioPlayer();");
        }
    }

    public void onVisibilityChanged(boolean visibility) {
        // Sends the application's current appState to the VisibilityChangedPlugin of the active
        // Cordova view, if that view has the plugin.
        VisibilityChangedPlugin plugin = BasePlugin.getInstance(appView, VisibilityChangedPlugin.class);
        if (plugin == null) {
            return;
        }
        plugin.onVisibilityChanged(new VisibilityEvent(ZZCApplication.getInstance().appState, null));
    }

    @Override
    public Object onMessage(String id, Object data) {

        // When the page defines the more items after the panel already exists, the panel is
        // refreshed on the UI thread; the data is returned to the sender either way.
        if ("chat_setupMoreItems".equals(id)) {
            if (moreItemsRecycler.getAdapter() != null) {
                runOnUiThread(() -> setupMoreItems((List) data));
            }
            return data;
        }
        return super.onMessage(id, data);
    }

    public final void updateVoiceSwitch(View view, boolean forcePushVoice) {
        updateInputMode(view, forcePushVoice, false);
    }

    /**
     * 切换语音、表情、更多面板的输入模式
     *
     * @param clickedView     被点击的开关
     * @param forcePushVoice  为 true 时不弹出键盘
     * @param keyboardVisible 键盘是否正在显示
     */
    public final void updateInputMode(View clickedView, boolean forcePushVoice, boolean keyboardVisible) {
        // A visible keyboard clears every panel toggle. The audio toggle switches between
        // recording, after RECORD_AUDIO permission, and text input, and saves the mode per chat.
        // The emoji and more toggles show their panel. Any clicked view other than the audio
        // toggle brings text input back.
        if (keyboardVisible) {
            emojiCheck.setChecked(false);
            chooseCheck.setChecked(false);
            audioCheck.setChecked(false);
            focusInputBox();
            return;
        }
        if (audioCheck == clickedView) { // 是否显示声音
            if (audioCheck.isChecked()) {
                // A denied permission unchecks the audio toggle and shows a hint; a granted one
                // swaps the input for the hold-to-talk view and saves "recordAudio" for this chat.
                ZPermission.create(this).setPermissions("android.permission.RECORD_AUDIO").setGrantedCallback(perm -> {
                    KeyboardUtil.hideKeyboard(sendEditText);
                    panelLayout.setVisibility(View.GONE);
                    chooseCheck.setVisibility(View.VISIBLE);
                    SPUtils.putString(chatId, "recordAudio");
                    sendEditText.setVisibility(View.INVISIBLE);
                    audioView.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.INVISIBLE);
                    focusInputBox();
                }).setDeniedCallback((deny, always) -> {
                    audioCheck.setChecked(false);
                    ToastUtils.showShortRes(R.string.voip_dialog_message);
                }).execute();
            } else {
                sendEditText.setVisibility(View.VISIBLE);
                sendEditText.requestFocus();
                audioView.setVisibility(View.INVISIBLE);
                chooseCheck.setVisibility(View.VISIBLE);
                if (!forcePushVoice) {
                    KeyboardUtil.showKeyboard(sendEditText);
                }
                String trim = sendEditText.getText().toString();
                updateSubmitIconVisibility(trim);
                SPUtils.putString(chatId, "sendText");
            }
            emojiCheck.setChecked(false);
            chooseCheck.setChecked(false);
            return;
        }
        if (clickedView != null && emojiCheck == clickedView) {
            if (emojiCheck.isChecked()) {
                findViewById(R.id.emojicons).setVisibility(View.VISIBLE);
                findViewById(R.id.moreItemsRv).setVisibility(View.INVISIBLE);
                focusInputBox();
            }
        } else {
            if (clickedView != null && chooseCheck == clickedView && chooseCheck.isChecked()) {
                findViewById(R.id.emojicons).setVisibility(View.INVISIBLE);
                findViewById(R.id.moreItemsRv).setVisibility(View.VISIBLE);
                if (moreItemsRecycler.getAdapter() == null) {
                    setupMoreItems(null);
                }
                focusInputBox();
            }
        }
        if (clickedView != null) {
            sendEditText.setVisibility(View.VISIBLE);
            sendEditText.requestFocus();
            audioView.setVisibility(View.INVISIBLE);
            audioCheck.setChecked(false);
        }
    }

    /**
     * 输入更多
     */
    public final void setupMoreItems(List<InputMoreItem> items) {
        // Empty input falls back to the list from the chat_setupMoreItems plugin object, or to
        // photo and camera. Items without an id are removed, and known ids get their icon and a
        // default name.
        if (items == null || items.isEmpty()) {
            final Object defineMoreItems = cordovaInterface.getPluginObject("chat_setupMoreItems");
            if (defineMoreItems instanceof List) {
                items = (List<InputMoreItem>) defineMoreItems;
            } else {
                // Default more Items
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.add(new InputMoreItem("photo"));
                items.add(new InputMoreItem("camera"));
            }
        }
        // 补充图标和文字
        for (Iterator<InputMoreItem> it = items.iterator(); it.hasNext(); ) {
            InputMoreItem item = it.next();
            if (item == null || TextUtils.isEmpty(item.itemId)) {
                it.remove();
                continue;
            }
            switch (item.itemId) {
                case "camera":
                    item.drawableId = R.drawable.ic_camera;
                    if (TextUtils.isEmpty(item.name)) {
                        item.name = getString(R.string.camera);
                    }
                    break;
                case "photo":
                    item.drawableId = R.drawable.ic_photo;
                    if (TextUtils.isEmpty(item.name)) {
                        item.name = getString(R.string.photo);
                    }
                    break;
                default:
                    break;
            }
        }
        final RecyclerView.Adapter original = moreItemsRecycler.getAdapter();
        if (original instanceof TalentSupportAdapter) {
            TalentSupportAdapter adapter = (TalentSupportAdapter) original;
            adapter.setData(items);
            return;
        }
        // Four columns of 50 dp with equal side padding. For example, a width of 1080 px at 3×
        // density gives (1080 − 600) / 10 = 48 px on each side.
        int space = (ScreenUtils.getDisplayMetrics().widthPixels - SizeUtils.dp2px(50) * 4) / 10;
        moreItemsRecycler.setPadding(space, 0, space, 0);
        moreItemsRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.setOnItemClickListener((view, info) -> onMoreItemClicked(view, info));
        moreItemsRecycler.setAdapter(adapter);
        // 注册点击事件和关联holder
        adapter.registerHolder(InputMoreItemHolder.class);
        adapter.setData(items);
    }

    /**
     * 照相/图片点击信息
     *
     * @see InputMoreItemHolder
     */
    public final void onMoreItemClicked(View view, TalentHolderInfo info) {
        // Camera takes one picture, photo opens a multi-picker, and any other id is sent to the
        // page as a message type.
        InputMoreItem item = (InputMoreItem) info.data;
        switch (item.itemId) {
            case "camera":
                getFileChooserFacade().getPictureChooser().getPicture(0, this::onPictureTaken);
                break;
            case "photo":
                getFileChooserFacade().pickMultiplePictures(createMultiPictureListener());
                break;
            default:
                JSUtils.loadJavascript(this.getWebView(), "window.GroupChat", "window.GroupChat.sendMessage('" + item.itemId + "')");
                break;
        }
    }

    /**
     * Only the URI matters; a null URI, whether from cancel or failure, sends nothing.
     */
    public final void onPictureTaken(boolean cancel, Uri uri) {
        if (uri == null) {
            return;
        }
        ArrayList<Uri> list = new ArrayList<>();
        list.add(uri);
        onPicturesSelected(list);
    }

    public final void onPicturesSelected(List<Uri> pickedUris) {
        if (pickedUris == null || pickedUris.isEmpty()) {
            return;
        }
        // Copying the picked content to files reads storage, so it runs off the UI thread.
        ThreadManager.runOnBackground(() -> materializePictures(pickedUris));
    }

    /**
     * Copies picked images into local files; the copied paths are kept for cleanup and the display
     * paths go to compression. A read failure shows a toast on the UI thread.
     */
    public final void materializePictures(List<Uri> pickedUris) {
        try {
            PickedMediaFileStore.MaterializeResult result = PickedMediaFileStore.materialize(this, pickedUris,
                    PickedMediaFileStore.MediaKind.IMAGE);
            List<String> uris = new ArrayList<>(result.getCopiedPaths());
            List<String> paths = result.getPaths();
            runOnUiThread(() -> onPicturesMaterialized(uris, paths));
        } catch (IOException | RuntimeException ignored) {
            runOnUiThread(() -> ToastUtils.showShortRes(R.string.order_photo_pick_read_failed));
        }
    }

    public final void onPicturesMaterialized(List<String> copiedPaths, List<String> displayPaths) {
        // If the activity is finishing, the copies are deleted right away because nothing will
        // send them.
        if (isFinishing() || isDestroyed()) {
            PickedMediaFileStore.deletePaths(this, copiedPaths, PickedMediaFileStore.MediaKind.IMAGE);
            return;
        }
        pendingPictures = copiedPaths;
        pickImagesForSend(displayPaths);
    }

    /**
     * Wraps each path as an ImageInfo that asks for base64, compresses them asynchronously, and
     * then sends each image to the page as JSON. It uses answer_image with the question_id when
     * the input holds an answer after a mention, and image otherwise.
     */
    public final void pickImagesForSend(List<String> images) {
        if (images != null && !images.isEmpty()) {
            if (pickedImages == null) {
                pickedImages = new ArrayList<>();
            } else {
                pickedImages.clear();
            }
            for (int i = 0; i < images.size(); i++) {
                ImageInfo info = new ImageInfo();
                info.setSrcPath(images.get(i));
                info.setNeedBase64(true);
                pickedImages.add(info);
            }
            //图片压缩耗时，异步执行
            ImageCompressExecutor executor = ImageCompressExecutor.getInstance();
            executor.compressImages(this, pickedImages, new Runnable() {
                @Override
                public void run() {
                    // Temporary copies are cleaned up before sending, keeping each compressed
                    // destination file or, failing that, its source path.
                    sendPendingPictures(BrowserActivity.this);
                    String trim = getInputField(BrowserActivity.this).getText().toString();
                    boolean sendAnswer = false;
                    String answerId = null;
                    String[] splits = trim.split(DIV_FLAGG);
                    if (splits.length > 1) {
                        //回答问题
                        String answerUserQuestion = (String) cordovaInterface.getPluginObject("answerUserQuestion");
                        try {
                            JSONObject atsItem = new JSONObject(answerUserQuestion);
                            answerId = atsItem.getString("question_id");
                            sendAnswer = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = 0; i < pickedImages.size(); i++) {
                        ImageInfo info = pickedImages.get(i);

                        try {
                            final JsonObject jo = (JsonObject) new Gson().toJsonTree(info);
                            if (sendAnswer) {
                                jo.addProperty("question_id", answerId);
                                String url2JsStr = "window.GroupChat.sendMessage('answer_image','" + jo + "')";
                                JSUtils.loadJavascript(BrowserActivity.this.webView, "window.GroupChat", url2JsStr);
                            } else {
                                String urlJsStr = "window.GroupChat.sendMessage('image','" + jo.toString() + "')";
                                JSUtils.loadJavascript(BrowserActivity.this.webView, "window.GroupChat", urlJsStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes the copies from the last pick except files still referenced by pickedImages; the
     * list is cleared first so this runs once per pick.
     */
    public final void sendPickedPictures() {
        List<String> copiedPaths = pendingPictures;
        pendingPictures = null;
        if (copiedPaths == null || copiedPaths.isEmpty()) {
            return;
        }
        List<String> keepPaths = new ArrayList<>();
        if (pickedImages != null) {
            for (ImageInfo info : pickedImages) {
                if (info == null) {
                    continue;
                }
                String destPath = info.getDestPath();
                if (destPath != null && !destPath.isEmpty() && new File(destPath).exists()) {
                    keepPaths.add(destPath);
                } else if (info.getSrcPath() != null) {
                    keepPaths.add(info.getSrcPath());
                }
            }
        }
        PickedMediaFileStore.deletePathsExcept(this, copiedPaths, keepPaths, PickedMediaFileStore.MediaKind.IMAGE);
    }

    public final void discardPickedPictures() {
        // Drops every copy from the last pick; used on destroy, when nothing more will be sent.
        List<String> copiedPaths = pendingPictures;
        pendingPictures = null;
        PickedMediaFileStore.deletePaths(this, copiedPaths, PickedMediaFileStore.MediaKind.IMAGE);
    }

    /**
     * 发送位置：未开启定位时先提示
     */
    public final void openSendLocation() {
        // With GPS off, a guide dialog offers settings or continuing anyway; both paths are passed
        // as callbacks.
        if (!GPSUtils.isGpsEnabled()) {
            LocationUtils.showGuideDialog(this,
                    getString(R.string.city_location_permission_warning_message),
                    this::openLocationSettings, this::startSendLocation);
            return;
        }
        startSendLocation();
    }

    public final void openLocationSettings() {
        LocationUtils.openLocationSettings(this, null);
    }

    public final void startSendLocation() {
        // The page URL goes along as a flag so the chosen location comes back only to this page.
        startActivity(SendLocationActivity.getIntent(this, url));
        DisplayAnimUtils.playEnterAnim(this);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Downloads are handed to whichever app handles the URL through ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Tears down the dialog, pending redraw, every WebView helper with its queue entry and console
     * errors, the progress animation, picked copies and the chooser, all before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (this.webView != null && this.drawAgainHandler != null) {
            this.webView.removeCallbacks(drawAgainHandler);
            this.drawAgainHandler = null;
        }
        for (int i = 0; i < helpers.size(); i++) {
            WebViewHelper helper = helpers.valueAt(i);
            if (helper != null) {
                helper.getWebChromeClient().getConsoleErrors().clear();
                destroyWebView(helper.getCordovaWebView(), helper.getWebView());
                WebViewLoaderQueue.getInstance().remove(helper);
            }
        }
        helpers.clear();
        cancelProgressAnimator();
        discardPickedPictures();
        if (fileChooserFacade != null) {
            fileChooserFacade.release();
        }
        super.onDestroy();
    }

    /**
     * Remembers the layout padding as the base and applies insets. Adding the listener after
     * removing it keeps exactly one registration, and posting lets the first inset apply after
     * layout.
     */
    public final void initMessageLayout() {
        if (messageLayout == null) {
            return;
        }
        messageBottomPadding = messageLayout.getPaddingBottom();
        SystemBarInsetsUtils.applyBottomPaddingInsets(messageLayout, messageBottomPadding);
        messageLayout.removeOnLayoutChangeListener(layoutChangeListener);
        messageLayout.addOnLayoutChangeListener(layoutChangeListener);
        messageLayout.post(this::applyMessageBottomInset);
    }

    /**
     * Initialized at construction, so the listener exists before initView registers it.
     */
    public final View.OnLayoutChangeListener layoutChangeListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

    /**
     * Blank text, or text ending with the separator, shows the picture toggle instead of submit.
     * For example, "hi" shows submit, while "" or "M<flagg;>" shows the toggle.
     */
    public final void updateSubmitIconVisibility(String value) {
        if (value.trim().length() > 0) {
            if (value.trim().endsWith(DIV_FLAGG)) {
                chooseCheck.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
            } else {
                chooseCheck.setVisibility(View.INVISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }
        } else {
            chooseCheck.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 按下开始录音
     */
    @Override
    public void onTouchStart(View view) {
        // Recording errors are printed and leave the UI in its talking state.
        try {
            startVoiceRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 松开手指
     */
    @Override
    public void onTouchStop(View view) {
        // Release marks the take as wanted before stopping, so the encoder callback sends it.
        audioCancelled = false;
        if (recorder != null) {
            recorder.stop();
        }
        audioView.setText("按住说话");
        audioStatusLayout.setVisibility(View.GONE);
    }

    /**
     * Resets the UI to the talking state first. A second press within 1000 ms stops there;
     * otherwise it records to one fixed MP3 file in the app root directory, which each take
     * overwrites.
     */
    public final void startVoiceRecording() {
        sendEditText.setText("");
        audioCancelled = true;
        talkingImage.getDrawable().setLevel(1);
        talkingCancelText.setVisibility(View.GONE);
        talkingText.setVisibility(View.VISIBLE);
        talkingText.setText("手指上滑，取消发送");
        audioView.setText("松开结束");
        if (DateUtils.currentTimeMillis() - lastRecordTime <= 1000) {
            lastRecordTime = DateUtils.currentTimeMillis();
            return;
        }
        lastRecordTime = DateUtils.currentTimeMillis();
        File path = AppDirUtils.getRootDir();
        if (!path.exists()) {
            path.mkdirs();
        }
        final File audioFile = new File(path, "drivingClubAudio" + ".mp3");

        recorder = new MP3Recorder(audioFile);
        recorder.setDataEncodeListener(new DataEncodeListener() {
            @Override
            public void onStart() {
                // Sends only a take that was not cancelled: the file is read whole, base64-encoded
                // without line breaks, and its duration measured with MediaPlayer.
                if (!audioCancelled) {
                    JSONObject json = new JSONObject();
                    try {
                        FileInputStream inputStream = new FileInputStream(audioFile);
                        // 读取文件.
                        byte[] byt = new byte[(int) audioFile.length()];
                        inputStream.read(byt);
                        inputStream.close();
                        byte[] encode = Base64.encode(byt, Base64.DEFAULT);
                        // 去除 base64 编码结果中的换行
                        String base64Amr = new String(encode).replace("\n", "");
                        MediaPlayer player = MediaPlayer.create(BrowserActivity.this, Uri.fromFile(audioFile));
                        int duration = player == null ? 0 : player.getDuration();
                        if (player != null) {
                            player.release();
                        }
                        // 录音时长不足 500ms 视为过短
                        if (duration < 500) {
                            runOnUiThread(this::showTooShortHint);
                            // Hides the too-short hint 500 ms later, through the UI thread.
                            talkingText.postDelayed(this::hideAudioLayoutDelayed, 500);
                            return;
                        }

                        json.put("duration", duration);
                        json.put("source", base64Amr);
                        json.put("type", "mp3");
                        json.put("imei", MUIDUtils.getMuid());
                        // The JSON carries the duration, base64 source, type mp3 and the device
                        // id, and is sent on the UI thread.
                        runOnUiThread(() -> sendAudio(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             *
             * @param json 要发送的声音的全部信息
             */
            private void sendAudio(JSONObject json) {
                String urlJsStr = "window.GroupChat.sendMessage('" + "audio" + "','" + json + "');";
                JSUtils.loadJavascript(BrowserActivity.this.getWebView(), "window.GroupChat", urlJsStr);
            }

            private void showTooShortHint() {
                audioStatusLayout.setVisibility(View.VISIBLE);
                talkingImage.getDrawable().setLevel(1);
                talkingCancelText.setVisibility(View.GONE);
                talkingText.setText("按键时间太短");
                talkingText.setVisibility(View.VISIBLE);
            }

            private void hideAudioLayoutDelayed() {
                runOnUiThread(this::hideAudioLayout);
            }

            private void hideAudioLayout() {
                audioStatusLayout.setVisibility(View.GONE);
            }

            @Override
            public void onDataEncoded(int volume) {
                // Splits the maximum volume into five bands, one-based. For example, with a
                // maximum of 1000, volume 450 gives 450 / 200 + 1 = 3.
                final int level = volume /
                        (recorder.getMaxVolume() / 5) + 1;
                runOnUiThread(() -> updateVolumeLevel(level));
                LogUtils.debugWithArgs("Audio.volume", volume);
            }

            private void updateVolumeLevel(int level) {
                if (talkingText.getVisibility() == View.VISIBLE) {
                    talkingImage.getDrawable().setLevel(level);
                }
            }
        });
        try {
            recorder.start();
            audioStatusLayout.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上滑取消录音
     */
    @Override
    public void onTouchCancel(View view) {
        // Cancel marks the take as unwanted before stopping, so the encoder callback discards it.
        audioCancelled = true;
        if (recorder != null) {
            recorder.stop();
        }
        audioView.setText("按住说话");
        audioStatusLayout.setVisibility(View.GONE);
    }

    @Override
    public void onMoveInside(View view) {
        // Back inside the button: restores the slide-up-to-cancel hint and resets the level.
        talkingImage.getDrawable().setLevel(1);
        talkingCancelText.setVisibility(View.GONE);
        talkingText.setText("手指上滑，取消发送");
        talkingText.setVisibility(View.VISIBLE);
    }

    /**
     * 向上移动
     */
    @Override
    public void onMoveOutside(View view) {
        // Outside the button: shows the release-to-cancel hint with level 0.
        talkingImage.getDrawable().setLevel(0);
        talkingText.setVisibility(View.GONE);
        talkingCancelText.setText("松开手指，取消发送");
        talkingCancelText.setVisibility(View.VISIBLE);

    }

    public void onIMVoiceEnable(boolean enable,
                                @IntRange(from = 0, to = 1) int flag) {
        // Voice is allowed only when enabled and flag is 0. Turning it off also stores text mode
        // for this chat, and the switch is reapplied without popping up the keyboard.
        boolean voiceEnable = enable && (flag != 1);
        audioCheck.setVisibility(voiceEnable ? View.VISIBLE : View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        if (!voiceEnable) {
            audioCheck.setChecked(false);
            if (!TextUtils.isEmpty(chatId)) {
                SPUtils.putString(chatId, "sendText");
            }
        }
        updateVoiceSwitch(audioCheck, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendLocation(LocationPoiInfo.DataEntity event) {
        // Only locations whose flag equals this page's URL are sent; an empty source is set to
        // null, so Gson leaves it out of the JSON.
        if (event == null || !TextUtils.equals(event.getFlag(), url)) {
            return;
        }
        try {
            if (TextUtils.isEmpty(event.getSource())) {
                event.setSource(null);
            }
            String jsonStr = new Gson().toJson(event);
            String urlJsStr = "window.GroupChat.sendMessage('location','" + jsonStr + "')";
            JSUtils.loadJavascript(BrowserActivity.this.getWebView(), "window.GroupChat", urlJsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面间通信
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageEvent(PageCommunication data) {
        // Runs the carried script in every WebView that has finished loading, for the
        // base_pageCommunication action only.
        if (!TextUtils.equals(data.getAction(), "base_pageCommunication")) {
            return;
        }

        for (int i = 0; i < helpers.size(); i++) {
            WebViewHelper helper = helpers.valueAt(i);
            if (helper == null || !helper.isLoadFinished()) {
                continue;
            }
            JSUtils.loadJavascript(helper.getWebView(), data.getJsContent());
        }
    }

    private static void onPicturesChosen(BrowserActivity activity, List<Uri> pickedUris) {
        activity.onPicturesSelected(pickedUris);
    }

    /**
     * Listener for multi-picture picks; a cancel does nothing, and success goes to
     * onPicturesSelected.
     */
    public final PictureChooser.MultiPictureListener2 createMultiPictureListener() {
        return new PictureChooser.MultiPictureListener2() {
            @Override
            public void onGetPictureSuccess(boolean uriWithAuth, List<Uri> pickedUris) {
                onPicturesChosen(BrowserActivity.this, pickedUris);
            }

            @Override
            public void onGetPictureCancel() {

            }
        };
    }

    public final void refreshRightIcons() {
        // The dot shows only when there are unread messages and the menu JSON, if any, contains a
        // system message entry.
        boolean hasSystemMenu = UserMessage.hasUnreadMessages();
        if (hasSystemMenu) {
            String json = getTopbarRightTag();
            if (!TextUtils.isEmpty(json)) {
                hasSystemMenu = RightTopBarPresenter.hasSystemMessage(RightTopBarPresenter.parseMenuList(json));
            }
        }
        setRightIconLevel(hasSystemMenu);
    }

    /**
     * The tag set by onRightTopBarEvent wins; otherwise the items JSON comes from TopbarPlugin.
     */
    public final String getTopbarRightTag() {
        if (webView == null) {
            return null;
        }
        Object tagModel = webView.getTag(R.id.iv_topbar_right);
        return tagModel != null ? tagModel.toString() : TopbarPlugin.getItemsJsonStr(cordovaInterface);
    }

    public final void setRightIconLevel(boolean isReadMsg) {
        // While the start-up HIDDEN style is active, the buttons are hidden instead.
        if (isInitialLoadingBackStyleHidden()) {
            hideTopbarButtons();
            return;
        }
        if (rightIcon == null || rightIcon.getParent() == null) {
            return;
        }
        Drawable d = rightIcon.getDrawable();
        if (d == null) {
            return;
        }
        // Level parity is the unread dot and +2 marks the coloured style. For example, level 1
        // with a parsed colour and isReadMsg false becomes 3 and then 2.
        int level = d.getLevel();
        boolean unreadMsgFlag = level % 2 == 1;
        boolean curIcoStyle = topbarStyle != null && topbarStyle.parseColor();
        final boolean oldIsIconStyle = level >= 2;
        if (oldIsIconStyle && !curIcoStyle) {
            //旧样式，新样式不同
            level = level - 2;
        } else if (!oldIsIconStyle && curIcoStyle) {
            level = level + 2;
        }

        if (unreadMsgFlag && !isReadMsg) {
            level--;
        } else if (!unreadMsgFlag && isReadMsg) {
            level++;
        }
        d.setLevel(level);
        if (rightIconTransparent != null) {
            d = rightIconTransparent.getDrawable();
            if (d == null) {
                return;
            }
            // The transparent icon uses the URL's icon style × 2, plus 1 when isReadMsg is true.
            int styleLevel = com.zentaFen.util.AppUrlUtils.getIconStyle(url) * 2;
            if (isReadMsg) {
                styleLevel++;
            }
            d.setLevel(styleLevel);
        }

    }

    /**
     * Holds the activity weakly, so pending messages do not keep a finished activity alive.
     */
    public static class WeakHandler extends Handler {
        public WeakReference<BrowserActivity> activityRef;

        public WeakHandler(BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            BrowserActivity activity = activityRef.get();

            switch (code) {
                case SETMBROWSERTITLE:
                    activity.onReceivedTitle((String) msg.obj);
                    break;
                case SAVEORDERPIC:// 保存车单
                    showSaveOrderToast(activity);
                    break;
                default:
                    break;
            }

        }
    }

    private static void showSaveOrderToast(BrowserActivity activity) {
        activity.showSaveOrderToastNow();
    }

    public final void showSaveOrderToastNow() {
        // Saves a snapshot of the current Cordova view, which may be a tab, to the gallery and
        // reports the outcome in a toast.
        boolean saved = ImageUtils.saveWebViewSnapshot((WebView) appView.getView(), "示例提车单");
        ToastUtils.showLong(saved ? "提车单已保存到系统图库" : "保存提车单失败, 请重试");
    }

    /**
     * WebView JS interface
     */
    @JavascriptInterface
    @Override
    public void setMBrowserTitle(String title) {
        // JS calls arrive off the main thread, so the title is sent through the handler.
        Message msg = new Message();
        msg.what = SETMBROWSERTITLE;
        msg.obj = title;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    @Override
    public void LogOff() {
        ToastUtils.showShortRes(R.string.logout_tip);
        Account.logout(this, true);
    }

    @JavascriptInterface
    @Override
    public void saveOrderPicture() {
        // The snapshot is taken on the handler's thread, not on the JS thread.
        handler.sendEmptyMessage(SAVEORDERPIC);
    }

    @JavascriptInterface
    @Override
    public void showMessageDialog(String title, String message) {
        // The message is parsed as HTML before it is shown in a dialog with a single dismiss
        // button.
        handler.post(() -> {
            com.zentaFen.view.dialog.AlertDialog messageDialog = new com.zentaFen.view.dialog.AlertDialog(this);
            messageDialog.setTitle(title);
            messageDialog.setMessage(Html.fromHtml(message));
            messageDialog.setPositiveButton(Utils.getContext().getString(R.string.btn_known), view -> messageDialog.dismiss());
            messageDialog.show();
        });
    }

    @JavascriptInterface
    @Override
    public void onMonitorLoadError(String json) {
        H5Monitor.getInstance().onPageFinished(json);
    }

    @JavascriptInterface
    @Override
    public void onMonitorResourceTiming(String json) {
        H5Monitor.getInstance().reportWebPerformance(json, webView);
    }

    /**
     * 刷新事件
     *
     * @see NetErrorPage.OnErrorPageListener#onReload(View)
     */
    @Override
    public void onReload(View view) {
        // Error-page retry reloads the main page with the loading and progress UI.
        WebViewLoader helper = helpers.get(webView.getId());
        if (helper != null) {
            showLoadingView();
            helper.load(true);
            startProgressAnimation();
        }
    }

    /**
     * Re-enables and zeroes the bar, then starts the 10-to-90 animation unless one is already
     * running.
     */
    public final void startProgressAnimation() {
        progressBar.setEnabled(true);
        progressBar.setProgress(0);
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(10, 90).setDuration(3000);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.addUpdateListener(this::onProgressAnimationUpdate);
            progressAnimator.start();
        } else {
            if (!progressAnimator.isStarted()) {
                progressAnimator.setCurrentPlayTime(0);
                progressAnimator.start();
            }
        }
    }

    /**
     * @see #startProgressAnimation()
     */
    public final void onProgressAnimationUpdate(ValueAnimator animation) {
        // Each animation step goes through the main chrome client, so real progress above it is
        // never pulled back.
        int value = (Integer) animation.getAnimatedValue();
        mainHelper.getWebChromeClient().onProgressChanged(mainHelper.getWebView(), value);
    }

    private static void stopProgressAnimation(BrowserActivity activity) {
        activity.cancelProgressAnimator();
    }

    /**
     * Cancelling also stops the onProgressAnimationUpdate callbacks until startProgressAnimation
     * runs again.
     */
    public final void cancelProgressAnimator() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    /*
     * 判断输入的内容是否包含问字
     * */
    public final boolean containsQuestionWord(String trim) {
        // A pattern list from the ReceiveSearchPattern plugin, if it parses, replaces the built-in
        // word list; any pattern that fully matches makes the text a question. If the JSON fails
        // to parse, the check falls back to substring matching against questionWords.
        Object mQuestionPattern = cordovaInterface.getPluginObject("ReceiveSearchPattern");
        boolean isMatch = false;
        boolean isOnlineSearch = false;
        try {
            if (mQuestionPattern != null) {
                String jsonString = String.valueOf(mQuestionPattern);
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONArray otherArray = new JSONArray(jsonString);
                    for (int i = 0, count = otherArray.length(); i < count; i++) {
                        Pattern pattern = Pattern.compile(otherArray.getString(i));
                        if (pattern.matcher(trim).matches()) {
                            isMatch = true;
                            break;
                        }
                    }
                    isOnlineSearch = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isOnlineSearch) {
            for (int i = 0; i < questionWords.length; i++) {
                if (trim.contains(questionWords[i])) {
                    isMatch = true;
                }
            }
        }
        return isMatch;
    }

    @Override
    public boolean isBackIntercepted() {
        // True once the main page has finished loading; used as the guard before calling page JS.
        return mainHelper != null && mainHelper.isLoadFinished();
    }

    /**
     * 注册 JS 端对返回键的监听
     *
     * @param event js传入的事件
     */
    public void registerBackButtonListener(GoPageEvent event) {
        // Keeps one listener per URL; a later registration for the same URL replaces the earlier
        // one.
        if (event == null || !TextUtils.equals(event.getAction(), "listen_backbutton")) {
            return;
        }
        if (backInterceptors == null) {
            backInterceptors = new ArrayMap<>();
        }
        backInterceptors.put(event.getUrl(), event);
    }

    /**
     * 输入框获得焦点
     */
    public final void focusInputBox() {
        // After 150 ms on a timer thread, the page input is focused from the UI thread, and only
        // once the main page has loaded.
        if (isBackIntercepted()) {
            // 延时让 H5 输入框获取焦点
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(this::focusInput);
                }

                private void focusInput() {
                    String urlJsStr = "window.GroupChat.focusInInputBox();";
                    JSUtils.loadJavascript(getWebViewOf(BrowserActivity.this), "window.GroupChat", urlJsStr);
                }
            }, 150);

        }
    }
}
