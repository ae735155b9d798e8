/*
 * Hosts the CNCarRental React component under a native top bar that summarizes the stored rental
 * search, and offers static helpers that build and recognize its launch URLs. initViews reads the
 * shared CrcLocalStorage. It calls refreshTopBarInfo to fill the bar and the landmark and time
 * fields, then buildSearchInfo, which copies those fields into rentCarInfo. Tapping the bar opens
 * a CrcRentCarWindow fed by rentCarInfo. A RentCarInfo posted on EventBus with action "crc_search"
 * re-reads storage, refreshes the bar and tracks a click. Through CrcReactPage the activity also
 * shows and removes a CheckWebFragment overlay inside the web_fragment container.
 */
package com.zentaFen.feature.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.APPSentryHelper;
import com.zentaFen.feature.browser.checkout.CheckWebFragment;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.crc.CrcLocalStorage;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.rentcar.CrcRentCarWindow;
import com.zentaFen.feature.rentcar.RentCarInfo;
import com.zentaFen.feature.topbar.RightTopBarPresenter;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.Utils;
import com.calneno.react.center.page.ReactActivity;
import com.calneno.react.center.test.RNDebugConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@PageAnalytics
public class CNCarRentalActivity extends MainReactActivity implements View.OnClickListener, CrcReactPage {

	/**
	 * Source query value used whenever a caller passes a null or empty source.
	 */
	public static final String DEFAULT_SOURCE = "app";
	public static final String DEFAULT_URL = new Uri.Builder()
			.scheme("carapp").authority("native.example")
			.appendPath("rn")
			.appendPath("CNCarRental")
			.appendQueryParameter("source", DEFAULT_SOURCE)
			.build().toString();

	public FrameLayout webFragmentContainer;
	public CheckWebFragment webFragment;

	public LinearLayout topBarRightContainer;
	public ImageView backButton;
	public View topBarRentCarView;
	public TextView pickUpLocationText;
	public TextView pickUpDateText;
	public TextView daysText;
	public ImageView daysIcon;
	public TextView returnLocationText;
	public TextView returnDateText;
	public ImageView pickUpArrow;
	public ImageView returnArrow;
	public ImageView editIcon;
	public TextView pickUpReturnLocationText;

	public CrcLocalStorage crcStorage;
	public RentCarInfo rentCarInfo;
	public boolean differentPlace;
	public String pickUpLandmark;
	public String dropOffLandmark;
	public long pickUpTime;
	public long dropOffTime;
	public String defaultLandmarkName;
	public RightTopBarPresenter topBarPresenter;
	public CrcRentCarWindow rentCarWindow;

	public static boolean isEnabled() {
		return true;
	}

	/**
	 * Returns the input unchanged when it is non-empty, without checking that it points at this
	 * page.
	 */
	public static String orDefaultUrl(@Nullable String url) {
		return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
	}

