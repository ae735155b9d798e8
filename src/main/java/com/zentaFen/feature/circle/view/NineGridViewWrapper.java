/*
 * Image view for a nine-grid cell that draws an overlay after its own image. When moreNum is above
 * 0 it paints a translucent mask with centred "+N" text. Otherwise, when flagged as video, it
 * draws a play badge. On a connected non-Wi-Fi network that badge is wider and carries a tip
 * string; in every other case it is a centred default icon. Setters store state and call
 * invalidate so onDraw reads the new values. Overlay bitmaps and the tip text are loaded lazily on
 * first draw and kept on the instance.
 */
package com.zentaFen.feature.circle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.zentaFen.R;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;

/**
 * Description: 九宫格每个item，需要显示+更多或视频标识时使用
 */
public class NineGridViewWrapper extends AppCompatImageView {
    //maskcolor
    private int maskColor = 0x88000000;
    //more num
    private int moreNum;
    //maskTextColor
    private int textColor = 0xFFFFFFFF;
    //maskTextSize
    private float textSize = 35;
    //+ x
    private String msg = "";
    /**
     * Centre-aligned paint for the "+N" text; it is also passed as the paint to every drawBitmap
     * call.
     */
    private final TextPaint textPaint;

    private Bitmap video;
    // 视频播放图标
    private Bitmap noWifiVideoPlay;
    // 视频播放背景图标
    private Bitmap noWifiVideoBg;
    // 非wifi网络背景描述
    private String noWifiMsg;
    private final int noWifiTextSize;
    private final TextPaint msgPaint; // 画笔这里不用共用

    /**
     * Only read when moreNum is 0 or less, so the "+N" mask takes precedence over the video badge.
     */
    private boolean isVideo;

    // 播放按钮距离左侧偏移
    private final int noWifiPlayMarginLeft;
    // 文本距离左侧偏移
    private final int noWifiPlayMsgLeft;

    public NineGridViewWrapper(Context context) {
        this(context, null);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces the default 35 with 35dp in pixels, e.g. 105px at a density of 3.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getContext().getResources().getDisplayMetrics());
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        noWifiTextSize = SizeUtils.dp2px(11);
        msgPaint = new TextPaint();
        msgPaint.setTextAlign(Paint.Align.CENTER);
        msgPaint.setAntiAlias(true);
        msgPaint.setTextSize(noWifiTextSize);
        msgPaint.setColor(0xFFFFFFFF);
        // Left offsets inside the badge: 6dp for the play icon and 35dp added to the tip text's x.
        noWifiPlayMarginLeft = SizeUtils.dp2px(6);
        noWifiPlayMsgLeft = SizeUtils.dp2px(35);
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getMoreNum() {
        return moreNum;
    }


    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the drawable on detach, so a reattached view shows no image until one is set
        // again.
        setImageDrawable(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (moreNum > 0) {
            canvas.drawColor(maskColor);
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs, e.g. height 300, ascent -80, descent 20 gives 150 + 30 = 180.
            float y = getHeight() / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(msg, getWidth() / 2, y, textPaint);
        } else {
            if (isVideo) {
                // Only a connection that is up but not Wi-Fi gets the tip badge; both Wi-Fi and no
                // connection fall through to the default icon.
                if (!NetworkUtils.isWifiConnected() && NetworkUtils.isConnected()) {
                    if (this.noWifiVideoBg == null) {
                        this.noWifiVideoBg = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ic_video_play_bg);
                    }
                    if (this.noWifiVideoPlay == null) {
                        this.noWifiVideoPlay = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ic_video_play_no_wifi);
                    }
                    if (TextUtils.isEmpty(this.noWifiMsg)) {
                        this.noWifiMsg = getContext().getString(R.string.play_tips_4g);
                    }

                    final int viewWidth = getWidth();
                    final int viewHeight = getHeight();

                    final int videoBgWidth = this.noWifiVideoBg.getWidth();
                    final int videoBgHeight = this.noWifiVideoBg.getHeight();

                    // Badge background centred in the view; the play icon below uses the same left
                    // edge plus its offset.
                    canvas.drawBitmap(this.noWifiVideoBg, (viewWidth - videoBgWidth) / 2,
                            (viewHeight - videoBgHeight) / 2, textPaint);

                    canvas.drawBitmap(this.noWifiVideoPlay, (viewWidth - videoBgWidth) / 2 + noWifiPlayMarginLeft,
                            (viewHeight - noWifiVideoPlay.getHeight()) / 2, textPaint);

                    int textWidth = (int) msgPaint.measureText(this.noWifiMsg);
                    Paint.FontMetrics fontMetrics = msgPaint.getFontMetrics();
                    // Top is negative, so (height - top - bottom) / 2 centres the line box, e.g.
                    // height 300, top -30, bottom 8 gives 161.
                    int baseline = (int) ((viewHeight - fontMetrics.top - fontMetrics.bottom) / 2);
                    // With centre alignment this x is the text's midpoint: half the space left
                    // after its width, moved right by noWifiPlayMsgLeft.
                    canvas.drawText(noWifiMsg, (viewWidth - textWidth) / 2 + noWifiPlayMsgLeft, baseline, msgPaint);
                } else {
                    //画播放按钮
                    if (video == null)
                        video = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_circle_video_defult);
                    // Default play icon centred in both directions.
                    canvas.drawBitmap(video, (getWidth() - video.getWidth()) / 2, (getHeight() - video.getHeight()) / 2, textPaint);
                }
            }
        }
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    public void setMoreNum(int moreNum) {
        this.moreNum = moreNum;
        // Label is rebuilt on each call, e.g. 3 gives "+3"; invalidate then redraws the mask.
        msg = "+" + moreNum;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // The field and the paint are kept in step so the getter matches what is drawn.
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setVideo(boolean video) {
        // The parameter named video sets the flag, not the bitmap field of the same name.
        isVideo = video;
        invalidate();
    }
}
