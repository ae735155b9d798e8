/*
 * Shows the popular cities of one region in a two-column grid; the region comes from the intent
 * extra "bean". Setup builds the list and view model, then requests hot cities by region_id behind
 * a progress dialog. showHotCities renders the LiveData result. Tapping an enabled city posts a
 * PickCityEvent with the isReturn and isDiffPlace flags, and the look-all button opens the full
 * city list for the same region.
 */
package com.zentaFen.feature.place.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.model.bean.HotCitiesData;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.place.viewmodel.PickCityModel;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;

import org.greenrobot.eventbus.EventBus;

public class HotCitiesActivity extends BasePickCityActivity {

    /**
     * loadHotCities reads region_id from it, so the intent must carry this extra.
     */
    public Region region;
    public RecyclerView childRv;
    public TextView lookAllTv;

    public PickCityModel pickCityModel;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        region = (Region) getIntent().getSerializableExtra("bean");
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        if (region == null) {
            return null;
        }
        return getString(R.string.city_list_all_cities, region.region_cn);
    }

    private void initViewModel() {
        pickCityModel = ViewModelProviders.of(this).get(PickCityModel.class);
        // The activity is the lifecycle owner, and every emitted value, including null, goes to
        // showHotCities.
        pickCityModel.getHotCitiesLiveData().observe(this, data -> showHotCities(data));
    }

    private void loadHotCities() {
        // showHotCities dismisses this dialog when the LiveData delivers a result.
        showProgressDialog(null);
        pickCityModel.loadHotCitiesByCountry(region.region_id);
    }

    private void onCityItemClick(View view, TalentHolderInfo info) {
        if (info.data instanceof Region) {
            ((Region) info.data).isOpenLandmark = true;
            onClickRegionEvent((Region) info.data);
        }
    }

    private void initViews() {
        this.childRv = findViewById(R.id.childRv);
        this.lookAllTv = findViewById(R.id.lookAllTv);
        this.lookAllTv.setOnClickListener(this);


        this.childRv.setLayoutManager(new GridLayoutManager(this, 2));
        this.childRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 6dp on every side of each item leaves neighbouring cells 12dp apart.
                int md = SizeUtils.dp2px(6);
                outRect.set(md, md, md, md);
            }
        });
        TalentAdapter adapter = new TalentAdapter();
        adapter.register(ChildHolder.class);
        adapter.setOnItemClickListener((view, info) -> onCityItemClick(view, info));
        this.childRv.setAdapter(adapter);

        initViewModel();
    }

    public final void showHotCities(HotCitiesData hotCities) {
        hideProgressDialog();
        // The dialog is hidden first, so an empty or null result does not leave it showing; in
        // that case the adapter and look-all button are left untouched.
        if (hotCities == null || hotCities.regions == null || hotCities.regions.isEmpty()) {
            return;
        }

        TalentAdapter adapter = (TalentAdapter) this.childRv.getAdapter();
        adapter.setData(hotCities.regions);
        // The button is only ever made visible here, never hidden, and its text comes from the
        // response.
        if (!hotCities.hiddenAllBtn) {
            this.lookAllTv.setText(hotCities.lookAllText);
            this.lookAllTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        initViews();
        loadHotCities();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.lookAllTv) {
            PlaceApi.startAllCitiesActivity(this, isReturn, isDiffPlace, this.region);
        }
    }

    public void onClickRegionEvent(Region bean) {
        // Disabled cities (disable == 1) post no event.
        if (bean.disable == 1) {
            return;
        }
        bean.landmark_type = "city";
        // landmark_type is set before resetLandmark runs; the region is then broadcast on the
        // default EventBus with both flags.
        bean.resetLandmark();
        EventBus.getDefault().post(new PickCityEvent(bean, isReturn, isDiffPlace));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_cities);
    }

    @HolderRes(R.layout.item_place_hot_city_child)
    public static class ChildHolder extends TalentHolder<Region> {

        public TextView nameTv;
        public TextView disableTv;

        public ChildHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            this.nameTv = findView(R.id.nameTv);
            this.disableTv = findView(R.id.disableTv);
        }

        @Override
        public void bindData() {
            // Both branches set line count, size, colour and label visibility, so a recycled
            // holder never keeps the other state's style. Disabled cities get one grey 12sp line;
            // enabled cities get up to two 15sp lines.
            if (data.disable == 1) {
                this.nameTv.setMaxLines(1);
                this.nameTv.setTextColor(this.itemView.getContext().getResources().getColor(R.color.textColor_c6));
                this.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                this.disableTv.setVisibility(View.VISIBLE);
                // With an empty disable_text, the label keeps whatever text it already had.
                if (!TextUtils.isEmpty(data.disable_text)) {
                    this.disableTv.setText(data.disable_text);
                }
            } else {
                this.nameTv.setMaxLines(2);
                this.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                this.disableTv.setVisibility(View.GONE);
                this.nameTv.setTextColor(this.itemView.getContext().getResources().getColor(R.color.textColor_28));
            }

            this.nameTv.setText(data.city_cn);
        }
    }
}
