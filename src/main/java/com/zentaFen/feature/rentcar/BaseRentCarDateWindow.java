/*
 * Shows a full-screen popup where the user reviews rent-car pickup and return dates, cities and
 * landmarks, then checks and submits a search. The constructor builds the popup from the subclass
 * layout, binds views and wires RentCarDateHandler in initViews, then subscribes to the
 * activity-scoped SearchCarViewModel, whose type-2 actions replace currentInfo. showAtView places
 * the panel under an anchor and pushes currentInfo into the date handler. The search click checks
 * limits per rental style, may open a calendar activity instead, and otherwise submits through the
 * view model. Every dismissal runs onPopupDismissed, which undoes the EventBus and LiveData
 * subscriptions made in the constructor and resets the handler.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAClickEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseCalendarActivity;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.crc.CrcLocalStorage;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.zentaFen.feature.homenative.crc.calendar.CrcCalendarActivity;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.homenative.foreign.calendar.ForeignRentCarCalendarActivity;
import com.zentaFen.feature.homenative.utils.FeedUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.AutoShrinkTextView;
import com.zentaFen.view.SlideButton;
import com.zentaFen.view.popup.CustomPopWindow;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租车日期窗口基类
 * <p>
 * 封装租车日期选择浮窗的公共逻辑，
 * 包括日期/时间选择处理、城市/地标信息展示、搜索按钮状态管理等。
 * 子类通过实现 {@link #getLayoutId()} 提供各自的布局。
 */
public abstract class BaseRentCarDateWindow implements View.OnClickListener, RentCarDateHandler.Callback {

    /**
     * 浮窗中日期与时间的格式化模式
     */
    public static final String DATE_TIME_PATTERN = "yyyy年M月d日 EEE HH:mm";

    /**
     * 上下文引用
     */
    public Context context;

    /**
     * 日期/时间处理器，封装日期时间选择逻辑
     */
    public final RentCarDateHandler dateHandler;

    /**
     * 租车信息视图模型，用于读写当前租车信息及搜索状态
     */
    public SearchCarViewModel searchCarViewModel;

    /**
     * 视图模型中的租车信息数据变化监听器
     */
    public ActionObserver actionObserver;

    /**
     * 浮窗
     */
    public CustomPopWindow popWindow;

    /**
     * 窗口内部根约束布局
     */
    public ConstraintLayout rootLayout;


    /**
     * 国内租车：重置取车时间后，用于推算还车时间的时长（毫秒）
     */
    public long minDurationMillis;

    /**
     * 国际租车：重置取车时间后，用于推算还车时间的时长（毫秒）
     */
    public long pickupOffset;


    /**
     * 取车日期类型标题文本视图
     */
    public TextView pickupDateTitleTv;
    /**
     * 取车城市文本视图
     */
    public AutoShrinkTextView pickupCityTv;
    /**
     * 取车城市箭头图标
     */
    public ImageView pickupCityArrow;
    /**
     * 取车地标文本视图
     */
    public AutoShrinkTextView pickupLandmarkTv;
    /**
     * 取车地标箭头图标
     */
    public ImageView pickupLandmarkArrow;
    /**
     * 还车日期类型标题文本视图
     */
    public TextView returnDateTitleTv;
    /**
     * 滑动切换按钮
     */
    public SlideButton slideButton;

    // 城市/地标信息视图
    /**
     * 还车城市文本视图
     */
    public AutoShrinkTextView returnCityTv;
    /**
     * 还车城市箭头图标
     */
    public ImageView returnCityArrow;
    /**
     * 还车地标文本视图
     */
    public AutoShrinkTextView returnLandmarkTv;
    /**
     * 还车地标箭头图标
     */
    public ImageView returnLandmarkArrow;
    /**
     * 还车信息行容器
     */
    public ConstraintLayout returnLayout;
    /**
     * 分割线
     */
    public View dividerLine;

