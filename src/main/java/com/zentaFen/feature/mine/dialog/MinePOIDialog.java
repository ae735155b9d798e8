/*
 * Shows a list of cities in a dialog one third of the screen tall, filled from cityItems; show
 * does nothing when that list is null or empty. When the hosting activity's MineLoginViewModelNew
 * reports canSubscribe, tapping a city does three things. It moves the selected flag from the
 * previously selected item to the tapped one, asks the view model to load the POI page for that
 * city's id, and closes the dialog. CityItemHolder shows the city name and a check icon whose
 * visibility follows the item's selected flag, or the boolean payload of a partial refresh.
 */
package com.zentaFen.feature.mine.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataCityItem;
import com.zentaFen.feature.mine.model.MineLoginViewModelNew;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;

public class MinePOIDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Must be set through setCityItems before show, because initViews fills the adapter from it
     * during onCreate.
     */
    public List<MineLoginDataCityItem> cityItems;
    public RecyclerView recyclerView;

    public MinePOIDialog(Context context) {
        super(context, true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public MinePOIDialog setCityItems(List<MineLoginDataCityItem> cityItems) {
        this.cityItems = cityItems;
        return this;
    }

    @Override
    public View createContentView(ViewGroup root) {

        return View.inflate(getContext(), R.layout.dialog_mine_city, null);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void initViews() {
        findViewById(R.id.closeIv).setOnClickListener(this);
        recyclerView = findViewById(R.id.listRv);
        recyclerView = findViewById(R.id.listRv);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(CityItemHolder.class);
        recyclerView.setAdapter(adapter);
        adapter.setItems(cityItems);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            // Position of the selected city, or -1 until the first tap looks it up from the data.
            public int lastSelectedPosition = -1;
            @Override
            public void onItemClick(View view, TalentHolderInfo holderInfo) {
                MineLoginViewModelNew mlvmn = ViewModelProviders.of(ActivityUtils.getFragmentActivity(view.getContext()))
                        .get(MineLoginViewModelNew.class);
                // When canSubscribe is false, the tap is ignored and the dialog stays open.
                if (mlvmn.canSubscribe()) {
                    // 首次点击时从数据中找出当前选中的城市
                    if (lastSelectedPosition == -1){
                        // For example, flags [0,1,0] with a tap on index 2 set the old position to
                        // 1 and swap the flags to [0,0,1]. If no item has selected == 1, the
                        // position stays -1 and updateSelection marks nothing.
                        for (int i = 0; i < cityItems.size(); i++) {
                            if (cityItems.get(i) != null && cityItems.get(i).selected == 1) {
                                lastSelectedPosition = i;
                                break;
                            }
                        }
                    }
                    updateSelection(lastSelectedPosition,holderInfo.position);
                    lastSelectedPosition = holderInfo.position;
                    mlvmn.loadPoiPage("showLoading", "", ((MineLoginDataCityItem) holderInfo.data).id,"0");
                    // The load is requested before the dialog is cancelled.
                    cancel();
                }
            }
        });
    }

    /**
     * Both positions must lie inside the adapter's range or nothing changes; for example, with 5
     * items the call (-1, 3) is ignored. The false and true payloads match
     * CityItemHolder.onPayload, which hides or shows the icon from that boolean.
     */
    public void updateSelection(int oldPosition,int newPosition) {
        TalentSupportAdapter talentSupportAdapter = (TalentSupportAdapter) recyclerView.getAdapter();
        int itemCount = talentSupportAdapter.getItemCount();
        if (oldPosition > -1 && oldPosition < itemCount && newPosition > -1 && newPosition < itemCount) {
            MineLoginDataCityItem oldItem = (MineLoginDataCityItem) talentSupportAdapter.getItems().get(oldPosition);
            oldItem.selected = 0;
            MineLoginDataCityItem newTiem = (MineLoginDataCityItem) talentSupportAdapter.getItems().get(newPosition);
            newTiem.selected = 1;
            talentSupportAdapter.notifyItemChanged(oldPosition,false);
            talentSupportAdapter.notifyItemChanged(newPosition,true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeIv:
                cancel();
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int width = getDialogWidth();
        View view = createContentView(null);
        // 弹窗高度为屏幕高度的三分之一
        int height = getContext().getResources().getDisplayMetrics().heightPixels / 3;
        // Width comes from getDialogWidth and height from the line above, so a 2400 px tall screen
        // gives an 800 px dialog.
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        initViews();
    }

    @HolderRes(R.layout.dialog_mine_city_item)
    public static class CityItemHolder extends TalentSupportHolder<MineLoginDataCityItem> {

        public TextView tvCity;
        public ImageView ivSelect;

        public CityItemHolder(View view) {
            super(view);
        }

        @Override
        public void injectViews() {
            tvCity = (TextView) findView(R.id.tv_city);
            ivSelect = (ImageView) findView(R.id.iv_select);
        }

        @Override
        public void onPayload(Object object) {
            // The payload is the Boolean that updateSelection passed to notifyItemChanged.
            if ((boolean)object) {
                ivSelect.setVisibility(View.VISIBLE);
            }else{
                ivSelect.setVisibility(View.GONE);
            }
        }

        @Override
        public void render() {
            tvCity.setText(data.name);
            // A full bind reads the stored flag, so rows rebound later agree with the flags
            // updateSelection changed.
            if (this.data.selected == 1) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void show() {
        // Keeps the dialog from opening with an empty list.
        if (cityItems == null || cityItems.isEmpty()) return;
        super.show();
    }
}
