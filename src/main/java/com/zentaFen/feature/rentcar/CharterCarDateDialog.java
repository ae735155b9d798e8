/*
 * Dialog for picking a single charter date and time. The constructor creates a
 * CharterCarCalendarHandler, so setCalendarRange can be called before the dialog is shown.
 * onCreate inflates the layout at getDialogWidth and binds the wheel layout to the handler.
 * Confirm reports the handler's selected time through OnPickDateListener.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.CharterCarCalendarHandler;
import com.zentaFen.view.dialog.BaseDialog;

/**
 * 租车日期选择对话框
 */
public class CharterCarDateDialog extends BaseDialog implements View.OnClickListener {
    public CharterCarCalendarHandler calendarHandler;
    public OnPickDateListener onPickDateListener;

    public CharterCarDateDialog(Context context) {
        super(context, true);
        calendarHandler = new CharterCarCalendarHandler(context);
    }

    @Override
    public View createContentView(ViewGroup root) {
        return View.inflate(getContext(),R.layout.dialog_charter_select_time,null);
    }

    public void setCalendarRange(long startTime, long endTime, int startHoursLimit, int endHoursLimit, String title){
        calendarHandler.setTimeRange(startTime, endTime, startHoursLimit, endHoursLimit,title);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnPickDateListener(OnPickDateListener onPickDateListener) {
        this.onPickDateListener = onPickDateListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirmTv) {
            long selectedTime = calendarHandler.getSelectedTimeMillis();
            // Without a listener, confirm neither reports the time nor closes the dialog; only
            // closeIv closes it then.
            if (onPickDateListener != null) {
                onPickDateListener.onDatePicked(selectedTime);
                dismiss();
            }
        } else if (id == R.id.closeIv) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(createContentView(null),params);
        findViewById(R.id.closeIv).setOnClickListener(this);
        findViewById(R.id.confirmTv).setOnClickListener(this);
        CharterCarTimeWheelLayout layout = findViewById(R.id.wheelLayout);
        calendarHandler.bindLayout(layout);
    }

    public interface OnPickDateListener {
         void onDatePicked(long timeMillis);
    }
}
