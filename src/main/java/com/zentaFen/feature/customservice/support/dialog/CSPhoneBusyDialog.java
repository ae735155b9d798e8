/*
 * Tells the user the phone queue is busy, shows the line's number and busy message, and offers a
 * retry call plus a call-back booking. Callers set hotLine and, optionally, orderLine before the
 * first show, because onCreate reads them once to fill the texts. When orderLine.is_ordered is 1 a
 * call-back is already booked: its tip replaces the busy message and the booking button becomes a
 * wait label that only closes. The static slot uses the same replace-then-clear pattern as the
 * other customer service dialogs.
 */
package com.zentaFen.feature.customservice.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSHotLine;
import com.zentaFen.feature.customservice.support.util.PhoneCallHelper;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;

/**
 * 电话排队繁忙的弹窗
 */
public class CSPhoneBusyDialog extends Dialog {
    public static CSPhoneBusyDialog instance;

    public static CSPhoneBusyDialog getInstance() {
        return instance;
    }

    public static CSPhoneBusyDialog createDialog(@NonNull Context context) {
        if (instance != null) {
            instance.dismiss();
        }
        instance = new CSPhoneBusyDialog(context);
        return instance;
    }

    public CSHotLine hotLine;
    /**
     * Booking line: its url opens the booking page, and is_ordered == 1 marks an existing booking.
     */
    public CSHotLine orderLine;

    public CSPhoneBusyDialog(@NonNull Context context) {
        super(context, R.style.ZDialog_Transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setOrderLine(CSHotLine orderLine) {
        this.orderLine = orderLine;
    }

    public void setHotLine(CSHotLine hotLine) {
        this.hotLine = hotLine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_customservice_busy);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - SizeUtils.dp2px(76.0F);

        TextView contentTv = findViewById(R.id.contentTv);
        TextView titleTv = findViewById(R.id.titleTv);
        TextView callTv = findViewById(R.id.callTv);
        TextView orderTv = findViewById(R.id.orderTv);

        if (hotLine != null) {
            // The title shows the dialed number. For example, tel:123 shows 123, a url containing
            // callNumber=123 shows the text after its last callNumber=, and any other url falls
            // back to the line's title.
            if (String.valueOf(hotLine.url).startsWith("tel:")) {
                titleTv.setText(String.valueOf(hotLine.url).replace("tel:", ""));
            } else {
                int indexCallNumber = String.valueOf(hotLine.url).lastIndexOf("callNumber=");
                if (indexCallNumber > -1) {
                    // Adding 11, the length of "callNumber=", skips the key so only its value
                    // remains.
                    titleTv.setText(String.valueOf(hotLine.url).substring(indexCallNumber + 11));
                } else {
                    titleTv.setText(String.valueOf(hotLine.title));
                }
            }
            contentTv.setText(String.valueOf(hotLine.busy_message));
        }

        // 如果有预约返回电话，显示
        if (orderLine != null && orderLine.is_ordered == 1) {

            // An empty tip leaves the busy message set above in place, so this block must run
            // after the hot line block.
            if (!TextUtils.isEmpty(orderLine.order_tip)) {
                contentTv.setText(String.valueOf(orderLine.order_tip));
            }

            // Only the label changes; onOrderClick decides what a tap does from is_ordered.
            orderTv.setText(R.string.customservice_call_back_wait);
        }

        callTv.setOnClickListener(v -> onCallClick(v));

        orderTv.setOnClickListener(v -> onOrderClick(v));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (CSPhoneBusyDialog.instance == CSPhoneBusyDialog.this) {
                    CSPhoneBusyDialog.instance = null;
                }
            }
        });


    }

    public final void onCallClick(View v) {
        // Retries the same hot line url through PhoneCallHelper, then closes.
        PhoneCallHelper.startCall(getContext(), hotLine, hotLine.url);
        this.dismiss();
    }

    // 没有预约信息或已预约时关闭弹窗，否则打开预约链接
    public final void onOrderClick(View v) {
        if (orderLine == null) {
            this.dismiss();
        } else if (orderLine.is_ordered == 1) {
            this.dismiss();
        } else {
            // Unlike the other two branches, the dialog is not dismissed after the booking url is
            // opened.
            AppUrlUtils.routeAndOpen(ActivityUtils.getFragmentActivity(v.getContext()), orderLine.url);
        }
    }

}
