/*
 * Dialog for picking pick-up and drop-off times, with its state held in a RentCarDateHandler
 * created with the dialog. Callers set bounds and selected times with setTimeInfo and can switch
 * holiday mode. onCreate binds the views and then refreshes the selection. Confirm reports the
 * handler's selected millis to the listener only when the handler is unlocked, and every dismiss
 * also resets the handler.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.view.customWheelView.views.WheelView;
import com.zentaFen.view.dialog.BaseDialog;

/**
 * 取还车日期选择弹窗
 */
@Deprecated
public class RentCarDateDialog extends BaseDialog implements View.OnClickListener {

    public OnPickDateListener listener;

    public interface OnPickDateListener {

        void onDatesPicked(long pickUpMillis, long dropOffMillis);
    }

    /**
     * Created in the constructor, so setTimeInfo and setHolidayMode can be called before the
     * dialog is shown.
     */
    public final RentCarDateHandler dateHandler;

    public View pickupLayout;
    public View dropoffLayout;
    public TextView pickupDateTv;
    public TextView pickupDateTitleTv;
    public TextView dropoffDateTv;
    public TextView dropoffDateTitleTv;

    public RentCarDateDialog(Context context) {
        super(context, true);
        dateHandler = new RentCarDateHandler(context);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_pickup_dropoff, null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reset runs after every dismiss, including one that follows a confirm.
        dateHandler.reset();
    }

    public final void onPickupSelected() {
    }

    public final void onDropoffSelected() {
    }

    private void refreshSelection() {
        // update runs before the branch so pickupSelected reflects the current time info, and only
        // the matching hook runs.
        dateHandler.update();
        if (dateHandler.pickupSelected) {
            onPickupSelected();
        } else {
            onDropoffSelected();
        }
    }

    /**
     * All arguments are in milliseconds. The first two become the bounds (earliest pick-up, latest
     * drop-off) and the last two the selected times. A new RentCarTimeInfo is built on every call.
     */
    public void setTimeInfo(long pickupMinMillis, long dropoffMaxMillis, long pickupMillis, long dropoffMillis) {
        RentCarTimeInfo timeInfo = new RentCarTimeInfo();
        timeInfo.pickUpMinMillis = pickupMinMillis;
        timeInfo.dropOffMaxMillis = dropoffMaxMillis;
        timeInfo.pickUpMillis = pickupMillis;
        timeInfo.dropOffMillis = dropoffMillis;
        dateHandler.setTimeInfo(timeInfo);
    }

    public void setOnPickDateListener(OnPickDateListener listener) {
        this.listener = listener;
    }

    public void setHolidayMode(boolean isHoliday) {
        dateHandler.setHolidayMode(isHoliday);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTv:
                dismiss();
                break;
            case R.id.confirmTv:
                // A locked handler makes confirm do nothing: no callback and no dismiss. A null
                // listener likewise skips the dismiss.
                if (!dateHandler.isUnlocked()) {
                    break;
                }
                if (listener != null) {
                    RentCarTimeInfo timeInfo = dateHandler.timeInfo;
                    // The millis come from the handler's current timeInfo, which is the object the
                    // last setTimeInfo call built.
                    listener.onDatesPicked(timeInfo.pickUpMillis, timeInfo.dropOffMillis);
                    dismiss();
                }
                break;
            case R.id.pickupLayout:
                onPickupSelected();
                break;
            case R.id.dropoffLayout:
                onDropoffSelected();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Width comes from getDialogWidth, and the height wraps the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        View v = createContentView(null);
        setContentView(v, params);

        findViewById(R.id.cancelTv).setOnClickListener(this);
        findViewById(R.id.confirmTv).setOnClickListener(this);
        pickupLayout = findViewById(R.id.pickupLayout);
        pickupLayout.setOnClickListener(this);
        dropoffLayout = findViewById(R.id.dropoffLayout);
        dropoffLayout.setOnClickListener(this);
        TextView intervalDayTv = findViewById(R.id.intervalDayTv);
        TextView dayCountDescTv = findViewById(R.id.dayCountDescTv);

        pickupDateTv = findViewById(R.id.pickupDateTv);
        pickupDateTitleTv = findViewById(R.id.pickupDateTitleTv);
        dropoffDateTv = findViewById(R.id.dropoffDateTv);
        dropoffDateTitleTv = findViewById(R.id.dropoffDateTitleTv);

        WheelView pickupDateWv = findViewById(R.id.pickupDateWv);
        WheelView dropoffDateWv = findViewById(R.id.dropoffDateWv);
        WheelView hourWv = findViewById(R.id.hourWv);
        WheelView minuteWv = findViewById(R.id.minuteWv);
        // Runs last, after every view is bound.
        refreshSelection();
    }

}
