/*
 * Shows a grid of recommended users to follow, filled from a cached JSON list in which every user
 * starts out selected. Holder messages add ids to or remove them from the selection, and a guide
 * text shows the selected and total counts. The bottom button joins the selected ids into one
 * request through FollowModel, but only for a logged-in user, and then closes the screen.
 */
package com.zentaFen.feature.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.circle.bean.FollowRecommendBean;
import com.zentaFen.feature.circle.bean.FollowRecommendListBean;
import com.zentaFen.feature.circle.holder.DiscoveryFollowHolder;
import com.zentaFen.feature.circle.model.FollowModel;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.Subscriber;

import java.util.LinkedList;

/**
 * 发现页面关注列表
 */
public class DiscoveryFollowActivity extends BaseAppActivity {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public TalentSupportAdapter adapter;
    public TextView bottomTextView;
    public TextView noTextView;

    // 推荐列表id
    public final LinkedList<String> recommendedUserIds = new LinkedList<>();

    // 已选列表id
    public final LinkedList<String> selectedUserIds = new LinkedList<>();

    public FollowModel followModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_follow_list);
        StatusBarUtils.setColor(this, ContextCompat.getColor(Utils.getContext(),
                R.color.zzc_green_f5f6f8), 50);
        // initView must run first because loadCachedRecommendations uses adapter and
        // bottomTextView.
        initView();
        loadCachedRecommendations();
        // Set on every creation, whether or not the user follows anyone.
        SPUtils.put(CircleConstants.BOOT_PAGE, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recommendedUserIds.clear();
        selectedUserIds.clear();
    }

    /**
     * Raw-typed accessors used from the anonymous subscriber in initView.
     */
    public static LinkedList getRecommendedUserIds(DiscoveryFollowActivity activity) {
        return activity.recommendedUserIds;
    }

    public static LinkedList getSelectedUserIds(DiscoveryFollowActivity activity) {
        return activity.selectedUserIds;
    }

    public static TextView getGuideTextView(DiscoveryFollowActivity activity) {
        return activity.bottomTextView;
    }

    /**
     * 加载缓存的推荐用户列表
     */
    private void loadCachedRecommendations() {
        // Created before the early returns, so followModel exists even when the cache is empty;
        // onClick relies on it.
        followModel = ViewModelProviders.of(this).get(FollowModel.class);
        getLifecycle().addObserver(followModel);

        // A missing cache defaults to an empty string, which leaves the grid empty.
        String json = SPUtils.getString("key_discovery_follow_list", "");
        if (TextUtils.isEmpty(json)) {
            return;
        }

        FollowRecommendListBean followRecommendListBean = new Gson().fromJson(json, FollowRecommendListBean.class);

        if (followRecommendListBean == null || followRecommendListBean.list == null) {
            return;
        }

        // Each non-null item is marked follow_type 1 and its id added to both lists, so everything
        // starts selected. For example, 9 cached items show 9 of 9. Null items are skipped here
        // but still passed to the adapter.
        for (int i = 0; i < followRecommendListBean.list.size(); i++) {
            FollowRecommendBean item = followRecommendListBean.list.get(i);
            if (item != null) {
                item.follow_type = 1;
                recommendedUserIds.add(item.user_id);
                selectedUserIds.add(item.user_id);
            }
        }
        adapter.setData(followRecommendListBean.list);
        // The format arguments are the selected count first, then the recommended count.
        bottomTextView.setText(ZZCApplication.getInstance().getString(R.string.discovery_follow_guide,
                String.valueOf(selectedUserIds.size()),
                String.valueOf(recommendedUserIds.size())));
    }

    private void applySystemBarInsets() {
        applyInsetsToView(findViewById(R.id.ivBg));
        applyInsetsToView(findViewById(R.id.tvTitle));
        applyInsetsToView(recyclerView);

        int bottomMargin = SystemBarInsetsUtils.getBottomMargin(noTextView, 0);
        SystemBarInsetsUtils.applyBottomMarginInsets(noTextView, bottomMargin);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Both lists are cleared before the cache fills them.
        recommendedUserIds.clear();
        selectedUserIds.clear();
        recyclerView = findViewById(R.id.discoveryFollowRV);
        recyclerView.setItemAnimator(null);
        // Three columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TalentSupportAdapter();
        // The holder type must be registered before data is set so that items can bind.
        adapter.registerHolder(DiscoveryFollowHolder.class);
        recyclerView.setAdapter(adapter);

        bottomTextView = findViewById(R.id.tvBottom);
        bottomTextView.setOnClickListener(this);
        noTextView = findViewById(R.id.tvNo);
        noTextView.setOnClickListener(this);
        applySystemBarInsets();

        adapter.getMessenger().subscribe(new Subscriber() {

            @Override
            public void onMessage(HolderMessage message) {
                // UI交互消息回调
                if (message == null || !(message.getData() instanceof FollowRecommendBean)) {
                    return;
                }
                FollowRecommendBean item = (FollowRecommendBean) message.getData();
                if (item == null || TextUtils.isEmpty(item.user_id)) {
                    return;
                }
                // "add" appends only missing ids, so the selection keeps each id once, and
                // "remove" drops one. Any other extra only refreshes the text. The recommended
                // list never changes after loading.
                if ("add".equals(message.getExtra())) {
                    if (!getSelectedUserIds(DiscoveryFollowActivity.this).contains(item.user_id)) {
                        getSelectedUserIds(DiscoveryFollowActivity.this).add(item.user_id);
                    }
                } else if ("remove".equals(message.getExtra())) {
                    getSelectedUserIds(DiscoveryFollowActivity.this).remove(item.user_id);
                }
                getGuideTextView(DiscoveryFollowActivity.this).setText(ZZCApplication.getInstance().getString(R.string.discovery_follow_guide,
                        String.valueOf(getSelectedUserIds(DiscoveryFollowActivity.this).size()),
                        String.valueOf(getRecommendedUserIds(DiscoveryFollowActivity.this).size())));
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a close animation that runs from top to bottom.
        overridePendingTransition(0, R.anim.activity_close_from_top_to_bottom);
    }

    public final void applyInsetsToView(View view) {
        SystemBarInsetsUtils.applyTopMarginInsets(view, SystemBarInsetsUtils.getTopMargin(view, 0));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBottom:
                // Without login, the login screen opens and this screen stays open with its
                // selection.
                if (isLogined()) {
                    if (!selectedUserIds.isEmpty()) {
                        //关注用户
                        String selectId = TextUtils.join(",", selectedUserIds.toArray());

                        JsonObject json = new JsonObject();
                        json.addProperty("user_id", selectId);

                        followModel.followUser(json.toString());
                        // Closes right after followUser returns, without waiting for the result.
                        finish();
                    } else {
                        // An empty selection only shows a toast; the screen stays open.
                        ToastUtils.showLong("还未关注好友～～");
                    }
                } else {
                    LoginActivity.launchLoginWithFlags(this, "", true, false, "");
                }
                break;
            case R.id.tvNo:
                finish();
                break;
        }

    }
}
