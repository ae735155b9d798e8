/*
 * Binds an AssistantBean to a home-feed card that shows a car, the rental place and dates, a
 * status bar, and optional tag and function lists. The bean's type string decides which of these
 * sections appear. injectViews looks up every view once, wires the click listeners and sets up the
 * two nested lists. render first hides every optional section, then turns back on only the ones
 * the type and the present fields call for, so a recycled card never keeps sections from an
 * earlier bean. For the "unpaid" type with a positive count_down, render starts a CaptChaTimer
 * that writes the remaining time into payTimeText on each tick and, on finish, publishes a refresh
 * event and releases itself; onAttached also releases any running timer, and onClick opens URLs
 * carried by the bean.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.home.index.holder.AssistantBottomItemHolder;
import com.zentaFen.feature.home.index.holder.CRCAssistantTagItemHolder;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.AssistantBean;
import com.zentaFen.tool.CaptChaTimer;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.DateUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

/**
 * 首页CRC活动布局view
 */
@HolderRes(R.layout.crc_assistant_new)
public class CRCAssistantHolder extends BaseRoundCornerHolder<AssistantBean> implements View.OnClickListener {
    /**
     * Status-bar and bottom-reminder texts; render sets their visibility again on every bind,
     * depending on the type.
     */
    public TextView stateText,payStateText,bottomText;
    public TextView pickUpText,dropOffText,aloneTitleText,titleText,allOrdersText,locationText,pickUpDateText
            ,dropOffDateText,carNameText,carSubtitleText,carPriceText,carTagText,payTimeText;
    public ImageView carImage;
    public LinearLayout stateLayout;
    public RecyclerView tagRecyclerView,bottomRecyclerView;
    public RelativeLayout carBgLayout,contentBgLayout,stateContainer;
    public ConstraintLayout orderDetailsLayout;
    /**
     * Adapters for the horizontal suggestion tags and the three-column function grid; they are
     * created once in injectViews and only get new lists from render.
     */
    public TalentSupportAdapter tagAdapter,bottomAdapter;

    public CRCAssistantHolder(View itemView) {
        super(itemView);
    }

    // 倒计时定时器
    public CaptChaTimer countDownTimer;

    /**
     * Static accessor that the timer callback uses to reach the pay-time text of the holder that
     * owns the timer.
     */
    public static TextView getPayTimeView(CRCAssistantHolder holder) {
        return holder.payTimeText;
    }

    /**
     * Static route into releaseTimer, called from the timer's onFinish callback.
     */
    public static void resetTimer(CRCAssistantHolder holder) {
        holder.releaseTimer();
    }

    /**
     * The timer and its callback are built only when no timer exists; if one already exists, this
     * call only resets its total seconds and starts it again. The callback captures this holder,
     * so its ticks go to this holder's payTimeText until releaseTimer detaches it.
     */
    private void startCountDown(long totalSeconds) {
        if (countDownTimer == null) {
            countDownTimer = new CaptChaTimer();
            countDownTimer.setCallback(new CaptChaTimer.OnCaptChaCallback() {
                @Override
                public void onTick(long seconds) {
                    TextView payTimeView = CRCAssistantHolder.getPayTimeView(CRCAssistantHolder.this);
                    // Each tick replaces the text with DateUtils.formatRemainingTime of the
                    // remaining seconds.
                    payTimeView.setText(DateUtils.formatRemainingTime(seconds));
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, a refresh event is published and the timer is then
                    // released, so the next render with a positive count_down builds a new timer
                    // and callback.
                    publish("CRCAssistantHolder_refresh");
                    CRCAssistantHolder.resetTimer(CRCAssistantHolder.this);
                }
            });
        }
        countDownTimer.setTotalSeconds(totalSeconds);
        countDownTimer.start();
    }

