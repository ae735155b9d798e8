/*
 * Shows a wheel of whole day counts, from 1 up to the bound given to setDays, and reports the
 * chosen count through OnPickDateListener when confirm is tapped. onCreate reads dayList and
 * selectedDays, so setDays has to run before the dialog is first shown for the wheel to open on
 * the wanted day. The same list object feeds CalendarTextAdapter, whose current index marks the
 * highlighted row. Each wheel change moves that index, restyles the item views by matching their
 * text, and parses the day back into selectedDays. Confirm hands that value over, and close just
 * dismisses.
 */
package com.zentaFen.feature.rentcar;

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
import com.zentaFen.view.dialog.BaseDialog;

import java.util.ArrayList;

public class CharterCarDaysDialog extends BaseDialog implements View.OnClickListener {
    public WheelView wheelView;
    // 配置字体大小
    public int selectedTextSize = 18;
    /**
     * Text sizes in sp: the highlighted row uses selectedTextSize and every other row uses
     * normalTextSize; both are also passed to the adapter.
     */
    public int normalTextSize = 16;
    /**
     * Handed by reference to CalendarTextAdapter in onCreate, so the adapter reads this exact
     * list.
     */
    public ArrayList<Integer> dayList = new ArrayList<>();
    public CalendarTextAdapter adapter;
    /**
     * Holds the requested default until onCreate snaps it to a listed value, then follows the
     * wheel and is what confirm reports.
     */
    public int selectedDays;
    /** 结果回调 */
    public CharterCarDaysDialog.OnPickDateListener listener;

    public CharterCarDaysDialog(Context context) {
        super(context, true);
    }

    @Override
    public View createContentView(ViewGroup rootView) {
        return View.inflate(getContext(), R.layout.dialog_charter_select_days, null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 天数在列表中的位置
     *
     * @return 不存在时返回0
     */
    public final int indexOfDay(int day) {
        // indexOf returns -1 for a missing day, which is clamped to 0 so the wheel starts on the
        // first entry. With list [1..5] and day 9 this gives 0. onCreate then sets selectedDays to
        // the day shown at that index.
        return Math.max(dayList.indexOf(day), 0);
    }

    /**
     * Fills the list with 1 through minDays inclusive; zero or a negative bound leaves it empty.
     * defaultDays is not checked here: setDays(3, 7) gives [1, 2, 3] with selectedDays 7, and
     * onCreate later turns that into 1 because 7 is not listed.
     */
    public void setDays(int minDays, int defaultDays) {
        selectedDays = defaultDays;
        dayList.clear();
        for (int i = 1; i <= minDays; i++) {
            dayList.add(i);
        }
    }

    public void setOnPickDateListener(CharterCarDaysDialog.OnPickDateListener listener) {
        this.listener = listener;
    }

    /**
     * Updates views
     */
    public final void highlightSelected(CharSequence selectedText, CalendarTextAdapter adapter) {
        // Matches on the whole displayed text, which carries the unit (for example "3天"), so
        // callers must pass number plus unit; a bare "3" would match nothing and dim every row.
        ArrayList<View> arrayList = adapter.getItemViews();
        for (int i = 0, size = arrayList.size(); i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            if (TextUtils.equals(selectedText, textvew.getText())) {
                textvew.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize);
                textvew.setAlpha(1.0f);
                textvew.getPaint().setFakeBoldText(true);
            } else {
                textvew.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalTextSize);
                textvew.setAlpha(0.3f);
                textvew.getPaint().setFakeBoldText(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.closeIv) {
            dismiss();
        } else if (vId == R.id.confirmTv) {
            // Without a listener, confirm does nothing and the dialog stays open.
            if (listener != null) {
                listener.onDaySelected(selectedDays);
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Width comes from getDialogWidth; height wraps the inflated layout.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(createContentView(null), params);
        findViewById(R.id.closeIv).setOnClickListener(this);
        findViewById(R.id.confirmTv).setOnClickListener(this);

        wheelView = (WheelView) findViewById(R.id.daysWheelView);
        // Guarded because get on an empty list would throw; with items, a day outside the list
        // falls back to the first entry through indexOfDay.
        if (!dayList.isEmpty()) {
            selectedDays = dayList.get(indexOfDay(selectedDays));
        }
        // The start index is recomputed from the now-valid selectedDays, so the adapter's
        // highlighted row and the wheel's current item agree.
        adapter = new CalendarTextAdapter(getContext(), dayList, indexOfDay(selectedDays), selectedTextSize, normalTextSize);
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
        // Every row is drawn as a number followed by this unit, which is why both listeners append
        // 天 before matching text.
        adapter.setUnit("天");
        wheelView.setCurrentItem(indexOfDay(selectedDays));
        wheelView.addChangingListener(selectedDays());
        wheelView.addScrollingListener(scrolledDays());
    }


    /**
     * On each change: move the adapter's current index, take the bare number at the new position,
     * restyle rows against number plus 天, and store the parsed number as the selection.
     */
    private OnWheelChangedListener selectedDays() {
        return new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                getAdapter(CharterCarDaysDialog.this).setCurrentIndex(wheel.getCurrentItem());
                String currentText = (String) getAdapter(CharterCarDaysDialog.this).getItemText(wheel.getCurrentItem());
                updateSelection(CharterCarDaysDialog.this, currentText + "天", getAdapter(CharterCarDaysDialog.this));
                setSelectedDays(CharterCarDaysDialog.this, Integer.parseInt(currentText));
            }
        };
    }

    /**
     * Once scrolling stops, the highlight is applied again to the item views the adapter holds at
     * that moment; scroll start needs no handling.
     */
    private OnWheelScrollListener scrolledDays() {
        return new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) getAdapter(CharterCarDaysDialog.this).getItemText(wheel.getCurrentItem());
                updateSelection(CharterCarDaysDialog.this, currentText + "天", getAdapter(CharterCarDaysDialog.this));
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        };
    }

