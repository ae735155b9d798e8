/*
 * Holds one piece of share content and a list of share targets, shows the targets in a bottom
 * menu, and sends the chosen one to an Umeng ShareAction, a Weibo helper, the clipboard or the
 * system chooser. The static init must run first: it stores the app key, reads the WeChat id from
 * manifest metadata and registers the share SDKs. A constructor turns integer type codes into the
 * sharePlugins list through addSharePlugin. The set*Content methods then fill the public content
 * fields, and a menu click goes through handleShareClick to shareByMedia. The content fields are
 * shared mutable state, and each setter overwrites only the fields it names, so values from
 * earlier setters stay in place.
 */
package com.dralabex.map.share;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dralabex.map.ShareManager;
import com.dralabex.map.share.independent.ShareWeibo;
import com.dralabex.map.share.ui.ShareBottomMenu;
import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.file.FileUtils;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.statistics.UploadTask;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.utils.DialogUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils {
    public static final String logTag = "ShareUtils";

    /**
     * Filled by init from the "weChatId" manifest metadata and passed to WXAPIFactory in
     * checkWeChatShareReady; it stays empty until init runs.
     */
    public static String weChatAppId = "";
    public static String shareAppKey = "";

    /**
     * Used for Umeng install checks, string lookups, the clipboard service and starting the
     * chooser; the no-argument constructor leaves it null, so it must be assigned before any of
     * those calls.
     */
    public Activity activity;
    /**
     * share content
     */
    public String title;
    public String description;
    /**
     * shareByMedia picks its image from imageBytes, bitmap, imageFile or imageUrl in a fixed
     * priority, so clearing the unwanted sources matters.
     */
    public String imageUrl;
    public Bitmap bitmap;
    /**
     * Also overwritten by handleShareClick when the menu hands back an existing file.
     */
    public byte[] imageBytes;
    public File imageFile;
    public String webUrl;
    /**
     * When non-empty, shareByMedia sends a mini program card instead of a web page or a bare
     * image.
     */
    public String miniProgramUserName;
    public String miniProgramPath;
    public String miniProgramWebpageUrl;
    /**
     * Holds "lat,lng" text, for example lat 31.5 and lng 121.25 give "31.5,121.25"; type 1007
     * copies it to the clipboard.
     */
    public String latLng;
    public String extraInfo;
    /**
     * Handed to ShareAction.setCallback on every shareByMedia call; it may be null.
     */
    public UMShareListener shareCallback;

    /**
     * default share types
     */
    public static int[] defaultShareTypes = new int[] {
            1001, // WeChat
            1002, // WeChat moments
            1003, // Weibo
            1004, // QQ
            1005, // QZone
            1006, // copy link
            1013  // more
    };

    /**
     * Same as defaultShareTypes except that 1007 (copy latitude/longitude) takes the place of 1006
     * (copy link).
     */
    public static int[] latLngShareTypes = new int[] {
            1001, // WeChat
            1002, // WeChat moments
            1003, // Weibo
            1004, // QQ
            1005, // QZone
            1007, // copy latitude/longitude
            1013  // more
    };

    /**
     * The default set without any copy entry.
     */
    public static int[] basicShareTypes = new int[] {
            1001, // WeChat
            1002, // WeChat moments
            1003, // Weibo
            1004, // QQ
            1005, // QZone
            1013  // more
    };
    /**
     * Entries appear in the order their codes were added, and the list is passed as is to
     * ShareBottomMenu.
     */
    public List<SharePluginInfo> sharePlugins;
    public boolean showMoreMenu;
    public String menuTitle;
    /**
     * Read as the label when addSharePlugin(1008) runs, so it must be set before that type is
     * added; the constructors add their types before any setter can run.
     */
    public String chatChannelName;

    /**
     * Must run before any WeChat readiness check, since it is the only place weChatAppId is
     * assigned.
     */
    public static void init(Application app, String appKey) {
        shareAppKey = appKey;

        try {
            // Bundle.getString returns null for a missing key, and TextUtils.isEmpty treats null
            // as empty, so a missing key only logs a warning.
            String weChatId = app.getPackageManager()
                                 .getApplicationInfo(app.getPackageName(),
                                         PackageManager.GET_META_DATA)
                                 .metaData
                                 .getString("weChatId");
            if (TextUtils.isEmpty(weChatId)) {
                LogUtils.logWarning(logTag,
                        "weChatId not config\n"
                                + " like <meta-data android:name="
                                + "\"weChatId\"" + " android:value=\"\"/>\n");
            }
            // Assigned even when empty, so a missing key leaves weChatAppId null rather than "".
            weChatAppId = weChatId;

            // Reached only when the package lookup succeeds; on NameNotFoundException the SDKs are
            // not registered.
            ShareManager.registerShareSdks(app);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logWarning(logTag,
                    "weChatId not config\n"
                            + " like <meta-data android:name="
                            + "\"weChatId\"" + " android:value=\"\"/>\n");
            e.printStackTrace();
        }
    }

    /**
     * Leaves activity null and the plugin list empty; callers add plugins and set activity
     * themselves.
     */
    public ShareUtils() {
        sharePlugins = new ArrayList<>();
    }

    public ShareUtils(Activity activity) {
        this(activity, defaultShareTypes);
    }

    /**
     * addSharePlugin calls activity.getString, so activity is assigned before the loop; a null
     * shareTypes array gives an empty menu.
     */
    public ShareUtils(Activity activity, int[] shareTypes) {
        sharePlugins = new ArrayList<>();

        this.activity = activity;

        sharePlugins.clear();

        if (shareTypes != null) {
            for (int shareType : shareTypes) {
                addSharePlugin(shareType);
            }
        }
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * thumbImage ends up in imageUrl through setTextContent, which also resets webUrl to "".
     */
    public void setMiniProgram(String title,
            String description,
            String miniProgramUserName,
            String miniProgramPath,
            String miniProgramWebpageUrl,
            String thumbImage) {
        this.miniProgramUserName = miniProgramUserName;
        this.miniProgramPath = miniProgramPath;
        this.miniProgramWebpageUrl = miniProgramWebpageUrl;
        setTextContent(title, description, thumbImage);
    }

    /**
     * Each check asks UMShareAPI whether the matching client app is installed, using the activity
     * field.
     */
    public final boolean isTwitterInstalled() {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.TWITTER);
    }

    public final boolean isInstagramInstalled() {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.INSTAGRAM);
    }

    public final boolean isPinterestInstalled() {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.PINTEREST);
    }

    public final boolean isQqInstalled() {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
    }

    public final boolean isWeixinInstalled() {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
    }

    public final boolean isWeiboInstalled() {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA);
    }

    /**
     * Builds plain text from title, description and, if present, webUrl: title "Park", description
     * "Nice", webUrl "u" give "Park\nNice\nu"; a null title prints as "null", and no image is
     * attached.
     */
    public final void shareText() {
        String text = title + "\n" + description;
        if (!TextUtils.isEmpty(webUrl)) {
            text += "\n" + webUrl;
        }

        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");

        share_intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(
                Intent.createChooser(share_intent, activity.getResources().
                        getString(R.string.share)));
    }

    /**
     * Shows the share menu; poiName and userRoute are reported with the click event.
     */
    public void showShareMenu(String poiName, String userRoute) {
        // Each menu click comes back through the listener with the plugin's type code, platform
        // and an optional file.
        ShareBottomMenu bottomMenu = new ShareBottomMenu(activity, sharePlugins, showMoreMenu,
                menuTitle);
        bottomMenu.setOnPluginClickListener((type, platform, channel, file) -> {
            handleShareClick(poiName, userRoute, type, platform, channel, file);

        });
        bottomMenu.show();
    }

    /**
     * Order matters here: the file is read into imageBytes before shareByMedia so the
     * menu-supplied image can be used; a read failure is only printed and the earlier imageBytes
     * stays. Analytics keys are added only for a non-null platform and non-empty poiName or
     * userRoute.
     */
    public final void handleShareClick(String poiName, String userRoute, int type,
            SHARE_MEDIA platform, String channel, File file) {
        if (null != file && file.exists()) {
            try {
                imageBytes = FileUtils.readBytes(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        shareByMedia(type, platform);
        // Posted right after dispatch, whether or not shareByMedia returned early for lack of
        // network; it does not wait for the share callback.
        postShareFinishEvent();

        try {
            JSONObject jsonObject = new JSONObject();
            if (platform != null) {
                jsonObject.put("shareto", platform.getName());
            }
            if (!TextUtils.isEmpty(poiName)) {
                jsonObject.put("poiName", poiName);
            }
            if (!TextUtils.isEmpty(userRoute)) {
                jsonObject.put("userroute", userRoute);
            }
            UploadTask.trackUserAction("shareBtnClicked", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void postShareFinishEvent() {
        EventBus.getDefault().post(new ShareFinishEvent());
    }

    /**
     * The parameter shadows the activity field, so toasts and strings use the given context. It
     * returns false with a toast when WeChat is not installed or there is no connection, and true
     * otherwise.
     */
    public boolean checkWeChatShareReady(Context activity) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, weChatAppId);
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showToast(activity, activity.getString(R.string.wechat_share_no_install),
                    Toast.LENGTH_SHORT);
            return false;
        }

        // Checks connectivity through NetworkMonitor.isConnected on the application context,
        // unlike checkNetworkAvailable, which reads NetworkMonitor.networkType.
        if (!NetworkMonitor.isConnected(LibCommonCtx.getApplication())) {
            ToastUtil.showToast(activity, activity.getString(R.string.share_net_error_message),
                    Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * A networkType of 0 counts as offline: the error dialog is shown and false is returned.
     */
    public final boolean checkNetworkAvailable() {
        if (NetworkMonitor.networkType == 0) {
            DialogUtils.showNetworkErrorDialog(activity);
            return false;
        }
        return true;
    }

    public void setImageContent(String title, String description, Bitmap bitmap) {
        this.title = title;
        this.description = description;
        this.bitmap = bitmap;
    }

    /**
     * The doubles are joined by string concatenation, so the full double text is kept, for example
     * 1.0 becomes "1.0".
     */
    public void setLocationImageContent(String title, String description, Bitmap bitmap, double lat,
            double lng) {
        this.title = title;
        this.description = description;
        this.bitmap = bitmap;
        this.latLng = lat + "," + lng;
    }

    public void setFileContent(String title, String description, File imageFile) {
        this.title = title;
        this.description = description;
        this.imageFile = imageFile;
    }

    /**
     * Passing "" as webUrl makes shareByMedia skip the UMWeb branch and share a bare image unless
     * a mini program is set.
     */
    public void setTextContent(String title, String description, String imageUrl) {
        setWebContent(title, description, imageUrl, "");
    }

    public void setWebContent(String title, String description, String imageUrl, String webUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.webUrl = webUrl;
    }

    /**
     * Clears imageBytes so the image comes from bitmap, imageFile or imageUrl instead of bytes
     * left from an earlier share.
     */
    public void setCopyContent(String title, String description, String imageUrl, String webUrl,
            String latlng) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.webUrl = webUrl;
        this.latLng = latlng;
        imageBytes = null;
    }

    public void setLocationWebContent(String title, String description, String imageUrl,
            String webUrl, String lat, String lng) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.webUrl = webUrl;
        this.latLng = lat + "," + lng;
    }

    /**
     * Clears imageUrl because shareByMedia uses imageBytes only while imageUrl is empty.
     */
    public void setBytesContent(String title, String description, byte[] data) {
        this.title = title;
        this.description = description;
        imageBytes = data;
        imageUrl = null;
    }

    /**
     * Also clears imageUrl so the bytes win, while webUrl still makes the share a web card.
     */
    public void setBytesLocationWebContent(String title, String description, byte[] data,
            String webUrl, String lat, String lng) {
        this.title = title;
        this.description = description;
        this.imageBytes = data;
        this.webUrl = webUrl;
        this.latLng = lat + "," + lng;
        this.imageUrl = null;
    }

    public void setShareCallback(UMShareListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setShowMoreMenu(boolean showMoreMenu) {
        this.showMoreMenu = showMoreMenu;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    /**
     * resId is a share type code, not a resource id. The network check comes first, so without a
     * network no type runs, including copy and "more".
     */
    public void shareByMedia(int resId, @Nullable SHARE_MEDIA shareMedia) {
        if (!checkNetworkAvailable()) {
            return;
        }

        UMImage image;
        // Priority: bytes only when imageUrl is empty, then bitmap, then imageFile, otherwise
        // imageUrl even if it is null. For example, with imageUrl "x", bytes set and no bitmap or
        // file, the URL is used.
        if (TextUtils.isEmpty(imageUrl) && imageBytes != null) {
            image = new UMImage(activity, imageBytes);
        } else if (bitmap != null) {
            image = new UMImage(activity, bitmap);
        } else if (imageFile != null) {
            image = new UMImage(activity, imageFile);
        } else {
            image = new UMImage(activity, imageUrl);
        }

        image.setTitle(title);
        // The image is set as its own thumbnail.
        image.setThumb(image);
        image.setDescription(description);

        // Media priority is mini program, then web page, then the bare image; the image becomes
        // the thumbnail in the first two cases.
        ShareAction shareAction = new ShareAction(activity);
        if (!TextUtils.isEmpty(miniProgramUserName)) {// 微信小程序
            UMMin miniProgram = new UMMin(miniProgramWebpageUrl);
            miniProgram.setThumb(image);  //小程序消息封面图片
            miniProgram.setTitle(title);  //小程序消息title
            miniProgram.setDescription(description);//小程序消息描述
            miniProgram.setPath(miniProgramPath); //小程序页面路径
            miniProgram.setUserName(miniProgramUserName); // 小程序原始ID
            shareAction.withMedia(miniProgram);
        } else if (!TextUtils.isEmpty(webUrl)) {
            UMWeb umWeb = new UMWeb(webUrl);
            umWeb.setTitle(title);
            // A space is always appended to the description of web shares.
            umWeb.setDescription(description + " ");
            umWeb.setThumb(image);
            shareAction.withMedia(umWeb);
        } else {
            shareAction.withMedia(image);
        }

        shareAction.setCallback(shareCallback);

        // "more": plain system share chooser
        if (resId == 1013) {
            shareText();
            return;
        }

        // WeChat, Moments and QQ shares run only when the client is installed and show a toast
        // otherwise; QZone has no install check.
        switch (resId) {
            case 1001:
                if (isWeixinInstalled()) {
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();

                    Log.i(logTag, "switchByShareMedia: start share");
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.not_install_wechat),
                            Toast.LENGTH_SHORT);
                }
                break;
            case 1002:
                if (isWeixinInstalled()) {
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.not_install_wechat),
                            Toast.LENGTH_SHORT);
                }
                break;
            case 1003:
                // The toast does not stop the share: ShareWeibo is still called, with title as
                // topic, description as tag and webUrl as its description.
                if (!isWeiboInstalled()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.not_install_weibo),
                            Toast.LENGTH_SHORT);
                }

                new ShareWeibo(activity).setTopic(title)
                        .setTag(description)
                        .setImageUrl(imageUrl)
                        .setImageBytes(imageBytes)
                        .setDescription(webUrl)
                        .share();
                break;
            case 1004:
                if (isQqInstalled()) {
                    shareAction.setPlatform(SHARE_MEDIA.QQ).share();
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.not_install_qq),
                            Toast.LENGTH_SHORT);
                }
                break;
            case 1005:
                shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
                break;
            // Copies webUrl with a null clip label, then confirms with a toast.
            case 1006: {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, webUrl);
                cm.setPrimaryClip(clipData);

                ToastUtil.showToast(activity, activity.getString(R.string.copied), Toast.LENGTH_SHORT);
            }

            break;
            // Copies the latLng text built by the location setters.
            case 1007: {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, latLng);
                cm.setPrimaryClip(clipData);

                ToastUtil.showToast(activity, activity.getString(R.string.copied), Toast.LENGTH_SHORT);
            }

            break;

            // Other codes, such as 1008, have no action here.
            default:
        }
    }

    /**
     * Builds one menu entry per type code and appends it, so the order of calls is the menu order
     * and a repeated code gives a repeated entry. The drawable selector goes through setOrder and
     * the type code through setIconRes.
     */
    public void addSharePlugin(int plugin) {
        SharePluginInfo plguinInfo = null;
        switch (plugin) {
            case 1001:
                plguinInfo = new SharePluginInfo();
                plguinInfo.setOrder(R.drawable.selector_wechat);
                plguinInfo.setName(activity.getString(R.string.wechat));
                plguinInfo.setIconRes(1001);
                plguinInfo.setPlatform(SHARE_MEDIA.WEIXIN);
                // These description keys match the names UMCordovaShareUtil maps back to type
                // codes.
                plguinInfo.setDescription("wxsession");

                break;

            case 1002:
                plguinInfo = new SharePluginInfo();
                plguinInfo.setOrder(R.drawable.selector_wechat_moment);
                plguinInfo.setName(activity.getString(R.string.wechat_circle));
                plguinInfo.setIconRes(1002);
                plguinInfo.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                plguinInfo.setDescription("wxtimeline");

                break;

            case 1003:
                plguinInfo = new SharePluginInfo();
                plguinInfo.setOrder(R.drawable.selector_sina);
                plguinInfo.setName(activity.getString(R.string.weibo));
                plguinInfo.setIconRes(1003);
                plguinInfo.setPlatform(SHARE_MEDIA.SINA);
                plguinInfo.setDescription("sina");

                break;

            case 1004:
                plguinInfo = new SharePluginInfo();
                plguinInfo.setOrder(R.drawable.selector_qq);
                plguinInfo.setName(activity.getString(R.string.qq));
                plguinInfo.setIconRes(1004);
                plguinInfo.setPlatform(SHARE_MEDIA.QQ);
                plguinInfo.setDescription("qq");

                break;

            case 1005:
                plguinInfo = new SharePluginInfo();
                plguinInfo.setOrder(R.drawable.umeng_socialize_qzone_on_selector);
                plguinInfo.setName(activity.getString(R.string.qqzone));
                plguinInfo.setIconRes(1005);
                plguinInfo.setPlatform(SHARE_MEDIA.QZONE);
                plguinInfo.setDescription("qqzone");

                break;

            case 1006:
                plguinInfo = new SharePluginInfo();
                plguinInfo.setOrder(R.drawable.selector_copy_link);
                plguinInfo.setName(activity.getString(R.string.copy_link));
                plguinInfo.setIconRes(1006);
                // The copy and "more" entries carry no platform, so handleShareClick records no
                // "shareto" key for them.
                plguinInfo.setPlatform(null);
                plguinInfo.setDescription("copy");

                break;

            case 1007:
                plguinInfo = new SharePluginInfo();
                plguinInfo.setOrder(R.drawable.selector_copy_latlng);
                plguinInfo.setName(activity.getString(R.string.copy_latlng));
                plguinInfo.setIconRes(1007);
                plguinInfo.setPlatform(null);
                plguinInfo.setDescription("copyll");

                break;

            case 1013:
                plguinInfo = new SharePluginInfo();
                plguinInfo.setOrder(R.drawable.select_more);
                plguinInfo.setName(activity.getString(R.string.more));
                plguinInfo.setIconRes(1013);
                plguinInfo.setPlatform(null);
                plguinInfo.setDescription("more");

                break;

            case 1008:
                plguinInfo = new SharePluginInfo();
                plguinInfo.setOrder(R.drawable.selector_chat_group);
                plguinInfo.setName(chatChannelName);
                plguinInfo.setIconRes(1008);
                plguinInfo.setPlatform(null);
                plguinInfo.setDescription("chatChannel");

                break;

            default:
                break;
        }
        sharePlugins.add(plguinInfo);
    }

    /**
     * Static form of the install checks that takes the activity as a parameter instead of using
     * the field.
     */
    public static boolean isFacebookInstalled(Activity activity) {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.FACEBOOK);
    }
}
