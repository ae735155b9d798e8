/*
 * Builds a confirm-style dialog with an optional title, a message and up to two buttons from the
 * dialog_alert layout. Each setter stores its values in fields and calls a matching apply method.
 * The apply methods return early until onCreate has looked up the views, and onCreate then runs
 * all of them, so setters behave the same before and after the dialog is created. Sizes, colors,
 * styles and resource ids of zero or below keep the layout's values, and empty text hides that
 * part together with its divider. Setters return this for chaining.
 */
package com.zentaFen.view.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StyleRes;

import com.zentaFen.R;

public class AlertDialog extends BaseDialog {
    public final Context context;
    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView messageView;
    public Button negativeButton;
    public Button positiveButton;
    /**
     * Read by applyTitle. When false, the title divider is hidden and the message view's top
     * padding is set to 0.
     */
    public boolean showTitleDivider = true;
    //---数据域
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    /**
     * Applied only when non-null; null leaves the message view's current padding.
     */
    public Rect messagePadding;
    /**
     * Zero means keep the layout's color, so a fully transparent color cannot be set through this
     * field; the same holds for the other color fields.
     */
    @ColorInt
    public int titleColor;
    public Drawable titleIcon;
    public float titleTextSize;
    public int titleGravity;
    public int titleStyle;
    public int messageGravity;
    public int messageStyle;
    public float messageTextSize;
    @ColorInt
    public int messageColor;
    public float negativeTextSize;
    @ColorInt
    public int negativeTextColor;
    public float positiveTextSize;
    @ColorInt
    public int positiveTextColor;
    /**
     * Background resource for the positive button, set through setPositiveButtonStyled and applied
     * only when above zero.
     */
    public int rootBackgroundRes;
    /**
     * Background resource for the root layout, applied only when above zero.
     */
    public int rootBackgroundResId;
    /**
     * Root layout height in pixels; only values above zero are applied.
     */
    public int rootHeight;
    public View titleDivider;
    public View messageDivider;
    public View buttonDivider;

    /**
     * Defaults are the prompt title, confirm and cancel button texts and a centered title. The
     * message starts null, so it stays hidden until one is set.
     */
    public AlertDialog(Context context) {
        super(context);
        this.context = context;
        title = context.getString(R.string.title_prompt);
        positiveText = context.getString(R.string.common_confirm);
        negativeText = context.getString(R.string.common_cancel);
        titleGravity = Gravity.CENTER;
    }

