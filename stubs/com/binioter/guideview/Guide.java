// Stand-in for GuideView (com.binioter.guideview, not served): a dimmed layer over the activity
// with each component placed beside the target view; a tap anywhere dismisses it.
package com.binioter.guideview;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {

    private final GuideBuilder builder;
    private FrameLayout layer;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public boolean isShowing() {
        return layer != null && layer.getParent() != null;
    }

    public void show(Activity activity) {
        if (activity == null || isShowing()) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.argb(builder.alpha, 0, 0, 0));
        layer.setClickable(true);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        int[] target = new int[2];
        int targetWidth = 0;
        int targetHeight = 0;
        if (builder.targetView != null) {
            builder.targetView.getLocationInWindow(target);
            targetWidth = builder.targetView.getWidth();
            targetHeight = builder.targetView.getHeight();
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            int x = target[0];
            int y = target[1];
            switch (component.getAnchor()) {
                case Component.ANCHOR_LEFT: x -= width; break;
                case Component.ANCHOR_RIGHT: x += targetWidth; break;
                case Component.ANCHOR_TOP: y -= height; break;
                case Component.ANCHOR_BOTTOM: y += targetHeight; break;
                default: break;
            }
            if (component.getFitPosition() == Component.FIT_CENTER) {
                x += (targetWidth - width) / 2;
            } else if (component.getFitPosition() == Component.FIT_END) {
                x += targetWidth - width;
            }
            float density = activity.getResources().getDisplayMetrics().density;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = x + (int) (component.getXOffset() * density);
            lp.topMargin = y + (int) (component.getYOffset() * density);
            layer.addView(view, lp);
        }
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) layer.getParent()).removeView(layer);
        layer = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }
}
