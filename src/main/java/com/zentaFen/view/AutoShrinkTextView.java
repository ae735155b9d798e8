/*
 * Keeps one line of text within a set width by picking a font size between minTextSize and
 * maxTextSize, stepping down one pixel at a time from the maximum. The width comes from
 * setViewWidth, and each setter and every text change re-runs the fit. lastText caches the last
 * id, text and width combination so an unchanged repeat is skipped, and the adjusting flag blocks
 * re-entry.
 */
package com.zentaFen.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.calneno.common.util.SizeUtils;

import org.apache.cordova.LOG;

public class AutoShrinkTextView extends AppCompatTextView {

    public float minTextSize = SizeUtils.dp2px(16);
    public float maxTextSize = SizeUtils.dp2px(20);
    public String lastText = "";
    public boolean adjusting = false;
    public static String TAG = "AutoShrinkTextView";
    /**
     * Stays 0 until setViewWidth runs, so any non-empty text with a positive measured width ends
     * at minTextSize.
     */
    public float viewWidth;

    //在代码中创建是调用
    public AutoShrinkTextView(Context context) {
        super(context);
    }

    //在布局文件中创建时调用
    public AutoShrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty text resets to the maximum size and clears lastText.
     */
    public final void adjustTextSize(String text) {
        if (text.isEmpty()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            lastText = "";
            LOG.d(TAG, "空白文本: 文本宽度viewWidth: " + viewWidth);
            return;
        }
        lastText = getId() + ":" + text + ":" + viewWidth;
        LOG.d(TAG, "缓存本次文本lastText:(" + lastText + ") ");
        // 使用Paint测量文本的宽度
        Paint paint = new Paint();
        paint.set(getPaint());
        paint.setTextSize(maxTextSize);
        float measuredWidth = paint.measureText(text);
        LOG.d(TAG, "文本(" + lastText + "): 测量的宽度：" + measuredWidth);
        // 如果宽度不超过文本框宽度，则直接设置最大字体大小
        if (measuredWidth <= viewWidth) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            LOG.d(TAG, "文本(" + lastText + "): 文本宽度未超出，使用最大字体");
            return;
        }
        // 逐步缩小字体大小，直到文本宽度小于等于文本框宽度
        float textSize = maxTextSize;
        // The size check comes before the decrement, so the loop can go one pixel past the
        // minimum: with max 60 and min 48 and no size fitting, it stops at 47 and the clamp below
        // returns 48; if 55 fits, 55 is used.
        while (measuredWidth > viewWidth && textSize >= minTextSize) {
            textSize -= 1;
            paint.setTextSize(textSize);
            measuredWidth = paint.measureText(text);
        }
        // 确保字体大小不小于最小字体大小
        textSize = Math.max(textSize, minTextSize);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LOG.d(TAG, "计算文本(" + lastText + ")的字体大小: " + textSize);
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        adjustTextSize(getText().toString());
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        adjustTextSize(getText().toString());
    }

    public void setViewWidth(float maxWidth) {
        this.viewWidth = maxWidth;
        LOG.d(TAG, "外部设置最大 viewWidth：" + maxWidth);
        adjustTextSize(getText().toString());
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The same id, text and width as the last fit means there is nothing to recompute.
        if ((getId() + ":" + text + ":" + viewWidth).equals(lastText)) {
            LOG.d(TAG, "文本(" + getId() + ":" + text + ":" + viewWidth + "): 文本未变化，跳过处理");
            return;
        }
        if (adjusting) {
            LOG.d(TAG, "文本(" + getId() + ":" + text + ":" + viewWidth + "): 正在调整字体，跳过此次调用");
            return;
        }
        adjusting = true;
        adjustTextSize(text.toString());
        adjusting = false;
    }
}
