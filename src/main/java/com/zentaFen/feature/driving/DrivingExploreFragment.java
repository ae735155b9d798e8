/*
 * Extends the video player fragment with a header holding a personal-center button, an upload
 * button and an upload badge, and wires share and report actions for videos. onActivityCreated
 * sets the host activity, reads arguments, registers on the EventBus and then adds the header;
 * onDestroyView unregisters. Upload state events refresh the badge, and visibility changes switch
 * the tab tint through TabsPresenter. Both header buttons need a logged-in account and otherwise
 * send the user to login.
 */
package com.zentaFen.feature.driving;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.base.FragmentUtils;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.home.TabsPresenter;
import com.zentaFen.feature.share.ShareDialog;
import com.zentaFen.feature.share.ShareInfo;
import com.zentaFen.feature.share.SharePluginInfo;
import com.zentaFen.feature.share.UMShareHandler;
import com.zentaFen.feature.topbar.TopbarRightMenuInfo;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.Utils;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.play.TCVideoPlayFragment;
import com.calneno.shortvideo.publish.model.VideoUploadStateEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrivingExploreFragment extends TCVideoPlayFragment implements View.OnClickListener {
    /**
     * Appended to the NetConfig base URL both when opening the page and as the URL handed to
     * login.
     */
    public static final String GROUP_CHAT_PATH = "/group/chat/?_page=userInfo&chatType=group";

    public static final String KEY_NEED_TO_ADD_HEADER = "need_to_add_header";
    /**
     * onActivityCreated reads the same string as a literal rather than through this constant.
     */
    public static final String KEY_IS_PUSH = "is_push";
    public static final String KEY_IS_SINGLE_LIST = "is_single_list";

    /**
     * Set in onActivityCreated; the header and both open methods rely on it having run.
     */
    public Activity mHostActivity;
    public ImageView mPersonalCenterTips;
    /**
     * Created on the first report click and reused for later ones.
     */
    public UMShareHandler mShareHandler;

    public String mPushSource;
    public boolean needToAddHeader;
    public boolean isSingleList;
    /**
     * Becomes true in onActivityCreated; setUserVisibleHint checks it because it can be called
     * before the view exists.
     */
    public boolean viewCreated;

    public DrivingExploreFragment() {
    }

    /**
     * Without arguments both flags keep their false defaults, so no header is added.
     */
    private void readArguments() {
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        needToAddHeader = args.getBoolean(KEY_NEED_TO_ADD_HEADER, false);
        isSingleList = args.getBoolean(KEY_IS_SINGLE_LIST, false);
    }

    public static DrivingExploreFragment newInstance() {
        return newPlayableInstance(false);
    }

    /**
     * Only KEY_NEED_TO_ADD_HEADER is read in this class; isPlayWhenCreate, video_module_source and
     * videoPageType are not read here.
     */
    public static DrivingExploreFragment newPlayableInstance(boolean isPlayWhenCreate) {
        final DrivingExploreFragment fragment = new DrivingExploreFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPlayWhenCreate", isPlayWhenCreate);
        args.putString("video_module_source", "index");
        args.putBoolean(KEY_NEED_TO_ADD_HEADER, true);
        args.putSerializable("videoPageType", PageType.MULTI_VIDEO);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Differs from newPlayableInstance by playing at once and by KEY_IS_SINGLE_LIST, which picks
     * the single-list header layout and turns the personal-center button into a back action.
     */
    public static DrivingExploreFragment newSingleListInstance() {
        final DrivingExploreFragment fragment = new DrivingExploreFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPlayWhenCreate", true);
        args.putString("video_module_source", "index");
        args.putBoolean(KEY_NEED_TO_ADD_HEADER, true);
        args.putBoolean(KEY_IS_SINGLE_LIST, true);
        args.putSerializable("videoPageType", PageType.MULTI_VIDEO);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mHostActivity and the arguments must be set before addUploadHeader, which inflates
        // through the activity and checks both flags.
        viewCreated = true;
        mHostActivity = getActivity();
        readArguments();
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mPushSource = getArguments().getString("is_push");
        }
        addUploadHeader();
        setEventClickHandle(new EventClickHandle() {
            @Override
            public void onVideoReport(final String videoId, String[] data, final String title, final String content, final String icon, final String url, final VideoEventCallBack callBack) {
                if (mShareHandler == null) {
                    mShareHandler = new UMShareHandler();
                }
                mShareHandler.dismiss();
                ShareInfo shareInfo = new TopbarRightMenuInfo();
                shareInfo.setShareTitle(title);
                shareInfo.setShareContent(content);
                shareInfo.setShareIcon(icon);
                shareInfo.setShareURL(url);
                // Uses the platform ids supplied with the event when there are any; otherwise
                // falls back to a fixed list of six ids.
                if (data != null && data.length > 0) {
                    List<String> arrayList=  Arrays.asList(data);
                    shareInfo.setSharePlatforms(arrayList);
                } else {
                    List<String> arrayList = new ArrayList<String>();
                    arrayList.add("wxsession");
                    arrayList.add("wxtimeline");
                    arrayList.add("sina");
                    arrayList.add("drivingClub");
                    arrayList.add("copy");
                    arrayList.add("report");
                    shareInfo.setSharePlatforms(arrayList);
                }
                mShareHandler.setOnItemClickListener(new ShareDialog.OnClickListener() {
                    @Override
                    public void onPluginClick(Dialog dialog, int type, SharePluginInfo info) {
                        onShareItemClick(callBack, dialog, type, info);
                    }
                });

                mShareHandler.setOnShareListener(new UMShareHandler.OnShareListener() {
                    @Override
                    public void onShare(SharePluginInfo info) {
                        // The report is submitted only with a callback present and a share status
                        // of 0.
                        if(callBack!=null && info.getShareStatus()==0){
                            callBack.onReportSubmit(videoId,info.actionId);
                        }
                    }
                });

                mShareHandler.share(getActivity(), shareInfo);
            }

            @Override
            public void onTagClick(String tag) {

            }

            @Override
            public void onUrlJump(String url) {
                AppUrlUtils.routeAndOpen(getActivity(), url);
            }


            // The "report" action opens the report screen through the callback instead of sharing;
            // a null info is ignored.
            public final void onShareItemClick(VideoEventCallBack callBack, Dialog dialog, int type, SharePluginInfo info) {
                if (info != null) {
                    if("report".equals(info.actionId)){
                        if(callBack != null){
                            callBack.onShowReport();
                        }
                    }else{
                        mShareHandler.shareTo(info);
                    }
                }


            }
        });
    }

    /**
     * A logged-in user goes straight to the chat URL; otherwise login is launched with the same
     * URL passed along.
     */
    public final void openPersonalCenter() {

        if (ZZCApplication.getInstance().getAccount().isLogined()) {
            final StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(NetConfig.getBaseUrl());
            urlBuilder.append(GROUP_CHAT_PATH);
            AppUrlUtils.openUrlIfValid(mHostActivity, urlBuilder.toString(), false);
        } else {
            LoginActivity.launchLoginWithFlags(mHostActivity, NetConfig.getBaseUrl() + GROUP_CHAT_PATH, true, false, "");
        }
    }

    /**
     * Uploading needs an account; login is launched with an empty URL.
     */
    public final void openVideoUpload() {
        if (ZZCApplication.getInstance().getAccount().isLogined()) {
            StandardVideoPickerActivity.launch(mHostActivity);
        } else {
            LoginActivity.launchLoginWithFlags(mHostActivity, "", true, false, "");
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.btn_personal_center:
                // In single-list mode this button acts as back instead of opening the personal
                // center.
                if (isSingleList){
                    getActivity().onBackPressed();
                }else{
                    openPersonalCenter();
                }
                break;
            case R.id.btn_video_upload:
                openVideoUpload();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When the fragment is shown but not visible to the user it returns early, so neither
     * super.onHiddenChanged nor FragmentUtils is told of the change.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            updateTabColor(false);
        } else {
            if (!getUserVisibleHint()) {
                return;
            }
            updateTabColor(true);

        }
        super.onHiddenChanged(hidden);
        FragmentUtils.dispatchHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        // FragmentUtils is told before super on pause and after super on resume.
        FragmentUtils.onFragmentPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentUtils.onFragmentResume(this);
    }

    /**
     * Runs on the main thread for any upload state event and refreshes the badge with init false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoUploadStateEvent(VideoUploadStateEvent event) {
        updateUploadTips(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onActivityCreated, only the hint is stored; tint, page events and FragmentUtils
        // are left alone.
        if (viewCreated) {
            if (isVisibleToUser) {
                updateTabColor(true);
                onPageShown();
            } else {
                updateTabColor(false);
                onPageHidden();
            }
            FragmentUtils.onUserVisibleChanged(this, isVisibleToUser);
        }
    }

    public final void addUploadHeader() {
        // Skipped when the arguments did not ask for a header or the root view is not there yet.
        if (!needToAddHeader) {
            return;
        }

        final ViewGroup rootView = getRootView();
        if (rootView == null){
            return;
        }

        @LayoutRes int headerLayoutId = isSingleList ? R.layout.fragment_driving_video_single_list_header : R.layout.fragment_driving_video_upload_header;
        // Inflated without a parent, so its size comes from the layout params passed to addView.
        final RelativeLayout uploadHeader = (RelativeLayout) mHostActivity.getLayoutInflater().inflate(headerLayoutId, null);

        final View personalCenter = uploadHeader.findViewById(R.id.btn_personal_center);
        personalCenter.setOnClickListener(this);

        final View videoUpload = uploadHeader.findViewById(R.id.btn_video_upload);
        videoUpload.setOnClickListener(this);

        mPersonalCenterTips = uploadHeader.findViewById(R.id.iv_personal_center_tips);
        // Called with init true, unlike the event path, which passes false.
        updateUploadTips(true);

        final Resources resources = getResources();
        final int headerHeight = resources.getDimensionPixelSize(R.dimen.app_topbar_height);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        layoutParams.topMargin = 0;
        // Added with the top bar height and no margin, then the top system bar inset is applied as
        // its top margin.
        rootView.addView(uploadHeader, layoutParams);
        SystemBarInsetsUtils.applyTopMarginInsets(uploadHeader, 0);
    }

    public final void updateTabColor(boolean checked) {
        // The checked state uses the second selector; TabsPresenter gets the tint, not this
        // fragment's views.
        final int tabColorId = checked ? R.color.selector_color_home_tab2 : R.color.selector_color_home_tab;
        final ColorStateList tabColorStateList = ContextCompat.getColorStateList(Utils.getContext(), tabColorId);
        TabsPresenter.setTabTint(tabColorStateList);
    }

    public final void updateUploadTips(boolean init) {
        // Returns until the header has been built, so events arriving before that do nothing.
        if (mPersonalCenterTips == null) {
            return;
        }
        final int count = VideoSDK.getInstance().refreshUploadCount(init);
        // The badge shows for any count above zero and is removed from layout otherwise.
        if (count > 0) {
            mPersonalCenterTips.setVisibility(View.VISIBLE);
        } else {
            mPersonalCenterTips.setVisibility(View.GONE);
        }
    }
}
