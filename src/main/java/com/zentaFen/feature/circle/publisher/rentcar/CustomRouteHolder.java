/*
 * Adapter cell that shows the selectable cities in a nested three-column grid with an add button
 * for custom addresses. It fills the grid from the bound CitysBean only once and passes city taps
 * up to its own item-click listener. The add button opens AddAddressDialog; a confirmed address
 * becomes a new City added to customCities and to the grid, then is reported as a click so the
 * listener selects it like a tapped city.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * description  自定义城市路线地址
 */
@HolderRes(R.layout.item_publisher_route_custom)
public class CustomRouteHolder extends TalentSupportHolder<CitysBean> implements OnItemClickListener {

    /**
     * maxCount limits custom cities only; loaded cities are not counted.
     */
    public final int spanCount = 3;
    public final int maxCount = 30;

    public RecyclerView listView;
    public TextView addView;
    public TalentSupportAdapter adapter;

    public CustomRouteHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        listView = findView(R.id.listRv);
        addView = findView(R.id.addTv);
        addView.setOnClickListener(this::onAddClick);

        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), spanCount);
        listView.setLayoutManager(layoutManager);

        adapter = new TalentSupportAdapter();
        adapter.setOnItemClickListener(this);
        adapter.registerHolder(AddressHolder.class);
        listView.setAdapter(adapter);
    }

    @Override
    public void render() {
        List<Object> datas = adapter.getDataList();
        // Fills only when empty, so a re-render keeps the nested list and just refreshes selection
        // state; later changes to data.cities do not reach the grid.
        if (datas.isEmpty()) {
            datas.addAll(data.cities);
            if (data.customCities != null && data.customCities.size() > 0) {
                datas.addAll(data.customCities);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, TalentHolderInfo info) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, info);
        }
    }

    @Override
    public void setItemClickListener(OnItemClickListener listener) {
        // Kept so nested city taps and new addresses can be passed on to the screen.
        this.itemClickListener = listener;
    }

    private void onAddClick(View v) {
        showAddressDialog();
    }

    public final void onAddressConfirmed(AddAddressDialog dialog, View v) {
        String address = dialog.getAddressText();
        // Empty text adds nothing.
        if (TextUtils.isEmpty(address)) {
            return;
        }

        CitysBean.City city = new CitysBean.City();
        city.city_name = address;

        if (data.customCities == null) {
            data.customCities = new ArrayList<>();
        }
        data.customCities.add(city);

        List<Object> datas = adapter.getDataList();
        // Added to the shown list directly, because render does not refill a list that is not
        // empty.
        datas.add(city);
        if (itemClickListener != null) {
            // The position is the new last index; with 5 cities already shown, the new one gets 5.
            TalentHolderInfo info = new TalentHolderInfo(AddressHolder.class, city, datas.size() - 1);
            itemClickListener.onItemClick(addView, info);
        }
    }

    public final void showAddressDialog() {
        // With 30 custom cities a toast shows the limit and no dialog opens.
        if (data.customCities != null && data.customCities.size() >= maxCount) {
            ToastUtils.showShort(getContext().getString(R.string.driving_circle_publisher_add_address_limit_count, String.valueOf(maxCount)));
            return;
        }

        AddAddressDialog dialog = new AddAddressDialog(getContext());
        dialog.setConfirmListener(v -> onAddressConfirmed(dialog, v));
        dialog.show();
    }

}
