/*
 * Shows a horizontally paging goods banner that loops without end, with each page a VideoGoodsView
 * filled from one GoodsInfo. setData stores the list and installs an adapter that reports a huge
 * page count, and each page number is wrapped back into the list with calcWrappedIndex. The pager
 * starts at the list size times 10000, so the user can swipe either way. startAutoRun posts an
 * AutoRun to the main thread that moves one page every five seconds and reposts itself, until
 * stopAutoRun marks it stopped and removes it.
 */
package com.calneno.shortvideo.play.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.play.model.GoodsInfo;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.view.VideoGoodsView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BannerView extends RelativeLayout {
    public Context                       context;
    public List<GoodsInfo>               goodsList;
    public OnItemClickListener           onItemClickListener;
    public BaseViewPager                 viewPager;
    public boolean                       isAutoRunning = false;
    /**
     * Holds the latest posted auto-advance task; each run replaces it with a fresh one, so
     * stopAutoRun reaches the task that is still pending.
     */
    public AutoRun                       autoRun       = null;
    /**
     * An index into the pager's virtual range, not into goodsList; zero means no starting page has
     * been chosen yet.
     */
    public int                           currentPosition = 0;

    public BannerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_goods_banner, this);
        viewPager = view.findViewById(R.id.banner_goods_pager);
    }

    /**
     * Call before paging or auto-run starts; it installs a new adapter, and a non-zero
     * currentPosition from earlier paging is kept as the start page.
     */
    public void setData(Context context, List<GoodsInfo> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        setupViewPager();
    }


    public final void setupViewPager() {
        viewPager.setAdapter(new ViewPagerAdapter(goodsList));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll while auto-run is on calls startAutoRun again, which restarts the
                // five-second countdown, so a manual swipe delays the next automatic move.
                if (isAutoRunning) {
                    startAutoRun();
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts far from zero so wrapping works in both directions: with 3 goods the first page
        // is 30000, and 30000 % 3 = 0 shows the first item.
        if (currentPosition == 0) {
            currentPosition =  goodsList.size() * 10000;
        }

        viewPager.setCurrentItem(currentPosition);

    }

    public void startAutoRun() {
        if (autoRun != null) {
            autoRun.stop();
        }
        autoRun = new AutoRun();
        // With one item or none there is nothing to rotate, but isAutoRunning is still set, so
        // later scrolls try again.
        if (!WK.isCollectionEmpty(goodsList) && goodsList.size() > 1) {
            BaseApp.postToMainThreadDelayed(autoRun, AutoRun.DELAY_MILLIS);
        }
        isAutoRunning = true;
    }

    public void stopAutoRun() {
        if (autoRun != null) {
            // stop() covers a run already taken from the queue, and removeCallbacks drops the post
            // still waiting.
            autoRun.stop();
            BaseApp.handler.removeCallbacks(autoRun);
        }
        isAutoRunning = false;
    }

    /**
     * A one-shot advance step that is never reused; each run posts a new instance, and the stop
     * flag belongs to that instance alone.
     */
    public class AutoRun implements Runnable {

        public static final int     DELAY_MILLIS = 5000;
        public              boolean isStopped    = false;

        private AutoRun() {
        }

        public void stop() {
            isStopped = true;
        }

        @Override
        public void run() {
            if (isStopped) {
                return;
            }
            // Moves one page to the right; the wrapped adapter index is what makes this endless.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            autoRun = new AutoRun();
            BaseApp.postToMainThreadDelayed(autoRun, DELAY_MILLIS);
        }
    }


    /**
     * Supplies pages for the virtual range and keeps views removed by destroyItem in recycledViews
     * for reuse.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        public LinkedList<View>  recycledViews = new LinkedList<>();
        public List<GoodsInfo> goodsList  = new ArrayList<>();
        /**
         * The list size at construction; instantiateItem wraps positions by this value.
         */
        public int                    mRealCount;

        public ViewPagerAdapter(List<GoodsInfo> goodsList) {
            mRealCount = goodsList.size();
            fillItems(goodsList);
        }

        //只有两个商品时，重复添加一遍
        public final void fillItems(List<GoodsInfo> goodsList) {
            // Copies from the outer BannerView list; with goods A and B the copy becomes A, B, A,
            // B, and otherwise it matches the list.
            this.goodsList.clear();
            int addCount;
            if (2 == goodsList.size()){
                addCount = 2;
            }else {
                addCount = 1;
            }
            for(int i = 0; i < addCount; i++){
                for(int j =0; j < BannerView.this.goodsList.size();j++)
                    this.goodsList.add(BannerView.this.goodsList.get(j));
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            recycledViews.add(view);
        }

        @Override
        public int getCount() {
            // Zero or one entry gives a plain pager that does not loop; more entries give
            // Integer.MAX_VALUE virtual pages for endless swiping.
            if (goodsList.size() <= 1) {
                return goodsList.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // For example, with 3 goods, page 30001 maps to 30001 % 3 = 1, the second item, which
            // is read from the outer BannerView list.
            final int realPosition = calcWrappedIndex(position, mRealCount);
            final GoodsInfo goods = BannerView.this.goodsList.get(realPosition);

            VideoGoodsView vgv;
            // Reuses a view destroyed earlier when one is available; otherwise a new card is
            // built.
            if (recycledViews.isEmpty()) {
                vgv = new VideoGoodsView(getContext());
            } else {
                vgv = (VideoGoodsView) recycledViews.getFirst();
                recycledViews.removeFirst();
            }
            vgv.setGoodsInfo(goods.pic, goods.name,goods.min_final_price,goods.user_select_percent);
            // The listener is read at click time, so one set later still gets clicks; it receives
            // the wrapped index, not the pager position.
            vgv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(realPosition, goods);
                    }
                }
            });
            container.addView(vgv);
            return vgv;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, GoodsInfo goods);
    }

    /**
     * Maps any index into 0 to length-1, and negative indexes wrap from the end: -1 with length 3
     * gives -1 + 3 = 2. Length must be positive.
     */
    public final int calcWrappedIndex(int index, int length) {
        index = index % length;

        if (index < 0) {
            index = length + index;
        }

        return index;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
