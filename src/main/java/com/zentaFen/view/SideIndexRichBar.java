/*
 * Draws a vertically centered column of bold index labels and lets a touch down pick one. A
 * selected single-character label is drawn in white over a filled circle. computeItemHeight gives
 * each row textSize plus 6dp, shrinking rows to fit inside 8dp top and bottom padding when the
 * list is too tall. It also sets topOffset to center them, and getItemCenterY and getTextBaselineY
 * build on both values. setData defers this sizing with post until the view has a height. The
 * selection survives lifting the finger and can also be set with setCurrentIndexByLetter.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 带字母提示的侧滑栏
 *
 */
public class SideIndexRichBar extends View {
    // 默认索引：A-Z 26个字母以及 #
    public final static CharSequence[] INDEX_LETTERS = new CharSequence[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public final int textSize;
    public int selectedIndex = -1;
    public float itemHeight;
    public ColorStateList textColors;
    public Paint textPaint;
    public Paint highlightPaint;
    public Paint circlePaint;
    /**
     * Leftover height split above and below the rows; getItemCenterY adds it and the touch mapping
     * subtracts it.
     */
    public float topOffset;
    public int viewWidth;
    public int viewHeight;
    public final List<CharSequence> indexList;
    public SideIndexBar.OnIndexTouchedChangedListener listener;
    public TextView tipView;

    /**
     * With itemHeight 40 and topOffset 10, row 2's center is 20 + 80 + 10 = 110.
     */
    public float getItemCenterY(int index) {
        return itemHeight / 2F + itemHeight * index + topOffset;
    }

    public float getTextBaselineY(int index) {
        // The baseline sits below the row center by half the rounded-up ascent-to-descent span:
        // ascent −28 and descent 7 give 35 / 2 = 17.5 px.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return itemHeight / 2F + (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent) / 2F + itemHeight * index + topOffset;
    }

    public SideIndexRichBar(Context context) {
        this(context, null);
    }

    public SideIndexRichBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideIndexRichBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same SideIndexBar styleable attributes and fallbacks as SideIndexBar.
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
        this.initPaints();
    }

    public final int dpToPx(Context context, float dps) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    public final void initPaints() {
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize((float) this.textSize);
        this.textPaint.setFakeBoldText(true);
        // Only the default color of textColors is used; selected labels are always white on
        // circlePaint's fill.
        this.textPaint.setColor(this.textColors.getDefaultColor());
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setTextSize((float) this.textSize);
        this.highlightPaint.setFakeBoldText(true);
        this.highlightPaint.setColor(Color.WHITE);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#2871F7"));
    }

    /**
     * Runs from the post in setData; if the height is still 0, computeItemHeight returns without
     * changes.
     */
    public final void onLayoutReady() {
        viewHeight = getHeight();
        computeItemHeight();
        invalidate();
    }

    /**
     * 设置搜索列表
     *
     * @param indexList 搜索列表
     */
    public void setData(List<String> indexList) {
        this.indexList.clear();
        this.indexList.addAll(indexList);

        // 首次调用时 View 可能还没有测量，需要在 post 中计算。测量完成后，存在有 View 已经获取到了大小情况
        if (getHeight() > 0) {
            // Already measured, so rows are sized and redrawn now rather than in the posted pass.
            viewHeight = getHeight();
            computeItemHeight();
            invalidate();
        } else {
            post(this::onLayoutReady);
        }
    }

    public void computeItemHeight() {
        // Tries the current height; with still no height or no entries, itemHeight and topOffset
        // keep their previous values.
        if (this.viewHeight <= 0) {
            this.viewHeight = getHeight();
        }
        if (!(this.viewHeight > 0 && !indexList.isEmpty())) {
            return;
        }

        int preferItemHeight = this.textSize + SizeUtils.dp2px(6.0F);
        int verticalPadding = SizeUtils.dp2px(8.0F);
        int totalHeight = preferItemHeight * this.indexList.size();
        // Example: viewHeight 800, preferred 54 and padding 24 with 27 entries needs 1458 + 48 >
        // 800, so rows become (800 − 48) / 27 = 27 and topOffset (800 − 729) / 2 = 35.5; 5 entries
        // fit at 54 with topOffset 265.
        boolean needFit = (totalHeight + verticalPadding * 2) > this.viewHeight;
        int fitItemHeight = needFit
                ? (this.viewHeight - verticalPadding * 2) / this.indexList.size()
                : preferItemHeight;
        this.itemHeight = fitItemHeight;
        this.topOffset = (this.viewHeight - fitItemHeight * indexList.size()) / 2F;
    }

