/*
 * A vertical LinearLayout that stacks an icon above a single-line label for a topbar menu button,
 * centered and at least 44dp in each direction. The constructor sizes the icon from the given dp
 * values. setIconVisible and setLabel toggle the two children, and each then calls
 * updateLabelMargin so the 1dp gap exists only when both are shown.
 */
package com.zentaFen.feature.topbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.cordova.LOG;

public class TopbarIconLabelView extends LinearLayout {

    public static final String TAG = "TopbarIconLabelView";
    /**
     * These sizes are in dp, except LABEL_TEXT_SIZE, which is in sp.
     */
    public static final float DEFAULT_ICON_SIZE = 24f;
    public static final float MIN_SIZE = 44f;
    public static final float ICON_MARGIN = 3f;
    public static final float LABEL_MARGIN = 1f;
    public static final float LABEL_TEXT_SIZE = 10f;

    public final ImageView iconView;
    public final TextView labelView;

    public TopbarIconLabelView(Context context) {
        this(context, DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE);
    }

    public TopbarIconLabelView(Context context, float resolvedIconWidth, float resolvedIconHeight) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setMinimumWidth(dpToPx(MIN_SIZE));
        setMinimumHeight(dpToPx(MIN_SIZE));

        // The view fills its parent's height and leaves 3dp at its end before the next item.
        LayoutParams rootLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rootLp.setMarginEnd(dpToPx(ICON_MARGIN));
        setLayoutParams(rootLp);

        // Zero, negative, NaN or infinite sizes each fall back to 24dp. For example, 0 by 30 gives
        // a 24 by 30 dp icon.
        float iconWidth = resolvedIconWidth > 0f && !Float.isNaN(resolvedIconWidth) && !Float.isInfinite(resolvedIconWidth)
                ? resolvedIconWidth
                : DEFAULT_ICON_SIZE;
        float iconHeight = resolvedIconHeight > 0f && !Float.isNaN(resolvedIconHeight) && !Float.isInfinite(resolvedIconHeight)
                ? resolvedIconHeight
                : DEFAULT_ICON_SIZE;

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, new LayoutParams(dpToPx(iconWidth), dpToPx(iconHeight)));

        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setIncludeFontPadding(false);
        labelView.setSingleLine(true);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE);

        LayoutParams labelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLp.topMargin = dpToPx(LABEL_MARGIN);
        addView(labelView, labelLp);
    }

    public final int dpToPx(float dp) {
        // The result is rounded to the nearest pixel: at density 2.75, 3dp is 8.25 and becomes 8.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        ));
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setIconVisible(boolean visible) {
        iconView.setVisibility(visible ? VISIBLE : GONE);
        updateLabelMargin();
    }

    public void setLabel(String text, String textColor) {
        labelView.setText(text);
        // Empty text hides the label, and the text also becomes the view's content description.
        labelView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        setContentDescription(text);

        // A color that Color.parseColor rejects is logged and the previous color is kept; an empty
        // color leaves the color unchanged.
        if (!TextUtils.isEmpty(textColor)) {
            try {
                labelView.setTextColor(Color.parseColor(textColor));
            } catch (IllegalArgumentException e) {
                LOG.e(TAG, "parse text color error", e);
            }
        }

        updateLabelMargin();
    }

    // the gap between icon and label only applies when both are visible
    public final void updateLabelMargin() {
        LayoutParams lp = (LayoutParams) labelView.getLayoutParams();
        lp.topMargin = iconView.getVisibility() == VISIBLE && labelView.getVisibility() == VISIBLE
                ? dpToPx(LABEL_MARGIN)
                : 0;
        // Setting the params back makes the layout pick up the changed margin.
        labelView.setLayoutParams(lp);
    }
}
