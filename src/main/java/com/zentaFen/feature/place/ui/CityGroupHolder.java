/*
 * Binds one group of the city picker: a header that may carry an icon for location, history or hot
 * groups, a two-column grid of CityHolder cells, and an optional look-all footer. A cell tap runs
 * onChildClicked, which flags the Region, posts it on EventBus, stores a preference flag and
 * records an analytics click. The footer lives in a ViewStub that is inflated on the first bind
 * whose group has an area; onLookAllInflated keeps the inflated view so later binds only update,
 * show or hide it, and its click posts the group's Area.
 */
package com.zentaFen.feature.place.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.place.model.bean.RegionGroup;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;

import org.greenrobot.eventbus.EventBus;

@HolderRes(R.layout.item_place_city_group)
public class CityGroupHolder extends TalentHolder<RegionGroup> implements View.OnClickListener {

    public TextView nameView;
    public RecyclerView childRecyclerView;
    public ViewStub lookAllStub;
    /**
     * Null until the ViewStub is first inflated; once set it routes bindData away from inflating
     * the stub again.
     */
    public TextView lookAllView;

    public CityGroupHolder(View itemView) {
        super(itemView);
    }

    private void onChildClicked(View view, TalentHolderInfo holderInfo) {
        // Non-Region or null data is ignored; both flags are set before posting so subscribers see
        // them.
        if (holderInfo.data instanceof Region) {
            Region item = (Region) holderInfo.data;
            item.isNoFinish = false;
            item.isOpenLandmark = true;
            EventBus.getDefault().post(holderInfo.data);
            SPUtils.put("key_app_zzc_user_choice", true);

            // 神策埋点
            String historyStr = itemView.getContext().getString(R.string.history_search);
            String locatedStr = itemView.getContext().getString(R.string.city_list_location_city);
            // A history or located group, recognised by item.letter, reports that group name with
            // city_cn; any other group reports city_list_category with
            // CityMapFragment.currentCityName joined by a dash to city_cn, or to region_cn when
            // city_cn is empty, so "A" and region "B" give "A-B".
            String category = historyStr;
            String label = item.city_cn;
            if (TextUtils.equals(item.letter, historyStr)) {
                category = historyStr;
                label = item.city_cn;
            } else if (TextUtils.equals(item.letter, locatedStr)) {
                category = locatedStr;
                label = item.city_cn;
            } else {
                category = itemView.getContext().getString(R.string.city_list_category);
                if (TextUtils.isEmpty(item.city_cn)) {
                    label = CityMapFragment.currentCityName + "-" + item.region_cn;
                } else {
                    label = CityMapFragment.currentCityName + "-" + item.city_cn;
                }
            }

            SATracker.click()
                    .objModule("zzc_rental")
                    .objId("user_city_selection")
                    .objType("user_city_selection")
                    .category(category)
                    .action("click")
                    .label(label).track(view);
        }
    }


    @Override
    public void onInitView() {
        childRecyclerView = (RecyclerView) findView(R.id.childRv);
        nameView = (TextView) findView(R.id.nameTv);
        lookAllStub = (ViewStub) findView(R.id.lookAllVs);
        // Two columns, each cell offset 5dp on every side; the spacing is converted to pixels once
        // per decoration instance.
        childRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        childRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public final int itemSpacing = SizeUtils.dp2px(5);

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent,
                                       RecyclerView.State state) {
                outRect.set(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
            }
        });

        final TalentAdapter adapter = new TalentAdapter();
        adapter.addHolder(CityHolder.class);
        // Every cell tap in this group's grid goes through onChildClicked.
        adapter.setOnItemClickListener((view, holderInfo) -> onChildClicked(view, holderInfo));
        childRecyclerView.setAdapter(adapter);

    }

    @Override
    public void bindData() {
        // 25 is raw pixels because setPadding takes pixels; the value is set on every bind since a
        // recycled row may come from the other kind of group.
        final int rightPadding = data.isLetterIndexCategory ? 25 : 0;
        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), rightPadding,
                itemView.getPaddingBottom());

        // An empty letter hides the header entirely, and setLetterIcon only runs for a shown
        // header.
        if (TextUtils.isEmpty(data.letter)) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(data.letter);
            setLetterIcon(data.letter);
        }
        ((TalentAdapter) childRecyclerView.getAdapter()).setItems(data.regions);

        // A ViewStub can be inflated only once, so a non-null lookAllView sends later binds to the
        // update branch; the listener is attached before inflate so it fires during that call and
        // fills lookAllView.
        if (data.area != null) {
            if (lookAllView != null) {
                lookAllView.setText(data.area.lookAllText);
                lookAllView.setVisibility(View.VISIBLE);
            } else {
                lookAllStub.setOnInflateListener((stub, inflated) -> onLookAllInflated(stub, inflated));
                lookAllStub.inflate();
            }
        } else {
            // Without an area, a footer that already exists is hidden; an uninflated stub is not
            // shown anyway.
            if (lookAllView != null) {
                lookAllView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lookAllTv) {
            // Posts the area of whichever group is bound when the click happens, since data
            // changes on rebind.
            EventBus.getDefault().post(data.area);
        }
    }

    public final void onLookAllInflated(ViewStub stub, View inflated) {
        lookAllView = inflated.findViewById(R.id.lookAllTv);
        // data.area is non-null here because inflation is only started from the area branch of
        // bindData.
        lookAllView.setText(data.area.lookAllText);
        lookAllView.setOnClickListener(this);
    }

    /**
     * 特殊分组下设置icon
     *
     * @param letter
     */
    public final void setLetterIcon(String letter) {
        final String locationStr = itemView.getContext().getString(R.string.city_location);
        final String historyStr = itemView.getContext().getString(R.string.history_search);
        final String hotStr = itemView.getContext().getString(R.string.city_list_hot_cities);
        int drawableId = 0;

        // The header text is compared with the three special group names; any other letter gets no
        // icon.
        if (TextUtils.equals(letter, locationStr)) {
            drawableId = R.drawable.icon_location_line;
        } else if (TextUtils.equals(letter, historyStr)) {
            drawableId = R.drawable.icon_history_line;
        } else if (TextUtils.equals(letter, hotStr)) {
            drawableId = R.drawable.icon_lable_hot;
        }

        if (drawableId != 0) {
            // 设置icon
            final Drawable drawable =
                    ContextCompat.getDrawable(itemView.getContext(), drawableId);

            if (drawable != null) {
                final int size = SizeUtils.dp2px(15);
                // setCompoundDrawables uses the drawable's own bounds, so they are set to a 15dp
                // square first.
                drawable.setBounds(0, 0, size, size);

                nameView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            // Clearing is needed because the header view may be recycled from a group that had an
            // icon.
            nameView.setCompoundDrawables(null, null, null, null);
        }
    }

}
