/*
 * Draws a recording progress bar as a row of committed segments, each followed by a zero-length
 * spacer that paints a divider, plus the segment still being recorded. setProgress sets the live
 * segment to the progress beyond the committed total, confirmClip commits it together with its
 * spacer, undoClip drops the last pair, and reset clears everything. Every x position is duration
 * / maxDuration * width, so setMaxDuration has to be given a non-zero value before the bar draws.
 */
package com.calneno.shortvideo.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;

import java.util.ArrayList;

/**
 * 类描述   拍摄进度
 */
public class RecordProgressView extends View {
    public int progressColor;
    public Paint progressPaint;
    public int spaceColor;
    public Paint spacePaint;
    /**
     * Holds committed progress clips and spacer clips in pairs, which undoClip relies on when it
     * removes two entries at a time.
     */
    public ArrayList<ClipInfo> clips;
    public ClipInfo currentClip;
    public float dividerWidth;
    public int bgColor;
    public float cursorWidth;
    /**
     * Sum of committed clip durations; spacers add nothing because their duration is 0.
     */
    public int totalDuration;
    public boolean progressing = false;
    public int maxDuration;
    public int minDuration;

    public RecordProgressView(Context context) {
        super(context);
        initView();
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void reset() {
        this.totalDuration = 0;
        this.currentClip = new ClipInfo();
        this.clips.clear();
        invalidate();
    }

    /**
     * Returns true when the live clip is committed, or when the committed total already exceeds
     * maxDuration, in which case nothing changes; returns false for an empty live clip. Example:
     * total 3000 with a live clip of 2000 gives total 5000 and two more list entries.
     */
    public boolean confirmClip() {
        if (this.totalDuration>maxDuration){
            return true;
        }
        this.progressing = false;
        if (this.currentClip.duration == 0) {
            this.currentClip = new ClipInfo();
            return false;
        }
        this.totalDuration += this.currentClip.duration;
        this.clips.add(this.currentClip);
        ClipInfo spaceClip = new ClipInfo();
        spaceClip.type = ClipInfo.TYPE_SPACE;
        spaceClip.duration = 0;
        clips.add(spaceClip);
        this.currentClip = new ClipInfo();
        invalidate();
        return true;
    }

    /**
     * Removes the trailing spacer, then the clip before it, and subtracts that clip's duration;
     * with fewer than two entries it only redraws. The live clip is left as it is.
     */
    public void undoClip() {
        if (clips.size() >= 2) {
            clips.remove(clips.size() - 1);
            ClipInfo clipInfo = clips.remove(clips.size() - 1);
            totalDuration-=clipInfo.duration;
        }
        invalidate();
    }

    /**
     * Colors come from BaseApp.application rather than the view's own context; clips and
     * currentClip start empty so onDraw and setProgress can run before any clip is committed.
     */
    public final void initView() {
        this.progressPaint = new Paint();
        this.spacePaint = new Paint();
        this.progressPaint.setAntiAlias(true);
        this.spacePaint.setAntiAlias(true);
        this.bgColor = ContextCompat.getColor(BaseApp.application, R.color.record_progress_bg);
        this.progressColor = ContextCompat.getColor(BaseApp.application, R.color.record_progress);
        this.spaceColor = ContextCompat.getColor(BaseApp.application, R.color.record_space);
        this.progressPaint.setColor(progressColor);
        this.spacePaint.setColor(spaceColor);
        clips = new ArrayList<>();
        this.currentClip = new ClipInfo();
        this.dividerWidth = getResources().getDimension(R.dimen.ugc_progress_divider);
        this.cursorWidth = getResources().getDimension(R.dimen.ugc_progress_cursor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(this.bgColor);
        float viewHeight = getHeight();
        float viewWidth = getWidth();
        float lastX = 0f;
        int duration = 0;
        for (ClipInfo clip : clips) {
            int clipWidth = clip.duration;
            // x is where this clip ends, as a share of maxDuration: with maxDuration 15000 and
            // width 300, a first clip of 3000 ends at 60.
            float x = ((float) (duration + clipWidth) / maxDuration)
                    * viewWidth;
            switch (clip.type) {
                case ClipInfo.TYPE_PROGRESS:
                    canvas.drawRect(lastX, 0, x, viewHeight, this.progressPaint);
                    break;
                // A spacer has duration 0, so x equals lastX and the rect runs from dividerWidth
                // before the previous segment's end up to that end, painting the divider over its
                // tail; it is skipped once the committed duration reaches maxDuration.
                case ClipInfo.TYPE_SPACE:
                    if (duration < maxDuration) {
                        canvas.drawRect(lastX - dividerWidth, 0, x, viewHeight, this.spacePaint);
                    }
                    break;
            }
            duration += clipWidth;
            lastX = x;
        }
        if (this.currentClip != null && this.currentClip.duration != 0) {
            canvas.drawRect(lastX, 0, lastX + ((float) this.currentClip.duration / maxDuration) * viewWidth, viewHeight, this.progressPaint);
        }
    }

    public class ClipInfo {
        public static final int TYPE_PROGRESS = 1;
        public static final int TYPE_SPACE = 2;
        /***
         * 类型
         */
        public int type;
        /**
         * 时长
         */
        public int duration;

        private ClipInfo() {
        }
    }


    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * progress is the total elapsed time, not a delta: with 3000 committed, setProgress(5000)
     * makes the live clip 2000 long.
     */
    public void setProgress(int progress) {
        progressing = true;
        this.currentClip.type = ClipInfo.TYPE_PROGRESS;
        this.currentClip.duration = progress - this.totalDuration;
        invalidate();
    }
}
