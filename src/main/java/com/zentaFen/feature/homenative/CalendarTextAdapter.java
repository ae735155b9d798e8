/*
 * Wheel adapter over a list of strings, each shown in item_calendar_wheelview through its
 * tempValue view. The current index is drawn at full opacity and the rest at 0.3. getItemText
 * shortens labels that contain "周", and it replaces the label equal to today's formatted date with
 * selectedValue. Each call also leaves the text before "周" in weekText.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.view.customWheelView.adaters.AbstractWheelTextAdapter;
import com.calneno.common.util.DateUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The simple Array wheel adapter
 */

public class CalendarTextAdapter extends AbstractWheelTextAdapter {
    /**
     * todayLabel is built with this pattern, so an item matches it only if it was formatted the
     * same way.
     */
    public static final String CHINESE_DATE_PATTERN = "yyyy年M月d日 EEE";
    /**
     * The items
     */
    public final List<String> items;
    public String weekText;
    public String selectedValue;
    public String todayLabel;


    public CalendarTextAdapter(Context context, List<String> items,
                               int current, int min, int max) {
        super(context, R.layout.item_calendar_wheelview, 0, current,
                min, max);
        // The list is kept as given; a null list reports zero items.
        this.items = items;
        setItemTextResource(R.id.tempValue);
    }


    /**
     * Default formatting pattern
     */
    public static String formatDefault(Calendar calendar) {
        return formatString(calendar, CHINESE_DATE_PATTERN);
    }

    public static String formatString(Calendar calendar, String format) {
        return DateUtils.formatWithLocale(calendar.getTimeInMillis(), format, Locale.CHINA);
    }

    /**
     * An empty value clears todayLabel, so no item is replaced by selectedValue.
     */
    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
        todayLabel = TextUtils.isEmpty(selectedValue) ? null : formatDefault(DateUtils.getNowCalendar());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void configureItemView(TextView itemView, int index) {
        super.configureItemView(itemView, index);
        itemView.setAlpha(index == getCurrentIndex() ? 1f : 0.3f);
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside the list give an empty string.
        if (index >= 0 && index < items.size()) {
            String s = items.get(index);
            int weekIndex = s.indexOf("周");
            if (weekIndex != -1) {
                weekText = s.substring(0, weekIndex);
                int yearIndex = s.indexOf("年");
                if (yearIndex != -1) {
                    // An item with both "年" and "周" loses everything up to "年", so the year is
                    // hidden, unless it is today's label.
                    if (TextUtils.equals(s, todayLabel)) return selectedValue;
                    return s.substring(yearIndex + 1);
                }
                return s;
            } else {
                // Items without "周" are shown whole, and weekText becomes the whole item.
                weekText = s;
                return s;
            }
        }
        return "";
    }

    public String getWeekText() {
        return weekText;
    }
}
