/*
 * Lists every city of the Region passed in the launching intent, grouped under index letters, and
 * turns a tap on a city into a PickCityEvent. initViews builds the outer list and registers an
 * observer on the activity-scoped PickCityModel; requestRegions then opens a progress dialog and
 * asks the model to load cities for the region id. The LiveData result lands in showRegionGroups,
 * which fills the outer list and the side index bar. Each group row nests its own list of
 * ChildHolder rows, and a tap there posts the Region on EventBus, where onClickRegionEvent adds
 * city landmark data and reposts it inside a PickCityEvent.
 */
package com.zentaFen.feature.place.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.model.bean.AllCitiesData;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.place.model.bean.RegionGroup;
import com.zentaFen.feature.place.viewmodel.PickCityModel;
import com.zentaFen.view.SideIndexRichBar;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllCitiesActivity extends BasePickCityActivity {

	/**
	 * Set by readIntentExtras from the KEY_BEAN extra; getPageTitle tolerates null, but
	 * requestRegions reads region_id from it, so it must be present before onAfterSetContentView.
	 */
	public Region selectedRegion;

	public RecyclerView groupRecyclerView;

	public SideIndexRichBar sideIndexBar;

	public TextView overlayView;

	public PickCityModel pickCityModel;

	private void observeCityData() {
		// The ViewModel is scoped to this activity, so it outlives configuration changes, and the
		// observer only receives values while the activity is at least started.
		pickCityModel = ViewModelProviders.of(this).get(PickCityModel.class);
		pickCityModel.getCitiesLiveData()
				.observe(this, allCities -> showRegionGroups(allCities));
	}

	private void requestRegions() {
		// The dialog stays up until showRegionGroups runs, which hides it before any null or empty
		// check.
		showProgressDialog(null);
		pickCityModel.loadCitiesByCountry(selectedRegion.region_id);
	}

	private void initViews() {
		groupRecyclerView = findViewById(R.id.groupRv);
		sideIndexBar = findViewById(R.id.keyIndexV);
		// Kept invisible until showRegionGroups has letters to give it, so an empty load never
		// shows a blank index bar.
		sideIndexBar.setVisibility(View.INVISIBLE);
		overlayView = findViewById(R.id.overlayTv);

		// The index bar reports a position that scrollToSection treats as an adapter position in
		// the outer group list.
		sideIndexBar.setOnIndexTouchedChangedListener(((index, position) ->
				scrollToSection(index, position)));
		sideIndexBar.setTipView(overlayView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		groupRecyclerView.setLayoutManager(layoutManager);
		// Keeps up to four off-screen group rows bound, so scrolling back a short way does not
		// rebind each row's nested list.
		groupRecyclerView.setItemViewCacheSize(4);

		TalentAdapter adapter = new TalentAdapter();
		adapter.addHolder(GroupHolder.class);
		groupRecyclerView.setAdapter(adapter);

		observeCityData();
	}

	private void scrollToSection(CharSequence index, int position) {
		LinearLayoutManager layoutManager =
				(LinearLayoutManager) groupRecyclerView.getLayoutManager();
		// Offset 0 puts the chosen group's top edge at the top of the list instead of merely
		// scrolling it into view.
		layoutManager.scrollToPositionWithOffset(position, 0);
	}

	@Override
	public void readIntentExtras() {
		super.readIntentExtras();
		// A failed cast throws out of readIntentExtras; the base class catches that and finishes
		// the activity.
		selectedRegion = (Region) getIntent().getSerializableExtra(KEY_BEAN);
	}

	@Override
	public CharSequence getPageTitle(Context context) {
		// Null before extras are read or when no bean was passed, which leaves the toolbar title
		// empty.
		if (selectedRegion == null)
			return null;

		return getString(R.string.city_list_all_cities, selectedRegion.region_cn);
	}

	/**
	 * One letter group: the letter header above a vertical nested list of that group's regions.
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
			childRecyclerView.setFocusableInTouchMode(false);

			nameView = (TextView) findView(R.id.nameTv);
			// Clears any padding the layout gives the nested list so child rows sit flush with the
			// group.
			childRecyclerView.setPadding(0, 0, 0, 0);
			childRecyclerView.setLayoutManager(
					new LinearLayoutManager(itemView.getContext()));

			final TalentAdapter adapter = new TalentAdapter();
			adapter.addHolder(ChildHolder.class);
			// The Region is flagged to open landmark data before it is posted; onClickRegionEvent
			// in the enclosing activity receives it.
			adapter.setOnItemClickListener((view, info) -> {
				if (info.data != null) {
					((Region) info.data).isOpenLandmark = true;
					EventBus.getDefault().post(info.data);
				}
			});
			childRecyclerView.setAdapter(adapter);
		}

		@Override
		public void bindData() {
			// Rebinding replaces the nested adapter's items, so a recycled row shows only the new
			// group's regions.
			nameView.setText(data.letter);
			((TalentAdapter) childRecyclerView.getAdapter()).setItems(data.regions);
		}

	}

	/**
	 * One city row: a title from city_cn and a subtitle built from city_en and state_en, greyed
	 * when the city is disabled.
	 */
	@HolderRes(R.layout.item_place_city_child_2)
	public static class ChildHolder extends TalentHolder<Region> {

		public TextView nameView;

		public TextView subTitleView;

		public ChildHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onInitView() {
			nameView = (TextView) findView(R.id.titleTv);
			subTitleView = (TextView) findView(R.id.subTitleTv);
		}

		@Override
		public void bindData() {
			// disable == 1 greys both texts and appends disable_text right after city_cn with no
			// separator; any other value uses the normal colours and bolds hot cities. Both
			// branches set colour and typeface, so a recycled row never keeps the previous city's
			// look.
			if (data.disable == 1) {
				nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor_c6));
				subTitleView.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor_c6));
				StringBuilder titleString = new StringBuilder();
				titleString.append(data.city_cn);
				if (!TextUtils.isEmpty(data.disable_text)) {
					titleString.append(data.disable_text);
				}
				nameView.setText(titleString.toString());
				nameView.setTypeface(Typeface.DEFAULT);
			} else {
				nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor_28));
				subTitleView.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor_84));
				nameView.setText(data.city_cn);
				nameView.setTypeface(data.isHot ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			}
			// city_en and state_en are joined with a comma, for example "Paris" and "IDF" give
			// "Paris, IDF"; if only one is present it is used alone, and if neither is, subName
			// stays empty or null and the view is hidden.
			String subName = data.city_en;
			if (!TextUtils.isEmpty(subName)) {
				if (!TextUtils.isEmpty(data.state_en)) {
					subName = subName + ", " + data.state_en;
				}
			} else {
				if (!TextUtils.isEmpty(data.state_en)) {
					subName = data.state_en;
				}
			}
			subTitleView.setText(subName);
			subTitleView.setVisibility(TextUtils.isEmpty(subName) ? View.GONE : View.VISIBLE);
		}

	}

	public final void showRegionGroups(AllCitiesData body) {
		// Hidden first so the progress dialog closes whatever the result; on a null or empty
		// result the list and the invisible index bar are left as they were.
		hideProgressDialog();

		if (body == null)
			return;

		List<RegionGroup> regionGroups = body.regionGroups;
		if (regionGroups == null || regionGroups.size() <= 0)
			return;

		TalentAdapter adapter = (TalentAdapter) groupRecyclerView.getAdapter();
		adapter.setItems(regionGroups);

		// One letter per group in the same order as the adapter items, so the nth index entry
		// belongs to the nth row that scrollToSection scrolls to.
		ArrayList letters = new ArrayList<>();
		for (int i = 0; i < regionGroups.size(); i++) {
			letters.add(regionGroups.get(i).letter);
		}
		sideIndexBar.setVisibility(View.VISIBLE);
		sideIndexBar.setData(letters);
	}

	@Override
	public void onAfterSetContentView() {
		super.onAfterSetContentView();
		// initViews must come first: it creates pickCityModel and the observer that requestRegions
		// relies on to receive its result.
		initViews();
		requestRegions();
	}

	/**
	 * Priority 2 runs this before lower-priority Region subscribers on the same post;
	 * ThreadMode.POSTING is what cancelEventDelivery needs, and the cancel then stops the Region
	 * from reaching them. The Region is tagged as a city landmark and resetLandmark is called
	 * before it is wrapped with this screen's isReturn and isDiffPlace flags.
	 */
	@Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
	public void onClickRegionEvent(Region region) {
		region.landmark_type = "city";
		region.resetLandmark();
		EventBus.getDefault().post(new PickCityEvent(region, isReturn, isDiffPlace));
		EventBus.getDefault().cancelEventDelivery(region);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAfterSetContentView relies on this layout providing groupRv, keyIndexV and overlayTv.
		setContentView(R.layout.activity_all_cities);
	}

}
