/*
 * Shows a small loading dialog with a rotating ring, a message line that can also act as a cancel
 * button, and a mode that shows a message for a while. The views exist only after onCreate sets
 * created, so setters store their state in fields and push it to the views only when created is
 * true; onCreate and show replay that state through applyTheme. displayMessage stores
 * pendingMessage, swaps the ring for an icon and schedules autoDismiss, which closes the dialog
 * only if a message is still pending. show and dismiss clear pendingMessage, so a timer left from
 * an earlier message leaves a later spinner open.
 */
package com.zentaFen.view.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;

/**
 * 进度显示弹窗
 */
public class ZZCProgressDialog extends BaseDialog {
	
	public final boolean darkTheme;
	public ViewGroup container;
	public ImageView loadingImage;
	public View divider;
	public TextView messageView;
	
	/**
	 * Set at the end of onCreate; before that the view fields are null, so setters only store
	 * their values.
	 */
	public boolean created;
	public boolean cancelable;
	
	public String message;
	public ObjectAnimator rotateAnimator;
	/**
	 * Non-empty while a timed message is on screen or waiting for onCreate to display it;
	 * autoDismiss acts only when it is set.
	 */
	public String pendingMessage;
	
	public boolean showIcon;
	public Drawable icon;
	
	/**
	 * Constructor
	 *
	 * @param context the context to use
	 */
	public ZZCProgressDialog(Context context) {
		this(context, true);
	}
	
	/**
	 * Constructor
	 *
	 * @param context the context to use
	 * @param dark    use dark style without dim, or else light style with dim
	 */
	public ZZCProgressDialog(Context context, boolean dark) {
		this(context, dark, dark);
	}
	
	/**
	 * Constructor
	 *
	 * @param context  the context to use
	 * @param dark     use dark style ,or else use light style
	 * @param noDimAmount no shadow
	 */
	public ZZCProgressDialog(Context context, boolean dark, boolean noDimAmount) {
		// noDimAmount picks the window style and dark picks the background and ring colors; the
		// one-argument constructor passes true for both.
		super(context, noDimAmount ? R.style.ZDialog_Transparent_NonDim : R.style.ZDialog_Transparent);
		darkTheme = dark;
		// Runs the override below, which records cancelable as false and returns early because the
		// views do not exist yet.
		setCanceledOnTouchOutside(false);
	}
	
	private void applyTheme() {
		if (darkTheme) {
			container.setBackgroundResource(R.drawable.bg_dialog_progress_dark);
			loadingImage.setImageResource(R.drawable.ic_loading_ring_white);
		} else {
			container.setBackgroundResource(R.drawable.bg_dialog_progress_light);
			loadingImage.setImageResource(R.drawable.ic_loading_ring_blue);
			int color = ContextCompat.getColor(Utils.getContext(), R.color.textColor_ff696e7c);
			divider.setBackgroundColor(color);
			messageView.setTextColor(color);
		}
		// Re-applies the stored message and cancel state, which updateMessageView may have
		// replaced, then restarts the ring.
		setMessage(message);
		updateCancelButton(cancelable);
		if (rotateAnimator != null) {
			rotateAnimator.start();
		}
	}
	
	@Override
	public int getDialogWidth() {
		return SizeUtils.dp2px(100f);
	}
	
	@Override
	public View createContentView(ViewGroup parent) {
		ConstraintLayout content = (ConstraintLayout) View.inflate(getContext(), R.layout.dialog_progress, null);
		content.setMinWidth(getDialogWidth());
		content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return content;
	}
	
