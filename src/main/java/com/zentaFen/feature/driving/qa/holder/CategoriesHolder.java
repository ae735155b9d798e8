/*
 * Lays out a group's category names as tappable tags in a flow layout, each tag opening its
 * category's url. initView sets the spacing values and then prebuilds a pool of ten tag views with
 * them; bindData clears the layout and adds one tag per non-empty name, taking views from the pool
 * when the whole list fits in it.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.Categories;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.FlowLayout;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_categories)
public class CategoriesHolder extends TalentHolder<Categories> {
    /**
     * Lists of up to this many categories reuse pooled tags by index; longer lists get new tags on
     * every bind.
     */
    public static final int MAX_CATEGORY_VIEWS = 10;
    public int paddingVertical;
    public int paddingHorizontal;
    public int marginRight;
    public int marginTop;
    public FlowLayout flowLayout;
    public SparseArrayCompat<TextView> tagViews;

    public CategoriesHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        // These must be set before the pool loop below, since createTagView reads them.
        this.paddingVertical = SizeUtils.dp2px(8);
        this.paddingHorizontal = SizeUtils.dp2px(12);
        this.marginRight = SizeUtils.dp2px(10);
        this.marginTop = SizeUtils.dp2px(10);
        this.flowLayout = findView(R.id.flow_layout);
        tagViews = new SparseArrayCompat<>();
        for (int i = 0; i < MAX_CATEGORY_VIEWS; i++) {
            TextView tagView = createTagView();
            tagViews.put(i, tagView);
        }
    }

    @Override
    public void bindData() {
        // This detaches the tags of the last bind, so a null list shows none and pooled tags can
        // be added again.
        this.flowLayout.removeAllViews();
        // Only the list is checked here; data itself must be non-null.
        if (this.data.categories != null) {
            int size = this.data.categories.size();
            for (int i = 0; i < size; i++) {
                // Empty names are skipped and their pooled view stays unused: with names "a", "",
                // "b" the tags shown are pool views 0 and 2.
                if (TextUtils.isEmpty(this.data.categories.get(i).name)) {
                    continue;
                }
                TextView tagView;
                if (size <= MAX_CATEGORY_VIEWS) {
                    tagView = tagViews.valueAt(i);
                } else {
                    tagView = createTagView();
                }
                tagView.setText(this.data.categories.get(i).name);
                // Copied into a local so the click lambda keeps this iteration's index.
                int index = i;
                tagView.setOnClickListener(v -> onCategoryClick(index, v));
                this.flowLayout.addView(tagView);
            }
        }
    }

    public final TextView createTagView() {
        TextView tag = new TextView(itemView.getContext());
        tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tag.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColor_28));
        tag.setBackgroundResource(R.drawable.selector_bg_rectangle_half_circle_light_blue);
        tag.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // Wrap-content params with 10dp top and right margins set the gap between tags in the flow
        // layout.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        param.setMargins(0, marginTop, marginRight, 0);
        tag.setLayoutParams(param);
        return tag;
    }

    public final void onCategoryClick(int index, View v) {
        // Reads data at click time, so the index refers to the list bound most recently.
        AppUrlUtils.openUrlAsPush(itemView.getContext(), this.data.categories.get(index).url, false);
    }
}
