/*
 * Hosts a car rental React Native page inside a custom layout whose top bar summarises the current
 * search (pickup and return place, date and rental length) read from CrcLocalStorage.
 * createReactRootView inflates that layout, binds the summary and builds a RentCarInfo. Tapping
 * the summary opens a CrcRentCarWindow with that info, and the window is refreshed when the page
 * resumes. When the picker posts a RentCarInfo over EventBus with action "crc_search", the summary
 * is read again and a search click is tracked. A CheckWebFragment can be laid over the page via
 * showWebFragment and hideWebFragment. EventBus registration runs from onCreate to onDestroy.
 */
package com.zentaFen.feature.react;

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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.ReactRootView;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@PageAnalytics
public class CRCReactActivity extends MainReactActivity implements View.OnClickListener {
  private FrameLayout webFragmentContainer;
  /**
   * Null until showWebFragment first runs, and set back to null by hideWebFragment, so the next
   * show creates a fresh fragment.
   */
  private CheckWebFragment webFragment;

  private LinearLayout topBarRightLayout;
  private ImageView backIconView;
  private View topBarRentCarView;
  private TextView pickupLocationText, pickupDateText, rentalDaysText, returnLocationText, returnDateText;
  private ImageView pickupArrowView, returnArrowView, editIconView;
  private RightTopBarPresenter rightTopBarPresenter;

  private RentCarInfo rentCarInfo;
  private CrcLocalStorage crcLocalStorage;
  /**
   * Kept so onPageResume can refresh the window while it is still showing.
   */
  private CrcRentCarWindow rentCarWindow;
  private String pickUpLandmarkName, dropOffLandmarkName, defaultLandmarkName;
  /**
   * Copies of the stored pickup and return times. loadRentCarInfo reads these fields rather than
   * storage, so they must be bound first.
   */
  private boolean diffPlace;
  private long pickUpTime, dropOffTime;

  public static Intent getCarListIntent(Context context) {
    Uri.Builder nativeUri = new Uri.Builder()
        .scheme("zentafen")
        .authority("native.to")
        .appendPath("rn")
        .appendPath("CRCCarList");
    return getIntent(context, nativeUri.toString());
  }

  public static Intent getIntent(Context context, String uri) {
    return ReactActivity.buildIntent(context, uri, CRCReactActivity.class);
  }
  /**
   * The reactRootView assigned here is an inherited field; it comes from the inflated layout
   * instead of being created separately.
   */
  private void initViews() {
    setContentView(R.layout.activity_react_crc);
    webFragmentContainer = findViewById(R.id.web_fragment);
    reactRootView=findViewById(R.id.reactRootView);

    topBarRightLayout = findViewById(R.id.vg_topbar_right);
    topBarRightLayout.setOnClickListener(this);
    backIconView = findViewById(R.id.iv_back);
    backIconView.setOnClickListener(this);
    topBarRentCarView = findViewById(R.id.view_topabar_rent_car);
    topBarRentCarView.setOnClickListener(this);
    pickupLocationText = findViewById(R.id.tv_topbar_rent_car_pickup_location);
    pickupDateText = findViewById(R.id.tv_topbar_rent_car_pickup_date);
    rentalDaysText = findViewById(R.id.tv_topbar_rent_car_days);
    returnLocationText = findViewById(R.id.tv_topbar_rent_car_return_location);
    returnDateText = findViewById(R.id.tv_topbar_rent_car_return_date);
    pickupArrowView = findViewById(R.id.iv_topbar_rent_car_pickup_arrow);
    returnArrowView = findViewById(R.id.iv_topbar_rent_car_return_arrow);
    editIconView = findViewById(R.id.iv_topbar_rent_car_edit);

    // The storage must be fetched before bindRentCarSummary. bindRentCarSummary must run before
    // loadRentCarInfo, because it sets defaultLandmarkName and the two times that loadRentCarInfo
    // copies.
    crcLocalStorage = ZZCLocalStorage.getInstance().getCrcStorage();
    bindRentCarSummary();
    loadRentCarInfo();
    topBarRentCarView.setVisibility(View.VISIBLE);
    topBarRightLayout.setVisibility(View.VISIBLE);
  }

