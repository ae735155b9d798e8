package com.zentaFen.feature.home.launch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calneno.common.util.AppUtils;
import com.calneno.common.util.SPUtils;
import com.zentaFen.R;

/**
 * The welcome guide shown in the launch dialog once per app version: the page fades in, and
 * "enter" closes it for good (until the next version).
 */
public class GuidePresenter {

    public static final String KEY_GUIDE_VERSION = "key_guide_shown_version";

    public interface OnFinishListener {
        /** The user has started leaving the guide. */
        void onGuideDismiss();

        /** The guide is done and may close. */
        void onFinish();
    }

    public final Activity activity;
    /** Height of the screen the guide covers, in px; 0 keeps the layout's own. */
    public final int guideStyle;
    public OnFinishListener onFinishListener;
    public View guideView;

    public GuidePresenter(Activity activity, int guideStyle) {
        this.activity = activity;
        this.guideStyle = guideStyle;
    }

    /** True until the guide has been finished in this app version. */
    public static boolean shouldShowGuide() {
        return !AppUtils.getAppVersionName().equals(SPUtils.getString(KEY_GUIDE_VERSION, ""));
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    public void bindViews(View inflated) {
        guideView = inflated;
        if (guideStyle > 0) {
            ViewGroup.LayoutParams params = inflated.getLayoutParams();
            params.height = guideStyle;
            inflated.setLayoutParams(params);
        }
        inflated.findViewById(R.id.guide_enter).setOnClickListener(v -> finishGuide());
        inflated.setAlpha(0f);
        inflated.animate().alpha(1f).setDuration(300).start();
    }

    public final void finishGuide() {
        SPUtils.putString(KEY_GUIDE_VERSION, AppUtils.getAppVersionName());
        if (onFinishListener != null) {
            onFinishListener.onGuideDismiss();
            onFinishListener.onFinish();
        }
    }

    public void cancelAnimations() {
        if (guideView != null) {
            guideView.animate().cancel();
        }
    }
}
