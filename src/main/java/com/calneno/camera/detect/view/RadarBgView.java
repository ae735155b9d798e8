/*
 * Draws fading point bitmaps at random spots inside a circle while scanning is on. On each onDraw
 * during a scan, it adds a pair of points if fewer than two exist, draws every point at its alpha,
 * lowers each alpha, and removes the points that have faded out. It then calls invalidate(), so
 * frames keep coming until setIsScan(false). The bitmap is decoded once when the view is built and
 * recycled when it is detached.
 */
package com.calneno.camera.detect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calneno.camera.detect.R;

import java.util.ArrayList;
import java.util.Iterator;

public class RadarBgView extends AppCompatImageView {

    private Bitmap dropBitmap;
    private Paint paint;
    /**
     * The cached bitmap width, used to shrink the spawn radius away from the view's edge.
     */
    private int bitmapWidth;
    /**
     * This starts as false, so points are drawn only after setIsScan(true) is called.
     */
    private boolean scanning = false;
    /**
     * The live points, added and removed only through the onDraw call chain.
     */
    private ArrayList<Raindrop> raindrops = new ArrayList<Raindrop>();

    //中心点生成的水滴数量
    private static final int DROP_COUNT = 2;

    public RadarBgView(Context context) {
        super(context);
        initPaint();
    }

    public RadarBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void drawRaindrops(Canvas canvas, int centerX, int centerY, int radius) {
        spawnRaindrops(centerX, centerY, radius);
        //绘制出雷达上所有的小图标
        ArrayList<Raindrop> rainList = raindrops;
        for (Raindrop raindrop : rainList) {
            paint.setAlpha(raindrop.alpha);
            if (dropBitmap != null) {
                canvas.drawBitmap(dropBitmap, raindrop.x, raindrop.y, paint);
            }
            // DROP_COUNT also serves as the fade step. Alpha starts at 255 and drops by 2 per
            // frame, so a point is drawn 128 times, down to alpha 1, and is removed once it
            // reaches -1.
            raindrop.alpha -= DROP_COUNT;
        }
        removeDeadRaindrops();
    }

    /**
     * 产生水滴
     */
    private void spawnRaindrops(int centerX, int centerY, int radius) {
        // New points are added only when fewer than two remain, and then two are added at once.
        // Since both start at 255 and fade at the same rate, points appear in pairs and disappear
        // on the same frame.
        if (raindrops.size() < DROP_COUNT) {
            for (int i = 0; i < DROP_COUNT; i++) {
                int[] pointArray = randomPoint(centerX, centerY, radius);
                Raindrop raindrop = new Raindrop(pointArray[0], pointArray[1], 0);
                raindrops.add(raindrop);
            }
        }
    }

    /**
     * 生成随机坐标
     */
    private int[] randomPoint(int centerX, int centerY, int radius) {
        // 1 - Math.random() lies in (0, 1], so r runs from 0 up to radius. For example, radius 200
        // and a random value of 0.25 give r = 150.
        int r = (int) ((1 - Math.random()) * radius);
        double angle = Math.PI * 2 * Math.random();
        // The bitmap's top-left corner is drawn at the point, not its center.
        int x = centerX + (int) (Math.sin(angle) * r);
        int y = centerY + (int) (Math.cos(angle) * r);
        return new int[]{x, y};
    }

    private void initPaint() {
        // Create graphics objects in advance.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        dropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.detect_scan_point);
        // The width is read once here. Later frames use this cached value even after the bitmap
        // has been recycled.
        bitmapWidth = dropBitmap.getWidth();
    }

    /**
     * Delete any raindrops that have faded out.
     */
    private void removeDeadRaindrops() {
        // Iterator.remove lets points be removed during the loop without the
        // ConcurrentModificationException that list.remove inside a for-each would throw.
        Iterator<Raindrop> iterator = raindrops.iterator();

        while (iterator.hasNext()) {
            Raindrop raindrop = iterator.next();

            if (raindrop.age > 20 || raindrop.alpha < 0) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null and isRecycled checks make a second detach harmless. After this, drawRaindrops
        // skips drawing the bitmap because dropBitmap is null.
        if (dropBitmap != null) {
            if (!dropBitmap.isRecycled()) {
                dropBitmap.recycle();
            }
            dropBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (scanning) {
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();

            // The center is the middle of the content area inside the padding.
            int centerX = w / 2 + getPaddingLeft();
            int centerY = h / 2 + getPaddingTop();

            // The radius uses the full height, not the padded height, minus one bitmap width so
            // there is room for a bitmap drawn from the farthest point. For example, a height of
            // 400 and a 20px bitmap give a radius of 180.
            int radius = getHeight() / 2 - bitmapWidth;

            drawRaindrops(canvas, centerX, centerY, radius);

            // Asking for another frame from inside onDraw keeps the fade moving; this stops once
            // scanning is false.
            invalidate();
        }
    }

    public void setIsScan(boolean isScan) {
        // Turning scanning off does not clear the list. Existing points stay where they are and
        // start fading again when scanning restarts.
        scanning = isScan;
        invalidate();
    }

    /**
     * Holds a point's top-left position and its current alpha, which starts fully opaque at 255.
     */
    private static class Raindrop {
        int x, y;
        float age;
        int alpha = 255;

        public Raindrop(int x, int y, int age) {
            this.x = x;
            this.y = y;
            this.age = age;
        }
    }
}
