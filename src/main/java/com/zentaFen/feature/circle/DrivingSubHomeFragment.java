/*
 * Hosts the driving-circle home: a top bar with message, red-dot, avatar and publish controls over
 * a ViewPager that shows a discovery page and a follow page, where the follow page requires login.
 * Red-dot polling runs as a single chain on the main handler: each load result re-arms
 * refreshRunnable 60 seconds later. Publishing builds a PublisherInfo, opens the image picker,
 * then copies the picked images on a worker thread under an import session id kept in a static
 * set, and opens the publisher on the main thread when the copy finishes. publishPhase,
 * publisherInfo and the picker state are saved and restored across recreation, and EventBus login
 * and logout events reset the top bar and tabs.
 */
package com.zentaFen.feature.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.binioter.guideview.GuideBuilder;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.base.BaseAppFragment;
import com.zentaFen.common.base.XPagerAdapter;
import com.zentaFen.feature.account.AccountManager;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.circle.bean.DrivingRedPointBean;
import com.zentaFen.feature.circle.bean.DrivingUserInfoBean;
import com.zentaFen.feature.circle.event.DiscoveryGuideEvent;
import com.zentaFen.feature.circle.event.FollowLoginEvent;
import com.zentaFen.feature.circle.model.DrivingModel;
import com.zentaFen.feature.circle.model.FollowModel;
import com.zentaFen.feature.circle.publisher.PublisherActivity;
import com.zentaFen.feature.circle.publisher.PublisherInfo;
import com.zentaFen.feature.circle.publisher.TextConfig;
import com.zentaFen.feature.circle.publisher.image.ImagePickerConfig;
import com.zentaFen.feature.circle.view.DiscoveryFollowComponent;
import com.zentaFen.feature.home.TabsPresenter;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.NetworkUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.tool.filesys.PictureChooser;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 自驾游二级页面--》首页
 */
