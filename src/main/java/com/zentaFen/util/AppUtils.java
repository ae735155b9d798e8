/*
 * Collects static app helpers on top of the inherited utility class: MD5 and SHA-256 fingerprints
 * of the signing certificate, the phone-area-code table, preference-backed switches, and small UI
 * hooks for a service-code label, the status bar and a hidden floating test entrance. The
 * area-code table lives in the static phoneCodeInfo field. getPhoneCodeInfo fills it lazily from
 * the configs file or the bundled asset. savePhoneCodeInfo replaces it and can also write it back
 * to that file. Most switches read and write SPUtils keys, so their values persist across
 * launches.
 */
package com.zentaFen.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.unionpay.UPPayAssistEx;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.PhoneCodeInfo;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.feature.test.FunTestActivity;
import com.zentaFen.network.NetConfig;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.tool.permission.ZPermissionInterceptor;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.EncryptUtils;
import com.calneno.common.util.FileIOUtils;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.ResourceUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.cordova.LOG;

public class AppUtils extends com.calneno.common.util.AppUtils {

    public final static String TAG = "appUtils";

    /**
     * Always throws; all members are static.
     */
    public AppUtils() {
        /* cannot be instantiated **/
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Shared cache for the area-code table; it stays null until it is loaded or saved.
     */
    public static PhoneCodeInfo phoneCodeInfo;

    /**
     * Returns the lowercase hex MD5 of data, or an empty string if MD5 is unavailable.
     */
    public static String md5Hex(byte[] data) {
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            byte[] byteDigest = digest.digest();
            int byteD = 0;
            for (int i = 0; i < byteDigest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes 255 and
                // prints as ff instead of ffffffff.
                byteD = byteDigest[i] & 0xFF;
                // Single-digit values get a leading zero, e.g. 0x0A prints as 0a, so each byte
                // yields two characters and the result is 32 characters long.
                if (Integer.toHexString(byteD).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(byteD));
                } else {
                    md5StrBuff.append(Integer.toHexString(byteD));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "NoSuchAlgorithmException : ", e);
        }
        return md5StrBuff.toString();
    }

    public static boolean isAppActivated() {
        return SPUtils.getBoolean("app_activate", false);
    }

