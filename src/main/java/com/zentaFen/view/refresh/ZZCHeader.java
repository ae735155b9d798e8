/*
 * Pull-down refresh header built on the library's InternalClassics. It inflates its own layout
 * into the base class's arrow, progress and title fields. The constructor reads captions, colours,
 * title size and a status-bar flag from styled attributes, with string-resource fallbacks.
 * onStateChanged and onFinish then switch the title text and the arrow's visibility as a refresh
 * proceeds. Top padding can grow by the status-bar inset: updatePadding applies the current inset
 * and, in the transparent case, also listens for later inset changes. The original paddings are
 * captured once, so every recomputation starts from the same base.
 */
package com.zentaFen.view.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.util.SmartUtil;
import com.zentaFen.R;
import com.zentaFen.util.SystemBarInsetsUtils;

/**
 * 经典刷新头
 **/
@SuppressWarnings({"unused"})
public class ZZCHeader extends InternalClassics<ZZCHeader> implements RefreshHeader {

    //<editor-fold desc="Field">
    public String secondaryText; //二楼刷新
    public String pullingText; //拉动刷新
    public String releaseText; //放开刷新
    public String loadingText; //正在加载
    public String refreshingText; //正在刷新

    public String finishText; //完成刷新
    public String failedText; //刷新失败

    // Integer.MIN_VALUE means not yet captured. The first setPaddingWithInsets replaces it with
    // the view's real top padding.
    public int originalPaddingTop = Integer.MIN_VALUE;
    // Captured together with originalPaddingTop.
    public int originalPaddingBottom = Integer.MIN_VALUE;
    //</editor-fold>

    /** with(context, null). */
    public ZZCHeader(Context context) {
        this(context, null);
    }

