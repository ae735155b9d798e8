/*
 * Binds a LocationStatus to a failed row with retry, to a chip row, or hides both when there is no
 * state. bindData stops any spin, picks the form from the state, then schedules sizing. Taps are
 * not handled here; they are posted as LocationStatusAction events (retry, request permission,
 * select city) on the default EventBus. adjustSizes derives chip size from the item width and
 * caches it, and applySize writes it to the views. scheduleSizeUpdate reapplies the cache at once
 * and recomputes after layout; onLayoutChange also triggers it when the width changes.
 */
package com.zentaFen.feature.place.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.feature.location.PermissionAuthTracker;
import com.zentaFen.feature.place.event.LocationStatusAction;
import com.zentaFen.feature.place.model.bean.LocationStatus;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 定位状态 item
 * <p>
 * 根据定位状态显示失败布局或芯片布局：
 * - {@link LocationStatus.State#LOCATING} 、 {@link LocationStatus.State#SUCCESS} 都显示芯片，定位中时芯片不可点击；
 * - {@link LocationStatus.State#FAILED} 显示失败布局
 */
@HolderRes(R.layout.item_place_location_status)
public class LocationStatusHolder extends TalentHolder<LocationStatus> {

    // 芯片和失败提示文本的宽度：(item 宽度 - 间距) / 2，单位 dp
    public static final int SPACING = 6;

    // ===== 失败文本 View =====
    public View failedLayout;
    public TextView failedTv;
    public ImageView failedRefreshIv;
    // ===== 芯片 View =====
    public View chipRow;
    public View chipLayout;
    public ImageView chipIconIv;
    public TextView chipTv;
    // 右侧刷新按钮
    public View sideRefreshLayout;
    public ImageView sideRefreshIv;
    // 旋转动画
    public RotateAnimation spinAnimation;
    // 缓存计算后的宽度和高度
    public int contentWidth;
    public int chipRowWidth;
    public int chipHeight;
    // 开启定位芯片的曝光是否已上报
    public boolean permissionExposureTracked;

    public LocationStatusHolder(View itemView) {
        super(itemView);
    }

    // ===== 宽度测量工具 =====

    /**
     * 获取 view 水平方向上所有 margin 的总和（左 + 右）
     */
    public final int getHorizontalMargins(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return 0;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        // Start and end margins keep the sum right in right-to-left layouts; views without margin
        // params count as 0.
        return mlp.getMarginStart() + mlp.getMarginEnd();
    }

    /**
     * 获取 view 的实际宽度：
     * 优先取 getMeasuredWidth()，如果尚未测量，
     * 则退回 layoutParams.width（负值按 0 计）。
     */
    public final int getViewWidth(View v) {
        int measured = v.getMeasuredWidth();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // measuredWidth 不可用时用 layoutParams.width 兜底
        if (measured <= 0 && lp != null) {
            // Before measurement, a fixed layout width is used; MATCH_PARENT (−1) and WRAP_CONTENT
            // (−2) become 0.
            return Math.max(0, lp.width);
        }
        return measured;
    }

    /**
     * 芯片中文本以外占用的宽度：内边距 + 图标宽度与边距 + 文本边距
     */
    public final int getChipExtraWidth() {
        int iconWidth = getViewWidth(chipIconIv);
        int iconMargins = getHorizontalMargins(chipIconIv);
        int textMargins = getHorizontalMargins(chipTv);
        int paddingH = chipLayout.getPaddingStart() + chipLayout.getPaddingEnd();
        // For example, padding 12 + 12, a 48 px icon with 0 + 8 margins and no text margins give
        // 80 px, which applySize subtracts from the row width to cap the text.
        return paddingH + iconWidth + iconMargins + textMargins;
    }

    /**
     * 根据 itemView 宽度重新计算芯片宽度与高度，缓存并应用。
     */
    public final void adjustSizes() {
        int itemWidth = this.itemView.getWidth();
        int rowWidth = this.chipRow.getWidth();
        // Before the item is laid out its width is 0, so nothing is cached or applied.
        if (itemWidth <= 0) {
            return;
        }
        int parentPadding = SizeUtils.dp2px(5);
        // This is half the item minus the gap, less 5dp padding on each side. With dp2px(6) = 18
        // and dp2px(5) = 15, a 1000 px item gives (1000 − 18) / 2 − 30 = 461 px. The height below
        // is then 461 × 80 / 266 = 138 px.
        int chipWidth = (itemWidth - SizeUtils.dp2px(SPACING)) / 2 - parentPadding * 2;
        if (chipWidth <= 0) {
            return;
        }
        // 按 266:80 的比例计算高度
        int calculatedHeight = (int) (chipWidth * 80f / 266f);
        if (calculatedHeight <= 0) {
            return;
        }
        this.contentWidth = chipWidth;
        // 父布局已经取得实际宽度时才缓存
        if (rowWidth > 0) {
            this.chipRowWidth = rowWidth;
        }
        this.chipHeight = calculatedHeight;
        applySize(chipWidth, rowWidth, calculatedHeight);
    }

    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int newWidth = right - left;
        // Only a positive width that differs from the old one reschedules, so relayouts that keep
        // the width do not feed sizing back into itself; this includes relayouts caused by
        // applySize changing heights.
        if (newWidth > 0 && newWidth != oldRight - oldLeft) {
            scheduleSizeUpdate();
        }
    }

    // ===== 交互处理 =====

    public final void setSideRefreshVisible(boolean visible) {
        if (this.sideRefreshLayout == null) {
            return;
        }
        this.sideRefreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            // Hiding also drops the click listener, so the hidden button keeps no action.
            this.sideRefreshLayout.setOnClickListener(null);
        }
    }

    public final void startSpinning() {
        if (this.chipIconIv == null || this.spinAnimation == null) {
            return;
        }
        // This needs the animation built in initViews; before that it does nothing.
        this.chipIconIv.startAnimation(this.spinAnimation);
    }

    public final void stopSpinning() {
        if (this.chipIconIv == null) {
            return;
        }
        this.chipIconIv.clearAnimation();
    }

    public final void applySize(int width, int rowWidth, int height) {
        width = Math.max(0, width);
        rowWidth = Math.max(0, rowWidth);

        // Chip sizes are written only while the chip row is visible, and the failed height only
        // while the failed layout is visible.
        if (this.chipLayout != null && this.chipRow.getVisibility() == View.VISIBLE) {
            // 1. 芯片容器使用 minWidth：既保证最小宽度，又允许内容撑开
            if (this.chipLayout.getMinimumWidth() != width) {
                this.chipLayout.setMinimumWidth(width);
            }
            // 高度通过 layoutParams 控制
            ViewGroup.LayoutParams chipLp = this.chipLayout.getLayoutParams();
            // Layout params are reassigned only when they differ, because setLayoutParams requests
            // a new layout each time.
            if (chipLp != null && (chipLp.width != ViewGroup.LayoutParams.WRAP_CONTENT || chipLp.height != height)) {
                chipLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                chipLp.height = height;
                this.chipLayout.setLayoutParams(chipLp);
            }
            // 2. 限制文本最大宽度，防止撑破父容器
            if (this.chipTv != null) {
                int chipExtra = getChipExtraWidth();
                // Clamping at 0 stops an extra width larger than the row from giving a negative
                // max width.
                int textMax = Math.max(0, rowWidth - chipExtra);
                this.chipTv.setMaxWidth(textMax);
            }
        }

        // 3. 失败布局只需要固定高度
        if (this.failedLayout != null && this.failedLayout.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams failedLp = this.failedLayout.getLayoutParams();
            if (failedLp != null && failedLp.height != height) {
                failedLp.height = height;
                this.failedLayout.setLayoutParams(failedLp);
            }
        }
    }

    /**
     * 先应用已缓存的尺寸，布局完成后再重新计算
     */
    public final void scheduleSizeUpdate() {
        boolean locating = this.chipRow.getVisibility() == View.VISIBLE;
        // 已有缓存的尺寸时先立即应用
        if (this.contentWidth > 0 && this.chipHeight > 0 && (!locating || this.chipRowWidth > 0)) {
            applySize(this.contentWidth, this.chipRowWidth, this.chipHeight);
        }
        // 等布局完成后再重新计算一次
        this.itemView.post(() -> adjustSizes());
    }

    // ===== 不同定位状态的 UI 构建 =====

    /**
     * 显示失败状态：失败布局和刷新图标点击后重新定位
     */
    public final void showFailedState() {
        // Leaving the enable state resets the flag, so the permission chip's exposure is reported
        // again the next time it shows.
        this.permissionExposureTracked = false;
        this.failedLayout.setVisibility(View.VISIBLE);
        this.chipRow.setVisibility(View.GONE);
        this.failedTv.setText(R.string.city_location_failed_retry);
        // One listener serves both the whole failed row and its refresh icon.
        View.OnClickListener retryListener = view -> {
            EventBus.getDefault().post(new LocationStatusAction(LocationStatusAction.Type.RETRY));
        };
        this.failedLayout.setOnClickListener(retryListener);
        this.failedRefreshIv.setOnClickListener(retryListener);
    }

    /**
     * 显示开启定位：位置图标，芯片可点击，点击后申请定位权限
     */
    public final void showEnableState() {
        this.failedLayout.setVisibility(View.GONE);
        this.chipRow.setVisibility(View.VISIBLE);
        this.chipIconIv.setImageResource(R.drawable.icon_current_location);
        this.chipTv.setText(R.string.city_location_enable);
        setSideRefreshVisible(false);
        this.chipLayout.setClickable(true);
        // 曝光只上报一次，直到状态切换
        if (!this.permissionExposureTracked) {
            // The exposure is reported at most once while the enable state stays bound; every
            // other state, and a null state, clear the flag.
            SensorsManager.getInstance().trackBuilder(PermissionAuthTracker.showBannerEvent(PermissionAuthTracker.Scene.CITY));
            this.permissionExposureTracked = true;
        }
        // Each tap is tracked before the permission request is posted.
        this.chipLayout.setOnClickListener(v -> {
            SensorsManager.getInstance().trackBuilder(PermissionAuthTracker.clickBannerEvent(PermissionAuthTracker.Scene.CITY));
            EventBus.getDefault().post(new LocationStatusAction(LocationStatusAction.Type.REQUEST_PERMISSION));
        });
    }

    /**
     * 显示定位中：旋转中的图标，芯片不可点击
     */
    public final void showLocatingState() {
        this.permissionExposureTracked = false;
        this.failedLayout.setVisibility(View.GONE);
        this.chipRow.setVisibility(View.VISIBLE);
        this.chipIconIv.setImageResource(R.drawable.icon_blue_spinning);
        this.chipTv.setText(R.string.city_location_locating);
        setSideRefreshVisible(false);
        // setOnClickListener(null) still marks the view clickable, so setClickable(false) must
        // come after it for the chip to ignore taps.
        this.chipLayout.setOnClickListener(null);
        this.chipLayout.setClickable(false);
        startSpinning();
    }

    /**
     * 显示定位成功：位置图标，文本为城市名，右侧显示刷新按钮
     */
    public final void showLocatedState() {
        this.permissionExposureTracked = false;
        this.failedLayout.setVisibility(View.GONE);
        this.chipRow.setVisibility(View.VISIBLE);
        this.chipIconIv.setImageResource(R.drawable.icon_current_location);
        // Without a region the chip shows empty text, and onSelectCityClick posts nothing.
        String cityName = super.data.region != null ? super.data.region.city_cn : "";
        this.chipTv.setText(cityName);
        setSideRefreshVisible(true);
        this.chipLayout.setClickable(true);
        this.chipLayout.setOnClickListener(this::onSelectCityClick);
        this.sideRefreshLayout.setOnClickListener(v -> {
            EventBus.getDefault().post(new LocationStatusAction(LocationStatusAction.Type.RETRY));
        });
    }

    public final void onSelectCityClick(View v) {
        if (super.data.region != null) {
            EventBus.getDefault().post(new LocationStatusAction(LocationStatusAction.Type.SELECT_CITY, super.data.region));
        }
    }

    @Override
    public void initViews() {
        this.failedLayout = findView(R.id.failedLayout);
        this.failedTv = findView(R.id.failedTv);
        this.failedRefreshIv = findView(R.id.failedRefreshIv);
        this.chipRow = findView(R.id.chipRow);
        this.chipLayout = findView(R.id.chipLayout);
        this.chipIconIv = findView(R.id.chipIconIv);
        this.chipTv = findView(R.id.chipTv);
        this.sideRefreshLayout = findView(R.id.sideRefreshLayout);
        this.sideRefreshIv = findView(R.id.sideRefreshIv);

        // Listening for layout changes lets the chip resize whenever the item width changes.
        this.itemView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });

        // A full turn around the icon's centre, one second per turn, at constant speed, repeating
        // until stopSpinning clears it.
        this.spinAnimation = new RotateAnimation(
                0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        this.spinAnimation.setDuration(1000);
        this.spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        this.spinAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void bindData() {
        // 先停止旋转动画
        stopSpinning();

        // With no data or no state, both forms are hidden and no size update is scheduled.
        if (super.data == null || super.data.state == null) {
            this.permissionExposureTracked = false;
            this.failedLayout.setVisibility(View.GONE);
            this.chipRow.setVisibility(View.GONE);
            return;
        }
        switch (super.data.state) {
            case SUCCESS:
                showLocatedState();
                break;
            case LOCATING:
                showLocatingState();
                break;
            case FAILED:
                showFailedState();
                break;
            // Any state other than SUCCESS, LOCATING and FAILED shows the enable-location chip.
            default:
                showEnableState();
                break;
        }
        // 应用缓存尺寸，并在布局完成后重新计算
        scheduleSizeUpdate();
    }
}
