/*
 * Shows a pick-up time picker with three wheels for day, hour and minute, in a dialog 85% of the
 * screen width wide. Callers set the start, end and default times before the dialog is created.
 * onCreate then normalizes that range, builds the day labels from it and fills the hour and minute
 * lists. Each wheel's change listener copies the centered label into selectedDate, selectedHour or
 * selectedMinute and resizes the visible labels, and a scroll-finished listener resizes them
 * again. The confirm and cancel buttons pass those three strings, or the cancel click, to the
 * registered listeners, or dismiss when none is set.
 */
package com.zentaFen.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.view.customWheelView.adaters.AbstractWheelTextAdapter;
import com.zentaFen.view.customWheelView.views.OnWheelChangedListener;
import com.zentaFen.view.customWheelView.views.OnWheelScrollListener;
import com.zentaFen.view.customWheelView.views.WheelView;
import com.calneno.common.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 取车时间选择弹窗
 */
public class PickTakingCarTimeDialog extends BaseDialog implements View.OnClickListener {
	
	/**
	 * 当前被选中的天
	 */
	public String selectedDate;
	
	/**
	 * 当前被选中的时
	 */
	public String selectedHour;
	
	/**
	 * 当前被选中的分
	 */
	public String selectedMinute;
	
	
	/**
	 * Labels backing the three wheels; the init methods only append to them and nothing here
	 * clears them.
	 */
	public final ArrayList <String> dateList = new ArrayList <String>();
	public final ArrayList <String> hourList = new ArrayList <String>();
	public final ArrayList <String> minuteList = new ArrayList <String>();
	
	/**
	 * Looked up in onCreate and null until the dialog has been created.
	 */
	public WheelView dateWheel;
	public WheelView hourWheel;
	public WheelView minuteWheel;
	
	public final Context context;
	
	/**
	 * 选中的文字字体大小
	 */
	public final int selectedTextSize = 22;
	/**
	 * Text size in dip for labels away from the wheel's center, paired with selectedTextSize for
	 * the centered one.
	 */
	public final int normalTextSize = 14;
	public CalendarTextAdapter dateAdapter;
	public CalendarTextAdapter hourAdapter;
	public CalendarTextAdapter minuteAdapter;
	/**
	 * When a listener is null, its button just dismisses; when it is set, the listener is called
	 * instead and the dialog stays open unless the listener closes it.
	 */
	public OnSelectListener selectListener;
	public OnCancelListener cancelListener;
	public View rootView;
	public View childRootView;
	public TextView confirmButton;
	public TextView cancelButton;
	
	/**
	 * 已选中取车时间（单位：毫秒）
	 */
	public long selectedTime = 1;
	
	/**
	 * The value 1 marks an unset time. normalizeTimeRange replaces a start of 1 with the current
	 * time, and an end of 1 is never after a real start, so it becomes start plus 365 days;
	 * selectedTime starts at 1 too and is pulled into the range there.
	 */
	public long startTime = 1;
	public long endTime = 1;
	/**
	 * Whole days between startTime and endTime, recomputed by normalizeTimeRange and used as the
	 * number of day labels.
	 */
	public long dayCount = 365;
	
	
	/**
	 * 获取已选中取车时间（单位：毫秒）
	 *
	 * @return 已选中取车时间
	 */
	public long getSelectedTime() {
		return selectedTime;
	}
	
	/**
	 * 获取取车时间最晚时间（单位：毫秒）
	 */
	public long getEndTime() {
		return endTime;
	}
	
	/**
	 * 设置选中文字回调
	 *
	 * @param listener
	 */
	public void setOnSelectListener(OnSelectListener listener) {
		selectListener = listener;
	}
	
	/**
	 * 取消回调
	 */
	public interface OnCancelListener {
		/**
		 * 取消按钮点击监听器
		 *
		 * @param view {cancel_btn}
		 */
		void onCancel(View view);
	}
	
	/**
	 * 选中时间回调
	 */
	public interface OnSelectListener {
		/**
		 * 确认按钮点击监听器
		 * @param selectedDate
		 * @param selectedHour
		 * @param selectedMinute
		 */
		void onSelect(String selectedDate, String selectedHour, String selectedMinute);
	}
	
	/**
	 * Constructor
	 *
	 * @param context the current context
	 */
	public PickTakingCarTimeDialog(Context context) {
		super(context);
		// Kept for building the wheel adapters in onCreate.
		this.context = context;
	}
	
	
	/**
	 * 解析周几字符串，获取标准表示
	 *
	 * @param text 周几
	 * @return ！标准周几表示方法：以  Calendar 类内相关全局变量 表示
	 */
	public static int parseWeekday(String text) {
		// Matches only the exact Chinese weekday labels; any other text yields -1, and a null text
		// throws because switching on a null String does.
		switch (text) {
			case "周一":
				return Calendar.MONDAY;
			case "周二":
				return Calendar.TUESDAY;
			case "周三":
				return Calendar.WEDNESDAY;
			case "周四":
				return Calendar.THURSDAY;
			case "周五":
				return Calendar.FRIDAY;
			case "周六":
				return Calendar.SATURDAY;
			case "周日":
				return Calendar.SUNDAY;
			default:
				return -1;
		}
	}
	