    /**
     * 结果回调
     */
    public static interface OnPickDateListener {
        public void onDaySelected(int days);
    }


    /**
     * These static helpers are what the anonymous wheel listeners call, passing this dialog
     * explicitly.
     */
    public static CalendarTextAdapter getAdapter(CharterCarDaysDialog dialog) {
        return dialog.adapter;
    }

    public static void setSelectedDays(CharterCarDaysDialog dialog, int selectedDays) {
        dialog.selectedDays = selectedDays;
    }

    public static void updateSelection(CharterCarDaysDialog dialog, CharSequence selectedText, CalendarTextAdapter adapter) {
        dialog.highlightSelected(selectedText, adapter);
    }

    /**
     * Adapter for numeric wheels. Highlights the current value.
     */
    public static class CalendarTextAdapter extends AbstractWheelTextAdapter {
        // Values
        public ArrayList<Integer> values;
        public String unit = "";

        /**
         * Constructor
         */
        public CalendarTextAdapter(Context context, ArrayList<Integer> values,
                                   int current
                , int selectedFontSize, int normalFontSize) {
            super(context, R.layout.item_pick_wheelview, 0, current, selectedFontSize, normalFontSize);
            this.values = values;
            // Tells the base adapter which TextView inside item_pick_wheelview carries the row
            // text.
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            // A null list counts as zero items.
            return values == null ? 0 : values.size();
        }

        @Override
        public void configureTextView(TextView itemText, int index) {
            super.configureTextView(itemText, index);
            // Styles rows as they are set up: the current index at full opacity and bold, the rest
            // at 0.3 and normal weight, the same look highlightSelected applies later.
            itemText.setAlpha(index == getCurrentIndex() ? 1.0f : 0.3f);
            itemText.getPaint().setFakeBoldText(index == getCurrentIndex());
            // Value 3 with unit 天 renders as "3天"; with the default empty unit it is just "3".
            itemText.setText(String.format("%d%s", values.get(index), unit));
        }

        @Override
        public CharSequence getItemText(int index) {
            if (index >= 0 && index < getItemsCount()) {
                // Returns the bare number without the unit; an index outside 0..count-1 gives
                // null.
                return "" + values.get(index);
            }
            return null;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
