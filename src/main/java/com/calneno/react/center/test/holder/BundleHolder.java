/*
 * Drives one row of a React Native debug list, bound to a JSON item that either names a bundle or,
 * without "bundleName", stands for the no-selection choice. bind reads per-bundle state from
 * RNDebugConfig and RNCenter to choose which debug controls appear, and onClick writes user
 * choices back to RNDebugConfig and then rebinds through the adapter. Static helpers turn bundle
 * data into JSON and show it in a copyable dialog. The bundleName field records the current
 * binding, so the host text watcher and the staging download poll can ignore work left over from
 * an earlier binding of this recycled holder. A single pendingPoll Runnable on a main-looper
 * Handler polls staging downloads, and bind cancels it first.
 */
package com.calneno.react.center.test.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactActivity;
import com.calneno.react.center.R;
import com.calneno.react.center.RNCenter;
import com.calneno.react.center.RNUtils;
import com.calneno.react.center.test.RNDebugConfig;
import com.calneno.react.center.test.RNTestAdapter;

import org.json.JSONObject;

public class BundleHolder extends RNTestAdapter.BaseViewHolder {

    /**
     * Gap between staging checks; with the 120000 ms timeout a poll gives up after roughly 80
     * checks (120000 / 1500).
     */
    public static final long POLL_INTERVAL_MS = 1500L;
    public static final long POLL_TIMEOUT_MS = 120000L;

    /**
     * Main-looper handler, so poll callbacks run on the UI thread and may update views directly.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bundle of the most recent bind; empty when the item has no "bundleName", because optString
     * returns "" for a missing key.
     */
    public String bundleName;
    /**
     * True only while bind writes the stored host into remoteHostEt, so afterTextChanged does not
     * treat that restore as a user edit and disarm the session.
     */
    public boolean updatingText;
    /**
     * The staging poll now scheduled on handler, or null; at most one per holder because
     * startStagingPoll cancels the previous one first.
     */
    public Runnable pendingPoll;

    public final RadioButton checkBtn;
    public final TextView statusTv;
    public final View debugContainer;
    public final View showInfoRow;
    public final View devEnvironmentRow;
    public final View deploymentRow;
    public final TextView showInfoTitleTv;
    public final SwitchCompat showInfoSwitch;
    public final TextView devEnvironmentTitleTv;
    public final SwitchCompat devEnvironmentSwitch;
    public final TextView deploymentTitleTv;
    public final SwitchCompat deploymentSwitch;
    public final AppCompatButton stagingDownloadBtn;
    public final TextView centerJsonTv;
    public final TextView metroTitleTv;
    public final RadioButton usbModeBtn;
    public final RadioButton remoteModeBtn;
    public final EditText remoteHostEt;
    public final TextView helperTv;
    public final AppCompatButton openDebugBtn;