    /**
     * 获取签名hash
     */
    public static String getSignatureSha256(@NonNull Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; a missing package is rethrown as an unchecked
            // exception.
            return getCertSha256(packageInfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getCertSha256(byte[] cert) {
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream in = new ByteArrayInputStream(cert);
            // The bytes are parsed as an X.509 certificate and re-encoded before hashing, so input
            // that is not a valid certificate throws instead of being hashed raw.
            X509Certificate c = (X509Certificate) cf.generateCertificate(in);
            byte[] b = c.getEncoded();
            try {
                MessageDigest md = MessageDigest.getInstance("SHA256");
                byte[] cert64 = md.digest(b);
                return EncryptUtils.bytesToHexString(cert64);
            } catch (NoSuchAlgorithmException e) {
            }
        } catch (CertificateException e) {
            throw new RuntimeException(e);
        }
        // Reached only when the SHA256 digest is unavailable; the caller then gets null.
        return null;
    }

    public static PhoneCodeInfo getPhoneCodeInfo(boolean forceRefresh) {
        // Loads only when nothing is cached and forceRefresh is false; with forceRefresh true, the
        // current field is returned as is, possibly null. A failed load leaves the field null, so
        // the next call tries again.
        if (phoneCodeInfo == null && !forceRefresh) {
            PhoneCodeInfo codeInfo = null;
            // The saved configs file is tried first, then the bundled asset; unreadable or
            // unparsable JSON falls through to the next source.
            File file = new File(AppDirUtils.getPhoneCodePath());
            if (file.exists()) {
                String json = FileUtils.readFileToString(file, "utf-8");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        codeInfo = new Gson().fromJson(json, PhoneCodeInfo.class);
                    } catch (Exception ignore) {}
                }
            }

            if (codeInfo == null) {
                String json = ResourceUtils.readAssetsToString("phone_code.json");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        codeInfo = new Gson().fromJson(json, PhoneCodeInfo.class);
                    } catch (Exception ignore) {}
                }
            }

            phoneCodeInfo = codeInfo;
        }
        return phoneCodeInfo;
    }

    public static String getSignatureMd5(@NonNull Context context) {
        return getPackageSignatureMd5(context, context.getPackageName());
    }

    /**
     * 通过包名获取此包名签名信息
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 签名信息
     */
    public static String getPackageSignatureMd5(Context context, String packageName) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            // Returns the MD5 of the raw bytes of the first signature; an unknown package gives an
            // empty string.
            return md5Hex(packageInfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static Spanned getAgreementText() {
        String agreement = ResourceUtils.readAssetsToString("www/zzc_agreement.html");
        Spanned result = null;
        // Returns null when the asset text is empty.
        if (!TextUtils.isEmpty(agreement)) {
            result = Html.fromHtml(agreement, Html.FROM_HTML_MODE_LEGACY);
        }
        return result;
    }

    public static boolean isMainAppInstalled(Context context) {
        return isAppOrUriAvailable("zentafen");
    }

    /**
     * 对特殊字符串进行处理, 适用于js中包含该字符串
     *
     * @param str 要处理的字符串
     * @return 处理后的字符串
     */
    public static String escapeJsString(String str) {
        if (!TextUtils.isEmpty(str)) {
            if(str.contains("\\")) {
                // Backslashes are doubled before quotes are escaped; otherwise the backslash added
                // in front of each quote would itself be doubled. Example: a\b'c becomes a\\b\'c.
                str = str.replaceAll("\\\\", "\\\\\\\\");
            }
            if(str.contains("'")) {
                str = str.replaceAll("'", "\\\\'");
            }
        }

        return str;
    }


    /**
     * 获取切换环境是否可以编辑
     */
    public static boolean isAppSwitchEditable() {
        return SPUtils.getBoolean("AppSwitchEditable", false);
    }

    /**
     * 设置切换环境是否可以编辑
     *
     * @param enable 可编辑
     */
    public static void setAppSwitchEditable(boolean enable) {
        SPUtils.putBoolean("AppSwitchEditable", enable);
    }

    /**
     * 保存电话区号信息
     *
     * @param codeInfo 对象
     * @param replace  是否要替换已本地保存的信息
     */
    public static void savePhoneCodeInfo(PhoneCodeInfo codeInfo, boolean replace) {
        // The cache is updated even when the file is kept. The file is written only when replace
        // is true or when it does not exist yet, so replace false just seeds a missing file.
        if (codeInfo == null) return;
        phoneCodeInfo = codeInfo;
        File file = new File(AppDirUtils.getPhoneCodePath());
        if (replace || !file.exists()) {
            FileIOUtils.writeFileFromString(file, new Gson().toJson(codeInfo));
        }
    }

    /**
     * 是否为旧模式
     *
     * @return true旧模式, false非旧模式
     */
    public static boolean isLegacyMode() {
        // Always false, so isNotLegacyMode always returns true.
        return false;
    }

    /**
     * 是否为dev环境
     */
    public static boolean isDevEnv() {
        return !NetConfig.isOnlineEnv();
    }

    public static boolean isNotLegacyMode() {
        return !isLegacyMode();
    }

    /**
     * 是否为谷歌渠道
     */
    public static boolean isGooglePlay() {
        // Compares the channel name exactly, case included.
        return TextUtils.equals("GooglePlay", UmengUtils.getChannel());
    }

    /**
     * 是否启动动态替换域名
     */
    public static boolean isReplaceHostEnabled() {
        return SPUtils.getBoolean("isReplaceHostEnabled", false);
    }

    /**
     * 设置动态替换域名可用
     */
    public static void setReplaceHostEnabled(boolean enable) {
        SPUtils.putBoolean("isReplaceHostEnabled", enable);
    }

    /**
     * '使用缓存'功能  是否可用
     */
    public static boolean isWebCacheEnabled(Context context) {
        // Outside debug mode the cache is always on; only debug builds read the stored switch,
        // which defaults to on.
        if (ValidateUtils.isDebugMode(context)) {
            return SPUtils.getBoolean("isWebCahceEnabled", true);
        }
        return true;
    }

    /**
     * @see #isWebCacheEnabled(Context)
     */
    public static void setWebCacheEnabled(Context context, boolean enable) {
        // Writes only in debug mode, the only case where the getter reads the key.
        if (ValidateUtils.isDebugMode(context)) {
            SPUtils.putBoolean("isWebCahceEnabled", enable);
        }
    }

    public static boolean getAppActivate() {
        return SPUtils.putBoolean("app_activate", true);
    }

    public static boolean bindServiceCode(final TextView tv) {
        // A long press copies whatever text the view shows at that moment; with empty text it
        // returns false, so the press is not consumed.
        tv.setOnLongClickListener(v -> {
            CharSequence charSequence = tv.getText();
            if (!TextUtils.isEmpty(charSequence)) {
                ClipboardUtils.copyText(charSequence, true);
                return true;
            }
            return false;
        });

        String actionCode = ZZCApplication.getInstance().getAccount().getUserActionId();
        // Returns true only when the account has a user action id; otherwise the label is cleared.
        boolean success = !TextUtils.isEmpty(actionCode);
        if (success) {
            String formatStr = tv.getContext().getString(R.string.service_code_format, actionCode);
            tv.setText(formatStr);
        } else {
            tv.setText("");
        }
        return success;
    }

    public static boolean setupStatusBar(final Activity activity) {
        // When the light status bar can be set, the bar is painted white with 0 as the last
        // argument. Otherwise 70 is passed and false is returned.
        if (StatusBarUtils.setLightStatusBar(activity, true)) {
            StatusBarUtils.setColor(activity, Color.WHITE, 0);
            return true;
        } else {
            StatusBarUtils.setColor(activity, Color.WHITE, 70);
            return false;
        }
    }

    public static void destroyFunTestWindow() {
        // Uses the same tag, the canonical name of FunTestActivity, that attachFunTestEntrance
        // gives the window.
        FloatWindow.destroy(FunTestActivity.class.getCanonicalName());
    }

    public static void attachFunTestEntrance(final View view) {
        ViewUtils.setMultiClickListener(view, 300L, (v, triggerCount) -> {
            // Only the tenth trigger acts, and only while switch 20180926019 is open; that switch
            // defaults to closed.
            if (triggerCount == 10 && AppSwitch.isOpen("20180926019", false)) {

                // Overlay permission is requested first; the window is built or shown only from
                // the granted callback.
                ZPermission.create(view.getContext()).setPermissions(
                        Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .setInterceptor(new ZPermissionInterceptor()
                        .setMessage("方便您在测试过程中悬浮展示秘籍页入口")
                        .setFooter("您的手机没有授权示例应用获得悬浮窗权限，秘籍页入口不能正常使用"))
                        .setGrantedCallback(grantedPermissions -> {

                    String tag = FunTestActivity.class.getCanonicalName();
                    IFloatWindow window = FloatWindow.get(tag);
                    // An existing window under the tag is reused, so repeated triggers do not
                    // stack entrances.
                    if (null == window) {
                        // The application context keeps the floating view from holding on to the
                        // current activity.
                        Context context = v.getContext().getApplicationContext();
                        ImageView funView = new ImageView(context);
                        funView.setImageResource(R.drawable.icon_fun_test_entrance);
                        funView.setOnClickListener(clickedView -> {
                            // The click opens the test screen from whichever activity is on top at
                            // that moment.
                            Activity activity = ZZCApplication.getInstance().getTopActivity();
                            activity.startActivity(FunTestActivity.createIntent(activity));
                        });

                        // The icon is a 48 dp square.
                        int viewSize = SizeUtils.dp2px(48);
                        window = FloatWindow
                                .with(context)
                                .setTag(tag)
                                .setView(funView)
                                .setWidth(viewSize)
                                .setHeight(viewSize)
                                .setX(0, 0f)
                                .setY(1, 0.25f)
                                .setFilter(false, FunTestActivity.class)
                                .build();
                    }
                    window.show();
                }).execute();
            }
        });
    }

    /**
     * 判断某一个应用是否已经安装
     * @param payType 支付类型
     * @return 是否已安装
     */
    /** Opens this app's page in an app market; false when no market can open it. */
    public static boolean openAppMarket(Context context) {
        Intent intent = IntentUtils.getMarketIntent(context, context.getPackageName());
        // Returns false before starting anything when there is no market intent or no activity
        // resolves it.
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            // NEW_TASK lets a non-activity context start the market screen; any exception during
            // the launch also gives false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalled(String payType) {
        // For unionapp, in any letter case, switch 20180601002 must be open and the UnionPay
        // wallet installed; every other pay type is checked by isAppOrUriAvailable.
        if ("unionapp".equalsIgnoreCase(payType)) {
            return AppSwitch.isOpen("20180601002") && UPPayAssistEx.checkWalletInstalled(Utils.getContext());
        }

        return isAppOrUriAvailable(payType);
    }
}
