/*
 * Load-more footer for SmartRefreshLayout that inflates its own layout and is driven through the
 * RefreshFooter callbacks. Captions come from styled attributes with string-resource fallbacks,
 * and onStateChanged, onFinish and setNoMoreData choose which caption the title shows. One pulse
 * animator fades the arrow and progress icons while loading. It is ended, with alpha reset to 1,
 * on finish or detach. Once no-more-data is set, state changes and finish leave the title on the
 * nothing caption and the pulse does not start. onMeasure records the tallest child once, then
 * adjusts vertical padding against any exact height the layout imposes.
 */
package com.zentaFen.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.scwang.smartrefresh.layout.util.SmartUtil;
import com.zentaFen.R;

/**
 * 经典刷新尾巴
 **/
@SuppressWarnings({"unused"})
public class ZZCFooter extends InternalAbstract implements RefreshFooter {
    //<editor-fold desc="Field">
    public String nothingText; //更多结束
    // Also shown again whenever the no-more-data flag is cleared.
    public String pullingText; //拉动刷新
    public String releaseText; //放开刷新
    public String refreshingText; //正在刷新
    public String loadingText; //正在加载

    // Has no fallback resource, so it stays null unless the attribute is set, and the title then
    // shows empty on success.
    public String finishText; //完成刷新
    // Also has no fallback resource, so a failed finish shows an empty title unless the attribute
    // is set.
    public String failedText; //刷新失败
    // Returned by onFinish while no-more-data is off; it defaults to 0 when the attribute is
    // missing.
    public int finishDuration;//完成动画时长

    // A value of 0 means not yet measured. The first onMeasure sets it to the tallest child's
    // measured height, and it is not recomputed after that.
    public int footerHeight = 0;
    public int backgroundColor;  //背景颜色
    // Captured on the first measure, with 30dp in place of a zero side, and restored whenever the
    // height spec is not exact.
    public int paddingTop;
    public int paddingBottom;
    // Null until onInitialized. Setters check it before asking for a remeasure or a background
    // redraw.
    public RefreshKernel kernel;
    // Marks an explicit background colour so setPrimaryColors does not overwrite it with a theme
    // colour.
    public boolean backgroundColorSet = false;
    // Marks an explicit title colour so setPrimaryColors does not overwrite it.
    public boolean textColorSet = false;
    // When true, the title stays on nothingText and the pulse animator is not started.
    public boolean noMoreData = false;
    public TextView titleView; //标题文本
    // Created once in the constructor and shared by onStartAnimator, onFinish and
    // onDetachedFromWindow.
    public final ValueAnimator animator; //加载动画
    public ImageView arrowView; //箭头图像
    public ImageView progressView; //加载动画图像

    //</editor-fold>

    /** with(context, null). */
    public ZZCFooter(Context context) {
        this(context, null);
    }

    /** with(context, attrs, 0). */
    public ZZCFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init 方法.
     * 
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 器样式属性
     */
    public ZZCFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Translate is the fallback value for the spinner-style attribute read below.
        mSpinnerStyle = SpinnerStyle.Translate;
        //<editor-fold desc="View">
        View.inflate(context, R.layout.srl_classics_footer_zzc, this);

        arrowView = findViewById(R.id.srl_classics_arrow);
        progressView = findViewById(R.id.srl_classics_progress);
        titleView = findViewById(R.id.srl_classics_title);
        //</editor-fold>

