/*
 * Shows assistant tips in an auto-looping ViewPager. The first render with tips builds the
 * ViewPagerHandler and its adapter; later renders only hand new tips to that handler. A render
 * with no tips changes nothing and leaves any earlier pages and loop state.
 */
package com.zentaFen.feature.home.index.holder;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zentaFen.R;
import com.zentaFen.feature.home.bean.AssistantContentBanner;
import com.zentaFen.feature.home.bean.AssistantTip;
import com.zentaFen.tool.ViewPagerHandler;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;

/**
 * 助手内容 轮播
 */
@HolderRes(R.layout.assistant_content_banner)
public class AssistantContentBannerHolder extends TalentSupportHolder<AssistantContentBanner> {

    public AssistantContentBannerHolder(View itemView) {
        super(itemView);
    }

    public ViewPager bannerPager;

    @Override
    public void injectViews() {
        bannerPager = findView(R.id.banner);
    }

    @Override
    public void render() {
        if (data == null)
            return;

        List<AssistantTip> tips = data.tips;
        if (tips.size() > 0) {
            if (bannerHandler == null) {
                bannerHandler = new ViewPagerHandler<>(itemView.getContext(), bannerPager);
                bannerHandler.init(null, null, 5000L);
                // Data is set before the adapter is attached, so the adapter's first page count
                // comes from these tips.
                bannerHandler.setData(tips);
                AssistantContentAdapter bannerAdapter = new AssistantContentAdapter(itemView.getContext(), bannerPager, bannerHandler);
                bannerHandler.setAdapter(bannerAdapter);
            } else {
                bannerHandler.setData(tips);
            }
            // The loop is switched on after every non-empty render, whether the handler is new or
            // reused.
            bannerHandler.setAutoLoop(true);
        }
    }

    public ViewPagerHandler<AssistantTip> bannerHandler;
}
