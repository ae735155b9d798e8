/*
 * Shows a confirm dialog whose body text comes from a hot line's order_tip, with a single button
 * that only closes it. createDialog dismisses any earlier dialog held in the static slot before
 * storing the new one, so one current instance is reachable through getInstance. setHotLine must
 * be called before the dialog is first shown, because onCreate reads the text only once. The
 * dismiss listener empties the slot only when it still points at this dialog.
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
import com.calneno.common.util.SizeUtils;

public class CSBookCallDialog extends Dialog {
    /**
     * Current dialog from createDialog; the dismiss listener sets it back to null.
     */
    public static CSBookCallDialog instance;

    public static CSBookCallDialog getInstance() {
        return instance;
    }

    public static CSBookCallDialog createDialog(@NonNull Context context) {
        if (instance != null) {
            instance.dismiss();
        }
        instance = new CSBookCallDialog(context);
        return instance;
    }

    public CSHotLine hotLine;

    public CSBookCallDialog(@NonNull Context context) {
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

        setContentView(R.layout.dialog_customservice_book_call);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is the screen width minus a 76dp margin, e.g. 1080px at density 3 gives 1080 - 228
        // = 852px.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - SizeUtils.dp2px(76.0F);

        TextView contentTv = findViewById(R.id.contentTv);
        TextView sureTv = findViewById(R.id.sureTv);

        // Without a hot line, the layout's default text stays in contentTv.
        if (hotLine != null) {
            contentTv.setText(String.valueOf(hotLine.order_tip));
        }

        sureTv.setOnClickListener(v -> onSureClick(v));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // createDialog dismisses the old dialog and then assigns the new one, so this
                // identity check keeps the old dialog's dismissal from clearing the newer
                // instance.
                if (CSBookCallDialog.instance == CSBookCallDialog.this) {
                    CSBookCallDialog.instance = null;
                }
            }
        });


    }

    /**
     * Closing fires the dismiss listener, which releases the static slot.
     */
    public final void onSureClick(View v) {
        this.dismiss();
    }

}