        //<editor-fold desc="Attr">
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ZZCFooter);

        finishDuration = ta.getInt(R.styleable.ZZCFooter_srlFinishDuration, 0);
        // The attribute value indexes SpinnerStyle.values directly, and a value outside that array
        // throws.
        mSpinnerStyle = SpinnerStyle.values[ta.getInt(R.styleable.ZZCFooter_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal())];

        if (ta.hasValue(R.styleable.ZZCFooter_srlTextSizeTitle)) {
            // COMPLEX_UNIT_PX matches the pixel size read from the attribute.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
              ta.getDimensionPixelSize(R.styleable.ZZCFooter_srlTextSizeTitle, SmartUtil.dp2px(14f)));
        }

        if (ta.hasValue(R.styleable.ZZCFooter_srlPrimaryColor)) {
            // Going through setPrimaryColor also sets backgroundColorSet. The kernel is still null
            // here, so only the field is stored until onInitialized.
            setPrimaryColor(ta.getColor(R.styleable.ZZCFooter_srlPrimaryColor, 0));
        }

        if (ta.hasValue(R.styleable.ZZCFooter_srlAccentColor)) {
            // Going through setTitleColor marks textColorSet, so theme colours will not replace an
            // XML accent colour.
            setTitleColor(ta.getColor(R.styleable.ZZCFooter_srlAccentColor, 0));
        }

        if (ta.hasValue(R.styleable.ZZCFooter_srlTextPulling)) {
            pullingText = ta.getString(R.styleable.ZZCFooter_srlTextPulling);
        } else {
            pullingText = context.getString(R.string.zzc_srl_footer_pulling);
        }
        if (ta.hasValue(R.styleable.ZZCFooter_srlTextRelease)) {
            releaseText = ta.getString(R.styleable.ZZCFooter_srlTextRelease);
        } else {
            releaseText = context.getString(R.string.zzc_srl_footer_release);
        }
        if (ta.hasValue(R.styleable.ZZCFooter_srlTextLoading)) {
            loadingText = ta.getString(R.styleable.ZZCFooter_srlTextLoading);
        } else {
            loadingText = context.getString(R.string.zzc_srl_footer_loading);
        }
        if (ta.hasValue(R.styleable.ZZCFooter_srlTextRefreshing)) {
            refreshingText = ta.getString(R.styleable.ZZCFooter_srlTextRefreshing);
        } else {
            refreshingText = context.getString(R.string.zzc_srl_footer_refreshing);
        }
        if (ta.hasValue(R.styleable.ZZCFooter_srlTextFinish)) {
            // No else branch: finishText stays null without the attribute.
            finishText = ta.getString(R.styleable.ZZCFooter_srlTextFinish);
        }
        if (ta.hasValue(R.styleable.ZZCFooter_srlTextFailed)) {
            failedText = ta.getString(R.styleable.ZZCFooter_srlTextFailed);
        }
        if (ta.hasValue(R.styleable.ZZCFooter_srlTextNothing)) {
            nothingText = ta.getString(R.styleable.ZZCFooter_srlTextNothing);
        } else {
            nothingText = context.getString(R.string.zzc_srl_footer_nothing);
        }
        // recycle comes after the last read; the TypedArray must not be used after this.
        ta.recycle();

        //</editor-fold>

        titleView.setText(isInEditMode() ? loadingText : pullingText);

        //<editor-fold desc="Animation">
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Each animation frame passes the current value on to setIconAlpha.
        animator.addUpdateListener(this::onAnimationUpdate);
        //</editor-fold>
    }

    /**
     * 设置标题文字大小（dp）
     * 
     * @param size 文字大小
     * @return this
     */
    public ZZCFooter setTitleSize(float size) {
        // Changing the text size can change the footer's height, so the kernel, if present, is
        // asked to remeasure.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        if (kernel != null) {
            kernel.requestRemeasureHeightFor(this);
        }
        return self();
    }

    /**
     * 设置完成延时时长.
     * 
     * @param finishDuration 完成延时时长
     * @return this
     */
    @NonNull
    public ZZCFooter setFinishDuration(int finishDuration) {
        // Only stores the value; onFinish returns it the next time a load finishes.
        this.finishDuration = finishDuration;
        return self();
    }

    /**
     * 设置主题颜色
     * 
     * @param primaryColor 颜色值
     * @return this
     */
    @NonNull
    public ZZCFooter setPrimaryColor(@ColorInt int primaryColor) {
        backgroundColorSet = true;
        backgroundColor = primaryColor;
        if (kernel != null) {
            // Without a kernel yet, onInitialized later draws the stored backgroundColor.
            kernel.requestDrawBackgroundFor(ZZCFooter.this, backgroundColor);
        }
        return self();
    }

    /**
     * 设置主题颜色
     * 
     * @param resId 颜色资源id
     * @return this
     */
    public ZZCFooter setBackgroundColorRes(@ColorRes int resId) {
        // Resolves the resource to a colour value, so it also marks backgroundColorSet.
        setPrimaryColor(ContextCompat.getColor(getContext(), resId));
        return self();
    }

    /**
     * 设置强调颜色（主要是文字）
     * 
     * @param accentColor 颜色值
     * @return this
     */
    @NonNull
    public ZZCFooter setTitleColor(@ColorInt int accentColor) {
        textColorSet = true;
        titleView.setTextColor(accentColor);
        return self();
    }

    /**
     * 设置强调颜色（主要是文字）
     * 
     * @param resId 颜色资源id
     * @return this
     */
    @NonNull
    public ZZCFooter setTitleColorRes(@ColorRes int resId) {
        // Resolves the resource to a colour value, so it also marks textColorSet.
        setTitleColor(ContextCompat.getColor(getContext(), resId));
        return self();
    }

    /**
     * 设置变换方式
     * 
     * @param style 变换方式
     * @return this
     */
    public ZZCFooter setSpinnerStyle(SpinnerStyle style) {
        // Only assigns the field; it does not ask for a remeasure or redraw.
        this.mSpinnerStyle = style;
        return self();
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height,
                              int maxDragHeight) {
        // Keeps the kernel for later setters and draws the stored background. If no primary colour
        // was ever set, that value is 0.
        this.kernel = kernel;
        kernel.requestDrawBackgroundFor(ZZCFooter.this, backgroundColor);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout,
                  int height, int extendHeight) {
        // Releasing the drag starts the pulse in the same way as onStartAnimator.
        onStartAnimator(refreshLayout, height, extendHeight);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout,
                  int height, int extendHeight) {
        // isStarted keeps repeated calls from restarting the pulse at 0, and no-more-data
        // suppresses it entirely.
        if (!noMoreData && !animator.isStarted()) {
            animator.start();
        }
    }

    public final void onAnimationUpdate(final ValueAnimator animation) {
        // The animated value runs from 0 to 1, so it can be used directly as alpha.
        setIconAlpha((float) animation.getAnimatedValue());
    }

    public final void setIconAlpha(final float alpha) {
        arrowView.setAlpha(alpha);
        progressView.setAlpha(alpha);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // The title is rewritten only on a real change, so repeated calls with the same value
        // leave the current caption in place. The method always returns true.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                titleView.setText(nothingText);
            } else {
                titleView.setText(pullingText);
            }
        }
        return true;
    }

    /*RefreshFooter*/
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout,
                        boolean success) {
        if (noMoreData) {
            // With no more data there is no finish delay, and the nothing caption stays on screen.
            return 0;
        } else {
            // A null finishText or failedText leaves the title empty.
            titleView.setText(success ? finishText : failedText);
            if (animator.isRunning()) {
                animator.end();
            }
            setIconAlpha(1f);
            // For example, srlFinishDuration 400 makes this return 400 as the finish delay;
            // without the attribute it is 0.
            return finishDuration;
        }
    }

    /*RefreshFooter*/
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout,
                               @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // While no-more-data is set, every state change leaves the title on nothingText.
        if (!noMoreData) {
            switch (newState) {
                case PullUpToLoad:
                case None:
                    this.titleView.setText(pullingText);
                    break;
                case ReleaseToLoad:
                    this.titleView.setText(releaseText);
                    break;
                case Loading:
                //fallthrough
                case LoadReleased:
                    this.titleView.setText(loadingText);
                    break;
                // States not listed, such as finish states, keep whatever caption is already
                // showing.
                case Refreshing:
                    this.titleView.setText(refreshingText);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending the pulse and resetting alpha lets a re-attached footer start at full opacity.
        if (animator.isRunning()) {
            animator.end();
        }
        setIconAlpha(1f);
    }

    /*View*/
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs only until footerHeight is recorded, so the padding capture below happens once in
        // practice.
        if (footerHeight == 0) { //初始化高度
            //如果xml中已经设置了 padding -> 所有内容边界的距离
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            // Only a side that is 0 gets 30dp; a non-zero padding from XML is kept as it is.
            if (paddingTop == 0 || paddingBottom == 0) {
                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();
                paddingTop = paddingTop == 0 ? SmartUtil.dp2px(30f) : paddingTop;
                paddingBottom = paddingBottom == 0 ? SmartUtil.dp2px(30f) :
                  paddingBottom;
                setPadding(paddingLeft, paddingTop, paddingRight,
                  paddingBottom);
            }
            // Lets children draw into the padding area, which matters when the padding below turns
            // negative.
            setClipToPadding(false);
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) ==
          View.MeasureSpec.EXACTLY) {
            int heightSpec = View.MeasureSpec.getSize(heightMeasureSpec);
            // On the first pass footerHeight is 0, so this branch cannot run and the padding
            // becomes 0.
            if (heightSpec < footerHeight) {
                // The result is negative. For a height of 100 and a footerHeight of 160, it gives
                // -30 top and bottom, which centres the taller content in the smaller space.
                int paddingVertical = (heightSpec - footerHeight) / 2;
                setPadding(getPaddingLeft(), paddingVertical,
                  getPaddingRight(), paddingVertical);
            } else {
                setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
            }
        } else {
            // A height spec that is not exact brings back the captured top and bottom padding.
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(),
              paddingBottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (footerHeight == 0) {
            // footerHeight becomes the tallest child's measured height and then stays fixed.
            for (int i = 0; i < getChildCount(); i++) {
                int childHeight = getChildAt(i).getMeasuredHeight();
                if (footerHeight < childHeight) {
                    footerHeight = childHeight;
                }
            }
        }
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        // Theme colors apply only for SpinnerStyle.FixedBehind. The first color becomes the background
        // unless the background is a bitmap or a color was set explicitly. The second color
        // becomes the title color unless one was set explicitly.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            if (colors.length > 0) {
                if (!(getBackground() instanceof BitmapDrawable) &&
                  !backgroundColorSet) {
                    setPrimaryColor(colors[0]);
                    // setPrimaryColor set the flag to true. Clearing it keeps a theme colour from
                    // counting as explicit, so later theme colours can still replace it.
                    backgroundColorSet = false;
                }
                if (!textColorSet) {
                    if (colors.length > 1) {
                        setTitleColor(colors[1]);
                    }
                    // Cleared for the same reason, because setTitleColor set the flag to true.
                    textColorSet = false;
                }
            }
        }
    }

    @NonNull
    public ZZCFooter self() {
        // Returns this so the setters can be chained.
        return this;
    }
}
