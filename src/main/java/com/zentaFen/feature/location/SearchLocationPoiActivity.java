/*
 * Lets the user search places by keyword and return one to the caller. Each trimmed text change
 * sends a POI search near the point passed in the "latlng" extra, tagged
 * "SearchLocationPoiActivity". Replies arrive through EventBus as LocationPoiInfo, and only those
 * with that type fill the list. Tapping an entry puts it into the result intent under "mEntity"
 * and "locationPoiInfo", sets RESULT_OK and finishes. The EventBus registration made in onCreate
 * is released in onDestroy.
 */
package com.zentaFen.feature.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.model.LocationPoiInfo;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.maplibre.android.geometry.LatLng;

public class SearchLocationPoiActivity extends AppCompatActivity {

    public RecyclerView poiRecyclerView;
    public LocationPoiAdapter adapter;
    public LocationPoiInfo.DataEntity selectedEntity;
    /**
     * Coordinates are stored as strings and parsed on every search. The "0" defaults keep
     * Double.parseDouble from failing when no "latlng" extra arrives, so such searches are centred
     * on 0,0.
     */
    public String latitude = "0";
    public String longitude = "0";
    public List<LocationPoiInfo.DataEntity> data;
    public EditText search_content;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);

        setContentView(R.layout.activity_search_location_poi);
        applyInsets();
        poiRecyclerView = (RecyclerView) findViewById(R.id.poi_list);
        search_content = (EditText) findViewById(R.id.search_content);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registration must happen before any search can start, or replies delivered to
        // setPoiListAdapter would be lost.
        EventBus.getDefault().register(this);
        if (StatusBarUtils.setStatusBarLightMode(this, true)) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        } else {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), 70);
        }
        // This reads the caller's position before the watcher is attached, because the watcher
        // parses latitude and longitude.
        setData();
        search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input of only spaces trims to length 0. It clears the list instead of searching.
                if (s.toString().trim().length() > 0) {
                    // Every text change sends a new request. The tag string is the type that
                    // setPoiListAdapter checks, which separates these replies from the other
                    // screen's.
                    NetServerApi.getInstance().searchPoi(Double.parseDouble(latitude), Double.parseDouble(longitude), "SearchLocationPoiActivity", s.toString().trim());

                } else {
                    // The adapter is only created by the first reply, so before that there is
                    // nothing to clear.
                    if (adapter != null) {
                        adapter.clearPois();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void applyInsets() {
        View appBar = findViewById(R.id.searchLocationPoiSearchBar);
        // The layout's own padding is passed as the base so the inset is added to it. A missing
        // view gets base 0.
        int appBarTopPadding = appBar == null ? 0 : appBar.getPaddingTop();
        SystemBarInsetsUtils.applyTopPaddingInsets(appBar, appBarTopPadding);

        View root = findViewById(R.id.searchLocationPoiRoot);
        int rootBottomPadding = root == null ? 0 : root.getPaddingBottom();
        SystemBarInsetsUtils.applyBottomPaddingInsets(root, rootBottomPadding);
    }

    private void setData() {
        // SendLocationActivity puts its last device fix here, and it may be null. A missing or
        // null extra leaves both coordinates at "0".
        LatLng currentlatlng = (LatLng) this.getIntent().getParcelableExtra("latlng");
        if (currentlatlng != null) {
            this.latitude = String.valueOf(currentlatlng.getLatitude());
            this.longitude = String.valueOf(currentlatlng.getLongitude());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPoiListAdapter(LocationPoiInfo info) {
        // LocationPoiInfo events for the send-location screen travel on the same bus, so only this
        // screen's tag is handled.
        if (info.getType().equals("SearchLocationPoiActivity")) {
            try {
                // A reply that arrives after the box was emptied is dropped, so a late response
                // cannot refill a list the user just cleared.
                if (search_content.getText().toString().trim().length() > 0) {
                    // The first accepted reply builds the adapter, layout manager and click
                    // listener once. Later replies only replace the contents.
                    if (adapter == null) {
                        adapter = new LocationPoiAdapter(this, info);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                        poiRecyclerView.setLayoutManager(linearLayoutManager);
                        poiRecyclerView.setAdapter(adapter);
                        adapter.setItemClickListener(new LocationPoiAdapter.OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(LocationPoiInfo.DataEntity entity, int position) {
                                try {
                                    // The tapped entry is wrapped in a one-item LocationPoiInfo so
                                    // the caller can show it as a list by itself.
                                    LocationPoiInfo info = new LocationPoiInfo();
                                    List<LocationPoiInfo.DataEntity> data = new ArrayList<>();
                                    data.add(entity);
                                    info.setData(data);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("mEntity", entity);
                                    bundle.putSerializable("locationPoiInfo", info);
                                    // The incoming intent is reused as the result, so it still
                                    // carries "latlng" next to the two new extras.
                                    Intent intent = getIntent().putExtras(bundle);
                                    setResult(Activity.RESULT_OK, intent);
                                    SearchLocationPoiActivity.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        adapter.setPoiInfo(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
