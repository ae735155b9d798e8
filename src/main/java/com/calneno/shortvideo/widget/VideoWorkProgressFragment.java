package com.calneno.shortvideo.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.utils.DensityUtil;

/**
 * A modal progress panel for video processing: a tip text, a percentage and a cancel button.
 */
public class VideoWorkProgressFragment extends DialogFragment {

    public static final String TAG = "VideoWorkProgressFragment";
    public static final String KEY_TIPS = "key_tips";

    public View.OnClickListener cancelClickListener;
    public int progress;
    public boolean showing;
    public ProgressBar progressBar;
    public TextView progressText;

    public static VideoWorkProgressFragment newInstance(String tips) {
        VideoWorkProgressFragment fragment = new VideoWorkProgressFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TIPS, tips);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }

    /**
     * 0 to 100; kept until the view exists.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressText.setText(getString(R.string.percent_format, progress));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DensityUtil.dpToPx(16);
        root.setPadding(pad, pad, pad, pad);

        ImageView close = new ImageView(requireContext());
        close.setImageResource(R.drawable.icon_choose_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
            }
        });
        root.addView(close);

        TextView tips = new TextView(requireContext());
        tips.setText(getArguments() == null ? "" : getArguments().getString(KEY_TIPS));
        root.addView(tips);

        progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(DensityUtil.dpToPx(160), LinearLayout.LayoutParams.WRAP_CONTENT));

        progressText = new TextView(requireContext());
        root.addView(progressText);
        setProgress(progress);

        Dialog dialog = new Dialog(requireContext(), R.style.FullScreenDialog);
        dialog.setContentView(root);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressBar = null;
        progressText = null;
    }

    /**
     * Showing while already shown does nothing.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        if (showing || isAdded()) {
            return;
        }
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        boolean pending = showing;
        showing = false;
        if (pending || isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }
}
