/*
 * Renders the page header: a language-specific title image, the description text and a location
 * permission tip shown only while permission is missing. The tip's top margin, and the title's
 * margin used when its constraint target is gone, are kept at the toolbar height plus 18dp plus
 * the current status bar inset and are reapplied whenever the insets change. Tapping the tip's
 * button records a click and requests location permission; each outcome, like each render,
 * refreshes the tip and reports an exposure event when it newly appears.
 */
package com.zentaFen.feature.orderphoto.v2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.zentaFen.R;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.location.LocationPermissionInterceptor;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.feature.location.PermissionAuthTracker;
import com.zentaFen.feature.orderphoto.model.HeaderBean;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;

/**
 * item_order_photo_main_header ItemHolder
 * <p>
 * 拍照主页头部：标题、描述及定位权限提示
 * </p>
 */
@HolderRes(R.layout.item_order_photo_main_header)
public class HeaderHolder extends TalentSupportHolder<HeaderBean> {

    public ConstraintLayout rootLayout;
    public View locationTipLayout;
    public ImageView titleImage;
    public TextView descText;
    /**
     * Toolbar height plus 18dp in pixels, without the status bar inset, which is added each time
     * the margin is applied.
     */
    public int baseTopMargin;

    public HeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        rootLayout = (ConstraintLayout) findView(R.id.layout_upload_main_root);
        locationTipLayout = findView(R.id.locationPermissionTipLayout);
        titleImage = (ImageView) findView(R.id.titleIv);
        descText = (TextView) findView(R.id.descTv);

        baseTopMargin = getContext().getResources().getDimensionPixelSize(R.dimen.app_topbar_height) + SizeUtils.dp2px(18.f);
        // Applied once from the inset known now and again from the listener on later changes; for
        // example a 132 px toolbar, 54 px for 18dp and a 72 px inset give 258 px.
        applyTopMargin(baseTopMargin + SystemBarInsetsUtils.getStatusBarInset(itemView));
        SystemBarInsetsUtils.setStatusBarInsetsListener(itemView, (view, insetTop, insets) -> onInsetsChanged(view, insetTop, insets));

        titleImage.setBackgroundResource(LanguageUtils.isSimplifiedChinese() ? R.drawable.order_photo_bg_title : R.drawable.order_photo_bg_hk_title);

        View locationPermissionEnableBtn = findView(R.id.locationPermissionEnableBtn);
        // The button is looked up and wired only if the layout provides it.
        if (locationPermissionEnableBtn != null) {
            locationPermissionEnableBtn.setOnClickListener(v -> onLocationEnableClick(v));
        }
        updateLocationTip();
    }

    private void onInsetsChanged(View view, int insetTop, WindowInsetsCompat insets) {
        applyTopMargin(baseTopMargin + insetTop);
    }

    @Override
    public void render() {
        descText.setText(data.desc);
        updateLocationTip();
    }

    public final void applyTopMargin(int topMargin) {
        if (locationTipLayout != null) {
            ConstraintLayout.LayoutParams tipLp = (ConstraintLayout.LayoutParams) locationTipLayout.getLayoutParams();
            // Params are written back only on a real change, since setLayoutParams requests a new
            // layout.
            if (tipLp.topMargin != topMargin) {
                tipLp.topMargin = topMargin;
                locationTipLayout.setLayoutParams(tipLp);
            }
        }
        // goneTopMargin only takes effect when the view the title's top is constrained to is gone,
        // giving the title this offset in that case.
        ConstraintLayout.LayoutParams titleLp = (ConstraintLayout.LayoutParams) titleImage.getLayoutParams();
        if (titleLp.goneTopMargin != topMargin) {
            titleLp.goneTopMargin = topMargin;
            titleImage.setLayoutParams(titleLp);
        }
        resetRootHeight();
    }

    /**
     * Forces the root back to WRAP_CONTENT so it re-measures after the tip or margins change.
     */
    public final void resetRootHeight() {
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootLayout.setLayoutParams(layoutParams);
        }
    }

    private void onLocationEnableClick(View view) {
        requestLocationPermission();
    }

    /**
     * Both permission outcomes only refresh the tip; the permission list and the always-denied
     * flag are not used.
     */
    public final void onPermissionGranted(List<String> permissions) {
        updateLocationTip();
    }

    public final void onPermissionDenied(List<String> permissions, boolean isAlwaysDenied) {
        updateLocationTip();
    }

    /**
     * 申请定位权限（带自定义拦截器，点击时打点）
     */
    public final void requestLocationPermission() {
        // The click is recorded first, so it counts even when the activity is gone or permission
        // is already held.
        SensorsManager.getInstance().trackBuilder(PermissionAuthTracker.clickBannerEvent(PermissionAuthTracker.Scene.ORDER_PHOTO));
        FragmentActivity activity = ActivityUtils.getFragmentActivity(getContext());
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        // Already granted: just hide the tip instead of asking again.
        if (LocationUtils.hasLocationPermission(activity)) {
            updateLocationTip();
            return;
        }
        // The interceptor receives the warning message both as a resource id and as resolved text.
        ZPermission.create(activity)
                .setInterceptor(new LocationPermissionInterceptor(
                        R.string.order_photo_location_permission_warning_message,
                        PermissionAuthTracker.Scene.ORDER_PHOTO
                ).setMessage(activity.getString(R.string.order_photo_location_permission_warning_message)))
                .setPermissions(LocationUtils.LOCATION_PERMISSIONS)
                .setGrantedCallback(this::onPermissionGranted)
                .setDeniedCallback(this::onPermissionDenied)
                .execute();
    }

    public void updateLocationTip() {
        if (locationTipLayout == null) {
            return;
        }
        boolean hasPermission = LocationUtils.hasLocationPermission(getContext());
        // Read before changing visibility so the exposure event fires only on a hidden-to-visible
        // change, not on every render while the tip stays up.
        boolean wasVisible = locationTipLayout.getVisibility() == View.VISIBLE;
        locationTipLayout.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
        if (!hasPermission && !wasVisible) {
            // 定位提示从无到有 -> 上报曝光埋点
            SensorsManager.getInstance().trackBuilder(PermissionAuthTracker.showBannerEvent(PermissionAuthTracker.Scene.ORDER_PHOTO));
        }
        resetRootHeight();
    }
}
