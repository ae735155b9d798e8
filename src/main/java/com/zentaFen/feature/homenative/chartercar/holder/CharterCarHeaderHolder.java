/*
 * Drives a home header with four tabs: a chartered-car search form, an airport-transfer form with
 * pickup and drop-off modes, a customized-trip consultation form, and a tab that only opens a web
 * page. Form values live in three static local stores. injectViews binds every view and listener.
 * render and the show and refresh methods then copy stored values, or search-box defaults that are
 * written back, into the labels. Picker dialogs report back through method references such as
 * setCharterDays and setAtsDate, which update storage and label together, while most field taps
 * build a URL from stored ids and names and pass it to the app router.
 */
package com.zentaFen.feature.homenative.chartercar.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseHeaderHolder;
import com.zentaFen.feature.homenative.ats.ATSLocalStorage;
import com.zentaFen.feature.homenative.chartercar.ATSDialog;
import com.zentaFen.feature.homenative.chartercar.CharterLocalStorage;
import com.zentaFen.feature.homenative.chartercar.CustomizedLocalStorage;
import com.zentaFen.feature.homenative.chartercar.bean.AirportItemBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHeaderBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterSearchBoxBean;
import com.zentaFen.feature.homenative.chartercar.bean.DepartureServiceBean;
import com.zentaFen.feature.homenative.chartercar.bean.DestinationItemBean;
import com.zentaFen.feature.homenative.event.CustomizedEvent;
import com.zentaFen.feature.rentcar.ATSDateDialog;
import com.zentaFen.feature.rentcar.CharterCarDateDialog;
import com.zentaFen.feature.rentcar.CharterCarDaysDialog;
import com.zentaFen.feature.rentcar.CustomizedDateDialog;
import com.zentaFen.feature.rentcar.CustomizedPeopleDialog;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.AutoShrinkTextView;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.Subscriber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The holder is its own click listener, so every tappable view registered in injectViews is
 * handled by the single switch on view id in onClick.
 */
@HolderRes(R.layout.item_home_header_chartered_customized)
public class CharterCarHeaderHolder extends BaseHeaderHolder<CharterCarHeaderBean> implements View.OnClickListener {


    /**
     * Search-box configuration taken from the bound data. It supplies defaults, picker ranges,
     * limits and links, and most picker taps return early while it is null.
     */
    public CharterSearchBoxBean searchBox;
    /**
     * Whether the charter trip ends somewhere other than its start. It mirrors the slide button
     * and CharterLocalStorage.isOffsite, and while it is true the charter day count is held at
     * one.
     */
    public boolean charterSelected;

    /**
     * Each tab pairs a text view with an indicator image; both get setSelected, and the image is
     * also switched between VISIBLE and INVISIBLE.
     */
    public TextView charteredTv;
    public ImageView charteredIv;
    public TextView hkCarTv;
    public ImageView hkCarIv;

    /**
     * The charter panel has a start row and a return row; the return row and its divider are shown
     * only in offsite mode.
     */
    public View charterLayout;
    public TextView charterCityTitleTv;
    public ConstraintLayout charterReturnCityLayout;
    public View charterReturnLine;
    public TextView charterReturnCityTitleTv;
    public AutoShrinkTextView charterReturnCityTv;
    public ImageView charterReturnCityArrow;
    public AutoShrinkTextView charterReturnLandmarkTv;
    public ImageView charterReturnLandmarkArrow;
    public AutoShrinkTextView charterCityTv;
    public ImageView charterCityArrow;
    public AutoShrinkTextView charterLandmarkTv;
    public ImageView charterLandmarkArrow;
    public TextView charterDateTv;
    public TextView dayCountTv;
    public TextView customizedCsTv;

    /**
     * Colors are resolved once in injectViews and reused by the refresh methods to switch labels
     * between the filled, hint, secondary and accent looks.
     */
    public int textColorPrimary;
    public int textColorHint;
    public int textColorSecondary;
    public int accentColor;

    public ImageView pickupLine;

    /**
     * Views of the airport-transfer panel; the pickup and drop-off sub-layouts are shown one at a
     * time, and the search button is re-anchored under whichever is visible.
     */
    public TextView atsSearchTv;
    public TextView pickupCityTv2;
    public TextView pickupLandmarkTv2;
    public ImageView pickupAirportLine;
    public ImageView dropOffLine;
    public ImageView dropOffLandmarkArrow;
    public ImageView dropOffAirportArrow;
    public ImageView atsDescribeArrow;
    public TextView pickupTv2;
    public ImageView pickupCv;
    public TextView dropOffTv;
    public ImageView dropOffCv;
    public ImageView pickupAirportBg;
    public ImageView pickupTitleArrow;
    public View pickupLayout;
    public TextView atsTv;
    public ImageView pickupCityBg;
    public ImageView atsIv;
    public TextView airportTitleSubTv;
    public View dropOffLayout;
    public TextView atsDescribeTv;
    public TextView pickupAirportTv;
    public RecyclerView rvDropOffAirport;
    public TextView dropOffAirportSubTv;
    public TextView dropOffDateTv;
    public ImageView dropOffDateBg;
    public ImageView dropOffCityLine;
    public TextView dropOffLandmarkTv;
    public ImageView dropOffAirportBg;
    public ImageView dropOffDateArrow;
    public ImageView dropOffCityBg;
    public ImageView dropOffDateIconIv;
    public TextView dropOffCityTv;
    public TextView dropOffAirportTv;
    public ImageView dropOffAirportLine;
    public View atsLayout;
    public RecyclerView rvDestination;
    public TextView customizedDateTv;
    public TextView customizedDaysTv;
    public TextView customizedPeopleTv;
    public TextView customizedSearchTv;
    public View customizedLayout;

    /**
     * These layout params are cached, mutated by the airport-transfer methods and passed back
     * through setLayoutParams, which is what requests a new layout with the changed values.
     */
    public ConstraintLayout.LayoutParams atsSearchParams;
    public ConstraintLayout.LayoutParams pickupLineParams;
    public ConstraintLayout.LayoutParams dropOffLineParams;
    /**
     * The pickup connector line grows from 30dp to 60dp once city, landmark and airport are all
     * stored. The drop-off line reuses the 30dp collapsed height and expands to 45dp.
     */
    public int pickupLineExpandedHeight;
    public int pickupLineCollapsedHeight;
    public ConstraintLayout.LayoutParams dropOffDateParams;
    /**
     * A 15dp gap placed above the drop-off date row when it is anchored under the distance
     * subtext.
     */
    public int dropOffDateTopMargin;
    public int dropOffLineExpandedHeight;

    /**
     * These formatters are shared instances. Each caller sets the time zone just before
     * formatting, because the zone is state held on the formatter and the previous caller's zone
     * would otherwise apply. The patterns ending in E add the weekday in the device's default
     * locale.
     */
    public final SimpleDateFormat isoMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public final SimpleDateFormat atsDateFormat = new SimpleDateFormat("M月d日 HH:mm");
    public final SimpleDateFormat customizedDateFormat = new SimpleDateFormat("MM月dd日 (E)");
    public final SimpleDateFormat charterDateFormat = new SimpleDateFormat("MM月dd日 HH:mm(E)");
    /**
     * The current customized trip length. showCustomizedTab sets it from storage, and it becomes
     * the initial value of the days dialog.
     */
    public int customizedDays;
    /**
     * The zone id for drop-off times, set only by refreshAtsDropOff from storage or from the
     * departure service. The drop-off date dialog is not opened while it is null.
     */
    public String atsTimeZoneId;
    /**
     * The adapter behind the horizontal drop-off airport row. refreshAtsDropOff fills it from the
     * departure service's airport list.
     */
    public TalentSupportAdapter atsAdapter;
    /**
     * The charter day count as an int. The stored copy is a string, so setCharterDays writes both.
     */
    public int charterDays;
    /**
     * Created on the first tap of the airport-transfer description and reused on later taps.
     */
    public ATSDialog atsDialog;
    public TextView customizedTv;
    public ImageView customizedIv;

    public CharterCarHeaderHolder(View itemView) {
        super(itemView);
    }

