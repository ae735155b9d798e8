/*
 * Renders a titled, horizontally scrolling row of comment cards followed by an optional "more"
 * card. injectViews gives the RecyclerView a horizontal linear layout, a spacing decoration and a
 * nested adapter registered for both card holder types. render flattens the bean's comment list
 * and its more entry into one item list for that adapter. The decoration reads the adapter field
 * only when offsets are computed, which happens after the adapter is assigned later in
 * injectViews.
 */
package com.zentaFen.feature.homenative.motorhome.holder;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.motorhome.bean.MHCommentListBean;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.ArrayList;
import java.util.List;

@HolderRes(R.layout.item_motor_home_comment_list)
public class MHCommentListHolder extends TalentSupportHolder<MHCommentListBean> {
    public TextView titleText;
    public RecyclerView listView;

    public TalentSupportAdapter adapter;
    /**
     * 10dp converted to pixels once per holder and used for the decoration's gaps.
     */
    public int itemSpacing;

    public MHCommentListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        itemSpacing = SizeUtils.dp2px(10.0F);

        titleText = (TextView) findView(R.id.motor_comment_list_title_tv);

        listView = (RecyclerView) findView(R.id.motor_comment_list_view);
        listView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Left spacing on every item, right spacing only on the last one
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = itemSpacing;
                // Example: three comments plus a more card give 4 items, so only position 3 gets a
                // right gap of 10dp. The row then ends with the same padding as its left edge.
                if (parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
                    outRect.right = itemSpacing;
                } else {
                    outRect.right = 0;
                }
            }
        });

        adapter = new TalentSupportAdapter();
        adapter.register(MHCommentHolder.class);
        adapter.register(MHMoreHolder.class);
        listView.setAdapter(adapter);
    }

    @Override
    public void render() {
        titleText.setText(data.title);

        // A new list is built on each bind. A null or empty comment list adds nothing, so a bean
        // with only a more entry shows a lone more card, and a bean with neither leaves the row
        // empty.
        List<Object> result = new ArrayList<>();
        if (data.list != null && data.list.size() > 0) {
            result.addAll(data.list);
        }
        if (data.more != null) {
            result.add(data.more);
        }
        // The list mixes comment beans and the more bean, which is why both holder classes were
        // registered on this adapter.
        adapter.setItems(result);
    }
}