  private void bindRentCarSummary() {
    diffPlace = crcLocalStorage.isDiffPlace();
    defaultLandmarkName = Utils.getApp().getString(R.string.default_landmark_cn);
    pickUpLandmarkName = CrcLocalStorage.getString("m_zzc_crc_get_landmark_name", defaultLandmarkName);
    // With one shared place, the return side simply shows the pickup landmark, and the stored
    // return landmark is ignored.
    dropOffLandmarkName = (diffPlace ? CrcLocalStorage.getString("m_zzc_crc_return_landmark_name", defaultLandmarkName) : pickUpLandmarkName);
    pickUpTime = crcLocalStorage.getPickUpTime();
    dropOffTime = crcLocalStorage.getDropOffTime();
    // The duration is computed from the storage getters, while the date texts use the cached
    // fields; both read the same stored times.
    String durationText = CrcLocalStorage.formatDuration(this, crcLocalStorage.getPickUpTime(), crcLocalStorage.getDropOffTime(), false);
    String pickUpDateText = crcLocalStorage.formatDate(pickUpTime, "MM-dd HH:mm");
    String dropOffDateText = crcLocalStorage.formatDate(dropOffTime, "MM-dd HH:mm");

    // In this top bar the summary is edited through the edit icon, so the per-side arrows are
    // hidden.
    pickupArrowView.setVisibility(View.GONE);
    returnArrowView.setVisibility(View.GONE);
    editIconView.setVisibility(View.VISIBLE);

    pickupLocationText.setText(pickUpLandmarkName);
    pickupDateText.setText(pickUpDateText);
    rentalDaysText.setText(durationText);
    returnLocationText.setText(dropOffLandmarkName);
    returnDateText.setText(dropOffDateText);
  }

  /**
   * 加载时间地点信息
   *
   */
  private void loadRentCarInfo() {
    // A new RentCarInfo is built on every call, so a window or event never keeps an old object.
    // Each value falls back to a default when storage lacks it.
    String defaultCityName = Utils.getApp().getString(R.string.default_city_cn);
    diffPlace = crcLocalStorage.isDiffPlace();
    rentCarInfo = new RentCarInfo("crc_search");
    rentCarInfo.diffPlace = String.valueOf(diffPlace);
    rentCarInfo.pickUpCityName = CrcLocalStorage.getString("m_zzc_crc_get_city_name", defaultCityName);
    rentCarInfo.pickUpLandmarkName = CrcLocalStorage.getString("m_zzc_crc_get_landmark_name", defaultLandmarkName);
    rentCarInfo.dropOffCityName = CrcLocalStorage.getString("m_zzc_crc_return_city_name", defaultCityName);
    rentCarInfo.dropOffLandmarkName = CrcLocalStorage.getString("m_zzc_crc_return_landmark_name", defaultLandmarkName);
    rentCarInfo.pickUpCityId = CrcLocalStorage.getString("m_zzc_crc_get_city_code", "460200");
    rentCarInfo.pickUpLandmarkId = CrcLocalStorage.getString("m_zzc_crc_get_landmark_id", "9354");
    rentCarInfo.dropOffCityId = CrcLocalStorage.getString("m_zzc_crc_return_w_city_id", "102948");
    rentCarInfo.dropOffLandmarkId = CrcLocalStorage.getString("m_zzc_crc_return_landmark_id", "9354");
    rentCarInfo.pickUpTimeConfig = crcLocalStorage.getPickUpTimeConfig();
    rentCarInfo.dropOffTimeConfig = crcLocalStorage.getDropOffTimeConfig();
    rentCarInfo.pickUpMaxSelectedSpace = String.valueOf(crcLocalStorage.getPickUpMaxSelectedSpace());
    rentCarInfo.pickUpAndDropOffMaxDays = String.valueOf(crcLocalStorage.getPickUpAndDropOffMaxDays());
    rentCarInfo.pickUpAndDropOffMinHours = String.valueOf(crcLocalStorage.getPickUpAndDropOffMinHours());
    // These times come from the fields cached by the last bindRentCarSummary, not straight from
    // storage.
    rentCarInfo.pickUpTimeMillis = pickUpTime;
    rentCarInfo.dropOffTimeMillis = dropOffTime;
    rentCarInfo.uiStyle = "crc";
  }

  @Override
  public ReactRootView createReactRootView() {
    // The layout must be in place before setupReactRootView, which works on the reactRootView
    // found in initViews.
    initViews();
    setupReactRootView();
    return reactRootView;
  }