    // Slide button toggled: shows or hides the return-location fields; a trip ending elsewhere is limited to one day
    @Override
    public void setHeaderVisible(boolean isVisible) {
        // The flag is kept in memory and persisted as "1" or "0", so injectViews restores the same
        // toggle state on the next bind.
        charterSelected = isVisible;
        CharterLocalStorage.setOffsite(isVisible ? "1" : "0");
        charterReturnCityLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        charterReturnLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The title switches between start-only and start-and-end wording, because the return row
        // is visible only in offsite mode.
        charterCityTitleTv.setText(isVisible ? R.string.chartered_start : R.string.chartered_start_end);
        if (isVisible) {
            // Alignment is requested after the visibility change, so the posted measurement sees
            // the return row laid out.
            alignCharterReturnFields();
            // Turning offsite on clamps a multi-day trip to one day in the field, in storage and
            // in the label, and shows a toast. For example, 3 days becomes 1, while 0 or 1 is left
            // as is.
            if (charterDays > 1) {
                charterDays = 1;
                CharterLocalStorage.setDays("1");
                dayCountTv.setText("1天");
                ToastUtils.showLong("异地结束的行程不支持多天包车，如有需要请点击“定制包车");
            }
        }
    }

    /**
     * Hides the three form panels and the keyword row and clears every tab highlight, then shows
     * the panel for the saved tab key. An empty or unrecognised value, including the chartered
     * key, falls back to the chartered tab. All these views must already be bound by injectViews.
     */
    public final void restoreSavedTab() {
        String savedTab = SPUtils.getString("m_zzc_user_selected", "");
        customizedLayout.setVisibility(View.GONE);
        charterLayout.setVisibility(View.GONE);
        atsLayout.setVisibility(View.GONE);
        keywordLayout.setVisibility(View.GONE);
        resetTabs();
        if ("ZZCCustomizedAppLocalStorage".equals(savedTab)) {
            showCustomizedTab();
        } else if ("ZZCATSAppLocalStorage".equals(savedTab)) {
            showAtsTab();
        } else {
            showCharteredTab();
        }
    }

    /**
     * Picker callback for the charter date. It stores the millis as a string, and showCharterDate
     * then also stores the zoned text form and updates the label.
     */
    public final void onCharterDatePicked(long timestamp) {
        CharterLocalStorage.setDate(timestamp + "");
        showCharterDate(timestamp);
    }

