/*
 * LinearLayout of TextView keyword labels that shrinks every label's text size until their
 * estimated combined width fits the width offered by the parent. onMeasure resets the labels to
 * defaultTextSize, estimates the total width with measureTotalWidth and, if it overflows, searches
 * for a smaller size with findFittingTextSize and measures again. isAdjusted and
 * lastAvailableWidth cache the result, so the work repeats only when the width changes; adding or
 * removing a child clears that cache through resetAdjustment. Text sizes are kept in dp
 * throughout.
 */
package com.zentaFen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;

import org.apache.cordova.LOG;

/**
 * 关键字标签布局，宽度不足时自动缩小字号
 */
public class KeywordFlowLayout extends LinearLayout {

    public static final String TAG = "KeywordFlowLayout";

    // 默认字号，单位：dp
    public float defaultTextSize = 13;
    // 最小允许字号，单位：dp
    public float minTextSize = 8;
    // 标记是否已经进行过字号调整
    public boolean isAdjusted = false;
    // 记录上次布局宽度，用于判断是否需要重新计算
    public int lastAvailableWidth = 0;

    public KeywordFlowLayout(Context context) {
        this(context, null);
    }

    public KeywordFlowLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeywordFlowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化自定义属性
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        // Without attributes the field defaults of 13 and 8 dp stay; with attributes, getDimension
        // returns pixels, falling back to 13 dp and 8 dp converted to pixels.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KeywordFlowLayout);
            defaultTextSize = ta.getDimension(R.styleable.KeywordFlowLayout_defaultTextSize,
                    SizeUtils.dp2px(13.0F));
            minTextSize = ta.getDimension(R.styleable.KeywordFlowLayout_minTextSize,
                    SizeUtils.dp2px(8.0F));
            ta.recycle();
            
            // 转换为dp单位便于后续处理
            defaultTextSize = defaultTextSize / SizeUtils.getDensity();
            // Dividing by density turns both pixel values back into dp, the unit setTextSize is
            // later called with.
            minTextSize = minTextSize / SizeUtils.getDensity();
        }
    }

    /**
     * 计算适合的字体大小
     * 使用二分查找算法提高效率
     */
    public final float findFittingTextSize(float availableWidth, float maxSize, float minSize) {
        // Binary search over the range from minSize to maxSize in dp, keeping the largest probed
        // size whose width fits; if none fits, minSize is returned. Example with 13 and 8: it
        // probes 10.5 (fits), 11.75 (too wide), 11.125 (fits), 11.4375 (too wide), stops once the
        // gap is under 0.5 and returns 11.125.
        float low = minSize;
        float high = maxSize;
        float fittingSize = minSize;
        
        // 二分查找合适的字号
        while (high - low > 0.5f) {
            float mid = (low + high) / 2;
            if (measureTotalWidth(mid) <= availableWidth) {
                low = mid;
                fittingSize = mid;
            } else {
                high = mid;
            }
        }
        
        LOG.d(TAG, "二分查找结果 - 目标字体大小: " + fittingSize + "dp");
        return fittingSize;
    }

    /**
     * 测量在指定字号下所有子View的总宽度
     * 
     * @param textSize 要测量的字号，单位dp
     * @return 所有子View总宽度，单位px
     */
    public final float measureTotalWidth(float textSize) {
        float totalWidth = 0;
        int childCount = getChildCount();
        // One Paint is reused for all children; it copies each label's paint so typeface and style
        // match, then only the size is replaced, leaving the labels themselves unchanged.
        Paint paint = new Paint();
        
        // 转换dp到px
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize,
                getContext().getResources().getDisplayMetrics());
        
        // 每个标签预估的额外宽度
        float estimatedPaddingPx = SizeUtils.dp2px(14.0F);
        
        // 额外的安全边距，确保不会被裁剪
        float extraMarginPx = SizeUtils.dp2px(2.0F);
        
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Only TextView children add width; any other child counts as zero.
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                String text = textView.getText().toString();
                
                // 使用Paint精确测量文本宽度
                paint.set(textView.getPaint());
                paint.setTextSize(textSizePx);
                float textWidth = paint.measureText(text);
                
                // 每个标签的预估总宽度
                float itemWidth = textWidth + (estimatedPaddingPx + extraMarginPx) +
                        textView.getPaddingLeft() + textView.getPaddingRight();
                // Each label adds its text width, a fixed 16 dp allowance and its own horizontal
                // padding.
                totalWidth += itemWidth;
                
                // 添加TextView的边距
                if (i < childCount - 1) {
                    // Margins are added for every child except the one at the last index, and the
                    // cast assumes LinearLayout params.
                    LayoutParams lp = (LayoutParams) textView.getLayoutParams();
                    totalWidth += lp.leftMargin + lp.rightMargin;
                }
            }
        }
        
        return totalWidth;
    }

    /**
     * 重置字号适配状态
     */
    public void resetAdjustment() {
        // Zeroing lastAvailableWidth as well as isAdjusted makes the next onMeasure redo the fit.
        isAdjusted = false;
        lastAvailableWidth = 0;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取可用宽度
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        
        // 首次测量或宽度变化时进行字号调整
        if (!isAdjusted || lastAvailableWidth != availableWidth || availableWidth <= 0) {
            // Recording the width here means a later pass with the same width and isAdjusted set
            // skips all of this; a width of zero or less always re-enters but returns right away.
            lastAvailableWidth = availableWidth;
            
            int childCount = getChildCount();
            if (childCount == 0 || availableWidth <= 0) {
                return;
            }
            
            // 设置默认字体大小并测量
            for (int i = 0; i < childCount; i++) {
                // Every label is reset to the default size before measuring, so a width that grows
                // again can restore larger text.
                View child = getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize);
                }
            }
            
            // 测量默认字号下的总宽度
            float totalWidth = measureTotalWidth(defaultTextSize);
            LOG.d(TAG, "可用宽度: " + availableWidth + "px, 计算的总宽度: " + totalWidth + "px");
            
            // 如果超出可用宽度，调整字号
            if (totalWidth > availableWidth) {
                // availableWidth is the spec size in pixels, the unit measureTotalWidth returns,
                // while both sizes passed here are in dp.
                float newSize = findFittingTextSize(availableWidth, defaultTextSize, minTextSize);
                // 应用新字号
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);
                    }
                }
                LOG.d(TAG, "字体已调整为: " + newSize + "dp");
                // The text size has changed since the first super.onMeasure, so children are
                // measured again before returning.
                isAdjusted = true;
                // 字号变化后重新测量
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            LOG.d(TAG, "宽度足够，使用默认字体大小: " + defaultTextSize + "dp");
            
            isAdjusted = true;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // 当添加新的子View时，重置状态以便重新计算
        resetAdjustment();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // 当移除子View时，重置状态以便重新计算
        resetAdjustment();
    }

    /**
     * 动态设置默认字体大小
     */
    public void setDefaultTextSize(float textSize) {
        // The value is in dp, the unit onMeasure uses when it applies it with setTextSize.
        this.defaultTextSize = textSize;
        // 请求重新布局和测量
        requestLayout();
    }

    /**
     * 动态设置最小字体大小
     */
    public void setMinTextSize(float textSize) {
        this.minTextSize = textSize;
        // 请求重新布局和测量
        requestLayout();
    }

}
