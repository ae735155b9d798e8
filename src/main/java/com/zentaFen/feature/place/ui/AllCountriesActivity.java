/*
 * Lists the regions of the Area passed in the launching intent in letter groups laid out as
 * three-column grids, and opens the hot-cities screen for a tapped region. initViews sets up the
 * outer list and side index and observes the activity-scoped PickCityModel; requestCountries then
 * shows a progress dialog and asks the model to load by the area's name_cn. showCountryGroups
 * takes the LiveData result, fills the list and hands the letters from the result to the index
 * bar. A tap in a nested grid posts the Region on EventBus, and onClickRegionEvent starts the next
 * screen through PlaceApi.
 */
package com.zentaFen.feature.place.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.place.model.bean.AllCountiesData;
import com.zentaFen.feature.place.model.bean.Area;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.place.model.bean.RegionGroup;
import com.zentaFen.feature.place.viewmodel.PickCityModel;
import com.zentaFen.view.SideIndexRichBar;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllCountriesActivity extends BasePickCityActivity {

	/**
	 * Read from KEY_BEAN; requestCountries uses its name_cn, so it must be set before
	 * onAfterSetContentView.
	 */
	public Area selectedArea;

	public RecyclerView groupRecyclerView;

	public SideIndexRichBar sideIndexBar;

	public TextView overlayView;

	public PickCityModel pickCityModel;

	private void observeCountryData() {
		pickCityModel = ViewModelProviders.of(this).get(PickCityModel.class);
		pickCityModel.getCountiesLiveData()
				.observe(this, counties -> showCountryGroups(counties));
	}

	private void requestCountries() {
		// Closed in showCountryGroups before its null and empty checks.
		showProgressDialog(null);
		pickCityModel.loadCountiesByState(selectedArea.name_cn);
	}

	private void initViews() {
		groupRecyclerView = findViewById(R.id.groupRv);
		sideIndexBar = findViewById(R.id.keyIndexV);
		// Shown only once showCountryGroups has groups to index.
		sideIndexBar.setVisibility(View.INVISIBLE);
		overlayView = findViewById(R.id.overlayTv);

		sideIndexBar.setOnIndexTouchedChangedListener(((index, position) ->
				scrollToSection(index, position)));
		sideIndexBar.setTipView(overlayView);

		// Vertical and not reversed, the same as the single-argument LinearLayoutManager
		// constructor.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				RecyclerView.VERTICAL, false);
		groupRecyclerView.setLayoutManager(layoutManager);
		groupRecyclerView.setItemViewCacheSize(4);

		TalentAdapter adapter = new TalentAdapter();
		adapter.addHolder(GroupHolder.class);
		groupRecyclerView.setAdapter(adapter);

		observeCountryData();
	}

	private void scrollToSection(CharSequence index, int position) {
		LinearLayoutManager layoutManager =
				(LinearLayoutManager) groupRecyclerView.getLayoutManager();
		// Offset 0 aligns the chosen group's top edge with the top of the list.
		layoutManager.scrollToPositionWithOffset(position, 0);
	}

	@Override
	public void readIntentExtras() {
		super.readIntentExtras();
		// A failed cast throws here and the base class finishes the activity.
		selectedArea = (Area) getIntent().getSerializableExtra(KEY_BEAN);
	}

	@Override
	public CharSequence getPageTitle(Context context) {
		if (selectedArea == null)
			return null;

		return getString(R.string.city_list_all_countries, selectedArea.name_cn);
	}

	/**
	 * Letter header above a three-column grid of the group's regions.
	 */
	@HolderRes(R.layout.item_place_city_group)
	public static class GroupHolder extends TalentHolder<RegionGroup> {

		public TextView nameView;

		public RecyclerView childRecyclerView;

		public GroupHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onInitView() {
			childRecyclerView = (RecyclerView) findView(R.id.childRv);
			nameView = (TextView) findView(R.id.nameTv);
			childRecyclerView.setLayoutManager(
					new GridLayoutManager(itemView.getContext(), 3));
			childRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view,
				                           RecyclerView parent,
				                           RecyclerView.State state) {
					// Each cell gets 5dp on every side, so neighbouring cells sit 10dp apart and
					// edge cells 5dp from the grid border.
					int padding = SizeUtils.dp2px(5f);
					outRect.set(padding, padding, padding, padding);
				}
			});

			final TalentAdapter adapter = new TalentAdapter();
			adapter.addHolder(ChildHolder.class);
			adapter.setOnItemClickListener((view, info) -> {
				if (info.data != null) {
					// Posts the Region unchanged; unlike the cities screen, no landmark flag is
					// set before posting.
					EventBus.getDefault().post(info.data);
				}
			});
			childRecyclerView.setAdapter(adapter);
		}

		@Override
		public void bindData() {
			// Rebinding replaces the nested adapter's items, so a recycled group shows only its
			// own regions.
			nameView.setText(data.letter);
			((TalentAdapter) childRecyclerView.getAdapter()).setItems(data.regions);
		}

	}

	/**
	 * Grid cell showing only region_cn.
	 */
	@HolderRes(R.layout.item_place_city_child)
	public static class ChildHolder extends TalentHolder<Region> {

		public TextView nameView;

		public ChildHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onInitView() {
			nameView = (TextView) findView(R.id.nameTv);
		}

		@Override
		public void bindData() {
			nameView.setText(data.region_cn);
		}

	}

	public final void showCountryGroups(AllCountiesData body) {
		hideProgressDialog();

		if (body == null)
			return;

		List<RegionGroup> regionGroups = body.getRegionGroups();
		if (regionGroups == null || regionGroups.size() <= 0)
			return;

		TalentAdapter adapter = (TalentAdapter) groupRecyclerView.getAdapter();
		adapter.setItems(regionGroups);
		sideIndexBar.setVisibility(View.VISIBLE);
		// Letters come from body.getLetters() rather than being collected from the groups
		// themselves.
		sideIndexBar.setData(body.getLetters());
	}

	@Override
	public void onAfterSetContentView() {
		super.onAfterSetContentView();
		// initViews must run first so pickCityModel and its observer exist when requestCountries
		// loads.
		initViews();
		requestCountries();
	}

	/**
	 * Priority 1 with ThreadMode.POSTING lets cancelEventDelivery stop the Region from reaching
	 * lower-priority subscribers once the next screen is started with the same isReturn and
	 * isDiffPlace flags.
	 */
	@Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
	public void onClickRegionEvent(Region region) {
		PlaceApi.startHotCitiesActivity(this, isReturn, isDiffPlace, region);
		EventBus.getDefault().cancelEventDelivery(region);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countries);
	}

}
