package com.zentaFen.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a pager's data and drives it: the page count (looping when auto-loop is on and there is
 * more than one item), the real position of a page, the dot indicator, and auto scrolling.
 */
public class ViewPagerHandler<D> implements ViewPager.OnPageChangeListener {

    /** Pages per item when looping, so the user can swipe a long way either direction. */
    public static final int LOOP_FACTOR = 1000;

    public final Context context;
    public final ViewPager viewPager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<D> data = new ArrayList<>();
    public PagerAdapter adapter;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public ViewGroup indicatorContainer;
    public int indicatorRes;
    public boolean autoLoop;
    public boolean autoScroll;
    public boolean imageLoaded = true;
    public long interval;
    public int currentIndex;

    public final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll || getRealCount() <= 1 || adapter == null) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= getCount()) {
                next = 0;
            }
            viewPager.setCurrentItem(next, true);
            handler.postDelayed(this, interval);
        }
    };

    public ViewPagerHandler(Context context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    /** Whether neighbouring pages are built ahead; subclasses turn it off for heavy pages. */
    public boolean isPreloadEnabled() {
        return true;
    }

    public void setData(List<D> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            moveToStart();
        }
        updateIndicator();
        restartAutoScroll();
    }

    public List<D> getData() {
        return data;
    }

    public List<D> getItems() {
        return data;
    }

    public int getRealCount() {
        return data.size();
    }

    /** The pager's page count. */
    public int getCount() {
        int size = data.size();
        return autoLoop && size > 1 ? size * LOOP_FACTOR : size;
    }

    public int getRealPosition(int position) {
        int size = data.size();
        return size == 0 ? 0 : position % size;
    }

    public void setAutoLoop(boolean autoLoop) {
        this.autoLoop = autoLoop;
    }

    public void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
    }

    /** The page to open at, as an index into the data. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        if (adapter != null) {
            moveToStart();
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        if (isPreloadEnabled()) {
            viewPager.setOffscreenPageLimit(Math.max(1, Math.min(3, data.size())));
        }
        viewPager.setAdapter(adapter);
        moveToStart();
        updateIndicator();
    }

    public void setAdapter(PagerAdapter adapter, ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        setAdapter(adapter);
    }

    public void bindAdapter(PagerAdapter adapter, ViewPager.OnPageChangeListener listener) {
        setAdapter(adapter, listener);
    }

    public void attach(PagerAdapter adapter, ViewPager.OnPageChangeListener listener) {
        setAdapter(adapter, listener);
    }

    /** Opens on currentIndex, in the middle of the loop when looping. */
    public void moveToStart() {
        int size = data.size();
        if (size == 0) {
            return;
        }
        int index = Math.max(0, Math.min(currentIndex, size - 1));
        int start = getCount() > size ? size * (LOOP_FACTOR / 2) + index : index;
        viewPager.setCurrentItem(start, false);
    }

    public void setIndicatorContainer(ViewGroup container) {
        setIndicator(container, indicatorRes);
    }

    public void setIndicator(ViewGroup container) {
        setIndicator(container, indicatorRes);
    }

    /** One dot a item in container, drawn with dotRes (a selector: selected is the current page). */
    public void setIndicator(ViewGroup container, int dotRes) {
        this.indicatorContainer = container;
        this.indicatorRes = dotRes;
        updateIndicator();
    }

    public void updateIndicator() {
        if (indicatorContainer == null) {
            return;
        }
        indicatorContainer.removeAllViews();
        int size = data.size();
        if (size <= 1) {
            indicatorContainer.setVisibility(View.GONE);
            return;
        }
        indicatorContainer.setVisibility(View.VISIBLE);
        int margin = (int) (3 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(context);
            if (indicatorRes != 0) {
                dot.setImageResource(indicatorRes);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicatorContainer.addView(dot, params);
        }
        selectIndicator(getRealPosition(viewPager.getCurrentItem()));
    }

    public void selectIndicator(int realPosition) {
        if (indicatorContainer == null) {
            return;
        }
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            indicatorContainer.getChildAt(i).setSelected(i == realPosition);
        }
    }

    /**
     * Scrolls to the next page every interval ms (none when interval is 0). interpolator and
     * duration change the page slide; null keeps the pager's own.
     */
    public void setAutoScroll(Interpolator interpolator, Integer duration, long interval) {
        this.interval = interval;
        if (interpolator != null || duration != null) {
            setScroller(interpolator, duration == null ? 250 : duration);
        }
        setAutoScroll(interval > 0);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll && interval > 0;
        restartAutoScroll();
    }

    public void init(Interpolator interpolator, Integer duration, long interval) {
        setAutoScroll(interpolator, duration, interval);
    }

    public void setup(Interpolator interpolator, Integer duration, long interval) {
        setAutoScroll(interpolator, duration, interval);
    }

    public void configure(Interpolator interpolator, Integer duration, long interval) {
        setAutoScroll(interpolator, duration, interval);
    }

    public void setupAutoPlay(Interpolator interpolator, Integer duration, long interval) {
        setAutoScroll(interpolator, duration, interval);
    }

    public void setAutoPlay(Interpolator interpolator, Integer duration, long interval) {
        setAutoScroll(interpolator, duration, interval);
    }

    public void startAutoScroll(Interpolator interpolator, Integer duration, long interval) {
        setAutoScroll(interpolator, duration, interval);
    }

    public void start(Interpolator interpolator, Integer duration, long interval) {
        setAutoScroll(interpolator, duration, interval);
    }

    public void stop() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public void restartAutoScroll() {
        handler.removeCallbacks(scrollTask);
        if (autoScroll && getRealCount() > 1) {
            handler.postDelayed(scrollTask, interval);
        }
    }

    public void setScroller(final Interpolator interpolator, final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(context, interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectIndicator(getRealPosition(position));
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /** A drag pauses auto scrolling; it resumes when the pager settles. */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            handler.removeCallbacks(scrollTask);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            restartAutoScroll();
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