  public RentCarInfo getRentCarInfo() {
    return rentCarInfo;
  }

  public View getTopBarRentCarView() {
    return topBarRentCarView;
  }

  public void hideWebFragment() {
    // The container is hidden even when no fragment exists. commitNowAllowingStateLoss removes the
    // fragment at once, so it still works when called from onDestroy after state has been saved.
    webFragmentContainer.setVisibility(View.GONE);
    if (webFragment != null) {
      FragmentManager supportFragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = supportFragmentManager.beginTransaction();
      transaction.remove(webFragment);
      transaction.commitNowAllowingStateLoss();
      webFragment = null;
    }
  }

  public void showWebFragment(String url) {
    webFragmentContainer.setVisibility(View.VISIBLE);
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    FragmentTransaction supportFragmentTransaction = supportFragmentManager.beginTransaction();
    // The first call adds the fragment under its class-name tag; later calls only show the
    // existing one.
    if (webFragment == null) {
      webFragment = new CheckWebFragment();
      String tag = CheckWebFragment.class.getSimpleName();
      supportFragmentTransaction.add(R.id.web_fragment, webFragment, tag);
    } else {
      supportFragmentTransaction.show(webFragment);
    }
    // The commit runs synchronously, so the fragment has been added or shown by the time loadUrl
    // is called.
    supportFragmentTransaction.commitNowAllowingStateLoss();
    webFragment.loadUrl(url);
  }

  public boolean isWebFragmentShowing() {
    // Visibility is judged by the container, not by whether a fragment exists.
    return webFragmentContainer.getVisibility() == View.VISIBLE;
  }

  @Override
  public JSONObject getTrackProperties() throws JSONException {
    return super.getTrackProperties().put("obj_module", "cn_rental");
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.iv_back) {
      finish();
    } else if (id == R.id.vg_topbar_right) {
      // The presenter is created lazily on the first tap and then reused.
      if (rightTopBarPresenter == null) {
        rightTopBarPresenter = new RightTopBarPresenter(CRCReactActivity.this);
      }
      String crcMoreTopReactUri = SPUtils.getString("key_crc_top_more", "");
      // The menu opens only when a React page has stored a non-empty menu URI under
      // "key_crc_top_more".
      if (!TextUtils.isEmpty(crcMoreTopReactUri)) {
        rightTopBarPresenter.setData(crcMoreTopReactUri).show(view);
      }
    } else if (id == R.id.view_topabar_rent_car) {
      // The info is reloaded before the window opens, so it shows the latest stored place and time
      // settings.
      loadRentCarInfo();
      rentCarWindow = PlaceApi.showCrcRentCarWindow(CRCReactActivity.this,topBarRentCarView, rentCarInfo);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Registration comes before super.onCreate() and is paired with unregister in onDestroy.
    EventBus.getDefault().register(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    // The stored menu URI is cleared, so a later page does not open this page's menu.
    SPUtils.put("key_crc_top_more", "");
    hideWebFragment();
    APPSentryHelper.onCrcPageDestroy(true);
    super.onDestroy();
  }
  @Override
  protected void onPageResume(boolean isFromOtherPage) {
    super.onPageResume(isFromOtherPage);
    // The window is refreshed only when the resume is not marked as coming from another page.
    if (!isFromOtherPage) {
      if (rentCarWindow != null && rentCarWindow.isShowing()) {
        loadRentCarInfo();
        rentCarWindow.updateRentCarInfo(rentCarInfo);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPickerClosed(RentCarInfo rentCarInfo) {
    if (TextUtils.isEmpty(rentCarInfo.action)) {
      return;
    }
    switch (rentCarInfo.action) {
      case "crc_search":
        // The storage is fetched again and the summary rebound, so the top bar shows the values
        // the picker just saved.
        crcLocalStorage = ZZCLocalStorage.getInstance().getCrcStorage();
        bindRentCarSummary();
        JSONObject properties = new JSONObject();
        CrcLocalStorage.putTrackProperties(properties);
        SATracker.click().category("预订流程")
            .label("search_list")
            .action("vehicle_search")
            .extProperties(properties)
            .track(rentCarInfo.trackTarget);
        break;
      // Other actions are ignored.
      default:
    }
  }
}
