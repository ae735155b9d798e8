package com.zentaFen.view.viewspan;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.zentaFen.util.ImageSpannUtils.ClickableImageSpan;

/**
 * An image in text (e.g. a mentioned user's name tag) that ClickableMovementMethod can tap; a tap
 * goes to the listener if one is set.
 */
public class MyClickableImageSpan extends ClickableImageSpan {

    public View.OnClickListener onClickListener;

    public MyClickableImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    public MyClickableImageSpan setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }
}