    @Override
    public void injectViews() {
        // topbarView, slideButton, keywordLayout and pickupLandmarkArrow are not declared in this
        // class but are assigned here like the rest.
        topbarView = findView(R.id.topbarLayout);
        topbarView.setHeaderState(true, findView(R.id.homeTabsView), showHomeTabs());

        charteredTv = findView(R.id.charteredTv);
        charteredTv.setOnClickListener(this);
        charteredIv = findView(R.id.charteredIv);

        atsTv = findView(R.id.atsTv);
        atsTv.setOnClickListener(this);
        atsIv = findView(R.id.atsIv);

        hkCarTv = findView(R.id.HKCarTv);
        hkCarTv.setOnClickListener(this);
        hkCarIv = findView(R.id.HKCarIv);

        customizedTv = findView(R.id.customizedTv);
        customizedTv.setOnClickListener(this);
        customizedIv = findView(R.id.customizedIv);

        slideButton = findView(R.id.slideButton);
        // The slide button starts from the stored offsite flag, and this holder listens to it.
        charterSelected = CharterLocalStorage.isOffsite();
        slideButton.setOpen(charterSelected);
        slideButton.setOnSlideListener(this);

        charterLayout = findView(R.id.headerCharterLayout);
        charterCityTitleTv = findView(R.id.charterCityTitleTv);
        // The stored offsite flag chooses the city title wording and the return-row visibility
        // here, the same way setHeaderVisible does later.
        charterCityTitleTv.setText(charterSelected ? R.string.chartered_start : R.string.chartered_start_end);

        charterReturnCityLayout = findView(R.id.charterCityLayoutReturn);
        charterReturnCityLayout.setVisibility(charterSelected ? View.VISIBLE : View.GONE);
        charterReturnLine = findView(R.id.lineReturn);
        charterReturnLine.setVisibility(charterSelected ? View.VISIBLE : View.GONE);
        charterReturnCityTitleTv = findView(R.id.charterCityTitleTvReturn);
        charterReturnCityTv = findView(R.id.charterCityTvReturn);
        // The city labels get an initial width of 90dp and the landmark labels 200dp. The posted
        // alignment code later replaces each landmark width with its measured width.
        charterReturnCityTv.setViewWidth(SizeUtils.dp2px(90));
        charterReturnCityArrow = findView(R.id.charterCityArrowReturn);
        charterReturnLandmarkTv = findView(R.id.charterLandmarkTvReturn);
        charterReturnLandmarkTv.setViewWidth(SizeUtils.dp2px(200));
        charterReturnLandmarkArrow = findView(R.id.charterLandmarkArrowReturn);

        charterCityTv = findView(R.id.charterCityTv);
        charterCityTv.setViewWidth(SizeUtils.dp2px(90));
        charterCityArrow = findView(R.id.charterCityArrow);

        charterLandmarkTv = findView(R.id.charterLandmarkTv);
        charterLandmarkTv.setViewWidth(SizeUtils.dp2px(200));
        charterLandmarkArrow = findView(R.id.charterLandmarkArrow);

        charterDateTv = findView(R.id.charterDateTv);
        dayCountTv = findView(R.id.charterDaysTv);
        customizedCsTv = findView(R.id.customizedCSTv);
        keywordLayout = findView(R.id.keywordLayout);

        findView(R.id.customizedCSTv).setOnClickListener(this);

        charterCityTv.setOnClickListener(this);
        charterCityArrow.setOnClickListener(this);

        charterLandmarkTv.setOnClickListener(this);
        charterLandmarkArrow.setOnClickListener(this);

        charterReturnCityTv.setOnClickListener(this);
        charterReturnCityArrow.setOnClickListener(this);

        charterReturnLandmarkTv.setOnClickListener(this);
        charterReturnLandmarkArrow.setOnClickListener(this);

        findView(R.id.charterDateLayout).setOnClickListener(this);
        findView(R.id.charterDaysLayout).setOnClickListener(this);
        findView(R.id.searchTv).setOnClickListener(this);

        // Stored names replace the layout text right away, before any data arrives. An empty
        // stored value keeps the layout's own text.
        if (!TextUtils.isEmpty(CharterLocalStorage.getCityName())) {
            charterCityTv.setText(CharterLocalStorage.getCityName());
        }
        if (!TextUtils.isEmpty(CharterLocalStorage.getLandmarkName())) {
            charterLandmarkTv.setText(CharterLocalStorage.getLandmarkName());
        }
        if (!TextUtils.isEmpty(CharterLocalStorage.getCityNameEnd())) {
            charterReturnCityTv.setText(CharterLocalStorage.getCityNameEnd());
        }
        if (!TextUtils.isEmpty(CharterLocalStorage.getLandmarkNameEnd())) {
            charterReturnLandmarkTv.setText(CharterLocalStorage.getLandmarkNameEnd());
        }

        // The colors are read through the deprecated single-argument getColor, so the app theme
        // plays no part in them.
        textColorPrimary = getContext().getResources().getColor(R.color.textColor_33);
        textColorHint = getContext().getResources().getColor(R.color.textColor_c7);
        textColorSecondary = getContext().getResources().getColor(R.color.textColor_ff696e7c);
        accentColor = getContext().getResources().getColor(R.color.zzc_blue_576cba);

        atsLayout = findView(R.id.headerATSLayout);
        pickupLayout = findView(R.id.headerPickupLayout);
        dropOffLayout = findView(R.id.headerDropOffLayout);

        atsDescribeTv = findView(R.id.atsDescribeTV);
        atsDescribeArrow = findView(R.id.atsDescribeArrow);

        atsDescribeTv.setOnClickListener(this);
        atsDescribeArrow.setOnClickListener(this);

        // Pickup and drop-off each have a text label and an image that together act as the mode
        // switch.
        pickupCv = findView(R.id.pickupCV);
        pickupTv2 = findView(R.id.pickupTV);
        pickupCv.setOnClickListener(this);
        pickupTv2.setOnClickListener(this);
        dropOffCv = findView(R.id.dropOffCV);
        dropOffTv = findView(R.id.dropOffTV);
        dropOffCv.setOnClickListener(this);
        dropOffTv.setOnClickListener(this);

        atsSearchTv = findView(R.id.atsSearchTV);
        // The params are kept so showAtsPickupLayout and showAtsDropOffLayout can re-anchor the
        // search button beneath whichever mode layout is visible.
        atsSearchParams = (ConstraintLayout.LayoutParams) atsSearchTv.getLayoutParams();
        atsSearchTv.setOnClickListener(this);

        // The prompt background over the pickup airport row is tappable and opens the same flight
        // lookup as the airport label.
        pickupAirportBg = findView(R.id.pickupAirportBg);
        pickupAirportBg.setOnClickListener(this);

        pickupCityBg = findView(R.id.pickupCityBg);
        pickupLine = findView(R.id.pickupLine);
        pickupLineParams = (ConstraintLayout.LayoutParams) pickupLine.getLayoutParams();
        pickupLineCollapsedHeight = SizeUtils.dp2px(30);
        pickupLineExpandedHeight = SizeUtils.dp2px(60);

        pickupAirportLine = findView(R.id.pickupAirportLine);

        pickupTitleArrow = findView(R.id.pickupTitleArrow);
        pickupTitleArrow.setOnClickListener(this);

        pickupAirportTv = findView(R.id.pickupAirportTV);
        pickupAirportTv.setOnClickListener(this);
        airportTitleSubTv = findView(R.id.airportTitleSubTV);
        airportTitleSubTv.setOnClickListener(this);

        pickupCityTv2 = findView(R.id.pickupCityTV);
        pickupCityTv2.setOnClickListener(this);

        pickupLandmarkTv2 = findView(R.id.pickupLandmarkTV);
        pickupLandmarkTv2.setOnClickListener(this);

        pickupLandmarkArrow = findView(R.id.pickupLandmarkArrow);
        pickupLandmarkArrow.setOnClickListener(this);

        // Sizes are converted once to pixels for the current density and reused on every refresh.
        dropOffDateTopMargin = SizeUtils.dp2px(15);
        dropOffLineExpandedHeight = SizeUtils.dp2px(45);

        dropOffCityBg = findView(R.id.dropOffCityBg);
        dropOffCityBg.setOnClickListener(this);
        dropOffLine = findView(R.id.dropOffLine);
        // The drop-off line's params are cached so refreshAtsDropOff can switch its height between
        // collapsed and expanded.
        dropOffLineParams = (ConstraintLayout.LayoutParams) dropOffLine.getLayoutParams();
        dropOffCityLine = findView(R.id.dropOffCityLine);
        dropOffAirportLine = findView(R.id.dropOffAirportLine);

        dropOffAirportBg = findView(R.id.dropOffAirportBg);
        dropOffAirportBg.setOnClickListener(this);
        dropOffLandmarkArrow = findView(R.id.dropOffLandmarkArrow);
        dropOffLandmarkArrow.setOnClickListener(this);

        dropOffAirportArrow = findView(R.id.dropOffAirportArrow);
        dropOffAirportArrow.setOnClickListener(this);
        dropOffAirportSubTv = findView(R.id.dropOffAirportSubTV);
        dropOffAirportSubTv.setOnClickListener(this);
        rvDropOffAirport = findView(R.id.rvDropOffAirport);
        rvDropOffAirport.setItemAnimator(null);
        rvDropOffAirport.setNestedScrollingEnabled(false);
        rvDropOffAirport.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Each airport item in the row is drawn by HeaderATSItemHolder.
        atsAdapter = new TalentSupportAdapter();
        atsAdapter.register(HeaderATSItemHolder.class);
        // When an airport item holder publishes a message carrying an AirportItemBean, the
        // drop-off form is rebuilt from storage and the change is forwarded as
        // "updateDropOffAirport". Other payloads are ignored.
        atsAdapter.getMessenger().subscribe(new Subscriber() {
            @Override
            public void onMessage(HolderMessage msg) {
                if (msg.getData() instanceof AirportItemBean) {
                    refreshAtsDropOff();
                    publish("updateDropOffAirport");
                }
            }
        });
        rvDropOffAirport.setAdapter(atsAdapter);

        dropOffCityTv = findView(R.id.dropOffCityTV);
        dropOffCityTv.setOnClickListener(this);
        dropOffLandmarkTv = findView(R.id.dropOffLandmarkTV);
        dropOffLandmarkTv.setOnClickListener(this);
        dropOffAirportTv = findView(R.id.dropOffAirportTV);
        dropOffAirportTv.setOnClickListener(this);

        dropOffDateBg = findView(R.id.dropOffDateBg);
        dropOffDateArrow = findView(R.id.dropOffDateArrow);
        dropOffDateIconIv = findView(R.id.dropOffDateIV);
        dropOffDateTv = findView(R.id.dropOffDateTV);
        dropOffDateBg.setOnClickListener(this);
        dropOffDateIconIv.setOnClickListener(this);
        dropOffDateTv.setOnClickListener(this);
        // The date row's params are cached because refreshAtsDropOff anchors it either under the
        // airport row or under the distance subtext.
        dropOffDateParams = (ConstraintLayout.LayoutParams) dropOffDateTv.getLayoutParams();

        //customized
        customizedLayout = findView(R.id.headerCustomizedLayout);
        rvDestination = findView(R.id.rvDestination);
        rvDestination.setItemAnimator(null);
        rvDestination.setNestedScrollingEnabled(false);
        rvDestination.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The destination adapter is a local; restoreCustomizedForm later reaches it through
        // rvDestination.getAdapter().
        TalentSupportAdapter destAdapter = new TalentSupportAdapter();
        destAdapter.register(HeaderCustomizedItemHolder.class);
        rvDestination.setAdapter(destAdapter);
        // Any message carrying a DestinationItemBean redraws every destination item, so a change
        // made in one item is reflected across the whole row.
        destAdapter.getMessenger().subscribe(new Subscriber() {
            @Override
            public void onMessage(HolderMessage msg) {
                if (msg.getData() instanceof DestinationItemBean) {
                    destAdapter.notifyDataSetChanged();
                }
            }
        });

        customizedDateTv = findView(R.id.customizedDateTv);
        customizedDaysTv = findView(R.id.customizedDaysTv);
        customizedPeopleTv = findView(R.id.customizedPeopleTv);
        customizedSearchTv = findView(R.id.customizedSearchTv);

        findView(R.id.customizedDateLayout).setOnClickListener(this);
        findView(R.id.customizedDaysLayout).setOnClickListener(this);
        findView(R.id.customizedPeopleLayout).setOnClickListener(this);
        findView(R.id.charterDaysLayout).setOnClickListener(this);
        findView(R.id.customizedSearchTv).setOnClickListener(this);

        // This runs last because it touches the tab views and the layouts bound above. With no
        // data bound yet, the show methods only change panel visibility and tab highlights.
        restoreSavedTab();
    }


    /**
     * Days picker callback for the charter form. It keeps the field, the stored string and the
     * label in step; for example, 4 gives "4" in storage and "4天" on screen.
     */
    public final void setCharterDays(int days) {
        charterDays = days;
        CharterLocalStorage.setDays(days + "");
        dayCountTv.setText(days + "天");
    }

    /**
     * The label is formatted in Asia/Shanghai, the same zone that restoreCustomizedForm and the
     * consultation request use, so all three agree on the calendar day.
     */
    public final void setCustomizedDate(long timestamp) {
        Date date = new Date(timestamp);
        customizedDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String dateStr = customizedDateFormat.format(date);
        customizedDateTv.setText(dateStr);
        CustomizedLocalStorage.setDate(timestamp);
    }

    /**
     * Days picker callback for the customized form. It updates the field used as the dialog's next
     * initial value, the stored string and the label.
     */
    public final void setCustomizedDays(int days) {
        customizedDays = days;
        CustomizedLocalStorage.setDays(days + "");
        customizedDaysTv.setText(days + "天");
    }

