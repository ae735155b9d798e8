/*
 * Adapts a View.OnClickListener into a ClickableSpan. Span clicks are forwarded to the wrapped
 * listener, and drawing only turns off underlining. Because updateDrawState never calls super, the
 * default link styling is skipped.
 */
package com.calneno.shortvideo.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable 点击事件监听
 */
public class Clickable extends ClickableSpan implements View.OnClickListener {
    public final View.OnClickListener mListener;

    public Clickable(View.OnClickListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View view) {
        mListener.onClick(view);
    }

    @Override
    public void updateDrawState(TextPaint ds) { // 设置文本的画笔样式
        ds.setUnderlineText(false); // 去掉下划线
    }
}
