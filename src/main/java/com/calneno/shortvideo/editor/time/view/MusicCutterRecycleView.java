/*
 * Horizontal list of one-screen-wide waveform rows that plays a progress sweep over the part shown
 * on screen. When scrolling goes idle it finds the first and last visible rows and reports the
 * start offset in milliseconds. It then runs two chained animators: one sweeps the rest of the
 * first row, then one sweeps the visible head of the last row, looping when repeating is set.
 * scrollDistance tracks the horizontal offset, so scrolling is switched off at lastScreenWidth and
 * back on when the user drags rightward. layoutManager and scrollListener must be set before the
 * first idle state, because they are used without null checks.
 */
package com.calneno.shortvideo.editor.time.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.utils.SystemUI;

public class MusicCutterRecycleView extends RecyclerView {

    public static final String TAG = "MusicCutterRecycleView";

    public static final String PLAY_WIDTH_PROPERTY = "playWidth";
    public MusicCutterLayoutManager layoutManager;
    public ObjectAnimator firstAnimator;
    public ObjectAnimator secondAnimator;

    /**
     * Largest scroll offset in pixels, set by setLastScreenItemWidth; once scrollDistance reaches
     * it, onScrolled turns scrolling off.
     */
    public long lastScreenWidth;
    public boolean repeating;
    public ScrollChangedListener scrollListener;
    public AnimRepeatListener animRepeatListener;

    public MusicCutterItemView firstItemView, lastItemView;
    public int firstVisiblePos, lastVisiblePos;
    public float downX;

    public long animDuration = 0;      // 动画总时长，单位毫秒
    public int screenWidth, scrollDistance = 0, pendingScrollOffset;
    public boolean scrollPending = false;

    public MusicCutterRecycleView(Context context) {
        super(context);
        init(context);
    }

