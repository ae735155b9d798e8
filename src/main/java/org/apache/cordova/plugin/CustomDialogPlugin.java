/*
 * Shows a configurable alert dialog for the page and reports button taps back to it. execute
 * parses the show flag, type, cancel rule and JSON text styles, then builds the single reused
 * dialog on the UI thread and asks showDialogIf to display it. When the host or page is not
 * visible, showDialogIf only sets the shouldShow flag, and onResume and the EventBus
 * page-visibility handler retry the show later. A hide request clears that flag and dismisses the
 * dialog, and taps go through clickEvent, which prefers a registered listener and otherwise fires
 * a page event.
 */
package org.apache.cordova.plugin;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.R;
import com.zentaFen.common.base.FragmentUtils;
import com.zentaFen.common.base.ZZCCordovaActivity;
import com.zentaFen.model.PageVisibilityEvent;
import com.zentaFen.util.JSUtils;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;

import java.io.Serializable;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.browser.ui.IControllerView;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class CustomDialogPlugin extends BasePlugin {
    /**
     * Created on the first show request and reused afterwards, so anything a later call does not
     * overwrite (message, buttons) stays as an earlier call set it.
     */
    private AlertDialog mAlertDialog;

    //是否需要显示弹窗
    private boolean shouldShow;


    /**
     * One piece of dialog text, its size and its color, filled by Gson from the page's JSON;
     * textSize stays 0 when the JSON leaves it out.
     */
    public static class TextStyle implements Serializable {
        String textColor;
        String text;
        int textSize;

        private TextStyle() {
        }

        /**
         * Parses textColor with Color.parseColor, so "#FF0000" gives 0xFFFF0000; an empty or
         * unparsable value returns 0, which callers read as no color given.
         */
        @ColorInt
        public int getTextColor() {
            if (!TextUtils.isEmpty(textColor)) {
                try {
                    return Color.parseColor(textColor);
                } catch (Exception ignored) {
                }
            }
            return 0;
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "base_customDialog")) {
            // Registers on the first call so onPageVisibilityEvent can show a pending dialog;
            // onDestroy unregisters.
            if (!EventBus.getDefault().isRegistered(this)) {//注册EventBus
                EventBus.getDefault().register(this);
            }
            // Argument 0 missing or true means show; false takes the hide branch below.
            if (args.isNull(0) || args.getBoolean(0)) {
                //（1）type:数值类型，仅为 0 时显示弹窗
                final int type = args.isNull(1) ? 0 : args.getInt(1);
                //（2）necessary:布尔值，弹窗是否可取消、可点击外部关闭，默认true
                final boolean necessary = args.isNull(2) || args.getBoolean(2);
                //（3）title：文本描述，主题内容
                //（4）message：文本描述，次要内容
                //（5）alerts：数组，存放的内容为按钮信息
                String titleStr = args.optString(3);
                // Title and message arrive as JSON strings of a TextStyle; an empty string leaves
                // them null, which the type-0 branch treats as absent.
                final TextStyle title = TextUtils.isEmpty(titleStr) ? null : GsonUtils.fromJson(titleStr, TextStyle.class);
                String messageStr = args.optString(4);
                final TextStyle message = TextUtils.isEmpty(messageStr) ? null : GsonUtils.fromJson(messageStr, TextStyle.class);
                final String alertsStr = args.optString(5);
                List<TextStyle> alerts = null;
                if (!TextUtils.isEmpty(alertsStr)) {
                    // A list type token is needed because alerts is a JSON array of TextStyle
                    // objects; all parsing happens on the calling thread, before the UI work is
                    // posted.
                    alerts = new Gson().fromJson(alertsStr, new TypeToken<List<TextStyle>>() {
                    }.getType());
                }
                final List<TextStyle> finalAlerts = alerts;
                // Dialog creation and every view call run on the UI thread, which is why the
                // parsed values are captured as finals.
                cordova.getActivity().runOnUiThread(() -> {
                    if (mAlertDialog == null) {
                        mAlertDialog = new AlertDialog(cordova.getActivity());
                    }
                    // Only type 0 configures and shows the dialog; for any other type the dialog
                    // object is still created but nothing else happens.
                    switch (type) {
                        case 0:
                            // A title counts only when its text is non-empty; otherwise the title
                            // is cleared and the message gets the title-less defaults below.
                            boolean hasTitle = title != null && !TextUtils.isEmpty(title.text);
                            if (hasTitle) {
                                mAlertDialog.setTitleStyle(title.text, title.textSize, title.getTextColor(), Gravity.CENTER, Gravity.NO_GRAVITY);
                            } else {
                                mAlertDialog.setTitle(null);
                            }
                            if (message != null && !TextUtils.isEmpty(message.text)) {
                                int textColor = message.getTextColor();
                                Rect padding = null;
                                // Without a title the message gets 6 dp side and 30 dp top and
                                // bottom padding, size 16 if unset and the theme text color if
                                // unset; with a title, padding stays null and a 0 size or color is
                                // passed through as is.
                                if (!hasTitle) {
                                    int ps = SizeUtils.dp2px(6.0F);
                                    int pb = SizeUtils.dp2px(30.0F);
                                    padding = new Rect(ps, pb, ps, pb);
                                    if (message.textSize == 0) {
                                        message.textSize = 16;
                                    }
                                    if (textColor == 0) {
                                        textColor = ContextCompat.getColor(Utils.getContext(), R.color.textColor_28);
                                    }
                                }
                                mAlertDialog.setMessageFull(message.text, Gravity.START, message.textSize, textColor, padding);
                            }
                            // necessary sets both back-key cancel and outside-touch dismiss; it is
                            // true when argument 2 is null.
                            mAlertDialog.setCancelable(necessary);
                            mAlertDialog.setCanceledOnTouchOutside(necessary);
                            // The first alert becomes the negative button (index 0) and the second
                            // the positive one (index 1); further entries are ignored, and with
                            // one entry the positive button is set to null. An empty or missing
                            // list leaves the reused dialog's buttons untouched.
                            if (finalAlerts != null && !finalAlerts.isEmpty()) {
                                TextStyle leftAction = finalAlerts.get(0);
                                View.OnClickListener negativeListener = view -> {
                                    clickEvent(action, type, 0);
                                };
                                mAlertDialog.setNegativeButtonStyled(leftAction.text, leftAction.textSize, leftAction.getTextColor(), negativeListener);
                                if (finalAlerts.size() > 1) {
                                    TextStyle rightAction = finalAlerts.get(1);

                                    View.OnClickListener positiveListener = view -> {
                                        clickEvent(action, type, 1);
                                    };
                                    mAlertDialog.setPositiveButtonSized(rightAction.text, rightAction.textSize, rightAction.getTextColor(), positiveListener);
                                } else {
                                    mAlertDialog.setPositiveButton(null, null);
                                }
                            }
                            //弹窗
                            showDialogIf();
                            break;
                        default:
                            break;
                    }
                });
            } else {
                // Clearing the flag stops onResume or a visibility event from later showing a
                // dialog the page has asked to hide.
                shouldShow = false;
                cordova.getActivity().runOnUiThread(() -> {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                });
            }
        }
        // Returns true whatever the action, including actions this plugin does not handle.
        return true;
    }

    /**
     * Sends {"type":type,"index":positionIndex}, for example {"type":0,"index":1} for the right
     * button, to a listener registered for the action if one exists, otherwise as the
     * app:DialogButtonsClick event wrapped in a success response.
     */
    private void clickEvent(String action, int type, int positionIndex) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("index", positionIndex);
        if (hasListener(action)) {
            listener(action, data.toString());
        } else {
            JSUtils.triggerJsEvent((WebView) webView.getView(), "app:DialogButtonsClick", PluginResponse.success(data).toString());
        }
    }

    /**
     * Shows the dialog only when its host is visible and records the outcome in shouldShow: false
     * after showing, true to wait for the next resume or visibility event.
     */
    private void showDialogIf() {
        if (mAlertDialog == null) {
            return;
        }
        //页面不可见时，弹窗将在用户返回到当前页面时显示
        if (cordova.getActivity() instanceof ZZCCordovaActivity) {
            // This activity type answers visibility per web view; any other host is checked as a
            // Fragment that must be resumed and visible.
            ZZCCordovaActivity activity = (ZZCCordovaActivity) cordova.getActivity();
            if (activity.isVisible((WebView) webView.getView())) {
                mAlertDialog.show();
                shouldShow = false;
            } else {
                shouldShow = true;
            }
        } else {
            //宿主为 Fragment 时，仅在其可见时显示
            IControllerView hostApp = getHost();
            // A host that is not a Fragment never passes this check, so its dialog stays pending.
            if (hostApp instanceof Fragment && FragmentUtils.isResumedAndVisible((Fragment) hostApp)) {
                mAlertDialog.show();
                shouldShow = false;
            } else {
                shouldShow = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {//注销EventBus
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 监听页面可见性变化事件，页面可见时显示待显示的弹窗
     *
     * @param event 页面可见性事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageVisibilityEvent(PageVisibilityEvent event) {
        //页面可见，且弹窗待显示，则显示
        if (event != null && event.getMainView() != null && event.getMainView() == webView.getView()) {
            // Reached only for events whose main view is this plugin's own web view, compared by
            // identity; nothing happens unless a show is pending.
            if (shouldShow) {
                showDialogIf();
            }
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        //弹窗待显示，则显示
        if (shouldShow) {
            // A dialog deferred while the page was hidden is retried here, and showDialogIf defers
            // it again if the host is still not visible.
            showDialogIf();
        }
    }
}
