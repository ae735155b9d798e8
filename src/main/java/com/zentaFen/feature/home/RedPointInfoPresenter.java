/*
 * Polls the server for red-point information while the home activity is in the foreground and
 * renders it. The response drives a headline banner, the "account" tab badge, the chat group dot
 * and bubble, and a one-time chat tab selection. The presenter registers for application-wide
 * activity lifecycle callbacks. A start of the home activity sets active; a stop clears it and
 * cancels the timer. A request or render that comes up while inactive is parked in pendingRequest
 * or pendingRender and replayed on the next start. Each response's interval drives a repeating
 * TimeHandler. Clicks store message ids in preferences so an id already clicked does not show its
 * badge again.
 */
package com.zentaFen.feature.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mutou.badgetab.BadgeTabView;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.model.HeadlinesBean;
import com.zentaFen.model.RedPointInfo;
import com.zentaFen.model.RedPointInfo.NoticeListBean;
import com.zentaFen.model.RedPointInfo.NoticeListBean.MessageBean.ChatGroupBubbleBean;
import com.zentaFen.model.RedPointInfo.NoticeListBean.MessageBean.ChatGroupDotBean;
import com.zentaFen.model.RedPointInfo.NoticeListBean.MessageBean.TabBean;
import com.zentaFen.model.RedPointRecord;
import com.zentaFen.model.TabsBean;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.notch.NotchHelper;
import com.calneno.common.tool.TimeHandler;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;

import org.apache.cordova.LOG;

public class RedPointInfoPresenter implements Application.ActivityLifecycleCallbacks, View.OnClickListener {
    /**
     * Prefix for every preference key here: saveRecord and loadFromCache join it with "_" and the
     * key, for example "red_point_info_chatGroupDot".
     */
    public static final String SP_NAMESPACE = "red_point_info";

    public final HomeActivity homeActivity;
    public HeadlinesBean headlines;
    public RedPointInfo redPointInfo;
    /**
     * Message ids of the badges currently shown. The record methods persist them on click, so
     * later responses carrying the same id skip the badge.
     */
    public String accountTabMsgId, chatTabMsgId, chatGroupMsgId, chatBubbleMsgId, chatSelectMsgId;
    public IChatRedPoint chatRedPointListener;
    public View headlinesView;
    public TextView titleTv, contentTv;
    public ImageView labelIv;
    /**
     * Created lazily by scheduleRefresh and then reused; until then cancelRefresh does nothing.
     */
    public TimeHandler timeHandler;
    // 红点接口请求回调的时间(毫秒)
    public long lastRequestTime;
    // 记录首次启动APP
    public boolean firstLaunch = true;
    // 红点接口刷新间隔(秒)
    public int refreshInterval = 60;
    // 是否是前台
    public boolean active;
    // 是否等待请求
    public boolean pendingRequest;
    // 是否等待渲染
    public boolean pendingRender;

    /**
     * Starts active because the home activity constructs it. The last saved headline is restored
     * from preferences so onClick has a detail URL to open.
     */
    public RedPointInfoPresenter(HomeActivity activity) {
        homeActivity = activity;
        active = true;
        // Registered on the application, so every activity's callbacks arrive here; each handler
        // filters with HomeIntentUtils.isHomeActivity.
        ZZCApplication.getInstance().registerActivityLifecycleCallbacks(this);
        headlines = loadFromCache("promotionHeadline", HeadlinesBean.class);
    }

    public void setChatRedPointListener(IChatRedPoint listener) {
        chatRedPointListener = listener;
    }