    @Override
    public void injectViews() {
        super.injectViews();

        // 1. 顶部所有订单（固定点击）
        allOrdersText = findView(R.id.all_orders);
        // The all-orders and order-detail listeners are set once here; onClick checks the bean's
        // URLs when tapped, so a missing URL makes the tap do nothing.
        allOrdersText.setOnClickListener(this);

        // 2. 订单详情栏（固定点击）
        orderDetailsLayout = findView(R.id.order_details);
        orderDetailsLayout.setOnClickListener(this);

        // 3. 汽车信息

        carImage = findView(R.id.iv_car);
        carNameText = findView(R.id.tv_car_name);
        carSubtitleText = findView(R.id.tv_car_subtitle);
        carPriceText = findView(R.id.tv_car_price);
        carTagText = findView(R.id.tv_car_tag);
        carBgLayout = findView(R.id.rl_iv_bg);

        // 4. 时间信息栏
        locationText = findView(R.id.tv_location);
        pickUpText = findView(R.id.tv_pick_up);
        pickUpDateText = findView(R.id.tv_date_pick_up);
        dropOffText = findView(R.id.tv_drop_off);
        dropOffDateText = findView(R.id.tv_date_drop_off);

        // 5. 状态栏
        stateContainer = findView(R.id.rl_state);
        // The state container and the content area always get listeners, even while hidden;
        // onClick decides from the current data what, if anything, opens.
        stateContainer.setOnClickListener(this);
        stateText = findView(R.id.tv_state);
        stateLayout = findView(R.id.ll_state);
        payStateText = findView(R.id.tv_pay_state);
        payTimeText = findView(R.id.tv_pay_time);

        // 6. 标题栏（条件点击）
        contentBgLayout = findView(R.id.rl_content_bg);
        contentBgLayout.setOnClickListener(this);
        aloneTitleText = findView(R.id.tv_alone_title);
        titleText = findView(R.id.tv_title);
        bottomText = findView(R.id.tv_bottom);

        tagRecyclerView = findView(R.id.rl_tag);
        // With no item animator, replacing a list through setData redraws without change
        // animations.
        tagRecyclerView.setItemAnimator(null);
        // Nested scrolling is off so these inner lists do not take scroll gestures from the feed
        // that contains the card.
        tagRecyclerView.setNestedScrollingEnabled(false);
        final LinearLayoutManager tagLayoutManager = new LinearLayoutManager(itemView.getContext());
        tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagRecyclerView.setLayoutManager(tagLayoutManager);
        tagAdapter = new TalentSupportAdapter();
        tagAdapter.registerHolder(CRCAssistantTagItemHolder.class);
        tagRecyclerView.setAdapter(tagAdapter);

        bottomRecyclerView = findView(R.id.rv_bottom);
        bottomRecyclerView.setItemAnimator(null);
        bottomRecyclerView.setNestedScrollingEnabled(false);
        // The bottom functions are laid out three per row, vertically; for example five entries
        // fill one full row and two cells of a second row.
        final GridLayoutManager bottomLayoutManager = new GridLayoutManager
                (itemView.getContext(), 3, LinearLayoutManager.VERTICAL, false);
        bottomRecyclerView.setLayoutManager(bottomLayoutManager);
        bottomAdapter = new TalentSupportAdapter();
        bottomAdapter.registerHolder(AssistantBottomItemHolder.class);
        bottomRecyclerView.setAdapter(bottomAdapter);

    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Stops and drops any countdown from an earlier binding, so its ticks and finish event no
        // longer reach this card.
        releaseTimer();
    }