    /** with(context, attrs, 0). */
    public ZZCHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init 方法.
     * 
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 器样式属性
     */
    public ZZCHeader(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //<editor-fold desc="View">
        View.inflate(context, R.layout.srl_classics_header_zzc, this);

        mArrowView = findViewById(R.id.srl_classics_arrow);
        mProgressView = findViewById(R.id.srl_classics_progress);
        mTitleText = findViewById(R.id.srl_classics_title);
        //</editor-fold>

        //<editor-fold desc="Attr">
        TypedArray ta =
          context.obtainStyledAttributes(attrs, R.styleable.ZZCHeader);
        // Returned by onFinish as the finish delay; it defaults to 0 when the attribute is
        // missing.
        mFinishDuration = ta.getInt(R.styleable.ZZCHeader_srlFinishDuration, 0);
        // The attribute value indexes SpinnerStyle.values directly, and a value outside that array
        // throws.
        mSpinnerStyle = SpinnerStyle.values[ta.getInt(R.styleable.ZZCHeader_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal())];

        if (ta.hasValue(R.styleable.ZZCHeader_srlDrawableArrow)) {
            mArrowView.setImageDrawable(ta.getDrawable(R.styleable.ZZCHeader_srlDrawableArrow));
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlDrawableProgress)) {
            mProgressView.setImageDrawable(ta.getDrawable(R.styleable.ZZCHeader_srlDrawableProgress));
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlTextSizeTitle)) {
            // COMPLEX_UNIT_PX matches the pixel size read from the attribute.
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
              ta.getDimensionPixelSize(R.styleable.ZZCHeader_srlTextSizeTitle, SmartUtil.dp2px(14f)));
        }

        if (ta.hasValue(R.styleable.ZZCHeader_srlPrimaryColor)) {
            // Calls the base class's setPrimaryColor directly with the XML colour.
            super.setPrimaryColor(ta.getColor(R.styleable.ZZCHeader_srlPrimaryColor, 0));
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlAccentColor)) {
            setAccentColor(ta.getColor(R.styleable.ZZCHeader_srlAccentColor, 0));
        } else {
            // Without the attribute, the title's own default text colour is passed on, so
            // setAccentColor runs in both branches.
            setAccentColor(mTitleText.getTextColors().getDefaultColor());
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlTextPulling)) {
            pullingText = ta.getString(R.styleable.ZZCHeader_srlTextPulling);
        } else {
            pullingText = context.getString(R.string.zzc_srl_header_pulling);
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlTextLoading)) {
            loadingText = ta.getString(R.styleable.ZZCHeader_srlTextLoading);
        } else {
            loadingText = context.getString(R.string.zzc_srl_header_loading);
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlTextRelease)) {
            releaseText = ta.getString(R.styleable.ZZCHeader_srlTextRelease);
        } else {
            releaseText = context.getString(R.string.zzc_srl_header_release);
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlTextFinish)) {
            // No fallback resource: finishText stays null, and a successful finish then shows an
            // empty title.
            finishText = ta.getString(R.styleable.ZZCHeader_srlTextFinish);
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlTextFailed)) {
            // No fallback resource here either; failedText stays null without the attribute.
            failedText = ta.getString(R.styleable.ZZCHeader_srlTextFailed);
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlTextSecondary)) {
            secondaryText = ta.getString(R.styleable.ZZCHeader_srlTextSecondary);
        } else {
            secondaryText = context.getString(R.string.zzc_srl_header_secondary);
        }
        if (ta.hasValue(R.styleable.ZZCHeader_srlTextRefreshing)) {
            refreshingText = ta.getString(R.styleable.ZZCHeader_srlTextRefreshing);
        } else {
            refreshingText = context.getString(R.string.zzc_srl_header_refreshing);
        }
        // This is true only when srlStatusBarTransparent is present and set to true.
        boolean isStatusBarTransparent =
                (ta.hasValue(R.styleable.ZZCHeader_srlStatusBarTransparent)
        && ta.getBoolean(R.styleable.ZZCHeader_srlStatusBarTransparent, false));
        // Every attribute read, including the status-bar flag, happens before recycle.
        ta.recycle();

        //</editor-fold>

        mTitleText.setText(isInEditMode() ? refreshingText : pullingText);

        // The editor preview shows the progress view and hides the arrow. At run time the arrow
        // shows and the progress view starts hidden.
        if (isInEditMode()) {
            mArrowView.setVisibility(GONE);
        } else {
            mProgressView.setVisibility(GONE);
        }

        //安卓沉浸式状态栏、刘海屏适配代码
        updatePadding(isStatusBarTransparent);
    }

    /** updatePadding. */
    public void applyStatusBarPadding() {
        // Forces the transparent path whatever the XML flag said; SmartRefreshUtils calls this for
        // tagged layouts.
        updatePadding(true);
    }

    public final void updatePadding(boolean isTransparent) {
        // Applies the inset known right now; in the non-transparent case the inset does not affect
        // the result.
        setPaddingWithInsets(isTransparent,
                SystemBarInsetsUtils.getStatusBarInset(this));

        // Only the transparent case registers for later inset changes.
        if (isTransparent) {
            //安卓沉浸式状态栏、刘海屏适配代码
            SystemBarInsetsUtils.setStatusBarInsetsListener(this,
                    (this::onInsetsChanged));
        }
    }

    public final void onInsetsChanged(View v, int insetsHeight, WindowInsetsCompat insets) {
        // Each inset change recomputes the padding from the captured originals and the new height.
        setPaddingWithInsets(true, insetsHeight);
    }

    public final void setPaddingWithInsets(boolean isTransparent, int statusHeight) {
        // 15dp in pixels; for example, 45 on a 3x density screen.
        int defaultPadding = SmartUtil.dp2px(15f);
        if (originalPaddingTop == Integer.MIN_VALUE) {
            // 初始化原始值
            originalPaddingTop = getPaddingTop();
            originalPaddingBottom = getPaddingBottom();
        }
        // 当设置为透明时，上边距为 defaultPadding 加状态栏高度
        // 不透明情况下：
        // padding 取用即将设置页面默认的值，但是兼容设置非 0 使用原始设置，设置为 0 使用 defaultPadding
        mPaddingTop = Math.max(
                originalPaddingTop == 0 ? defaultPadding : originalPaddingTop,
                isTransparent ? defaultPadding + statusHeight :
                        originalPaddingTop
        );
        // The bottom ignores the status bar: a zero original becomes the default, and any other
        // value is kept.
        mPaddingBottom = (originalPaddingBottom == 0) ? defaultPadding :
                originalPaddingBottom;

        // Skipping an unchanged padding avoids a needless layout request on every inset callback.
        if (mPaddingTop == getPaddingTop() &&
            mPaddingBottom == getPaddingBottom()) {
            return;
        }
        setPadding(getPaddingLeft(), mPaddingTop, getPaddingRight(), mPaddingBottom);
    }


    /*RefreshHeader*/
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        if (success) {
            mTitleText.setText(finishText);
        } else {
            mTitleText.setText(failedText);
        }
        // The base class's return value is dropped; this header always reports mFinishDuration.
        super.onFinish(layout, success);
        // Set after super.onFinish so the arrow ends up visible whatever the base class did to it.
        mArrowView.setVisibility(VISIBLE);
        return mFinishDuration;
    }

    /*RefreshHeader*/
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout,
                               @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        final View arrowView = mArrowView;
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mTitleText.setText(pullingText);
                // Pulling shows the arrow again after a refresh or load state hid it.
                arrowView.setVisibility(VISIBLE);
                break;
            case Refreshing:
            case RefreshReleased:
                mTitleText.setText(refreshingText);
                // Only the arrow is hidden here; this method never changes the progress view's
                // visibility.
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                mTitleText.setText(releaseText);
                break;
            case ReleaseToTwoLevel:
                // Shown when a release would open the second-floor state.
                mTitleText.setText(secondaryText);
                break;
            case Loading:
                arrowView.setVisibility(GONE);
                mTitleText.setText(loadingText);
                break;
            default:
                // States not listed keep the current caption and arrow visibility.
                break;
        }
    }
}
