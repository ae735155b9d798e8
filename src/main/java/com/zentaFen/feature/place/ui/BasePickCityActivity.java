/*
 * Shared base for the place pickers: reads the intent flags and ids before the layout is set,
 * finishing the activity if that throws, then after layout styles the status bar, wires the top
 * bar and toolbar, and pads the list and index bar for the navigation bar. Subclasses override
 * readIntentExtras to read their own bean after calling super, and supply the toolbar title
 * through getPageTitle.
 */
package com.zentaFen.feature.place.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;

public abstract class BasePickCityActivity extends BaseAppActivity {

	/**
	 * Intent extra keys read in readIntentExtras; KEY_BEAN is read by the subclasses.
	 */
	public static final String KEY_IS_RETURN = "isReturn";

	public static final String KEY_IS_DIFF_PLACE = "isDiffPlace";

	public static final String KEY_BEAN = "bean";

	public static final String KEY_COUNTRY_ID = "countryId";

	public static final String KEY_CITY_ID = "cityId";

	public static final String KEY_STATE_NAME = "stateName";

	public boolean isReturn;

	public boolean isDiffPlace;

	public String countryId;

	public String cityId;

	public String stateName;

	public final void applyWindowInsets() {
		View groupRv = findViewById(R.id.groupRv);
		// The original bottom padding is captured once, so each insets callback sets base plus
		// inset rather than adding onto the last result: with 16px padding and a 48px inset it is
		// 64px every time, and a negative inset counts as 0.
		final int groupRvPaddingBottom = groupRv == null ? 0 : groupRv.getPaddingBottom();
		SystemBarInsetsUtils.setNavigationBarInsetsListener(groupRv, (view, bottom, insets) ->
				SystemBarInsetsUtils.setPaddingBottom(view, groupRvPaddingBottom + Math.max(0, bottom)));

		View keyIndexV = findViewById(R.id.keyIndexV);
		SystemBarInsetsUtils
				.applyBottomMarginInsets(keyIndexV, SystemBarInsetsUtils.getBottomMargin(keyIndexV, 0));
	}

	public void readIntentExtras() {
		isReturn = getIntent().getBooleanExtra(KEY_IS_RETURN, false);
		isDiffPlace = getIntent().getBooleanExtra(KEY_IS_DIFF_PLACE, false);
		countryId = getIntent().getStringExtra(KEY_COUNTRY_ID);
		cityId = getIntent().getStringExtra(KEY_CITY_ID);
		stateName = getIntent().getStringExtra(KEY_STATE_NAME);
	}

	public final void onNavigateBack(View view) {
		onBackPressed();
	}

	@Override
	public CharSequence getPageTitle(Context context) {
		return super.getPageTitle(context);
	}

	@Override
	public void onAfterSetContentView() {
		super.onAfterSetContentView();
		AppUtils.setupStatusBar(this);
		// The layout must contain iv_topbar_right; its clicks go to this activity's onClick.
		findViewById(R.id.iv_topbar_right).setOnClickListener(this);
		applyWindowInsets();
	}

	@Override
	public void onBeforSetContentView() {
		super.onBeforSetContentView();

		try {
			// Runs before the layout is set, so getPageTitle and the subclasses' load requests can
			// use the fields it fills.
			readIntentExtras();
		} catch (Exception e) {
			// Any exception, such as a subclass's failed bean cast, ends the activity.
			finish();
		}
	}

	@Override
	public boolean onCreateCommonAppBar() {
		return false;
	}

	@Override
	public void onToolbarCreated(Toolbar toolbar) {
		// getPageTitle may return null, which leaves the title text empty.
		toolbar.setNavigationOnClickListener((view -> onNavigateBack(view)));
		((TextView) findViewById(R.id.toolbar_title)).setText(getPageTitle(this));
	}

	@Override
	public boolean shouldRegisterEventBus() {
		return true;
	}

}
