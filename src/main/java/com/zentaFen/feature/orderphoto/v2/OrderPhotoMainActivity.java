/*
 * Main photo-helper screen, listing a header row followed by the order's photo categories.
 * onAfterSetContentView sets up the top bar, the adapter and the view model, then requestData
 * checks connectivity, shows a progress dialog and asks the view model to load. The view model's
 * LiveData delivers the result to showMainData, which either fills the list or shows the error
 * view. The retry button and a successful login result both run requestData again. onResume asks
 * the header row to refresh its location tip.
 */
package com.zentaFen.feature.orderphoto.v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.Category;
import com.zentaFen.feature.orderphoto.model.HeaderBean;
import com.zentaFen.feature.orderphoto.model.OrderPhotoMainData;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 拍照助手
 */
@PageAnalytics
public class OrderPhotoMainActivity extends OrderPhotoBaseActivity implements SubScreenAutoTracker {
    private static final int REQUEST_CODE_LOGIN = 1010;
    public static final String PAGE_URL = "zentafen://native.to/order/photo";
    public RecyclerView recyclerView;
    public OrderPhotoViewModel viewModel;
    public TextView titleView, transparentTitleView;
    public View netErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_photo_main_new);
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        recyclerView = findViewById(R.id.recyclerView);

        // A null root makes the helper search the whole activity. Passing the list lets scrolling
        // cross-fade the opaque and transparent bars.
        TopbarHelper topbarHelper = new TopbarHelper(this, null, recyclerView);
        titleView = topbarHelper.findView(R.id.titleTv);
        transparentTitleView = topbarHelper.findView(R.id.transparentTitleTv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        TalentSupportAdapter topAdapter = new TalentSupportAdapter();
        // The list mixes a header bean with category objects, so a holder type is registered for
        // each.
        topAdapter.register(HeaderHolder.class);
        topAdapter.register(CategoryHolder.class);

        recyclerView.setAdapter(topAdapter);

        // The view model must exist before requestData, because loadMainData calls it directly.
        initViewModel();

        requestData();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(OrderPhotoViewModel.class);
        // The order id is copied before any load, since every request sends it.
        viewModel.orderId = orderId;

        final OrderPhotoMainActivity activity = this;
        viewModel.getMainDataLiveData().observe(this, new Observer<OrderPhotoMainData>() {
            @Override
            public void onChanged(OrderPhotoMainData data) {
                activity.showMainData(data);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHeader();
    }

    /**
     * An empty id is left out, so the base class keeps orderId null.
     */
    public static Intent getIntent(Context context, String orderId) {
        Intent intent = new Intent(context, OrderPhotoMainActivity.class);
        if (!TextUtils.isEmpty(orderId)) {
            intent.putExtra(EXTRA_ORDER_ID, orderId);
        }
        return intent;
    }

    private void loadMainData() {
        // The dialog is closed in showMainData, which runs on both success and failure because the
        // error path posts null.
        showProgressDialog("");
        viewModel.loadOrderPhotoData();
    }

    private void requestData() {
        // When offline, the error view is shown and no request is made.
        boolean isNetAvailable = NetworkUtils.isConnected();
        if (!isNetAvailable) {
            showNetError();
            return;
        }
        // Hides an error view left over from an earlier failure before loading again.
        if (null != netErrorView) {
            netErrorView.setVisibility(View.GONE);
        }

        loadMainData();
    }


    public final void showMainData(final OrderPhotoMainData data) {
        hideProgressDialog();

        // A failed request (null data) and a response without categories both end on the error
        // view.
        if (null == data || data.categories == null || data.categories.isEmpty()) {
            showNetError();
        } else {
            // The header is always item 0, which refreshHeader depends on.
            ArrayList<Object> dataList = new ArrayList<>();
            HeaderBean bean = new HeaderBean();
            bean.title = data.title;
            bean.desc = data.subTitleDesc;
            dataList.add(bean);
            dataList.addAll(data.categories);
            ((TalentSupportAdapter) recyclerView.getAdapter()).setData(dataList);

            titleView.setText(data.title);
            transparentTitleView.setText(data.title);
        }
    }

    private void showNetError() {
        // The ViewStub is inflated only on the first error; later calls just make the inflated
        // view visible. The helper created here searches inside the error layout, giving it a
        // working back button and status bar handling.
        if (netErrorView == null) {
            ViewStub netErrorLayout = findViewById(R.id.netErrorLayout);
            netErrorView = netErrorLayout.inflate();
            findViewById(R.id.tv_retry).setOnClickListener(this::onRetryClick);
            TopbarHelper topbarHelper = new TopbarHelper(this, netErrorView);
        }
        netErrorView.setVisibility(View.VISIBLE);
    }

    public final void onRetryClick(View v) {
        requestData();
    }


    public final void refreshHeader() {
        // Returns early if called before onAfterSetContentView has found the list.
        if (null == recyclerView) return;

        // 寻找 HeaderHolder 刷新数据
        RecyclerView.ViewHolder headerHolder = recyclerView.findViewHolderForAdapterPosition(0);
        // The holder at position 0 may be null if the list is not laid out yet or the header is
        // scrolled off, so nothing is refreshed then.
        if (headerHolder instanceof HeaderHolder) {
            ((HeaderHolder) headerHolder).updateLocationTip();
        }
    }

    public final void showChooseErrorTip() {
        ToastUtils.showShortRes(R.string.order_photo_choose_error_tip);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, data is reloaded only if the network is up.
        if (REQUEST_CODE_LOGIN == requestCode) {
            if (RESULT_OK == resultCode && NetworkUtils.isConnected()) {
                requestData();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return "拍照助手-首页";
    }

    @Override
    public JSONObject getTrackProperties() {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("zentafen").authority("native.to").path("/order/photo")
                .appendQueryParameter("order_id", orderId);
        Uri uri = builder.build();
        String pageUrl = uri.toString();

        return SATracker.page()
                .objModule("zzc_rental")
                .url(pageUrl)
                .title(getPageTitle(this).toString())
                .build();

    }
}
