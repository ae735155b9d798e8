/*
 * Builds a share panel from a ShareInfo and runs the chosen share action, then reports the outcome
 * back through a Cordova callback and optional listeners. init() first normalizes the share URL
 * and the driving-club URL, then turns action items or platform ids into SharePluginInfo entries.
 * share() and shareBitmap() show either a ShareDialog or a ShareBitmapDialog on the UI thread, or
 * share straight away when exactly one entry exists. A picked entry becomes selectedInfo, and
 * doShare() dispatches on its actionId to the clipboard, SMS, a system chooser, an in-app URL or a
 * Umeng ShareAction. Every path that reports a result goes through onShareResult(), which reads
 * selectedInfo, so that field must be set before any result is sent.
 */
package com.zentaFen.feature.share;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.tool.image.ScreenshotObserver;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.plugin.base.PluginResponse;

public class UMShareHandler {

    /**
     * Needed to look up resources, launch intents and check whether the callback is still worth
     * sending; set only by init().
     */
    public Activity activity;

    public CordovaInterface cordova;
    /**
     * When cordova or callbackContext is null, sendCallback() drops every result, so a handler
     * used outside Cordova only notifies its listeners.
     */
    public CallbackContext callbackContext;

    /**
     * Set by init() before any other method reads it; init() may rewrite its share URL and
     * driving-club URL.
     */
    @NonNull
    public ShareInfo shareInfo;
    /**
     * Rebuilt by each initPluginInfos() call; its size decides whether showSharePanel() shares
     * directly, shows a dialog or does nothing.
     */
    public List<SharePluginInfo> pluginInfos;
    /**
     * The entry being shared; its status and actionId are copied into result callbacks and its
     * name into toast texts.
     */
    public SharePluginInfo selectedInfo;
    public ShareDialog dialog;
    public ShareDialog.OnClickListener clickListener;
    public OnShareListener shareListener;
    public OnSharePanelCancelListener panelCancelListener;
    public OnSharePanelShownListener panelShownListener;

