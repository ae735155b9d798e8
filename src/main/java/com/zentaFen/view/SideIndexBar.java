/*
 * Draws a vertical strip of index labels and turns touches on it into a selected position. The
 * labels come from the sideIndexTexts attribute, or from the A–Z plus # default. onSizeChanged and
 * setData split viewHeight into equal integer row heights and center the leftover with
 * changeIndexTopOffset. onDraw and onTouchEvent read the same two values, so drawing and hit
 * testing stay aligned. A touch down or move maps y to a clamped row, highlights it, shows it in
 * the optional tip view and calls the listener. Lifting or cancelling clears all of that.
 */
package com.zentaFen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentaFen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 带字母提示的侧滑栏
 *
 */
public class SideIndexBar extends View {
    // 默认索引：A-Z 26个字母以及 #
    public final static CharSequence[] INDEX_LETTERS = new CharSequence[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Pixel text size, from sideIndexSize or 12dp; initPaints sizes both paints with it once.
     */
    public final int textSize;
    /**
     * Row drawn with highlightPaint; -1 means none, and touch up or cancel resets it to -1.
     */
    public int selectedIndex = -1;
    /**
     * Always a whole number of pixels, though stored as float, because it comes from integer
     * division; 0 while the list is empty.
     */
    public float itemHeight;
    public ColorStateList textColors;
    public Paint textPaint;
    public Paint highlightPaint;
    /**
     * Half the pixels left over after all rows of itemHeight, added to every row so the block sits
     * vertically centered.
     */
    public float changeIndexTopOffset;
    public int viewWidth;
    public int viewHeight;
    public final List<CharSequence> indexList;
    public OnIndexTouchedChangedListener listener;
    public TextView tipView;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideIndexBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unset attributes fall back below: an absent or empty text array uses INDEX_LETTERS, no
        // color uses black when pressed and gray otherwise, and no size uses 12dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SideIndexBar);
        CharSequence[] indexLettersAttr = typedArray.getTextArray(R.styleable.SideIndexBar_sideIndexTexts);
        CharSequence[] indexLetters = indexLettersAttr != null && indexLettersAttr.length != 0 ? indexLettersAttr : INDEX_LETTERS;
        this.indexList = new ArrayList<>();
        this.indexList.addAll(Arrays.asList(indexLetters));
        this.textColors = typedArray.getColorStateList(R.styleable.SideIndexBar_sideIndexColor);
        if (this.textColors == null) {
            int[] colors = new int[]{Color.BLACK, Color.GRAY};
            int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
            this.textColors = new ColorStateList(states, colors);
        }
        this.textSize = typedArray.getDimensionPixelSize(R.styleable.SideIndexBar_sideIndexSize, this.dpToPx(context, 12));
        typedArray.recycle();
        // Must come after textSize and textColors are set, since both paints read them.
        this.initPaints();
    }

    public final int dpToPx(Context context, float dps) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 12dp at density 2.625 is 31.5 + 0.5 = 32
        // px.
        return (int) (dps * scale + 0.5f);
    }

    public final void initPaints() {
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize((float) this.textSize);
        this.textPaint.setColor(this.textColors.getDefaultColor());
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setTextSize((float) this.textSize);
        // Pressed-state entry of textColors, or its default color when no pressed entry exists.
        this.highlightPaint.setColor(this.textColors.getColorForState(new int[]{android.R.attr.state_pressed}, this.textColors.getDefaultColor()));
    }

    /**
     * 设置搜索列表
     *
     * @param indexList 搜索列表
     */
    public void setData(List<String> indexList) {
        // Before the first layout viewHeight is 0, so rows stay 0 high until onSizeChanged
        // recomputes them.
        this.indexList.clear();
        this.indexList.addAll(indexList);
        // 整数高度，余下的部分由上下偏移均分
        this.itemHeight = this.indexList.isEmpty() ? 0 : this.viewHeight / this.indexList.size();
        // Example: viewHeight 1000 over 27 entries gives itemHeight 37, 27 × 37 = 999, so the
        // offset is (1000 − 999) / 2 = 0.5.
        this.changeIndexTopOffset = (this.viewHeight - this.indexList.size() * this.itemHeight) / 2F;
        this.invalidate();
    }

    /**
     * 设置监听器
     */
    public SideIndexBar setOnIndexTouchedChangedListener(OnIndexTouchedChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置提示View
     */
    public SideIndexBar setTipView(TextView tipView) {
        this.tipView = tipView;
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < this.indexList.size(); i++) {
            CharSequence text = this.indexList.get(i);
            Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            int textLen = text.length();
            // x centers the label by its measured width; y is the row center plus half the font's
            // top-to-bottom span minus its bottom, which puts the middle of the font box on the
            // row center.
            canvas.drawText(text, 0, textLen, (this.viewWidth - this.textPaint.measureText(text, 0, text.length())) / 2F, this.itemHeight / 2F + (fontMetrics.bottom - fontMetrics.top) / 2F - fontMetrics.bottom + this.itemHeight * i + this.changeIndexTopOffset, i == this.selectedIndex ? this.highlightPaint : this.textPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = this.getWidth();
        // Keeps the larger of new and old height, so after the view shrinks viewHeight stays at
        // the earlier, taller value.
        this.viewHeight = Math.max(h, oldh);
        this.itemHeight = this.indexList.isEmpty() ? 0 : this.viewHeight / this.indexList.size();
        this.changeIndexTopOffset = (this.viewHeight - this.indexList.size() * this.itemHeight) / 2F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for every event, moves included, so an attached click listener fires on each one.
        this.performClick();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // With offset 0.5 and itemHeight 37, y = 80 maps to (int) (79.5 / 37) = 2.
                float y = event.getY();
                int itemCount = this.indexList.size();
                // 滑动位置在字母范围附近时，确保首尾中的百分百选中
                int index = (int) ((y - this.changeIndexTopOffset) / this.itemHeight);
                if (index < 0) {
                    index = 0;
                } else if (index >= itemCount) {
                    index = itemCount - 1;
                }

                // Selection, tip, callback and redraw happen only with a listener set and a row
                // different from the current one; an empty list leaves index outside 0..itemCount
                // and is rejected.
                if (this.listener != null) {
                    if (index >= 0 && index < itemCount && index != this.selectedIndex) {
                        selectedIndex = index;
                        if (tipView != null) {
                            this.tipView.setVisibility(View.VISIBLE);
                            this.tipView.setText(this.indexList.get(index));
                        }
                        this.listener.onIndexTouched(this.indexList.get(index), index);
                        this.invalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selection and redrawing removes the highlight once the finger
                // lifts.
                selectedIndex = -1;
                if (tipView != null) {
                    this.tipView.setVisibility(View.GONE);
                }
                this.invalidate();
                break;
            default:
                break;
        }

        // Consuming every event keeps the later move and up events of the gesture coming here.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Receives the label text and its position each time a touch lands on a new row.
     */
    public interface OnIndexTouchedChangedListener {
        /**
         * 触摸索引列表时候的回调
         *
         * @param index 当前选中字母
         * @param pos   当前选中位置
         */
        void onIndexTouched(CharSequence index, int pos);
    }
}
