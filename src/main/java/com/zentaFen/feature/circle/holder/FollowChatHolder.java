/*
 * Renders a carousel of group chats, two chats per page. When the bean has no cached banners, its
 * chat list is paired into ChatBanner pages and the result is stored back on the bean. The pages
 * are then handed to a ViewPagerHandler that drives the pager and its indicator row. The handler
 * and its BannerAdapter are built on the first render that has data, and later renders only
 * replace the handler's data. Each page inflates a fresh layout with two FollowGroupChatView
 * slots.
 */
package com.zentaFen.feature.circle.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.FollowChatBean;
import com.zentaFen.feature.circle.view.FollowGroupChatView;
import com.zentaFen.feature.home.index.BannerAdapter;
import com.zentaFen.tool.ViewPagerHandler;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 关注页-群聊广场
 */
@HolderRes(R.layout.item_follow_chat)
public class FollowChatHolder extends TalentSupportHolder<FollowChatBean> {
    public FollowChatHolder(@NotNull View itemView) {
        super(itemView);
    }

    public ViewPager bannerPager;
    public LinearLayout navigationLayout;
    /**
     * Stays null until the first render with a non-empty list. After that it is reused, so the
     * adapter and indicator are set up only once per holder.
     */
    public ViewPagerHandler<FollowChatBean.ChatBanner> bannerHandler;

    @Override
    public void injectViews() {
        bannerPager = findView(R.id.common_viewpager);
        navigationLayout = findView(R.id.ll_banner_navigation);
    }

    @Override
    public void render() {
        // A null or empty list returns before any paging work, so the handler keeps whatever pages
        // it already holds.
        if (data.list == null || data.list.size() <= 0) {
            return;
        }

        List<FollowChatBean.ChatBanner> banners;
        // Banners already cached on the bean are reused, so the pairing runs at most once per
        // bean.
        if (data.banners != null && !data.banners.isEmpty()) {
            banners = data.banners;
        } else {
            // 每两个群聊组成一页
            banners = new ArrayList<>();
            // i is declared outside the loop so the leftover check can read it. With 5 chats the
            // loop pairs (0,1) and (2,3) and stops at i=4; with 4 chats it stops at i=4 with
            // nothing left over; with 1 chat the loop never runs and i stays 0.
            int i = 0;
            for (; i < data.list.size() - 1; i = i + 2) {
                FollowChatBean.ChatBanner chatBanner = new FollowChatBean.ChatBanner();
                chatBanner.one = data.list.get(i);
                chatBanner.two = data.list.get(i + 1);
                banners.add(chatBanner);
            }

            // An odd-length list leaves one chat, which becomes a page whose second slot stays
            // null.
            if (i < data.list.size()) {
                FollowChatBean.ChatBanner chatBanner = new FollowChatBean.ChatBanner();
                chatBanner.one = data.list.get(i);
                banners.add(chatBanner);
            }

            // Storing the pages on the bean lets a later render of the same bean skip the pairing.
            data.banners = banners;
        }

        if (bannerHandler == null) {
            bannerHandler = new ViewPagerHandler<>(getContext(), bannerPager);
            bannerHandler.setIndicator(navigationLayout, R.drawable.selector_banner_indicator_rectangle2);
            bannerHandler.setData(banners);
            bannerHandler.setAdapter(new BannerAdapter<FollowChatBean.ChatBanner>(getContext(), bannerHandler) {
                @NotNull
                @Override
                public Object instantiateItem(@NonNull @NotNull ViewGroup container, int position) {
                    // The pager position is mapped to an index in the handler's data before the
                    // page is looked up.
                    int realPosition = this.viewPagerHandler.getRealPosition(position);
                    FollowChatBean.ChatBanner list = this.viewPagerHandler.getData().get(realPosition);
                    View view = View.inflate(getContext(), R.layout.layout_follow_chat, null);
                    FollowGroupChatView chatOne = view.findViewById(R.id.view_chat_a);
                    FollowGroupChatView chatTwo = view.findViewById(R.id.view_chat_b);

                    chatOne.setData(list.one);
                    // For a single-chat page the second slot is set to INVISIBLE rather than GONE,
                    // so it keeps its layout space and the first chat stays in the same place as
                    // on full pages.
                    if (list.two == null) {
                        chatTwo.setVisibility(View.INVISIBLE);
                    } else {
                        chatTwo.setVisibility(View.VISIBLE);
                        chatTwo.setData(list.two);
                    }
                    // Adding the view to the container and returning it follows the PagerAdapter
                    // contract: the returned object is the key for this page.
                    container.addView(view);

                    return view;
                }
            });
        } else {
            bannerHandler.setData(banners);
        }
    }
}
