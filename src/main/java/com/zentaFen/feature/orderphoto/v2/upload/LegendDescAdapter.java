/*
 * Pager adapter for legend sample pages, each an image with the same description text underneath.
 * Each page sizes its image from the screen width at a fixed ratio, then posts a task that reads
 * the description's height and hands the image height plus the text height to an optional
 * listener.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zentaFen.R;
import com.zentaFen.feature.home.index.BannerAdapter;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.util.Image.ImageLoader;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;

public class LegendDescAdapter extends BannerAdapter<String> {

    /**
     * The same description is shown on every page.
     */
    public final String description;
    /**
     * legendHeight and measuredHeight hold the values from the most recently instantiated page and
     * are overwritten by each page.
     */
    public int legendHeight;
    public int measuredHeight;

    // 高度更新回调接口
    public interface OnHeightCalculatedListener {
        /**
         * 当布局高度计算完成后回调/回调高度
         * @param totalHeight 总高度（意见样张图片高度 + 意见样张描述文字高度）
         */
        void onHeightCalculated(int totalHeight);
    }

    public final ViewPager viewPager;
    public OnHeightCalculatedListener heightListener;

    /**
     * 构造函数
     * @param context   上下文
     * @param viewPager 关联的ViewPager
     * @param viewPagerHandler 数据源处理器
     * @param description 描述文字
     */
    public LegendDescAdapter(Context context, ViewPager viewPager, ViewPagerHandler<String> viewPagerHandler, String description) {
        super(context, viewPagerHandler);
        this.viewPager = viewPager; // 初始化成员变量
        this.description = description;
    }

    // 设置监听器
    public void setHeightListener(LegendDescAdapter.OnHeightCalculatedListener listener) {
        // The listener is read when the posted task runs, so one set after instantiateItem but
        // before that task runs still gets the height.
        this.heightListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String url = viewPagerHandler.getItems().get(position);
        View view = View.inflate(context, R.layout.item_order_photo_upload_header_legend_desc, null);

        final TextView descTv = view.findViewById(R.id.descTv);
        ImageView imageView = view.findViewById(R.id.legendIv);
        // Integer math, multiplying before dividing: a 1080 px wide screen at density 3 gives
        // (1080 - 120) * 110 / 330 = 320 px.
        int imgPx = (ScreenUtils.getDisplayMetrics().widthPixels - SizeUtils.dpToPx(40)) * 110 / 330;
        legendHeight = imgPx;

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = imgPx;
        imageView.setLayoutParams(layoutParams);

        // The height is read in a task posted to the main thread rather than here, after this
        // method has set the text and added the page to the container.
        descTv.post(new Runnable() {
            @Override
            public void run() {
                measuredHeight = descTv.getHeight();
                if (heightListener != null) {
                    heightListener.onHeightCalculated(legendHeight + measuredHeight);
                }
            }
        });
        descTv.setText(description);

        // Loads the image with 4 dp rounded corners.
        ImageLoader.displayRounded(imageView, url, SizeUtils.dpToPx(4));
        // As PagerAdapter requires, the page is added to the container and returned as the key for
        // this position.
        container.addView(view);
        return view;
    }
}