	/**
	 * 格式化周几字符串，获取中文周几
	 *
	 * @param day 周几
	 * @return ！标准周几表示方法：以  Calendar 类内相关全局变量 表示
	 */
	public static String formatWeekday(int day) {
		// Inverse of parseWeekday for Calendar.DAY_OF_WEEK values; anything outside SUNDAY to
		// SATURDAY falls through to an empty string.
		switch (day) {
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
			case Calendar.SUNDAY:
				return "周日";
		}
		return "";
	}
	
	
	@Override
	public View createContentView(ViewGroup parent) {
		return View.inflate(getContext(), R.layout.dialog_pick_taking_car_time, null);
	}
	
	@Override
	public int getDialogWidth() {
		// For example, a screen 1080 px wide gives 918 px; the cast truncates any fraction.
		return (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dateWheel = findViewById(R.id.date_wv);
		hourWheel = findViewById(R.id.hour_wv);
		minuteWheel = findViewById(R.id.minute_wv);
		rootView = findViewById(R.id.root_view);
		childRootView = findViewById(R.id.child_root_view);
		confirmButton = findViewById(R.id.confirm_btn);
		cancelButton = findViewById(R.id.cancel_btn);
		
		// The root and child root views match no case in onClick, so taps on them are consumed and
		// ignored.
		rootView.setOnClickListener(this);
		childRootView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// The range must be normalized first, because initDateList reads startTime and dayCount
		// and the index below is derived from selectedTime.
		normalizeTimeRange();
		
		initDateList();
		// Whole days from the start to the default time, truncated; a default 36 hours after the
		// start gives index 1.
		int index = (int) ((selectedTime - startTime) / 1000 / 60 / 60 / 24);
		dateAdapter = new CalendarTextAdapter(context, dateList, index, selectedTextSize, normalTextSize);
		dateWheel.setVisibleItems(5);
		dateWheel.setViewAdapter(dateAdapter);
		dateWheel.setCurrentItem(index);
		// The list is empty when the range is under one day, because dayCount is then 0;
		// selectedDate then keeps the start-day label set by initDateList.
		if (!dateList.isEmpty()) {
			selectedDate = (String) dateAdapter.getItemText(dateWheel.getCurrentItem());
		}
		
		initHourList();
		// Index 9 of the repeating 00 to 23 list is "09", matching the initial selectedHour.
		int indexHour = 9;
		hourAdapter = new CalendarTextAdapter(context, hourList, indexHour, selectedTextSize, normalTextSize);
		hourWheel.setVisibleItems(5);
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.setCurrentItem(indexHour);
		
		initMinuteList();
		// Index 2 of the repeating 00, 15, 30, 45 list is "30", matching the initial
		// selectedMinute.
		int indexMinute = 2;
		minuteAdapter = new CalendarTextAdapter(context, minuteList, indexMinute, selectedTextSize, normalTextSize);
		minuteWheel.setVisibleItems(5);
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCurrentItem(indexMinute);
		
		// 滑动效果
		dateWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedDate = (String) dateAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(selectedDate, dateAdapter);
			}
		});
		dateWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// 滚轮滚动结束后，再次强制设置 相关选中文字
				String item = (String) dateAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(item, dateAdapter);
			}
		});
		
		hourWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedHour = (String) hourAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(selectedHour, hourAdapter);
			}
		});
		hourWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String item = (String) hourAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(item, hourAdapter);
			}
		});
		
		minuteWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedMinute = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(selectedMinute, minuteAdapter);
			}
		});
		minuteWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String item = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(item, minuteAdapter);
			}
		});
	}
	
	/**
	 * 设置可以选择的时间段
	 * （如果起止时间不合法，会根据默认值重置）
	 *
	 * @param startTime    当前可以开始选择的时间
	 * @param endTime      当前可以预定的截止时间
	 * @param selectedTime 默认选中时间
	 */
	public void setTimes(long startTime, long endTime, long selectedTime) {
		// Only stores the values. Checking and clamping happen in normalizeTimeRange during
		// onCreate, which runs on the first show, so this must be called before then to take
		// effect.
		setStartTime(startTime);
		setEndTime(endTime);
		setSelectedTime(selectedTime);
	}
	
	/**
	 * 获取可预定时间段开始点
	 */
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * 设置可选择的起始时间
	 *
	 * @param startTime 起始时间
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * 设置最晚可选预定时间
	 *
	 * @param endTime 最晚预定时间
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * 设置默认选中时间
	 *
	 * @param time
	 */
	public void setSelectedTime(long time) {
		selectedTime = time;
	}
	
	/**
	 * 初始化选择的时间 和 可选时间范围
	 */
	public final void normalizeTimeRange() {
		// 如果起始时间为空
		if (startTime == 1) {
			startTime = System.currentTimeMillis();
		}
		
		// Any end not after the start, including the unset value 1, is replaced by the start plus
		// 365 calendar days.
		if (endTime <= startTime) {
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startTime);
			calendar.add(Calendar.DAY_OF_MONTH, 365);
			endTime = calendar.getTimeInMillis();
		}
		
		// Integer division truncates: an end 365 days and 5 hours after the start gives 365.
		dayCount = (endTime - startTime) / 1000 / 60 / 60 / 24;
		
		// An out-of-range default, including the initial 1, becomes the start when now is before
		// the range, the end when now is after it, and otherwise the value from
		// DateUtils.getCurrentTimeInMillis().
		if (selectedTime < startTime || selectedTime > endTime) {
			if (System.currentTimeMillis() < startTime)
				selectedTime = startTime;
			else if (System.currentTimeMillis() > endTime)
				selectedTime = endTime;
			else
				selectedTime = DateUtils.getCurrentTimeInMillis();
		}
	}
	
	public final void initDateList() {
		Calendar now = Calendar.getInstance();
		// Labels begin on the start day and advance one calendar day per entry, so a dayCount of
		// 365 covers the start day and the next 364 days.
		now.setTimeInMillis(startTime);
		// Provisional selection equal to the first label; onCreate replaces it with the label at
		// the computed index when the list is not empty.
		selectedDate = "" + formatDate(now);
		for (int i = 0; i < dayCount; i++) {
			dateList.add(""
					+ formatDate(now)
			);
			now.add(Calendar.DATE, 1);
		}
	}
	
	/**
	 * 格式化完整日期
	 * eg: 8月10日 周五
	 *
	 * @param calendar
	 * @return
	 */
	public String formatDate(Calendar calendar) {
		// MONTH is zero-based, and the int addition runs before the string concatenation, so
		// August gives 7 + 1 = 8 and a label such as "8月10日 周五".
		return calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DATE) + "日" + " " + formatWeekday(calendar.get(Calendar.DAY_OF_WEEK));
	}
	
	public final void initHourList() {
		selectedHour = "09";
		// Ten copies of 00 to 23 give 240 entries, with single-digit hours zero-padded.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 24; j++) {
				if (j < 10) {
					hourList.add("0" + j);
				} else {
					hourList.add("" + j);
				}
			}
		}
	}
	
	public final void initMinuteList() {
		
		selectedMinute = "30";
		// Ten copies of the four quarter-hour values give 40 entries.
		for (int i = 0; i < 10; i++) {
			minuteList.add("00");
			minuteList.add("15");
			minuteList.add("30");
			minuteList.add("45");
		}
	}
	
	/**
	 * Matching is by text, not position, so every tracked view whose text equals item gets the
	 * selected size and all the others get the normal size; a null item matches no view.
	 */
	public void highlightSelected(String item, CalendarTextAdapter calendarTextAdapter) {
		// 遍历 父容器内展示的：选中文字,取消选中文字 TextView 组件
		ArrayList <View> arrayList = calendarTextAdapter.getItemViews();
		for (int i = 0; i < arrayList.size(); i++) {
			TextView textView = (TextView) arrayList.get(i);
			String currentText = textView.getText().toString();
			if (TextUtils.equals(item, currentText)) {
				// 如果是 当前选中文字，设置为选中状态
				// 将 当前选中文字 设置为 选中状态
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize);
			} else {
				// 将 当前未选中文字 设置为 未选中状态
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_btn:
				// The strings passed are wheel labels, not a timestamp; the wheels never update
				// selectedTime.
				if (selectListener == null)
					dismiss();
				else
					selectListener.onSelect(selectedDate, selectedHour, selectedMinute);
				break;
			case R.id.cancel_btn:
				if (cancelListener == null)
					dismiss();
				else
					cancelListener.onCancel(v);
		}
	}
	
	/**
	 * Adapter for calendar
	 */
	public class CalendarTextAdapter extends AbstractWheelTextAdapter {
		
		/**
		 * The same list object the dialog's init methods fill, so the adapter reads their entries
		 * directly.
		 */
		public ArrayList <String> list;
		
		/**
		 * Constructor
		 *
		 * @param context     the current context
		 * @param list        日历
		 * @param currentItem the current item
		 * @param maxsize     the maximum size
		 * @param minsize     the minimum size
		 */
		public CalendarTextAdapter(Context context, ArrayList <String> list, int currentItem, int maxsize, int minsize) {
			// The item layout, the centered index and the two text sizes go to the base adapter;
			// each label is written into the layout's tempValue view.
			super(context, R.layout.item_pick_wheelview, 0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}
		
		
		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			return super.getItemView(index, cachedView, parent);
		}
		
		@Override
		public int getItemsCount() {
			return list.size();
		}
		
		@Override
		public CharSequence getItemText(int index) {
			// An out-of-range index gives an empty string instead of throwing.
			if (index >= 0 && index < getItemsCount()) {
				return list.get(index) + "";
			}
			return "";
		}
	}
	
	/**
	 * 设置取消监听器
	 *
	 * @param listener the cancel listener
	 */
	public void setOnCancelListener(OnCancelListener listener) {
		cancelListener = listener;
	}
}
