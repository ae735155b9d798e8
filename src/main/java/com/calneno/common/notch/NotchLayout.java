/*
 * Vertical LinearLayout that adds a spacer view as its first child, sized to NotchHelper's height,
 * so later children start below the notch or status bar. The is_translucent attribute is read
 * before the spacer is built because initView checks it.
 */
package com.calneno.common.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calneno.common.R;
import com.calneno.common.util.statusbar.StatusBarUtils;

public class NotchLayout extends LinearLayout {

    public View notchView;
    public boolean translucent;

    public NotchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NotchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NotchLayout);
        translucent = ta.getBoolean(R.styleable.NotchLayout_is_translucent, false);
        ta.recycle();
    }

    public final void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        int notchHeight = NotchHelper.getNotchHeight(context);
        // When the notch height comes out as 0 and the layout is translucent, the status bar
        // height is used instead, so the spacer still covers the status bar.
        if (notchHeight == 0 && translucent) {
            notchHeight = StatusBarUtils.getStatusBarHeight(context);
        }
        ViewGroup.LayoutParams notchLayoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, notchHeight);
        notchView = new View(context);
        notchView.setLayoutParams(notchLayoutParams);
        // The spacer is added in the constructor, so it sits at index 0 ahead of any children that
        // inflation adds from XML.
        addView(notchView);
    }
}
