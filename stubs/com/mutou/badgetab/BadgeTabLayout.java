// Stand-in for com.mutou.badgetab.BadgeTabLayout (a row of BadgeTabViews, one checked at a
// time, like a RadioGroup), written from the app's callers: only the members they use.
package com.mutou.badgetab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BadgeTabLayout extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BadgeTabLayout group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener listener;

    public BadgeTabLayout(Context context) {
        this(context, null);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (params instanceof LayoutParams && ((LayoutParams) params).weight == 0
                && ((LayoutParams) params).width != 0) {
            LayoutParams weighted = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params = weighted;
        }
        super.addView(child, index, params);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** The id of the checked tab, or {@link View#NO_ID}. */
    public int getCheckedBadgeTabViewId() {
        return checkedId;
    }

    /** Checks the tab with this id (unchecking the others) and tells the listener of a change. */
    public void check(int id) {
        if (id == checkedId) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BadgeTabView) {
                ((BadgeTabView) child).setCheckedState(child.getId() == id);
            }
        }
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    public void clearCheck() {
        check(View.NO_ID);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        checkedId = View.NO_ID;
    }
}
