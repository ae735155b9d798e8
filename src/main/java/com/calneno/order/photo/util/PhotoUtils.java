/*
 * Draws up to two lines of watermark text, each with an icon before it, over a strip at the bottom
 * of a bitmap. The strip fades from half-transparent black at the bottom to fully transparent at
 * the top. All sizes scale with the bitmap's width relative to the screen width. Drawing happens
 * on the given bitmap itself. If it throws, the bitmap is copied once into a new one and drawn
 * again.
 */
package com.calneno.order.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageUtils;

/**
 * 图片处理的工具类。
 */
public class PhotoUtils {

    public static String buildWatermarkText(String address, String categoryName, long timestamp) {
        // Passes all three arguments unchanged to ImageUtils.buildFilePathFromDate and returns its
        // result.
        return ImageUtils.buildFilePathFromDate(address, categoryName, timestamp);
    }

    /**
     * 为Bitmap添加上下两行水印。
     */
    public static Bitmap addWatermark(Context ctx, Bitmap src, String buildingInfo, String addressInfo, int buildingIconResId, int addressIconResId) {
        return drawWatermark(ctx, src, buildingInfo, addressInfo, buildingIconResId, addressIconResId, false);
    }


    /**
     * isRetry is false on the first call and true only on the retry after a failure, which limits
     * retries to one.
     */
    public static Bitmap drawWatermark(Context ctx, Bitmap src, String line1, String line2,
                                       int line1IconRes, int line2IconRes, boolean isRetry) {
        if (src == null) {
            return null;
        }

        try {
            Bitmap dstBitmap = src;
            int width = src.getWidth();
            int height = src.getHeight();

            // 获取屏幕宽度以计算缩放比例
            int screenWidth = ScreenUtils.getDisplayMetrics().widthPixels;

            // bitmap宽度 / 屏幕宽度
            float scale = (float) width / screenWidth;

            // Each size is a dp value times scale, passed to SizeUtils.dp2px. A 3000 px bitmap on
            // a 1080 px screen gives a scale of about 2.78, so text is dp2px(41.7).
            float textSize = SizeUtils.dp2px(15 * scale);
            float interval = SizeUtils.dp2px(4 * scale);
            float lineSpacing = SizeUtils.dp2px(3 * scale);
            float padding = SizeUtils.dp2px(12 * scale);
            float textStartX = SizeUtils.dp2px(15 * scale);
            int iconSize = SizeUtils.dp2px(15 * scale);

            // Drawing straight into src needs a mutable bitmap; an immutable one makes Canvas
            // throw and sends control to the catch block.
            Canvas canvas = new Canvas(dstBitmap);
            Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setFakeBoldText(true); // 设置文字加粗

            Paint.FontMetrics fm = paint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;

            // 计算背景高度
            boolean hasLine1 = !TextUtils.isEmpty(line1);
            boolean hasLine2 = !TextUtils.isEmpty(line2);

            float textHeight = 0;
            if (hasLine1) {
                textHeight += lineHeight;
            }
            if (hasLine2) {
                if (hasLine1) {
                    textHeight += lineSpacing;
                }
                textHeight += lineHeight;
            }

            // Both lines give 2 × lineHeight + lineSpacing + 2 × padding. Because padding is
            // always added, the strip is drawn even with no text whenever padding is positive.
            float backgroundHeight = textHeight + padding * 2;

            // 绘制渐变背景
            if (backgroundHeight > 0) {
                Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPaint.setShader(new LinearGradient(
                        0, height,
                        0, height - backgroundHeight,
                        0x80000000, 0x00000000,
                        Shader.TileMode.CLAMP
                ));
                canvas.drawRect(0, height - backgroundHeight, width, height, bgPaint);
            }

            // 绘制文字和图标
            float drawY = height - padding;

            // 绘制第二行
            if (hasLine2) {
                Drawable d2 = ContextCompat.getDrawable(ctx, line2IconRes);
                if (d2 != null) {
                    // The icon is centred on the middle of the text box, lineHeight / 2 above
                    // drawY.
                    float textCenterY = drawY - lineHeight / 2;
                    int iconTop = (int) (textCenterY - iconSize / 2f);
                    int iconBottom = (int) (textCenterY + iconSize / 2f);
                    d2.setBounds((int) textStartX, iconTop, (int) (textStartX + iconSize), iconBottom);
                    d2.draw(canvas);
                }
                // Text is indented past the icon's space even when the drawable is missing, so
                // both lines stay aligned.
                float textX = textStartX + iconSize + interval;
                // The baseline sits fm.descent above drawY, so the bottoms of the letters touch
                // drawY.
                canvas.drawText(line2, textX, drawY - fm.descent, paint);
                // Moves up one line plus spacing. When only line1 exists, it is drawn at the
                // bottom position instead.
                drawY = drawY - lineHeight - lineSpacing;
            }

            // 绘制第一行
            if (hasLine1) {
                Drawable d1 = ContextCompat.getDrawable(ctx, line1IconRes);
                if (d1 != null) {
                    float textCenterY = drawY - lineHeight / 2;
                    int iconTop = (int) (textCenterY - iconSize / 2f);
                    int iconBottom = (int) (textCenterY + iconSize / 2f);
                    d1.setBounds((int) textStartX, iconTop, (int) (textStartX + iconSize), iconBottom);
                    d1.draw(canvas);
                }
                float textX1 = textStartX + iconSize + interval;
                canvas.drawText(line1, textX1, drawY - fm.descent, paint);
            }

            return dstBitmap;
        } catch (Exception e) {
            // 首次失败时尝试copy bitmap重试一次
            if (!isRetry) {
                // createBitmap returns a mutable bitmap of the same size and config. src is drawn
                // onto it, so the retry draws on a copy.
                Bitmap copyedBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
                Canvas canvas = new Canvas(copyedBitmap);
                canvas.drawBitmap(src, 0, 0, null);
                // If the retry also throws, that call returns the copy, which may have only part
                // of the watermark drawn.
                return drawWatermark(ctx, copyedBitmap, line1, line2, line1IconRes, line2IconRes, true);
            }
        }
        // Reached only after a failed retry, where src is the copy that was passed in.
        return src;
    }
}
