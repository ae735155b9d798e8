/*
 * Drives the native chat input bar from outside it. Both methods look up views by id in the given
 * activity and act only when the cordova WebView's current URL contains "_page=chat".
 * resetChatInput clears the send field and can also drop its focus and keyboard. switchChatPanel
 * shows or hides the message layout and switches between keyboard, emoji, audio and extra panels.
 * It does the switching by calling performClick on the matching check boxes, so their own click
 * listeners do the panel work.
 */
package com.zentaFen.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import cn.dreamtobe.kpswitch.widget.KPSwitchRootLinearLayout;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.zentaFen.R;

/**
 * <p>Title: KeyboardUtils</p>
 * <p>Description: 键盘工具类</p>
 */
public final class KeyboardUtils extends com.calneno.common.util.KeyboardUtils  {

    /**
     * Throws, so the class is used only through its static methods.
     */
    public KeyboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * action 0 only clears the text. action 1 first removes focus and hides the keyboard, then
     * clears the text. Any other value does nothing.
     */
    public static void resetChatInput(Activity activity, int action) {
        // 发送框
        EditText mInput = (EditText) activity.findViewById(R.id.send_message);
        WebView cordovaWebView = (WebView) activity.findViewById(R.id.cordova_webview);
        // The && chain short-circuits, so getUrl() is known to be non-null before contains is
        // called.
        if (mInput != null && cordovaWebView != null && cordovaWebView.getUrl() != null &&
                cordovaWebView.getUrl().contains("_page=chat")
                ) {
            switch (action) {
                case 0:
                    mInput.setText("");
                    break;
                case 1:
                    mInput.clearFocus();
                    KeyboardUtils.hideKeyboardForView(activity, mInput);
                    mInput.setText("");
                    break;
            }
        }
    }
    /**
     * Action codes: 5 hides the whole layout and the keyboard; 0 collapses every panel; 1 is
     * keyboard; 2 is emoji; 3 is audio; 4 is the other panel. Any other value only makes the
     * layout visible and applies the hint and text.
     */
    public static void switchChatPanel(Activity activity, int action, String inputHint, String inputText) {
        KPSwitchRootLinearLayout messageLayout = (KPSwitchRootLinearLayout) activity.findViewById(R.id.message_layout);
        WebView cordovaWebView = (WebView) activity.findViewById(R.id.cordova_webview);
        if (messageLayout != null && cordovaWebView != null && cordovaWebView.getUrl() != null &&
                cordovaWebView.getUrl().contains("_page=chat")
                ) {
            if (action == 5) {
                messageLayout.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboardForView(activity, messageLayout);
            } else {
                // These lookups run only in the non-5 branch. mInput is dereferenced below for the
                // hint and text.
                EmojiconEditText mInput = (EmojiconEditText) activity.findViewById(R.id.send_message);
                CheckBox mAudio = (CheckBox) activity.findViewById(R.id.send_emoji_audio);
                CheckBox mEmoji = (CheckBox) activity.findViewById(R.id.send_emoji_check);
                CheckBox mSpace = (CheckBox) activity.findViewById(R.id.send_choose_check);
                messageLayout.setVisibility(View.VISIBLE);
                // All three boxes are unchecked before the panel is hidden, so none stays
                // selected. hideSwitchPanel also clears focus and hides the keyboard.
                if (action == 0) {
                    // 收起
                    if (mAudio != null) {
                        mAudio.setChecked(false);
                    }
                    if (mEmoji != null) {
                        mEmoji.setChecked(false);
                    }
                    if (mSpace != null) {
                        mSpace.setChecked(false);
                    }
                    // set visibility
                    KPSwitchPanelLinearLayout panelRoot = (KPSwitchPanelLinearLayout) activity.findViewById(R.id.panel_root);
                    if (panelRoot != null) {
                        KPSwitchConflictUtils.hideSwitchPanel(panelRoot);
                    }
                } else if (action == 1) {
                    // 键盘输入
                    CheckBox checkBox = null;
                    // The first checked box, tested in the order emoji, space, audio, is clicked
                    // again, which fires its click listener as a tap would. With none checked,
                    // toggleSoftInput flips the soft keyboard instead.
                    if (mEmoji.isChecked()) {
                        checkBox = mEmoji;
                    } else if (mSpace.isChecked()) {
                        checkBox = mSpace;
                    } else if (mAudio.isChecked()) {
                        checkBox = mAudio;
                    }
                    if (checkBox != null) {
                        checkBox.performClick();
                    } else {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                } else if (action == 2) {
                    // 表情输入
                    if (mEmoji != null && !mEmoji.isChecked()) {
                        // The box is made visible before the click, and only when it is unchecked,
                        // so repeated calls never toggle it back off.
                        mEmoji.setVisibility(View.VISIBLE);
                        mEmoji.performClick();
                    }
                } else if (action == 3) {
                    // 语音输入
                    if (mAudio != null && mAudio.getVisibility() == View.VISIBLE && !mAudio.isChecked()) {
                        mAudio.performClick();
                    }
                } else if (action == 4) {
                    // 其它操作
                    if (mSpace != null && !mSpace.isChecked()) {
                        mSpace.setVisibility(View.VISIBLE);
                        mSpace.performClick();
                    }
                }
                // The hint and text are replaced only when non-empty. The cursor goes to the end,
                // so "hi" puts the selection at 2.
                if (!TextUtils.isEmpty(inputHint)) {
                    mInput.setHint(inputHint);
                }
                if (!TextUtils.isEmpty(inputText)) {
                    mInput.setText(inputText);
                    mInput.setSelection(inputText.length());
                }
            }
        }
    }

}
