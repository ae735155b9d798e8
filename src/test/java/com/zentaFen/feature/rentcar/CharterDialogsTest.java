package com.zentaFen.feature.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.CharterLocalStorage;
import com.zentaFen.feature.homenative.chartercar.CustomizedLocalStorage;
import com.zentaFen.feature.homenative.chartercar.bean.CharterSearchBoxBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The pickers of the charter and customized-trip search box, opened as its header opens them:
 * each confirms what its wheels or counters hold, kept inside the limits the server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class CharterDialogsTest {

    private static Calendar at(String zone, int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zone));
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Stores 08:00 on 10 March 2030, opens the charter date dialog on a range from that day's
     * hour:minute (UTC, 8 to 20 o'clock bookable) and confirms it; the picked times go to picked.
     */
    private static CharterCarDateDialog confirmCharterDateFrom(int hour, int minute, List<Long> picked) {
        CharterLocalStorage.setDate(at("UTC", 2030, Calendar.MARCH, 10, 8, 0).getTimeInMillis() + "");
        CharterCarDateDialog dialog = new CharterCarDateDialog(activity());
        dialog.setCalendarRange(at("UTC", 2030, Calendar.MARCH, 10, hour, minute).getTimeInMillis(),
                at("UTC", 2030, Calendar.MAY, 20, 18, 0).getTimeInMillis(), 8, 20, "UTC");
        dialog.setOnPickDateListener(picked::add);
        dialog.show();
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.confirmTv).performClick();
        return dialog;
    }

    /** A stored time before the first bookable hour moves to the first allowed half hour. */
    @Test
    public void charterDateIsKeptInsideTheBookableHours() {
        List<Long> picked = new ArrayList<>();
        CharterCarDateDialog dialog = confirmCharterDateFrom(9, 20, picked);
        assertEquals(List.of(at("UTC", 2030, Calendar.MARCH, 10, 9, 30).getTimeInMillis()), picked);
        assertFalse(dialog.isShowing());
    }

    /** A range starting past the half hour has no minute left in its first hour: the next hour is picked. */
    @Test
    public void charterDateStartingPastTheHalfHourMovesToTheNextHour() {
        List<Long> picked = new ArrayList<>();
        confirmCharterDateFrom(9, 40, picked);
        assertEquals(List.of(at("UTC", 2030, Calendar.MARCH, 10, 10, 0).getTimeInMillis()), picked);
    }

    /** The days wheel offers 1 to the maximum, starts on the current count and reports the new one. */
    @Test
    public void daysWheelReportsTheChosenCount() {
        CharterCarDaysDialog dialog = new CharterCarDaysDialog(activity());
        dialog.setDays(7, 3);
        List<Integer> picked = new ArrayList<>();
        dialog.setOnPickDateListener(picked::add);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals(2, dialog.wheelView.getCurrentItem());

        dialog.wheelView.scroll(2, 0);
        dialog.findViewById(R.id.confirmTv).performClick();
        assertEquals(List.of(5), picked);
    }

    /** A current count above the maximum starts the wheel on the first day, and that day is reported. */
    @Test
    public void daysWheelReportsTheShownCountWhenTheCurrentOneIsAboveTheMaximum() {
        CharterCarDaysDialog dialog = new CharterCarDaysDialog(activity());
        dialog.setDays(5, 9);
        List<Integer> picked = new ArrayList<>();
        dialog.setOnPickDateListener(picked::add);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals(0, dialog.wheelView.getCurrentItem());

        dialog.findViewById(R.id.confirmTv).performClick();
        assertEquals(List.of(1), picked);
    }

    /**
     * Stores the trip date, opens the customized date dialog on days 2 to 30 from today and
     * confirms it; returns the picked times.
     */
    private static List<Long> confirmCustomizedDateStoredAt(long stored) {
        CustomizedLocalStorage.setDate(stored);
        CustomizedDateDialog dialog = new CustomizedDateDialog(activity());
        dialog.setDateRange(2, 30);
        List<Long> picked = new ArrayList<>();
        dialog.setOnPickDateListener(picked::add);
        dialog.show();
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.confirmTv).performClick();
        return picked;
    }

    /** A trip date before the earliest day moves to it; the day is taken in Shanghai time. */
    @Test
    public void customizedDateStartsNoEarlierThanTheFirstBookableDay() {
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        List<Long> picked = confirmCustomizedDateStoredAt(today.getTimeInMillis());
        today.add(Calendar.DATE, 2);
        Calendar first = at("Asia/Shanghai", today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0);
        assertEquals(List.of(first.getTimeInMillis()), picked);
    }

    /** A trip date stored in an earlier year is brought into the bookable days. */
    @Test
    public void customizedDateFromAnEarlierYearIsBroughtIntoRange() {
        Calendar lastYear = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        lastYear.add(Calendar.YEAR, -1);
        List<Long> picked = confirmCustomizedDateStoredAt(lastYear.getTimeInMillis());
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        first.add(Calendar.DATE, 2);
        first = at("Asia/Shanghai", first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH), 0, 0);
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.DATE, 28);
        assertEquals(1, picked.size());
        assertTrue(picked.get(0) >= first.getTimeInMillis() && picked.get(0) <= last.getTimeInMillis());
    }

    /** Counters start at the server's defaults, stay within its limits and are reported as shown. */
    @Test
    public void peopleCountersKeepToTheirLimits() {
        CustomizedPeopleDialog dialog = new CustomizedPeopleDialog(activity());
        List<String> picked = new ArrayList<>();
        dialog.setOnPickDateListener((adults, children, babies) -> picked.add(adults + "/" + children + "/" + babies));
        dialog.show();
        List<CharterSearchBoxBean.PeopleItemBean> items = new ArrayList<>();
        items.add(person("Adults", 2, 1, 3));
        items.add(person("Children", 0, 0, 2));
        items.add(person("Babies", 1, 0, 1));
        dialog.bindPeopleItems(items);
        assertFalse(dialog.childrenMinusButton.isEnabled());

        dialog.adultPlusButton.performClick();
        dialog.adultPlusButton.performClick();
        dialog.childrenPlusButton.performClick();
        dialog.babyPlusButton.performClick();
        assertTrue(dialog.childrenMinusButton.isEnabled());
        assertTrue(dialog.resultTv.getText().toString().contains("3"));

        dialog.findViewById(R.id.confirmTv).performClick();
        assertEquals(List.of("3/1/1"), picked);
    }

    private static CharterSearchBoxBean.PeopleItemBean person(String name, int defaultValue, int min, int max) {
        CharterSearchBoxBean.PeopleItemBean item = new CharterSearchBoxBean.PeopleItemBean();
        item.name = name;
        item.defaultValue = defaultValue;
        item.min = min;
        item.max = max;
        return item;
    }
}