	/**
	 * Matches on the path alone: scheme, host and query are ignored. "/rn/CNCarRental" gives
	 * segments [rn, CNCarRental] and returns true, "/rn/x/CNCarRental" also matches, and
	 * "/CNCarRental" has one segment and returns false. A parse failure also returns false.
	 */
	public static boolean isCnCarRentalUrl(@Nullable String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			Uri uri = Uri.parse(url);
			java.util.List<String> segments = uri.getPathSegments();
			if (segments.size() < 2) {
				return false;
			}
			String firstSegment = segments.get(0);
			String lastSegment = segments.get(segments.size() - 1);
			return TextUtils.equals(firstSegment, "rn")
					&& TextUtils.equals(lastSegment, "CNCarRental");
		} catch (Exception ignore) {
			return false;
		}
	}

	/**
	 * Fills the default URL and passes it through resolveLaunchUrl. If RNDebugConfig reports the
	 * resolved URL as a metro URL, this page's bundle is marked active before the intent is built.
	 */
	public static Intent getIntent(Context context, @Nullable String url) {
		String fullUrl = orDefaultUrl(url);
		fullUrl = resolveLaunchUrl(fullUrl, "CNCarRental");
		if (RNDebugConfig.isMetroUrl("CNCarRental", fullUrl)) RNDebugConfig.setActiveMetroBundle("CNCarRental");
		Intent intent = ReactActivity.buildIntent(context, fullUrl, CNCarRentalActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity, such as an application context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public static String buildUrl(@Nullable String source) {
		return buildUrlWithMetro(source, null);
	}

	/**
	 * metroHost is added only when non-empty. Unlike getIntent and buildUrlWithDowngrade, the
	 * result is not passed through resolveLaunchUrl.
	 */
	public static String buildUrlWithMetro(@Nullable String source, @Nullable String metroHost) {
		String realSource = TextUtils.isEmpty(source) ? DEFAULT_SOURCE : source;
		Uri.Builder builder = new Uri.Builder()
				.scheme("carapp").authority("native.example")
				.appendPath("rn")
				.appendPath("CNCarRental")
				.appendQueryParameter("source", realSource)
				.appendQueryParameter("metro", "1");
		if (!TextUtils.isEmpty(metroHost)) {
			builder.appendQueryParameter("metroHost", metroHost);
		}
		return builder.build().toString();
	}

	public static String buildUrlWithDowngrade(@Nullable String source, @Nullable String downgradeUrl) {
		String realSource = TextUtils.isEmpty(source) ? DEFAULT_SOURCE : source;
		Uri.Builder builder = new Uri.Builder()
				.scheme("carapp").authority("native.example")
				.appendPath("rn")
				.appendPath("CNCarRental")
				.appendQueryParameter("source", realSource);
		if (TextUtils.isEmpty(downgradeUrl)) {
			return resolveLaunchUrl(builder.build().toString(), "CNCarRental");
		}
		try {
			Uri downgradeUri = Uri.parse(downgradeUrl);
			// The query is cleared and rebuilt so that only RNBundle is dropped; the inner loop
			// keeps every value of a repeated key.
			Uri.Builder downgradeBuilder = downgradeUri.buildUpon().clearQuery();
			for (String key : downgradeUri.getQueryParameterNames()) {
				if (TextUtils.isEmpty(key)) {
					continue;
				}
				for (String value : downgradeUri.getQueryParameters(key)) {
					if (!TextUtils.equals(key, "RNBundle")) {
						downgradeBuilder.appendQueryParameter(key, value);
					}
					// source is skipped so realSource stays the RN URL's only source. downgrade is
					// skipped so the single downgrade value appended below is not duplicated.
					if (!TextUtils.equals(key, "RNBundle")
							&& !TextUtils.equals(key, "downgrade")
							&& !TextUtils.equals(key, "source")) {
						builder.appendQueryParameter(key, value);
					}
				}
			}
			builder.appendQueryParameter("downgrade",
					downgradeBuilder.build().toString());
		} catch (Exception ignore) {
			builder.appendQueryParameter("downgrade", downgradeUrl);
		}
		return resolveLaunchUrl(builder.build().toString(), "CNCarRental");
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_cn_car_rental;
	}

	@Override
	public int getRootContainerId() {
		return R.id.reactRootContainer;
	}

	@Override
	public String getMainComponentName() {
		return "CNCarRental";
	}

	/**
	 * put returns the same JSONObject, so the parent's properties are kept and obj_module is added
	 * or overwritten.
	 */
	@Override
	public JSONObject getTrackProperties() throws JSONException {
		return super.getTrackProperties().put("obj_module", "cn_rental");
	}

	@Override
	public void onLayoutInit() {
		initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration happens before super.onCreate, so the subscriber is in place before the
		// parent's creation code runs.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Clearing the stored menu JSON keeps the top-right menu from opening, because onClick
		// shows it only when this value is non-empty.
		SPUtils.put("key_crc_top_more", "");
		hideWebPage();
		APPSentryHelper.stopDomesticSearchTrans(true);
		super.onDestroy();
	}

	@Override
	public void onPageResume(boolean firstPage) {
		super.onPageResume(firstPage);
		// Acts only on a later resume while the picker window is still open. It rebuilds the
		// search info from storage and pushes it into the window. The times reused are those from
		// the last refreshTopBarInfo.
		if (firstPage || rentCarWindow == null || !rentCarWindow.isPopupShowing()) {
			return;
		}
		buildSearchInfo();
		rentCarWindow.updateCityAndLandmark(rentCarInfo);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPickerClosed(RentCarInfo info) {
		// Receives every RentCarInfo posted on the default bus, on the main thread. A null or
		// empty action is ignored, and so is any action other than "crc_search".
		if (TextUtils.isEmpty(info.action)) {
			return;
		}
		switch (info.action) {
			case "crc_search":
				// The storage is fetched again before refreshing so the bar shows the search the
				// picker just saved.
				crcStorage = ZZCLocalStorage.getInstance().getCrcStorage();
				refreshTopBarInfo();
				JSONObject p = new JSONObject();
				// buildSearchUrl fills p, which is sent as the extended properties of the click.
				// objType is the page URL without query or fragment, and objId is the full URL.
				CrcLocalStorage.buildSearchUrl(p);
				SATracker.click()
						.objModule("cn_rental")
						.objType(getUrlWithoutQuery())
						.objId(getCurrentUrl())
						.category("预订流程")
						.label("search_list")
						.action("vehicle_search")
						.extProperties(p)
						.track(info.anchorView);
				break;
			default:
				break;
		}
	}

	@Override
	public void showWebPage(String url) {
		webFragmentContainer.setVisibility(View.VISIBLE);
		// The first call adds a new CheckWebFragment into the web_fragment container; later calls
		// show the existing one. A synchronous commit attaches it before reloadUrl runs. The
		// state-loss variant does not throw if the activity state has already been saved.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (webFragment == null) {
			webFragment = new CheckWebFragment();
			ft.add(R.id.web_fragment, webFragment, CheckWebFragment.class.getSimpleName());
		} else {
			ft.show(webFragment);
		}
		ft.commitNowAllowingStateLoss();
		webFragment.reloadUrl(url);
	}

	@Override
	public void hideWebPage() {
		// The null check covers calls made before initViews has assigned the container, including
		// from onDestroy. The fragment is removed rather than hidden, so the next showWebPage
		// creates a fresh one.
		if (webFragmentContainer != null) {
			webFragmentContainer.setVisibility(View.GONE);
			if (webFragment != null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.remove(webFragment);
				ft.commitNowAllowingStateLoss();
				webFragment = null;
			}
		}
	}

	@Override
	public RentCarInfo getInfo() {
		return rentCarInfo;
	}

	@Override
	public View getTopBarView() {
		return topBarRentCarView;
	}

	@Override
	public boolean isWebPageVisible() {
		// Visibility is read from the container, not the fragment. It is false before initViews
		// runs.
		return webFragmentContainer != null && webFragmentContainer.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.view_topabar_rent_car) {
			buildSearchInfo();
			rentCarWindow = PlaceApi.createCrcRentCarWindow(this, topBarRentCarView, rentCarInfo);
		} else if (id == R.id.vg_topbar_right) {
			// The presenter is created lazily, and the menu opens only when stored menu JSON
			// exists.
			if (topBarPresenter == null) {
				topBarPresenter = new RightTopBarPresenter(CNCarRentalActivity.this);
			}
			String moreData = SPUtils.getString("key_crc_top_more", "");
			if (!TextUtils.isEmpty(moreData)) {
				topBarPresenter.setMenuJson(moreData).show(v);
			}
		}
	}

	/**
	 * Order matters here. crcStorage must be set before refreshTopBarInfo, and refreshTopBarInfo
	 * must run before buildSearchInfo, which reads the defaultLandmarkName, pickUpTime and
	 * dropOffTime fields it fills.
	 */
	public final void initViews() {
		webFragmentContainer = findViewById(R.id.web_fragment);
		topBarRightContainer = findViewById(R.id.vg_topbar_right);
		topBarRightContainer.setOnClickListener(this);
		backButton = findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		topBarRentCarView = findViewById(R.id.view_topabar_rent_car);
		topBarRentCarView.setOnClickListener(this);
		pickUpReturnLocationText = findViewById(R.id.tv_pickup_return_location);
		pickUpLocationText = findViewById(R.id.tv_topbar_rent_car_pickup_location);
		pickUpDateText = findViewById(R.id.tv_topbar_rent_car_pickup_date);
		daysIcon = findViewById(R.id.iv_topbar_rent_car_days);
		daysText = findViewById(R.id.tv_topbar_rent_car_days);
		daysText.setVisibility(View.GONE);
		returnLocationText = findViewById(R.id.tv_topbar_rent_car_return_location);
		returnDateText = findViewById(R.id.tv_topbar_rent_car_return_date);
		// Posting defers the constraint change until after the current main-thread work. The same
		// applies to the arrow on the next line.
		returnDateText.post(this::adjustReturnDateLayout);
		pickUpArrow = findViewById(R.id.iv_topbar_rent_car_pickup_arrow);
		pickUpArrow.post(this::adjustPickUpArrowLayout);
		returnArrow = findViewById(R.id.iv_topbar_rent_car_return_arrow);
		editIcon = findViewById(R.id.iv_topbar_rent_car_edit);
		crcStorage = ZZCLocalStorage.getInstance().getCrcStorage();
		refreshTopBarInfo();
		buildSearchInfo();
		// 初始化完成后显示搜索视图和右侧更多菜单
		topBarRentCarView.setVisibility(View.VISIBLE);
		topBarRightContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Falls back to DEFAULT_URL when the delegate has no route.
	 */
	public final String getCurrentUrl() {
		String url = getTypedDelegate().getRoute();
		return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
	}

	public final String getUrlWithoutQuery() {
		return Uri.parse(getCurrentUrl())
				.buildUpon()
				.clearQuery()
				.fragment(null)
				.toString();
	}

	/**
	 * Aligns the return date's left edge with the return location's left edge at zero margin. The
	 * other horizontal anchors are cleared so they cannot conflict. The cast requires the view's
	 * parent to be a ConstraintLayout.
	 */
	public final void adjustReturnDateLayout() {
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) returnDateText.getLayoutParams();
		layoutParams.leftMargin = 0;
		layoutParams.leftToLeft = returnLocationText.getId();
		layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
		layoutParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
		layoutParams.leftToRight = ConstraintLayout.LayoutParams.UNSET;
		returnDateText.setLayoutParams(layoutParams);
	}

	/**
	 * Mirrors adjustReturnDateLayout: the arrow's right edge is pinned to the pickup location's
	 * right edge, and the other horizontal anchors are cleared.
	 */
	public final void adjustPickUpArrowLayout() {
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pickUpArrow.getLayoutParams();
		layoutParams.rightMargin = 0;
		layoutParams.rightToRight = pickUpLocationText.getId();
		layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
		layoutParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
		layoutParams.leftToRight = ConstraintLayout.LayoutParams.UNSET;
		pickUpArrow.setLayoutParams(layoutParams);
	}

	public final void refreshTopBarInfo() {
		differentPlace = crcStorage.isOPlace();
		defaultLandmarkName = com.calneno.common.util.Utils.getContext().getString(R.string.default_landmark_cn);
		pickUpLandmark = CrcLocalStorage.getPref("m_zzc_crc_get_landmark_name", defaultLandmarkName);
		// When pickup and return are the same place, the return landmark is the pickup landmark
		// and the return preference is not read.
		dropOffLandmark = differentPlace ? CrcLocalStorage.getPref("m_zzc_crc_return_landmark_name", defaultLandmarkName) : pickUpLandmark;
		pickUpTime = crcStorage.getPickTime();
		dropOffTime = crcStorage.getDropTime();
		String period = CrcLocalStorage.formatDurationWithOptions(this, pickUpTime, dropOffTime, false);
		String pickUpDate = crcStorage.formatDate(pickUpTime, "MM-dd HH:mm");
		String dropDate = crcStorage.formatDate(dropOffTime, "MM-dd HH:mm");
		editIcon.setVisibility(View.VISIBLE);
		pickUpLocationText.setText(pickUpLandmark);
		pickUpDateText.setText(pickUpDate);
		daysText.setText(period);
		returnLocationText.setText(dropOffLandmark);
		returnDateText.setText(dropDate);
		pickUpReturnLocationText.setText(pickUpLandmark);
		// For a different return place, the two separate labels and daysIcon are shown. Otherwise
		// they become INVISIBLE, keeping their space, and the combined location label is shown
		// instead.
		if (differentPlace) {
			pickUpLocationText.setVisibility(View.VISIBLE);
			returnLocationText.setVisibility(View.VISIBLE);
			daysIcon.setVisibility(View.VISIBLE);
			pickUpReturnLocationText.setVisibility(View.GONE);
		} else {
			pickUpLocationText.setVisibility(View.INVISIBLE);
			returnLocationText.setVisibility(View.INVISIBLE);
			daysIcon.setVisibility(View.INVISIBLE);
			pickUpReturnLocationText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces rentCarInfo with a new object on each call. Limits from storage are stored as
	 * strings. The drop-off names are read from the return preferences whatever differentPlace is.
	 * The selected times come from the fields, not from storage.
	 */
	public final void buildSearchInfo() {
		differentPlace = crcStorage.isOPlace();
		String defaultCityName = com.calneno.common.util.Utils.getContext().getString(R.string.default_city_cn);
		rentCarInfo = new RentCarInfo("crc_search");
		rentCarInfo.anchorTag = "rn";
		rentCarInfo.diffPlace = String.valueOf(differentPlace);
		rentCarInfo.pickUpCityName = CrcLocalStorage.getPref("m_zzc_crc_get_city_name", defaultCityName);
		rentCarInfo.pickUpLandmarkName = CrcLocalStorage.getPref("m_zzc_crc_get_landmark_name", defaultLandmarkName);
		rentCarInfo.dropOffCityName = CrcLocalStorage.getPref("m_zzc_crc_return_city_name", defaultCityName);
		rentCarInfo.dropOffLandmarkName = CrcLocalStorage.getPref("m_zzc_crc_return_landmark_name", defaultLandmarkName);
		rentCarInfo.pickUpCityId = CrcLocalStorage.getPref("m_zzc_crc_get_city_code", "460200");
		rentCarInfo.pickUpLandmarkId = CrcLocalStorage.getPref("m_zzc_crc_get_landmark_id", "9354");
		rentCarInfo.dropOffCityId = CrcLocalStorage.getPref("m_zzc_crc_return_w_city_id", "102948");
		rentCarInfo.dropOffLandmarkId = CrcLocalStorage.getPref("m_zzc_crc_return_landmark_id", "9354");
		rentCarInfo.pickUpMinMillis = crcStorage.getMinAllowedTime();
		rentCarInfo.dropOffMaxMillis = crcStorage.getMaxDropTime();
		rentCarInfo.pickUpMaxSelectedSpace = String.valueOf(crcStorage.getPickUpMaxSpace());
		rentCarInfo.pickUpAndDropOffMaxDays = String.valueOf(crcStorage.getMaxDays());
		rentCarInfo.pickUpAndDropOffMinHours = String.valueOf(crcStorage.getMinHours());
		rentCarInfo.pickUpMillis = pickUpTime;
		rentCarInfo.dropOffMillis = dropOffTime;
		rentCarInfo.uiStyle = "crc";
	}

}