    public AlertDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        title = context.getString(R.string.title_prompt);
        positiveText = context.getString(R.string.common_confirm);
        negativeText = context.getString(R.string.common_cancel);
        titleGravity = Gravity.CENTER;
    }

    public AlertDialog setTitleWithIcon(CharSequence title, int titleGravity, Drawable icon, boolean showDivider) {
        this.title = title;
        this.titleGravity = titleGravity;
        titleIcon = icon;
        showTitleDivider = showDivider;
        applyTitle();
        return this;
    }

    public final void applyTitle() {
        // titleView is non-null only after onCreate, which has also found the dividers and the
        // message view used below.
        if (titleView == null) return;
        if (titleStyle != 0)
            titleView.setTypeface(Typeface.defaultFromStyle(titleStyle));
        if (titleTextSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        }
        if (titleColor != 0) titleView.setTextColor(titleColor);
        titleView.setGravity(titleGravity);
        titleView.setGravity(titleGravity);
        if (TextUtils.isEmpty(title)) {
            titleDivider.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            if (showTitleDivider) titleDivider.setVisibility(View.VISIBLE);
            else {
                titleDivider.setVisibility(View.GONE);
                // Without a divider, the message view's top padding drops to 0 and its other sides
                // are kept.
                messageView.setPadding(messageView.getPaddingLeft(), 0,
                        messageView.getPaddingRight(), messageView.getPaddingBottom());
            }
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
        // The icon is drawn on the left of the title text; null removes any earlier icon.
        titleView.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
    }

    @Override
    public View createContentView(ViewGroup rootLayout) {
        return View.inflate(getContext(), R.layout.dialog_alert, null);
    }

    /**
     * A null listener becomes one that dismisses the dialog. A supplied listener replaces the
     * dismiss entirely, so it must dismiss the dialog itself if needed.
     */
    public final View.OnClickListener orDismissListener(View.OnClickListener clickListener) {
        return clickListener == null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        } : clickListener;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public AlertDialog setRootHeight(int heightPx) {
        rootHeight = heightPx;
        applyRootHeight();
        return this;
    }

    public final void applyRootHeight() {
        // The height is written into rootLayout's existing layout params; non-positive values keep
        // the layout's height.
        if (rootLayout == null) return;
        if (rootHeight > 0)
            rootLayout.getLayoutParams().height = rootHeight;
    }

    /**
     * Centered message with the layout's size and color. Like setMessageWithColor, it clears any
     * stored padding.
     */
    public AlertDialog setMessage(CharSequence message) {
        return setMessageWithColor(message, Gravity.CENTER, 0, 0);
    }

    /**
     * Sets the typeface style as well and leaves the stored padding unchanged.
     */
    public AlertDialog setMessageStyle(CharSequence message, float textSize, @ColorInt int textColor, int gravity, int style) {
        messageGravity = gravity;
        messageStyle = style;
        this.message = message;
        messageTextSize = textSize;
        messageColor = textColor;
        applyMessage();
        return this;
    }

    public AlertDialog setMessageWithColor(CharSequence message, int messageGravity, float textSize, @ColorInt int textColor) {
        // Passes null padding, so a stored padding is dropped from the field, although padding
        // already applied to the view stays.
        return setMessageFull(message, messageGravity, textSize, textColor, null);
    }

    public AlertDialog setMessageFull(CharSequence message, int messageGravity, float textSize, @ColorInt int textColor, Rect messagePadding) {
        this.message = message;
        this.messageGravity = messageGravity;
        messageTextSize = textSize;
        messageColor = textColor;
        this.messagePadding = messagePadding;
        applyMessage();
        return this;
    }

    /**
     * Style, size and color of 0 keep the layout's values. An empty or null message hides both the
     * message view and its divider.
     */
    public final void applyMessage() {
        if (messageView == null) return;
        messageView.setGravity(messageGravity);
        if (messageStyle != 0)
            messageView.setTypeface(Typeface.defaultFromStyle(messageStyle));
        if (messageTextSize > 0) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTextSize);
        }
        if (messageColor != 0) messageView.setTextColor(messageColor);
        if (messagePadding != null)
            messageView.setPadding(messagePadding.left, messagePadding.top,
                    messagePadding.right, messagePadding.bottom);
        if (TextUtils.isEmpty(message)) {
            messageDivider.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        } else {
            messageDivider.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
        messageView.setText(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = findViewById(R.id.alert_root);
        // The root width is forced to getDialogWidth before any stored values are applied.
        rootLayout.getLayoutParams().width = getDialogWidth();
        applyRootHeight();
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        negativeButton = findViewById(R.id.negativeButton);
        positiveButton = findViewById(R.id.positiveButton);
        titleDivider = findViewById(R.id.line_title);
        messageDivider = findViewById(R.id.line_message);
        buttonDivider = findViewById(R.id.line_btn);
        applyRootBackground();
        applyTitle();
        applyMessage();
        applyPositiveButton();
        // The negative button is applied last, so its divider choice is the one left after
        // creation. Both button methods reach the same choice from the two texts.
        applyNegativeButton();
    }

    public AlertDialog setNegativeButtonStyled(CharSequence text, float textSize, @ColorInt int textColor, View.OnClickListener clickListener) {
        negativeTextSize = textSize;
        negativeTextColor = textColor;
        negativeText = text;
        negativeListener = clickListener;
        applyNegativeButton();
        return this;
    }

    public AlertDialog setNegativeButton(CharSequence text, View.OnClickListener clickListener) {
        // Size 0 and color 0 keep the layout's values.
        return setNegativeButtonStyled(text, 0, 0, clickListener);
    }

    public final void applyNegativeButton() {
        // Empty text hides the button and the divider and installs the listener as given, possibly
        // null. With text, the background level is 0 when this is the only button and 3 when the
        // positive button also has text; a null listener becomes dismiss.
        if (negativeButton == null) return;
        if (negativeTextSize > 0)
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, negativeTextSize);
        if (negativeTextColor != 0) negativeButton.setTextColor(negativeTextColor);
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
            negativeButton.setOnClickListener(negativeListener);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(positiveText)) {
                buttonDivider.setVisibility(View.GONE);
                negativeButton.getBackground().setLevel(0);
            } else {
                buttonDivider.setVisibility(View.VISIBLE);
                negativeButton.getBackground().setLevel(3);
            }
            negativeButton.setOnClickListener(orDismissListener(negativeListener));
        }
        negativeButton.setText(negativeText);
    }

    /**
     * drawableRes is stored in rootBackgroundRes and becomes the positive button's background only
     * when above zero; 0 keeps the layout's background.
     */
    public AlertDialog setPositiveButtonStyled(CharSequence text, float textSize, @ColorInt int textColor, int drawableRes, View.OnClickListener clickListener) {
        positiveText = text;
        positiveTextSize = textSize;
        positiveTextColor = textColor;
        rootBackgroundRes = drawableRes;
        positiveListener = clickListener;
        applyPositiveButton();
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleWithIcon(title, Gravity.CENTER, null, true);
    }

    public AlertDialog setPositiveButtonSized(CharSequence text, float textSize, @ColorInt int textColor, View.OnClickListener clickListener) {
        return setPositiveButtonStyled(text, textSize, textColor, 0, clickListener);
    }

    public AlertDialog setPositiveButton(CharSequence text, View.OnClickListener clickListener) {
        return setPositiveButtonStyled(text, 0, 0, 0, clickListener);
    }

    public final void applyPositiveButton() {
        // Mirrors applyNegativeButton, but uses background level 2 when both buttons have text.
        if (positiveButton == null) return;
        if (rootBackgroundRes > 0) positiveButton.setBackgroundResource(rootBackgroundRes);
        if (positiveTextSize > 0)
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, positiveTextSize);
        if (positiveTextColor != 0) positiveButton.setTextColor(positiveTextColor);
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
            positiveButton.setOnClickListener(positiveListener);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(negativeText)) {
                buttonDivider.setVisibility(View.GONE);
                positiveButton.getBackground().setLevel(0);
            } else {
                buttonDivider.setVisibility(View.VISIBLE);
                positiveButton.getBackground().setLevel(2);
            }
            positiveButton.setOnClickListener(orDismissListener(positiveListener));
        }
        positiveButton.setText(positiveText);
    }

    public final void applyRootBackground() {
        if (rootLayout == null) return;
        // Only ids above zero replace the layout's background.
        if (rootBackgroundResId > 0)
            rootLayout.setBackgroundResource(rootBackgroundResId);
    }

    public AlertDialog setRootBackground(int drawableRes) {
        rootBackgroundResId = drawableRes;
        applyRootBackground();
        return this;
    }

    /**
     * Leaves the icon and the divider setting as they were.
     */
    public AlertDialog setTitleStyle(CharSequence title, float titleSize, @ColorInt int titleColor, int gravity, int style) {
        titleGravity = gravity;
        titleStyle = style;
        this.title = title;
        titleTextSize = titleSize;
        this.titleColor = titleColor;
        applyTitle();
        return this;
    }

    /**
     * Same as setTitleStyle, but also sets whether the title divider shows.
     */
    public AlertDialog setTitleStyleWithDivider(CharSequence title, float titleSize
            , @ColorInt int titleColor, int gravity, int style, boolean showDivider) {
        titleGravity = gravity;
        titleStyle = style;
        this.title = title;
        titleTextSize = titleSize;
        this.titleColor = titleColor;
        showTitleDivider = showDivider;
        applyTitle();
        return this;
    }
}
