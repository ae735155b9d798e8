// Stand-in for com.mutou.badgetab.BadgeTabView (a bottom-tab view with icon, title and badge),
// written from the app's callers: only the members they use.
package com.mutou.badgetab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A checkable tab: an icon above a title, with a badge (a dot or a short text) at the top right.
 * A click checks it inside its {@link BadgeTabLayout} unless checkedOnClick is off.
 */
public class BadgeTabView extends RelativeLayout {

    private final ImageView iconView;
    private final TextView textView;
    private final TextView badgeView;
    private boolean checked;
    private boolean checkedOnClick = true;

    public BadgeTabView(Context context) {
        this(context, null);
    }

    public BadgeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconView = new ImageView(context);
        iconView.setId(View.generateViewId());
        LayoutParams iconParams = new LayoutParams((int) (22 * density), (int) (22 * density));
        iconParams.addRule(CENTER_HORIZONTAL);
        iconParams.topMargin = (int) (6 * density);
        addView(iconView, iconParams);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_HORIZONTAL);
        textParams.addRule(BELOW, iconView.getId());
        addView(textView, textParams);

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setCornerRadius(18f);
        badgeBackground.setColor(Color.RED);
        badgeView.setBackground(badgeBackground);
        badgeView.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams((int) (8 * density), (int) (8 * density));
        badgeParams.addRule(ALIGN_PARENT_TOP);
        badgeParams.addRule(CENTER_HORIZONTAL);
        badgeParams.leftMargin = (int) (22 * density);
        addView(badgeView, badgeParams);

        setClickable(true);
    }

    /** The icon's layout params are {@link RelativeLayout.LayoutParams}. */
    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTextView() {
        return textView;
    }

    /** The badge; its layout params are {@link RelativeLayout.LayoutParams}. */
    public TextView getBadgeView() {
        return badgeView;
    }

    public void showDot() {
        float density = getResources().getDisplayMetrics().density;
        LayoutParams params = (LayoutParams) badgeView.getLayoutParams();
        params.width = (int) (8 * density);
        params.height = (int) (8 * density);
        badgeView.setLayoutParams(params);
        badgeView.setText(null);
        badgeView.setVisibility(VISIBLE);
    }

    public void showText(String text) {
        LayoutParams params = (LayoutParams) badgeView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        badgeView.setLayoutParams(params);
        badgeView.setText(text);
        badgeView.setVisibility(VISIBLE);
    }

    public void hideBadge() {
        badgeView.setVisibility(GONE);
    }

    public boolean isBadgeShown() {
        return badgeView.getVisibility() == VISIBLE;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Sets the state only; the layout tells its listener. */
    void setCheckedState(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        iconView.setSelected(checked);
        textView.setSelected(checked);
    }

    public boolean isCheckedOnClick() {
        return checkedOnClick;
    }

    public void setCheckedOnClick(boolean checkedOnClick) {
        this.checkedOnClick = checkedOnClick;
    }

    @Override
    public boolean performClick() {
        if (checkedOnClick && !checked && getParent() instanceof BadgeTabLayout) {
            ((BadgeTabLayout) getParent()).check(getId());
        }
        return super.performClick();
    }
}
