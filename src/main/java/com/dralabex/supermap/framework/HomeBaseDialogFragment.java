/*
 * A bottom-anchored dialog fragment that slides a caller-supplied content view up when shown and
 * back down before it is dismissed. init must be called before show or dismiss, because both start
 * an animation on mContentView and use mContentHeight as the slide distance; onCreateView wraps
 * that same view in a fresh FrameLayout. Key events go to an optional OnKeyListener, and the
 * DismissListener fires when the slide-out starts, not when the dialog is gone. The isShowing and
 * isDismissing flags keep a running animation from being restarted.
 */
package com.dralabex.supermap.framework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.supermap.R;

import java.util.Objects;

/**
 * 自定义配置的全局的BottomDialog 支持动画
 */
public class HomeBaseDialogFragment extends BaseDialogFragment {

    public interface DismissListener {
        void onDismiss();
    }

    public interface OnKeyListener {
        boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event);
    }

    private View mContentView;
    private FrameLayout mFrameLayout;
    private boolean isDismissing = false;
    private boolean isShowing = false;
    private int mContentHeight;
    private DismissListener dismissListener;
    private OnKeyListener onKeyListener;

    private void setWindowFlag(Window window, final int bits, boolean on) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    public void dismiss() {
        // Calls made during the 333 ms slide-out are ignored; the flag is only cleared in
        // onAnimationEnd, after the real dismissal has run.
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // The y offset goes from 0 to mContentHeight, so content given a height of 600 ends 600 px
        // below its resting place, which is the slide-down.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, mContentHeight);
        animation.setDuration(333);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mContentView != null) {
                    // Detaching the content view here lets the next onCreateView add the same view
                    // to a new FrameLayout, since a view can have only one parent.
                    mFrameLayout.removeView(mContentView);
                }
                HomeBaseDialogFragment.super.dismiss();
                isDismissing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentView.startAnimation(animation);
    }

    public void init(View contentView, int contentHeight) {
        mContentView = contentView;
        mContentHeight = contentHeight;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getContext()), R.style.style_dialog);
        // Returning false when no listener is set leaves the key to the dialog's default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (onKeyListener != null) {
                return onKeyListener.onKey(dialogInterface, keyCode, event);
            }
            return false;
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        setImmersionEnable(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With cancelling off, back presses and outside touches do not close the dialog, so
        // closing goes through dismiss() and its slide-out.
        setCancelable(false);
        mFrameLayout = new FrameLayout(inflater.getContext());
        if (mContentView != null) {
            mFrameLayout.addView(mContentView);
        }
        return mFrameLayout;
    }

    /**
     * 设置关闭的监听器
     */
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 设置按键监听器
     */
    public void setOnKeyListener(OnKeyListener listener) {
        this.onKeyListener = listener;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        // The guard sits after super.show, so a repeat call still reaches the fragment manager but
        // does not restart the slide-in.
        if (isShowing) {
            return;
        }
        isShowing = true;
        // The mirror of the dismiss animation: it starts mContentHeight pixels lower and ends at
        // offset 0.
        TranslateAnimation animation = new TranslateAnimation(0, 0, mContentHeight, 0);
        animation.setDuration(333);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentView.startAnimation(animation);
    }
}