    /**
     * Sends one request. onSuccess stores and renders the result, and onStatusCode schedules the
     * next poll.
     */
    public void requestRedPointInfo() {
        NetServerApi.getInstance().fetchRedPointInfo(this, new NetResponseListener2<RedPointInfo>() {
            @Override
            public void onRequest(Request request, int httpCode) {
                super.onRequest(request, httpCode);
                //请求已发出,清除等待请求标志
                pendingRequest = false;
            }

            @Override
            public void onSuccess(RedPointInfo redPointInfo) {
                // A null body is routed through onError, so it is only logged.
                if (redPointInfo == null) {
                    onError("Response is successfull,but data is null", null);
                    return;
                }
                // Stored even when inactive, so onActivityStarted can render it later and read its
                // interval.
                RedPointInfoPresenter.this.redPointInfo = redPointInfo;
                //不在前台时等待渲染,否则直接渲染
                if (!active) {
                    //标记页面不在,需要等待渲染,进入页面之后恢复
                    pendingRender = true;
                    return;
                }
                applyRedPointInfo();
            }

            @Override
            public void onError(String error, Throwable throwable) {
                LOG.e("red_point_info", error, throwable);
            }

            @Override
            public void onStatusCode(int httpCode) {
                // Runs for every HTTP status, so failed responses also reset the elapsed time that
                // onActivityStarted measures.
                lastRequestTime = DateUtils.now();
                if (!active) {
                    return;
                }
                // redPointInfo here is the field, so after a failed response the previous
                // response's interval is reused. The timer is rebuilt only when the interval
                // changed or none is running; an unchanged 60 with a running timer leaves the
                // cycle alone.
                int oldInterval = refreshInterval;
                if (redPointInfo != null) {
                    refreshInterval = redPointInfo.getNextInterval();
                }
                if (oldInterval != refreshInterval || timeHandler == null || !timeHandler.isRunning()) {
                    // Seconds become milliseconds, and the first tick waits one full interval: 60
                    // gives a delay and period of 60000 ms.
                    scheduleRefresh(refreshInterval * 1000, refreshInterval * 1000);
                }
            }
        });
    }

    /**
     * When active, the waiting timer is canceled before an immediate request so two cycles do not
     * overlap. When inactive, the request waits for the next start.
     */
    public void refreshIfActive() {
        if (!active) {
            pendingRequest = true;
        } else {
            cancelRefresh();
            requestRedPointInfo();
        }
    }

    /**
     * Reads back a record stored by saveRecord under the given key.
     */
    public RedPointRecord getRedPointRecord(String group) {
        return loadFromCache(group, RedPointRecord.class);
    }