    @Override
    public void render() {
        // A card without data or type is collapsed to zero height rather than hidden; the next
        // valid render sets WRAP_CONTENT back.
        if (data == null || TextUtils.isEmpty(data.type)) {
            itemView.getLayoutParams().height = 0;
            return;
        }
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 默认不显示
        bottomText.setVisibility(View.GONE);
        carBgLayout.setVisibility(View.GONE);
        stateContainer.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        stateLayout.setVisibility(View.GONE); // 支付状态
        tagRecyclerView.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        aloneTitleText.setVisibility(View.GONE);
        bottomRecyclerView.setVisibility(View.GONE); // 底部功能列表
        carSubtitleText.setVisibility(View.GONE);
        contentBgLayout.setVisibility(View.GONE);

        // 汽车图片
        Glide.with(itemView.getContext())
                .load(data.car_img)
                .apply(new RequestOptions().error(R.drawable.none_car_icon))
                .into(carImage);

        // 汽车名字
        carNameText.setText(data.car_name);

        // 价格
        if (TextUtils.isEmpty(data.price)) {
            carPriceText.setVisibility(View.GONE);
        } else {
            carPriceText.setVisibility(View.VISIBLE);
            carPriceText.setText(data.price);
        }

        // 标签文字
        if (data.badge == null || TextUtils.isEmpty(data.badge.text)) {
            carTagText.setVisibility(View.GONE);
        } else {
            carTagText.setVisibility(View.VISIBLE);
            carTagText.setText(data.badge.text);

            // 标签背景色
            if ("unpaid".equals(data.type)) {
                carTagText.setBackgroundResource(R.drawable.bg_crc_assistant_red_tag);
                carTagText.setTextColor(ContextCompat.getColor(getContext(), R.color.zzc_red_ff5424));
            } else if ("after_dropoff".equals(data.type) ||
                    "comment".equals(data.type)) {
                carTagText.setBackgroundResource(R.drawable.bg_crc_assistant_gray_tag);
                carTagText.setTextColor(ContextCompat.getColor(getContext(), R.color.zzc_gray_9ea1b0));
            } else {
                carTagText.setBackgroundResource(R.drawable.bg_crc_assistant_blue_tag);
                carTagText.setTextColor(ContextCompat.getColor(getContext(), R.color.zzc_blue_2871f7));
            }
        }

        // 非 unpaid/deposit/after_dropoff 类型显示内容区域
        if (!"unpaid".equals(data.type) &&
                !"deposit".equals(data.type) &&
                !"after_dropoff".equals(data.type)) {
            contentBgLayout.setVisibility(View.VISIBLE);
            // "comment" and "after_pickup" show the circumstances title and the suggestion tags
            // from content; other content types show only the tip line.
            if ("comment".equals(data.type) ||
                    "after_pickup".equals(data.type)) {
                aloneTitleText.setVisibility(View.GONE);
                if(data.content != null) {
                    if (TextUtils.isEmpty(data.content.circumstances)) {
                        titleText.setVisibility(View.GONE);
                    } else {
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(data.content.circumstances);
                    }
                    if (data.content.suggestions != null && data.content.suggestions.size() > 0) {
                        tagRecyclerView.setVisibility(View.VISIBLE);
                        tagAdapter.setData(data.content.suggestions);
                    } else {
                        tagRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    titleText.setVisibility(View.GONE);
                    tagRecyclerView.setVisibility(View.GONE);
                }
            } else {
                if (TextUtils.isEmpty(data.tip)) {
                    aloneTitleText.setVisibility(View.GONE);
                } else {
                    aloneTitleText.setVisibility(View.VISIBLE);
                    aloneTitleText.setText(data.tip);
                }
            }

            // range 字段显示逻辑
            if("before_dropoff".equals(data.type) ||
                    "comment".equals(data.type)) {
                if (TextUtils.isEmpty(data.range)) {
                    carSubtitleText.setVisibility(View.GONE);
                } else {
                    carSubtitleText.setVisibility(View.VISIBLE);
                    carSubtitleText.setText(data.range);
                }
            }

            // 底部功能列表显示逻辑
            if ("comment".equals(data.type)) {
                bottomRecyclerView.setVisibility(View.GONE);
            } else {
                // 根据function数据判断显示状态
                if (data.function != null && data.function.size() > 0) {
                    bottomRecyclerView.setVisibility(View.VISIBLE);
                    bottomAdapter.setData(data.function);
                } else {
                    bottomRecyclerView.setVisibility(View.GONE);
                }
            }

        } else {

            // 汽车背景
            carBgLayout.setVisibility(View.VISIBLE);

            // 状态栏
            stateContainer.setVisibility(View.VISIBLE);

            // 地点
            locationText.setText(data.location);

            pickUpDateText.setText(data.pickup_date);

            dropOffDateText.setText(data.dropoff_date);

            // With a null action, the container is visible but both the status text and the pay
            // layout stay GONE.
            if (data.action != null) { // 先获取action判断是否显示

                // 支付状态view显示逻辑
                if ("unpaid".equals(data.type)) {
                    stateLayout.setVisibility(View.VISIBLE);
                    stateText.setVisibility(View.GONE);
                    payStateText.setText(data.action.text);
                    // 接收剩余时间，启动倒计时
                    long remainingPaymentTime = NumberUtils.parseLong(data.count_down);
                    if (remainingPaymentTime > 0) {
                        startCountDown(remainingPaymentTime);
                    }
                } else {
                    stateText.setVisibility(View.VISIBLE);
                    stateLayout.setVisibility(View.GONE);
                    // 状态根据字段显示
                    stateText.setText(data.action.text);
                }

            }

            // 底部提醒显示逻辑
            if("after_dropoff".equals(data.type)){
                if(!TextUtils.isEmpty(data.attention)) {
                    bottomText.setVisibility(View.VISIBLE);
                    bottomText.setText(data.attention);
                } else {
                    bottomText.setVisibility(View.GONE);
                }
            } else {
                bottomText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The four ids here match the four listeners set in injectViews.
        final int id = v.getId();
        switch (id) {
            case R.id.all_orders:
                if(data != null && !TextUtils.isEmpty(data.all_orders)) {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), data.all_orders);
                }
                break;
            case R.id.order_details:
                if(data != null && !TextUtils.isEmpty(data.order)) {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), data.order);
                }
                break;
            case R.id.rl_content_bg:
                if(data != null) {

                    // For "comment" and "after_pickup", a non-empty contentUrl is opened and the
                    // return skips the fallback; any other type, or a missing contentUrl, falls
                    // back to opening data.order.
                    if("comment".equals(data.type) || "after_pickup".equals(data.type)) {
                        if (data.content != null && !TextUtils.isEmpty(data.content.contentUrl)) {
                            AppUrlUtils.routeAndOpen(itemView.getContext(), data.content.contentUrl);
                            return;
                        }
                    }
                    // 其他情况默认跳转order
                    if(!TextUtils.isEmpty(data.order)) {
                        AppUrlUtils.routeAndOpen(itemView.getContext(), data.order);
                    }
                }
                break;
            case R.id.rl_state:
                // A tap on the status bar opens action.url only when action is present and has a
                // URL.
                if(data != null && data.action != null && !TextUtils.isEmpty(data.action.url)) {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), data.action.url);
                }
                break;
        }

    }

    /**
     * The callback is cleared before finish, so nothing the timer reports afterwards reaches this
     * holder. The field is then set to null, so the next startCountDown creates a new timer;
     * calling this again when no timer exists does nothing.
     */
    public final void releaseTimer() {
        if (countDownTimer != null) {
            countDownTimer.setCallback(null);
            countDownTimer.finish();
            countDownTimer = null;
        }
    }

}
