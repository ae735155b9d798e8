/*
 * Shows a dialog with fading title texts, a scrolling logo marquee and a chain of Lottie loading
 * animations that a single state field drives. show() starts a one-shot first animation. As each
 * composition loads, compositionListener plays the view that matches the current state, and as
 * each animation ends, animatorListener moves on: LOADING1 to INTRO to LOOP, which repeats until
 * stopLoop() starts OUTRO, and the end of OUTRO dismisses the dialog. onCreate builds the animated
 * parts only when a bean was set beforehand through setLottieBean, which also pads short icon
 * lists for the marquee. dismiss stops the marquee and detaches both listeners from both animation
 * views.
 */
package com.zentaFen.feature.homenative.dialog;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.zentaFen.R;
import com.zentaFen.feature.react.bean.RNLottieBean;
import com.zentaFen.view.MarqueeAnimalView;
import com.zentaFen.view.PoolViewFactory;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.ArrayList;
import java.util.List;

public class RNLottieDialog extends BaseDialog {

    public LottieAnimationView loadingAnimation1;
    public LottieAnimationView loadingAnimation2;
    public RNLottieBean lottieBean;
    public MarqueeAnimalView marqueeView;
    /**
     * Only the value matters here: STATE_LOADING1 is 10, not the next number after STATE_OUTRO,
     * and the switch statements below compare against these constants.
     */
    public int state = 0;
    public final static int STATE_INIT = 0;
    public final static int STATE_LOADING1 = 10;
    public final static int STATE_INTRO = 1;
    public final static int STATE_LOOP = 2;
    public final static int STATE_OUTRO = 3;

