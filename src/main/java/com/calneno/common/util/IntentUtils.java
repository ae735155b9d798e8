/*
 * Builds Android Intents for sharing, camera capture, SMS, dialing, settings, documents and
 * app-store pages, and starts some of them directly. Most builders return a new Intent without
 * starting it. Resolution goes through resolveBrowsableComponent, which asks the application
 * PackageManager (from Utils.getApp()) and retries with the BROWSABLE category toggled. openApp
 * maps a text to a package, either through an alias lookup or by resolving the text as a URI via
 * parseIntentUri. It then hands that package to launchAppOrMarket, which opens a market details
 * page directly or through a chooser that lists system stores first.
 */
package com.calneno.common.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc  : Intent 工具类
 * </pre>
 */
public final class IntentUtils {

    /**
     * Throws on construction, so the class is used only through its static members.
     */
    public IntentUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Parses the text as an intent URI and returns the activity it resolves to. The result is null
     * when the text is empty, cannot be parsed or matches no activity.
     */
    public static ComponentName resolveUrlComponent(String urlString) {
        return resolveBrowsableComponent(parseIntentUri(urlString));
    }

    public static void sendSmsWithBody(Context context, String body) {
        // The empty smsto: URI leaves the recipient for the user to fill in, and the body travels
        // in the sms_body extra. No FLAG_ACTIVITY_NEW_TASK is added, so the context has to be one
        // that can start activities without it.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", body);
        context.startActivity(sendIntent);
    }

