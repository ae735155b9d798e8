/*
 * Lets the user choose a city through a map fragment, with a search fragment laid over it while
 * the search box has focus; isReturn picks the return-city or pickup-city title. The map fragment,
 * tagged "city", fills bodyFl. Focusing the search box hides the map and adds or shows a
 * CitySearchFragment, tagged "search", in one back-stack transaction. Typed text is debounced
 * through searchHandler before it reaches that fragment. Back, cancel and finish all end by
 * clearing focus, which empties the box, hides cancel and closes the keyboard.
 */
package com.zentaFen.feature.place.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.feature.swtich.ReactConfig;
import com.zentaFen.tool.analytics.PageAnalytics;

import org.json.JSONObject;

/**
 * 手动选择城市
 */
@PageAnalytics
public class HandCityActivity extends BasePickCityActivity implements SubScreenAutoTracker {

    public EditText searchEt;
    public TextView cancelTv;
    public ImageView clearIv;

    /**
     * Debounces search input; it is created only after the text watcher is attached and is nulled
     * in onDestroy.
     */
    public Handler searchHandler;

    public ReactConfig reactConfig;

    @Override
    public void finish() {
        // Clearing focus first runs onSearchFocusChanged(false), so the text is emptied and the
        // keyboard hidden before the activity closes.
        this.searchEt.clearFocus();
        super.finish();
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        // The same string also becomes the tracked page title in getTrackProperties.
        return getString(this.isReturn ? R.string.return_city : R.string.pick_up_city);
    }

    /**
     * 页面埋点属性
     */
    @Override
    public JSONObject getTrackProperties() {
        return SATracker.page()
                .objModule("zzc_rental")
                .url(getClass().getCanonicalName())
                .objType("user_city_selection")
                .objId("user_city_selection")
                .title(getPageTitle(this).toString())
                .build();
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void onSearchFocusChanged(View view, boolean hasFocus) {
        // Losing focus resets the search UI; setting empty text also fires the text watcher, which
        // may queue one more search with an empty query.
        if (!hasFocus) {
            this.searchEt.setText("");
            this.cancelTv.setVisibility(View.GONE);

            hideKeyboard(view);
        } else {
            this.cancelTv.setVisibility(View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Looked up by tag, so a search fragment that is still attached is shown again rather
            // than added twice.
            CitySearchFragment searchFragment = (CitySearchFragment) fm.findFragmentByTag("search");
            // Hiding the map in the same transaction means popping the back stack later removes
            // the search fragment and shows the map again.
            ft.hide((CityMapFragment) fm.findFragmentByTag("city"));

            if (searchFragment == null) {
                searchFragment = new CitySearchFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isReturn", isReturn);
                bundle.putBoolean("isDiffPlace", isDiffPlace);
                searchFragment.setArguments(bundle);
                ft.add(R.id.bodyFl, searchFragment, "search");
                // onBackPressed pops this entry to leave search; it is recorded only when the
                // fragment is first added.
                ft.addToBackStack(null);
            } else {
                ft.show(searchFragment);
            }

            SATracker.click()
                    .objModule("zzc_rental")
                    .objId("user_city_selection")
                    .objType("user_city_selection")
                    .category("城市搜索框")
                    .action("click")
                    .label("搜索框点击")
                    .track(searchEt);

            ft.commitAllowingStateLoss();
        }
    }


    public void showCityMapFragment() {
        CityMapFragment mapFragment = new CityMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReturn", isReturn);
        bundle.putBoolean("isDiffPlace", isDiffPlace);
        bundle.putString("countryId", this.countryId);
        bundle.putString("cityId", this.cityId);
        bundle.putString("stateName", this.stateName);
        mapFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.bodyFl, mapFragment, "city")
                .commitAllowingStateLoss();
    }

    public void setupSearchInput() {
        this.searchEt.clearFocus();
        this.searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                final CitySearchFragment searchFragment = (CitySearchFragment)
                        getSupportFragmentManager().findFragmentByTag("search");

                // With no handler yet, no query is sent, but the clear icon below is still
                // updated.
                if (searchHandler != null) {
                    // delayCl is read as seconds: 0.5 gives 500 ms. Without a config or its frc
                    // part, the delay is 750 ms.
                    long delay = reactConfig != null && reactConfig.frc != null
                            ? (long) (reactConfig.frc.delayCl * 1000.0) : 750L;
                    // Dropping the pending search before posting means only the last edit in the
                    // delay window searches; for example, three letters typed 200 ms apart cause
                    // one search.
                    searchHandler.removeCallbacksAndMessages(null);
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment was looked up when the text changed, so if none existed
                            // then, the delayed run does nothing.
                            if (searchFragment != null) {
                                searchFragment.search(editable.toString().trim());
                            }
                        }
                    }, delay);
                }

                // INVISIBLE rather than GONE keeps the icon's layout space when the box is empty.
                clearIv.setVisibility(editable.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        this.searchEt.setOnFocusChangeListener((view, hasFocus) -> {
            onSearchFocusChanged(view, hasFocus);
        });
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        this.cancelTv = findViewById(R.id.cancelTv);
        this.cancelTv.setOnClickListener(this);
        this.clearIv = findViewById(R.id.clearIv);
        this.clearIv.setOnClickListener(this);
        this.searchEt = findViewById(R.id.searchEt);
        setupSearchInput();
        // After recreation the fragment manager restores the tagged map fragment, so a new one is
        // added only when none exists.
        if (getSupportFragmentManager().findFragmentByTag("city") == null) {
            showCityMapFragment();
        }

        searchHandler = new Handler();
        reactConfig = AppSwitch.getReactConfig();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_city);
    }

    @Override
    public void onBackPressed() {
        // Any back-stack entry makes back consume the press: it pops and clears focus when the
        // search fragment exists, and otherwise does nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            CitySearchFragment fragment = (CitySearchFragment) getSupportFragmentManager().findFragmentByTag("search");
            if (fragment != null) {
                getSupportFragmentManager().popBackStack();
                searchEt.clearFocus();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cancelTv) {
            // Cancel behaves exactly like back, then records the cancel click against the search
            // box.
            onBackPressed();
            SATracker.click()
                    .objModule("zzc_rental")
                    .objId("user_city_selection")
                    .objType("user_city_selection")
                    .category("城市搜索框")
                    .action("click")
                    .label("搜索框-取消")
                    .track(searchEt);
        } else if (id == R.id.clearIv) {
            // Emptying the text fires the watcher, which hides this icon and schedules a search
            // with an empty query.
            this.searchEt.setText("");
        }
    }

    @Override
    public void onDestroy() {
        if (searchHandler != null) {
            // Removing all callbacks keeps a pending debounced search from running after
            // destruction.
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler = null;
        }
        super.onDestroy();
    }
}