    /**
     * Finds every child view once; the listeners added here outlive recycling, so they read
     * bundleName when an event fires instead of capturing a value.
     */
    public BundleHolder(View itemView) {
        super(itemView);
        checkBtn = itemView.findViewById(R.id.checkBtn);
        statusTv = itemView.findViewById(R.id.statusTv);
        debugContainer = itemView.findViewById(R.id.debugContainer);
        showInfoRow = itemView.findViewById(R.id.showInfoRow);
        devEnvironmentRow = itemView.findViewById(R.id.devEnvironmentRow);
        deploymentRow = itemView.findViewById(R.id.deploymentRow);
        showInfoTitleTv = itemView.findViewById(R.id.showInfoTitleTv);
        showInfoSwitch = itemView.findViewById(R.id.showInfoSwitch);
        devEnvironmentTitleTv = itemView.findViewById(R.id.devEnvironmentTitleTv);
        devEnvironmentSwitch = itemView.findViewById(R.id.devEnvironmentSwitch);
        deploymentTitleTv = itemView.findViewById(R.id.deploymentTitleTv);
        deploymentSwitch = itemView.findViewById(R.id.deploymentSwitch);
        stagingDownloadBtn = itemView.findViewById(R.id.stagingDownloadBtn);
        centerJsonTv = itemView.findViewById(R.id.centerJsonTv);
        metroTitleTv = itemView.findViewById(R.id.metroTitleTv);
        usbModeBtn = itemView.findViewById(R.id.usbModeBtn);
        remoteModeBtn = itemView.findViewById(R.id.remoteModeBtn);
        remoteHostEt = itemView.findViewById(R.id.remoteHostEt);
        helperTv = itemView.findViewById(R.id.helperTv);
        openDebugBtn = itemView.findViewById(R.id.openDebugBtn);

        // Focus gains on the host field are routed to scheduleScrollOnFocus so the field is
        // brought into view.
        remoteHostEt.setOnFocusChangeListener((v, hasFocus) -> onFocusChange(v, hasFocus));
        remoteHostEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips restores made by bind and rows without a bundle, whose bundleName is "".
                if (updatingText || TextUtils.isEmpty(bundleName)) {
                    return;
                }
                // Trimmed before comparing, so typing only a trailing space still matches the
                // stored host and leaves the session armed.
                String host = s == null ? "" : s.toString().trim();
                // Editing the remote host invalidates an already enabled remote debug session
                if (RNDebugConfig.isRemoteMode(bundleName) && !TextUtils.equals(host, RNDebugConfig.getStoredDebugHost(bundleName))) {
                    RNDebugConfig.setArmedMetroBundle(bundleName, false);
                    statusTv.setText(RNDebugConfig.getDebugStatusText(bundleName));
                    // Only the button label is set here; the status text above is recomputed from
                    // RNDebugConfig after disarming.
                    openDebugBtn.setText("未开启");
                }
            }
        });
    }

    /**
     * Wraps the raw list item through buildBundleInfo; the dialog title is empty when the item has
     * no "bundleName".
     */
    public static void showBundleDialog(Context context, JSONObject jsonObject) {
        JSONObject bundleInfo = buildBundleInfo(context, jsonObject);
        String title = jsonObject.optString("bundleName");
        showInfoDialog(context, title, bundleInfo);
    }

    public static void showBundleInfo(Context context, String bundleName) {
        JSONObject info = getBundleInfo(context, bundleName);
        showInfoDialog(context, bundleName, info);
    }

    /**
     * Prefers the entry RNCenter holds. If there is none, it builds a stub whose "exists" key says
     * whether the bundle is in assets, and that key later tells buildBundleInfo to use the object
     * as info rather than as a config to resolve.
     */
    public static JSONObject getBundleInfo(Context context, String bundleName) {
        JSONObject bundleInfo = RNCenter.getInstance().getBundleEntry(bundleName);
        if (bundleInfo == null) {
            bundleInfo = new JSONObject();
            try {
                bundleInfo.put("bundleName", bundleName);
                String path = RNUtils.getBundleEntryPath(bundleName);
                boolean exists = RNUtils.hasAssetBundle(context, path);
                bundleInfo.put("exists", exists);
                if (exists) {
                    bundleInfo.put("from", "assets");
                    bundleInfo.put("bundlePath", path);
                    bundleInfo.put("warning", "此bundle只预置在assets中，未在RNCenter接口中配置热更新！");
                }
            } catch (Exception e) {
                // A failure leaves a partly filled stub, which is still passed on.
                e.printStackTrace();
            }
        }
        return buildBundleInfo(context, bundleInfo);
    }

    /**
     * Returns {"bundleInfo": ..., "bundleConfig": ...}. An object without "exists" counts as a
     * config entry: it goes under "bundleConfig", and "bundleInfo" becomes RNCenter's debug info
     * for its name. A stub with "exists" goes under "bundleInfo" unchanged, with no
     * "bundleConfig".
     */
    public static JSONObject buildBundleInfo(Context context, JSONObject bundleInfo) {
        JSONObject ret = new JSONObject();
        JSONObject config = null;
        String bundleName = bundleInfo.optString("bundleName");
        if (!bundleInfo.has("exists")) {
            config = bundleInfo;
            bundleInfo = RNCenter.getInstance().getBundleDebugInfo(bundleName);
        }

        try {
            // Git info is added to the info object in place before it is stored; if this throws,
            // ret comes back with no keys.
            RNCenter.getInstance().addEmbeddedGitInfo(context, bundleInfo);
            ret.put("bundleInfo", bundleInfo);
            if (config != null) {
                ret.put("bundleConfig", config);
            }
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * Shows the JSON indented by 4 spaces, or compact if that fails; the copy button copies
     * exactly the text on display.
     */
    public static void showInfoDialog(
            final Context context,
            String bundleName,
            JSONObject bundleInfo) {
        String json;
        try {
            json = bundleInfo.toString(4);
        } catch (Exception e) {
            json = bundleInfo.toString();
        }
        final String text = json;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(bundleName)
                .setMessage(text)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("text", text);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    }
                });
        // The clear button appears only when the JSON holds a "bundleInfo" object that has
        // "codePushInfo" and the context is not a ReactActivity.
        JSONObject codePushInfo = bundleInfo.optJSONObject("bundleInfo");
        if (!(context instanceof ReactActivity) && codePushInfo != null && codePushInfo.has("codePushInfo")) {
            builder.setNeutralButton("清除CodePush", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The boolean result is only reported in a toast; the dialog itself stays as
                    // it was.
                    boolean success = RNCenter.getInstance().getCodePush(context).clearUpdates();
                    Toast.makeText(context, "清除CodePush" + (success ? ": 成功" : ": 失败"), Toast.LENGTH_SHORT).show();
                }
            });
        }
        builder.create().show();
    }

    /**
     * Copies one key from the Bundle. Null arguments, an empty key or an absent key add nothing,
     * while a present key whose value is null becomes JSONObject.NULL so it still shows. A
     * "bundle_deployment_names" string is parsed so it nests as an object, and if parsing fails
     * the catch drops that key.
     */
    public static void putBundleValue(JSONObject target, Bundle bundle, String key) {
        if (target == null || bundle == null || TextUtils.isEmpty(key) || !bundle.containsKey(key)) {
            return;
        }

        try {
            Object value = bundle.get(key);
            if ("bundle_deployment_names".equals(key) && value instanceof String) {
                target.put(key, new JSONObject((String) value));
            } else {
                target.put(key, value == null ? JSONObject.NULL : value);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Always sets the header (checkBtn and statusTv) first, then expands the debug area only for a
     * named, selected bundle while RNCenter is debuggable. The ZZCRNCenter bundle gets the JSON
     * view, known Metro bundles get USB or remote controls, and any other bundle gets a disabled
     * Metro button.
     */
    @Override
    public void bind(JSONObject jsonObject, int position) {
        super.bind(jsonObject, position);
        // Cancelled before bundleName is reassigned, so a poll started for the previous item on
        // this recycled holder stops.
        cancelPendingPoll();
        bundleName = jsonObject.optString("bundleName");
        boolean hasBundleName = jsonObject.has("bundleName");
        // For items with no name, bundleName is "" here; the no-name branch below asks
        // isSelectedBundle(null) instead.
        boolean bundleEnabled = RNDebugConfig.isSelectedBundle(bundleName);
        boolean metroBundle = RNDebugConfig.isKnownBundle(bundleName);

        if (jsonObject.has("bundleName")) {
            checkBtn.setText(bundleName);
            if (RNCenter.getInstance().getDebuggable()) {
                checkBtn.setChecked(bundleEnabled);
            } else {
                checkBtn.setEnabled(false);
                // When RNCenter is not debuggable the row shows as disabled text with no radio
                // indicator.
                checkBtn.setButtonDrawable(null);
            }
            if (jsonObject.has("warning")) {
                // Items that carry a "warning" key, as assets-only stubs from getBundleInfo do,
                // are shown in orange with a built-in-only status.
                checkBtn.setTextColor(0xffff8500);
                statusTv.setText("仅内置包");
            } else {
                checkBtn.setTextColor(0xff000000);
                statusTv.setText(RNDebugConfig.getDebugStatusText(bundleName));
            }
        } else {
            checkBtn.setText(jsonObject.optString("title"));
            if (RNCenter.getInstance().getDebuggable()) {
                checkBtn.setChecked(RNDebugConfig.isSelectedBundle(null));
            } else {
                checkBtn.setEnabled(false);
                checkBtn.setButtonDrawable(null);
            }
            checkBtn.setTextColor(0xff000000);
            statusTv.setText("未开启");
        }

        // Example: with debugging on and this bundle selected, expand is true; the no-name row
        // never expands, because hasBundleName is false.
        boolean expand = RNCenter.getInstance().getDebuggable() && bundleEnabled && hasBundleName;
        debugContainer.setVisibility(expand ? View.VISIBLE : View.GONE);
        if (!expand) {
            return;
        }

        // The center bundle shows a read-only JSON dump and only the deployment switch, and
        // returns before any Metro setup.
        if (TextUtils.equals("ZZCRNCenter", bundleName)) {
            showCenterMode(jsonObject);
            return;
        }

        refreshSwitches(bundleName);
        // If a staging download is marked in progress, this restarts polling, so a row that is
        // bound again keeps tracking it.
        updateDownloadButton(bundleName);

        if (metroBundle) {
            centerJsonTv.setVisibility(View.GONE);
            showInfoRow.setVisibility(View.VISIBLE);
            devEnvironmentRow.setVisibility(View.VISIBLE);
            deploymentRow.setVisibility(View.VISIBLE);
            stagingDownloadBtn.setVisibility(View.VISIBLE);
            metroTitleTv.setVisibility(View.VISIBLE);
            boolean remoteMode = RNDebugConfig.isRemoteMode(bundleName);
            usbModeBtn.setVisibility(View.VISIBLE);
            remoteModeBtn.setVisibility(View.VISIBLE);
            usbModeBtn.setChecked(!remoteMode);
            remoteModeBtn.setChecked(remoteMode);
            remoteHostEt.setVisibility(remoteMode ? View.VISIBLE : View.GONE);
            helperTv.setVisibility(View.VISIBLE);
            openDebugBtn.setVisibility(View.VISIBLE);

            // Guarded so the watcher ignores the restore of the stored host.
            updatingText = true;
            remoteHostEt.setText(RNDebugConfig.getStoredDebugHost(bundleName));
            updatingText = false;

            helperTv.setText(remoteMode
                    ? "远程联调会在外部业务入口打开时连接你输入的 Metro 地址。"
                    : "USB连接本地模式默认使用 localhost:8081，请先执行 adb reverse tcp:8081 tcp:8081。");
            openDebugBtn.setEnabled(true);
            // "已开启" requires the bundle to be armed and, in remote mode, a valid stored host as
            // well.
            openDebugBtn.setText(isRemoteReady(bundleName, remoteMode) ? "已开启" : "未开启");
            statusTv.setText(RNDebugConfig.getDebugStatusText(bundleName));
        } else {
            centerJsonTv.setVisibility(View.GONE);
            showInfoRow.setVisibility(View.VISIBLE);
            devEnvironmentRow.setVisibility(View.VISIBLE);
            deploymentRow.setVisibility(View.VISIBLE);
            stagingDownloadBtn.setVisibility(View.VISIBLE);
            metroTitleTv.setVisibility(View.VISIBLE);
            usbModeBtn.setVisibility(View.GONE);
            remoteModeBtn.setVisibility(View.GONE);
            remoteHostEt.setVisibility(View.GONE);
            helperTv.setVisibility(View.VISIBLE);
            openDebugBtn.setVisibility(View.VISIBLE);
            helperTv.setText("该 Bundle 还没有接入 0.84.1 的 Metro 联调流程。");
            openDebugBtn.setEnabled(false);
            openDebugBtn.setText("暂未接入");
        }
    }

    /**
     * Child controls send clicks to onClick only after this call; the constructor wires only the
     * text and focus listeners.
     */
    @Override
    public void setItemClickListener(RNTestAdapter.OnItemClickListener listener) {
        super.setItemClickListener(listener);
        checkBtn.setOnClickListener(this);
        showInfoSwitch.setOnClickListener(this);
        devEnvironmentSwitch.setOnClickListener(this);
        deploymentSwitch.setOnClickListener(this);
        stagingDownloadBtn.setOnClickListener(this);
        usbModeBtn.setOnClickListener(this);
        remoteModeBtn.setOnClickListener(this);
        openDebugBtn.setOnClickListener(this);
    }

    /**
     * Reads the name from the bound item on each click and dispatches on which view was clicked.
     */
    @Override
    public void onClick(View v) {
        String bundleName = item.optString("bundleName");
        if (v == itemView || v == checkBtn) {
            if (item.has("bundleName")) {
                // A single selection: clicking the selected bundle clears it, and clicking the
                // no-name row always clears it. Every row's check state and expansion depend on
                // the selection, so the whole list is refreshed.
                if (RNDebugConfig.isSelectedBundle(bundleName)) {
                    RNDebugConfig.setSelectedBundle(null);
                } else {
                    RNDebugConfig.setSelectedBundle(bundleName);
                }
            } else {
                RNDebugConfig.setSelectedBundle(null);
            }
            RecyclerView.Adapter<?> adapter = getBindingAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (v == usbModeBtn) {
            // Changing mode disarms the session so it must be re-enabled under the new mode;
            // rebinding this row swaps the host field and the helper text.
            RNDebugConfig.setDebugMode(bundleName, "usb");
            RNDebugConfig.setArmedMetroBundle(bundleName, false);
            notifyBundleChanged();
        } else if (v == remoteModeBtn) {
            RNDebugConfig.setDebugMode(bundleName, "remote");
            RNDebugConfig.setArmedMetroBundle(bundleName, false);
            notifyBundleChanged();
        } else if (v == openDebugBtn) {
            toggleMetroDebug(itemView.getContext(), bundleName);
        } else if (v == showInfoSwitch) {
            // Stores the state the switch has just toggled to, then refreshSwitches reads it back
            // so the labels match what was saved.
            RNDebugConfig.setShowInfo(bundleName, showInfoSwitch.isChecked());
            refreshSwitches(bundleName);
            Toast.makeText(
                    itemView.getContext().getApplicationContext(),
                    "已切换 " + bundleName + " 显示调试信息",
                    Toast.LENGTH_SHORT
            ).show();
        } else if (v == devEnvironmentSwitch) {
            RNDebugConfig.setDevFlag(bundleName, devEnvironmentSwitch.isChecked());
            refreshSwitches(bundleName);
            Toast.makeText(
                    itemView.getContext().getApplicationContext(),
                    bundleName + " 域名环境已切换为" + RNDebugConfig.getEnvLabel(bundleName),
                    Toast.LENGTH_SHORT
            ).show();
        } else if (v == deploymentSwitch) {
            // Checked maps to "Staging" and unchecked to "Production". For the center bundle
            // RNCenter restores its environment and the JSON dump is rebuilt; other bundles
            // recompute the download button, which is disabled outside Staging.
            RNDebugConfig.setDeploymentName(bundleName, deploymentSwitch.isChecked() ? "Staging" : "Production");
            if (TextUtils.equals("ZZCRNCenter", bundleName)) {
                RNCenter.getInstance().restoreEnvironment();
                showCenterMode(item);
            } else {
                refreshSwitches(bundleName);
                updateDownloadButton(bundleName);
            }
            Toast.makeText(
                    itemView.getContext().getApplicationContext(),
                    bundleName + " Bundle 产物环境已切换为" + RNDebugConfig.getDeploymentName(bundleName),
                    Toast.LENGTH_SHORT
            ).show();
        } else if (v == stagingDownloadBtn) {
            downloadStagingBundle(itemView.getContext(), bundleName);
        } else {
            // Any other view that reaches onClick opens the info dialog for the bound item.
            showBundleDialog(itemView.getContext(), item);
        }
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        scheduleScrollOnFocus(v, hasFocus);
    }

    /**
     * The titles are built from the same reads as the switches, so labels and switch states agree.
     */
    public final void refreshSwitches(String bundleName) {
        boolean showInfo = RNDebugConfig.isShowInfo(bundleName);
        boolean devEnvironment = RNDebugConfig.isDev(bundleName);
        boolean staging = "Staging".equals(RNDebugConfig.getDeploymentName(bundleName));
        showInfoSwitch.setChecked(showInfo);
        devEnvironmentSwitch.setChecked(devEnvironment);
        deploymentSwitch.setChecked(staging);
        showInfoTitleTv.setText("显示调试信息：" + (showInfo ? "开启" : "关闭"));
        devEnvironmentTitleTv.setText("域名环境：" + RNDebugConfig.getEnvLabel(bundleName));
        deploymentTitleTv.setText("Bundle 产物环境：" + RNDebugConfig.getDeploymentName(bundleName));
    }

    /**
     * Center layout: only the deployment row and the JSON text stay visible, and the row's status
     * is fixed to a center label.
     */
    public final void showCenterMode(JSONObject jsonObject) {
        showInfoRow.setVisibility(View.GONE);
        devEnvironmentRow.setVisibility(View.GONE);
        deploymentRow.setVisibility(View.VISIBLE);
        stagingDownloadBtn.setVisibility(View.GONE);
        metroTitleTv.setVisibility(View.GONE);
        usbModeBtn.setVisibility(View.GONE);
        remoteModeBtn.setVisibility(View.GONE);
        remoteHostEt.setVisibility(View.GONE);
        helperTv.setVisibility(View.GONE);
        openDebugBtn.setVisibility(View.GONE);
        centerJsonTv.setVisibility(View.VISIBLE);
        refreshSwitches("ZZCRNCenter");
        centerJsonTv.setText(buildDebugInfo(jsonObject));
        statusTv.setText("后台管理中心");
    }

    /**
     * Gathers the center bundle's debug info, deployment name, chosen launch-option keys and
     * configuration, and adds the list item only when it is non-empty. An exception stops further
     * keys, but whatever was built is still returned.
     */
    public static String buildDebugInfo(JSONObject jsonObject) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("bundleInfo", RNCenter.getInstance().getBundleDebugInfo("ZZCRNCenter"));
            ret.put("bundleProductEnvironment", RNDebugConfig.getDeploymentName("ZZCRNCenter"));
            ret.put("nativeCommonProps", bundleToJson(RNCenter.getInstance().getLaunchOptions()));
            Object configuration = RNCenter.getInstance().getConfiguration();
            ret.put("bundleConfiguration", configuration == null ? JSONObject.NULL : configuration);
            if (jsonObject != null && jsonObject.length() > 0) {
                ret.put("listItem", jsonObject);
            }
        } catch (Exception ignored) {
        }
        return toPrettyString(ret);
    }

    /**
     * Exports only the seven keys below; other launch options are left out, and missing keys are
     * skipped by putBundleValue.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        putBundleValue(json, bundle, "_ver");
        putBundleValue(json, bundle, "_sys_type");
        putBundleValue(json, bundle, "_isDev");
        putBundleValue(json, bundle, "_rn_show_info");
        putBundleValue(json, bundle, "deployment_name");
        putBundleValue(json, bundle, "bundle_deployment_names");
        putBundleValue(json, bundle, "key");
        return json;
    }

    /**
     * Indents by 2 spaces; a null argument makes toString throw, so the catch returns "{}".
     */
    public static String toPrettyString(JSONObject jsonObject) {
        try {
            return jsonObject.toString(2);
        } catch (Exception e) {
            return jsonObject == null ? "{}" : jsonObject.toString();
        }
    }

    /**
     * Three states. Staging and installed gives "已下载", disabled, and clears the in-progress flag;
     * Staging and in progress gives "下载中", disabled, and polls; otherwise "未下载", enabled only
     * under Staging, so under Production it is always disabled. The center bundle hides the
     * button.
     */
    public final void updateDownloadButton(String bundleName) {
        if (TextUtils.equals("ZZCRNCenter", bundleName)) {
            stagingDownloadBtn.setVisibility(View.GONE);
            return;
        }
        stagingDownloadBtn.setVisibility(View.VISIBLE);
        boolean staging = "Staging".equals(RNDebugConfig.getDeploymentName(bundleName));
        if (staging && RNDebugConfig.isBundleInstalled(bundleName)) {
            RNDebugConfig.setStagingDownloadInProgress(bundleName, false);
            stagingDownloadBtn.setText("已下载");
            stagingDownloadBtn.setEnabled(false);
        } else if (staging && RNDebugConfig.isStagingDownloadInProgress(bundleName)) {
            stagingDownloadBtn.setText("下载中");
            stagingDownloadBtn.setEnabled(false);
            // startStagingPoll cancels any earlier poll, so a repeated call restarts the timeout
            // clock instead of adding a second poller.
            startStagingPoll(bundleName);
        } else {
            stagingDownloadBtn.setText("未下载");
            stagingDownloadBtn.setEnabled(staging);
        }
    }

    /**
     * Checks in order: the deployment must be Staging, and an installed bundle ends early. It then
     * marks the download in progress before asking RNCenter, so the button shows downloading; if
     * the start is refused, the flag and the button are rolled back.
     */
    public final void downloadStagingBundle(Context context, String bundleName) {
        if (!"Staging".equals(RNDebugConfig.getDeploymentName(bundleName))) {
            Toast.makeText(context, "请先开启该 Bundle 的 Staging 产物环境", Toast.LENGTH_SHORT).show();
            updateDownloadButton(bundleName);
            return;
        }
        if (RNDebugConfig.isBundleInstalled(bundleName)) {
            RNDebugConfig.setStagingDownloadInProgress(bundleName, false);
            updateDownloadButton(bundleName);
            Toast.makeText(context, "Staging 产物已下载", Toast.LENGTH_SHORT).show();
            return;
        }
        RNDebugConfig.setStagingDownloadInProgress(bundleName, true);
        // With the flag now set, this call also starts a poll; the explicit start at the end
        // replaces it with a fresh one.
        updateDownloadButton(bundleName);
        if (!RNDebugConfig.tryStartStagingDownload(bundleName)) {
            RNDebugConfig.setStagingDownloadInProgress(bundleName, false);
            updateDownloadButton(bundleName);
            Toast.makeText(context, "RNCenter 正在同步或未初始化，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, "已触发 RNCenter 同步，等待真实下载结果", Toast.LENGTH_SHORT).show();
        startStagingPoll(bundleName);
    }

    // Polls until the staging bundle is downloaded, the deployment changes or the timeout is reached
    public final void startStagingPoll(String bundleName) {
        cancelPendingPoll();
        // Taken once per call, so the timeout is measured from when this poll began, not from each
        // check.
        final long startTime = System.currentTimeMillis();
        pendingPoll = new Runnable() {
            @Override
            public void run() {
                // The holder was rebound to another bundle: stop without touching its views or
                // that bundle's flag.
                if (!TextUtils.equals(BundleHolder.this.bundleName, bundleName)) {
                    return;
                }
                // The deployment left Staging while waiting: clear the flag and let the button
                // fall back to its disabled "未下载" state.
                if (!"Staging".equals(RNDebugConfig.getDeploymentName(bundleName))) {
                    RNDebugConfig.setStagingDownloadInProgress(bundleName, false);
                    refreshDownloadButton(BundleHolder.this, bundleName);
                    return;
                }
                if (RNDebugConfig.isBundleInstalled(bundleName)) {
                    RNDebugConfig.setStagingDownloadInProgress(bundleName, false);
                    refreshDownloadButton(BundleHolder.this, bundleName);
                    Toast.makeText(
                            itemView.getContext().getApplicationContext(),
                            bundleName + " Staging 产物已下载",
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
                // Example: with the first check 1500 ms after start, a check at 121500 ms sees
                // more than 120000 elapsed, clears the flag and leaves "未下载" enabled for a retry.
                if (System.currentTimeMillis() - startTime > POLL_TIMEOUT_MS) {
                    RNDebugConfig.setStagingDownloadInProgress(bundleName, false);
                    refreshDownloadButton(BundleHolder.this, bundleName);
                    Toast.makeText(
                            itemView.getContext().getApplicationContext(),
                            bundleName + " Staging 产物下载未完成，请检查 RNCenter 日志",
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
                // Reposts this same Runnable, so pendingPoll still refers to it and
                // cancelPendingPoll can remove it.
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        };
        handler.postDelayed(pendingPoll, POLL_INTERVAL_MS);
    }

    private static void refreshDownloadButton(BundleHolder holder, String bundleName) {
        holder.updateDownloadButton(bundleName);
    }

    /**
     * Removes the queued run and forgets it; safe to call when nothing is pending.
     */
    public final void cancelPendingPoll() {
        if (pendingPoll != null) {
            handler.removeCallbacks(pendingPoll);
            pendingPoll = null;
        }
    }

    /**
     * Toggles Metro debugging. An armed bundle is disarmed. Otherwise remote mode needs a valid
     * host typed in the field, and then the session is reset, selected, armed and the host is
     * saved; USB mode arms without a host. Bundles RNDebugConfig does not know stop at a toast.
     */
    public final void toggleMetroDebug(Context context, String bundleName) {
        if (!RNDebugConfig.isKnownBundle(bundleName)) {
            Toast.makeText(
                    context,
                    "当前只支持 ZZCRNCenter、CNCarRental、IntCarRental 的 0.84.1 联调",
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        if (RNDebugConfig.isArmedBundle(bundleName)) {
            RNDebugConfig.setArmedMetroBundle(bundleName, false);
            statusTv.setText(RNDebugConfig.getDebugStatusText(bundleName));
            openDebugBtn.setText("未开启");
            Toast.makeText(context, "已关闭 Metro 联调", Toast.LENGTH_SHORT).show();
            return;
        }

        if (RNDebugConfig.isRemoteMode(bundleName)) {
            // Reads the live field rather than the stored host; the host is saved only after it
            // passes validation, so a bad entry leaves the stored value unchanged.
            String host = remoteHostEt.getText() == null ? "" : remoteHostEt.getText().toString().trim();
            if (!RNDebugConfig.isValidHostAddress(host)) {
                Toast.makeText(context, "请输入格式正确的远程IP，例如 10.4.98.221:8081", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reset, then select, then arm, so the armed session starts fresh for the bundle now
            // selected.
            RNDebugConfig.resetMetroBundle(bundleName, null);
            RNDebugConfig.setSelectedBundle(bundleName);
            RNDebugConfig.setArmedMetroBundle(bundleName, true);
            // Saved after arming; the text watcher compares later edits with this value and
            // disarms on a mismatch.
            RNDebugConfig.setDebugHost(bundleName, host);
            statusTv.setText(RNDebugConfig.getDebugStatusText(bundleName));
            // Dropping focus ends editing of the host field once the session is on.
            remoteHostEt.clearFocus();
            openDebugBtn.setText("已开启");
            Toast.makeText(context, "已开启 Metro 联调，请返回后从业务入口打开", Toast.LENGTH_SHORT).show();
            return;
        }

        RNDebugConfig.resetMetroBundle(bundleName, null);
        RNDebugConfig.setSelectedBundle(bundleName);
        RNDebugConfig.setArmedMetroBundle(bundleName, true);
        statusTv.setText(RNDebugConfig.getDebugStatusText(bundleName));
        openDebugBtn.setText("已开启");
        Toast.makeText(context, "已开启 Metro 联调，请返回后从业务入口打开", Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the bundle is armed and, in remote mode, its stored host is valid; in USB mode
     * arming alone is enough.
     */
    public final boolean isRemoteReady(String bundleName, boolean remoteMode) {
        if (!RNDebugConfig.isArmedBundle(bundleName)) {
            return false;
        }
        if (!remoteMode) {
            return true;
        }
        return RNDebugConfig.isValidHostAddress(RNDebugConfig.getStoredDebugHost(bundleName));
    }

    /**
     * Rebinds only this row, so bind redraws it from the updated config.
     */
    public final void notifyBundleChanged() {
        RecyclerView.Adapter<?> adapter = getBindingAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(getAbsoluteAdapterPosition());
        }
    }

    /**
     * Acts only on focus gain. One scroll runs after the current frame, and a second rectangle
     * request 250 ms later runs again in case layout has changed since then.
     */
    public final void scheduleScrollOnFocus(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        RecyclerView recyclerView = findParentRecyclerView();
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(() -> scrollAndRequestVisible(recyclerView, view));
        recyclerView.postDelayed(() -> requestViewVisible(recyclerView, view), 250L);
    }

    public final void scrollAndRequestVisible(RecyclerView recyclerView, View view) {
        recyclerView.scrollToPosition(getAbsoluteAdapterPosition());
        requestViewOnScreen(recyclerView, view);
    }

    public final void requestViewVisible(RecyclerView recyclerView, View view) {
        requestViewOnScreen(recyclerView, view);
    }

    /**
     * Walks up the view parents and returns the first RecyclerView ancestor, or null once a parent
     * is not a View.
     */
    public final RecyclerView findParentRecyclerView() {
        View parent = itemView;
        while (parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
            if (parent instanceof RecyclerView) {
                return (RecyclerView) parent;
            }
        }
        return null;
    }

    /**
     * Maps the view's local bounds into the RecyclerView's coordinates, then asks for that
     * rectangle with immediate=true, so it scrolls without animation.
     */
    public final void requestViewOnScreen(RecyclerView recyclerView, View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        recyclerView.offsetDescendantRectToMyCoords(view, rect);
        recyclerView.requestRectangleOnScreen(rect, true);
    }
}