    public MusicCutterRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        //获取屏幕宽度
        screenWidth = SystemUI.getScreenDimension((Activity) context, false);

    }

    public final MusicCutterItemView getItemView(int position) {
        return (MusicCutterItemView) getLayoutManager().findViewByPosition(position);
    }

    /**
     * Can be negative for a row partly scrolled off the left edge, which is why callers take the
     * absolute value.
     */
    public final int getViewScreenX(MusicCutterItemView itemView) {
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * ofInt with a property name calls the view's matching setter, setPlayWidth, on each frame;
     * the linear interpolator keeps the sweep at a constant pixel rate.
     */
    public ObjectAnimator createAnimator(MusicCutterItemView view, String property, int startWidth, int endWidth, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofInt(view, property, startWidth, endWidth);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    /**
     * Animator.pause and resume need API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void pauseAnimators() {
        if (firstAnimator != null) {
            firstAnimator.pause();
        }
        if (secondAnimator != null) {
            secondAnimator.pause();
        }
    }

    public final void startAnimations(MusicCutterItemView firstView, MusicCutterItemView lastView) {
        int firstVisibleViewScreenX = Math.abs(getViewScreenX(firstView));
        int lastVisibleViewScreenX = Math.abs(getViewScreenX(lastView));

        // Example: screenWidth 1080, animDuration 10000, firstVisiblePos 2 and first row at screen
        // x -270 give progress 0.25 and startOffset 2500 + 20000 = 22500 ms. The first sweep lasts
        // 10000 * 810 / 1080 = 7500 ms and the second 2500 ms over 270 px, both at 0.108 px per
        // ms.
        float progress = firstVisibleViewScreenX * 1f / screenWidth;

        // 计算起始偏移量
        long startOffset = (long) (animDuration * progress) + firstVisiblePos * animDuration;
        scrollListener.onProgressChanged(firstVisibleViewScreenX, firstVisiblePos, startOffset);
        // 第一个ItemView，pos = firstVisiblePos
        firstView.setPlayWidth(firstVisibleViewScreenX);
        // 计算时长
        int firstAnimatorDuration = (int) animDuration * (screenWidth - firstVisibleViewScreenX) / screenWidth;
        // When one row fills the screen there is no following row, so the second sweep lasts 0 ms.
        int secondAnimatorDuration = firstVisiblePos == lastVisiblePos ? 0 : (int) animDuration - firstAnimatorDuration;

        // 第一个ItemView播放
        firstAnimator = createAnimator(firstView, PLAY_WIDTH_PROPERTY, firstVisibleViewScreenX, screenWidth, firstAnimatorDuration);
        // 最后一个ItemView播放
        secondAnimator = createAnimator(lastView, PLAY_WIDTH_PROPERTY, 1, screenWidth - lastVisibleViewScreenX, secondAnimatorDuration);

        // 第一个ItemView动画开始时重置最后一个ItemView的播放宽度，结束后播放最后一个ItemView的动画
        firstAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Every pass of the first sweep clears the last row's highlight left by the
                // previous pass and counts as a repeat for the listener.
                if (lastView != null) {
                    lastView.setPlayWidthOnly(0);
                    lastView.setPlayType(0);
                }
                if (animRepeatListener != null) {
                    animRepeatListener.onAnimRepeat();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also delivers onAnimationEnd, so cancelling firstAnimator
                // reaches this line as well.
                if (secondAnimator != null) {
                    secondAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        secondAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without repeating, the pair stops here after one pass.
                if (repeating) {
                    if (firstAnimator != null) {
                        firstAnimator.start();
                    }
                    if (lastView != null) {
                        lastView.setPlayWidth(0);
                        lastView.setPlayType(0);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        firstAnimator.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void resumeAnimators() {
        if (firstAnimator != null) {
            firstAnimator.resume();
        }
        if (secondAnimator != null) {
            secondAnimator.resume();
        }
    }

    public void setAnimParams(long duration, boolean isRepeat) {
        this.animDuration = duration;
        this.repeating = isRepeat;
    }

    public void startFirstAnimator() {
        if (firstAnimator != null) {
            firstAnimator.start();
        }
    }

    /**
     * 更新状态
     */
    public void updateVisibleItems() {
        firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        scrollListener.onFirstVisibleChanged(firstVisiblePos);
        // A null view means that position is not laid out, and then no sweep starts.
        firstItemView = getItemView(firstVisiblePos);
        lastItemView = getItemView(lastVisiblePos);

        if (firstItemView != null && lastItemView != null) {
            startAnimations(firstItemView, lastItemView);
        }
    }

    public void cancelAnimators() {
        // Order matters. Cancelling firstAnimator fires its end listener, which starts
        // secondAnimator. firstAnimator is nulled before secondAnimator is cancelled, so the
        // second's end listener finds nothing to restart.
        if (firstAnimator != null) {
            firstAnimator.cancel();
            firstAnimator = null;
        }
        if (secondAnimator != null) {
            secondAnimator.cancel();
            secondAnimator = null;
        }
    }


    @Override
    public void onScrollStateChanged(int state) {
        // Any state change turns off the adapter's auto-play, and the cast requires a
        // MusicCutterAdapter. Dragging leaves running sweeps alone, settling cancels them, and
        // idle cancels them and starts new ones from the current position.
        super.onScrollStateChanged(state);

        ((MusicCutterAdapter) getAdapter()).setAutoPlay(false);
        if (state == SCROLL_STATE_SETTLING) {
            cancelAnimators();
        } else if (state == SCROLL_STATE_IDLE) {
            cancelAnimators();
            updateVisibleItems();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Accumulates signed dx, so scrolling back toward the start lowers it.
        scrollDistance += dx;

        // 如果处于延迟滚动状态，立即执行滚动
        if (scrollPending) {
            // Cleared before scrollBy because scrollBy calls onScrolled again. The synthetic idle
            // state that follows restarts the sweep at the new offset.
            scrollPending = false;

            scrollBy(pendingScrollOffset, 0);
            onScrollStateChanged(SCROLL_STATE_IDLE);
        }
        // onTouchEvent turns scrolling back on.
        if (scrollDistance >= lastScreenWidth) {
            layoutManager.setScrollEnabled(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a rightward drag, toward the start, turns scrolling back on.
                if (downX < e.getX()) {
                    if (!layoutManager.isScrollEnabled()) {
                        layoutManager.setScrollEnabled(true);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }


    public void setAnimRepeatListener(AnimRepeatListener listener) {
        this.animRepeatListener = listener;
    }

    /**
     * Used by the adapter's auto-play. This listener reports each loop of an infinitely repeating
     * animator, whereas the first animator built in startAnimations reports at each start.
     */
    public void setFirstAnimator(ObjectAnimator firstAnimator) {
        this.firstAnimator = firstAnimator;
        this.firstAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

                if (animRepeatListener != null) {
                    animRepeatListener.onAnimRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    public void setLastScreenItemWidth(int lastItemWidth) {
        if (lastItemWidth != 0) {
            // Example with 5 items and screenWidth 1080: lastItemWidth 400 gives 1080 * 3 + 400 =
            // 3640, and 0 gives 1080 * 4 = 4320. The adapter must already be set.
            this.lastScreenWidth = screenWidth * (getAdapter().getItemCount() - 2) + lastItemWidth;
        } else {
            this.lastScreenWidth = screenWidth * (getAdapter().getItemCount() - 1);
        }
    }

    public void setLinearLayoutManager(MusicCutterLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setScrollChangeListener(ScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public void setScrollDistance(int scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    /**
     * The offset is applied on the next onScrolled rather than now, followed by an idle restart of
     * the sweep.
     */
    public void setScrollOffset(int pixelOffset) {
        this.scrollPending = true;
        this.pendingScrollOffset = pixelOffset;
    }

    public interface AnimRepeatListener {
        void onAnimRepeat();
    }

    public interface ScrollChangedListener {
        void onFirstVisibleChanged(int position);

        void onProgressChanged(int firstViewScreenX, int firstViewPos, long startOffset);
    }
}
