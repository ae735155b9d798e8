/*
 * Pages a ViewPager by fling speed as well as by normal dragging. Each touch event first goes
 * through the ViewPager's own drag handling and then to a GestureDetector. That detector acts only
 * in onFling, where a mostly horizontal fling jumps by a page count derived from the X velocity
 * and the screen width. A mostly vertical fling is consumed without any paging.
 */
package com.zentaFen.feature.home.index.holder.easyrent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FlingViewPager extends ViewPager {

    public FlingViewPager(Context context) {
        this(context, null);
    }

    public FlingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Instance field initializers run before the rest of the constructor body, so
        // flingListener is already assigned here even though it is declared further down.
        gestureDetector = new GestureDetector(context, flingListener);
        // This is the screen width in pixels at construction time. It is the divisor that turns
        // fling velocity into a page count, and it is read again on every fling.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public final GestureDetector gestureDetector;
    public int screenWidth;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 先让父类执行拖拽等交互，避免破坏原生效果
        boolean shouldDisable = super.onTouchEvent(e);
        // 再让手势识别器识别，如果识别器返回true则代表识别到快速滑动
        return gestureDetector.onTouchEvent(e) || shouldDisable;
    }

    public final GestureDetector.OnGestureListener flingListener =
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // GestureDetector can pass a null start event. Returning false leaves such a
                    // fling unconsumed instead of paging from an unknown start point.
                    if (e1 == null || e2 == null) return false;
                    float deltaX = e2.getX() - e1.getX();
                    float deltaY = e2.getY() - e1.getY();
                    if (Math.abs(deltaX) < Math.abs(deltaY) || Math.abs(velocityX) < Math.abs(velocityY)) {
                        // 竖直方向滑动，或者X方向的速度比Y方向小，则直接忽略
                        return true;
                    } else {
                        // 水平滑动，按X方向的速度换算要翻过的页数
                        if (screenWidth > 0) {
                            // Negating X means a leftward fling (negative velocity) moves forward.
                            // With velocityX -3000, screenWidth 1080 and current item 4, the
                            // offset is 3000/1080 = 2 by integer division, giving item 6. A
                            // velocity of 500 gives -500/1080 = 0, so the page stays put.
                            // ViewPager clamps indexes outside the adapter range.
                            int pager = getCurrentItem() + ((-(int) velocityX) / screenWidth);
                            setCurrentItem(pager, true);
                        }
                    }
                    return true;
                }
            };

}
