/*
 * Age picker over PickTextDialog with items for ages 18 to 29, one "30-65" range entry, then ages
 * 66 to 99; the range is preselected.
 */
package com.zentaFen.view.dialog;

import android.content.Context;

import com.calneno.common.util.SPUtils;

import java.util.ArrayList;

/**
 * Desc : 选择年龄
 */
public class PickAgeDialog extends PickTextDialog {

	public static final int RANGE_START_AGE = 30;
	public static final int RANGE_END_AGE = 65;
	public static final int DEFAULT_AGE = 35;
	public static final String DEFAULT_RANGE = RANGE_START_AGE + "-65"; // 默认年龄区间

	public PickAgeDialog(Context context) {
		super(context, new ArrayList<String>());

		for (int i = 18; i < 100; i++) {
			if (i == RANGE_START_AGE) {
				selectedIndex = items.size();
				items.add(DEFAULT_RANGE);
				// Setting i to 65 lets the loop's i++ resume at 66; the range lands at index 12,
				// after the twelve ages 18 to 29.
				i = RANGE_END_AGE;
			} else {
				items.add(String.valueOf(i));
			}
		}
	}

	/** @return {@link #DEFAULT_AGE} 如果未设置默认年龄 */
	public static int getSavedAge() {
		// The default "30-65" is not an integer, so parseAge returns DEFAULT_AGE, 35.
		String value = SPUtils.getString("driver_age_value", DEFAULT_RANGE);
		return parseAge(value);
	}

	public static int parseAge(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception ignored) {
		}
		return DEFAULT_AGE;
	}

	@Override
	public int selectItem(String input) {
		int age = super.selectItem(input);
		if (age < 0) {
			// A negative result from the parent falls back to the range entry's index.
			age = items.indexOf(DEFAULT_RANGE);
		}
		if (age >= 0) {
			selectedIndex = age;
		}
		return age;
	}
}
