package com.calneno.shortvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.utils.DensityUtil;

/**
 * Covers the player when it would play over a mobile network: "play" reports flag 1, "cancel"
 * flag 0, and either choice hides the view.
 */
public class VideoWarnView extends LinearLayout {

    public static final int FLAG_PAUSE = 0;
    public static final int FLAG_PLAY = 1;

    public interface WarnClickListener {
        void onWarnClick(int flag);
    }

    public WarnClickListener listener;

    public VideoWarnView(Context context) {
        this(context, null);
    }

    public VideoWarnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        TextView tips = new TextView(context);
        tips.setTextColor(Color.WHITE);
        tips.setText(R.string.mobile_network_tips);
        addView(tips);
        addView(button(context, R.string.continue_play_tips, FLAG_PLAY));
        addView(button(context, R.string.cancel_tips, FLAG_PAUSE));
    }

    public final TextView button(Context context, int text, final int flag) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setText(text);
        int pad = DensityUtil.dpToPx(10);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (listener != null) {
                    listener.onWarnClick(flag);
                }
            }
        });
        return button;
    }

    public void setListener(WarnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