    /**
     * People picker callback. The three counts arrive as strings and are stored and shown
     * unchanged; for example, "2", "1" and "0" produce "2成人 1儿童 0婴儿".
     */
    public final void setCustomizedPeople(String adults, String children, String younger) {
        CustomizedLocalStorage.setAdult(adults);
        CustomizedLocalStorage.setChildren(children);
        CustomizedLocalStorage.setBaby(younger);

        customizedPeopleTv.setText(adults + "成人 " + children + "儿童 " + younger + "婴儿");
    }

    /**
     * Drop-off time callback. It saves the millis and then formats both the label and the stored
     * "yyyy-MM-dd HH:mm" string in atsTimeZoneId. It also switches the date row from its empty
     * prompt to the filled look, matching the positive-timestamp branch of refreshAtsDropOff.
     */
    public final void setAtsDate(long timestamp) {
        ATSLocalStorage.setDropOffDateLong(String.valueOf(timestamp));
        atsDateFormat.setTimeZone(TimeZone.getTimeZone(atsTimeZoneId));
        String timeStr = atsDateFormat.format(new Date(timestamp));
        // This stored string uses atsTimeZoneId, the same zone as the label above.
        isoMinuteFormat.setTimeZone(TimeZone.getTimeZone(atsTimeZoneId));
        ATSLocalStorage.setDropOffDateString(isoMinuteFormat.format(new Date(timestamp)));
        dropOffDateTv.setText(timeStr + " 用车");
        dropOffDateBg.setVisibility(View.INVISIBLE);
        dropOffDateArrow.setVisibility(View.VISIBLE);
        dropOffAirportLine.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the selection and hides the indicator of all four tabs, leaving the show methods to
     * highlight one.
     */
    public final void resetTabs() {
        customizedTv.setSelected(false);
        customizedIv.setSelected(false);
        customizedIv.setVisibility(View.INVISIBLE);
        charteredTv.setSelected(false);
        charteredIv.setSelected(false);
        charteredIv.setVisibility(View.INVISIBLE);
        atsTv.setSelected(false);
        atsIv.setSelected(false);
        atsIv.setVisibility(View.INVISIBLE);
        hkCarTv.setSelected(false);
        hkCarIv.setSelected(false);
        hkCarIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Posting defers the work until the view has been laid out, so getWidth returns the real width
     * rather than 0. The measured landmark width is handed back to the label, and then both
     * return-row arrows are positioned against the city and landmark text.
     */
    public final void alignCharterReturnFields() {
        charterReturnLandmarkTv.post(new Runnable() {
            @Override
            public void run() {
                int landmarkWidth = charterReturnLandmarkTv.getWidth();
                charterReturnLandmarkTv.setViewWidth(landmarkWidth);
                alignArrowToText(charterReturnCityTv, charterReturnCityArrow);
                alignArrowAndText(charterReturnCityTv, charterReturnLandmarkTv, charterReturnLandmarkArrow);
            }
        });
    }

    @Override
    public void render() {
        if (data != null) {
            topbarView.setMarqueeIfNeed(true);
            // searchBox is refreshed from data on every render. Without a search box the panel is
            // left as it was.
            searchBox = data.searchBox;
            if (searchBox != null) {
                // Re-runs the full tab restore so the visible panel is refilled from storage and
                // the new data.
                restoreSavedTab();
                // The feature image names are joined with " · " to form the airport-transfer
                // description; for example, A, B and C give "A · B · C". A null or empty list
                // keeps the previous text.
                if (data.getFeatureImages() != null && !data.getFeatureImages().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < data.getFeatureImages().size(); i++) {
                        sb.append(data.getFeatureImages().get(i).name);
                        if (i < data.getFeatureImages().size() - 1) {
                            sb.append(" · ");
                        }
                    }
                    String keywordText = sb.toString();
                    atsDescribeTv.setText(keywordText);
                }
            }
        }
    }


    /**
     * Stores the instant as "yyyy-MM-dd HH:mm:ss" text in the charter time zone alongside the
     * millis, and shows the label in that same zone. A new formatter is created on each call for
     * the stored form, while the shared label formatter has its zone reset first.
     */
    public final void showCharterDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat nativeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        nativeFormat.setTimeZone(CharterLocalStorage.getTimeZone());
        CharterLocalStorage.setNativeDate(nativeFormat.format(date));

        charterDateFormat.setTimeZone(CharterLocalStorage.getTimeZone());
        String displayText = charterDateFormat.format(date);
        charterDateTv.setText(displayText);
    }

