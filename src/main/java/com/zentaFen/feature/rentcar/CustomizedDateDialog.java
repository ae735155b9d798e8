/*
 * Date picker dialog built around a CustomizedCalendarHandler. setDateRange turns day offsets from
 * now into a millisecond range for the handler, onCreate binds the handler to the wheel layout,
 * and confirm passes the handler's selected time to OnPickDateListener before closing. The handler
 * exists from construction, so the range can be set before the dialog is shown.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.CustomizedCalendarHandler;
import com.zentaFen.view.dialog.BaseDialog;

import java.util.Calendar;
import java.util.TimeZone;

public class CustomizedDateDialog extends BaseDialog implements View.OnClickListener {
    public CustomizedCalendarHandler calendarHandler;
    /** 结果回调 */
    public OnPickDateListener listener;

    public CustomizedDateDialog(Context context) {
        super(context, true);
        calendarHandler = new CustomizedCalendarHandler(context);
    }

    @Override
    public View createContentView(ViewGroup rootView) {
        return View.inflate(getContext(), R.layout.dialog_customized_select_time, null);
    }

    /**
     * 设置可选日期范围
     * @param minusDays 最早可选日期距今天数
     * @param maxDays 最晚可选日期距今天数
     */
    public void setDateRange(int minusDays, int maxDays) {
        // Offsets count from the current instant in the Asia/Shanghai zone, and the time of day is
        // kept: minusDays 0 and maxDays 30 give now through the same clock time 30 days later, and
        // a negative minusDays reaches back before today.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        Calendar baseCalendar = Calendar.getInstance(timeZone);

        Calendar minCalendar = (Calendar) baseCalendar.clone();
        minCalendar.add(Calendar.DATE, minusDays);
        Calendar maxCalendar = (Calendar) baseCalendar.clone();
        maxCalendar.add(Calendar.DATE, maxDays);

        calendarHandler.initDateRange(minCalendar.getTimeInMillis(), maxCalendar.getTimeInMillis());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnPickDateListener(OnPickDateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.closeIv) {
            dismiss();
        } else if (vId == R.id.confirmTv) {
            long selectedMillis = calendarHandler.getDateMillis();
            // Without a listener, confirm does nothing visible and the dialog stays open.
            if (listener != null) {
                listener.onDateSelected(selectedMillis);
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(createContentView(null), params);
        findViewById(R.id.closeIv).setOnClickListener(this);
        findViewById(R.id.confirmTv).setOnClickListener(this);
        // Looked up only after setContentView, since the wheels live in the inflated layout.
        CustomizedTimeWheelLayout wheelLayout = findViewById(R.id.wheelLayout);
        calendarHandler.bindWheels(wheelLayout);
    }

    /**
     * 结果回调
     */
    public static interface OnPickDateListener {
        public void onDateSelected(long millis);
    }
}
