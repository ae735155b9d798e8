/*
 * Shows a single wheel of caller-supplied strings with a title and confirm and cancel buttons.
 * selectedIndex is the shared state: selectItem or getItem can set it before the dialog is
 * created, so initWheel opens on that entry, and the wheel's change and scroll-finished listeners
 * keep it in sync afterwards. On confirm the dialog dismisses and reports the string at
 * selectedIndex to the OnPickListener; cancel calls cancel().
 */
package com.zentaFen.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.zentaFen.view.customWheelView.adaters.AbstractWheelTextAdapter;
import com.zentaFen.view.customWheelView.views.OnWheelScrollListener;
import com.zentaFen.view.customWheelView.views.WheelView;
import com.calneno.common.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class PickTextDialog extends BaseDialog implements View.OnClickListener {
	public WheelView wheelView;
	public TextView titleView;
	public CharSequence title;
	public TextAdapter adapter;
	/**
	 * Index into items of the current choice; starts at 0.
	 */
	public int selectedIndex;
	
	public OnPickListener pickListener;
	public static final int selectedTextSize = 19;
	public static final int normalTextSize = 14;
	public List <String> items;
	
	
	/**
	 * Constructor
	 */
	public PickTextDialog(Context context, @NonNull List <String> items) {
		super(context, true);
		this.items = items;
	}
	
	public final void highlightSelected(String item, TextAdapter adapter) {
		
		// 遍历 父容器内展示的：选中文字,取消选中文字 TextView 组件
		ArrayList <View> arrayList = adapter.getItemViews();
		for (int i = 0; i < arrayList.size(); i++) {
			TextView textView = (TextView) arrayList.get(i);
			String currentText = textView.getText().toString();
			// item must not be null, since equals is called on it; every tracked view with equal
			// text is enlarged.
			if (item.equals(currentText)) {
				// 如果是 当前选中文字，设置为选中状态
				// 将 当前选中文字 设置为 选中状态
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize);
			} else {
				// 将 当前未选中文字 设置为 未选中状态
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize);
			}
		}
	}
	
	/**
	 * Registered as the wheel's change listener; records the centered index and resizes the labels
	 * to match.
	 */
	public final void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		selectedIndex = wheel.getCurrentItem();
		highlightSelected(items.get(selectedIndex), adapter);
	}
	
	@Override
	public View createContentView(ViewGroup parent) {
		return View.inflate(getContext(), R.layout.dialog_pick_text, null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				cancel();
				break;
			case R.id.tv_confirm:
				// Dismisses first, then notifies; with no listener the choice is not reported
				// anywhere.
				dismiss();
				if (pickListener != null) {
					pickListener.onPick(this, items.get(selectedIndex));
				}
				break;
		}
	}
	
	public int selectItem(String text) {
		// Returns -1 for null or empty text; text not in the list also yields -1 from indexOf and
		// leaves selectedIndex unchanged.
		if (TextUtils.isEmpty(text)) {
			return -1;
		}
		int index = items.indexOf(text);
		if (index >= 0) {
			selectedIndex = index;
		}
		return index;
	}
	
	
	public String getSelectedItem() {
		// Throws IndexOutOfBoundsException when items is empty, as List.get does for index 0.
		return items.get(selectedIndex);
	}
	
	/**
	 * Reading a valid index also moves the selection to it, so a later getSelectedItem or onCreate
	 * uses that index; an out-of-range index returns null and changes nothing.
	 */
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			selectedIndex = index;
			return items.get(selectedIndex);
		}
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate is not called; the content view is attached here with the dialog width
		// and a fixed height of 255 dp.
		View contentView = createContentView(null);
		contentView.setMinimumWidth(getDialogWidth());
		setContentView(contentView,
				new ViewGroup.LayoutParams(
						getDialogWidth(),
						SizeUtils.dp2px(255f)));
		
		titleView = findViewById(R.id.titleTv);
		// Applies any title that setTitle stored before the views existed.
		setTitle(title);
		
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		
		wheelView = findViewById(R.id.wheelview_text);
		initWheel();
	}
	
	public final void initWheel() {
		// Built from selectedIndex, so the wheel opens on an entry chosen earlier through
		// selectItem or getItem.
		adapter = new TextAdapter(getContext(), items, selectedIndex, selectedTextSize, normalTextSize);
		wheelView.setVisibleItems(5);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(selectedIndex);
		wheelView.setShadowsHeightMult(0.85f);
		wheelView.addChangingListener(
				this::onWheelChanged);
		
		
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// 滚轮滚动结束后，再次强制设置 相关选中文字
				selectedIndex = wheel.getCurrentItem();
				String item = items.get(selectedIndex);
				highlightSelected(item, adapter);
			}
		});
	}
	
	@Override
	public void setTitle(@Nullable CharSequence title) {
		this.title = title;
		// Before onCreate titleView is null, so the title is only stored here and applied later.
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	public void setOnPickListener(OnPickListener listener) {
		pickListener = listener;
	}
	
	
	public interface OnPickListener {
		void onPick(PickTextDialog dialog, String item);
	}
	
	public class TextAdapter extends AbstractWheelTextAdapter {
		public final List <String> items;
		
		/**
		 * Constructor
		 *
		 * @param context     the current context
		 * @param items
		 * @param currentItem the current item
		 * @param maxsize     the maximum size
		 * @param minsize     the minimum size
		 */
		public TextAdapter(Context context, List <String> items, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_calendar_wheelview,
					0, currentItem, maxsize, minsize);
			this.items = items;
			setItemTextResource(R.id.tempValue);
		}
		
		
		@Override
		public int getItemsCount() {
			return items == null ? 0 : items.size();
		}
		
		@Override
		public CharSequence getItemText(int index) {
			// Returns null for an empty list; for a non-empty list, an out-of-range index throws
			// from List.get.
			return items == null || items.isEmpty() ? null : items.get(index);
		}
		
	}
}
