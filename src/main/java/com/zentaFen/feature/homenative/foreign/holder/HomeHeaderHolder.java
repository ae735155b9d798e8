/*
 * Renders the foreign car-rental search header: pickup and return places, the
 * same/different-return toggle, rental dates and day count, an optional feature checkbox with its
 * logo and Lottie animation, and a swap icon for the two places. render() reads everything from
 * the shared foreign storage each time it runs and assigns `storage`, which the click handlers and
 * buildCityKey() then use. Clicks either open a picker (calendar, city, landmark, age) or start a
 * search, and the search path may detour to login or to the calendar first. The checkbox state is
 * remembered in shared preferences under one key, and updatingCheck keeps render's own setChecked
 * calls from rewriting that key.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.homenative.BaseHeaderHolder;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.homenative.foreign.FrcPlaceSwapHelper;
import com.zentaFen.feature.homenative.foreign.LandmarkSwapAnimator;
import com.zentaFen.feature.homenative.foreign.bean.HeaderItem;
import com.zentaFen.feature.homenative.foreign.calendar.ForeignRentCarCalendarActivity;
import com.zentaFen.feature.homenative.utils.FeedUtils;
import com.zentaFen.feature.landmark.LandmarkChooseLauncher;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.react.ICRReactActivity;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.model.PageCommunication;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.Image.CompoundDrawablesViewTarget;
import com.zentaFen.util.LogUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;

import org.apache.cordova.plugin.PageCommunicationPlugin;
import org.greenrobot.eventbus.EventBus;

@HolderRes(R.layout.item_home_header_foreign_new)
public class HomeHeaderHolder extends BaseHeaderHolder<HeaderItem> implements View.OnClickListener {
    public static final String SEARCH_LABEL = "搜索框";

    public boolean isDiffPlaceQueryIdsEnabled() {
        return true;
    }

    public ImageView swapImage;
    /** Tracks exposure of the swap icon. */
    public final ForeignHomeSwapTracker.ExposureState exposureState = new ForeignHomeSwapTracker.ExposureState();


    public LottieAnimationView shanzuAnimation;
    public CheckBox shanzuCheckBox;
    // Suppresses SP writes while render() sets the check state programmatically
    public boolean updatingCheck;
    public String lastCityId;
    public RadioButton searchDescTv;
    public FrcLocalStorage storage;

    public HomeHeaderHolder(View itemView) {
        super(itemView);
    }

    /**
     * Lets a tap anywhere on the row run the same search flow as a tap on searchTv, including the
     * login and calendar detours in onClick.
     */
    public void clickRoot() {
        if (searchTv != null) {
            searchTv.performClick();
        }
    }

    /**
     * Passes an empty drop description, so the calendar shows no return-side note.
     */
    public final void openRentCalendar(long srcStart, long srcReturn, long startDisplayTime, long endDisplayTime, boolean pickerIsReturn) {
        openRentCalendarWithDesc(srcStart, srcReturn, startDisplayTime, endDisplayTime, pickerIsReturn, "");
    }

    public final void openRentCalendarWithDesc(long srcStart, long srcReturn, long startDisplayTime, long endDisplayTime, boolean pickerIsReturn, String desc) {
        // The buffered minimum is the earliest pickup the calendar accepts; a remembered pickup
        // earlier than it has gone stale.
        long computedMin = storage.getBufferedTimeMillis("");
        PickDropCalendarBean calendarData = new PickDropCalendarBean();
        // If stored date is before minimum, use default instead
        if (srcStart < computedMin) {
            srcStart = storage.computeDefaultTimeMillis(false, "");
            calendarData.setPickUpDescription(getContext().getString(R.string.app_home_search_message_desc));
            srcReturn = FrcLocalStorage.timeDiffMillis + srcStart;
        }
        calendarData.setDropDescription(desc);
        calendarData.setEndTime(srcReturn);
        calendarData.setEndDisplayTime(endDisplayTime);
        calendarData.setStartTime(srcStart);
        calendarData.setStartDisplayTime(startDisplayTime);
        // The last search params hold the pickup zip code at index 0 and the return zip code at
        // index 2; pickerIsReturn chooses between them.
        String[] lastPlaces = FeedUtils.getLastSearchParams("foreign_car_rental");
        calendarData.setZipCode(pickerIsReturn ? lastPlaces[2] : lastPlaces[0]);
        FragmentActivity fa = ActivityUtils.getFragmentActivity(getContext());
        Intent calIntent = new Intent(fa, ForeignRentCarCalendarActivity.class);
        calIntent.putExtra("data", calendarData);
        fa.startActivity(calIntent);
        // The calendar slides up from the bottom while the home screen stays in place.
        fa.overridePendingTransition(R.anim.activity_open_from_bottom_to_top, R.anim.activity_keep_status);
    }

    /**
     * Single write site for swap-IV visibility. Also reports the icon's exposure
     * whenever {@link ForeignHomeSwapTracker.ExposureState#markExposed} returns true.
     */
    public final void updateSwapIcon(boolean open) {
        if (swapImage == null) {
            return;
        }
        if (!open) {
            LandmarkSwapAnimator.resetAnimation(swapImage);
        }
        swapImage.setVisibility(open ? View.VISIBLE : View.GONE);
        if (exposureState.markExposed(open)) {
            ForeignHomeSwapTracker.trackShow(swapImage);
        }
    }

    @Override
    public void setHeaderVisible(boolean show) {
        super.setHeaderVisible(show);
        updateSwapIcon(show);
        storage.setDiffPlace(String.valueOf(show));
        if (show) {
            refreshReturnLandmarkWidth();
        }
        refreshPickupLandmarkWidth();
    }



    @Override
    public void injectViews() {
        super.injectViews();

        shanzuCheckBox = findView(R.id.shanzuCheckBox);
        // Only one place is remembered at a time: checking overwrites the key with the current
        // city_landmark pair, and unchecking removes it.
        shanzuCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (updatingCheck) {
                return;
            }
            if (isChecked) {
                SPUtils.putString(
                        "home_shanzu_checked_place",
                        buildCityKey());
            } else {
                SPUtils.remove("home_shanzu_checked_place");
            }
        });

        searchDescTv = findView(R.id.searchDescTv);

        shanzuAnimation = findView(R.id.shanzuIv);

        shanzuAnimation.setFailureListener(throwable -> LogUtils.errorWithThrowable("Unable to load composition.", throwable));
        // The animation acts as a second tap target for the checkbox; onClick flips the check
        // state for it.
        shanzuAnimation.setOnClickListener(this);
        swapImage = findView(R.id.landmarkSwapIv);
        if (swapImage != null) {
            swapImage.setOnClickListener(this);
        }
    }

    /**
     * Example: city id "12" and landmark id "34" give "12_34". It needs the `storage` that
     * render() assigns.
     */
    public final String buildCityKey() {
        return storage.getPickUpCityId() + "_" + storage.getPickUpLandmarkId();
    }

    @Override
    public void render() {
        // Storage is re-read on every render so changes made by pickers or by the swap show up
        // here.
        storage = ZZCLocalStorage.getInstance().getForeignStorage();
        // Timestamps are copied into data before super.render() runs, and the calendar clicks
        // reuse them later.
        data.pickupTimestamp = storage.getPickUpTimeMillis();
        data.returnTimestamp = storage.getReturnTimeMillis();
        super.render();


        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams())
                    .setFullSpan(true);
        }
        // Stores the item's mustLogin flag for code that reads it outside this holder.
        SPUtils.putInt("key_app_zzc_user_need_login", data.mustLogin);


        // The different-place flag drives the slide button, the return rows and the swap icon
        // together, so all three stay in step.
        boolean open = storage.isDiffPlace();
        slideButton.setOpen(open);

        setRowsVisibility(open ? View.VISIBLE : View.GONE);
        updateSwapIcon(open);
        setPickupCity(storage.getPickUpCityName());
        setPickupLandmark(storage.getPickUpLandmarkName());
        setReturnCity(storage.getDropOffCityName());
        setReturnLandmark(storage.getDropOffLandmarkName());
        refreshPickupLandmarkWidth();
        if (open) {
            refreshReturnLandmarkWidth();
        }

        // For example, four rental days show as "4" followed by the localized day word.
        dayCountTv.setText(String.format("%s%s", storage.getRentalDays(), getContext().getString(R.string.home_day)));


        // The note under the search button shows only when the pickup time is close to the current
        // time.
        if (storage.isNearNow(data.pickupTimestamp)) {
            searchDescTv.setVisibility(View.VISIBLE);
        } else {
            searchDescTv.setVisibility(View.GONE);
        }

        // Notify the web page when the pickup city changes
        if (!TextUtils.equals(lastCityId, storage.getPickUpCityId())) {
            lastCityId = storage.getPickUpCityId();
            PageCommunication pageCommunication = new PageCommunication();
            pageCommunication.setAction("base_pageCommunication");
            pageCommunication.setJsContent(PageCommunicationPlugin.destinationJS());
            EventBus.getDefault().post(pageCommunication);
        }


        // The feature row appears only when the feature data is valid and its city/landmark rule
        // matches the current pickup place; in every other case the code falls through to hide
        // both views.
        if (this.data.easyFeatured != null && this.data.easyFeatured.isValid()) {
            if (this.data.searchFeatured != null && this.data.searchFeatured.easyCityAndLandmark != null && this.data.searchFeatured.easyCityAndLandmark.matches(storage.getPickUpCityId(), storage.getPickUpLandmarkId())) {
                shanzuCheckBox.setVisibility(View.VISIBLE);
                // setChecked below fires the change listener, and this flag stops that listener
                // from touching preferences.
                updatingCheck = true;
                String checkedKey = SPUtils.getString(
                        "home_shanzu_checked_place", "");
                if (!TextUtils.isEmpty(checkedKey)) {
                    // If a key is saved for a different place, the checkbox is cleared and the key
                    // is dropped, so the old choice does not come back later.
                    if (TextUtils.equals(checkedKey, buildCityKey())) {
                        shanzuCheckBox.setChecked(true);
                    } else {
                        shanzuCheckBox.setChecked(false);
                        SPUtils.remove("home_shanzu_checked_place");
                    }
                } else {
                    // With no saved key, a pickup city listed in autoCheckCityId is checked by
                    // default. This default is not saved, because updatingCheck is still true.
                    if (this.data.searchFeatured.easyCityAndLandmark.autoCheckCityId != null && !this.data.searchFeatured.easyCityAndLandmark.autoCheckCityId.isEmpty() && this.data.searchFeatured.easyCityAndLandmark.autoCheckCityId.contains(storage.getPickUpCityId())) {
                        shanzuCheckBox.setChecked(true);
                    } else {
                        shanzuCheckBox.setChecked(false);
                    }
                }
                updatingCheck = false;

                if (TextUtils.isEmpty(data.easyFeatured.easyLogo)) {
                    // With no logo URL, all compound drawables are removed, including any left
                    // from an earlier render.
                    shanzuCheckBox.setCompoundDrawables(null, null, null, null);

                } else {
                    ImageLoader.loadForContext(getContext(), this.data.easyFeatured.easyLogo)
                            .into(new ShanzuCheckBoxTarget(shanzuCheckBox, ShanzuCheckBoxTarget.FLAG_LEFT));
                }

                if (TextUtils.isEmpty(data.easyFeatured.img)) {
                    shanzuAnimation.setVisibility(View.GONE);
                } else {
                    shanzuAnimation.setVisibility(View.VISIBLE);
                    shanzuAnimation.setAnimationFromUrl(this.data.easyFeatured.img);
                }

                // Returning here skips the hiding code at the end of the method.
                return;
            }
        }

        shanzuCheckBox.setVisibility(View.GONE);
        shanzuAnimation.setVisibility(View.GONE);
    }

    @Override
    public boolean showHomeTabs() {
        return true;
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the cases below only cover this header's
        // views.
        super.onClick(v);
        String landmarkId = null;
        Context ctx = getContext();

        switch (v.getId()) {
            case R.id.pickupDateLayout:
                // The buffered minimum and the end time serve as the calendar's selectable display
                // range. false means the picker opens on the pickup side.
                openRentCalendar(data.pickupTimestamp, data.returnTimestamp, storage.getBufferedTimeMillis(""), storage.getEndTimeMillis(""), false);
                SATracker.click()
                        .category("预定流程")
                        .action("当地取车时间")
                        .label("行程")
                        .track(v);
                break;
            case R.id.returnDateLayout:
                openRentCalendar(data.pickupTimestamp, data.returnTimestamp, storage.getBufferedTimeMillis(""), storage.getEndTimeMillis(""), true);
                SATracker.click()
                        .category("预定流程")
                        .action("当地还车时间")
                        .label("行程")
                        .track(v);
                break;
            case R.id.searchTv:
                // When the item requires login and the user is not logged in, the login screen
                // opens and the search is dropped; the user must tap again afterwards.
                if (data != null && data.mustLogin == 1) {
                    if (!ZZCApplication.getInstance().getAccount().isLogined()) {
                        LoginActivity.launchLoginWithFlags(this.getContext(), "", true, false, "frc_home_header_search");
                        break;
                    }
                }
                // landmarkId is still null on this path, so the feature's extraParam is used only
                // when the checkbox is both visible and checked; otherwise extraParams is cleared.
                storage.extraParams = landmarkId;
                if (landmarkId == null && data.easyFeatured != null && shanzuCheckBox.isChecked() && shanzuCheckBox.getVisibility() == View.VISIBLE) {
                    storage.extraParams = data.easyFeatured.extraParam;
                }
                // A pickup time that is already too early sends the user to the calendar with the
                // "home_search" description, not to results.
                if (storage.isPickUpBefore("")) {
                    openRentCalendarWithDesc(data.pickupTimestamp, data.returnTimestamp, storage.getBufferedTimeMillis(""), storage.getEndTimeMillis(""), false, "home_search");
                    SATracker.click()
                            .category("预定流程")
                            .action("当地取车时间")
                            .label("行程")
                            .track(v);
                    break;
                }


                // The switch picks between the React results screen and the URL-based results
                // page.
                if (AppSwitch.isOpen("20190605030")) {
                    ctx.startActivity(ICRReactActivity.buildRentalIntent(v));
                } else {
                    AppUrlUtils.openUrlAsPush(ctx, storage.buildUrl(v), false);
                }
                // Marks the header data for reload and republishes it, so the home page refreshes
                // after the user comes back from results.
                data.shouldReload = true;
                publish(data);
                break;
            case R.id.searchFeaturedIv:
                // A null keyword means the image only links elsewhere, so its link opens with no
                // login or date checks.
                landmarkId = getSearchKeyword();
                if (landmarkId == null) {
                    AppUrlUtils.routeAndOpen(ctx, data.searchFeatured.link);
                    break;
                }
                if (data != null && data.mustLogin == 1) {
                    if (!ZZCApplication.getInstance().getAccount().isLogined()) {
                        LoginActivity.launchLoginWithFlags(
                                this.getContext(), "", true, false, "frc_home_header_search");
                        break;
                    }
                }
                // Here extraParams holds the keyword, and the feature-checkbox branch below cannot
                // run because landmarkId is non-null.
                storage.extraParams = landmarkId;
                if (landmarkId == null && data.easyFeatured != null && shanzuCheckBox.isChecked()
                        && shanzuCheckBox.getVisibility() == View.VISIBLE) {
                    storage.extraParams = data.easyFeatured.extraParam;
                }
                if (storage.isPickUpBefore("")) {
                    openRentCalendarWithDesc(data.pickupTimestamp, data.returnTimestamp, storage.getBufferedTimeMillis(""), storage.getEndTimeMillis(""), false, "home_search");
                    SATracker.click()
                            .category("预定流程")
                            .action("当地取车时间")
                            .label("行程")
                            .track(v);
                    break;
                }

                if (AppSwitch.isOpen("20190605030")) {

                    ctx.startActivity(ICRReactActivity.buildRentalIntent(v));
                } else {
                    AppUrlUtils.openUrlAsPush(ctx, storage.buildUrl(v), false);
                }
                data.shouldReload = true;
                publish(data);
                break;

            case R.id.pickupCityTv:
            case R.id.pickupCityArrow:
                // The city picker gets the current different-place flag and the pickup country,
                // city and state so it can open on the current choice.
                PlaceApi.startHandCityActivity(ctx, storage.isDiffPlace(), storage.getPickUpCountryId(), storage.getPickUpCityId(), storage.getPickUpState());
                SATracker.click()
                        .category("预定流程")
                        .action("取车城市")
                        .label("行程")
                        .track(v);
                break;
            case R.id.pickupLandmarkTv:
            case R.id.pickupLandmarkArrow:
                LandmarkChooseLauncher.launchPickUp(ctx, storage.isDiffPlace(), null);
                SATracker.click()
                        .category("预定流程")
                        .action("取车地点")
                        .label("行程")
                        .track(v);
                break;
            case R.id.returnCityTv:
            case R.id.returnCityArrow:
                PlaceApi.startReturnHandCityActivity(ctx, storage.isDiffPlace(), storage.getDropOffCountryId(), storage.getDropOffCityId(), storage.getDropOffState());
                SATracker.click()
                        .category("预定流程")
                        .action("还车城市")
                        .label("行程")
                        .track(v);
                break;

            case R.id.returnLandmarkTv:
            case R.id.returnLandmarkArrow:
                LandmarkChooseLauncher.launchReturn(ctx, storage.isDiffPlace(), null);
                SATracker.click()
                        .category("预定流程")
                        .action("还车地点")
                        .label("行程")
                        .track(v);
                break;

            case R.id.driverAgeWhatIv:
                showAgeWhyDialog();
                break;

            case R.id.landmarkSwapIv:
                // Nothing happens unless rotateView returns true.
                if (LandmarkSwapAnimator.rotateView(swapImage)) {
                    ForeignHomeSwapTracker.trackClick(v);
                    if (storage == null) {
                        storage = ZZCLocalStorage.getInstance().getForeignStorage();
                    }
                    // After the pickup and return fields are swapped in storage, render() re-reads
                    // them, so the labels, widths and feature row all reflect the swapped places.
                    FrcPlaceSwapHelper.swapStorageFields(storage);
                    render();
                }
                break;

            case R.id.driverAgeChooseLayout:
                showAgeDialog();
                SATracker.click()
                        .category("预定流程")
                        .action("选择驾驶员年龄")
                        .label("行程")
                        .track(v);
                break;

            case R.id.shanzuIv:
                // Flipping the check state here fires the checkbox listener, which saves or
                // removes the place key as if the checkbox itself had been tapped.
                shanzuCheckBox.setChecked(!this.shanzuCheckBox.isChecked());
                SATracker.click()
                        .category("预定流程")
                        .action("闪租")
                        .label("行程")
                        .track(v);
                break;

        }
    }

    /**
     * Loads an image into a compound drawable slot of the feature checkbox. The flags choose the
     * side, and top and bottom drawables are cleared each time.
     */
    public static class ShanzuCheckBoxTarget extends CompoundDrawablesViewTarget<CheckBox> {
        public static final int FLAG_LEFT = 1;
        public static final int FLAG_RIGHT = 1 << 1;
        public final int drawableFlags;

        public ShanzuCheckBoxTarget(CheckBox view, int drawableFlags) {
            super(view);
            this.drawableFlags = drawableFlags;
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            // A failed load hides the checkbox unless it is checked.
            if (!getView().isChecked()) {
                // A checked box stays visible so the user can still see and change a selection
                // that is in effect.
                getView().setVisibility(View.GONE);
            }
        }

        @Override
        public void setDrawable(Drawable drawable) {
            if (drawable != null) {
                getView().setVisibility(View.VISIBLE);
                // The image is scaled to a fixed 14dp height while keeping its aspect ratio.
                // Example: a 60x20 image at 2x density gives a height of 28px and a width of
                // 60/20*28 = 84px.
                int targetHeight = SizeUtils.dp2px(14f);
                float bitmapWidth = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() * targetHeight;
                drawable.setBounds(0, 0, (int) bitmapWidth, targetHeight);
                Drawable[] drawables = getView().getCompoundDrawables();
                Drawable leftDrawable = null;
                Drawable rightDrawable = null;
                // With FLAG_LEFT, the loaded image goes in the left slot and the existing right
                // drawable is kept. With FLAG_RIGHT, the existing left drawable is kept and the
                // image goes in the right slot. The variable names are the reverse of the slots
                // they finally fill.
                if ((drawableFlags & FLAG_LEFT) != 0) {
                    if (drawables.length > 2) {
                        leftDrawable = drawables[2];
                    }
                    rightDrawable = drawable;
                }
                if ((drawableFlags & FLAG_RIGHT) != 0) {
                    if (drawables.length > 0) {
                        rightDrawable = drawables[0];
                    }
                    leftDrawable = drawable;
                }
                getView().setCompoundDrawables(rightDrawable, null, leftDrawable, null);
            }
        }
    }


}
