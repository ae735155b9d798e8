/*
 * Builds a developer screen that shows build, device and push identifiers and lets the user change
 * runtime settings: log level, network environment and host, and several feature switches.
 * onCreate binds every row, reads each current value into its label or switch, and routes taps to
 * onClick, long presses to onLongClick and the version row's repeated taps to onMultiClick. The
 * two dialog builders write new values straight through LogUtils and NetConfig. applyNetHost is
 * the only path that changes the environment; after a change it resets tabs, logs the account out
 * and restarts the home screen.
 */
package com.zentaFen.feature.test;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dralabex.supermap.article_mention.ArticleMentionPlugin;
import com.dralabex.supermap.bookmark.bookmark.BookmarkPlugin;
import com.dralabex.supermap.zzc.test.PluginListTestActivity;
import com.zentaFen.R;
import com.zentaFen.feature.home.HomeIntentUtils;
import com.zentaFen.feature.home.TabsPresenter;
import com.zentaFen.feature.push.PushClient;
import com.zentaFen.feature.scan.QRCodeActivity;
import com.zentaFen.feature.swtich.EditAppSwitchActivity;
import com.zentaFen.model.Account;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.MUIDUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.util.UmengUtils;
import com.zentaFen.view.dialog.MenuDialog;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.KeyboardUtils;
import com.calneno.common.util.RomUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.react.center.test.RNTestActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.cordova.util.CookieUtils;

public class FunTestActivity extends AppCompatActivity implements View.OnClickListener, ViewUtils.OnMultiClickListener, View.OnLongClickListener {
    /**
     * Labels updated after dialogs close or read back by long-press copying; all are assigned in
     * onCreate, so the handlers assume onCreate has run.
     */
    public TextView netHostTv, logLevelTv, rnTv, pushTokenTv, jPushTokenTv;

    public static Intent createIntent(Context context) {
        return new Intent(context, FunTestActivity.class);
    }

    /**
     * 切换日志级别
     */
    public final void showLogLevelMenu() {
        MenuDialog menuDialog = new MenuDialog(this, false);
        menuDialog.setHeader(new MenuDialog.Menu("Change Log Level", ContextCompat.getColor(Utils.getContext(), R.color.textColor_84), 14, false));
        final List<String> menuList = new ArrayList<>();
        menuList.add("VERBOSE");
        menuList.add("DEBUG");
        menuList.add("INFO");
        menuList.add("WARN");
        menuList.add("ERROR");
        menuDialog.setMenuTitles(menuList);
        // Stays -1 when the current level name is not one of the five, so any click then counts as
        // a change.
        final int selectedIndex = menuList.indexOf(LogUtils.getLogLevelName());
        menuDialog.setSelectedIndex(selectedIndex);
        menuDialog.setOnItemClickListener((dialog, view, position) -> {
            // Clicking the level that was selected when the dialog opened does nothing, e.g.
            // opening at DEBUG (1) and tapping position 1.
            if (selectedIndex != position) {
                final String targetLevel = menuList.get(position);
                LogUtils.setLogLevel(targetLevel);
                logLevelTv.setText(targetLevel);
                // Logs at the lowest and highest listed levels so the change can be seen in the
                // log whichever level is now active.
                LogUtils.verbose("Change Log Level to " + targetLevel);
                LogUtils.error("Change Log Level to " + targetLevel);
            }
        });
        menuDialog.show();
    }

