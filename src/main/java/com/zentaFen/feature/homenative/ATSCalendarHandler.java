/*
 * Drives three linked wheels (date, hour and minute) to pick a time inside [rangeStart, rangeEnd]
 * in a given time zone. configure must run before bindWheels: it stores the range, sets the first
 * selection and builds the value lists. bindWheels then attaches adapters and listeners. Changing
 * the date rebuilds hours and then minutes, and changing the hour rebuilds minutes, so on the
 * first and last day only times inside the range are offered. When any wheel stops scrolling, the
 * combined time in millis goes to the listener.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.ats.ATSLocalStorage;
import com.zentaFen.feature.rentcar.ATSTimeWheelLayout;
import com.zentaFen.view.customWheelView.adaters.AbstractWheelTextAdapter;
import com.zentaFen.view.customWheelView.views.OnWheelScrollListener;
import com.zentaFen.view.customWheelView.views.WheelView;
import com.calneno.common.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.cordova.LOG;

public class ATSCalendarHandler {

  public Context context;
  public TimeZone timeZone;
  public OnSelectedDateListener selectedDateListener;

  // 配置
  public long rangeStart;
  public long rangeEnd;
  /**
   * Must be positive; buildMinuteList steps by it starting from the lower minute bound.
   */
  public int minuteStep;

  // 数据源
  public List<String> dateLabels = new ArrayList<>();  // "8月10日 周六"
  /**
   * Same index as dateLabels; each entry is midnight of that day in timeZone.
   */
  public List<Long> dateMillis = new ArrayList<>();    // 对应的时间戳
  public List<Integer> hourValues = new ArrayList<>(24);
  public List<Integer> minuteValues = new ArrayList<>(60);

  // 当前选中
  public long selectedDateMillis;  // 当前选中日期 0:00 的时间戳
  public int selectedHour;
  public int selectedMinute;

  /**
   * 选中与非选中项的字体大小和透明度
   */
  public static final int SELECTED_TEXT_SIZE = 18;
  public static final int NORMAL_TEXT_SIZE = 16;
  public static final float SELECTED_ALPHA = 1.0f;
  public static final float NORMAL_ALPHA = 0.5f;

  public CalendarTextAdapter dateAdapter;
  public CalendarTextAdapter hourAdapter;
  public CalendarTextAdapter minuteAdapter;
  public WheelView dateWheel;
  public WheelView hourWheel;
  public WheelView minuteWheel;

  /**
   * 构造函数
   *
   * @param context 上下文
   */
  public ATSCalendarHandler(Context context) {
    this.context = context;
  }

  // ========== 公共方法 ==========

  /**
   * 设置时间范围
   *
   * @param rangeStart 开始时间戳
   * @param rangeEnd   结束时间戳
   * @param minuteStep 分钟间隔
   * @param timeZone   时区
   */
  public void configure(long rangeStart, long rangeEnd, int minuteStep, TimeZone timeZone) {
    this.rangeStart = rangeStart;
    this.rangeEnd = rangeEnd;
    this.minuteStep = minuteStep;
    this.timeZone = timeZone;

    // 初始选中 = rangeStart 或本地存储的日期
    Calendar cal = Calendar.getInstance(this.timeZone);
    // The stored drop-off time is used only when it lies inside the range; otherwise rangeStart is
    // used.
    long now = ATSLocalStorage.getDropOffDateLong();
    long initialMillis = rangeStart;
    if (now >= rangeStart && now <= rangeEnd) {
      initialMillis = now;
    }
    cal.setTimeInMillis(initialMillis);
    this.selectedDateMillis = clearTimeOfDay(cal).getTimeInMillis();
    // Reset because clearTimeOfDay changed cal in place.
    cal.setTimeInMillis(initialMillis);
    this.selectedHour = cal.get(Calendar.HOUR_OF_DAY);
    this.selectedMinute = cal.get(Calendar.MINUTE);

    // Order matters: buildHourList reads selectedDateMillis, and buildMinuteList also reads
    // selectedHour.
    buildDateList();
    buildHourList();
    buildMinuteList();

    // 如果构建后 hour/minute 不在合法范围内，兜底修正
    if (!hourValues.contains(selectedHour) && !hourValues.isEmpty()) {
      selectedHour = hourValues.get(0);
    }
    if (!minuteValues.contains(selectedMinute) && !minuteValues.isEmpty()) {
      selectedMinute = minuteValues.get(0);
    }
  }

  /**
   * 绑定日历轮子布局
   *
   * @param timeWheelLayout 日历轮子布局
   */
  public void bindWheels(ATSTimeWheelLayout timeWheelLayout) {
    this.dateWheel = timeWheelLayout.getDateWheelView();
    this.hourWheel = timeWheelLayout.getHourWheelView();
    this.minuteWheel = timeWheelLayout.getMinuteWheelView();

    int selectedDateIndex = dateMillis.indexOf(selectedDateMillis);
    // A selected date outside the list falls back to the first day; with an empty list the index
    // stays -1 and the wheel position is not set.
    if (selectedDateIndex == -1 && !dateMillis.isEmpty()) {
      selectedDateMillis = (long) dateMillis.get(0);
      selectedDateIndex = 0;
    }
    // Date Wheel
    dateAdapter = new CalendarTextAdapter(context, dateLabels, selectedDateIndex);
    dateWheel.setVisibleItems(5);
    dateWheel.setViewAdapter(dateAdapter);
    if (selectedDateIndex >= 0) {
      dateWheel.setCurrentItem(selectedDateIndex);
    }

    // Hour Wheel
    int selectedHourIndex = hourValues.indexOf(selectedHour);
    if (selectedHourIndex == -1) {
      selectedHour = hourValues.get(0);
      selectedHourIndex = 0;
    }
    hourAdapter = new CalendarTextAdapter(context, hourValues, selectedHourIndex);
    hourAdapter.setSuffix("时");
    hourWheel.setVisibleItems(5);
    hourWheel.setViewAdapter(hourAdapter);
    hourWheel.setCurrentItem(selectedHourIndex);

    // Minute Wheel
    int selectedMinuteIndex = minuteValues.indexOf(selectedMinute);
    if (selectedMinuteIndex == -1) {
      selectedMinute = minuteValues.get(0);
      selectedMinuteIndex = 0;
    }
    minuteAdapter = new CalendarTextAdapter(context, minuteValues, selectedMinuteIndex);
    minuteAdapter.setSuffix("分");
    minuteWheel.setVisibleItems(5);
    minuteWheel.setViewAdapter(minuteAdapter);
    minuteWheel.setCurrentItem(selectedMinuteIndex);

    // 滚轮变更监听
    this.dateWheel.addChangingListener((wheel, oldValue, newValue) -> {
      // 更新日期选中态
      onDateChanged(wheel, oldValue, newValue);
    });
    this.hourWheel.addChangingListener((wheel, oldValue, newValue) -> {
      // 更新小时
      onHourChanged(wheel, oldValue, newValue);
    });
    this.minuteWheel.addChangingListener((wheel, oldValue, newValue) -> {
      // 更新分钟
      onMinuteChanged(wheel, oldValue, newValue);
    });

    addScrollListeners();
  }

  /**
   * 设置选中日期回调
   *
   * @param listener 回调接口
   */
  public void setOnSelectedDateListener(OnSelectedDateListener listener) {
    this.selectedDateListener = listener;
  }

  /**
   * 获取当前选中时间
   *
   * @return 时间戳
   */
  public long getSelectedTimeMillis() {
    Calendar cal = Calendar.getInstance(timeZone);
    // selectedDateMillis is midnight, so seconds and milliseconds in the result stay zero.
    cal.setTimeInMillis(selectedDateMillis);
    cal.set(Calendar.HOUR_OF_DAY, selectedHour);
    cal.set(Calendar.MINUTE, selectedMinute);
    return cal.getTimeInMillis();
  }

  /**
   * 获取当前选中时间的字符串表示
   *
   * @return 格式化的时间字符串
   */
  public String getSelectedTimeText() {
    Calendar cal = Calendar.getInstance(timeZone);
    cal.setTimeInMillis(selectedDateMillis);
    cal.set(Calendar.HOUR_OF_DAY, selectedHour);
    cal.set(Calendar.MINUTE, selectedMinute);
    return DateUtils.formatMillis(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm", timeZone);
  }

  // ========== 数据构建 ==========

  public final Calendar clearTimeOfDay(Calendar cal) {
    // Changes the given calendar in place and returns it, so callers clone when they need the
    // original.
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }

  // ========== 列表构建 ==========

  /**
   * 构建日期列表 - 从 rangeStart 到 rangeEnd，按天生成 "M月d日 周X"
   */
  public final void buildDateList() {
    dateLabels.clear();
    dateMillis.clear();

    Calendar calStart = Calendar.getInstance(timeZone);
    calStart.setTimeInMillis(rangeStart);
    clearTimeOfDay(calStart);

    Calendar calEnd = Calendar.getInstance(timeZone);
    calEnd.setTimeInMillis(rangeEnd);
    clearTimeOfDay(calEnd);

    Calendar cursor = calStart;
    // Both end days are included. Example: 10th 15:00 to 12th 09:00 gives three entries, for the
    // 10th, 11th and 12th at midnight.
    while (cursor.getTimeInMillis() <= calEnd.getTimeInMillis()) {
      dateLabels.add(formatDateLabel(cursor));
      dateMillis.add(cursor.getTimeInMillis());
      cursor.add(Calendar.DAY_OF_MONTH, 1);
    }
  }

  /**
   * 构建可选小时列表 - 根据当前选中日期在 [rangeStart, rangeEnd] 范围
   */
  public final void buildHourList() {
    hourValues.clear();

    Calendar selectedCal = Calendar.getInstance(timeZone);
    selectedCal.setTimeInMillis(selectedDateMillis);

    Calendar startCal = Calendar.getInstance(timeZone);
    startCal.setTimeInMillis(rangeStart);
    Calendar endCal = Calendar.getInstance(timeZone);
    endCal.setTimeInMillis(rangeEnd);

    // 日期边界的 0:00 用于比较
    Calendar selectedDayZero = clearTimeOfDay((Calendar) startCal.clone());
    Calendar endDayZero = clearTimeOfDay((Calendar) endCal.clone());

    int minH = 0;
    int maxH = 23;

    // selectedDayZero is built from startCal, so this compares against rangeStart's day. Example:
    // start 14:20 and end 18:05 on the same day give hours 14 to 18.
    if (isSameDay(selectedCal, selectedDayZero)) {
      minH = startCal.get(Calendar.HOUR_OF_DAY);
    }
    if (isSameDay(selectedCal, endDayZero)) {
      maxH = endCal.get(Calendar.HOUR_OF_DAY);
    }

    for (int h = minH; h <= maxH; h++) {
      hourValues.add(h);
    }
    LOG.d("ATSCalendarHandler", "初始化小时列表：" + hourValues.toString()
        + "，目标selectHour：" + selectedHour);
  }

  /**
   * 构建可选分钟列表 - 根据 selectedHour 与边界对比结果
   */
  public final void buildMinuteList() {
    minuteValues.clear();

    Calendar selectedCal = Calendar.getInstance(timeZone);
    selectedCal.setTimeInMillis(selectedDateMillis);
    selectedCal.set(Calendar.HOUR_OF_DAY, selectedHour);

    Calendar startCal = Calendar.getInstance(timeZone);
    startCal.setTimeInMillis(rangeStart);
    Calendar endCal = Calendar.getInstance(timeZone);
    endCal.setTimeInMillis(rangeEnd);

    Calendar selectedDayZero = clearTimeOfDay((Calendar) startCal.clone());
    Calendar endDayZero = clearTimeOfDay((Calendar) endCal.clone());

    int minM = 0;
    int maxM = 59;

    // Minutes are limited only when the selected hour equals the boundary hour on the boundary
    // day. Example with step 15: start 14:20 at hour 14 gives 20, 35, 50, and end 18:05 at hour 18
    // gives only 0.
    if (isSameDay(selectedCal, selectedDayZero) && selectedHour == startCal.get(Calendar.HOUR_OF_DAY)) {
      minM = startCal.get(Calendar.MINUTE);
    }
    if (isSameDay(selectedCal, endDayZero) && selectedHour == endCal.get(Calendar.HOUR_OF_DAY)) {
      maxM = endCal.get(Calendar.MINUTE);
    }

    for (int m = minM; m <= maxM; m += minuteStep) {
      minuteValues.add(m);
    }
    LOG.d("ATSCalendarHandler", "初始化分钟列表：" + minuteValues.toString()
        + "，目标selectMinute：" + selectedMinute);
  }

  /**
   * Compares calendar fields, so both calendars must use the same time zone.
   */
  public final boolean isSameDay(Calendar a, Calendar b) {
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
        && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
        && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
  }

  // ========== 滚轮位置变更处理 ==========

  public final void onDateChanged(WheelView wheel, int oldValue, int newValue) {
    dateAdapter.setCurrentIndex(newValue);
    // newValue is an index into dateMillis, which has the same positions as the date wheel.
    selectedDateMillis = dateMillis.get(newValue);
    refreshHours();
  }

  public final void onHourChanged(WheelView wheel, int oldValue, int newValue) {
    hourAdapter.setCurrentIndex(newValue);
    // A new hour never changes the hour list, so only the minutes are rebuilt.
    selectedHour = hourValues.get(newValue);
    refreshMinutes();
  }

  public final void onMinuteChanged(WheelView wheel, int oldValue, int newValue) {
    minuteAdapter.setCurrentIndex(newValue);
    selectedMinute = minuteValues.get(newValue);
  }

  // ========== 刷新 ==========

  public final void refreshHours() {
    buildHourList();
    buildMinuteList();
    // 小时列表完全重建，因此需要重建 hourAdapter 并重新绑定以同步数据源
    int idx = hourValues.indexOf(selectedHour);
    // The hour is kept if still offered. Example: moving from the end day to a middle day keeps 9,
    // since the middle day offers 0 to 23.
    if (idx == -1 && !hourValues.isEmpty()) {
      selectedHour = hourValues.get(0);
      idx = 0;
    }
    hourAdapter = new CalendarTextAdapter(context, hourValues, idx);
    hourAdapter.setSuffix("时");
    hourWheel.setViewAdapter(hourAdapter);
    hourWheel.setCurrentItem(idx);
    // Runs after the hour is settled, so the minute bounds use the final hour.
    refreshMinutes();
  }

  public final void refreshMinutes() {
    buildMinuteList();
    // 分钟列表完全重建，因此需要重建 minuteAdapter 并重新绑定以同步数据源
    int idx = minuteValues.indexOf(selectedMinute);
    // The minute is kept if still offered; otherwise the first allowed minute is used.
    if (idx == -1 && !minuteValues.isEmpty()) {
      selectedMinute = minuteValues.get(0);
      idx = 0;
    }
    minuteAdapter = new CalendarTextAdapter(context, minuteValues, idx);
    minuteAdapter.setSuffix("分");
    minuteWheel.setViewAdapter(minuteAdapter);
    minuteWheel.setCurrentItem(idx);
  }

  /**
   * 格式化日期标签
   */
  public final String formatDateLabel(Calendar cal) {
    // Calendar.MONTH counts from zero.
    int month = cal.get(Calendar.MONTH) + 1;
    int day = cal.get(Calendar.DAY_OF_MONTH);
    String weekDay = weekdayLabel(cal.get(Calendar.DAY_OF_WEEK));
    return month + "月" + day + "日 " + weekDay;
  }

  /**
   * 将 "yyyy-MM-dd" 文本解析为 Calendar
   */
  public final Calendar parseDateToCalendar(String dateStr) {
    Calendar cal = Calendar.getInstance(timeZone);
    cal.setTimeInMillis(DateUtils.parseToMillis(dateStr, "yyyy-MM-dd", timeZone));
    return cal;
  }

  /**
   * 在 dateMillis 中查找指定 "yyyy-MM-dd" 格式的日期索引
   */
  public final int indexOfDate(String dateStr) {
    // dateStr like "2025-08-13", 与 buildDateList 的 dateLabels 不直接匹配
    // 先确保它对应 dateMillis 中某个日期
    long millis = DateUtils.parseToMillis(dateStr, "yyyy-MM-dd", timeZone);
    // Returns -1 unless the parsed millis equal a stored midnight exactly.
    return dateMillis.indexOf(millis);
  }

  public final String weekdayLabel(int calendarDayOfWeek) {
    switch (calendarDayOfWeek) {
      case Calendar.SUNDAY:
        return "周日";
      case Calendar.MONDAY:
        return "周一";
      case Calendar.TUESDAY:
        return "周二";
      case Calendar.WEDNESDAY:
        return "周三";
      case Calendar.THURSDAY:
        return "周四";
      case Calendar.FRIDAY:
        return "周五";
      case Calendar.SATURDAY:
        return "周六";
      default:
        // Out-of-range values give an empty label.
        return "";
    }
  }

  /**
   * 将 "M月d日" 文本格式化为 "yyyy-MM-dd"
   */
  public final String normalizeDateText(String text) {
    try {
      // Example: "8月10日 周六" splits into "8", "10" and " 周六", giving the selected year with -08-10.
      // Any parse failure returns the selected date instead.
      String[] parts = text.split("月|日");
      int month = Integer.parseInt(parts[0]);
      int day = Integer.parseInt(parts[1].trim());
      Calendar cal = Calendar.getInstance(timeZone);
      cal.setTimeInMillis(selectedDateMillis);
      return String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), month, day);
    } catch (Exception e) {
      return DateUtils.formatMillis(selectedDateMillis, "yyyy-MM-dd", timeZone);
    }
  }

  // ========== 滚动监听（完成选择回调） ==========

  /**
   * 为滚轮添加滚动监听，滚动完成时回调选中
   */
  public final void addScrollListeners() {
    // One listener is shared by all three wheels, so a stop on any wheel reports the full time;
    // nothing happens when no listener is set.
    OnWheelScrollListener listener = new OnWheelScrollListener() {
      @Override
      public void onScrollingFinished(WheelView wheel) {
        if (selectedDateListener != null) {
          long date = getSelectedTimeMillis();
          LOG.d("ATSCalendarHandler", "Selected time: " + DateUtils.formatMillis(date, "yyyy-MM-dd HH:mm", timeZone));
          selectedDateListener.onDateSelected(date);
        }
      }

      @Override
      public void onScrollingStarted(WheelView wheel) {
      }
    };

    dateWheel.addScrollingListener(listener);
    hourWheel.addScrollingListener(listener);
    minuteWheel.addScrollingListener(listener);
  }

  /**
   * 日历项目适配器 - 继承 AbstractWheelTextAdapter
   * 支持自定义字体大小和透明度
   */
  public class CalendarTextAdapter extends AbstractWheelTextAdapter {

    public List<?> items;
    public int selectedIndex;
    public String suffix = "";

    /**
     * Keeps the passed list itself rather than a copy, and the given index is styled as selected.
     */
    public CalendarTextAdapter(Context context, List<?> items, int currentItem) {
      super(context, R.layout.item_pick_wheelview, 0, currentItem,
          SELECTED_TEXT_SIZE, NORMAL_TEXT_SIZE);
      this.items = items;
      this.selectedIndex = currentItem;
      setItemTextResource(R.id.tempValue);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
      View view = super.getItem(index, convertView, parent);
      // The wheel asks for the empty slots before the first and after the last item too.
      if (view == null) {
        return null;
      }

      ViewHolder holder;
      // The holder is cached in the view tag so recycled views skip findViewById.
      if (view.getTag() == null) {
        holder = new ViewHolder();
        holder.textView = view.findViewById(R.id.tempValue);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }

      // 设置选中状态样式
      if (index == selectedIndex) {
        // 选中状态：大字体、不透明
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SELECTED_TEXT_SIZE);
        holder.textView.setAlpha(SELECTED_ALPHA);
        holder.textView.getPaint().setFakeBoldText(true);  // 加粗
      } else {
        // 非选中状态：小字体、半透明
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, NORMAL_TEXT_SIZE);
        holder.textView.setAlpha(NORMAL_ALPHA);
        holder.textView.getPaint().setFakeBoldText(false);
      }
      holder.textView.setGravity(Gravity.CENTER);

      return view;
    }

    @Override
    public int getItemsCount() {
      return items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
      // Example: 9 with suffix 时 gives 9时, with no zero padding. Date labels get the empty default
      // suffix, and any other item type shows as empty text.
      Object item = items.get(index);
      if (item instanceof String) {
        return ((String) item) + suffix;
      } else if (item instanceof Integer) {
        return String.format("%d%s", (Integer) item, suffix);
      }
      return "";
    }

    /**
     * 更新选中索引
     */
    @Override
    public void setCurrentIndex(int newIndex) {
      // Changes styling only. The wheel position is set separately with setCurrentItem, and the
      // wheel rebuilds its item views right after calling this, so the new styling shows at once.
      this.selectedIndex = newIndex;
    }

    /**
     * Read by getItemText at draw time, so set it before the wheel shows the adapter.
     */
    public void setSuffix(String suffix) {
      this.suffix = suffix;
    }

    public class ViewHolder {

      public TextView textView;
    }
  }

  // ========== 回调接口 ==========

  public interface OnSelectedDateListener {

    /**
     * Receives the value of getSelectedTimeMillis after any wheel stops scrolling.
     */
    void onDateSelected(long timeMillis);
  }
}
