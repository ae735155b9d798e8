/*
 * Draws a bar waveform across one screen width and highlights the played part in a second color.
 * On the first measure it renders the waveform twice into bitmaps, once white and once in the
 * highlight color. onDraw paints the white copy, then overlays a slice of the highlighted copy
 * that starts at startX and is playWidth pixels wide, or the whole highlighted copy when playType
 * is not 0. playWidth is the property that the recycler view's animators drive through
 * setPlayWidth, and each step requests a redraw.
 */
package com.calneno.shortvideo.editor.time.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.utils.DensityUtil;
import com.calneno.shortvideo.utils.SystemUI;

public class MusicCutterItemView extends View {

    public float[] barHeights = {0.3f, 0.5f, 0.3f, 0.6f, 0.9f, 0.7f, 0.5f, 1.0f,
            0.4f, 0.6f, 0.4f, 0.5f, 0.7f, 0.3f, 0.5f, 0.9f,
            0.7f, 0.5f, 0.3f, 0.8f, 0.5f, 0.6f, 0.4f, 1.0f,
            0.7f, 0.5f, 0.3f, 0.8f, 0.5f, 0.7f, 0.9f, 0.5f,
            0.7f, 0.4f, 0.8f, 0.5f, 0.4f, 0.7f, 1.0f, 0.5f,
            0.7f, 0.3f, 0.5f, 0.7f, 0.3f, 0.5f, 0.6f, 0.7f,
            0.5f, 0.5f, 0.3f, 0.6f, 0.8f, 0.5f, 0.4f, 1.0f,
            0.6f, 0.7f, 0.3f, 0.5f, 0.7f, 0.3f, 0.5f, 0.9f,
            0.7f, 0.5f, 0.4f, 0.6f, 0.5f, 0.7f, 0.5f, 1.0f,
            0.7f, 0.3f, 0.7f, 0.6f, 0.5f, 0.7f, 0.8f, 0.4f,
            0.6f, 0.7f, 0.8f, 0.6f, 0.3f, 0.5f, 1.0f, 0.7f,
            0.5f, 0.9f}; // 示例波形高度数据

    public int maxBarHeight = 60;                  // 最大音条高度 单位dp
    public int viewHeight;                         // 视图高度
    public int topMargin = 10;                     // 音条距离View的上边距 单位dp
    public int bottomMargin = 10;                  // 音条距离View的下边距 单位dp
    public int duration;                           // 波形数据的总时长
    public int barCount = 90;                      // 音条数量
    public float waveRatio = 0.5f;                 // 音条在动态长度数组中的占比 0 - 1
    public float strokeWidth;                      // 音条宽度
    public float gapWidth;                         // 间隙宽度
    public int screenWidth;                        // 设备屏幕宽度
    public int playWidth = 0;                      // 播放的宽度，音乐播放进度对应的宽度
    public int startX = 0;                         // 从播放的宽度对应的位置x轴开始显示音条
    public int playType = 0;
    public Bitmap waveBitmap = null;
    public Bitmap playedBitmap = null;
    public Bitmap clipBitmap = null;

    public Paint bitmapPaint;
    public Paint linePaint;                        // Canvas 画笔


    public MusicCutterItemView(Context context) {
        super(context);
        init();
    }

    public MusicCutterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    // 绘制波形
    public final Bitmap drawWave(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas mBufferCanvas = new Canvas(bitmap);
        // 绘制线性波形
        for (int i = 0; i < barCount; i++) {
            // 第i个音条的右端X坐标：(i + 1) * 音条宽度 + i * 间隙宽度，绘制时取音条中心
            float startX = (i + 1) * strokeWidth + i * gapWidth;
            float centerY = height / 2;

            // Heights are fractions of maxBarHeight, which init has already turned into px; the
            // index wraps if barCount exceeds the table length.
            float barHeight = barHeights[i % barHeights.length] * maxBarHeight;

            // With screenWidth 1080 and barCount 90, each slot is 12 px, so strokeWidth is 6 and
            // gapWidth is 6; bar 0 is centered at x = 3 and bar 1 at x = 15. The round cap extends
            // each bar by half the stroke at both ends.
            mBufferCanvas.drawLine(startX - strokeWidth / 2, centerY - barHeight / 2, startX - strokeWidth / 2, centerY + barHeight / 2, linePaint);
        }
        return bitmap;
    }

    public final void init() {
        // The cast requires this view to be created with an Activity context.
        screenWidth = SystemUI.getScreenDimension((Activity) getContext(), false);
        // Converts the dp defaults to px in place. With equal margins, a bar of height 1.0
        // centered at viewHeight / 2 fills exactly the space between the two margins.
        maxBarHeight = DensityUtil.dpToPx(maxBarHeight);
        topMargin = DensityUtil.dpToPx(topMargin);
        bottomMargin = DensityUtil.dpToPx(bottomMargin);
        viewHeight = maxBarHeight + topMargin + bottomMargin;

        bitmapPaint = new Paint();
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);// 设置画笔颜色
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);// 设置画笔风格
        linePaint.setStrokeCap(Paint.Cap.ROUND);// 设置线帽样式
    }

    public int getPlayType() {
        return playType;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (playType == 0) { // 正常播放
            canvas.drawBitmap(waveBitmap, 0, 0, bitmapPaint);
            if (playWidth != 0) {
                // Bitmap.createBitmap requires startX + playWidth to stay within the bitmap width,
                // which is screenWidth.
                clipBitmap = Bitmap.createBitmap(playedBitmap, startX, 0, playWidth, viewHeight);
                canvas.drawBitmap(clipBitmap, startX, 0, bitmapPaint);
            }
        } else {
            canvas.drawBitmap(playedBitmap, 0, 0, bitmapPaint);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always takes screen width by viewHeight and ignores the parent's specs, so each row
        // fills one screen.
        setMeasuredDimension(screenWidth, viewHeight);

        float itemWidth = screenWidth * 1f / barCount;
        this.strokeWidth = itemWidth * waveRatio;
        this.gapWidth = itemWidth * (1 - waveRatio);

        linePaint.setStrokeWidth(strokeWidth);// 设置线的宽度

        // Both bitmaps are built only once. The paint color changes between the two draws, so the
        // white waveform must be drawn first, and linePaint keeps the highlight color afterward.
        if (strokeWidth > 0 && waveBitmap == null && playedBitmap == null) {
            waveBitmap = drawWave(screenWidth, viewHeight);
            linePaint.setColor(getResources().getColor(R.color.video_price_color));
            playedBitmap = drawWave(screenWidth, viewHeight);
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
        invalidate();
    }

    /**
     * This is the setter that ObjectAnimator calls by reflection for the "playWidth" property.
     */
    public void setPlayWidth(int playWidth) {
        this.playWidth = playWidth;
        invalidate();
    }

    /**
     * Updates the value without a redraw, for resets followed by another call that invalidates.
     */
    public void setPlayWidthOnly(int playWidth) {
        this.playWidth = playWidth;
    }

    public void setStartX(int startX) {
        this.startX = startX;
        invalidate();
    }
}