    /**
     * 切换网络环境
     */
    public final void showNetHostMenu() {
        final MenuDialog mMenuDialog = new MenuDialog(this, false);
        // The dialog stays open on row clicks so a row can be selected first; only a valid confirm
        // closes it.
        mMenuDialog.setDismissOnClick(false);
        mMenuDialog.setHeaderTitle("切换域名");
        final ArrayList<MenuDialog.Menu> menuList = new ArrayList<>();
        menuList.add(new MenuDialog.Menu(NetConfig.envLabels[0], 0, 0, true));
        menuList.add(new MenuDialog.Menu(NetConfig.envLabels[1], 0, 0, true));
        // 手动输入自定义域名
        final ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.selector_color_menu_dialog);
        EditText inputDomainEb = new EditText(new ContextThemeWrapper(this, R.style.ButtonMenu_Selector));
        final LinearLayout.LayoutParams inputDomainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50));
        inputDomainParams.bottomMargin = 1;
        inputDomainEb.setLayoutParams(inputDomainParams);
        inputDomainEb.setPadding(SizeUtils.dp2px(30), 0, SizeUtils.dp2px(30), 0);
        inputDomainEb.setGravity(Gravity.CENTER);
        inputDomainEb.setHint("或输入自定义域名");
        inputDomainEb.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_01));
        inputDomainEb.setTextColor(colorStateList);
        // Prefilled with the stored proxy host so the current custom value can be edited in place.
        inputDomainEb.setText(NetConfig.getProxyHost());
        MenuDialog.Menu inputDomainMenu = new MenuDialog.Menu(inputDomainEb);
        menuList.add(inputDomainMenu);
        // 确定按钮
        MenuDialog.Menu confirmMenu = new MenuDialog.Menu(getString(R.string.btn_confirm), Color.parseColor("#FF3488EE"), 16, true);
        // Tapping confirm must not move the selection away from the chosen row, since case 3 reads
        // it.
        confirmMenu.setSelectable(false);
        menuList.add(confirmMenu);
        mMenuDialog.setMenus(menuList);
        // Develop maps to row 1 and test to row 2, the custom row, so a test environment always
        // reopens with the editor selected; anything else selects row 0.
        mMenuDialog.setSelectedIndex(NetConfig.isDevelopEnv() ? 1 : NetConfig.isTestEnv() ? 2 : 0);
        mMenuDialog.setOnItemClickListener((dialog, view, position) -> {
            switch (position) {
                case 0:
                case 1:
                    // 手动隐藏键盘
                    KeyboardUtils.hideKeyboardForView(dialog.getContext(), inputDomainEb);
                    inputDomainEb.clearFocus();
                    break;
                case 2:// 自定义环境
                    // The tag is set only by the focus listener below, so this branch runs once
                    // per focus gain, not on every tap of a focused editor.
                    if (inputDomainEb.getTag(inputDomainEb.getId()) != null) {
                        inputDomainEb.setTag(inputDomainEb.getId(), null);
                        final CharSequence domainText = inputDomainEb.getText();
                        if (domainText != null && domainText.length() > 0) {
                            // Posted so the caret moves after the click finishes its own selection
                            // handling; for "api.host.example" the caret lands at index 3, before
                            // the first dot.
                            inputDomainEb.post(() -> {
                                int dotIndex = inputDomainEb.getText().toString().indexOf('.');
                                if (dotIndex > 0) {
                                    inputDomainEb.setSelection(dotIndex);
                                }
                            });
                        }
                    }
                    break;
                case 3:// 确定
                    // The dialog's current selection, not the clicked position, decides which
                    // environment is applied.
                    final int selectedIndex = dialog.getSelectedIndex();
                    String inputDomain = null;
                    if (selectedIndex == 2) {// 自定义环境
                        inputDomain = inputDomainEb.getText().toString().trim();
                        if (TextUtils.isEmpty(inputDomain)) {
                            ToastUtils.showShort("自定义域名不能为空，请输入后重试");
                            return;
                        } else if (!inputDomain.matches("^[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*(\\.[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*){1,5}(:[0-9]+)?$")) {
                            // 支持 域名：端口 的方式
                            ToastUtils.showShort("非法的自定义域名，请检查后重试");
                            return;
                        }
                    }
                    dialog.dismiss();
                    // For rows 0 and 1 inputDomain stays null, so applyNetHost leaves the proxy
                    // host as it was.
                    applyNetHost(selectedIndex, inputDomain);
                    break;
            }
        });
        mMenuDialog.show();
        // Done after show() because the editor has a parent only once the dialog has laid out its
        // rows; a focusable parent gives focus somewhere to go when the editor clears it.
        ViewParent parent = inputDomainEb.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentViewG = (ViewGroup) parent;
            parentViewG.setFocusable(true);
            parentViewG.setFocusableInTouchMode(true);
        }
        // Gaining focus tags the editor and clicks it, which routes through case 2 to select the
        // custom row and place the caret.
        inputDomainEb.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.setTag(v.getId(), hasFocus);
                v.performClick();
            }
        });
        // 长按复制域名
        for (int i = 0; i < menuList.size() - 2; i++) {
            final View menuView = menuList.get(i).getView(this);
            if (menuView instanceof TextView) {
                String menuB = (i == 1) ? "m-branx-app.devx.carhire.example" : "m.carhire.example";
                menuView.setTag(menuView.getId(), menuB);
                menuView.setOnLongClickListener(v -> {
                    ClipboardUtils.copyTextWithOptionalToast((CharSequence) v.getTag(v.getId()), true);
                    return true;
                });
            }
        }
    }

    public final void applyNetHost(int position, String netHost) {
        String currentEnv = NetConfig.getEnvironment();
        // Nothing is applied when the chosen environment is already current and either no custom
        // host was given, the current environment is not the test one, or the host equals the
        // stored proxy; e.g. test with proxy "a.b" and input "a.b" returns here, input "c.d" goes
        // on.
        if (currentEnv.equalsIgnoreCase(NetConfig.envValues[position])
                && (TextUtils.isEmpty(netHost) || !NetConfig.isTestEnvValue(currentEnv) || TextUtils.equals(NetConfig.getProxyHost(), netHost))) {
            return;
        }
        // Environment is written before the proxy host and the label is read afterwards, so the
        // label reflects both.
        NetConfig.setEnvironment(NetConfig.envValues[position]);
        if (!TextUtils.isEmpty(netHost)) {
            NetConfig.setProxyHost(netHost);
        }
        String envLabel = NetConfig.getEnvironmentLabel();
        netHostTv.setText(envLabel);
        ToastUtils.showShort("域名环境已更改为:" + envLabel);
        // 日志重新设置
        LogUtils.initLogLevel();
        TabsPresenter.reset();
        Account.logout(this);
        Intent intent = HomeIntentUtils.createDefaultIntent(this);
        startActivity(intent);
    }

    @Override
    public void onMultiClick(View v, int clickCount) {
        if (v.getId() == R.id.versionCodeLayout) {
            // Only the third tap in a series reacts; the property is read off the main thread and
            // nothing is shown when it is empty.
            if (clickCount == 3) {
                ThreadManager.execute(() -> {
                    String cpuABI = RomUtils.getSystemProperty("ro.product.cpu.abi");
                    if (TextUtils.isEmpty(cpuABI)) {
                        return;
                    }
                    ToastUtils.showLong("cpu-abi: " + cpuABI);
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void onWebCacheToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ToastUtils.showShort("启用Web页缓存");
        } else {
            ToastUtils.showShort("禁用Web页缓存");
        }
        AppUtils.setWebCacheEnabled(this, isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.switchNetHostLayout://域名转换
                showNetHostMenu();
                break;
            case R.id.rnLayout:
                startActivity(new Intent(this, RNTestActivity.class));
                break;
            case R.id.pluginTestLayout:
                // The arg parameter carries the current time so each open gets a distinct URL.
                String url = new Uri.Builder()
                        .scheme("https")
                        .authority(NetConfig.getMobileHost())
                        .path("/_jinxing/plugintest.html")
                        .appendQueryParameter("arg", String.valueOf(DateUtils.currentTimeMillis()))
                        .build().toString();
                AppUrlUtils.openUrlAsPush(this, url, false);
                break;
            case R.id.switchLogLevelLayout:
                showLogLevelMenu();
                break;
            case R.id.qrCodeLayout:
                startActivity(QRCodeActivity.getIntent(this, "test"));
                break;
            case R.id.switchLayout:
                startActivity(EditAppSwitchActivity.newIntent(this));
                break;
            case R.id.muidLayout:// 设备唯一标识
                int hashCode = MUIDUtils.getMuid().hashCode();
                // Shows the bucket 0 to 99 from the MUID hash, e.g. -1234 gives 34;
                // Integer.MIN_VALUE stays negative under Math.abs and gives -48.
                ToastUtils.showLong("hashCode % 100 : " + hashCode + " % 100 = " + Math.abs(hashCode) % 100);
                break;
            case R.id.ldNetDiagnoLayout://路由探测
                ToastUtils.showShort(LDNetDiagnoDetailFragment.featureRemovedText);
                break;
            case R.id.crashTrigerLayout:// 崩溃触发
                // Throws on purpose to trigger a crash, so this case needs no break.
                throw new RuntimeException("by CrashTriger");
            case R.id.dralabexMapLayout:
                startActivity(new Intent(this, PluginListTestActivity.class));
                break;
            case R.id.flutterLayout:
                AppUrlUtils.routeAndOpen(this, "https://maps.atlas.example/c/p/10000021");
                break;
            case R.id.space:
                LOG.d("测试onClick", String.valueOf(DateUtils.currentTimeMillis()));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        setContentView(R.layout.activity_fun_test);
        // The second value passed to setColor is 0 when light mode is applied and 70 when it is
        // not.
        boolean mode = StatusBarUtils.setLightMode(this, true);
        if (mode) {
            StatusBarUtils.setColor(this, Color.WHITE, 0);
        } else {
            StatusBarUtils.setColor(this, Color.WHITE, 70);
        }
        applyInsets();

        {
            // The space view is shown for 800 ms and then hidden; its clicks and the hide are
            // logged with the same tag to compare timing.
            View spaceView = findViewById(R.id.space);
            spaceView.setVisibility(View.VISIBLE);
            spaceView.setOnClickListener(this);
            spaceView.postDelayed(() -> {
                spaceView.setVisibility(View.GONE);
                LOG.d("测试onClick", "View.GONE");
            }, 800);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        final Switch replaceHostSwitch = findViewById(R.id.replaceHostSwitch);
        replaceHostSwitch.setChecked(AppUtils.isReplaceHostEnabled());
        replaceHostSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ToastUtils.showShort("启用域名替换");
            } else {
                ToastUtils.showShort("禁用域名替换");
            }
            AppUtils.setReplaceHostEnabled(isChecked);
        });
        findViewById(R.id.switchNetHostLayout).setOnClickListener(this);
        netHostTv = findViewById(R.id.switchNetHostTv);
        netHostTv.setText(NetConfig.getEnvironmentLabel());
        findViewById(R.id.rnLayout).setOnClickListener(this);
        rnTv = findViewById(R.id.rnTv);

        final Switch crcPreSwitch = findViewById(R.id.crcPreSwitch);
        crcPreSwitch.setChecked(SPUtils.getBoolean("key_app_crc_pre_switch", false));
        // Turning this on while in the dev environment is refused; setChecked(false) fires this
        // listener again with false, which shows the disable message and stores false.
        crcPreSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && AppUtils.isDevEnv()) {
                ToastUtils.showShort("请切到正式环境再开启预发布");
                buttonView.setChecked(false);
            } else {
                if (isChecked) {
                    ToastUtils.showShort("启用预发布环境");
                } else {
                    ToastUtils.showShort("禁用预发布环境");
                }
                SPUtils.put("key_app_crc_pre_switch", isChecked);
            }
        });
        findViewById(R.id.pluginTestLayout).setOnClickListener(this);
        findViewById(R.id.switchLogLevelLayout).setOnClickListener(this);
        logLevelTv = findViewById(R.id.switchLogLevelTv);
        logLevelTv.setText(LogUtils.getLogLevelName());
        findViewById(R.id.qrCodeLayout).setOnClickListener(this);
        findViewById(R.id.switchLayout).setOnClickListener(this);
        final Switch appSwitch = findViewById(R.id.appSwitch);
        appSwitch.setChecked(AppUtils.isAppSwitchEditable());
        appSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ToastUtils.showShort("启用编辑模式");
            } else {
                ToastUtils.showShort("禁用编辑模式");
            }
            AppUtils.setAppSwitchEditable(isChecked);
        });
        Switch webCacheSwitch = findViewById(R.id.webCacheSwitch);
        webCacheSwitch.setChecked(AppUtils.isWebCacheEnabled(getApplicationContext()));
        // Delegates to onWebCacheToggled, which both shows the message and stores the flag.
        webCacheSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onWebCacheToggled(buttonView, isChecked));

        // 版本号
        TextView versionTv = findViewById(R.id.versionNameTv);
        String appVersionText = String.format("v%s %s", com.calneno.common.util.AppUtils.getAppVersionName(), "release");
        versionTv.setText(appVersionText);

        View versionCodeLayout = findViewById(R.id.versionCodeLayout);
        // Registers this activity for repeated taps on the version row with 300 as the interval
        // value; onMultiClick receives the tap count.
        ViewUtils.setMultiClickListener(versionCodeLayout, 300, this);

        findViewById(R.id.channelLayout).setOnLongClickListener(this);
        TextView channelTv = findViewById(R.id.channelTv);
        channelTv.setText(UmengUtils.getChannel());
        ViewGroup buildLayout = findViewById(R.id.buildLayout);
        // Build time is shown only when positive; zero, a negative value or any exception while
        // reading or formatting hides the row.
        try {
            if (com.calneno.common.util.AppUtils.getBuildTime() > 0L) {
                String appBuildText = DateUtils.format(com.calneno.common.util.AppUtils.getBuildTime(), "yyyy-MM-dd HH:mm:ss");
                TextView buildTv = findViewById(R.id.buildTv);
                buildTv.setText(appBuildText);
                buildLayout.setVisibility(View.VISIBLE);
            } else {
                buildLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            buildLayout.setVisibility(View.GONE);
        }

        ViewGroup gitLayout = findViewById(R.id.gitLayout);
        final String gitBranch = com.calneno.common.util.AppUtils.getGitBranch();
        final String gitCommit = com.calneno.common.util.AppUtils.getGitCommit();
        // The git row needs both branch and commit; either being empty hides it.
        if (!TextUtils.isEmpty(gitBranch) && !TextUtils.isEmpty(gitCommit)) {
            String appGitText = gitBranch + '/' + gitCommit;
            TextView gitTv = findViewById(R.id.gitTv);
            gitTv.setText(appGitText);
            gitLayout.setVisibility(View.VISIBLE);
        } else {
            gitLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.pushTokenLayout).setOnLongClickListener(this);
        findViewById(R.id.pushTokenLayout2).setOnLongClickListener(this);
        pushTokenTv = findViewById(R.id.pushTokenTv);
        jPushTokenTv = findViewById(R.id.pushTokenTv2);
        final String vendorToken = PushClient.getInstance().getVendorToken();
        // Empty tokens leave the labels unset, and the vendor label holds "name token", which is
        // what a long press then copies.
        if (!TextUtils.isEmpty(vendorToken)) {
            pushTokenTv.setText(String.format("%s %s", PushClient.getInstance().getVendorName(), vendorToken));
        }
        final String jPushToken = PushClient.getInstance().getRegistrationId(Utils.getContext());
        if (!TextUtils.isEmpty(jPushToken)) {
            jPushTokenTv.setText(jPushToken);
        }

        ViewGroup muidLayout = findViewById(R.id.muidLayout);
        muidLayout.setOnLongClickListener(this);
        muidLayout.setOnClickListener(this);
        TextView muidTv = findViewById(R.id.muidTv);
        muidTv.setText(MUIDUtils.getMuid());

        TextView cookieTv = findViewById(R.id.cookieTv);
        cookieTv.setText(CookieUtils.getCookie());
        cookieTv.setOnLongClickListener(this);

        TextView oaidTv = findViewById(R.id.oaidTv);
        oaidTv.setText(MUIDUtils.loadOaid());
        oaidTv.setOnLongClickListener(this);
        findViewById(R.id.ldNetDiagnoLayout).setOnClickListener(this);
        findViewById(R.id.crashTrigerLayout).setOnClickListener(this);
        findViewById(R.id.dralabexMapLayout).setOnClickListener(this);
        ViewGroup mapSdkLayout = findViewById(R.id.flutterLayout);
        mapSdkLayout.setOnClickListener(this);

        final Switch articleMentionSwitch = findViewById(R.id.articleMentionSwitch);
        // Checked state is derived from whether the plugin has a non-empty script string, not from
        // a stored flag.
        articleMentionSwitch.setChecked(!TextUtils.isEmpty(ArticleMentionPlugin.getJsString(this)));
        articleMentionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ArticleMentionPlugin.setOpen(buttonView.getContext(), isChecked);
        });

        final Switch flutterBookmarkSwitch = findViewById(R.id.flutterBookmarkSwitch);
        flutterBookmarkSwitch.setChecked(BookmarkPlugin.isEnable(this));
        flutterBookmarkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            BookmarkPlugin.setEnable(buttonView.getContext(), isChecked);
        });
    }

    private void applyInsets() {
        View topBarLayout = findViewById(R.id.topbarLayout);
        SystemBarInsetsUtils.applyHeightInsetsWithTranslation(
                topBarLayout,
                SystemBarInsetsUtils.getLayoutHeight(
                        topBarLayout,
                        getResources().getDimensionPixelSize(R.dimen.app_topbar_height)
                )
        );
        View contentContainer = findViewById(R.id.contentContainer);
        // Captured once so each inset callback sets base plus inset instead of adding to padding
        // already grown; a missing container gives a base of 0.
        int baseBottomPadding = contentContainer == null ? 0 : contentContainer.getPaddingBottom();
        SystemBarInsetsUtils.setNavigationBarInsetsListener(contentContainer, (v, bottomInset, insets) -> {
            SystemBarInsetsUtils.setPaddingBottom(v, baseBottomPadding + bottomInset);
        });
    }

    @Override
    public boolean onLongClick(View v) {
        int vId = v.getId();
        if (vId == R.id.channelLayout) {// 渠道
            ClipboardUtils.copyTextWithOptionalToast(UmengUtils.getChannel(), true);
            return true;
        } else if (vId == R.id.pushTokenLayout) {// 推送绑定token VendorToken
            // Copies the displayed text, so an unset label copies nothing and the vendor token
            // includes the vendor name.
            final String token = pushTokenTv.getText().toString();
            if (!TextUtils.isEmpty(token)) {
                ClipboardUtils.copyTextWithOptionalToast(token, true);
                LogUtils.error("VendorToken " + token);
            }
            return true;
        } else if (vId == R.id.pushTokenLayout2) {// 推送绑定token JPushToken
            final String token = jPushTokenTv.getText().toString();
            if (!TextUtils.isEmpty(token)) {
                ClipboardUtils.copyTextWithOptionalToast(token, true);
                LogUtils.error("JPushToken " + token);
            }
            return true;
        } else if (vId == R.id.muidLayout) {// 设备唯一标识
            ClipboardUtils.copyTextWithOptionalToast(MUIDUtils.getMuid(), true);
            return true;
        } else if (vId == R.id.cookieTv) {
            ClipboardUtils.copyTextWithOptionalToast(CookieUtils.getCookie(), true);
            return true;
        } else if (vId == R.id.oaidTv) {// OAID
            ClipboardUtils.copyTextWithOptionalToast(MUIDUtils.loadOaid(), true);
            return true;
        }
        return false;
    }
}