    public RNLottieDialog(Activity context) {
        super(context, R.style.ZDialog_Transparent);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_rn_lottie);
        }
        // The back key dismisses the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getDialogWidth() {
        return SizeUtils.dp2px(320.0F);
    }

    @Override
    public View createContentView(ViewGroup container) {
        return View.inflate(getContext(), R.layout.rn_lottie_dialog, null);
    }

    @Override
    public void dismiss() {
        // Each view may still be null here, because onCreate returns before looking them up when
        // no bean is set.
        if (marqueeView != null) {
            marqueeView.stop();
        }
        if (loadingAnimation1 != null) {
            loadingAnimation1.cancelAnimation();
            loadingAnimation1.removeAnimatorListener(animatorListener);
            loadingAnimation1.removeLottieOnCompositionLoadedListener(compositionListener);
        }
        if (loadingAnimation2 != null) {
            loadingAnimation2.cancelAnimation();
            loadingAnimation2.removeAnimatorListener(animatorListener);
            loadingAnimation2.removeLottieOnCompositionLoadedListener(compositionListener);
        }
        super.dismiss();
    }

    // Repeats the icons so that the marquee gets at least seven of them
    public List<RNLottieBean.LottieIconBean> padIconList(List<RNLottieBean.LottieIconBean> lottieIconBeans) {
        int size = lottieIconBeans.size();
        // Worked example: 3 icons give ceil(7/3) = 3 copies, so 9 entries; 7 or more give 1 copy.
        // The only caller shown passes a non-empty list.
        int multiplier = (int) Math.ceil((double) 7 / size);
        List<RNLottieBean.LottieIconBean> paddedList = new ArrayList<>(size * multiplier);

        for (int i = 0; i < multiplier; i++) {
            paddedList.addAll(lottieIconBeans);
        }

        return paddedList;
    }

    public final LottieOnCompositionLoadedListener compositionListener = new LottieOnCompositionLoadedListener() {
        @Override
        public void onCompositionLoaded(LottieComposition composition) {
            // A composition that failed to load starts nothing, so the state chain stops there.
            if (composition == null) {
                return;
            }

            // The state picks the view to play: the first loading stage uses the first view, the
            // intro, loop and outro use the second, and INIT plays nothing.
            switch (state) {
                case STATE_INTRO:
                case STATE_LOOP:
                case STATE_OUTRO:
                    loadingAnimation2.playAnimation();
                    break;
                case STATE_LOADING1:
                    loadingAnimation1.playAnimation();
                    break;
            }
        }
    };

    /**
     * This is the deferred path of playAnimation, run from a posted runnable.
     */
    public final void setupAnimation(LottieAnimationView animationView, int rawResId, int repeatCount) {
        animationView.setAnimation(rawResId);
        animationView.setRepeatCount(repeatCount);
        animationView.addLottieOnCompositionLoadedListener(compositionListener);
    }

    public final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // LOOP repeats without limit, so its end takes no action; the outro is started only by
            // stopLoop.
            switch (state) {
                case STATE_INIT:
                    break;
                case STATE_INTRO:
                    playLoop();
                    break;
                case STATE_LOOP:
                    break;
                case STATE_OUTRO:
                    close();
                    break;
                // When the one-shot first loading animation ends, the intro starts on the second
                // view.
                case STATE_LOADING1:
                    playIntro();
                    break;
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    /**
     * Reached when the outro animation ends.
     */
    public void close() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The 320dp dialog width is used as the content view's width.
        int padding = getDialogWidth();
        View contentView = createContentView(null);
        setContentView(contentView, new ViewGroup.LayoutParams(padding, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (lottieBean == null) {
            return;
        }

        LottieAnimationView lottieAnimationView = findViewById(R.id.lottie_car_bg);
        // Clips the background animation to a rectangle with 10dp rounded corners.
        lottieAnimationView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, view.getResources().getDisplayMetrics());
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        lottieAnimationView.setClipToOutline(true);
        // Safe mode makes Lottie catch errors while drawing, so a bad animation does not crash the
        // dialog.
        lottieAnimationView.setSafeMode(true);
        lottieAnimationView.setSpeed(1.5F);


        TextView title = findViewById(R.id.title_text);
        title.setText(lottieBean.title);
        animateTextColor(title);


        TextView subTitle1 = findViewById(R.id.subTitle_text1);
        subTitle1.setText(lottieBean.subTitle_1);
        // The title fades in at once and the two subtitles follow after 300 ms and 600 ms, which
        // staggers the text.
        subTitle1.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTextColor(subTitle1);
            }
        }, 300);

        TextView subTitle2 = findViewById(R.id.subTitle_text2);
        subTitle2.setText(lottieBean.subTitle_2);
        subTitle2.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTextColor(subTitle2);
            }
        }, 600);


        loadingAnimation1 = findViewById(R.id.lottie_loading1);
        loadingAnimation1.setSafeMode(true);
        // Both views share one listener, so the state field alone decides what happens when an
        // animation ends.
        loadingAnimation1.addAnimatorListener(animatorListener);


        loadingAnimation2 = findViewById(R.id.lottie_loading2);
        loadingAnimation2.setSafeMode(true);
        loadingAnimation2.addAnimatorListener(animatorListener);


        marqueeView = findViewById(R.id.marqueeView);

        // The marquee gets a view factory only when there are icons to show.
        if (lottieBean.list != null && !lottieBean.list.isEmpty()) {
            marqueeView.setFactory(new PoolViewFactory() {
                @Override
                public View createView(LayoutInflater layoutInflater, ViewGroup container) {
                    View view = layoutInflater.inflate(R.layout.lottie_image_slider, null);
                    RecyclerView recyclerView = view.findViewById(R.id.logoRecyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(RNLottieDialog.this.getContext(), RecyclerView.HORIZONTAL, false));
                    TalentSupportAdapter adapter = new TalentSupportAdapter();
                    adapter.register(LogoItemHolder.class);
                    recyclerView.setAdapter(adapter);
                    // The bean is checked again because the factory runs later, when the marquee
                    // asks for a view.
                    if (RNLottieDialog.this.lottieBean != null && RNLottieDialog.this.lottieBean.list != null) {
                        adapter.setData(RNLottieDialog.this.lottieBean.list);
                    }
                    // The logo strip only scrolls with the marquee, not by touch
                    recyclerView.setOnTouchListener((v, event) -> true);
                    return view;
                }

                @Override
                public boolean setView(View view) {
                    // Returns true without rebinding, since the view already holds the icon list
                    // from createView.
                    return true;
                }

                @Override
                public void animate(ObjectAnimator animator, int width, int offset) {
                    // Duration scales with the distance to travel at 3 ms per unit: width 600 plus
                    // offset 100 gives 2100 ms.
                    animator.setDuration((long) (width + offset) * 3);
                }
            });
        }

    }

    public final void startLoading() {
        state = STATE_LOADING1;
        // The listener is removed before it is added again, so calling this more than once does
        // not register it twice.
        loadingAnimation1.removeLottieOnCompositionLoadedListener(compositionListener);
        loadingAnimation1.setAnimation(R.raw.rn_lottie_loading_1);
        loadingAnimation1.setRepeatCount(0);
        loadingAnimation1.addLottieOnCompositionLoadedListener(compositionListener);
    }

    public final void playIntro() {
        state = STATE_INTRO;
        // The first view is stopped before the second one takes over the sequence.
        loadingAnimation1.cancelAnimation();
        playAnimation(loadingAnimation2, R.raw.rn_lottie_loading_2_1, 0, false);
    }

    public final void playLoop() {
        state = STATE_LOOP;
        // A repeat count of -1 loops without end, and the load is posted 10 ms later instead of
        // being done at once.
        playAnimation(loadingAnimation2, R.raw.rn_lottie_loading_2_2, -1, true);
    }

    public final void playOutro() {
        state = STATE_OUTRO;
        playAnimation(loadingAnimation2, R.raw.rn_lottie_loading_2_3, 0, false);
    }

    public final void animateTextColor(TextView textView) {
        // Both colors are the same gray; the start color has alpha 0x4D, about 30 percent, so the
        // text fades in to fully opaque over 1000 ms.
        int startColor = Color.parseColor("#4D333333");
        int endColor = Color.parseColor("#333333");

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.setDuration(1000);

        colorAnimation.addUpdateListener(valueAnimator -> {
            textView.setTextColor((int) valueAnimator.getAnimatedValue());
        });

        colorAnimation.start();
    }

    @Override
    public void show() {
        super.show();
        // Loading starts after super.show(), because onCreate, which runs on the first show, is
        // where loadingAnimation1 is looked up.
        startLoading();
    }

    public void stopLoop() {
        // The outro can start only from LOOP, so a call during loading or the intro is ignored
        // rather than cutting the sequence short.
        if (state == STATE_LOOP) {
            playOutro();
        }
    }

    public void setLottieBean(RNLottieBean lottieBean) {
        if (lottieBean != null) {
            // Lists with 1 to 6 icons are replaced with a padded copy, and this changes the list
            // field of the bean that was passed in.
            if (lottieBean.list != null && !lottieBean.list.isEmpty() && lottieBean.list.size() < 7) {
                lottieBean.list = padIconList(lottieBean.list);
            }
        }
        this.lottieBean = lottieBean;
    }

    public final void playAnimation(LottieAnimationView animationView, int resource, int repeatCount, boolean isPost) {
        // The old animation is cancelled and the listener detached first, so a composition that is
        // still loading for an earlier resource cannot start playback.
        animationView.cancelAnimation();
        animationView.removeLottieOnCompositionLoadedListener(compositionListener);
        if (isPost) {
            animationView.postDelayed(() -> setupAnimation(animationView, resource, repeatCount), 10);
        } else {
            animationView.setAnimation(resource);
            animationView.setRepeatCount(repeatCount);
            animationView.addLottieOnCompositionLoadedListener(compositionListener);
        }
    }
}
