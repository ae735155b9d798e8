package com.calneno.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A ScrollView whose scroll listener receives the XScrollView itself. */
public class XScrollView extends ScrollView {

    /** Scroll changes of an XScrollView. */
    public interface OnScrollChangeListener extends View.OnScrollChangeListener {

        void onScrollChange(XScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        @Override
        default void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            onScrollChange((XScrollView) v, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    public XScrollView(Context context) {
        super(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        super.setOnScrollChangeListener(listener);
    }
}
