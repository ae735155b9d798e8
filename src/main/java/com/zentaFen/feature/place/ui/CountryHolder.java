/*
 * Draws one CityGroup row in a country list. bindData styles the name from isSelected and then
 * calls updateBackground, which picks one of five BackgroundState values from the row's own
 * selection and from its neighbours in the TalentAdapter data. applyBackground maps the state to a
 * colour or drawable and a row height. setSelectedState restyles a row directly from a caller's
 * flags without looking at neighbours.
 */
package com.zentaFen.feature.place.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.place.model.bean.CityGroup;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

import java.util.List;

/**
 * 国家列表项
 */
@HolderRes(R.layout.item_place_country)
public class CountryHolder extends TalentHolder<CityGroup> {

    public TextView nameView;
    
    // 背景状态枚举
    public enum BackgroundState {
        NORMAL,         // 正常状态（无选中背景）
        SELECTED,       // 当前项被选中
        SELECTED_LAST,  // 当前项被选中且是最后一项
        ABOVE_SELECTED, // 位于选中项上方
        BELOW_SELECTED; // 位于选中项下方
        
        /**
         * 获取所有状态值
         */
        public static BackgroundState[] allStates() {
            // Returns a new array each call, in declaration order.
            return new BackgroundState[]{
                NORMAL, SELECTED, SELECTED_LAST, 
                ABOVE_SELECTED, BELOW_SELECTED
            };
        }
    }
    
    // 基准高度（dp）
    public static final int itemHeight = 47;
    // 选中的最后一项高度（dp）
    public static final int lastItemHeight = 55;

    public CountryHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViews() {
        nameView = (TextView) findView(R.id.nameTv);
    }

    @Override
    public void bindData() {
        nameView.setText(data.name_cn);

        if (data.isSelected) {
            // 选中状态：蓝色字体，粗体
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.zzc_blue_2871f7));
        } else {
            // 未选中状态：深灰色字体
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_33));
        }

        // 设置背景
        updateBackground();
    }

    /**
     * 更新背景状态
     */
    public final void updateBackground() {
        // With no adapter position, for example during a pending layout, neighbours cannot be
        // looked up, so only the row's own selection is used.
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            applyBackground(data.isSelected ? BackgroundState.SELECTED : BackgroundState.NORMAL);
            return;
        }

        RecyclerView.Adapter<?> adapter = getBindingAdapter();
        // Neighbour lookup needs the TalentAdapter data list; other adapters and an empty list
        // fall back the same way.
        if (!(adapter instanceof TalentAdapter)) {
            applyBackground(data.isSelected ? BackgroundState.SELECTED : BackgroundState.NORMAL);
            return;
        }

        TalentAdapter talentAdapter = (TalentAdapter) adapter;
        List<Object> items = talentAdapter.getData();
        if (items == null || items.isEmpty()) {
            applyBackground(data.isSelected ? BackgroundState.SELECTED : BackgroundState.NORMAL);
            return;
        }

        // A selected row at the end gets the taller last-row look: with 5 items, position 4 gives
        // SELECTED_LAST.
        if (data.isSelected) {
            // 1. 当前项被选中
            if (position == items.size() - 1) {
                applyBackground(BackgroundState.SELECTED_LAST);
            } else {
                applyBackground(BackgroundState.SELECTED);
            }
        } else {
            // 2. 检查是否有上面或下面的选中项
            boolean isAboveSelected = position < items.size() - 1 && 
                items.get(position + 1) instanceof CityGroup && 
                ((CityGroup) items.get(position + 1)).isSelected;
            // The next-row check wins, so a row between two selected rows gets ABOVE_SELECTED. A
            // neighbour that is not a CityGroup counts as unselected.
            boolean isBelowSelected = position > 0 && 
                items.get(position - 1) instanceof CityGroup && 
                ((CityGroup) items.get(position - 1)).isSelected;

            if (isAboveSelected) {
                applyBackground(BackgroundState.ABOVE_SELECTED);
            } else if (isBelowSelected) {
                applyBackground(BackgroundState.BELOW_SELECTED);
            } else {
                applyBackground(BackgroundState.NORMAL);
            }
        }
    }

    /**
     * 应用背景状态
     */
    public void applyBackground(BackgroundState state) {
        // Layout params can be null before the row is attached; the height is then left alone.
        // Heights are converted from dp: 47 for every state except SELECTED_LAST, which uses 55.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        switch (state) {
            case NORMAL:
                itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_f0f3f7));
                if (params != null) {
                    params.height = SizeUtils.dp2px(itemHeight);
                    itemView.setLayoutParams(params);
                }
                break;
            case SELECTED:
                itemView.setBackgroundResource(R.drawable.bg_country_selected);
                if (params != null) {
                    params.height = SizeUtils.dp2px(itemHeight);
                    itemView.setLayoutParams(params);
                }
                break;
            case SELECTED_LAST:
                itemView.setBackgroundResource(R.drawable.bg_country_selected_last);
                if (params != null) {
                    params.height = SizeUtils.dp2px(lastItemHeight);
                    itemView.setLayoutParams(params);
                }
                break;
            case ABOVE_SELECTED:
                itemView.setBackgroundResource(R.drawable.bg_country_above_selected);
                if (params != null) {
                    params.height = SizeUtils.dp2px(itemHeight);
                    itemView.setLayoutParams(params);
                }
                break;
            case BELOW_SELECTED:
                itemView.setBackgroundResource(R.drawable.bg_country_below_selected);
                if (params != null) {
                    params.height = SizeUtils.dp2px(itemHeight);
                    itemView.setLayoutParams(params);
                }
                break;
        }
    }


    /**
     * 设置选中状态
     * @param selected 是否选中
     * @param isLastItem 是否是最后一个元素
     */
    public void setSelectedState(boolean selected, boolean isLastItem) {
        // Only this row is restyled. Neighbours keep their ABOVE_SELECTED or BELOW_SELECTED
        // backgrounds until they rebind through updateBackground.
        itemView.setSelected(selected);
        if (selected) {
            // 选中状态：蓝色字体，粗体
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.zzc_blue_2871f7));
            BackgroundState state = isLastItem ? BackgroundState.SELECTED_LAST : BackgroundState.SELECTED;
            applyBackground(state);
        } else {
            // 未选中状态：深灰色字体
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_33));
            applyBackground(BackgroundState.NORMAL);
        }
    }
}