    /**
     * 设置监听器
     */
    public SideIndexRichBar setOnIndexTouchedChangedListener(SideIndexBar.OnIndexTouchedChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置提示View
     */
    public SideIndexRichBar setTipView(TextView tipView) {
        this.tipView = tipView;
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < this.indexList.size(); i++) {
            CharSequence text = this.indexList.get(i);
            int textLen = text.length();
            float textWidth = this.textPaint.measureText(text, 0, text.length());
            float textLeftX = (this.viewWidth - textWidth) / 2F;
            float textBaseLineY = getTextBaselineY(i);
            if (i == selectedIndex && text.length() == 1) {
                // Only single-character labels get the circle and white text; a selected longer
                // label is drawn with textPaint.
                int circleRadius = SizeUtils.dp2px(10.0F);
                // Centered on the label horizontally, half a text size above the baseline plus
                // 1dp; textSize / 2 is integer division.
                canvas.drawCircle(textLeftX + textWidth / 2F, textBaseLineY - textSize / 2 + SizeUtils.dp2px(1.0F), circleRadius, circlePaint);
            }

            canvas.drawText(text, 0, textLen, textLeftX, textBaseLineY,
                    i == this.selectedIndex && text.length() == 1 ? this.highlightPaint : this.textPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = getWidth();
        // Keeps the larger of new and old height, as in SideIndexBar.
        this.viewHeight = Math.max(h, oldh);
        computeItemHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects; moves fall to default, so sliding along the bar does not
        // change the selection.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With topOffset 35.5 and itemHeight 27, y = 100 maps to (int) (64.5 / 27) = 2.
                float y = event.getY() - topOffset;
                int itemCount = this.indexList.size();
                // 滑动位置在字母范围附近时，确保首尾中的百分百选中
                int index = (int) (y / this.itemHeight);
                if (index < 0) {
                    index = 0;
                } else if (index >= itemCount) {
                    index = itemCount - 1;
                }

                // As in SideIndexBar, this runs only with a listener set and a new row.
                if (this.listener != null) {
                    if (index >= 0 && index < itemCount && index != this.selectedIndex) {
                        selectedIndex = index;
                        if (tipView != null) {
                            ViewGroup.LayoutParams lp = tipView.getLayoutParams();
                            // Aligns the tip's center with the row center when it has FrameLayout
                            // parameters; before the tip is laid out its height reads 0, so its
                            // top edge lands on the row center.
                            if (lp instanceof FrameLayout.LayoutParams) {
                                ((FrameLayout.LayoutParams) lp).topMargin = (int) getItemCenterY(index) - tipView.getHeight() / 2;
                            }
                            // The tip shows only the label's first character.
                            this.tipView.setText(String.valueOf(this.indexList.get(index).charAt(0)));
                            this.tipView.setVisibility(View.VISIBLE);
                        }
                        this.listener.onIndexTouched(this.indexList.get(index), index);
                        this.invalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hides the tip but keeps selectedIndex and its circle, unlike SideIndexBar.
                if (tipView != null) {
                    this.tipView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Selects the first entry whose text equals letter and redraws only on a change; no match
     * leaves the selection as is, null clears it.
     */
    public void setCurrentIndexByLetter(String letter) {
        if (letter != null) {
            for (int i = 0; i < indexList.size(); i++) {
                if (indexList.get(i).toString().equals(letter)) {
                    if (this.selectedIndex != i) {
                        this.selectedIndex = i;
                        this.invalidate();
                    }
                    break;
                }
            }
        } else {
            if (this.selectedIndex != -1) {
                this.selectedIndex = -1;
                this.invalidate();
            }
        }
    }
}
