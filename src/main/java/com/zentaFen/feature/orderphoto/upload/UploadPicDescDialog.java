/*
 * Shows a label's name and shooting notes with a confirm button that closes the dialog, plus an
 * underlined sample-image link shown only when a listener was set. setLabel and
 * setLegendClickListener must be called before the first show, since onCreate reads both once at
 * that point.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.Label;
import com.calneno.common.util.SizeUtils;

/**
 * 上传须知
 */
public class UploadPicDescDialog extends Dialog {
    public Label label;
    public View.OnClickListener legendClickListener;

    public UploadPicDescDialog(@NonNull Context context) {
        super(context, R.style.ZDialog_Transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public void setLegendClickListener(View.OnClickListener clickListener) {
        this.legendClickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_pic_desc);
        // Width is the screen width less 76dp, leaving 38dp on each side.
        getWindow().getAttributes().width = getContext().getResources().getDisplayMetrics().widthPixels - SizeUtils.dp2px(76);
        TextView contentTv = (TextView) findViewById(R.id.contentTv);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        TextView sureTv = (TextView) findViewById(R.id.sureTv);
        TextView picTv = (TextView) findViewById(R.id.picTv);
        sureTv.setText(R.string.common_known);
        if (label != null) {
            titleTv.setText(String.valueOf(label.labelName));
            contentTv.setText(String.valueOf(label.labelDescContent));
        }
        picTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        picTv.getPaint().setAntiAlias(true);
        // Without a listener the link is hidden instead of left as a tap that does nothing.
        if (legendClickListener != null) {
            picTv.setOnClickListener(legendClickListener);
        } else {
            picTv.setVisibility(View.GONE);
        }
        sureTv.setOnClickListener(this::onConfirmClick);
    }

    public final void onConfirmClick(View view) {
        dismiss();
    }
}
