/*
 * Maps each MineLoginItem to a row by the item's own view type: 0 member header, 1 orders, 2
 * extras, 3 section, 4 footer. Each row's layout is inflated into its holder, with null as the
 * holder's second argument. A null list, an out-of-range position or a null item yields type -1,
 * which, like any other unknown type, falls back to the base adapter's holder creation.
 */
package com.zentaFen.feature.mine;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.holder.MineLoginExtrasHolder;
import com.zentaFen.feature.mine.holder.MineLoginFooterHolder;
import com.zentaFen.feature.mine.holder.MineLoginHeaderHolder;
import com.zentaFen.feature.mine.holder.MineLoginOrderHolder;
import com.zentaFen.feature.mine.holder.MineLoginSectionHolder;
import com.zentaFen.feature.mine.item.MineLoginItem;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

/**
 * 个人中心（登录）列表适配器
 */
public class MineLoginAdapter extends BaseRecyclerAdapter<MineLoginItem> {

    public MineLoginAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing, matching the guard in getItemViewType.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 matches none of the cases below, so such rows receive the base class's default
        // holder.
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return -1;
        }

        MineLoginItem item = dataList.get(position);
        if (item == null) {
            return -1;
        }

        return item.getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // These numbers must match what MineLoginItem.getViewType returns; a new item kind needs a
        // case here or it silently gets the base adapter's holder.
        switch (viewType) {
            case 0:
                viewHolder = new MineLoginHeaderHolder(inflater.inflate(R.layout.fragment_mine_login_item_member, parent, false), null);
                break;
            case 1:
                viewHolder = new MineLoginOrderHolder(inflater.inflate(R.layout.fragment_mine_login_item_order, parent, false), null);
                break;
            case 2:
                viewHolder = new MineLoginExtrasHolder(inflater.inflate(R.layout.fragment_mine_login_item_extras, parent, false), null);
                break;
            case 3:
                viewHolder = new MineLoginSectionHolder(inflater.inflate(R.layout.fragment_mine_login_item_section, parent, false), null);
                break;
            case 4:
                viewHolder = new MineLoginFooterHolder(inflater.inflate(R.layout.fragment_mine_login_item_footer, parent, false), null);
                break;

            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }
}
