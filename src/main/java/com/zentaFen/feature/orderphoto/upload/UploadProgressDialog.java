/*
 * Progress dialog for photo uploads with a cancel button, not closed by touches outside it.
 * setProgress stores the value whether or not the views exist yet, and onCreate applies a stored
 * positive value, so progress set before the dialog is shown is kept.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zentaFen.R;
import com.zentaFen.view.dialog.BaseDialog;

/**
 * 图片上传进度条
 */
public class UploadProgressDialog extends BaseDialog implements View.OnClickListener {
    public ProgressBar progressBar;
    public Button cancelBtn;

    public int progress;

    public UploadProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_upload_progress, null);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Negative values are ignored, keeping the last accepted progress.
        if (progress < 0) {
            return;
        }
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            // cancel() is used so any cancel listener on the dialog runs before it is dismissed.
            cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        if (progress > 0) {
            progressBar.setProgress(progress);
        }
    }
}
