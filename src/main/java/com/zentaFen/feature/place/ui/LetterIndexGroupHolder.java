/*
 * Renders a letter index header as a nested grid of LetterCellHolder cells in its own
 * TalentAdapter. The column count is computed once, from the screen width, when the holder's views
 * are created. Binding only swaps the letter list.
 */
package com.zentaFen.feature.place.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.place.model.bean.LetterIndexHeader;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_place_letter_index_group)
public class LetterIndexGroupHolder extends TalentHolder<LetterIndexHeader> {

    public RecyclerView letterGridRv;

    public LetterIndexGroupHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        this.letterGridRv = findView(R.id.letterGridRv);
        // 计算一行能放几个格子
        int screenWidth = this.itemView.getContext().getResources().getDisplayMetrics().widthPixels;
        int leftWidth = SizeUtils.dp2px(90) + SizeUtils.dp2px(15);
        int availableWidth = screenWidth - leftWidth;
        int cellWidth = SizeUtils.dp2px(40); // 每个格子宽度（预估）
        int cellSpacing = SizeUtils.dp2px(8); // 格子间距
        // n cells fit when n × cell + (n − 1) × spacing ≤ available, so n ≤ (available + spacing)
        // / (cell + spacing). For example, with a 1080 px screen, a 315 px left part, 120 px cells
        // and 24 px spacing, (765 + 24) / 144 gives 5. The grid never has fewer than 5 columns.
        int spanCount = Math.max(5, (availableWidth + cellSpacing) / (cellWidth + cellSpacing));

        this.letterGridRv.setLayoutManager(new GridLayoutManager(this.itemView.getContext(), spanCount));
        this.letterGridRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            public final int horizontalSpace = SizeUtils.dp2px(8);
            public final int topSpace = SizeUtils.dp2px(4);
            public final int bottomSpace = SizeUtils.dp2px(3);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = horizontalSpace;
                outRect.right = horizontalSpace;
                outRect.top = topSpace;
                outRect.bottom = bottomSpace;
            }
        });
        TalentAdapter adapter = new TalentAdapter();
        adapter.register(LetterCellHolder.class);
        this.letterGridRv.setAdapter(adapter);
    }

    @Override
    public void bindData() {
        // Without a header or a letter list, the adapter keeps what it held before.
        if (data != null && data.letters != null) {
            ((TalentAdapter) this.letterGridRv.getAdapter()).setData(data.letters);
        }
    }
}