    /**
     * Receives the asynchronous outcome of a Umeng ShareAction started in doShare() and maps it to
     * status 0 for success, 1003 for an error or 1002 for a cancel.
     */
    public final UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            final String msg = "分享成功";
            ToastUtils.showShort(msg);
            onShareResult(0, msg,null);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Prefers the entry's display name and falls back to the enum constant name when no
            // entry is selected or its name is empty.
            final String name = null != selectedInfo && !TextUtils.isEmpty(selectedInfo.name) ?
                    selectedInfo.name :
                    share_media.name();
            final String msg = "分享到" + name + "失败";
            ToastUtils.showShort(msg);
            onShareResult(1003, msg,null);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            final String name = null != selectedInfo && !TextUtils.isEmpty(selectedInfo.name) ?
                    selectedInfo.name :
                    share_media.name();
            final String msg = name + " 取消分享";
            ToastUtils.showShort(msg);
            onShareResult(1002, msg,null);
        }
    };

    public UMShareHandler withCordova(CordovaInterface cordova, CallbackContext callbackContext) {
        this.cordova = cordova;
        this.callbackContext = callbackContext;

        return this;
    }

    public void setOnShareListener(OnShareListener listener) {
        this.shareListener = listener;
    }

    public void setOnSharePanelCancelListener(OnSharePanelCancelListener listener) {
        this.panelCancelListener = listener;
    }

    public void setOnSharePanelShownListener(OnSharePanelShownListener listener) {
        this.panelShownListener = listener;
    }

    public final void sendCallback(String str) {
        // Results are dropped silently once the activity is finishing or destroyed, so a late
        // Umeng callback never reaches a dead page.
        if (str == null || activity == null || activity.isDestroyed() || activity.isFinishing() || null == cordova || callbackContext == null) return;
        // The Cordova success call runs on the Cordova thread pool, not on the thread that
        // produced the result.
        cordova.getThreadPool().execute(() -> sendSuccess(str));
    }

    public final void init(Activity act, @NonNull ShareInfo info) {
        this.activity = act;
        this.shareInfo = info;

        // Adds ref=app only when the URL has no non-empty ref parameter; a URL with query b=1
        // becomes b=1&ref=app, while one already carrying ref=web stays unchanged.
        String shareUrl = info.getShareUrl();
        if (!TextUtils.isEmpty(shareUrl)) {
            Uri uri = Uri.parse(shareUrl);
            if (TextUtils.isEmpty(uri.getQueryParameter("ref"))) {
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("ref", "app");
                shareUrl = builder.toString();
                shareInfo.setShareURL(shareUrl);
            }
        }

        // 为行车圈添加分享参数
        Uri uri = Uri.parse(info.getDrivingClubUrl());
        Uri.Builder builder = uri.buildUpon();
        if (!TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(uri.getQueryParameter("shareUrl"))) {
            builder.appendQueryParameter("shareUrl", shareUrl);
        }
        if (TextUtils.isEmpty(uri.getQueryParameter("content"))) {
            builder.appendQueryParameter("content", shareInfo.getShareContent());
        }
        if (TextUtils.isEmpty(uri.getQueryParameter("title"))) {
            builder.appendQueryParameter("title", shareInfo.getShareTitle());
        }
        if (TextUtils.isEmpty(uri.getQueryParameter("photo"))) {
            builder.appendQueryParameter("photo", shareInfo.getShareIcon());
        }
        info.setDrivingClubUrl(builder.build().toString());

        initPluginInfos();
    }

    public final void initPluginInfos() {
        pluginInfos = new ArrayList<>();
        // Action items take priority; their icon is always copied, and their name replaces the
        // localized name only when it is non-empty.
        if (shareInfo.actionItems != null && !shareInfo.actionItems.isEmpty()) {
            for (int i = 0; i < shareInfo.actionItems.size(); i++) {
                ShareActionItem item = shareInfo.actionItems.get(i);
                // Items without an actionId are skipped before createPluginInfo(), whose string
                // switch would throw on null.
                if (TextUtils.isEmpty(item.actionId)) {
                    continue;
                }
                SharePluginInfo item1 = createPluginInfo(item.actionId);
                if (null == item1) {
                    continue;
                }
                item1.actionId = item.actionId;
                item1.icon = item.icon;
                if (!TextUtils.isEmpty(item.name)) {
                    item1.name = item.name;
                }
                pluginInfos.add(item1);
            }
        }
        // The platform list is a fallback used only when no action item produced an entry; here
        // unknown ids are dropped because createPluginInfo() gives them no name.
        if (pluginInfos.isEmpty()) {
            List<String> list = shareInfo.getSharePlatforms();
            for (int i = 0; i < list.size(); i++) {
                String platform = list.get(i);
                if (TextUtils.isEmpty(platform)) {
                    continue;
                }
                SharePluginInfo item = createPluginInfo(platform);
                if (null == item || TextUtils.isEmpty(item.name)) {
                    continue;
                }
                pluginInfos.add(item);
            }
        }
    }

    /**
     * Returns null for the qq, qqzone and facebook ids so callers skip them; any other id not
     * listed still gets an entry carrying only its actionId.
     */
    public final SharePluginInfo createPluginInfo(String actionId) {
        // Applies the app language first so the names read from resources below match the current
        // language setting.
        LanguageManager.getInstance().applyLanguage(activity);

        // 屏蔽QQ分享
        if ("qq".equals(actionId) || "qqzone".equals(actionId)) {
            return null;
        }

        SharePluginInfo info = new SharePluginInfo();
        switch (actionId) {
            case "wxsession":
            // A miniProgram entry uses the same media and label as a session share; doShare()
            // tells the two apart by actionId.
            case "miniProgram":
                info.setShareMedia(SHARE_MEDIA.WEIXIN);
                info.drawableId = R.drawable.share_wechat;
                info.name = activity.getResources().getString(R.string.share_wechat);
                break;
            case "wxtimeline":
                info.setShareMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                info.drawableId = R.drawable.share_wechat_circle;
                info.name = activity.getResources().getString(R.string.share_wechat_circle);
                break;
            // Entries without a SHARE_MEDIA are handled locally in doShare() rather than through
            // Umeng.
            case "message":
                info.drawableId = R.drawable.share_message;
                info.name = activity.getResources().getString(R.string.share_message);
                break;
            case "sina":
                info.setShareMedia(SHARE_MEDIA.SINA);
                info.drawableId = R.drawable.share_sina;
                info.name = activity.getResources().getString(R.string.share_sina);
                break;
            case "more":
                info.drawableId = R.drawable.share_more;
                info.name = activity.getResources().getString(R.string.share_more);
                break;
            case "facebook":
                // 屏蔽FaceBook分享
                return null;
            case "copy":
                info.drawableId = R.drawable.share_copy_line;
                info.name = activity.getResources().getString(R.string.share_copy_line);
                break;
            case "suggestion":
                info.drawableId = R.drawable.share_suggest;
                info.name = activity.getResources().getString(R.string.share_suggest);
                break;
            case "report":
                info.drawableId = R.drawable.share_report;
                info.name = activity.getResources().getString(R.string.share_report);
                break;
            case "drivingClub":
                info.drawableId = R.drawable.share_driving_circle;
                info.name = activity.getResources().getString(R.string.share_driving_circle);
                break;
            case "delete":
                info.drawableId = R.drawable.share_delete;
                info.name = activity.getResources().getString(R.string.share_delete);
                break;
        }
        info.actionId = actionId;
        return info;
    }

    /**
     * True only for two or more entries; showSharePanel() uses it so an empty list shows no
     * dialog.
     */
    public static boolean hasMultiple(int count) {
        return count > 1;
    }

    public final void sendSuccess(String str) {
        // Requires callbackContext to be non-null; sendCallback() checks this before scheduling
        // the call.
        callbackContext.success(str);
    }

    public ShareDialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setOnItemClickListener(ShareDialog.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Entries without an actionId are ignored, and selectedInfo is set before doShare(), which
     * reads it with no null check.
     */
    public void shareTo(SharePluginInfo info) {
        if (info == null || TextUtils.isEmpty(info.actionId)) return;
        selectedInfo = info;
        doShare();
    }

    public final void doShare() {
        // Read after init() has run, so this URL already carries the ref parameter when one was
        // added.
        final String shareUrl = shareInfo.getShareUrl();
        final String shareIcon = shareInfo.getShareIcon();

        switch (selectedInfo.actionId) {
            case "copy": {
                String msg = activity.getString(R.string.common_copy);
                // With no share URL, the icon address is copied instead, so the clipboard still
                // gets a link.
                if (TextUtils.isEmpty(shareUrl)) {
                    ClipboardUtils.copy(shareIcon, msg);
                } else {
                    ClipboardUtils.copy(shareUrl, msg);
                }
                onShareResult(0, msg,null);
                break;
            }
            case "suggestion": {
                onShareResult(0, null,null);
                String url = NetConfig.getWebHost() + "/w/suggest/?ref=kefu";
                AppUrlUtils.openUrl(activity, url, false);
                break;
            }
            case "message": {
                // Success is reported before the URL check, so an empty URL still yields status 0
                // but opens no SMS screen.
                onShareResult(0, null,null);
                if (TextUtils.isEmpty(shareInfo.getShareUrl())) {
                    return;
                }
                IntentUtils.sendSmsWithBody(activity, shareInfo.getShareUrl());
                break;
            }
            case "more": {
                onShareResult(0, null,null);
                // A bitmap is written to the media store and shared as a stream; with neither a
                // bitmap nor a URL, the chooser is never opened.
                if (shareInfo.getBitmap() != null) {
                    String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), shareInfo.getBitmap(), null, null);
                    Uri uri = Uri.parse(url);
                    activity.startActivity(Intent.createChooser(IntentUtils.getShareStreamIntent(uri), null));
                } else if (!TextUtils.isEmpty(shareInfo.getShareUrl())) {
                    activity.startActivity(Intent.createChooser(IntentUtils.getShareTextIntent(shareInfo.getShareUrl()), null));
                }
                break;
            }
            case "drivingClub": {
                onShareResult(0, null, null);
                AppUrlUtils.openUrlIfValid(activity, shareInfo.getDrivingClubUrl(), false);
                break;
            }
            default: {
                final SHARE_MEDIA share_media = selectedInfo.getShareMedia();
                // Entries with no share media and no case above are reported as a success with
                // nothing else done.
                if (null == share_media) {
                    onShareResult(0, null, null);
                    break;
                }
                // A missing target app is reported with status 1001 and a toast, and no
                // ShareAction is started.
                if (!ZZCApplication.getInstance().getShareApi().isInstall(activity, share_media)) {
                    final String name = TextUtils.isEmpty(selectedInfo.name) ? share_media.name() : selectedInfo.name;
                    final String msg = "抱歉，您尚未安装" + name;
                    ToastUtils.showShort(msg);
                    onShareResult(1001, msg,null);
                    break;
                }

                final String shareTitle = shareInfo.getShareTitle();
                final String shareContent = shareInfo.getShareContent();
                ShareAction shareAction = new ShareAction(activity);
                if ("miniProgram".equals(selectedInfo.actionId)) {
                    // Without a mini-program user name the method returns before any ShareAction
                    // or result callback.
                    if (TextUtils.isEmpty(shareInfo.getUserName())) {
                        return;
                    }
                    UMMin min = new UMMin(shareUrl);
                    min.setThumb(new UMImage(activity, shareIcon));
                    min.setTitle(shareTitle);
                    min.setDescription(shareContent);
                    min.setPath(shareInfo.getPath());
                    min.setUserName(shareInfo.getUserName());
                    shareAction.withMedia(min);
                } else if (shareInfo.getBitmap() != null) {
                    UMImage image = new UMImage(activity, shareInfo.getBitmap());
                    image.compressStyle = UMImage.CompressStyle.QUALITY;
                    image.setThumb(new UMImage(activity, shareInfo.getThumbBitmap()));
                    shareAction.withMedia(image);
                } else if (!TextUtils.isEmpty(shareUrl)) {
                    // For SHARE_MEDIA.SINA the link goes into the text as content followed by URL,
                    // with the icon as the image; other platforms get a web card.
                    if (selectedInfo.getShareMedia() == SHARE_MEDIA.SINA) {
                        UMImage image = new UMImage(activity, shareIcon);
                        image.setThumb(new UMImage(activity, shareIcon));
                        image.setTitle(shareTitle);
                        image.setDescription(shareContent);
                        shareAction.withMedia(image);
                        shareAction.withText(shareContent + shareUrl);
                    } else {
                        UMWeb web = new UMWeb(shareUrl);
                        web.setTitle(shareTitle);
                        web.setThumb(new UMImage(activity, shareIcon));
                        web.setDescription(shareContent);
                        shareAction.withMedia(web);
                    }
                } else {
                    UMImage image = new UMImage(activity, shareIcon);
                    image.setThumb(new UMImage(activity, shareIcon));
                    image.setTitle(shareTitle);
                    image.setDescription(shareContent);
                    shareAction.withMedia(image);
                }
                // The result comes later through umShareListener, not from this call.
                shareAction.setPlatform(selectedInfo.getShareMedia())
                        .setCallback(umShareListener)
                        .share();
            }
        }
    }

    public final void initCancelListener() {
        // A cancelled dialog, such as one closed with back or an outside touch, is routed to
        // onPanelCancel().
        dialog.setOnCancelListener(dialogInterface -> onDialogCancel(dialogInterface));
    }

    public void onPanelCancel() {
        if (shareListener != null) {
            // With no entry picked yet, a fresh SharePluginInfo carries status 1002 so the
            // listener still gets a cancel event.
            SharePluginInfo info = selectedInfo != null ? selectedInfo : new SharePluginInfo();
            info.setShareStatus(1002);
            shareListener.onShare(info);
        }
        if (panelCancelListener != null) {
            panelCancelListener.onCancel();
        }
    }

    public void notifyPanelShown(boolean shown, List<SharePluginInfo> infos) {
        if (shown && panelShownListener != null) {
            // The listener receives a copy, so changing it does not alter pluginInfos.
            panelShownListener.onPanelShown(new ArrayList<>(infos));
        }
    }

    public final void showSharePanel() {
        // A single entry is shared at once with no dialog shown.
        if (pluginInfos.size() == 1) {
            shareTo(pluginInfos.get(0));
            return;
        }

        if (!hasMultiple(pluginInfos.size())) {
            return;
        }

        // Any failure while building or showing the dialog is logged and leaves dialog null, so
        // dismiss() and checkPanelShown() see no panel.
        try {
            dialog = new ShareDialog(activity, pluginInfos).setShareTitle(shareInfo.getImageFilePath());
            if (null != clickListener) {
                // A custom item listener replaces the default one, so shareTo() is not called
                // automatically.
                dialog.setItemClickListener(clickListener);
            }
            else {
                dialog.setItemClickListener((dialog, position, info) -> onDialogItemClick(dialog, position, info));
            }
            initCancelListener();
            dialog.show();
            checkPanelShown();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    /**
     * init() runs on the caller's thread; only showing the panel is posted to the UI thread.
     */
    public void share(Activity act, @NonNull ShareInfo info) {
        init(act, info);
        act.runOnUiThread(this::showSharePanel);
    }

    public final void onBitmapDialogItemClick(Dialog dialog, int position, SharePluginInfo info) {
        if (info == null) return;
        // For the suggestion entry the bitmap goes to the screenshot observer and the feedback
        // page opens with from=screenshot; no share result is reported for this path.
        if ("suggestion".equals(info.actionId)) {
            ScreenshotObserver observer = ZZCApplication.getInstance().getScreenshotObserver();
            if (null != observer) {
                observer.setBitmap(shareInfo.getBitmap());
            }
            String url = NetConfig.getWebHost() + "/w/suggest/?ref=kefu&from=screenshot";
            AppUrlUtils.openUrl(activity, url, false);
            return;
        }
        shareTo(info);
    }

    public final void showBitmapSharePanel(Bitmap bitmap, Bitmap thumbBitmap) {
        try {
            // Unlike showSharePanel(), this always shows a dialog, even for zero or one entry.
            dialog = new ShareBitmapDialog(activity, pluginInfos, bitmap, thumbBitmap);
            if (null != clickListener) {
                dialog.setItemClickListener(clickListener);
            }
            else {
                dialog.setItemClickListener((dialog, position, info) -> onBitmapDialogItemClick(dialog, position, info));
            }
            initCancelListener();
            dialog.show();
            checkPanelShown();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    public final void checkPanelShown() {
        // Reports a panel as shown only if the dialog exists and is showing at this moment.
        boolean shown = null != dialog && dialog.isShowing();
        notifyPanelShown(shown, pluginInfos);
    }

    public void shareBitmap(Activity act, @NonNull ShareInfo info, Bitmap bitmap, Bitmap thumbBitmap) {
        List<String> platforms;
        // Both language branches currently yield the same three platform ids, which overwrite any
        // platforms set on info.
        if (LanguageUtils.isDefaultLanguage()) {
            platforms = new ArrayList<>();
            platforms.add("wxsession");
            platforms.add("wxtimeline");
            platforms.add("suggestion");
        } else {
            platforms = new ArrayList<>();
            platforms.add("wxsession");
            platforms.add("wxtimeline");
            platforms.add("suggestion");
        }
        info.setSharePlatforms(platforms);
        // Runs after the platforms are set, so initPluginInfos() uses them when info carries no
        // action items.
        init(act, info);

        act.runOnUiThread(() -> showBitmapSharePanel(bitmap, thumbBitmap));
    }

    public void onShareResult(int status, String msg, String data) {
        if (shareListener != null) {
            // Listeners are told only when an entry is selected; the Cordova callback below is
            // sent in every case.
            if (selectedInfo != null) {
                selectedInfo.setShareStatus(status);
                shareListener.onShare(selectedInfo);
            }
        }
        PluginResponse response = new PluginResponse();
        response.setStatus(status);
        if (TextUtils.isEmpty(msg)) {
            // An empty message becomes success for status 0 and error otherwise, so a 1002 with no
            // text reads error.
            msg = status == 0 ? "success" : "error";
        }
        response.setMessage(msg);
        if (TextUtils.isEmpty(data)) {
            // An empty data field defaults to the selected actionId, or to an empty string when
            // nothing is selected.
            data = selectedInfo == null ? "" : selectedInfo.actionId;
        }
        response.setData(data);
        sendCallback(response.toString());
    }

    public final void onDialogCancel(DialogInterface dialogInterface) {
        onPanelCancel();
    }

    public final void onDialogItemClick(Dialog dialog, int position, SharePluginInfo info) {
        shareTo(info);
    }

    public interface OnSharePanelShownListener {
        void onPanelShown(List<SharePluginInfo> list);
    }

    public interface OnSharePanelCancelListener {
        void onCancel();
    }

    public interface OnShareListener {
        void onShare(SharePluginInfo info);
    }
}
