/*
 * Base for popup panels whose layout comes from getLayoutId. The constructor inflates it,
 * configures a full-width, wrap-height, non-focusable window with a transparent background and
 * unclipped drawing, and installs the popup as the content view's touch listener. A vertical drag
 * on the content past the system touch slop dismisses the popup.
 */
package com.dralabex.module.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dralabex.map.common.R;

public abstract class BasePopupWindow extends PopupWindow implements View.OnTouchListener {

    public Context context;
    public View contentView;
    public float touchSlop, deltaY;
    public int touchMode, longPressTimeout;
    public float downY;
    public long downTime = 0;

    public abstract int getLayoutId();

    /**
     * getLayoutId runs here, before a subclass's field initializers and constructor body, so it
     * must not depend on subclass instance state.
     */
    public BasePopupWindow(Context context) {
        this.context = context;
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(getLayoutId(), null, true);

        setContentView(contentView);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.BasePopWindow);
        setClippingEnabled(false);

        // Slop is scaled to the display density and read once per instance, as is the long-press
        // timeout.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchMode = 3;
        longPressTimeout = ViewConfiguration.getLongPressTimeout();

        contentView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = y - downY;
                if (Math.abs(deltaY) > touchSlop) {
                    dismiss();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 在一定时间内，滑动距离不超过touchSlop，认为是点击事件
                if (Math.abs(deltaY) < touchSlop && System.currentTimeMillis() - downTime <= longPressTimeout){
                }
                downTime = 0;
                break;
            default:
                break;
        }
        return true;
    }

}
