/*
 * Shows a dialog in which the user picks a date and time on wheels driven by an
 * ATSCalendarHandler, and reports the chosen instant in milliseconds to an OnPickDateListener.
 * setupCalendar should run before the dialog is first shown: it configures the handler and the
 * echo text, which onCreate then binds to the wheels and displays. Wheel changes reformat the
 * selection into the header, and confirm passes the handler's selected time out.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.ATSCalendarHandler;
import com.zentaFen.feature.homenative.ats.ATSLocalStorage;
import com.zentaFen.view.dialog.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ATSDateDialog extends BaseDialog implements View.OnClickListener {

    public String selectedDateText = "";//已选中的日期，用于回显上次选中的日期

    public SimpleDateFormat dateFormat;//用于展示的日期格式

    public ATSCalendarHandler calendarHandler;//日期、时间计算

    public TextView dateTextView;

    //region:生命周期

    public ATSDateDialog(Context context) {
        super(context,true);
        this.calendarHandler = new ATSCalendarHandler(context);
        // EEE gives the weekday name in the default locale, and the time zone is set later in
        // setupCalendar.
        this.dateFormat = new SimpleDateFormat("yyyy年M月d日 EEE HH时mm分");
    }

    @Override
    public View createContentView(ViewGroup parent) {
       return View.inflate(getContext(), R.layout.dialog_ats_select_time,null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 配置滑轮日期、时间选择器
     *
     */
    public void setupCalendar(long minTime, long maxTime, int interval,String locationTimeZone) {
        // For an unrecognised ID, Java falls back to GMT, so both the displayed text and the
        // wheels would use GMT.
        TimeZone timeZone = TimeZone.getTimeZone(locationTimeZone);
        dateFormat.setTimeZone(timeZone);

        //取上次选中的时间作为回显
        long dropOffDate  = ATSLocalStorage.getDropOffDateLong()>0?ATSLocalStorage.getDropOffDateLong():minTime;
        // The stored drop-off time is echoed only when positive; for example, a stored 0 falls
        // back to minTime.
        selectedDateText = dateFormat.format(new Date(dropOffDate));

        calendarHandler.configure(minTime,maxTime,interval,timeZone);
        // This callback writes to dateTextView, which is assigned only in onCreate, so selections
        // update the header only after the dialog has been created.
        calendarHandler.setOnSelectedDateListener(new ATSCalendarHandler.OnSelectedDateListener() {
            @Override
            public void onDateSelected(long millis) {
                //更新内部维护的已选中的时间
                selectedDateText = dateFormat.format(new Date(millis));
                //在dialog上展示选中的日期时间
                dateTextView.setText(selectedDateText);
            }
        });
    }
    //endregion

    //region:对外提供时间选中的监听器
    public OnPickDateListener listener;

    public interface OnPickDateListener {
        void onDatePicked( long dateUTC);
    }

    public void setOnPickDateListener(OnPickDateListener listener){
        this.listener = listener;
    }
    //endregion


    //region:UI相关

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.closeIv:
                this.dismiss();
                break;
            case R.id.confirmTv:
                // The result comes from the handler's current wheel state, not from
                // selectedDateText.
                long motionTime =  calendarHandler.getSelectedTimeMillis();
                // With no listener set, confirm does nothing and the dialog stays open.
                if(listener!=null){
                    listener.onDatePicked(motionTime);//对外提供回调，参数：所选的UTC时间毫秒值
                    this.dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int w = getDialogWidth();
        // The width is fixed by getDialogWidth and the height wraps the content.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view is inflated with a null parent, so these params take the place of any root
        // sizing from the layout XML.
        setContentView(createContentView(null),lp);
        dateTextView = findViewById(R.id.dateTv);
        findViewById(R.id.closeIv).setOnClickListener(this);
        findViewById(R.id.confirmTv).setOnClickListener(this);

        //滑轮
        ATSTimeWheelLayout wheelLayout = findViewById(R.id.wheelLayout);

        // The wheels take the range and interval from configure only if setupCalendar ran before
        // this first show.
        calendarHandler.bindWheels(wheelLayout);
        // This shows the echo text computed in setupCalendar, or an empty string if it was never
        // called.
        dateTextView.setText(selectedDateText);

    }
    //endregion
}
