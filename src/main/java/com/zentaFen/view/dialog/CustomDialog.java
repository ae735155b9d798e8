/*
 * Alert-style dialog assembled by the nested Builder. Its setters store the title, body, buttons
 * and cancel settings. create() inflates R.layout.dialog_custom, fills or hides each part from
 * those values, and returns a dialog that is not yet shown. The two-argument constructor, which
 * create() uses, also dims what is behind the dialog.
 */
package com.zentaFen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaFen.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.ZDialog_Alert);
	}

	/**
	 * Replaces the window attributes with a fresh LayoutParams holding only the dim flag and a 0.3
	 * dim amount; the one-argument constructor leaves the themed attributes as they are.
	 */
	public CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
		Window window = getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.3f;
		window.setAttributes(params);
	}

	public static class Builder {
		public final Context context;
		public String title;
		public String message;
		public Spanned spannedMessage;
		public String negativeText;
		public DialogInterface.OnClickListener negativeListener;
		public int negativeIconRes;
		public String positiveText;
		public DialogInterface.OnClickListener positiveListener;
		public int positiveIconRes;
		/**
		 * Defaults to false, so a built dialog cannot be cancelled with the back key unless
		 * setCancelable(true) is called.
		 */
		public boolean cancelable;
		public View contentView;
		public DialogInterface.OnCancelListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		public Builder setMessageRes(int id) {
			this.message = context.getString(id);
			return this;
		}

		public Builder setMessage(Spanned spanned) {
			spannedMessage = spanned;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The string resource is resolved at call time through the builder's context; an iconId of
		 * 0 means no icon.
		 */
		public Builder setNegativeButtonResIcon(int id, int iconId, DialogInterface.OnClickListener listener) {
			return setNegativeButtonWithIcon(context.getString(id), iconId, listener);
		}

		public Builder setNegativeButtonRes(int id, DialogInterface.OnClickListener listener) {
			return setNegativeButtonResIcon(id, 0, listener);
		}

		/**
		 * A null listener is replaced by one that only dismisses, so a button given text here
		 * always closes the dialog when tapped.
		 */
		public Builder setNegativeButtonWithIcon(String text, int iconId, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeIconRes = iconId;
			negativeListener = listener;
			if (listener == null) {
				negativeListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			}
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			return setNegativeButtonWithIcon(text, 0, listener);
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			cancelListener = listener;
			return this;
		}

		public Builder setPositiveButtonResIcon(int id, int iconId, DialogInterface.OnClickListener listener) {
			return setPositiveButtonWithIcon(context.getString(id), iconId, listener);
		}

		public Builder setPositiveButtonRes(int id, DialogInterface.OnClickListener listener) {
			return setPositiveButtonResIcon(id, 0, listener);
		}

		/**
		 * Same rules as the negative setter: null gives a dismiss-only listener, and an iconId of
		 * 0 means no icon.
		 */
		public Builder setPositiveButtonWithIcon(String text, int iconId, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveIconRes = iconId;
			positiveListener = listener;
			if (listener == null) {
				positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			}
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			return setPositiveButtonWithIcon(text, 0, listener);
		}

		public Builder setTitleRes(int id) {
			this.title = context.getString(id);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Each call builds a new dialog from the current field values, so one builder can produce
		 * several dialogs.
		 */
		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.ZDialog_Alert);
			View layout = View.inflate(context, R.layout.dialog_custom, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// A null or empty title leaves the text defined in the layout.
			if (!TextUtils.isEmpty(title)) {
				((TextView)layout.findViewById(R.id.title)).setText(title);
			}

			Button positiveButton = (Button)layout.findViewById(R.id.positiveButton);
			// Background levels 2 (positive) and 3 (negative) pick drawable states for the two
			// buttons; they are set even when a button ends up hidden.
			positiveButton.getBackground().setLevel(2);
			// A button with no text is set to GONE, so a dialog given only setPositiveButton shows
			// a single button.
			if (positiveText != null) {
				positiveButton.setText(positiveText);
				if (positiveListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener receives the dialog and BUTTON_POSITIVE, so one shared
							// listener can tell the buttons apart by its which argument.
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
				// The icon is drawn to the left of the text at its intrinsic size.
				if (positiveIconRes != 0) {
					positiveButton.setCompoundDrawablesWithIntrinsicBounds(positiveIconRes, 0, 0, 0);
				}
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			Button negativeButton = (Button)layout.findViewById(R.id.negativeButton);
			negativeButton.getBackground().setLevel(3);
			if (negativeText != null) {
				negativeButton.setText(negativeText);
				if (negativeListener != null) {
					negativeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
				if (negativeIconRes != 0) {
					negativeButton.setCompoundDrawablesWithIntrinsicBounds(negativeIconRes, 0, 0, 0);
				}
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			// Only one body is used, in this order: the String message, then spannedMessage, then
			// contentView. For example, calling both setMessage(String) and setContentView shows
			// only the string. A contentView replaces everything in R.id.content and is sized
			// WRAP_CONTENT both ways.
			if (message != null) {
				((TextView)layout.findViewById(R.id.message)).setText(message);
			} else if (spannedMessage != null) {
				((TextView)layout.findViewById(R.id.message)).setText(spannedMessage);
			} else if (contentView != null) {
				((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout)layout.findViewById(R.id.content)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			// The cancel listener fires on cancel paths such as the back key, not on button taps,
			// which dismiss.
			dialog.setOnCancelListener(cancelListener);
			return dialog;
		}
	}
}