@PageAnalytics
public class DrivingSubHomeFragment extends BaseAppFragment
        implements PictureChooser.MultiPictureListener2, SubScreenAutoTracker {
    /**
     * TITLE_ARG_KEY keys the title argument read in onCreate; PUBLISH_PHASE_KEY keys publishPhase
     * in the saved state.
     */
    public static final String TITLE_ARG_KEY = "driving_title";
    public static final String PUBLISH_PHASE_KEY = "driving_publish_phase";
    /**
     * Values of publishPhase: PICKING while the picker is open, IMPORTING while images are copied,
     * and IDLE after every outcome; openImagePicker refuses to start unless the phase is IDLE.
     */
    public static final int PHASE_IDLE = 0;
    public static final int PHASE_PICKING = 1;
    public static final int PHASE_IMPORTING = 2;

    /**
     * Keeps the title in the arguments rather than a field, so onCreate can read it back after the
     * fragment is recreated.
     */
    public static DrivingSubHomeFragment newInstance(String title) {
        DrivingSubHomeFragment fragment = new DrivingSubHomeFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_ARG_KEY, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 60 * 1000 = 60000 ms, used both for the normal red-dot poll and for the retry while offline.
     */
    public static final int REFRESH_INTERVAL_MS = 60 * 1000;

    private ImageView publisherButton;
    private ImageView messageIcon;
    private ImageView redPointIcon;
    private ImageView avatarIcon;
    /**
     * Both URLs start empty, are filled from model data, are cleared on logout, and are opened by
     * the top-bar click handlers.
     */
    private String messageUrl = "";
    private String avatarUrl = "";
    private ViewPager contentPager;
    private TextView discoveryTab;
    private TextView followTab;
    private View topBarLayout;
    private String title;
    private String[] tabTitles;

    private DrivingModel drivingModel;
    private FollowModel followModel;
    private com.zentaFen.tool.image.PictureChooser pictureChooser;
    private PublisherInfo publisherInfo;
    /**
     * currentTab is 0 for discovery and 1 for follow, matching the pager positions and the
     * pageFragments order.
     */
    private int currentTab;
    private int publishPhase;

    /**
     * Static and synchronized, so it is shared by every instance and survives recreation of this
     * fragment within the same process; a restored instance can therefore still see an import
     * started by the previous instance.
     */
    public static final Set<String> importingSessionIds = Collections.synchronizedSet(new HashSet<>());

    /**
     * True only for a non-null info whose non-empty session id is still marked as importing; a
     * null info or an empty id gives false.
     */
    public static boolean isImportInProgress(@Nullable PublisherInfo publisherInfo) {
        return publisherInfo != null
                && !TextUtils.isEmpty(publisherInfo.importSessionId)
                && importingSessionIds.contains(publisherInfo.importSessionId);
    }

    /**
     * Both branches run the action on the main thread, so import callbacks still release files and
     * reset the phase after the activity has been destroyed.
     */
    public static void runOnUiThreadSafely(Activity activity, Runnable action) {
        // Activity 未销毁时在其 UI 线程执行，否则 post 到主线程
        if (!activity.isDestroyed()) {
            activity.runOnUiThread(action);
        } else {
            ThreadManager.getMainHandler().post(action);
        }
    }

    /**
     * Index 0 is always the discovery page and index 1 the follow page; refreshCurrentTab and the
     * login handler depend on this order.
     */
    private final List<BaseAppFragment> pageFragments = new ArrayList<>();

    /**
     * A single Runnable instance lets removeCallbacks cancel a pending poll before another is
     * posted, so no more than one poll is ever queued.
     */
    private final Runnable refreshRunnable = () -> DrivingSubHomeFragment.this.refreshData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE_ARG_KEY);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_driving_home;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The titles must exist before setupViewPager, because the adapter's getPageTitle reads
        // this array.
        tabTitles = new String[]{
                getString(R.string.driving_circle_discovery),
                getString(R.string.driving_circle_follow)
        };
        // bindViews runs first because setupViewPager uses contentPager; initViewModels runs last
        // so its observers write into views that are already bound.
        bindViews();
        setupViewPager();
        initViewModels();
    }

    private void initViewModels() {
        drivingModel = ViewModelProviders.of(this).get(DrivingModel.class);
        getLifecycle().addObserver(drivingModel);

        // 消息红点
        drivingModel.getRedPoint().observe(getViewLifecycleOwner(), (DrivingRedPointBean redPointBean) -> {
            if (redPointBean != null) {
                // 服务端下发的 url 为空时沿用上次保存的地址
                if (!TextUtils.isEmpty(redPointBean.url)) {
                    messageUrl = redPointBean.url;
                }
                // Only notice == 1 shows the dot; any other value hides it.
                redPointIcon.setVisibility(redPointBean.notice == 1 ? View.VISIBLE : View.GONE);
            }
            // 每 60 秒轮询一次消息红点
            ThreadManager.getMainHandler().removeCallbacks(refreshRunnable);
            ThreadManager.getMainHandler().postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
        });
        drivingModel.getUserInfo().observe(getViewLifecycleOwner(), (DrivingUserInfoBean userInfoBean) -> {
            // Emissions are ignored while logged out, so the default head that logout sets is not
            // overwritten; the default drawable also serves as the load placeholder.
            if (userInfoBean != null && isLogined()) {
                avatarUrl = userInfoBean.url;
                ImageLoader.loadWithPlaceholder(avatarIcon, userInfoBean.avatar, SizeUtils.dp2px(15.0F), null, R.drawable.mine_login_head_default);
            }
        });
        // Starts the first red-dot poll. User info is loaded only when logged in here; the login
        // event loads it later otherwise.
        refreshData();
        if (isLogined()) {
            drivingModel.loadUserInfo();
        }

        // Recommendations are loaded once at view creation, whether or not the user is logged in.
        followModel = ViewModelProviders.of(this).get(FollowModel.class);
        getLifecycle().addObserver(followModel);
        followModel.loadRecommends();
    }

    private void setupViewPager() {
        // Overriding getFragmentTag with fixed tags lets getOrCreatePage find the same page
        // instances again by tag after recreation, instead of creating duplicates.
        XPagerAdapter<BaseAppFragment> xPagerAdapter = new XPagerAdapter<BaseAppFragment>(getFragmentManager(), getActivity()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @Override
            public String getFragmentTag(int i) {
                BaseAppFragment fragment = pageFragments.get(i);
                if (fragment instanceof DiscoveryTabsFragment) {
                    return "zjq_discovery_page";
                } else if (fragment instanceof FollowFragment) {
                    return "zjq_follow_page";
                }
                return super.getFragmentTag(i);
            }
        };

        // Clearing first keeps the list at exactly two entries when the view is created again.
        pageFragments.clear();
        pageFragments.add(getOrCreatePage("zjq_discovery_page", 0));
        pageFragments.add(getOrCreatePage("zjq_follow_page", 1));

        xPagerAdapter.setFragments(pageFragments);
        contentPager.setAdapter(xPagerAdapter);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to the follow page while logged out opens login and moves the pager back
                // to 0; that second selection then runs the else branch with position 0.
                if (position == 1 && !isLogined()) {
                    LoginActivity.launchLoginWithFlags(getActivity(), null, true, false, "follow_login");
                    contentPager.setCurrentItem(0);
                } else {
                    updateTabSelection(position);
                    currentTab = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void bindViews() {
        publisherButton = findViewById(R.id.publisherIv);
        // The publish button is shown and wired only when this app switch is open.
        if(!AppSwitch.isOpen("20200402041"))
        {
            publisherButton.setVisibility(View.GONE);
        }else {
            publisherButton.setVisibility(View.VISIBLE);
            publisherButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                   //跳转发帖页
                    if(!AccountManager.getInstance().loginInterceptor.loginForView(v))
                    {
                        // publisherInfo is created lazily and kept until the publisher opens
                        // successfully, so a cancelled or failed pick reuses the same config and
                        // session id.
                        if (publisherInfo == null) {
                            publisherInfo = new PublisherInfo();
                            // 初始化默认发布配置
                            publisherInfo.textConfig = new TextConfig();
                            publisherInfo.imagePickerConfig = new ImagePickerConfig();
                            String submitText = getString(R.string.next_step);
                            publisherInfo.imagePickerConfig.submitText = submitText;
                            publisherInfo.imagePickerConfig.submitText2 = submitText;
                        }
                        // The source is tagged by the tab visible when the click happens.
                        publisherInfo.fromType = currentTab == 1 ? "follow" : "discover";
                        // With skipImagePicker set, the publisher opens directly and no import
                        // runs.
                        if (publisherInfo.imagePickerConfig.skipImagePicker) {
                            Intent intent = PublisherActivity.createIntent(getActivity(), publisherInfo);
                            startActivity(intent);
                        } else {
                            openImagePicker();
                        }
                    }
                }
            });
        }
        topBarLayout = findViewById(R.id.top_bar_layout);
        messageIcon = findViewById(R.id.top_message_iv);
        redPointIcon = findViewById(R.id.top_red_point_iv);
        avatarIcon = findViewById(R.id.top_avatar_iv);
        contentPager = findViewById(R.id.content_view_pager);

        discoveryTab = findViewById(R.id.tv_driving_discovery);
        // Discovery starts highlighted to match the initial currentTab of 0.
        discoveryTab.setSelected(true);
        followTab = findViewById(R.id.tv_driving_follow);

        SystemBarInsetsUtils.applyTopMarginInsets(topBarLayout, SystemBarInsetsUtils.getTopMargin(topBarLayout, 0));

        discoveryTab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                selectTab(0);
            }
        });
        followTab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                selectTab(1);
            }
        });
        messageIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isLogined()) {
                    // messageUrl can still be empty before the first red-dot result;
                    // openUrlIfValid receives it as is.
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getValidActivity(getActivity()), messageUrl, false);
                } else {
                    LoginActivity.launchLoginWithFlags(getActivity(), null, true, false, "follow_login");
                }
            }
        });
        avatarIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isLogined()) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getValidActivity(getActivity()), avatarUrl, false);
                } else {
                    LoginActivity.launchLoginWithFlags(getActivity(), null, true, false, "follow_login");
                }
            }
        });
    }

    @Override
    public JSONObject getTrackProperties() {
        // Page tracking properties use the page title, so getPageTitle must not return null here.
        return SATracker.page()
                .objModule("zzc_rental")
                .url(TabsPresenter.getTabUrl("chat"))
                .title(getPageTitle(getActivity()).toString())
                .build();
    }

    /**
     * A load happens only when online and logged in, and its result re-arms the chain through the
     * observer. Offline, the retry is scheduled directly. Online but logged out, nothing is
     * scheduled, and the login event restarts polling.
     */
    private void refreshData() {
        // 有网络时拉取消息红点，无网络时延迟重试
        if (NetworkUtils.isNetworkReady(ZZCApplication.getInstance())) {
            if (isLogined()) {
                // Takes a local copy so the null check and the call see the same reference.
                DrivingModel model = drivingModel;
                if (model != null) {
                    model.loadRedPoint();
                }
            }
        } else {
            ThreadManager.getMainHandler().postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
        }
    }

    public void refreshCurrentTab() {
        // The size check guards the index while the pages are not yet created.
        if (pageFragments.size() > currentTab) {
            BaseAppFragment fragment = pageFragments.get(currentTab);
            if (fragment instanceof DiscoveryTabsFragment) {
                ((DiscoveryTabsFragment) fragment).refreshCurrentFragment();
            } else if (fragment instanceof FollowFragment) {
                ((FollowFragment) fragment).reloadData();
            }
        }
    }

    private void openImagePicker() {
        // Blocks a second picker or pick while one is already open or copying.
        if (publishPhase == PHASE_IMPORTING || publishPhase == PHASE_PICKING) {
            ToastUtils.showShort("图片导入中，请稍候");
            return;
        }
        if (pictureChooser == null) {
            pictureChooser = new com.zentaFen.tool.image.PictureChooser(getActivity());
        }
        ImagePickerConfig config = publisherInfo.imagePickerConfig;
        // A missing config is replaced with a default one and stored back on publisherInfo.
        if (config == null) {
            config = new ImagePickerConfig();
            publisherInfo.imagePickerConfig = config;
        }
        // A zero limit aborts with a toast, and the phase stays IDLE.
        if (config.isMaxLimitZero()) {
            ToastUtils.showShort("maxLimit无效");
            return;
        }
        int maxLimit = config.getMaxLimit();
        // PICKING is set before the picker opens, so a recreation while it is open can be detected
        // in onViewStateRestored.
        publishPhase = PHASE_PICKING;
        pictureChooser.getPicturesFromCustomAlbum(maxLimit, 0,
                true, config.nullable, config.submitText,
                config.submitText2, this);
    }

    /**
     * Looks up by tag in the same fragment manager that the adapter uses. When nothing is found,
     * index 0 creates a DiscoveryTabsFragment and any other index creates a FollowFragment.
     */
    private BaseAppFragment getOrCreatePage(String tag, int index) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        return (BaseAppFragment) (fragment == null ? (index == 0 ? DiscoveryTabsFragment.newInstance() : FollowFragment.newInstance()) : fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the picker, which reports back through the MultiPictureListener2
        // callbacks below.
        if (pictureChooser != null) {
            pictureChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The phase, the picker state (under the driving_picker_ prefix) and publisherInfo are
        // saved together, because restoring them depends on all three.
        outState.putInt(PUBLISH_PHASE_KEY, publishPhase);
        // 保存选图状态，以便重建后恢复
        if (pictureChooser != null) {
            pictureChooser.savePickerState(outState, "driving_picker_");
        }
        // 一并保存发布信息，重建后选图回调仍可继续处理
        if (publisherInfo != null) {
            outState.putSerializable("driving_publisher_info", publisherInfo);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // The restored publisherInfo replaces the field only when one was saved.
        PublisherInfo restoredInfo = (PublisherInfo) savedInstanceState.getSerializable("driving_publisher_info");
        if (restoredInfo != null) {
            publisherInfo = restoredInfo;
        }
        publishPhase = savedInstanceState.getInt(PUBLISH_PHASE_KEY, PHASE_IDLE);
        // A new picker is bound to the new activity and to this instance, so a result that arrives
        // after recreation reaches these callbacks.
        if (pictureChooser == null && getActivity() != null) {
            pictureChooser = new com.zentaFen.tool.image.PictureChooser(getActivity());
        }
        if (pictureChooser != null) {
            pictureChooser.bindMultiListener(this);
            boolean restored = pictureChooser.restorePickerState(savedInstanceState, "driving_picker_");
            // Example: the process is recreated while the picker is open. If the picker state
            // comes back, PICKING stays and the pick result is awaited; if not, the session files
            // are discarded and the phase returns to IDLE.
            if (publishPhase == PHASE_PICKING && !restored) {
                cleanupPendingImport();
                publishPhase = PHASE_IDLE;
                return;
            }
            // IMPORTING is always reset. If the session id is still in the static set (same
            // process, copy still running), its files are kept. Otherwise, for example after
            // process death when the set starts empty, they are discarded and the user is asked to
            // pick again.
            if (publishPhase == PHASE_IMPORTING) {
                publishPhase = PHASE_IDLE;
                if (!isImportInProgress(publisherInfo)) {
                    cleanupPendingImport();
                    ToastUtils.showShort("图片导入中断，请重新选择");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The follow tab opens login instead when logged out, and selecting the current tab does
     * nothing. setCurrentItem also fires onPageSelected, which repeats the same updates.
     */
    private void selectTab(int index) {
        if (index == 1 && !isLogined()) {
            LoginActivity.launchLoginWithFlags(getActivity(), null, true, false, "follow_login");
            return;
        }
        if (currentTab == index) {
            return;
        }
        updateTabSelection(index);
        contentPager.setCurrentItem(index);
        currentTab = index;
    }

    private void updateTabSelection(int index) {
        discoveryTab.setSelected(index == 0);
        followTab.setSelected(index == 1);
    }

    @Override
    public void onGetPictureCancel() {
        if (pictureChooser != null) {
            pictureChooser.clearPickerState();
        }
        cleanupPendingImport();
        publishPhase = PHASE_IDLE;
    }

    /**
     * 选图成功后在后台线程复制文件，完成后回主线程跳转发帖页。
     */
    @Override
    public void onGetPictureSuccess(boolean onlyOriginal, List<Uri> uriList) {
        // An empty or null result is handled like a cancel.
        if (uriList == null || uriList.isEmpty()) {
            cleanupPendingImport();
            publishPhase = PHASE_IDLE;
            return;
        }
        Activity activity = getActivity();
        PublisherInfo info = publisherInfo;
        if (activity == null || info == null) {
            cleanupPendingImport();
            publishPhase = PHASE_IDLE;
            return;
        }
        // 旧 sessionId 为空、无效或仍在导入中时重新生成
        boolean shouldReuseSession = !TextUtils.isEmpty(info.importSessionId)
                && PickedMediaFileStore.isValidSessionId(info.importSessionId)
                && !isImportInProgress(info);
        if (!shouldReuseSession) {
            info.importSessionId = PickedMediaFileStore.randomId();
        }
        publishPhase = PHASE_IMPORTING;
        // The id is marked on the main thread before the worker starts, so isImportInProgress is
        // already true during a recreation that happens right after.
        importingSessionIds.add(info.importSessionId);
        ThreadManager.execute(() -> importPickedImages(activity, info, uriList));
    }

    /** 在后台线程把所选图片复制到本次导入会话的目录 */
    private void importPickedImages(Activity activity, PublisherInfo info, List<Uri> uriList) {
        // The id is captured at the start because a later pick can replace info.importSessionId;
        // both result handlers remove this captured id.
        String copyingSessionId = info.importSessionId;
        try {
            if (info.ownedImportPaths == null) {
                info.ownedImportPaths = new HashSet<>();
            }
            List<File> copiedList = PickedMediaFileStore.copyBatch(
                    activity,
                    uriList,
                    PickedMediaFileStore.MediaKind.IMAGE,
                    PickedMediaFileStore.SessionOwner.PUBLISHER,
                    copyingSessionId,
                    true
            );
            List<String> localPaths = new ArrayList<>();
            for (File file : copiedList) {
                String path = file.getAbsolutePath();
                localPaths.add(path);
                // ownedImportPaths collects every copied path across imports that share this info,
                // while imgs below holds only the current batch.
                info.ownedImportPaths.add(path);
            }
            info.imgs = localPaths;
            // The publisher is opened through the main thread, because the copy runs on a worker
            // thread.
            runOnUiThreadSafely(activity, () -> openPublisherWhenReady(copyingSessionId, activity, info));
        } catch (IOException | RuntimeException e) {
            // 复制失败时清理已复制的文件，并移除导入中标记
            runOnUiThreadSafely(activity, () -> onImportFailed(copyingSessionId, info));
        }
    }

    private void openPublisherWhenReady(String sessionId, Activity activity, PublisherInfo info) {
        // The importing mark is removed first, whatever the outcome.
        importingSessionIds.remove(sessionId);
        // If the fragment is detached or the activity is finishing, the copied files are discarded
        // instead of handed to the publisher.
        if (!isAdded() || activity.isFinishing()) {
            releaseImportSession(info);
            publishPhase = PHASE_IDLE;
            return;
        }
        try {
            Intent intent = PublisherActivity.createIntent(activity, info);
            startActivity(intent);
        } catch (RuntimeException e) {
            releaseImportSession(info);
            publishPhase = PHASE_IDLE;
            ToastUtils.showShort("无法打开发布页面，请重试");
            return;
        }
        // Dropping publisherInfo after a successful launch makes the next publish start with a new
        // config and a new session.
        publisherInfo = null;
        publishPhase = PHASE_IDLE;
    }

    private void onImportFailed(String sessionId, PublisherInfo info) {
        importingSessionIds.remove(sessionId);
        releaseImportSession(info);
        // Files are released even when detached; the phase and the toast are updated only while
        // the fragment is attached.
        if (!isAdded()) {
            return;
        }
        publishPhase = PHASE_IDLE;
        ToastUtils.showShort("图片导入失败，请重新选择");
    }

    /** 释放本次导入会话复制出的文件 */
    private void releaseImportSession(@Nullable PublisherInfo info) {
        // Without a session id there is no directory to discard.
        if (info == null || TextUtils.isEmpty(info.importSessionId)) {
            return;
        }
        // Falls back to the application context, because this runs from callbacks that may arrive
        // after the fragment has detached.
        Context context = getContext();
        if (context == null) {
            context = Utils.getContext();
        }
        PickedMediaFileStore.discardSession(
                context,
                PickedMediaFileStore.SessionOwner.PUBLISHER,
                info.importSessionId
        );
    }

    private void cleanupPendingImport() {
        // Discards only the session of the current publisherInfo, if there is one.
        releaseImportSession(publisherInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onActivityCreated, and removing the
        // callback stops the red-dot polling chain.
        EventBus.getDefault().unregister(this);
        ThreadManager.getMainHandler().removeCallbacks(refreshRunnable);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isRegistered check avoids a second register, which EventBus rejects with an
        // exception when onActivityCreated runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(FollowLoginEvent event) {
        // After login, the pending poll is cancelled and an immediate one is posted, so only one
        // polling chain continues.
        if (TextUtils.equals("login", event.message)) {
            //清除定时刷新任务
            ThreadManager.getMainHandler().removeCallbacks(refreshRunnable);
            //直接刷新
            ThreadManager.getMainHandler().post(refreshRunnable);
            if (drivingModel != null) {
                drivingModel.loadUserInfo();
            }
            // The follow page reloads only when it exists at index 1 as a FollowFragment.
            if (pageFragments != null && pageFragments.size() > 1 && pageFragments.get(1) instanceof FollowFragment) {
                ((FollowFragment) pageFragments.get(1)).reloadIfViewAttached();
            }
            // fromWhere matches the source passed by this fragment's own login launches, so a
            // login started from the follow gate ends on the follow tab.
            if (TextUtils.equals("follow_login", event.fromWhere)) {
                selectTab(1);
            }
        } else if (TextUtils.equals("logout", event.message)) {
            //清除刷新任务
            ThreadManager.getMainHandler().removeCallbacks(refreshRunnable);
            //清中间变量
            avatarUrl = "";
            // Logout clears both URLs and resets the avatar and the red dot, then moves back to
            // discovery, because the follow page needs login.
            messageUrl = "";
            avatarIcon.setImageResource(R.drawable.mine_login_head_default);
            redPointIcon.setVisibility(View.GONE);
            if (contentPager != null && contentPager.getCurrentItem() != 0) {
                contentPager.setCurrentItem(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(DiscoveryGuideEvent event) {
        // showGuide is posted to followTab's queue instead of running directly inside the event
        // callback, and nothing is shown before the views are bound.
        if (followTab != null) {
            followTab.post(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            });
        }
    }

    @Override
    public void onPageResume(boolean isFirstResume) {
        super.onPageResume(isFirstResume);
        // On every resume except the first, the login interceptor is asked to perform its pending
        // click.
        if (!isFirstResume) {
            AccountManager.getInstance().loginInterceptor.performPendingClick(getContext());
        }
    }

    public void showGuide() {
        GuideBuilder builder = new GuideBuilder();
        // The guide highlights followTab with alpha 150, corner 20 and 42 px of horizontal
        // padding, and adds DiscoveryFollowComponent; its visibility callbacks do nothing.
        builder.setTargetView(followTab).setAlpha(150).setHighTargetCorner(20).setHighTargetPaddingLeft(42).setHighTargetPaddingRight(42).setHighTargetGraphStyle(1);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });
        builder.addComponent(new DiscoveryFollowComponent());
        builder.createGuide().show(getActivity());
    }
}
