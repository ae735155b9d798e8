/*
 * A press-and-hold record button that listens to its own touches. ACTION_DOWN switches to the
 * pressed look and calls onRecordStart, and ACTION_UP or ACTION_CANCEL restores the idle look and
 * calls onRecordEnd. The pressed look shrinks the icon to 70%, hides the hint, shows the circle
 * and runs the scale animation loaded once in initViews, and a release undoes each of these steps.
 * Each press also reports event 28 through VideoSDK.
 */
package com.calneno.shortvideo.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoSDK;

public class ComposeRecordBtn extends RelativeLayout implements View.OnTouchListener {

    public Context context;

    public ImageView recordIcon;
    public TextView touchHint;
    public ImageView recordCircle;

    public IRecordButtonListener recordListener;
    /**
     * Loaded once in initViews and reused for every press.
     */
    public Animation circleAnimation = null;

    public interface IRecordButtonListener{
        void onRecordStart();
        void onRecordEnd();
    }

    public ComposeRecordBtn(Context context) {
        super(context);
        initViews(context);
    }

    public ComposeRecordBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ComposeRecordBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context){
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.compose_record_btn, this);
        recordIcon = findViewById(R.id.iv_record);
        touchHint = findViewById(R.id.tv_touch_record);

        recordCircle = findViewById(R.id.iv_record_circle);
        // The view registers itself, so onTouch gets every touch that lands anywhere on this
        // layout.
        setOnTouchListener(this);

        circleAnimation = AnimationUtils.loadAnimation(context, R.anim.record_circle_scale);

    }

    /**
     * Runs on each UP or CANCEL without checking for an earlier press, so listeners get
     * onRecordEnd once per release.
     */
    public void onRecordReleased(){
        recordIcon.setScaleX(1.f);
        recordIcon.setScaleY(1.f);
        touchHint.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the circle's space in the layout.
        recordCircle.setVisibility(View.INVISIBLE);
        if(recordListener != null){
            recordListener.onRecordEnd();
        }
        // The listener is told before the animation is cleared; clearing it stops the scale so the
        // next press starts the animation over.
        recordCircle.clearAnimation();
    }

    public void onRecordPressed(){

        recordIcon.setScaleX(0.7f);
        recordIcon.setScaleY(0.7f);
        touchHint.setVisibility(View.GONE);
        recordCircle.setVisibility(View.VISIBLE);
        if(recordListener != null){
            recordListener.onRecordStart();
        }
        // The listener hears onRecordStart before the circle animation starts, and starting the
        // same Animation object again restarts it from the beginning.
        recordCircle.startAnimation(circleAnimation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                onRecordPressed();
                // Reported after the pressed state and the start callback, once per press.
                VideoSDK.getInstance().reportEvent(1, 28);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRecordReleased();
                break;
        }
        // Consuming ACTION_DOWN is what keeps ACTION_UP arriving. Actions other than DOWN and UP
        // are consumed without effect, except CANCEL, which releases like UP.
        return true;
    }

    /**
     * Replaces any earlier listener; passing null turns both callbacks off.
     */
    public void setOnRecordButtonListener(IRecordButtonListener listener){
        this.recordListener = listener;
    }
}
