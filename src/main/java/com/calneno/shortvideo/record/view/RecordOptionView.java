/*
 * Builds the camera recording control bar and passes each tap to one RecordOptionClick listener,
 * which every handler checks for null. Construction inflates the layout and sets the progress
 * view's duration limits before attaching listeners. The owner drives the bar back through
 * setButtonsVisibility, setProgress, resetProgress, setCompleteSelected and the flash methods. The
 * selected state set through setCompleteSelected is what the complete button later reports.
 */
package com.calneno.shortvideo.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoSDK;

public class RecordOptionView extends FrameLayout {

    public RecordProgressView progressView;
    public ImageView beautifyBtn;
    public ImageView switchCameraBtn;
    public ImageView flashBtn;
    public ComposeRecordBtn recordBtn;
    public TextView musicText;
    public TextView picText;
    public ImageView deleteBtn;
    public ImageView completeBtn;
    public RecordOptionClick clickListener;

    public RecordOptionView(Context context) {
        this(context, null);
    }

    public RecordOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initListeners();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_record_option, this);
        progressView = (RecordProgressView) findViewById(R.id.record_progress_view);
        beautifyBtn = (ImageView) findViewById(R.id.record_camera_beautify_iv);
        switchCameraBtn = (ImageView) findViewById(R.id.record_camera_change_iv);
        flashBtn = (ImageView) findViewById(R.id.record_camera_flash_iv);
        recordBtn = (ComposeRecordBtn) findViewById(R.id.record_compose_btn);
        musicText = (TextView) findViewById(R.id.record_option_music_tv);
        picText = (TextView) findViewById(R.id.record_option_pic_tv);
        deleteBtn = (ImageView) findViewById(R.id.record_option_delete_iv);
        completeBtn = (ImageView) findViewById(R.id.record_option_complete_iv);
        // The minimum comes from the SDK's record timeout, while the maximum is fixed at 15000, so
        // the two limits are set independently.
        progressView.setMinDuration(VideoSDK.getInstance().getRecordTimeoutMs());
        progressView.setMaxDuration(15000);
    }

    public final void initListeners() {
        switchCameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSwitchCamera();
                }
                // Reported after the listener call, whether or not a listener is set; the flash
                // button does the same.
                VideoSDK.getInstance().reportEvent(1, 27);
            }
        });
        flashBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFlashClick();
                }
                VideoSDK.getInstance().reportEvent(1, 26);
            }
        });
        beautifyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBeautify();
                }
            }
        });
        recordBtn.setOnRecordButtonListener(new ComposeRecordBtn.IRecordButtonListener() {

            @Override
            public void onRecordEnd() {
                if (clickListener != null) {
                    clickListener.onRecordStart();
                }
            }

            @Override
            public void onRecordStart() {
                if (clickListener != null) {
                    clickListener.onRecordEnd();
                }
            }
        });
        musicText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMusicClick();
                }
            }
        });
        picText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPicClick();
                }
            }
        });
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDelete();
                }
            }
        });
        completeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the selected state last set by setCompleteSelected.
                    clickListener.onComplete(completeBtn.isSelected());
                }
            }
        });
    }

    public RecordProgressView getProgressView() {
        return progressView;
    }

    public void setFlashHidden(boolean isHidden) {
        // Both branches set icon_flash_close, so after either call the open icon appears only
        // through updateFlashIcon(false).
        if (isHidden) {
            flashBtn.setVisibility(GONE);
            flashBtn.setImageResource(R.drawable.icon_flash_close);
        } else {
            flashBtn.setImageResource(R.drawable.icon_flash_close);
            flashBtn.setVisibility(VISIBLE);
        }
    }

    public void setRecordOptionClick(RecordOptionClick click) {
        clickListener = click;
    }

    public void setProgress(int progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    /**
     * Returns whatever progressView.confirmClip reports, and true when there is no progress view.
     */
    public boolean isProgressEmpty() {
        if(progressView != null){
            return progressView.confirmClip();
        }
        return true;
    }

    public void resetProgress(){
        if(progressView != null){
            progressView.reset();
        }
    }

    public void resetRecordButton() {
        recordBtn.onRecordReleased();
    }

    /**
     * While recording, every button here is hidden. When idle with no progress, switch, beautify,
     * flash, music and pic show, and delete and complete hide. When idle with progress, music and
     * pic hide, and delete and complete show.
     */
    public void setButtonsVisibility(boolean isRecord, boolean hasProgress, boolean isHaveGl) {
        switchCameraBtn.setVisibility(isRecord ? GONE : VISIBLE);
        beautifyBtn.setVisibility(isRecord ? GONE : VISIBLE);
        // Flash is also hidden whenever isHaveGl is true, even when not recording.
        flashBtn.setVisibility(isRecord || isHaveGl ? GONE : VISIBLE);
        musicText.setVisibility(isRecord || hasProgress ? GONE : VISIBLE);
        picText.setVisibility(isRecord || hasProgress ? GONE : VISIBLE);
        deleteBtn.setVisibility(!isRecord && hasProgress ? VISIBLE : GONE);
        completeBtn.setVisibility(isRecord || !hasProgress ? GONE : VISIBLE);
    }

    public void setCompleteSelected(boolean selected){
        completeBtn.setSelected(selected);
    }

    public void updateFlashIcon(boolean isTorchOn) {
        flashBtn.setImageResource(isTorchOn ? R.drawable.icon_flash_close : R.drawable.icon_flash_open);
    }

    public interface RecordOptionClick {
        void onBeautify();

        void onSwitchCamera();

        void onFlashClick();

        void onRecordStart();

        void onRecordEnd();

        void onMusicClick();

        void onPicClick();

        void onDelete();

        void onComplete(boolean isSelected);
    }

}
