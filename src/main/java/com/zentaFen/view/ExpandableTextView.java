package com.zentaFen.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shows at most maxLinesOnShrink lines with an "expand" hint at the end; tapping the
 * hint shows the whole text. The state (STATE_SHRINK or STATE_EXPAND) is reported so a recycled
 * view can restore it.
 */
public class ExpandableTextView extends AppCompatTextView {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;
    public static final String ELLIPSIS = "…";

    public interface OnExpandListener {
        void onStateChanged(ExpandableTextView view, int state);

        /** Return true to keep the text as it is. */
        boolean onExpandClick(ExpandableTextView view);
    }

    public CharSequence origText = "";
    public CharSequence toExpandHint = "展开";
    public int maxLinesOnShrink = 3;
    public int currState = STATE_SHRINK;
    public int futureTextViewWidth;
    public OnExpandListener onExpandListener;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.onExpandListener = listener;
    }

    public void setToExpandHint(CharSequence hint) {
        this.toExpandHint = hint;
    }

    public void setMaxLinesOnShrink(int lines) {
        this.maxLinesOnShrink = lines;
    }

    public int getExpandState() {
        return currState;
    }

    /** futureTextViewWidth: the width to lay out with before the view is measured (0: wait). */
    public void setExpandableText(CharSequence text, int futureTextViewWidth, int state) {
        this.origText = text == null ? "" : text;
        this.futureTextViewWidth = futureTextViewWidth;
        this.currState = state;
        setMovementMethod(LinkMovementMethod.getInstance());
        int width = getWidth() > 0 ? getWidth() : futureTextViewWidth;
        if (width > 0) {
            apply(width);
        } else {
            setText(origText);
            post(() -> apply(getWidth()));
        }
    }

    public void apply(int width) {
        setText(currState == STATE_EXPAND ? origText : shrunk(width));
    }

    /** The text cut to maxLinesOnShrink lines with the hint at the end; the text itself when it fits. */
    public CharSequence shrunk(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return origText;
        }
        Layout layout = new android.text.StaticLayout(origText, getPaint(), available, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getLineCount() <= maxLinesOnShrink) {
            return origText;
        }
        int lineStart = layout.getLineStart(maxLinesOnShrink - 1);
        int end = layout.getLineEnd(maxLinesOnShrink - 1);
        float hintWidth = getPaint().measureText(ELLIPSIS + toExpandHint);
        while (end > lineStart && getPaint().measureText(origText, lineStart, end) + hintWidth > available) {
            end--;
        }
        while (end > lineStart && (origText.charAt(end - 1) == '\n')) {
            end--;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(origText.subSequence(0, end));
        builder.append(ELLIPSIS);
        int hintStart = builder.length();
        builder.append(toExpandHint);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toggle();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, hintStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public void toggle() {
        if (onExpandListener != null && onExpandListener.onExpandClick(this)) {
            return;
        }
        currState = currState == STATE_EXPAND ? STATE_SHRINK : STATE_EXPAND;
        apply(getWidth());
        if (onExpandListener != null) {
            onExpandListener.onStateChanged(this, currState);
        }
    }
}