    // 日期/时间视图
    /**
     * 取车日期显示文本
     */
    public TextView pickupDateTv;
    /**
     * 取车时间显示文本
     */
    public TextView pickupTimeTv;
    /**
     * 还车日期显示文本
     */
    public TextView returnDateTv;
    /**
     * 还车时间显示文本
     */
    public TextView returnTimeTv;
    /**
     * 租期天数显示文本
     */
    public TextView dayCountTv;
    /**
     * 取车文本视图
     */
    public TextView pickupTv;
    /**
     * 搜索按钮
     */
    public TextView searchTv;


    /**
     * getLayoutId is called here, before any subclass field initializers have run, so subclass
     * implementations must return a constant and not read their own instance fields. The context
     * must be a FragmentActivity, because initViewModel casts it to one.
     */
    public BaseRentCarDateWindow(Context context) {
        this.context = context;
        this.dateHandler = new RentCarDateHandler(context);
        // The handler reports date and time changes back through onTimeChanged, which subclasses
        // can override.
        this.dateHandler.setCallback(this);
        CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(context);
        builder.setView(getLayoutId());
        // The popup covers the whole window. With outside touches off, taps on the empty area land
        // on rootCl, and onClick treats them as a cancel.
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        builder.setOutsideTouchable(false);

        // The popup must exist before initViews, which looks up views under rootLayout and
        // attaches the dismiss listener to the popup.
        popWindow = builder.create();
        View contentView = popWindow.getPopupWindow().getContentView();
        // Every subclass layout must contain rootCl: all view lookups go through it, and onClick
        // treats a tap on it as a cancel.
        rootLayout = contentView.findViewById(R.id.rootCl);

        // Views are bound before the observer is added, because LiveData can deliver its latest
        // value as soon as observe is called, and bindRentCarInfo then looks up searchTv.
        initViews();
        initViewModel();
    }

    /**
     * 返回当前窗口使用的布局资源 ID。
     * 子类必须实现此方法，提供各自的布局。
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 关闭浮窗
     *
     * @param canceled true 表示正常关闭或搜索提交，false 表示主动取消并广播取消事件
     */
    public void dismissPopup(boolean canceled) {
        if (popWindow != null) {
            // With canceled false, a RentCarInfo carrying "cancel" is posted before the popup
            // closes. popWindow.dismiss then triggers onPopupDismissed through the listener set in
            // initViews.
            if (!canceled) {
                EventBus.getDefault().post(new RentCarInfo("cancel"));
            }
            popWindow.dismiss();
        }
    }

    /**
     * 在窗口内部根布局中查找子 View
     */
    public <T extends View> T findChildView(int id) {
        // This only works once the constructor has assigned rootLayout, so it must not be called
        // from field initializers.
        return rootLayout.findViewById(id);
    }

    /**
     * 根据城市/地标文字的行数调整箭头位置
     */
    public void layoutLandmarkRow(boolean pickupSide) {
        if (pickupSide) {
            alignArrowToText(pickupCityTv, pickupCityArrow);
            alignLandmarkArrow(pickupCityTv, pickupLandmarkTv, pickupLandmarkArrow);
        } else {
            alignArrowToText(returnCityTv, returnCityArrow);
            alignLandmarkArrow(returnCityTv, returnLandmarkTv, returnLandmarkArrow);
        }
    }

    /**
     * The work is posted so that getLineCount reflects the wrapped text after layout. A
     * single-line text gets the arrow centred by pinning it to both top and bottom. A wrapped text
     * pins only the top, so the arrow sits beside the first line. Clearing rightToRight leaves the
     * text's right edge as the only horizontal anchor.
     */
    public final void alignArrowToText(TextView textView, ImageView arrowView) {
        textView.post(() -> {
            ConstraintLayout.LayoutParams arrowParams = (ConstraintLayout.LayoutParams) arrowView.getLayoutParams();
            arrowParams.topToTop = textView.getId();
            arrowParams.bottomToBottom = textView.getLineCount() > 1 ? ConstraintLayout.LayoutParams.UNSET : textView.getId();
            arrowParams.leftToRight = textView.getId();
            arrowParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            arrowView.setLayoutParams(arrowParams);
        });
    }