    /**
     * 分享到facebook
     *
     * @param context
     * @param imageUri
     * @param text
     */
    public static void shareToFacebook(Context context, Uri imageUri, String text) {
        // Proceeds only when AppUtils reports the target package installed; otherwise a toast asks
        // the user to install it.
        if (AppUtils.isAppAvailable("com.facebook.katana")) {
            Intent intent = null;
            if (imageUri != null) {
                intent = IntentUtils.getShareImageIntent("", imageUri);
            }
            // When both an image and text are given, the text intent replaces the image one, so
            // the image is not shared. With neither, nothing is started.
            if (text != null) {
                intent = IntentUtils.getShareTextIntent(text);
            }
            if (intent != null) {
                // Pinning the package sends the share straight to that app instead of showing a
                // chooser.
                intent.setPackage("com.facebook.katana");
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, "您需要安装facebook客户端", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 扫描文件到媒体库 .最好是扫描特定类型的后缀，而不要扫描整个文件夹.
     *
     * @param fileUri 要扫描的文件Uri
     * @return
     */
    public static Intent scanMediaFile(Uri fileUri) {
        // Only builds the broadcast intent; the caller has to send it for the scanner to see the
        // file.
        final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
        return scanIntent;
    }

    /**
     * 调用系统相机拍照的Intent .注意：返回的照片是比较小的原始数据.不带 {@link MediaStore#EXTRA_OUTPUT}
     * 参数.
     *
     * @return intent
     */
    public static Intent getImageCaptureIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * 调用系统相机拍照的Intent，带 {@link MediaStore#EXTRA_OUTPUT} 参数.
     *
     * @return intent
     */
    public static Intent getImageCaptureIntentWithOutput(Uri output) {
        final Intent intent = getImageCaptureIntent();
        // "output" is the value of MediaStore.EXTRA_OUTPUT, which tells the camera to write the
        // full-size picture to this URI.
        intent.putExtra("output", output);
        return intent;
    }

    /**
     * 根据将要保存的图片文件来获取 ImageCature Intent.
     *
     * @param file
     * @return
     */
    public static Intent createImageCaptureIntentForFile(File file) {
        Uri fileUri;
        // An absolute path (leading separator) is registered through its DATA column; any other
        // path is registered by name and relative path. An empty path makes charAt(0) throw.
        if (file.getPath().charAt(0) == File.separatorChar) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            fileUri = Utils.getApp().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            String name = file.getName();
            // The title is the name up to its first dot, e.g. "a.b.jpg" gives "a". A name without
            // a dot is used whole.
            int dot = name.indexOf('.');
            final String title;
            if (dot < 0) {
                title = name;
            } else {
                title = name.substring(0, dot);
            }

            final ContentValues values = new ContentValues(1);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, title);
            File parentDir = file.getParentFile();
            // For a bare name with no parent directory, the file path itself is stored as the
            // relative path.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    parentDir == null ? file.getPath() : parentDir.getPath());

            fileUri = Utils.getApp().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The inserted row's content URI becomes the camera output, so the photo is written into
        // that MediaStore entry.
        return IntentUtils.getImageCaptureIntentWithOutput(fileUri);
    }

    /**
     * 分享更多，系统Chooser
     *
     * @param context
     * @param imageUri
     * @param text
     */
    public static void shareWithChooser(Context context, Uri imageUri, String text) {
        Intent intent = null;
        if (imageUri != null) {
            intent = IntentUtils.getShareImageIntent("", imageUri);
        }
        if (text != null) {
            // As in shareToFacebook, text wins over an image when both are present, and nothing
            // starts when both are null.
            intent = IntentUtils.getShareTextIntent(text);
        }
        if (intent != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            context.startActivity(Intent.createChooser(intent, "分享更多"));
        }
    }

    /**
     * 获取App具体设置的Intent
     *
     * @param packageName
     * @return intent
     */
    public static Intent getAppDetailsSettingsIntent(String packageName) {
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.parse("package:" + packageName));
        // NEW_TASK lets callers start this intent from a non-Activity context.
        return localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 调用系统相机拍照的Intent，带 {@link MediaStore#EXTRA_OUTPUT} 参数，
     * 并以新任务启动、授予Uri读取权限.
     *
     * @return intent
     */
    public static Intent getImageCaptureIntentNewTask(Uri output) {
        // Adds read permission on the output URI for the receiving camera app, plus NEW_TASK for
        // non-Activity callers.
        return getImageCaptureIntentWithOutput(output).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * 获取调用指定组件的Intent.
     *
     * @param packageName
     * @param componentName
     * @return intent
     */
    public static Intent getComponentViewIntent(String packageName, String componentName) {
        return getComponentViewIntentWithExtras(packageName, componentName, null);
    }

    /**
     * 获取带参数的调用指定Cpn的Intent
     *
     * @param packageName
     * @param componentName
     * @param extras        可以是{@link Intent#EXTRA_TEXT ...}
     * @return intent
     */
    public static Intent getComponentViewIntentWithExtras(String packageName, String componentName,
                                                          Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The explicit component decides the target directly, and any extras given are attached
        // before it.
        intent.setComponent(new ComponentName(packageName, componentName));
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getOpenDocumentIntent(String type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    /**
     * 获得拨号的Intent
     *
     * @param numberUri 电话号码
     * @return intent
     */
    public static Intent getDialIntent(String numberUri) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numberUri))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getAppLaunchIntent(String packageName) {
        PackageManager packageManager = Utils.getApp().getPackageManager();
        // Returns null when the package has no launcher activity or is not installed.
        return packageManager.getLaunchIntentForPackage(packageName);
    }

    public static Intent getMarketIntent(Context context, String packageName) {
        return getMarketIntentForPackage(context, packageName, null);
    }

    public static Intent getMarketIntentForPackage(Context context, String packageName,
                                                   String targetPackage) {
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + packageName));
        if (!TextUtils.isEmpty(targetPackage)) {
            marketIntent.setPackage(targetPackage);
        }
        try {
            // Returns the intent only if some activity can handle it, and
            // resolveBrowsableComponent may toggle the BROWSABLE category on this intent while
            // checking. No match, or any exception, yields null.
            if (resolveBrowsableComponent(marketIntent) != null) {
                return marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static Intent getSmsIntent(String number, String content) {
        // Unlike sendSmsWithBody, this presets the recipient, adds NEW_TASK and only returns the
        // intent.
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getShareStreamIntent(Uri streamUri) {
        final Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_STREAM, streamUri);
        intent.setType("*/*");
        // setFlags replaces any existing flags with NEW_TASK alone, and the other share builders
        // below do the same.
        return intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getShareImageIntent(String subject, Uri imageUri) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/*");
        return intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getShareFileIntent(String subject, File file) {
        if (!FileUtils.isFileExists(file)) {
            return null;
        }
        return getShareImageIntent(subject, FileUtils.getUriForFile(Utils.getApp(), file)).setType("*/*");
    }

    public static Intent getShareFileIntentByPath(String subject, String filePath) {
        return getShareFileIntent(subject, FileUtils.getFileByPath(filePath));
    }

    public static Intent getShareTextIntent(String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent parseIntentUri(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        try {
            // The parse mode follows the prefix: intent: and android-app: texts use their own
            // schemes, and any other text is parsed leniently with URI_ALLOW_UNSAFE.
            Intent intent = Intent.parseUri(text, text.startsWith("intent:") ?
                    Intent.URI_INTENT_SCHEME : text.startsWith("android-app:") ?
                    Intent.URI_ANDROID_APP_SCHEME : Intent.URI_ALLOW_UNSAFE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If the parsed intent carries no data, which an intent: URI can omit, the raw text
            // becomes the data URI so scheme-based resolution still has something to match.
            if (intent.getData() == null) {
                intent.setData(Uri.parse(text));
            }
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean openApp(Context context, String uriText) {
        if (TextUtils.isEmpty(uriText)) {
            return false;
        }

        // The alias value is split on commas: the first part is the package and an optional second
        // part the market package, e.g. "x,y" gives x and y.
        String appTarget = AppUtils.getPackageNameByAlias(uriText);
        if (!TextUtils.isEmpty(appTarget)) {
            String packageName = null;
            String marketPackageName = null;
            final String[] components = appTarget.split(",");
            packageName = components[0];
            if (components.length > 1) {
                marketPackageName = components[1];
            }
            return launchAppOrMarket(context, packageName, marketPackageName);
        } else {
            // 启动第三方app
            final ComponentName componentName = resolveUrlComponent(
                    uriText.contains("://") ? uriText : uriText + "://");
            if (componentName != null) {
                return launchAppOrMarket(context, componentName.getPackageName(), null);
            } else {
                return false;
            }
        }
    }

    /**
     * Opens a market details page for packageName and returns true whenever an activity was
     * started. It returns false for a null context, when both names are empty, or when no market
     * handles packageName. With no market package it starts the generic market intent. Otherwise
     * it uses the hard-coded store package when that store is installed and resolvable for
     * marketPackageName, falls back to the generic intent, or builds a chooser over all matching
     * stores.
     */
    public static boolean launchAppOrMarket(Context context, String packageName,
                                            String marketPackageName) {
        if (context == null || (TextUtils.isEmpty(packageName) && TextUtils
                .isEmpty(marketPackageName))) {
            return false;
        }
        // The generic intent is needed on every later path, so if it fails to resolve the call
        // ends here, even when only marketPackageName is set.
        Intent marketIntent = getMarketIntent(context, packageName);
        if (marketIntent == null) {
            return false;
        }
        if (TextUtils.isEmpty(marketPackageName)) {
            context.startActivity(marketIntent);
            return true;
        } else if (!AppUtils.isAppAvailable("com.bbk.appstore")) {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            context.startActivity(marketIntent);
            return true;
        } else {
            // This store intent points at marketPackageName, not packageName.
            Intent bbkMarketIntent = getMarketIntentForPackage(context, marketPackageName,
                    "com.bbk.appstore");
            if (bbkMarketIntent == null) {
                if (TextUtils.isEmpty(packageName)) {
                    return false;
                }
                context.startActivity(marketIntent);
                return true;
            }
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> marketResolveInfos = null;
            try {
                // API 33 and up take the flags wrapped in ResolveInfoFlags, while older levels
                // take the int. A query failure leaves the list null and falls through to the
                // single-store branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    marketResolveInfos = packageManager.queryIntentActivities(marketIntent,
                            PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
                } else {
                    marketResolveInfos = packageManager.queryIntentActivities(marketIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                }
            } catch (Exception e) {
            }
            // With several stores, the list puts system stores first. index marks the end of the
            // system block, so each system store goes right after the previous one, the fixed
            // store goes to the very front, and the rest are appended.
            if (marketResolveInfos != null && !marketResolveInfos.isEmpty()
                    && !TextUtils.isEmpty(packageName)) {
                List<Intent> marketIntentList = new ArrayList<>();
                int index = 0;
                boolean bbkIntentOk = false;
                for (int i = 0; i < marketResolveInfos.size(); i++) {
                    boolean isSystem =
                            (marketResolveInfos.get(i).activityInfo.applicationInfo.flags
                                    & ApplicationInfo.FLAG_SYSTEM) != 0;
                    String pkgName = marketResolveInfos.get(i).activityInfo.packageName;
                    if (TextUtils.equals(pkgName, "com.bbk.appstore")) {
                        bbkIntentOk = true;
                        if (isSystem) {
                            marketIntentList.add(0, bbkMarketIntent);
                            index++;
                        } else {
                            marketIntentList.add(bbkMarketIntent);
                        }
                    } else {
                        // Each other store gets its own intent for packageName, restricted to that
                        // store's package.
                        Intent intent = getMarketIntentForPackage(context, packageName, pkgName);
                        if (isSystem) {
                            marketIntentList.add(index, intent);
                            index++;
                        } else {
                            marketIntentList.add(intent);
                        }
                    }
                }
                // If the fixed store was not among the matches, it is still added when its intent
                // resolves: at the front if it is a system app, otherwise at the end.
                if (!bbkIntentOk) {
                    try {
                        ActivityInfo activityInfo = bbkMarketIntent
                                .resolveActivityInfo(packageManager, PackageManager.MATCH_DEFAULT_ONLY);
                        if (activityInfo != null) {
                            if ((activityInfo.applicationInfo.flags
                                    & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                marketIntentList.add(0, bbkMarketIntent);
                            } else {
                                marketIntentList.add(bbkMarketIntent);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // A single entry starts directly. Otherwise the entry at min(size, 3) - 1 becomes
                // the chooser target and the rest become initial intents, e.g. with 5 entries
                // index 2 is removed and the other 4 are offered alongside it.
                if (marketIntentList.size() == 1) {
                    context.startActivity(marketIntentList.get(0));
                } else {
                    Intent shareIntent = Intent
                            .createChooser(marketIntentList.remove(Math.min(marketIntentList.size(), 3) - 1), null);
                    Parcelable[] otherApps = marketIntentList.toArray(new Parcelable[0]);
                    shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherApps);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(shareIntent);
                }
                return true;
            } else {
                // When no stores matched or packageName is empty, the fixed store's page for
                // marketPackageName is opened.
                context.startActivity(bbkMarketIntent);
                return true;
            }
        }
    }

    public static Intent getPickImageIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 判断Intent默认解析到的应用是否在可匹配的Activity列表中
     *
     * @return 存在返回true, 不存在返回false
     */
    public static boolean isResolvedInSamePackage(Context context, Intent intent) {
        // Returns true only when the default handler's package also appears among the
        // MATCH_DEFAULT_ONLY matches. If there is no default handler, the result is false.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo resolveInfo = resolveInfos.get(i);
                if (resolveInfo != null && resolveInfo.activityInfo != null && TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the activity the intent resolves to via the application PackageManager, or null for
     * a null intent, no match or an exception. When the first lookup fails, the BROWSABLE category
     * on the passed intent is toggled and stays that way for the caller.
     */
    public static ComponentName resolveBrowsableComponent(Intent intent) {
        if (intent == null) {
            return null;
        }

        try {
            ComponentName componentName = intent
                    .resolveActivity(Utils.getApp().getPackageManager());
            if (componentName != null) {
                return componentName;
            }

            // 切换CATEGORY_BROWSABLE 再看Activity是否存在
            if (intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
                intent.removeCategory(Intent.CATEGORY_BROWSABLE);
            } else {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
            }

            componentName = intent
                    .resolveActivity(Utils.getApp().getPackageManager());

            return componentName;
        } catch (Exception e) {
            return null;
        }
    }
}