	private void updateMessageView(String message) {
		// The ring stops while a message is shown; applyTheme starts it again.
		if (rotateAnimator != null && rotateAnimator.isRunning())
			rotateAnimator.end();
		
		messageView.setText(message);
		divider.setVisibility(View.GONE);
		messageView.setOnClickListener(null);
		
		// With showIcon, the caller's drawable is used and may be null, which hides the image;
		// otherwise a warning icon is loaded and, in the light theme, tinted blue.
		Drawable icon = showIcon ? this.icon : ContextCompat.getDrawable(loadingImage.getContext(), R.drawable.ic_warning_line_white);
		
		if (darkTheme) {
			container.setBackgroundResource(R.drawable.bg_dialog_progress_dark);
		} else {
			container.setBackgroundResource(R.drawable.bg_dialog_progress_light);
			messageView.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.textColor_ff696e7c));
			if (!showIcon){
				DrawableCompat.setTintList(icon, ColorStateList.valueOf(0xff2a71f7));
				DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
			}
		}
		
		if (icon != null) {
			loadingImage.setVisibility(View.VISIBLE);
			loadingImage.setImageDrawable(icon);
		} else {
			loadingImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void show() {
		pendingMessage = null;
		// onCreate runs only on the first show, so a dialog created earlier needs applyTheme to
		// restore the spinner after a message.
		boolean wasCreated = created;
		super.show();
		if (wasCreated) {
			applyTheme();
		}
	}
	
	@Override
	public void dismiss() {
		if (rotateAnimator != null) {
			rotateAnimator.end();
		}
		pendingMessage = null;
		// Dismisses only while showing, and any exception thrown by the dismissal is swallowed.
		try {
			if (isShowing())
				super.dismiss();
		} catch (Exception ignore) {
		}
	}
	
	@Override
	public void cancel() {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		
		try {
			if (isShowing())
				super.cancel();
		} catch (Exception ignore) {
		}
	}
	
	public final void onCancelClick(View v) {
		cancel();
	}
	
	public final void autoDismiss() {
		// A show or dismiss since the message was posted clears pendingMessage, so the delayed
		// call then does nothing.
		if (TextUtils.isEmpty(pendingMessage))
			return;
		dismiss();
	}
	
	public final void updateCancelButton(boolean cancelable) {
		this.cancelable = cancelable;
		if (!created)
			return;
		// When cancelable, the message line acts as the cancel button and shows the cancel text
		// unless a message is set; otherwise it shows the loading text and does not respond to
		// clicks.
		if (cancelable) {
			if (TextUtils.isEmpty(message)) {
				messageView.setText(R.string.btn_cancel);
			}
			divider.setVisibility(View.VISIBLE);
			messageView.setOnClickListener(this::onCancelClick);
		} else {
			if (TextUtils.isEmpty(message)) {
				messageView.setText(R.string.tip_loading_info);
			}
			divider.setVisibility(View.GONE);
			messageView.setOnClickListener(null);
		}
	}
	
	@Override
	public void setCancelable(boolean cancelable) {
		// This and setCanceledOnTouchOutside drive the same button, so whichever is called last
		// decides whether it appears.
		super.setCancelable(cancelable);
		updateCancelButton(cancelable);
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		updateCancelButton(cancel);
	}
	
	/**
	 * set dialog message
	 *
	 * @param message the message
	 * @return this same dialog
	 */
	public ZZCProgressDialog setMessage(String message) {
		this.message = message;
		// An empty message keeps the current text, which updateCancelButton sets from the
		// cancelable state.
		if (!TextUtils.isEmpty(message) && created)
			messageView.setText(message);
		return this;
	}
	
	/**
	 * show the default network busy message, dismissed after 2 seconds
	 */
	public void showDefault() {
		showMessage(null);
	}
	
	/**
	 * show message for 2 seconds: if message is empty, the network busy message is displayed
	 *
	 * @param message the message
	 */
	public void showMessage(String message) {
		showMessageFor(message, 2000);
	}
	
	/**
	 * show message
	 *
	 * @param message     the message
	 * @param showingTime how long the message displayed
	 */
	public void showMessageFor(String message, long showingTime) {
		// Without showIcon, updateMessageView shows the warning icon rather than the null icon
		// passed here.
		showIcon = false;
		displayMessage(message, showingTime, null);
	}
	
	public void showMessageWithIcon(String message, long showingTime, Drawable icon) {
		showIcon = true;
		displayMessage(message, showingTime, icon);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = findViewById(R.id.vg_root);
		loadingImage = findViewById(R.id.iv_loading);
		divider = findViewById(R.id.v_line);
		messageView = findViewById(R.id.tv_message);
		// One full turn every 500 ms, repeated indefinitely at constant speed.
		rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0, 360).setDuration(500);
		rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		created = true;
		// A message requested before the first show is displayed instead of the spinner.
		if (!TextUtils.isEmpty(pendingMessage)) {
			updateMessageView(pendingMessage);
		} else {
			applyTheme();
		}
	}
	
	public final void displayMessage(String message, long showingTime, Drawable icon) {
		if (TextUtils.isEmpty(message)) {
			message = Utils.getContext().getString(R.string.network_busy);
		}
		
		// Stored even before creation so that onCreate can pick it up.
		pendingMessage = message;
		this.icon = icon;
		if (created)
			updateMessageView(pendingMessage);
		
		// super.show() bypasses this class's show, which would clear pendingMessage and bring back
		// the spinner.
		if (!isShowing())
			super.show();
		
		if (showingTime > 0) {
			// messageView exists here because super.show() has run onCreate; for example,
			// showMessage posts autoDismiss 2000 ms later, and it dismisses only if this message
			// is still pending.
			messageView.postDelayed(this::autoDismiss, showingTime);
		}
	}
	
}