    /**
     * The arrow follows the same rule as alignArrowToText. The landmark text is top-aligned with
     * the city when it wraps, and centred on the city when both are single-line. When the landmark
     * is one line but the city wraps, the landmark's constraints are left as they were.
     */
    public final void alignLandmarkArrow(TextView cityTv, TextView landmarkTv, ImageView arrowView) {
        landmarkTv.post(() -> {
            ConstraintLayout.LayoutParams arrowParams = (ConstraintLayout.LayoutParams) arrowView.getLayoutParams();
            arrowParams.topToTop = landmarkTv.getId();
            arrowParams.bottomToBottom = landmarkTv.getLineCount() > 1 ? ConstraintLayout.LayoutParams.UNSET : landmarkTv.getId();
            arrowView.setLayoutParams(arrowParams);

            ConstraintLayout.LayoutParams tvParams = (ConstraintLayout.LayoutParams) landmarkTv.getLayoutParams();
            if (landmarkTv.getLineCount() > 1) {
                tvParams.topToTop = cityTv.getId();
                tvParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            } else if (cityTv.getLineCount() == 1) {
                tvParams.topToTop = cityTv.getId();
                tvParams.bottomToBottom = cityTv.getId();
            }
            landmarkTv.setLayoutParams(tvParams);
        });
    }

    public final void initViewModel() {
        // The ViewModel is scoped to the activity, so this window reads and writes the same
        // currentInfo as the rest of that activity. The observer is kept in a field so
        // onPopupDismissed can remove exactly this instance.
        searchCarViewModel = ViewModelProviders.of((FragmentActivity) context).get(SearchCarViewModel.class);
        actionObserver = entity -> onViewModelAction(((ActionEntity) entity));
        searchCarViewModel.getSearchLiveData().observe((FragmentActivity) context, actionObserver);
    }

    /**
     * 查找并初始化窗口内的视图，子类可重写此方法以绑定额外视图
     */
    public void initViews() {
        // 初始化静态视图
        pickupDateTitleTv = findChildView(R.id.pickupDateTitleTv);
        pickupTv = findChildView(R.id.pickupTv);
        pickupCityTv = findChildView(R.id.pickupCityTv);
        pickupCityTv.setOnClickListener(this);
        // Starting widths of 90dp for cities and 200dp for landmarks; updateCityAndLandmark later
        // replaces the landmark widths with the measured width.
        pickupCityTv.setViewWidth(SizeUtils.dp2px(90.0F));
        pickupCityArrow = findChildView(R.id.pickupCityArrow);
        pickupCityArrow.setOnClickListener(this);
        pickupLandmarkTv = findChildView(R.id.pickupLandmarkTv);
        pickupLandmarkTv.setOnClickListener(this);
        pickupLandmarkTv.setViewWidth(SizeUtils.dp2px(200.0F));
        pickupLandmarkArrow = findChildView(R.id.pickupLandmarkArrow);
        pickupLandmarkArrow.setOnClickListener(this);
        returnDateTitleTv = findChildView(R.id.returnDateTitleTv);
        returnCityTv = findChildView(R.id.returnCityTv);
        returnCityTv.setOnClickListener(this);
        returnCityTv.setViewWidth(SizeUtils.dp2px(90.0F));
        returnCityArrow = findChildView(R.id.returnCityArrow);
        returnCityArrow.setOnClickListener(this);
        returnLandmarkTv = findChildView(R.id.returnLandmarkTv);
        returnLandmarkTv.setOnClickListener(this);
        returnLandmarkTv.setViewWidth(SizeUtils.dp2px(200.0F));
        returnLandmarkArrow = findChildView(R.id.returnLandmarkArrow);
        returnLandmarkArrow.setOnClickListener(this);
        returnLayout = findChildView(R.id.returnCl);
        dividerLine = findChildView(R.id.line1);
        slideButton = findChildView(R.id.slideButton);
        pickupDateTv = findChildView(R.id.pickupDateTv);
        pickupTimeTv = findChildView(R.id.pickupTimeTv);
        returnDateTv = findChildView(R.id.returnDateTv);
        returnTimeTv = findChildView(R.id.returnTimeTv);
        dayCountTv = findChildView(R.id.dayCountTv);
        TextView dayCountDescTv = findChildView(R.id.dayCountDescTv);

        // 配置日期处理器
        dateHandler.setTextViews(pickupDateTv, pickupTimeTv, returnDateTv, returnTimeTv, dayCountTv, dayCountDescTv);
        dateHandler.setDateTimeFormat(DATE_TIME_PATTERN);
        dateHandler.setDefaultHours(16, 15);

        // 配置点击事件
        rootLayout.setOnClickListener(this);
        ConstraintLayout clContent = rootLayout;
        // Each direct child also gets a listener, which makes it clickable. Taps on a child are
        // therefore consumed instead of falling through to rootCl and closing the popup. The base
        // onClick does nothing for ids other than outV, rootCl and searchTv.
        for (int i = 0; i < clContent.getChildCount(); i++) {
            View view = clContent.getChildAt(i);
            view.setOnClickListener(this);
        }

        // 注册事件和窗口关闭监听
        EventBus.getDefault().register(this);
        popWindow.getPopupWindow().setOnDismissListener(this::onPopupDismissed);
    }

