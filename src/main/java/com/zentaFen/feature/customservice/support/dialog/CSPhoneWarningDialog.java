/*
 * Warns about a long phone wait. It shows the number as the title, the warning message as the
 * body, and up to two buttons defined by the warning. hotLine and its warning must be set before
 * the first show, since onCreate dereferences both. The negative button retries the line's own url
 * and the positive button calls its own url, each through PhoneCallHelper, and both then close the
 * dialog. createDialog dismisses any earlier instance before storing the new one in the static
 * slot.
 */
package com.zentaFen.feature.customservice.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSHotLine;
import com.zentaFen.feature.customservice.support.util.PhoneCallHelper;
import com.calneno.common.util.SizeUtils;

/**
 * 电话呼叫超时警告弹窗
 */
public class CSPhoneWarningDialog extends Dialog {
    public static CSPhoneWarningDialog instance;

    public static CSPhoneWarningDialog getInstance() {
        return instance;
    }

    public static CSPhoneWarningDialog createDialog(@NonNull Context context) {
        if (instance != null) {
            instance.dismiss();
        }
        instance = new CSPhoneWarningDialog(context);
        return instance;
    }

    public CSHotLine hotLine;

    public CSPhoneWarningDialog(@NonNull Context context) {
        super(context, R.style.ZDialog_Transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setHotLine(CSHotLine hotLine) {
        this.hotLine = hotLine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_customservice_warning);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - SizeUtils.dp2px(76.0F);

        TextView contentTv = findViewById(R.id.contentTv);
        TextView titleTv = findViewById(R.id.titleTv);
        TextView text1Tv = findViewById(R.id.textTv1);
        TextView text2Tv = findViewById(R.id.textTv2);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CSPhoneWarningDialog.instance = null;
            }
        });

        CSHotLine.Warning warning = hotLine.warning;

        // Same title rule as the busy dialog: strip a tel: prefix, else take the text after the
        // last callNumber=, else use the line's title.
        if (String.valueOf(hotLine.url).startsWith("tel:")) {
            titleTv.setText(String.valueOf(hotLine.url).replace("tel:", ""));
        } else {
            int indexCallNumber = String.valueOf(hotLine.url).lastIndexOf("callNumber=");
            if (indexCallNumber > -1) {
                // 11 is the length of "callNumber=", so the substring starts at the number itself.
                titleTv.setText(String.valueOf(hotLine.url).substring(indexCallNumber + 11));
            } else {
                titleTv.setText(String.valueOf(hotLine.title));
            }
        }

        contentTv.setText(warning.message);
        // 第一个按钮
        if (warning.negativeBtn != null) {
            // A button missing from the warning keeps its layout text and gets no listener, so
            // tapping it does nothing.
            text1Tv.setText(warning.negativeBtn.text);
            text1Tv.setOnClickListener(v -> onNegativeClick(v));
        }

        // 第二个按钮
        if (warning.positiveBtn != null) {
            text2Tv.setText(warning.positiveBtn.text);
            text2Tv.setOnClickListener(v -> onPositiveClick(v));
        }

    }

    public final void onPositiveClick(View v) {
        // positiveBtn is reached only through the listener, which is set only when positiveBtn was
        // non-null in onCreate.
        PhoneCallHelper.startCall(getContext(), hotLine, hotLine.warning.positiveBtn.url);

        this.dismiss();
    }

    public final void onNegativeClick(View v) {
        // Dials the hot line's own url rather than any url from the warning.
        PhoneCallHelper.startCall(getContext(), hotLine, hotLine.url);

        this.dismiss();
    }

}
