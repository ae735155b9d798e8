/*
 * Shows a list of circles, marks the one the caller passed in and returns the tapped circle as the
 * result. createIntent stores the preselected circle under "param_data", onBeforSetContentView
 * reads it back, and init builds the list and starts CircleModel's load. Each value posted to
 * circleList reaches onCircleListLoaded, which either fills the adapter or shows the lazily
 * inflated error page. That page's retry reloads through the same path. The result intent uses the
 * same "param_data" key.
 */
package com.zentaFen.feature.circle.publisher.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.util.AppUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.tools.HorizontalDividerItemDecoration;

import java.util.List;

public class ChooseCircleActivity extends BaseAppActivity implements OnItemClickListener {
    public static final int REQUEST_CHOOSE_CIRCLE = 10000;//请求标识
    /**
     * 传入的已选圈子对象
     */
    public CircleItem preselectedCircle;
    public RecyclerView recyclerView;//列表视图
    public TalentSupportAdapter adapter;
    /**
     * 网络加载错误视图
     */
    public NetErrorPage netErrorView;
    /**
     * 载入状态视图
     */
    public View loadingView;
    /**
     * ViewModel
     */
    public CircleModel viewModel;
    public SmartRefreshLayout refreshLayout;

    /**
     * The extra is left out for a null circle, so preselectedCircle stays null and no row is
     * marked.
     */
    public static Intent createIntent(Context context, CircleItem circle){
        Intent i = new Intent(context, ChooseCircleActivity.class);
        if(circle!=null){
            i.putExtra("param_data", circle);
        }
        return i;
    }


    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        preselectedCircle = (CircleItem) getIntent().getSerializableExtra("param_data");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_circle);
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        init();
    }

    private void init() {
        AppUtils.setupStatusBar(this);
        findViewById(R.id.iv_back).setOnClickListener(this);//返回键
        //下拉刷新控件
        refreshLayout = findViewById(R.id.refreshLayout);
        //列表控件
        recyclerView = findViewById(R.id.listRv);
        recyclerView.setFocusableInTouchMode(false);

        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration(this);
        //分隔线间距
        itemDecoration.setOffsets(SizeUtils.dp2px(12));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new TalentSupportAdapter();
        //点击事件
        adapter.setOnItemClickListener(this);
        //ViewHolder赋值
        adapter.register(CircleHolder.class);
        recyclerView.setAdapter(adapter);

        setUpViewModel();
    }

    private void setUpViewModel() {
        viewModel = ViewModelProviders.of(this).get(CircleModel.class);
        getLifecycle().addObserver(viewModel);

        // Every post, including those after a retry, runs onCircleListLoaded on the main thread
        // while this activity is active.
        viewModel.circleList.observe(this, circles -> onCircleListLoaded(circles));
        showLoading(true);
        viewModel.loadCircleList();//调取接口加载圈子列表
    }

    private void onCircleListLoaded(List<CircleItem> data) {
        showLoading(false);
        if (data != null && !data.isEmpty()) {
            if (this.preselectedCircle != null) {
                // indexOf relies on CircleItem.equals, which compares ids, so the deserialized
                // copy from the intent matches the freshly loaded item; for example, two objects
                // both with id "12" give an index of 0 or more even though they are different
                // instances.
                int index = data.indexOf(preselectedCircle);
                if (index > -1) {
                    data.get(index).isSelected = true;
                }
            }
            adapter.setData(data);
            // The whole list comes from one request, so load-more is closed at once.
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            // A null list from a failed request and an empty list both end here and show the error
            // page.
            showNetErrorView(true);
        }
    }

    private void showNetErrorView(boolean show) {
        // The stub is inflated only on the first show and the page is kept, since a ViewStub can
        // be inflated once; hiding before it exists does nothing.
        if (netErrorView == null) {
            if (!show) {
                return;
            }
            final ViewStub stub = findViewById(R.id.netErrorLayout);
            netErrorView = (NetErrorPage) stub.inflate();
            netErrorView.setOnErrorPageListener(this::onNetErrorRetry);
        }
        netErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    //显示或隐藏载入视图
    private void showLoading(boolean show) {
        // Uses the same lazy inflation as the error page.
        if (loadingView == null) {
            if (!show) {
                return;
            }
            final ViewStub stub = findViewById(R.id.loadingLayout);
            loadingView = stub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View v, TalentHolderInfo info) {
        Intent res = new Intent();
        // Tapping the row that is already selected returns RESULT_OK with no circle extra, so the
        // caller receives no circle.
        if(!((CircleItem) info.item).isSelected){//未选中时才返回该圈子
            res.putExtra("param_data", (CircleItem) info.item);
        }
        setResult(Activity.RESULT_OK, res);
        finish();
    }

    public final void onNetErrorRetry(View view) {
        // Without a connection nothing happens and the error page stays visible.
        if(NetworkUtils.isConnected()){
            showNetErrorView(false);
            showLoading(true);
            viewModel.loadCircleList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
