/*
 * Shows a full-screen launch screen that ends in one of three ways, chosen by showType before
 * show: a guide flow (1), a locally cached advert image (2), or a short timer (any other value).
 * Every timed or deferred step goes through messages on a handler that keeps only a weak reference
 * to the dialog. Closing is gated: dismiss does nothing until readyToDismiss is true. Timeouts,
 * skip, advert taps, the guide finishing, load failures and cancel set that flag before they
 * dismiss. The owner learns the outcome through OnLaunchListener: onDismiss always, and onLink
 * after an advert tap.
 */
package com.zentaFen.feature.home.launch;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.zentaFen.model.AdvertInfo;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.UmengUtils;
import com.calneno.common.util.ToastUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import org.apache.cordova.LOG;

/**
 * 启动页
 */
public class LaunchDialog extends Dialog {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType {
    }

    /**
     * 定义停留时长
     */
    public static final long SPLASH_DELAY = 20;

    public static final int MSG_GUIDE = 100;
    public static final int MSG_TIMEOUT = 200;
    public static final int MSG_ADVERT = 300;
    public static final int MSG_SKIP = 400;
    /**
     * Only removed when the advert view is shown; no message of this kind is sent from here.
     */
    public static final int MSG_AD_LOAD_TIMEOUT = 500;


    public final Activity activity;
    public RelativeLayout adLayout;
    public ImageView adImage;
    public ViewStub advertStub, guideStub;
    public ImageView channelImage;


    /**
     * 为true时，到时间后自动dismiss
     */
    public boolean allowDismiss = true;
    /**
     * This is the gate checked by dismiss. Once it is true, a later dismiss from any path closes
     * the dialog.
     */
    public boolean readyToDismiss;
    public int guideStyle;
    public int showType;
    public AdvertInfo.AdvertEntity advert;
    public OnLaunchListener onLaunchListener;

    public GuidePresenter guidePresenter;

    /**
     * The handler is created together with the dialog, so its messages run on the thread that
     * built the dialog.
     */
    public final Handler handler = new WeakHandler(this);


    public static class WeakHandler extends Handler {

        /**
         * A weak reference lets the dialog be collected even while messages are still queued.
         * Messages that arrive after collection are dropped silently.
         */
        public WeakReference<LaunchDialog> dialogReference;