    /**
     * 判断当前搜索来源是否为 RN
     */
    public boolean isRnSource() {
        // A null view model or null currentInfo counts as not "rn".
        RentCarInfo info = searchCarViewModel == null ? null : searchCarViewModel.currentInfo;
        return info != null && "rn".equals(info.anchorTag);
    }

    /**
     * 判断当前窗口是否正在显示
     */
    public boolean isPopupShowing() {
        return this.popWindow != null && this.popWindow.getPopupWindow() != null && this.popWindow.getPopupWindow().isShowing();
    }

    /**
     * 点击处理：点击外部区域关闭浮窗，点击搜索按钮校验并提交搜索
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Outside taps are treated as a user cancel, so the "cancel" event is broadcast.
        if (id == R.id.outV || id == R.id.rootCl) {
            dismissPopup(false);
        } else if (id == R.id.searchTv) {
            // While the date handler is locked, the search tap is ignored silently, with no toast.
            if (!dateHandler.isUnlocked()) {
                return;
            }
            RentCarInfo curInfo = searchCarViewModel.currentInfo;
            int pickUpMaxSelectedSpace = NumberUtils.parseInt(curInfo.pickUpMaxSelectedSpace);
            // A limit of zero or less turns this check off. For example, with a limit of "30", a
            // daysBetween result of 31 shows the toast and stops the search.
            if (pickUpMaxSelectedSpace > 0) {
                int days = DateUtils.daysBetween(curInfo.pickUpMinMillis, curInfo.pickUpMillis);
                if (days > pickUpMaxSelectedSpace) {
                    ToastUtils.showLongFormatRes(R.string.calendar_car_confirm_marked_words_pickUpMaxSelectedSpace, String.valueOf(pickUpMaxSelectedSpace));
                    return;
                }
            }
            int pickUpAndDropOffMaxDays = NumberUtils.parseInt(curInfo.pickUpAndDropOffMaxDays);
            // The total rental length is checked against its own maximum. The same message
            // resource is used, filled with this limit.
            if (pickUpAndDropOffMaxDays > 0 && DateUtils.dayCountBetween(curInfo.pickUpMillis, curInfo.dropOffMillis) > pickUpAndDropOffMaxDays) {
                ToastUtils.showLongFormatRes(R.string.calendar_car_confirm_marked_words_pickUpMaxSelectedSpace, String.valueOf(pickUpAndDropOffMaxDays));
                return;
            }
            if (curInfo.isCarStyle() || curInfo.isMotorStyle()) {
                // Car and motor rentals need at least 30 minutes, which is 1,800,000 ms. A 10:00
                // pickup with a 10:20 return gives 1,200,000 ms and is rejected.
                if (curInfo.dropOffMillis - curInfo.pickUpMillis < 30 * 60000) {
                    ToastUtils.showLongFormatRes(R.string.calendar_car_confirm_marked_words, String.valueOf(30));
                    return;
                }

                FrcLocalStorage ls = ZZCLocalStorage.getInstance().getForeignStorage();
                // A pickup earlier than the foreign storage's time for the rental's timezone does
                // not submit. The foreign calendar opens instead, so the user can pick a valid
                // time.
                if ((curInfo.getPickUpMillis() < ls.toTimeMillis(curInfo.timezone))) {
                    openForeignCalendar(false, "window_search");
                    return;
                }
                // Rent times are saved only for the car style; motor searches skip this.
                if (curInfo.isCarStyle()) {
                    searchCarViewModel.saveRentTimes(curInfo.pickUpMillis, curInfo.dropOffMillis);
                }
                if (shouldTrackSearch()) {
                    IntCarListTracker.trackClick(v, "app顶部搜索框-重新搜索");
                }
                // The tracking payload takes the day count as currently shown in dayCountTv. A
                // JSONException is caught here, so a tracking failure never blocks the search
                // below.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("extp_pickup_city_code", curInfo.pickUpCityId);
                    jsonObject.put("extp_pickup_city_name", curInfo.pickUpCityName);
                    jsonObject.put("extp_pickup_date", curInfo.from_date_0 + " " + curInfo.from_date_1);
                    jsonObject.put("extp_pickup_landmark_id", curInfo.pickUpLandmarkId);
                    jsonObject.put("extp_pickup_landmark_name", curInfo.pickUpLandmarkName);
                    jsonObject.put("extp_pickup_lat", curInfo.pickUpLandmarkLat);
                    jsonObject.put("extp_pickup_lng", curInfo.pickUpLandmarkLng);
                    jsonObject.put("extp_days", dayCountTv.getText().toString());
                    jsonObject.put("extp_dropoff_city_code", curInfo.dropOffCityId);
                    jsonObject.put("extp_dropoff_city_name", curInfo.dropOffCityName);
                    jsonObject.put("extp_dropoff_date", curInfo.to_date_0 + " " + curInfo.to_date_1);

                    jsonObject.put("extp_dropoff_landmark_id", curInfo.dropOffLandmarkId);
                    jsonObject.put("extp_dropoff_landmark_name", curInfo.dropOffLandmarkName);
                    jsonObject.put("extp_dropoff_lat", curInfo.dropOffLandmarkLat);
                    jsonObject.put("extp_dropoff_lng", curInfo.dropOffLandmarkLng);

                    SAClickEventBuilder sa = SATracker.click()
                            .objModule("zzc_rental")
                            .objType("carapp://native.example/rn/IntCarRental")
                            .objId("carapp://native.example/rn/IntCarRental")
                            .category("预定流程")
                            .label("修改搜索信息");
                    sa.action("重新搜索").
                            extProperties(jsonObject).
                            track(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (curInfo.isCrcStyle()) {

                // The minimum falls back to 1 hour. The multiplication uses a long literal: with
                // int arithmetic, 597 hours × 3,600,000 = 2,149,200,000 would overflow. For
                // example, "4" gives 14,400,000 ms.
                int minimumHourNum = NumberUtils.parseIntOrDefault(curInfo.pickUpAndDropOffMinHours, 1);
                /*租期需包含*小时以上*/
                if (curInfo.dropOffMillis - curInfo.pickUpMillis < minimumHourNum * 3600000L) {
                    ToastUtils.showLongFormatRes(R.string.calendar_car_confirm_marked_words_crc, String.valueOf(minimumHourNum));
                    return;
                }
                CrcLocalStorage ls = ZZCLocalStorage.getInstance().getCrcStorage();
                // As with the foreign branch, a pickup before the allowed minimum opens the
                // domestic calendar instead of searching.
                if (curInfo.getPickUpMillis() < ls.getMinAllowedTime()) {
                    openCrcCalendar(false, "CrcRentCarWindow_search");
                    return;
                }
                // Styles that are neither car, motor nor crc skip all checks above and go straight
                // to submitSearch.
                ls.saveTimes(curInfo.pickUpMillis, curInfo.dropOffMillis);
            }

            // Only a successful submit closes the popup, and it passes true so that no "cancel"
            // event is posted.
            if (searchCarViewModel.submitSearch(v)) {
                dismissPopup(true);
                // For car or hotel searches, the diff-place flag, the info and the handler's times
                // are stored in foreign storage. The same curInfo object is then posted with
                // action "search".
                if (curInfo.isCarOrHotel(false)) {
                    FrcLocalStorage ls = ZZCLocalStorage.getInstance().getForeignStorage();
                    ls.setDiffPlace(searchCarViewModel.currentInfo.diffPlace);
                    ls.applyRentCarInfo(curInfo);
                    RentCarTimeInfo timeInfo = dateHandler.timeInfo;
                    if (timeInfo != null) {
                        ls.setPickUpTimeMillis(timeInfo.pickUpMillis);
                        ls.setReturnTimeMillis(dateHandler.timeInfo.dropOffMillis);
                    }
                    curInfo.action = "search";
                    EventBus.getDefault().post(curInfo);
                }

            }
        }
    }

    /**
     * 处理租车搜索事件：收到类型为 2 的事件后关闭浮窗
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchCarEvent(RentCarInfo.Event event) {
        // Runs on the main thread. Action 2 closes the popup as a cancel, which also posts the
        // "cancel" event.
        if (event.action == 2) {
            dismissPopup(false);
        }
    }

    /**
     * This is the dismiss listener, so it runs on every close path: outside tap, search, bus event
     * or an external dismiss.
     */
    public void onPopupDismissed() {
        EventBus.getDefault().unregister(this);
        if (actionObserver != null) {
            searchCarViewModel.getSearchLiveData().removeObserver(actionObserver);
        }
        this.dateHandler.reset();
    }

    /**
     * 处理 ViewModel 中搜索相关事件的分发：仅响应类型 2 并使用新信息重新绑定。
     */
    public final void onViewModelAction(final ActionEntity entity) {
        if (entity == null) {
            return;
        }
        // Every type other than 2 is ignored.
        switch (entity.type) {
            case 2:
                bindRentCarInfo((RentCarInfo) entity.value);
                break;
        }
    }

    /**
     * 将租车信息设置到搜索视图模型，并按租车类型更新搜索按钮
     */
    public void bindRentCarInfo(RentCarInfo rentCarInfo) {
        // The view model keeps the very object passed in, so later edits by the handler or onClick
        // change the caller's instance.
        searchCarViewModel.currentInfo = rentCarInfo;
        // searchTv is looked up here rather than in initViews, so it stays null until the first
        // bind. Only the hotel style restyles it; other styles keep whatever the layout or an
        // earlier bind set.
        searchTv = findChildView(R.id.searchTv);
        if (searchCarViewModel.currentInfo.isHotelStyle()) {
            searchTv.setBackgroundResource(R.drawable.selector_bg_hotel_btn_confirm);
            searchTv.setText(R.string.car_search);
        }
    }

    public OnActionListener onActionListener;

    /**
     * 触发操作通知给外部监听器
     */
    public void notifyAction(String action) {
        if (onActionListener != null) {
            // currentInfo's action is overwritten in place, and the same object is handed to the
            // listener. With no listener set, the action is left unchanged.
            RentCarInfo info = searchCarViewModel.currentInfo;
            info.action = action;
            onActionListener.onActionSelected(info);
        }
    }

    /**
     * 设置操作回调监听器
     */
    public void setOnActionListener(OnActionListener listener) {
        onActionListener = listener;
    }

    /**
     * 根据租车类型和来源判断是否上报埋点
     */
    public boolean shouldTrackSearch() {
        RentCarTimeInfo info = searchCarViewModel == null ? null : searchCarViewModel.currentInfo;
        // currentInfo is assigned to a RentCarTimeInfo variable, so RentCarInfo must be a subtype
        // of it; a missing view model counts as not a car style.
        return IntCarListTracker.canExpose(info != null && info.isCarStyle(), isRnSource());
    }

    /**
     * 操作回调监听器
     */
    public interface OnActionListener {
        /**
         * 操作被选中时回调
         *
         * @param rentCarInfo 当前租车信息
         */
        void onActionSelected(RentCarInfo rentCarInfo);
    }

    /**
     * 将窗口以下拉菜单形式展示在指定锚点视图下方
     */
    public void showAtView(View anchor) {
        if (anchor == null) {
            return;
        }
        // Negative layout heights (MATCH_PARENT or WRAP_CONTENT) and zero fall back to the
        // laid-out bottom. For example, with top 100 and declared height 150, y is 250.
        int height = anchor.getLayoutParams().height;
        int y;
        if (height <= 0) {
            y = anchor.getBottom();
        } else {
            y = anchor.getTop() + height;
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int windowTop = location[1];
        int topInsets = SystemBarInsetsUtils.getStatusBarInset(anchor);

        // 锚点位于状态栏区域内时，减去状态栏高度
        if (windowTop < topInsets) {
            y -= topInsets;
        }

        // The popup fills the window, so a top padding of y makes the visible panel start just
        // under the anchor.
        rootLayout.setPadding(0, y, 0, 0);

        popWindow.showAsDropDown(anchor);

        // The handler is refreshed after showing, so each show reflects the current currentInfo.
        refreshDateHandler(searchCarViewModel.currentInfo);
    }

    /**
     * 打开国内租车日历选择页，将当前租车信息和时间限制传递给日历页面
     */
    public void openCrcCalendar(boolean isPickUp, String dropDescription) {
        CrcLocalStorage ls = ZZCLocalStorage.getInstance().getCrcStorage();
        PickDropCalendarBean bean = new PickDropCalendarBean();
        // 取车时间早于允许的最早时间时，重置为默认取车时间
        if (searchCarViewModel.currentInfo.getPickUpMillis() < ls.getMinAllowedTime()) {
            searchCarViewModel.currentInfo.pickUpMillis = ls.getDefaultTime(false);
            searchCarViewModel.currentInfo.dropOffMillis = searchCarViewModel.currentInfo.pickUpMillis + minDurationMillis;
            bean.setPickUpDescription(context.getString(R.string.app_home_search_message_desc));
        }

        bean.setStartTime(searchCarViewModel.currentInfo.getPickUpMillis());
        bean.setEndTime(searchCarViewModel.currentInfo.getDropOffMillis());
        bean.setStartDisplayTime(ls.getMinAllowedTime());
        bean.setEndDisplayTime(ls.getMaxDropTime());
        bean.setPickUpOffset(ls.getPickUpMaxSpace());
        bean.setDuration(ls.getMaxDays());
        bean.setReturnOffset(ls.getMinHours());
        CrcHeadersBean crcHeadersBean = ls.headers;
        if (crcHeadersBean != null) {
            bean.setLabel(crcHeadersBean.landmarkPrompt);
        }
        // Index 2 is used for pickup and index 0 otherwise, so the returned array must have at
        // least three entries when isPickUp is true.
        String[] lastParams = FeedUtils.getLastSearchParams("domestic_car_rental");
        bean.setZipCode(isPickUp ? lastParams[2] : lastParams[0]);
        bean.setDropDescription(dropDescription);
        FragmentActivity act = ActivityUtils.getFragmentActivity(context);
        Intent intent = new Intent(act, CrcCalendarActivity.class);
        intent.putExtra("data", bean);
        // The time alert is passed only when it has non-empty content.
        if (crcHeadersBean != null && crcHeadersBean.timeAlert != null && !TextUtils.isEmpty(crcHeadersBean.timeAlert.content)) {
            intent.putExtra("timeAlert", crcHeadersBean.timeAlert);
        }
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.activity_open_from_bottom_to_top, R.anim.activity_keep_status);

    }

    /**
     * 打开国际租车日历选择页，将当前租车信息和时间限制传递给日历页面
     */
    public void openForeignCalendar(boolean isPickUp, String dropDescription) {
        FrcLocalStorage ls = ZZCLocalStorage.getInstance().getForeignStorage();
        RentCarTimeInfo info = searchCarViewModel.currentInfo;
        long startTime = info.pickUpMillis;
        long endTime = info.dropOffMillis;
        long startDisplayTime = info.pickUpMinMillis;
        long endDisplayTime = info.dropOffMaxMillis;

        PickDropCalendarBean bean = new PickDropCalendarBean();
        // Unlike openCrcCalendar, this only adjusts the local start and end sent to the calendar;
        // currentInfo is left untouched. The end is start plus pickupOffset.
        if (ZZCLocalStorage.getInstance().getForeignStorage().isPickUpBefore(searchCarViewModel.currentInfo.timezone)) {
            startTime = ls.computeDefaultTimeMillis(false, searchCarViewModel.currentInfo.timezone);
            endTime = startTime + pickupOffset;
            bean.setPickUpDescription(context.getString(R.string.app_home_search_message_desc));
        }
        bean.setDropDescription(dropDescription);
        bean.setEndTime(endTime);
        bean.setEndDisplayTime(endDisplayTime);
        bean.setStartTime(startTime);
        bean.setStartDisplayTime(startDisplayTime);
        String[] lastParams = FeedUtils.getLastSearchParams("foreign_car_rental");
        bean.setZipCode(isPickUp ? lastParams[2] : lastParams[0]);
        FragmentActivity act = ActivityUtils.getFragmentActivity(context);
        Intent intent = new Intent(act, ForeignRentCarCalendarActivity.class);
        // The tracking source is marked only when shouldTrackSearch allows it, which is the same
        // condition onClick uses.
        if (shouldTrackSearch()) {
            BaseCalendarActivity.markTrackingSource(intent);
        }
        intent.putExtra("data", bean);
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.activity_open_from_bottom_to_top, R.anim.activity_keep_status);
    }

    /**
     * 取车城市和取车地标更新
     */
    public void updateCityAndLandmark(RentCarInfo info) {
        // City names are set at once. Landmark updates are posted so that getWidth returns the
        // laid-out width, which replaces the initial 200dp as the shrink width.
        pickupCityTv.setText(info.pickUpCityName);
        returnCityTv.setText(info.dropOffCityName);
        pickupLandmarkTv.post(new Runnable() {
            @Override
            public void run() {
                int viewWidth = pickupLandmarkTv.getWidth();
                pickupLandmarkTv.setViewWidth(viewWidth);
                pickupLandmarkTv.setText(info.pickUpLandmarkName);
                // layoutLandmarkRow posts again, so the arrows are aligned only after the new
                // landmark text has been laid out.
                layoutLandmarkRow(true);
            }
        });
        returnLandmarkTv.post(new Runnable() {
            @Override
            public void run() {
                int viewWidth = returnLandmarkTv.getWidth();
                returnLandmarkTv.setViewWidth(viewWidth);
                returnLandmarkTv.setText(info.dropOffLandmarkName);
                layoutLandmarkRow(false);
            }
        });
    }

    /**
     * 刷新日期处理器中的时间显示
     */
    public void refreshDateHandler(RentCarInfo info) {
        // The time info must be set before update, which renders from it.
        this.dateHandler.setTimeInfo(info);
        this.dateHandler.update();
    }

    /**
     * 日期/时间变化回调，基类不做处理
     */
    @Override
    public void onTimeChanged(RentCarTimeInfo timeInfo) {
    }
}
