/*
 * Draws a centered row of page indicators, either dots with the current page in the selected color
 * or pills. In pill mode a selected pill stretches over two slots and hands length to the next
 * slot as the page scrolls. The host sets the count with setCount and forwards pager callbacks.
 * onPageScrolled drives a scroll-following slider, and onPageSelected moves the position
 * otherwise, both reducing positions modulo pageCount. Spacing comes from vpiDistance or, with
 * FILL_WIDTH, is recomputed from the width on every draw.
 */
package com.zentaFen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zentaFen.R;

/**
 * ViewPager底部切换指示器
 *
 */
public class ViewPagerIndicator extends View {

    /**
     * Nothing is drawn while this is 0 or 1; setCount stores it without requesting a redraw.
     */
    public int pageCount;  // 页数

    public int selectedColor;  // 选中的颜色
    public int normalColor;  // 默认的颜色
    public float radius;  // 单个指示器的半径

    public float itemSpacing;  // 指示器中心点的间距
    public int distanceType;  // 指示器间距类型
    public int indicatorType;  // 指示器类型
    /**
     * Pixels the selected pill has given up to the next slot: scroll fraction times itemSpacing.
     */
    public float scrollOffset;  // 滚动偏移
    public int currentPosition;  // 当前选中的位置
    public boolean followScroll;  // 是否跟随滚动

    public final Paint selectedPaint;  // 选中颜色的画笔
    public final Paint normalPaint;  // 默认颜色的画笔

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before the paints exist; initPaints applies the colors at each draw.
        initAttributes(context, attrs);