    public final void showAtsTab() {
        atsLayout.setVisibility(View.VISIBLE);
        atsTv.setSelected(true);
        atsIv.setVisibility(View.VISIBLE);
        atsIv.setSelected(true);

        // A stored mode of "1" means drop-off; any other value, including an empty one, gives
        // pickup.
        boolean isDropOffMode = "1".equals(ATSLocalStorage.getPickupOrDropOff());
        if (isDropOffMode) {
            showAtsDropOffLayout();
        } else {
            showAtsPickupLayout();
        }

        // The form is filled only when data is bound; before that, only the layout for the mode is
        // shown.
        if (data != null) {
            if (isDropOffMode) {
                refreshAtsDropOff();
            } else {
                refreshAtsPickup();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The context is read once here, though several cases below call getContext() again and
        // get the same holder context.
        Context context = getContext();
        switch (v.getId()) {
            // A tab tap saves the chosen tab key, posts it as an event and updates the tab
            // highlights, but does not swap panels. restoreSavedTab reads that key later when it
            // decides which panel to show.
            case R.id.charteredTv:
                SPUtils.put("m_zzc_user_selected", "ZZCCharteredAppLocalStorage");
                CustomizedEvent.post("ZZCCharteredAppLocalStorage");
                charteredTv.setSelected(true);
                charteredIv.setSelected(true);
                charteredIv.setVisibility(View.VISIBLE);
                customizedTv.setSelected(false);
                customizedIv.setVisibility(View.INVISIBLE);
                atsTv.setSelected(false);
                atsIv.setVisibility(View.INVISIBLE);
                SATracker.click().category("首页-包车定制游").label("境外包车").action("点击-二级tab").track(v);
                break;
            case R.id.atsTv:
                SPUtils.put("m_zzc_user_selected", "ZZCATSAppLocalStorage");
                CustomizedEvent.post("ZZCATSAppLocalStorage");
                atsTv.setSelected(true);
                atsIv.setSelected(true);
                atsIv.setVisibility(View.VISIBLE);
                customizedTv.setSelected(false);
                customizedIv.setVisibility(View.INVISIBLE);
                charteredTv.setSelected(false);
                charteredIv.setVisibility(View.INVISIBLE);
                SATracker.click().category("首页-包车定制游").label("接送机").action("点击-二级tab").track(v);
                break;
            // Opens a fixed web page and leaves the current tab, the highlights and the saved key
            // untouched.
            case R.id.HKCarTv: {
                String url = "https://cars.rental.example/zijia/customize/hkcar?ZZCAppArg=topBar_Hidden,webviewStart_Zero";
                AppUrlUtils.routeAndOpen(context, url);
                SATracker.click().category("首页-包车定制游").label("粤港车").action("点击-二级tab").track(v);
                break;
            }
            case R.id.customizedTv:
                SPUtils.put("m_zzc_user_selected", "ZZCCustomizedAppLocalStorage");
                CustomizedEvent.post("ZZCCustomizedAppLocalStorage");
                customizedTv.setSelected(true);
                customizedIv.setSelected(true);
                customizedIv.setVisibility(View.VISIBLE);

                charteredTv.setSelected(false);
                charteredIv.setVisibility(View.INVISIBLE);
                atsTv.setSelected(false);
                atsIv.setVisibility(View.INVISIBLE);
                SATracker.click().category("首页-包车定制游").label("澳新定制游").action("点击-二级tab").track(v);
                break;
            case R.id.charterCityTv:
            case R.id.charterCityArrow: {
                // The start city picker is opened with oplace=false, and the return picker with
                // oplace=true and type=dropoff.
                String url = NetConfig.getCarsUrl() + "/zijia/intl/chartered/city?type=pickup&from=chartered-home&oplace=false";
                AppUrlUtils.routeAndOpen(context, url);
                break;
            }
            case R.id.charterCityTvReturn:
            case R.id.charterCityArrowReturn: {
                String url = NetConfig.getCarsUrl() + "/zijia/intl/chartered/city?from=chartered-home&oplace=true&type=dropoff";
                AppUrlUtils.routeAndOpen(context, url);
                break;
            }
            // Landmark URLs come from CharterLocalStorage.buildLandUrl, where the argument true
            // selects the return landmark.
            case R.id.charterLandmarkTv:
            case R.id.charterLandmarkArrow: {
                String url = CharterLocalStorage.buildLandUrl(false);
                AppUrlUtils.routeAndOpen(context, url);
                break;
            }
            case R.id.charterLandmarkTvReturn:
            case R.id.charterLandmarkArrowReturn: {
                String url = CharterLocalStorage.buildLandUrl(true);
                AppUrlUtils.routeAndOpen(context, url);
                break;
            }
            case R.id.charterDateLayout: {
                if (searchBox == null) return;
                // The bounds are local time strings in the pick-up zone, converted to millis in
                // that zone. They are passed to the dialog together with the hour limits and the
                // zone id itself.
                TimeZone timeZone = TimeZone.getTimeZone(searchBox.pickUpTimeZone);
                long minTime = DateUtils.parseToMillis(searchBox.localMinTimeStr, "yyyy-MM-dd HH:mm:ss", timeZone);
                long maxTime = DateUtils.parseToMillis(searchBox.localMaxTimeStr, "yyyy-MM-dd HH:mm:ss", timeZone);
                CharterCarDateDialog dialog = new CharterCarDateDialog(context);
                dialog.setCalendarRange(minTime, maxTime, searchBox.calendarMinHour, searchBox.calendarMaxHour, searchBox.pickUpTimeZone);
                dialog.setOnPickDateListener(CharterCarHeaderHolder.this::onCharterDatePicked);
                dialog.show();
                break;
            }
            case R.id.charterDaysLayout: {
                if (searchBox == null) return;
                // Offsite trips keep a single day, which setHeaderVisible also enforces, so the
                // days picker is refused here with the same toast.
                if (charterSelected) {
                    ToastUtils.showLong("异地结束的行程不支持多天包车，如有需要请点击“定制包车");
                    return;
                }
                CharterCarDaysDialog dialog = new CharterCarDaysDialog(context);
                // The picker receives the search box's maximum and the current charterDays as its
                // starting choice.
                dialog.setDays(searchBox.pickUpAndDropOffMaxDays, charterDays);
                dialog.setOnPickDateListener(CharterCarHeaderHolder.this::setCharterDays);
                dialog.show();
                break;
            }
            case R.id.searchTv: {
                // The search opens only when a featured link is present, but the analytics click
                // is sent either way.
                if (data.searchFeatured != null && !TextUtils.isEmpty(data.searchFeatured.link)) {
                    String searchUrl = CharterLocalStorage.buildSearchUrl(data.searchFeatured.link);
                    AppUrlUtils.routeAndOpen(context, searchUrl);
                }
                SATracker.click().category("首页-包车定制游").label("境外包车").action("点击-查询").track(v);
                break;
            }
            case R.id.customizedCSTv:
                if (data.customizedConsultation != null && !TextUtils.isEmpty(data.customizedConsultation.link)) {
                    // A consultation link of type "search" is expanded through buildSearchUrl; any
                    // other type opens the raw link.
                    String url = "search".equals(data.customizedConsultation.type)
                            ? CharterLocalStorage.buildSearchUrl(data.customizedConsultation.link)
                            : data.customizedConsultation.link;
                    AppUrlUtils.routeAndOpen(context, url);
                }
                SATracker.click().category("首页-包车定制游").label("境外包车").action("点击-定制包车").track(v);
                break;
            case R.id.customizedDateLayout: {
                if (searchBox == null) return;
                CustomizedDateDialog dialog = new CustomizedDateDialog(context);
                // The date range is given in days from the search box; restoreCustomizedForm
                // clamps the stored date with the same minDateDays.
                dialog.setDateRange(searchBox.minDateDays, searchBox.maxDateDays);
                dialog.setOnPickDateListener(CharterCarHeaderHolder.this::setCustomizedDate);
                dialog.show();
                break;
            }
            case R.id.customizedDaysLayout: {
                if (searchBox == null) return;
                CharterCarDaysDialog dialog = new CharterCarDaysDialog(context);
                dialog.setDays(searchBox.maxSelectDays, customizedDays);
                dialog.setOnPickDateListener(CharterCarHeaderHolder.this::setCustomizedDays);
                dialog.show();
                break;
            }
            case R.id.customizedPeopleLayout: {
                if (searchBox == null) return;
                CustomizedPeopleDialog dialog = new CustomizedPeopleDialog(context);
                // The people list is bound after show, and the picked counts come back through
                // setCustomizedPeople.
                dialog.setOnPickDateListener(CharterCarHeaderHolder.this::setCustomizedPeople);
                dialog.show();
                dialog.bindPeopleItems(searchBox.peopleList);
                break;
            }
            case R.id.customizedSearchTv: {
                // The consultation link is the search-box link with a 1st_sent sentence appended.
                // The sentence is built from the stored city, the Shanghai-zone date, the days and
                // the three people counts. With an empty search-box link, nothing opens.
                if (searchBox == null || TextUtils.isEmpty(searchBox.link)) return;
                Date date = new Date(CustomizedLocalStorage.getDate());
                SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
                df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                String dateStr = df.format(date);
                String sb = searchBox.link +
                        "&1st_sent=我想去" +
                        CustomizedLocalStorage.getCityName() +
                        "，" +
                        dateStr +
                        "出发，" +
                        CustomizedLocalStorage.getDays() +
                        "天，" +
                        CustomizedLocalStorage.getAdult() +
                        "成人" +
                        CustomizedLocalStorage.getChildren() +
                        "儿童" +
                        CustomizedLocalStorage.getBaby() +
                        "婴儿，可以帮我推荐一份合适的行程吗？";
                AppUrlUtils.routeAndOpen(context, sb);
                SATracker.click().category("首页-包车定制游").label("澳新定制游").action("点击-咨询按钮").track(v);
                break;
            }
            case R.id.pickupTitleArrow:
            case R.id.pickupAirportBg:
            case R.id.pickupAirportTV:
            case R.id.airportTitleSubTV: {
                // The flight lookup is opened with the stored pickup city id, city name, airport
                // code and departure date, each appended as it is; an empty stored value yields an
                // empty parameter.
                String url = NetConfig.getCarsUrl() +
                        "/zijia/intl/airport/flight?from=airport-home&fType=0&cityId=" +
                        ATSLocalStorage.getPickupCityId() +
                        "&cityName=" +
                        ATSLocalStorage.getPickupCityName() +
                        "&flightNo=" +
                        ATSLocalStorage.getPickupAirportCode() +
                        "&departureTime=" +
                        ATSLocalStorage.getPickupDepartureDate();
                AppUrlUtils.routeAndOpen(getContext(), url);
                break;
            }
            case R.id.pickupLandmarkArrow:
            // Every pickup-flow page is opened with fType=0 and every drop-off-flow page with
            // fType=1; the landmark page also takes the city id as wCityId.
            case R.id.pickupLandmarkTV: {
                String url = NetConfig.getCarsUrl() +
                        "/zijia/intl/chartered/city/land?from=airport-home&type=pickup&fType=0&wCityId=" +
                        ATSLocalStorage.getPickupCityId() +
                        "&cityName=" +
                        ATSLocalStorage.getPickupCityName();
                AppUrlUtils.routeAndOpen(getContext(), url);
                break;
            }
            // Switching mode stores "0" for pickup or "1" for drop-off, so showAtsTab reopens the
            // same mode later, and then re-lays out and refills that form.
            case R.id.pickupCV:
            case R.id.pickupTV:
                ATSLocalStorage.setPickupOrDropOff("0");
                showAtsPickupLayout();
                refreshAtsPickup();
                SATracker.click().category("首页-包车定制游").label("接送机").action("点击-接机tab").track(v);
                break;
            case R.id.pickupCityArrow:
            case R.id.pickupCityTV: {
                String url = NetConfig.getCarsUrl() + "/zijia/intl/chartered/city?from=airport-home&type=pickup&fType=0";
                AppUrlUtils.routeAndOpen(getContext(), url);
                break;
            }
            case R.id.dropOffCV:
            case R.id.dropOffTV:
                ATSLocalStorage.setPickupOrDropOff("1");
                showAtsDropOffLayout();
                refreshAtsDropOff();
                SATracker.click().category("首页-包车定制游").label("接送机").action("点击-送机tab").track(v);
                break;
            case R.id.dropOffCityArrow:
            case R.id.dropOffCityTV: {
                String url = NetConfig.getCarsUrl() + "/zijia/intl/chartered/city?from=airport-home&type=pickup&fType=1";
                AppUrlUtils.routeAndOpen(getContext(), url);
                break;
            }
            case R.id.dropOffAirportBg:
            case R.id.dropOffAirportTV:
            case R.id.dropOffAirportArrow:
            case R.id.dropOffAirportSubTV: {
                // The drop-off airport picker is scoped to the stored drop-off city id and name.
                String url = NetConfig.getCarsUrl() +
                        "/zijia/intl/airport/city?from=airport-home&type=airport&fType=1&cityId=" +
                        ATSLocalStorage.getDropOffCityId() +
                        "&cityName=" +
                        ATSLocalStorage.getDropOffCityName();
                AppUrlUtils.routeAndOpen(getContext(), url);
                break;
            }
            case R.id.dropOffLandmarkTV:
            case R.id.dropOffLandmarkArrow: {
                String url = NetConfig.getCarsUrl() +
                        "/zijia/intl/chartered/city/land?from=airport-home&type=pickup&fType=1&wCityId=" +
                        ATSLocalStorage.getDropOffCityId() +
                        "&cityName=" +
                        ATSLocalStorage.getDropOffCityName();
                AppUrlUtils.routeAndOpen(getContext(), url);
                break;
            }
            case R.id.atsSearchTV:
                // Drop-off validation stops at the first missing item, checked in order: landmark,
                // then airport, then the date string. Each missing item shows its own toast and
                // nothing opens.
                if ("1".equals(ATSLocalStorage.getPickupOrDropOff())) {
                    if (TextUtils.isEmpty(ATSLocalStorage.getDropOffLandmarkName())) {
                        ToastUtils.showLong("请选择上车地点");
                        return;
                    } else {
                        if (!TextUtils.isEmpty(ATSLocalStorage.getDropOffLandmarkName()) && TextUtils.isEmpty(ATSLocalStorage.getDropOffAirportName())) {
                            ToastUtils.showLong("请输入起飞机场");
                            return;
                        }
                        if (!TextUtils.isEmpty(ATSLocalStorage.getDropOffLandmarkName())) {
                            if (!TextUtils.isEmpty(ATSLocalStorage.getDropOffAirportName())) {
                                if (TextUtils.isEmpty(ATSLocalStorage.getDropOffDateString())) {
                                    ToastUtils.showLong("请选择用车时间");
                                    return;
                                }
                            }
                        }
                    }
                    SATracker.click().category("首页-包车定制游").label("接送机").action("点击-送机搜索按钮").track(v);
                } else {
                    if (TextUtils.isEmpty(ATSLocalStorage.getPickupArrivalLandmarkName())) {
                        ToastUtils.showLong("请输入降落机场");
                        return;
                    } else {
                        if (!TextUtils.isEmpty(ATSLocalStorage.getPickupArrivalLandmarkName()) && TextUtils.isEmpty(ATSLocalStorage.getPickupLandmarkName())) {
                            ToastUtils.showLong("请选择下车地点");
                            return;
                        }
                    }
                    SATracker.click().category("首页-包车定制游").label("接送机").action("点击-接机搜索按钮").track(v);
                }
                // Both modes share one URL builder, which takes its parameters from
                // ATSLocalStorage.
                String url = ATSLocalStorage.buildSearchUrl();
                AppUrlUtils.routeAndOpen(getContext(), url);
                break;
            case R.id.atsDescribeTV:
            case R.id.atsDescribeArrow: {
                // A single dialog is reused, and a tap while it is showing does nothing. Each time
                // it opens, the image list is set after show.
                if (atsDialog == null) {
                    atsDialog = new ATSDialog(getContext());
                } else if (atsDialog.isShowing()) {
                    return;
                }
                atsDialog.show();
                atsDialog.setImageList(data.getFeatureImages());
                SATracker.click().category("首页-包车定制游").label("接送机").action("点击-业务介绍").track(v);
                break;
            }

            case R.id.dropOffDateTV:
            case R.id.dropOffDateBg:
            case R.id.dropoffDateTv: {
                // The calendar needs the departure service range and the zone set by
                // refreshAtsDropOff; if any of them is missing, the tap is ignored.
                if (searchBox == null || searchBox.departureService == null || atsTimeZoneId == null) return;
                ATSDateDialog dialog = new ATSDateDialog(context);

                DepartureServiceBean departureService = searchBox.departureService;
                dialog.setupCalendar(departureService.minTimestamp,
                        departureService.maxTimestamp,
                        departureService.calendarPeriodMinute,
                        atsTimeZoneId);
                dialog.setOnPickDateListener(CharterCarHeaderHolder.this::setAtsDate);
                dialog.show();
                break;
            }
        }
    }

    /**
     * Besides the panel, the keyword row is shown only for this tab, and restoreSavedTab hides it
     * again for the others. The form fields are filled only when data and its search box exist,
     * while the keywords are set whenever data exists.
     */
    public final void showCharteredTab() {
        charterLayout.setVisibility(View.VISIBLE);
        charteredTv.setSelected(true);
        charteredIv.setVisibility(View.VISIBLE);
        charteredIv.setSelected(true);
        keywordLayout.setVisibility(View.VISIBLE);
        if (data != null) {
            searchBox = data.searchBox;
            if (searchBox != null) {
                restoreCharterSearchBox();
            }
            setKeywords(data.getFeatureImages());
        }
    }

    public final void showCustomizedTab() {
        customizedLayout.setVisibility(View.VISIBLE);
        customizedTv.setSelected(true);
        customizedIv.setVisibility(View.VISIBLE);
        customizedIv.setSelected(true);
        if (data != null) {
            // restoreCustomizedForm runs first and stores the default days when none are stored,
            // so the value read next is normally present. Integer.parseInt requires that value to
            // be numeric.
            restoreCustomizedForm();
            String days = CustomizedLocalStorage.getDays();
            customizedDays = !TextUtils.isEmpty(days)
                    ? Integer.parseInt(days)
                    : data.searchBox.defaultSelectDays;
        }
    }

    /**
     * Shows the drop-off layout and bolds its label, removes the pickup layout from the layout
     * pass with GONE, and re-anchors the search button beneath the drop-off layout. The switch is
     * then announced as ats_showDropOffLayout.
     */
    public final void showAtsDropOffLayout() {
        dropOffCv.setVisibility(View.VISIBLE);
        dropOffLayout.setVisibility(View.VISIBLE);
        dropOffTv.setTypeface(null, Typeface.BOLD);
        pickupCv.setVisibility(View.INVISIBLE);
        pickupTv2.setTypeface(null, Typeface.NORMAL);
        pickupLayout.setVisibility(View.GONE);
        atsSearchParams.topToBottom = dropOffLayout.getId();
        atsSearchTv.setLayoutParams(atsSearchParams);
        publish("ats_showDropOffLayout");
    }

    /**
     * Highlights the tab only; no panel is shown for it.
     */
    public final void showHkCarTab() {
        hkCarTv.setSelected(true);
        hkCarIv.setVisibility(View.VISIBLE);
        hkCarIv.setSelected(true);
    }

    /**
     * The mirror image of showAtsDropOffLayout: pickup is shown and bolded, drop-off is removed,
     * and the switch is announced as ats_showPickupLayout.
     */
    public final void showAtsPickupLayout() {
        pickupCv.setVisibility(View.VISIBLE);
        pickupLayout.setVisibility(View.VISIBLE);
        pickupTv2.setTypeface(null, Typeface.BOLD);
        dropOffCv.setVisibility(View.INVISIBLE);
        dropOffTv.setTypeface(null, Typeface.NORMAL);
        dropOffLayout.setVisibility(View.GONE);
        atsSearchParams.topToBottom = pickupLayout.getId();
        atsSearchTv.setLayoutParams(atsSearchParams);
        publish("ats_showPickupLayout");
    }

    /**
     * The start city and landmark prefer their stored names and fall back to the search-box
     * defaults, which are shown but not stored.
     */
    public void restoreCharterSearchBox() {
        if (data != null && data.searchBox != null) {
            searchBox = data.searchBox;
            charterDays = CharterLocalStorage.getDays();
            if (TextUtils.isEmpty(CharterLocalStorage.getCityName())) {
                charterCityTv.setText(searchBox.pickUpCityName);
            } else {
                charterCityTv.setText(CharterLocalStorage.getCityName());
            }

            if (TextUtils.isEmpty(CharterLocalStorage.getLandmarkName())) {
                charterLandmarkTv.setText(searchBox.pickUpLandmarkName);
            } else {
                charterLandmarkTv.setText(CharterLocalStorage.getLandmarkName());
            }
            // Posted so the landmark label's measured width is available; the city and landmark
            // arrows are then aligned to the final text.
            charterLandmarkTv.post(new Runnable() {
                @Override
                public void run() {
                    int width = charterLandmarkTv.getWidth();
                    charterLandmarkTv.setViewWidth(width);
                    alignArrowToText(charterCityTv, charterCityArrow);
                    alignArrowAndText(charterCityTv, charterLandmarkTv, charterLandmarkArrow);
                }
            });

            // An empty return location is seeded from the start location. The name is copied from
            // the label text and the id from the stored start id, and both are written to storage
            // so later reads and URLs see them.
            if (TextUtils.isEmpty(CharterLocalStorage.getCityNameEnd())) {
                charterReturnCityTv.setText(charterCityTv.getText());
                CharterLocalStorage.setCityNameEnd(charterCityTv.getText().toString());
                CharterLocalStorage.setCityIdEnd(CharterLocalStorage.getCityId());
            } else {
                charterReturnCityTv.setText(CharterLocalStorage.getCityNameEnd());
            }

            if (TextUtils.isEmpty(CharterLocalStorage.getLandmarkNameEnd())) {
                charterReturnLandmarkTv.setText(charterLandmarkTv.getText());
                CharterLocalStorage.setLandmarkNameEnd(charterLandmarkTv.getText().toString());
                CharterLocalStorage.setLandmarkIdEnd(CharterLocalStorage.getLandmarkId());
            } else {
                charterReturnLandmarkTv.setText(CharterLocalStorage.getLandmarkNameEnd());
            }
            // The return row is aligned only in offsite mode, when it is visible.
            if (charterSelected) {
                alignCharterReturnFields();
            }

            // A stored date of 0 means none has been chosen. In that case the default local time
            // string is parsed in the pick-up zone, stored and shown; otherwise the stored millis
            // are shown.
            if (CharterLocalStorage.getDate() == 0) {
                TimeZone tz = TimeZone.getTimeZone(searchBox.pickUpTimeZone);
                long defaultTime = DateUtils.parseToMillis(searchBox.localPickUpDefaultTimeStr, "yyyy-MM-dd HH:mm:ss", tz);
                CharterLocalStorage.setDate(defaultTime + "");
                showCharterDate(defaultTime);
            } else {
                showCharterDate(CharterLocalStorage.getDate());
            }

            // The days label uses the stored count read at the top of this method.
            dayCountTv.setText(charterDays + "天");
        }
    }

    public void restoreCustomizedForm() {
        // The earliest allowed date is the current instant on a Shanghai calendar plus minDateDays
        // days. A stored date is kept only if it is later than that; otherwise the earliest date
        // replaces it in storage. For example, with minDateDays 2 and a stored date from last
        // week, the result is now plus two days.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        cal = (Calendar) cal.clone();
        cal.add(Calendar.DAY_OF_MONTH, searchBox.minDateDays);
        long date = CustomizedLocalStorage.getDate() > cal.getTimeInMillis() ? CustomizedLocalStorage.getDate() : cal.getTimeInMillis();
        CustomizedLocalStorage.setDate(date);
        customizedDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String dateStr = customizedDateFormat.format(new Date(date));
        customizedDateTv.setText(dateStr);
        String days;


        // Days default to defaultSelectDays and are stored, so later reads and the consultation
        // sentence match the label.
        if (TextUtils.isEmpty(CustomizedLocalStorage.getDays())) {
            days = "" + searchBox.defaultSelectDays;
            CustomizedLocalStorage.setDays(days);
        } else {
            days = CustomizedLocalStorage.getDays();
        }
        customizedDaysTv.setText(days + "天");

        // People entries map by position: 0 is adults, 1 is children and 2 is babies. Further
        // entries are ignored, and a null entry leaves its count at 0. Stored counts win;
        // otherwise the entry's defaultValue is used and stored.
        int adult = 0;
        int children = 0;
        int baby = 0;
        for (int i = 0; i < searchBox.peopleList.size(); i++) {
            CharterSearchBoxBean.PeopleItemBean item = searchBox.peopleList.get(i);
            if (item == null) {
                continue;
            }
            if (i == 0) {
                if (!TextUtils.isEmpty(CustomizedLocalStorage.getAdult())) {
                    adult = Integer.parseInt(CustomizedLocalStorage.getAdult());
                } else {
                    adult = item.defaultValue;
                    CustomizedLocalStorage.setAdult(adult + "");
                }
            } else if (i == 1) {
                if (!TextUtils.isEmpty(CustomizedLocalStorage.getChildren())) {
                    children = Integer.parseInt(CustomizedLocalStorage.getChildren());
                } else {
                    children = item.defaultValue;
                    CustomizedLocalStorage.setChildren(children + "");
                }
            } else if (i == 2) {
                if (!TextUtils.isEmpty(CustomizedLocalStorage.getBaby())) {
                    baby = Integer.parseInt(CustomizedLocalStorage.getBaby());
                } else {
                    baby = item.defaultValue;
                    CustomizedLocalStorage.setBaby(baby + "");
                }
            }
        }
        customizedPeopleTv.setText(adult + "成人 " + children + "儿童 " + baby + "婴儿");

        ((TalentSupportAdapter) Objects.requireNonNull(rvDestination.getAdapter())).setData(data.searchBox.destinationList);
    }

    /**
     * Rebuilds the drop-off form in two passes. First every optional row and line is hidden and
     * the line is collapsed. Then rows are shown according to what storage holds (landmark,
     * airport, date), so each call starts from the same base state.
     */
    public void refreshAtsDropOff() {
        dropOffLineParams.height = pickupLineCollapsedHeight;
        dropOffLine.setVisibility(View.GONE);
        dropOffCityLine.setVisibility(View.GONE);
        dropOffAirportLine.setVisibility(View.GONE);
        dropOffDateBg.setVisibility(View.GONE);
        dropOffDateIconIv.setVisibility(View.GONE);
        dropOffDateTv.setVisibility(View.GONE);
        dropOffAirportArrow.setVisibility(View.GONE);
        rvDropOffAirport.setVisibility(View.GONE);
        dropOffAirportBg.setVisibility(View.GONE);
        dropOffDateArrow.setVisibility(View.INVISIBLE);
        dropOffAirportSubTv.setVisibility(View.GONE);
        dropOffLine.setLayoutParams(dropOffLineParams);

        long timestamp = ATSLocalStorage.getDropOffDateLong();

        // Loads the airport choices and settles the time zone: a stored zone wins, and otherwise
        // the service zone is used and stored. Without a departure service, atsTimeZoneId keeps
        // its previous value.
        if (searchBox != null && searchBox.departureService != null) {
            atsAdapter.setData(searchBox.departureService.airportList);
            if (TextUtils.isEmpty(ATSLocalStorage.getDropOffTimezone())) {
                atsTimeZoneId = searchBox.departureService.timeZone;
                ATSLocalStorage.setDropOffTimezone(atsTimeZoneId);
            } else {
                atsTimeZoneId = ATSLocalStorage.getDropOffTimezone();
            }
        }

        String cityName = ATSLocalStorage.getDropOffCityName();
        // The default city comes from the departure service and is written to storage with its id.
        if (TextUtils.isEmpty(cityName) && searchBox != null && searchBox.departureService != null) {
            cityName = searchBox.departureService.cityName;
            ATSLocalStorage.setDropOffCityId(searchBox.departureService.cityId);
            ATSLocalStorage.setDropOffCityName(searchBox.departureService.cityName);
        }
        dropOffCityTv.setText(cityName);

        String landmarkName = ATSLocalStorage.getDropOffLandmarkName();
        String airportName = ATSLocalStorage.getDropOffAirportName();

        // With a landmark chosen, the airport row and the airport chips are offered, and the date
        // row is anchored below the chips. Without one, the city prompt background returns and the
        // airport text takes the hint color.
        if (!TextUtils.isEmpty(landmarkName)) {
            dropOffLandmarkArrow.setVisibility(View.VISIBLE);
            dropOffAirportBg.setVisibility(View.VISIBLE);
            dropOffCityBg.setVisibility(View.INVISIBLE);
            dropOffLandmarkTv.setText(landmarkName);
            dropOffAirportTv.setTextColor(textColorPrimary);
            rvDropOffAirport.setVisibility(View.VISIBLE);
            dropOffDateParams.topToBottom = rvDropOffAirport.getId();
        } else {
            dropOffLandmarkArrow.setVisibility(View.INVISIBLE);
            dropOffCityBg.setVisibility(View.VISIBLE);
            dropOffAirportTv.setTextColor(textColorHint);
        }

        // Once an airport is chosen, the chips and the prompt are hidden again, so the chips show
        // only when a landmark is set and no airport is.
        if (!TextUtils.isEmpty(airportName)) {
            dropOffAirportArrow.setVisibility(View.VISIBLE);
            rvDropOffAirport.setVisibility(View.GONE);
            dropOffAirportBg.setVisibility(View.GONE);
            dropOffAirportTv.setTextColor(textColorPrimary);
            dropOffAirportTv.setText(airportName);
        }

        // With both chosen, the subtext starts as the distance error text. It is replaced by a
        // distance and duration line when distance is non-null and takeSecs is positive; for
        // example, a distance of 35.6 gives "预计行驶35公里/" followed by the formatted hours. The date
        // row is then moved under the subtext with the 15dp margin.
        if (!TextUtils.isEmpty(airportName) && !TextUtils.isEmpty(landmarkName)) {
            if (searchBox != null && searchBox.departureService != null) {
                if (!TextUtils.isEmpty(searchBox.departureService.DistanceErrorStr)) {
                    dropOffAirportSubTv.setText(searchBox.departureService.DistanceErrorStr);
                }

                if (searchBox.departureService.distance != null && searchBox.departureService.takeSecs > 0) {
                    String hourStr = com.zentaFen.util.DateUtils.formatDurationHours(searchBox.departureService.takeSecs);
                    dropOffAirportSubTv.setText("预计行驶" + searchBox.departureService.distance.intValue() + "公里/" + hourStr + "，请合理安排上车时间");
                }
                dropOffAirportSubTv.setVisibility(View.VISIBLE);
                dropOffDateParams.topMargin = dropOffDateTopMargin;
                dropOffDateParams.topToBottom = dropOffAirportSubTv.getId();
            }
        }

        // The expanded 45dp line, the date icon and the date row appear only when both landmark
        // and airport are stored; the date params are applied here.
        if (!TextUtils.isEmpty(landmarkName) && !TextUtils.isEmpty(airportName)) {
            dropOffLine.setVisibility(View.VISIBLE);
            dropOffCityLine.setVisibility(View.VISIBLE);
            dropOffLineParams.height = dropOffLineExpandedHeight;
            dropOffLine.setLayoutParams(dropOffLineParams);
            dropOffDateIconIv.setVisibility(View.VISIBLE);
            dropOffDateTv.setVisibility(View.VISIBLE);
            dropOffDateTv.setLayoutParams(dropOffDateParams);

            // A positive stored timestamp is shown in atsTimeZoneId, as setAtsDate does; zero or
            // less shows the empty date prompt.
            if (timestamp > 0) {
                atsDateFormat.setTimeZone(TimeZone.getTimeZone(atsTimeZoneId));
                String dateStr = atsDateFormat.format(timestamp);
                dropOffDateTv.setText(dateStr + " 用车");
                dropOffDateBg.setVisibility(View.INVISIBLE);
                dropOffDateArrow.setVisibility(View.VISIBLE);
                dropOffAirportLine.setVisibility(View.VISIBLE);
            } else {
                dropOffDateBg.setVisibility(View.VISIBLE);
                dropOffDateArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void refreshAtsPickup() {
        // Resets the connector line to its collapsed height and hides it and the airport line
        // before parts are shown again from storage.
        pickupLineParams.height = pickupLineCollapsedHeight;
        pickupLine.setLayoutParams(pickupLineParams);
        pickupAirportLine.setVisibility(View.INVISIBLE);
        pickupLine.setVisibility(View.INVISIBLE);

        String airportLandmark = ATSLocalStorage.getPickupArrivalLandmarkName();
        String arrivalTimeStr = ATSLocalStorage.getPickupArrivalDescribe();

        // The subtitle color resets to secondary on each call and becomes the accent color only
        // when an arrival description is stored, which also replaces its text.
        airportTitleSubTv.setTextColor(textColorSecondary);
        if (!TextUtils.isEmpty(arrivalTimeStr)) {
            airportTitleSubTv.setTextColor(accentColor);
            airportTitleSubTv.setText(arrivalTimeStr);
        }

        // Without an arrival airport, the prompt background is shown; with one, the title arrow
        // and the airport name are shown.
        if (TextUtils.isEmpty(airportLandmark)) {
            pickupAirportBg.setVisibility(View.VISIBLE);
            pickupTitleArrow.setVisibility(View.INVISIBLE);
        } else {
            pickupAirportBg.setVisibility(View.INVISIBLE);
            pickupTitleArrow.setVisibility(View.VISIBLE);
            pickupAirportTv.setText(airportLandmark);
        }

        pickupCityBg.setVisibility(View.INVISIBLE);
        String cityName = ATSLocalStorage.getPickupCityName();
        String landmarkName = ATSLocalStorage.getPickupLandmarkName();

        // The default city comes from the arrival service and is stored with its id; cityName
        // still holds the earlier empty value for the rest of this call.
        if (TextUtils.isEmpty(cityName)) {
            if (searchBox != null && searchBox.arrivalService != null) {
                pickupCityTv2.setText(searchBox.arrivalService.cityName);
                ATSLocalStorage.setPickupCityId(searchBox.arrivalService.cityId);
                ATSLocalStorage.setPickupCityName(searchBox.arrivalService.cityName);
            }
        } else {
            pickupCityTv2.setText(cityName);
        }

        // With no landmark stored: if an airport is chosen, the city background is shown and the
        // arrow hidden; otherwise the label takes the hint color and the arrow is shown.
        if (TextUtils.isEmpty(landmarkName)) {
            if (!TextUtils.isEmpty(airportLandmark)) {
                pickupLandmarkTv2.setTextColor(textColorPrimary);
                pickupLandmarkArrow.setVisibility(View.INVISIBLE);
                pickupCityBg.setVisibility(View.VISIBLE);
            } else {
                pickupLandmarkTv2.setTextColor(textColorHint);
                pickupLandmarkArrow.setVisibility(View.VISIBLE);
                pickupCityBg.setVisibility(View.INVISIBLE);
            }
        } else {
            pickupLandmarkTv2.setText(landmarkName);
            pickupLandmarkTv2.setTextColor(textColorPrimary);
        }

        // The line expands to 60dp only when the city, landmark and airport values read above are
        // all non-empty.
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(landmarkName) && !TextUtils.isEmpty(airportLandmark)) {
            pickupLine.setVisibility(View.VISIBLE);
            pickupAirportLine.setVisibility(View.VISIBLE);
            pickupLineParams.height = pickupLineExpandedHeight;
            pickupLine.setLayoutParams(pickupLineParams);
        }
    }
}
