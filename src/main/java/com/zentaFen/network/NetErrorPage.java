package com.zentaFen.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The "network error" page that screens inflate from a ViewStub over their content. A tap on it
 * asks the screen to reload.
 */
public class NetErrorPage extends LinearLayout implements View.OnClickListener {

    public interface OnErrorPageListener {
        void onReload(View view);
    }

    public OnErrorPageListener onErrorPageListener;

    public NetErrorPage(Context context) {
        this(context, null);
    }

    public NetErrorPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetErrorPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setClickable(true);
        setOnClickListener(this);
    }

    public void setOnErrorPageListener(OnErrorPageListener listener) {
        this.onErrorPageListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (onErrorPageListener != null) {
            onErrorPageListener.onReload(v);
        }
    }
}