        selectedPaint = new Paint();
        normalPaint = new Paint();
    }

    //******************************************************************************************************************
    // 加载attrs
    //******************************************************************************************************************
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        // Defaults when unset: both colors white, radius and spacing 0, FILL_WIDTH, DOT, following
        // scroll.
        selectedColor = typedArray.getColor(R.styleable.ViewPagerIndicator_vpiSelectedColor, Color.WHITE);
        normalColor = typedArray.getColor(R.styleable.ViewPagerIndicator_vpiColor, Color.WHITE);
        radius = typedArray.getDimension(R.styleable.ViewPagerIndicator_vpiRadius, 0);
        itemSpacing = typedArray.getDimension(R.styleable.ViewPagerIndicator_vpiDistance, 0);
        distanceType = typedArray.getInteger(R.styleable.ViewPagerIndicator_vpiDistanceType, DistanceType.FILL_WIDTH);
        indicatorType = typedArray.getInteger(R.styleable.ViewPagerIndicator_vpiIndicatorType, IndicatorType.DOT);
        followScroll = typedArray.getBoolean(R.styleable.ViewPagerIndicator_vpiIsFollowScroll, true);
        typedArray.recycle();
    }

    //******************************************************************************************************************
    // 初始化画笔
    //******************************************************************************************************************
    public final void initPaints() {
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setAntiAlias(true);

        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(normalColor);
        normalPaint.setAntiAlias(true);
    }

    //******************************************************************************************************************
    // 滑块偏移设置属性
    //******************************************************************************************************************
    public final void setScrollOffset(float offset, int position) {
        // Only a scroll-following slider uses the scroll fraction; dots move only through
        // onPageSelected.
        if (this.indicatorType != IndicatorType.SLIDER || !followScroll) {
            return;
        }

        currentPosition = position;
        // Uses the spacing of the last draw under FILL_WIDTH: spacing 200 and offset 0.25 give 50
        // px.
        scrollOffset = offset * itemSpacing;
        invalidate();
    }

    /**
     * 页面滚动回调
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Guards the modulo against a zero count; position 7 with 5 pages becomes 2.
        if (pageCount > 0) {
            setScrollOffset(positionOffset, position % pageCount);
        }
    }

    /**
     * 页面选中回调
     */
    public void onPageSelected(int position) {
        // Skipped for a scroll-following slider, whose position comes from onPageScrolled instead.
        if (indicatorType == IndicatorType.DOT || !followScroll) {
            if (pageCount > 0) {
                position = position % pageCount;
            }
            if (currentPosition != position) {
                currentPosition = position;
                invalidate();
            }
        }
    }

    //******************************************************************************************************************
    // 绘制
    //******************************************************************************************************************
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /* 只有一页或者没有的时候，不应该显示 */
        if (pageCount <= 1) {
            return;
        }

        // After the origin moves to the center, initPaints reapplies both colors, so color field
        // changes show on the next draw.
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        /* 将零点移动到中间 */
        canvas.translate(width / 2, height / 2);

        /* 处理画笔 */
        initPaints();

        /* 处理填充方式间距 */
        if (distanceType == DistanceType.FILL_WIDTH) {
            if (indicatorType == IndicatorType.SLIDER) {
                // A slider needs one slot more than its page count because the selected pill
                // covers two: width 800 with 3 pages gives 200, while dots get 800 / 3 = 266 after
                // integer division.
                itemSpacing = width / (pageCount + 1);
            } else {
                itemSpacing = width / pageCount;
            }
        }

        if (indicatorType == IndicatorType.DOT) {
            /* 一个接着一个，设置居中对其 */
            for (int i = 0; i < pageCount; i++) {
                // Centers the row on the origin: 4 dots at spacing 270 sit at −405, −135, 135 and
                // 405.
                float offset = itemSpacing * i - 0.5f * itemSpacing * (pageCount - 1);
                Paint dotPaint = (i == currentPosition) ? selectedPaint : normalPaint;
                canvas.drawCircle(offset, 0, radius, dotPaint);
            }
        } else if (indicatorType == IndicatorType.SLIDER) {
            float startOffset = -0.5f * pageCount;
            // Slot i, for i from 0 to pageCount, sits at i × itemSpacing − pageCount × itemSpacing
            // / 2; the pill runs from slot currentPosition's left edge to slot currentPosition +
            // 1's right edge, minus scrollOffset.
            float left = (startOffset + currentPosition) * itemSpacing - radius;
            float right = left + 2 * radius + itemSpacing - scrollOffset;
            float top = -radius;
            float bottom = radius;
            RectF rectF = new RectF(0.0f, top, 0.0f, bottom);
            /* 先绘制选中停靠位置的右边 */
            for (int i = currentPosition + 2; i <= pageCount; i++) {
                // Starts two past the current slot because the selected pill covers the current
                // and next ones.
                float offset = itemSpacing * i - 0.5f * itemSpacing * pageCount;
                rectF.left = offset - radius;
                rectF.right = offset + radius;
                canvas.drawRoundRect(rectF, radius, radius, normalPaint);
            }
            /* 再绘制选中停靠位置的左边 */
            for (int i = currentPosition - 1; i >= 0; i--) {
                float offset = itemSpacing * i - 0.5f * pageCount * itemSpacing;
                rectF.left = offset - radius;
                rectF.right = offset + radius;
                canvas.drawRoundRect(rectF, radius, radius, normalPaint);
            }
            /* 最后绘制跟随指示器*/
            RectF selectedRectF = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(selectedRectF, radius, radius, selectedPaint);

            /* 绘制缩小补齐的区域 */
            if (currentPosition < (pageCount - 1)) {
                // Grows leftward from slot currentPosition + 2's right edge by scrollOffset as the
                // selected pill shrinks; with 3 pages, spacing 200, position 0 and 200 scrolled,
                // the selected pill is just slot 0 and this spans slots 1 and 2. Skipped on the
                // last page.
                float offsetRight = itemSpacing * (currentPosition + 2) - 0.5f * pageCount * itemSpacing + radius;
                float offsetLeft = offsetRight - 2 * radius - scrollOffset;
                RectF restRectF = new RectF(offsetLeft, top, offsetRight, bottom);
                canvas.drawRoundRect(restRectF, radius, radius, normalPaint);
            }
        }
    }

    //******************************************************************************************************************
    // set方法
    //******************************************************************************************************************

    /**
     * 设置页数，配合onPageSelected
     *
     * @param pageCount 页数
     */
    public void setCount(int pageCount) {
        this.pageCount = pageCount;
    }

    //******************************************************************************************************************
    // internal class
    //******************************************************************************************************************
    public interface IndicatorType {
        /**
         * Compared with the integer read from vpiIndicatorType, so attribute values must equal
         * these.
         */
        int DOT = 1;  // 点
        int SLIDER = 2;  // 滑块
    }

    public interface DistanceType {
        /**
         * Only FILL_WIDTH changes behavior; any other value keeps the vpiDistance spacing.
         */
        int FIXED = 1;  // 固定
        int FILL_WIDTH = 2;  // 根据长度填充
    }
}
