/*
 * Builds a horizontal strip of swipe-menu buttons, one child LinearLayout per SwipeMenuItem, and
 * turns taps on them into item-click callbacks. The constructor walks the menu's items and passes
 * each item's list index to addItemView, which makes it the child's view id; onClick reads that id
 * back and hands it on as the index. A click is forwarded only when a listener is set and the
 * SwipeMenuLayout given through setLayout reports itself open, so setLayout must be called before
 * the first click arrives.
 */
package com.zentaFen.view.swipeMenuListView;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    public SwipeMenuLayout swipeLayout;
    public final SwipeMenuListView listView;
    public final SwipeMenu menu;
    public OnSwipeItemClickListener onSwipeItemClickListener;
    /**
     * List row this menu belongs to; it is only stored and returned here, and onClick does not
     * read it.
     */
    public int position;

    public SwipeMenuView(final SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        this.listView = listView;
        this.menu = menu;

        final List<SwipeMenuItem> items = menu.getMenuItems();
        int index = 0;
        for (final SwipeMenuItem item : items) {
            addItemView(item, index++);
        }
    }

    /**
     * Sizes the child to the item's width and the full height and stacks its contents vertically,
     * centered. An icon is added only if one is set and a title only if it is non-empty, so an
     * item with neither is an empty box showing just its background.
     */
    public final void addItemView(SwipeMenuItem item, int id) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT);
        final LinearLayout parent = new LinearLayout(getContext());
        parent.setId(id);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(VERTICAL);
        parent.setLayoutParams(param);
        parent.setBackgroundDrawable(item.getBackground());
        parent.setOnClickListener(this);
        addView(parent);

        if (item.getIcon() != null) {
            parent.addView(createIconView(item));
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            parent.addView(createTitleView(item));
        }
    }

    public final ImageView createIconView(SwipeMenuItem item) {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(item.getIcon());
        return iv;
    }

    public final TextView createTitleView(SwipeMenuItem item) {
        final TextView tv = new TextView(getContext());
        tv.setText(item.getTitle());
        tv.setGravity(Gravity.CENTER);
        // The title size is applied in dp, not sp, so it does not follow the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.getTitleSize());
        tv.setTextColor(item.getTitleColor());
        return tv;
    }

    @Override
    public void onClick(View v) {
        // Taps while the row is not open are dropped. The index passed on is the child's id, which
        // is the item's position in menu.getMenuItems().
        if (onSwipeItemClickListener != null && swipeLayout.isOpen()) {
            onSwipeItemClickListener.onItemClick(this, menu, v.getId());
        }
    }

    public void setLayout(SwipeMenuLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    public OnSwipeItemClickListener getOnSwipeItemClickListener() {
        return onSwipeItemClickListener;
    }

    public void setOnSwipeItemClickListener(
            OnSwipeItemClickListener onSwipeItemClickListener) {
        this.onSwipeItemClickListener = onSwipeItemClickListener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

}