    @Override
    public void onClick(final View v) {
        // Opens the detail URL of the latest headline, which may be the cached one loaded in the
        // constructor.
        if (v.getId() == R.id.hlLayout && headlines != null) {
            AppUrlUtils.routeAndOpen(v.getContext(), headlines.detailUrl);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Application-wide callback, so any activity other than home is ignored.
        if (!HomeIntentUtils.isHomeActivity(activity)) {
            return;
        }
        active = true;
        // Parked data is rendered before any request so it appears at once.
        if (pendingRender) {
            applyRedPointInfo();
        }
        // A deferred request takes priority, and its onStatusCode schedules the timer, so nothing
        // is scheduled here.
        if (pendingRequest) {
            requestRedPointInfo();
            return;
        }
        if (redPointInfo != null) {
            refreshInterval = redPointInfo.getNextInterval();
        }
        long interval = refreshInterval * 1000;
        // The wait is the interval minus the time since the last response. With a 60 s interval
        // and a response 20 s ago, the first tick comes after 40000 ms and then every 60000 ms. A
        // response 90 s ago gives a negative delay and an immediate request.
        long delay = interval - (DateUtils.now() - lastRequestTime);
        if (delay <= 0) {
            // 距离上次请求已超过轮询间隔,立即请求
            requestRedPointInfo();
            return;
        }
        // The delay is capped at one interval, which covers a lastRequestTime at or after the
        // current time.
        scheduleRefresh(delay >= interval ? interval : delay, interval);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!HomeIntentUtils.isHomeActivity(activity)) {
            return;
        }
        // Polling stops in the background. Responses still in flight are parked by onSuccess
        // instead of rendered.
        active = false;
        cancelRefresh();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Renders the stored response in order: headline, account tab badge, chat group points, then
     * chat tab selection. pendingRender is cleared only when there is data to render.
     */
    public void applyRedPointInfo() {
        if (redPointInfo != null) {
            pendingRender = false;
            showHeadlines(redPointInfo.headlines);
            if (redPointInfo.getNoticeList() != null) {
                NoticeListBean.MessageBean messageBean = redPointInfo.getNoticeList().getMessage();
                if (messageBean != null) {
                    NoticeListBean.MessageBean.AccountTabDotBean accountTabDotBean = messageBean.getAccountTabDot();

                    if (accountTabDotBean != null) {
                        // The recorded ids are matched with contains, so the badge shows only when
                        // this message id is not found as a substring of the ids saved by earlier
                        // clicks.
                        String lastMsgIdStr = RedPointRecord.getLastMsgIds("accountTabDot");
                        //判断是否显示"我的"个人中心
                        if (TextUtils.isEmpty(lastMsgIdStr) || !lastMsgIdStr.contains(accountTabDotBean.getMsgId())) {
                            accountTabMsgId = accountTabDotBean.getMsgId();
                            //获取Tab视图
                            BadgeTabView tabView = TabsPresenter.findTabByName("account");
                            // TabsPresenter's tabsBean and its data must be non-null here.
                            List<TabsBean.Tab> tabList = TabsPresenter.getInstance().tabsBean.data.tabs;
                            TabsBean.Tab tab = null;
                            boolean show = false;
                            if (tabList != null && !tabList.isEmpty()) {
                                for (TabsBean.Tab item : tabList) {
                                    if (item == null || !"account".equals(item.name)) {
                                        continue;
                                    }
                                    tab = item;
                                    // The account tab is marked to show when its type is 0, when
                                    // it was clicked and hides on click, or when its badge view
                                    // exists but is not visible. If several entries are named
                                    // "account", the last one ends up in tab.
                                    if (item.type == 0 || (item.isClicked && item.hideOnClicked()) || (tabView != null && tabView.getBadgeView() != null && tabView.getBadgeView().getVisibility() != View.VISIBLE)) {
                                        item.needShow = true;
                                        show = true;
                                    } else {
                                        item.needShow = false;
                                    }
                                }
                            }

                            if (tabView != null && show) {
                                // The account dot fields are copied into a TabBean so
                                // applyTabBadge can treat it like any tab message.
                                TabBean tabBean = new TabBean();
                                tabBean.setMsgId(accountTabDotBean.getMsgId());
                                tabBean.setStatus(accountTabDotBean.getStatus());
                                tabBean.setTabId(accountTabDotBean.getTabId());
                                tabBean.setText(accountTabDotBean.getText());
                                tabBean.setType(accountTabDotBean.getType());
                                tabBean.setUniqueId(accountTabDotBean.getUniqueId());
                                tabBean.setValue(accountTabDotBean.getValue());
                                applyTabBadge(tabView, tabBean, tab);
                            }
                        }
                    }
                }
                applyChatGroupRedPoints();
                dispatchChatSelectStatus();
            }
        }
    }

    public final void applyTabBadge(BadgeTabView tabView, TabBean tabBean, TabsBean.Tab tab) {
        String tabId = TabsPresenter.getTabName(tabView);
        // Acts only when the view's tab name equals the message's tab id. Status 1 shows the text,
        // or a plain dot when the text is empty, and only if needShow is set. Status 0 hides the
        // badge and clears needShow. Any other status does nothing.
        if (TextUtils.equals(tabId, tabBean.getTabId())) {
            switch (tabBean.getStatus()) {
                case 1:
                    if (tab.needShow) {
                        String text = tabBean.getText();
                        if (!TextUtils.isEmpty(text)) {
                            tabView.showText(text);
                        } else {
                            tabView.showDot();
                        }
                    }
                    break;
                case 0:
                    tab.needShow = false;
                    tabView.hideBadge();
                    break;
            }
        }
    }

    public final void scheduleRefresh(long delay, long interval) {
        // Each tick of the schedule calls requestRedPointInfo, so each tick sends one request.
        if (timeHandler == null) {
            timeHandler = new TimeHandler();
        }
        timeHandler.schedule(this::requestRedPointInfo, delay, interval);
    }

    public final void cancelRefresh() {
        if (timeHandler != null) {
            timeHandler.cancel();
        }
    }

    public final void showHeadlines(HeadlinesBean headlines) {
        // A null headline leaves the current banner untouched.
        if (headlines == null) {
            return;
        }
        this.headlines = headlines;
        //每次返回HL都把上次出现时间更新为当前时间
        headlines.lastShownTime = DateUtils.now();
        saveRecord("promotionHeadline", headlines);
        // A ViewStub inflates only once, so the inflated view and its children are kept in fields
        // for later headlines.
        if (headlinesView == null) {
            ViewStub viewStub = homeActivity.findViewById(R.id.hlLayout);
            headlinesView = viewStub.inflate();
            headlinesView.setOnClickListener(this);
            titleTv = headlinesView.findViewById(R.id.hlTitleTv);
            contentTv = headlinesView.findViewById(R.id.hlContentTv);
            labelIv = headlinesView.findViewById(R.id.hlLabelIv);
        }
        headlinesView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(headlines.title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(headlines.title);
        }
        if (TextUtils.isEmpty(headlines.content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(headlines.content);
        }
        // The label image is hidden on load failure and shown on success. Returning false leaves
        // the normal handling of the target to Glide.
        ImageLoader.loadForContext(homeActivity, headlines.icon)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        labelIv.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        labelIv.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(labelIv);
        long duration = headlines.getDuration();
        // The banner slides from 57 dp above the top to 10 dp below the notch while fading in over
        // 250 ms.
        int invisiblePosY = -SizeUtils.dp2px(57.0F);
        int visiblePosY = NotchHelper.getNotchHeight(homeActivity) + SizeUtils.dp2px(10.0F);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(250);
        set.playTogether(ObjectAnimator.ofFloat(headlinesView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(headlinesView, "translationY", invisiblePosY, visiblePosY));
        set.start();
        // A duration of 0 or less keeps the banner on screen. Otherwise hiding starts after the
        // duration plus the 250 ms entry animation, so 3000 gives 3250 ms.
        if (duration > 0) {
            headlinesView.postDelayed(() -> hideHeadlines(set, 250, visiblePosY, invisiblePosY), duration + 250);
        }
    }

    public final void hideHeadlines(AnimatorSet set, long duration, int visiblePosY, int invisiblePosY) {
        // From API 26 the entry set is reversed; earlier versions build a mirror set with the
        // swapped start and end values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            set.reverse();
        } else {
            AnimatorSet AnimatorSet = new AnimatorSet();
            AnimatorSet.setDuration(duration);
            AnimatorSet.playTogether(ObjectAnimator.ofFloat(headlinesView, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(headlinesView, "translationY", visiblePosY, invisiblePosY));
            AnimatorSet.start();
        }
    }

    public final void applyChatGroupRedPoints() {
        // Called only from applyRedPointInfo, after the notice list was checked for null.
        NoticeListBean.MessageBean messageBean = redPointInfo.getNoticeList().getMessage();
        if (messageBean == null) {
            return;
        }
        ChatGroupDotBean chatGroupDotBean = messageBean.getChatGroupDot();
        if (chatGroupDotBean != null) {
            String groupDotMsgIds = RedPointRecord.getLastMsgIds("chatGroupDot");
            // Uses the same seen-id check as the account tab. The listener is told only for a new
            // id, and that id is kept for recordChatGroupClick.
            if (TextUtils.isEmpty(groupDotMsgIds) || !groupDotMsgIds.contains(chatGroupDotBean.getMsgId())) {
                chatGroupMsgId = chatGroupDotBean.getMsgId();
                if (chatRedPointListener != null) {
                    chatRedPointListener.onChatGroupDotUpdated(chatGroupDotBean);
                }
            }
        }
        ChatGroupBubbleBean chatGroupBubbleBean = messageBean.getChatBubble();
        if (chatGroupBubbleBean != null) {
            String bubbleMsgIds = RedPointRecord.getLastMsgIds("chatGroupBubble");
            // A bubble that was already clicked ends the method; it is the last step, so nothing
            // else is skipped.
            if (!TextUtils.isEmpty(bubbleMsgIds) && bubbleMsgIds.contains(chatGroupBubbleBean.getMsgId())) {
                return;
            }
            chatBubbleMsgId = chatGroupBubbleBean.getMsgId();
            if (chatRedPointListener != null) {
                chatRedPointListener.onChatBubbleUpdated(chatGroupBubbleBean);
            }
        }
    }

    /**
     * IM消息Tab选中类型状态(聊天发现/群聊/问答),仅首次启动时处理
     * 状态为1时通知选中
     */
    public final void dispatchChatSelectStatus() {
        // firstLaunch is cleared after the first call whatever the data holds, so later responses
        // never trigger a selection.
        if (firstLaunch) {
            NoticeListBean.TabSwitchBean tabSwitchBean = redPointInfo.getNoticeList().getTabSwitchBean();
            if (tabSwitchBean != null) {
                NoticeListBean.TabSwitchBean.ChatDiscoverSelectBean chatDiscoverSelect = tabSwitchBean.getChatDiscoverSelect();
                NoticeListBean.TabSwitchBean.ChatGroupSelectBean chatGroupSelect = tabSwitchBean.getChatGroupSelect();
                NoticeListBean.TabSwitchBean.ChatQuestSelectBean chatQuestSelect = tabSwitchBean.getChatQuestSelect();

                // Later non-null beans overwrite earlier ones, so quest wins over group and group
                // over discover. For example, discover at status 1 with group at status 0 gives no
                // selection.
                int status = 0;
                String uniqueId = "";
                if (chatDiscoverSelect != null) {
                    uniqueId = chatDiscoverSelect.getUniqueId();
                    status = chatDiscoverSelect.getStatus();
                    chatSelectMsgId = chatDiscoverSelect.getMsgId();
                }

                if (chatGroupSelect != null) {
                    uniqueId = chatGroupSelect.getUniqueId();
                    status = chatGroupSelect.getStatus();
                    chatSelectMsgId = chatGroupSelect.getMsgId();
                }

                if (chatQuestSelect != null) {
                    uniqueId = chatQuestSelect.getUniqueId();
                    status = chatQuestSelect.getStatus();
                    chatSelectMsgId = chatQuestSelect.getMsgId();
                }

                if (status == 1) {
                    if (chatRedPointListener != null) {
                        chatRedPointListener.onChatSelected(uniqueId);
                    }
                }
            }
        }
        firstLaunch = false;
    }

    /**
     * A click is recorded only when a badge is shown and a message id is known. The id joins the
     * seen list, and a record with the click time is saved.
     */
    public void recordTabClick(BadgeTabView tabView) {
        String tabId = TabsPresenter.getTabName(tabView);
        if ("chat".equals(tabId)) {
            if (!TextUtils.isEmpty(chatTabMsgId) && tabView.isBadgeShown()) {
                RedPointRecord.saveLastMsgIds("chatTabDot", chatTabMsgId);
                // 保存最后点击状态
                RedPointRecord record = new RedPointRecord();
                record.setClickTime(DateUtils.now());
                record.setMsgId(chatTabMsgId);
                record.setUniqueId("chatTabDot");
                saveRecord("chatTabDot", record);
            }
        } else if ("account".equals(tabId)) {
            if (!TextUtils.isEmpty(accountTabMsgId) && tabView.isBadgeShown()) {
                RedPointRecord.saveLastMsgIds("accountTabDot", accountTabMsgId);
                // 保存最后点击状态
                RedPointRecord record = new RedPointRecord();
                record.setClickTime(DateUtils.now());
                record.setMsgId(accountTabMsgId);
                record.setUniqueId("accountTabDot");
                saveRecord("accountTabDot", record);
            }
        }
    }

    public void recordChatGroupClick(String uniqueId) {
        // A switch on a null String throws NullPointerException; ids other than these two do
        // nothing.
        switch (uniqueId) {
            case "chatGroupDot":
                if (!TextUtils.isEmpty(chatGroupMsgId)) {
                    RedPointRecord.saveLastMsgIds("chatGroupDot", chatGroupMsgId);
                    RedPointRecord record = new RedPointRecord();
                    record.setClickTime(DateUtils.now());
                    record.setMsgId(chatGroupMsgId);
                    record.setUniqueId(uniqueId);
                    saveRecord("chatGroupDot", record);
                }
                break;
            case "chatGroupBubble":
                if (!TextUtils.isEmpty(chatBubbleMsgId)) {
                    RedPointRecord.saveLastMsgIds("chatGroupBubble", chatBubbleMsgId);
                    RedPointRecord record = new RedPointRecord();
                    record.setClickTime(DateUtils.now());
                    record.setMsgId(chatBubbleMsgId);
                    record.setUniqueId(uniqueId);
                    saveRecord("chatGroupBubble", record);
                }
                break;
        }
    }

    public void recordChatTabSelect(int type) {
        String uniqueId;
        // The tab index maps to an id, and any value other than 1 or 2 falls back to chatDiscover.
        // chatSelectMsgId is null if no selection bean was seen.
        switch (type) {
            case 0:
                uniqueId = "chatDiscover";
                break;
            case 1:
                uniqueId = "chatGroup";
                break;
            case 2:
                uniqueId = "chatQuest";
                break;
            default:
                uniqueId = "chatDiscover";
        }
        RedPointRecord record = new RedPointRecord();
        record.setClickTime(DateUtils.now());
        record.setUniqueId(uniqueId);
        record.setMsgId(chatSelectMsgId);
        saveRecord("ChatTabsSelect", record);
    }

    public final <T> void saveRecord(String key, T record) {
        // Stored as JSON under the namespaced key; loadFromCache reads the same key back.
        SPUtils.putString(SP_NAMESPACE + "_" + key, GsonUtils.toJson(record));
    }

    public <T> T loadFromCache(String key, Type type) {
        String v = SPUtils.getString(SP_NAMESPACE + "_" + key, "");
        return GsonUtils.fromJson(v, type);
    }

    /**
     * Callbacks fired from applyChatGroupRedPoints and dispatchChatSelectStatus. Setting a
     * listener is optional, since every call checks for null first.
     */
    public interface IChatRedPoint {
        void onChatGroupDotUpdated(ChatGroupDotBean chatGroupDotBean);

        void onChatBubbleUpdated(ChatGroupBubbleBean chatGroupBubbleBean);

        void onChatSelected(String selectType);
    }
}
