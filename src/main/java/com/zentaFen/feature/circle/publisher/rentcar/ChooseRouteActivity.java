/*
 * Screen for picking a rental-car route, either one hot route or an ordered set of cities that may
 * include custom ones. The RouteInfo from the intent goes to DrivingRouteModel, whose LiveData
 * delivers a loaded RouteInfo to onRouteInfo, and onRouteInfo builds the list: user route, then
 * city grid, then hot routes. Choices are written straight into routeInfo.userRoute. Selecting a
 * hot route clears the cities and toggling a city clears the hot route, so only one kind is kept.
 * Confirm returns routeInfo with RESULT_OK, and back may return it cleared with RESULT_CANCELED.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.tools.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChooseRouteActivity extends BaseAppActivity implements OnItemClickListener {

    /**
     * Request code for callers that start this screen for a result.
     */
    public static final int REQUEST_CODE = 10003;

    public RouteInfo routeInfo;

    public View loadingView;
    public NetErrorPage errorPage;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView listView;
    public TalentSupportAdapter adapter;

    public DrivingRouteModel routeModel;

    /**
     * Passes routeInfo under param_data, the same key the results below use.
     */
    public static Intent newIntent(Context context, RouteInfo routeInfo) {
        Intent intent = new Intent(context, ChooseRouteActivity.class);
        if (routeInfo != null) {
            intent.putExtra("param_data", routeInfo);
        }
        return intent;
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();

        // init() runs later from onAfterSetContentView and depends on routeInfo, which is read
        // here.
        routeInfo = (RouteInfo) getIntent().getSerializableExtra("param_data");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_route);
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();

        init();
    }

    @Override
    public void onBackPressed() {
        // When apiCount is 2 and route data exists, the selection is cleared and the cleared info
        // is returned with RESULT_CANCELED; in any other case no result is set.
        if (routeInfo.apiCount == 2 && routeInfo.hasRouteData()) {
            routeInfo.clearSelection();
            Intent data = new Intent();
            data.putExtra("param_data", routeInfo);
            setResult(RESULT_CANCELED, data);
        }
        super.onBackPressed();
    }

    private void init() {
        AppUtils.setupStatusBar(this);

        findViewById(R.id.iv_back).setOnClickListener(this);

        View confirmView = findViewById(R.id.confirmTv);
        confirmView.setOnClickListener(this);

        // 加上往上偏移量
        SystemBarInsetsUtils.applyBottomMarginInsets(confirmView, SystemBarInsetsUtils.getBottomMargin(confirmView, 0));

        refreshLayout = findViewById(R.id.refreshLayout);

        listView = findViewById(R.id.listRv);
        listView.setFocusableInTouchMode(false);
        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration(this);
        // Transparent 10 dp dividers act as spacing between the list sections.
        itemDecoration.setDividerHeight(SizeUtils.dp2px(10.0F));
        itemDecoration.setDividerColor(Color.TRANSPARENT);
        listView.addItemDecoration(itemDecoration);

        adapter = new TalentSupportAdapter();
        adapter.setOnItemClickListener(this);
        adapter.registerHolder(TitleHolder.class);
        adapter.registerHolder(CustomRouteHolder.class);
        adapter.registerHolder(UserRouteHolder.class);
        adapter.registerHolder(HotRouteHolder.class);
        listView.setAdapter(adapter);

        initRouteModel();
    }

    private void initRouteModel() {
        routeModel = ViewModelProviders.of(this).get(DrivingRouteModel.class);
        // Added as a lifecycle observer so the model receives this activity's lifecycle events.
        getLifecycle().addObserver(routeModel);

        routeModel.routeLiveData.observe(this, ChooseRouteActivity.this::onRouteInfo);

        // The loading view stays up until onRouteInfo receives a result, whether or not the load
        // succeeded.
        showLoading(true);
        routeModel.setRouteInfo(routeInfo);
    }

    @Override
    public void onItemClick(View view, TalentHolderInfo info) {
        //单项选择
        if (info.holderClass == HotRouteHolder.class) {
            // Choosing a hot route drops any chosen cities, so when cities exist a dialog asks
            // first; with no cities the route is selected at once.
            if (routeInfo.userRoute.cities != null && routeInfo.userRoute.cities.size() > 0) {
                AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.setTitle(null);
                int marign = SizeUtils.dp2px(30.0F);
                alertDialog.setMessageFull(getString(R.string.driving_circle_publisher_replace_address_tips), 3, 16F, ContextCompat.getColor(this, R.color.textColor_33), new Rect(marign, marign, marign, marign));
                alertDialog.setPositiveButton(getString(R.string.driving_circle_publisher_replace_address), v -> {
                    alertDialog.dismiss();
                    selectRoute(info);
                });
                alertDialog.show();
            } else {
                selectRoute(info);
            }
        }
        //多项选择
        else if (info.holderClass == AddressHolder.class) {
            // 改变城市选择状态
            toggleCity(info);
            // City taps arrive forwarded from the city grid; the refresh re-renders it so
            // selection and sequence badges update.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips one city's selection and keeps userRoute.cities in tap order with matching 1-based
     * sequences and a joined route string. A chosen hot route is dropped first, because both kinds
     * cannot be kept together.
     */
    public final void toggleCity(TalentHolderInfo info) {
        UserRoute userRoute = routeInfo.userRoute;

        if (userRoute.route != null) {
            userRoute.route.isSelected = false;
            userRoute.route = null;
            userRoute.routePosition = -1;
        }

        if (userRoute.cities == null) {
            userRoute.cities = new LinkedList<>();
        }

        List<CitysBean.City> cities = routeInfo.userRoute.cities;

        CitysBean.City city = (CitysBean.City) info.data;
        boolean selected = city.isSelected;
        city.isSelected = !selected;
        // New cities go to the end, and a removed city is reset to 0; the loop below then
        // renumbers the rest. For example, with A, B, C at 1, 2, 3, deselecting B leaves A=1 and
        // C=2.
        if (!selected) {
            cities.add(city);
            city.sequence = cities.size();
        } else {
            cities.remove(city);
            city.sequence = 0;
        }

        if (cities.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cities.size(); i++) {
                CitysBean.City item = cities.get(i);
                item.sequence = i + 1;
                sb.append(item.city_name).append("—");
            }
            // Removes the trailing dash, so cities A and B give "A—B".
            sb.deleteCharAt(sb.length() - 1);
            routeInfo.userRoute.routeStr = sb.toString();
        } else {
            routeInfo.userRoute.routeStr = null;
        }
    }

    /**
     * Selects a hot route, or deselects it when the tapped route is already selected. Selected
     * cities are reset and dropped first in both cases.
     */
    public final void selectRoute(TalentHolderInfo info) {
        List<CitysBean.City> cities = routeInfo.userRoute.cities;
        if (cities != null && cities.size() > 0) {
            for (int i = 0; i < cities.size(); i++) {
                CitysBean.City city = cities.get(i);
                city.isSelected = false;
                city.sequence = 0;
            }
            routeInfo.userRoute.cities = null;
        }

        RoutesBean.Route route = (RoutesBean.Route) info.data;

        UserRoute userRoute = routeInfo.userRoute;

        if (userRoute.route != null) {
            userRoute.route.isSelected = false;
            // Tapping the selected route again clears the choice and returns without selecting
            // anything.
            if (userRoute.route == route) {
                userRoute.route = null;
                userRoute.routePosition = -1;
                userRoute.routeStr = null;
                adapter.notifyDataSetChanged();
                return;
            }
        }

        route.isSelected = true;
        userRoute.route = route;
        // Keeps the tapped route's adapter position; -1 means no route is chosen.
        userRoute.routePosition = info.position;
        userRoute.routeStr = route.line;
        adapter.notifyDataSetChanged();
    }

    /**
     * The error page stub is inflated on first show only; a hide request before that does nothing.
     */
    private void showErrorPage(boolean isShow) {
        if (errorPage == null) {
            if (!isShow) {
                return;
            }
            ViewStub viewStub = findViewById(R.id.netErrorLayout);
            errorPage = (NetErrorPage) viewStub.inflate();
            errorPage.setOnErrorPageListener(ChooseRouteActivity.this::onRetry);
        }
        errorPage.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflated on first show, like the error page; an earlier hide request does nothing.
     */
    private void showLoading(boolean isShow) {
        if (loadingView == null) {
            if (!isShow) {
                return;
            }
            ViewStub loadingStub = findViewById(R.id.loadingLayout);
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public final void onRouteInfo(RouteInfo newRouteInfo) {
        showLoading(false);
        // A null or empty result shows the error page, and onRetry reloads from there.
        if (newRouteInfo == null || !newRouteInfo.hasRouteData()) {
            showErrorPage(true);
            return;
        }
        // Item order: user route summary, city grid, then a section title and the hot routes.
        List<Object> items = new ArrayList<>();
        //用户自定义可选地址
        items.add(newRouteInfo.userRoute);
        //推荐地址
        if (newRouteInfo.citysBean != null) {
            // Until the user confirms, the pickup city is moved to the front of the city list and
            // selected through toggleCity, which works on the activity's routeInfo. For example, a
            // pickup match at index 3 is removed and inserted at 0.
            if (!newRouteInfo.userRoute.confirmed) {
                List<CitysBean.City> cities = newRouteInfo.citysBean.cities;
                CitysBean.City city = null;
                int k = 0;
                for (; k < cities.size(); k++) {
                    city = cities.get(k);
                    if (TextUtils.equals(routeInfo.surveyBean.pickupCity, city.city_id)) {
                        if (k > 0) {
                            cities.remove(k);
                            cities.add(0, city);
                        }
                        break;
                    }
                }
                // k reaches the list size only when no city matched, and city is null only for an
                // empty list; in both cases a City built from the pickup fields is inserted at 0.
                if (city == null || k == cities.size()) {
                    city = new CitysBean.City();
                    city.city_id = routeInfo.surveyBean.pickupCity;
                    city.city_name = routeInfo.surveyBean.pickupName;
                    cities.add(0, city);
                }
                toggleCity(new TalentHolderInfo(AddressHolder.class, city, 0));
            }
            items.add(newRouteInfo.citysBean);
        }
        //热门路线
        if (newRouteInfo.routesBean != null) {
            List<RoutesBean.Route> routes = newRouteInfo.routesBean.routes;
            if (routes != null && routes.size() > 0) {
                // A plain string item placed before the routes serves as the section heading.
                items.add("热门路线");
                items.addAll(newRouteInfo.routesBean.routes);
            }
        }
        adapter.setDataList(items);
    }

    public final void onRetry(View v) {
        // Retry does nothing while offline, so the error page stays visible.
        if (NetworkUtils.isConnected()) {
            showErrorPage(false);
            showLoading(true);
            routeModel.setRouteInfo(routeInfo);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.confirmTv:
                // Setting confirmed makes a later load of this info skip the pickup-city
                // preselection.
                routeInfo.userRoute.confirmed = true;
                Intent intent = new Intent();
                intent.putExtra("param_data", routeInfo);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