        public WeakHandler(LaunchDialog dialog) {
            dialogReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LaunchDialog dialog = dialogReference.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GUIDE:
                    dialog.inflateGuideStub();
                    break;
                case MSG_TIMEOUT:
                    // The flag is always set, but the dialog closes only if allowDismiss is true.
                    // Otherwise the owner must call dismiss later, which then succeeds because
                    // readyToDismiss is already true.
                    dialog.releaseAndDismiss(dialog.allowDismiss);
                    LOG.d("LaunchDialog", "到时间pass");
                    break;
                case MSG_ADVERT:
                    AdvertInfo.AdvertEntity advert = (AdvertInfo.AdvertEntity) msg.obj;
                    dialog.loadAdvertImage(advert);
                    break;
                case MSG_SKIP:
                    // Skip ignores allowDismiss and always closes the dialog.
                    dialog.releaseAndDismiss(true);
                    break;
            }
        }
    }

    public LaunchDialog(Activity activity) {
        super(activity, R.style.ZDialog_FullScreen_NonFloating_AD);
        this.activity = activity;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void cancel() {
        // Dialog.cancel leads into dismiss, so the flag is set first and the overridden dismiss
        // actually closes the dialog.
        try {
            handler.removeCallbacksAndMessages(null);
            readyToDismiss = true;
            super.cancel();
        } catch (Exception e) {
            LogUtils.errorWithThrowable("LaunchDialog", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // If the dialog is not showing, or readyToDismiss is false, this is a silent no-op, so
            // no listener fires.
            if (isShowing()) {
                if (readyToDismiss) {
                    // Fullscreen is cleared before the window goes away, and pending messages are
                    // removed so no timeout or skip runs after closing.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    handler.removeCallbacksAndMessages(null);
                    super.dismiss();

                    if (onLaunchListener != null) {
                        onLaunchListener.onDismiss();
                    }

                    if (guidePresenter != null) {
                        guidePresenter.cancelAnimations();
                    }

                }
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("LaunchDialog", e);
        }
    }

    public void setDismissReady(boolean dismiss) {
        readyToDismiss = dismiss;
    }

    public final void dismissWithUrl(String url) {
        try {
            // An empty url or the literal text "null" is ignored, and the dialog stays open.
            // Otherwise onDismiss fires inside dismiss (if showing) before onLink.
            if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "null")) {
                readyToDismiss = true;
                dismiss();
                if (onLaunchListener != null) {
                    onLaunchListener.onLink(url);
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("LaunchDialog", e);
        }
    }

    public final void dispatchAdvert() {
        // With no advert, the timeout is sent at once. With an advert, any pending timeout is
        // removed so it cannot close the dialog while the image loads.
        if (advert == null) {
            handler.sendEmptyMessage(MSG_TIMEOUT);
        } else {
            handler.removeMessages(MSG_TIMEOUT);
            Message msg = Message.obtain();
            msg.what = MSG_ADVERT;
            msg.obj = advert;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_launch, null);
        // Setting the minimum width to the screen width keeps the layout full width.
        view.setMinimumWidth(getContext().getResources().getDisplayMetrics().widthPixels);
        setContentView(view);
        advertStub = findViewById(R.id.vs_launch_advert);
        channelImage = findViewById(R.id.loading_channel_iv);
        if (AppUtils.isLegacyMode()) {
            ToastUtils.showShort(NetConfig.getEnvironmentLabel());
        }
    }

    public final void updateChannelIcon() {
        // Two specific channel values each show their own badge; every other channel hides it.
        // channelImage exists only after onCreate, so this must run after the first show.
        String channel = UmengUtils.getChannel();
        if (TextUtils.equals("pp", channel)) {
            channelImage.setImageResource(R.drawable.icon_channel_pp_wandoujia);
            channelImage.setVisibility(View.VISIBLE);
            return;
        }
        if (TextUtils.equals("360AppTequan", channel)) {
            channelImage.setImageResource(R.drawable.icon_channel_360_shoufa);
            channelImage.setVisibility(View.VISIBLE);
            return;
        }
        channelImage.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // show is skipped when the activity is missing or destroyed.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // 1: 引导页, 2: 广告
        if (showType == 1) {
            guidePresenter = new GuidePresenter(activity, guideStyle);
        }
        // The first show runs onCreate and sets the content view, so vs_guide can only be found
        // after this call.
        super.show();
        if (showType == 1) {
            guideStub = findViewById(R.id.vs_guide);
            handler.sendEmptyMessage(MSG_GUIDE);
        } else if (showType == 2) {
            dispatchAdvert();
        } else {
            // Any showType other than 1 or 2 gets the plain short timer.
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, SPLASH_DELAY);
        }
    }

    public void setAllowDismiss(boolean allowDismiss) {
        this.allowDismiss = allowDismiss;
    }

    public void setOnLaunchListener(OnLaunchListener onLaunchListener) {
        this.onLaunchListener = onLaunchListener;
    }

    public void setGuideStyle(int guideStyle) {
        this.guideStyle = guideStyle;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setAdvert(AdvertInfo.AdvertEntity advert) {
        this.advert = advert;
    }

    public final void inflateGuideStub() {
        try {
            guideStub.setOnInflateListener(this::onGuideInflated);
            // An inflated ViewStub leaves its parent, so this check stops a second inflate. The
            // listener is set first so onGuideInflated runs during inflation.
            if (guideStub.getParent() != null) {
                guideStub.inflate();
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("LaunchDialog", e);
        }

    }

    public final void onGuideInflated(ViewStub stub, View inflated) {
        // guidePresenter is non-null here because show creates it for showType 1, which is the
        // only path that sends MSG_GUIDE.
        guidePresenter.setOnFinishListener(new GuidePresenter.OnFinishListener() {
            @Override
            public void onGuideDismiss() {
                // When the guide goes away, pending messages are cleared so a queued timeout
                // cannot close the dialog early.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onFinish() {
                readyToDismiss = true;
                LaunchDialog.this.dismiss();
            }
        });
        guidePresenter.bindViews(inflated);
    }

    public final void releaseAndDismiss(boolean dismiss) {
        readyToDismiss = true;
        if (dismiss) {
            dismiss();
        }
    }

    public final void loadAdvertImage(final AdvertInfo.AdvertEntity advert) {
        // Only a local file at getImgPath is used. A missing file closes the dialog at once, but
        // only while it is showing.
        File imageFile = new File(advert.getImgPath());
        if (imageFile.exists()) {
            Glide.with(getContext())
                    .load(imageFile)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The stub may already be inflated, in which case the listener does
                            // not run again. The timeout is then restarted with the advert's own
                            // getTimeOut as the display time.
                            advertStub.setOnInflateListener((vs, view) -> showAdvert(resource, advert, vs, view));
                            if (advertStub.getParent() != null) {
                                advertStub.inflate();
                            }
                            handler.removeMessages(MSG_TIMEOUT);
                            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, advert.getTimeOut());
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed load ends the launch screen immediately, the same way a
                            // missing file does.
                            if (isShowing()) {
                                readyToDismiss = true;
                                dismiss();
                            }
                        }

                        private void showAdvert(Drawable resource, AdvertInfo.AdvertEntity advert, ViewStub vs, View view) {
                            handler.removeMessages(MSG_AD_LOAD_TIMEOUT);
                            adLayout = findViewById(R.id.ad_layout);
                            adImage = findViewById(R.id.ad_img);
                            adImage.setImageDrawable(resource);
                            adImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap closes the dialog and forwards the link through
                                    // dismissWithUrl, which ignores empty or "null" links.
                                    dismissWithUrl(advert.getLinkUrl());
                                }
                            });
                            adLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.ad_pass).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The timeout is removed and MSG_SKIP goes to the front of the
                                    // queue, so it runs before any other pending message.
                                    handler.removeMessages(MSG_TIMEOUT);
                                    Message msg = Message.obtain();
                                    msg.what = MSG_SKIP;
                                    handler.sendMessageAtFrontOfQueue(msg);
                                }
                            });
                        }
                    });
        } else {
            if (isShowing()) {
                readyToDismiss = true;
                dismiss();
            }
        }
    }

    /**
     * 启动页回调
     */
    public interface OnLaunchListener {
        /**
         * 回调 关闭闪屏，进入首页
         */
        void onDismiss();

        /**
         * 点击闪屏上的link
         *
         * @param url 链接
         */
        void onLink(String url);
    }

}
