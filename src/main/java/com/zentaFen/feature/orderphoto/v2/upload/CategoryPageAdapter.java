/*
 * Pager adapter that builds one page view per Action. Each page holds a RecyclerView of a header
 * row and label rows, a TopbarHelper for the title bar and a SmartRefreshLayout. Pull gestures on
 * that layout move between steps through the activity, and on the first and last pages all header
 * or footer texts are replaced with a single "nothing" string. Each page is tagged with its Action
 * under R.id.recyclerView. scrollToPage uses that tag to find the live page and scroll its list.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.zentaFen.R;
import com.zentaFen.feature.home.index.BannerAdapter;
import com.zentaFen.feature.orderphoto.model.Action;
import com.zentaFen.feature.orderphoto.model.HeaderBean;
import com.zentaFen.feature.orderphoto.v2.TopbarHelper;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.view.refresh.ClassicsFooter;
import com.zentaFen.view.refresh.ClassicsHeader;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One pager page per Action. Each page is a vertical list of one HeaderBean followed by that
 * action's labels. Pulling down calls goPreStep and pulling up calls goNextStep(false).
 */
public class CategoryPageAdapter extends BannerAdapter<Action> {
    public final OrderPhotoUploadActivityNew activity;
    /**
     * The pager is kept so that scrollToPage can switch pages and search its attached children.
     */
    public final ViewPager pager ;

    public CategoryPageAdapter(OrderPhotoUploadActivityNew activity
            , ViewPager viewPager
            , ViewPagerHandler<Action> viewPagerHandler) {
        super(activity, viewPagerHandler);
        this.activity = activity ;
        this.pager = viewPager ;
    }

    /**
     * pagerIndex is checked against the adapter count. Indexes at or past that count are silently
     * ignored.
     */
    public void scrollToPage(int pagerIndex ,int currentIndex ,int prevIndex) {
        int pagerCount = viewPagerHandler.getCount() ;
        if (pagerIndex < pagerCount) {
            // The page switch is requested before the search below, so the page is selected even
            // when its view is not attached yet.
            pager.setCurrentItem(pagerIndex, true);

            // Children are matched by reference against the Action tag set in instantiateItem; if
            // no child carries that tag, the method returns after switching pages.
            Object action = viewPagerHandler.getItems().get(pagerIndex);
            View currentView = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child.getTag(R.id.recyclerView) == action) {
                    currentView = child;
                    break;
                }
            }
            if (currentView == null) {
                return;
            }
            RecyclerView recyclerView = currentView.findViewById(R.id.recyclerView);

            // the first row is the header
            int targetPosition = currentIndex + 1 ;
            // For example, currentIndex 2 scrolls to adapter position 3.
            recyclerView.scrollToPosition(targetPosition);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes the handler's item list directly, so it must be below getCount().
        Action action = viewPagerHandler.getItems().get(position);

        View suppView = View.inflate(activity, R.layout.item_order_photo_upload_page, null);

        RecyclerView recyclerView = suppView.findViewById(R.id.recyclerView);
        // TopbarHelper is tied to this page's RecyclerView, so each page fades its own title bar;
        // it is also captured by the footer listener below.
        TopbarHelper topbarHelper = new TopbarHelper(activity, suppView, recyclerView) ;
        TextView titleView = (TextView) topbarHelper.findView(R.id.titleTv);
        TextView transparentTitleView = (TextView) topbarHelper.findView(R.id.transparentTitleTv);

        titleView.setText(action.actionName);
        transparentTitleView.setText(action.actionName);
        // Each page gets its own layout manager and adapter, because RecyclerView cannot share a
        // layout manager between pages.
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL,false));
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(HeaderHolder.class) ;
        adapter.register(LabelHolder.class);
        recyclerView.setAdapter(adapter);

        List<Object> list = new ArrayList<>() ;

        // The header row carries the action's tip, type, instructions and ids, plus the order id
        // from the activity, for HeaderHolder to render.
        HeaderBean headerBean = new HeaderBean() ;
        headerBean.legendTip = action.legendTip ;
        headerBean.actionType = action.actionType ;
        headerBean.photoInstructions = action.photoInstructions ;
        headerBean.orderId = activity.getOrderId() ;
        headerBean.categoryId = action.categoryId ;
        headerBean.actionId = action.actionId ;

        list.add(headerBean) ;
        // Labels follow the header, so label i sits at adapter position i + 1, which is the offset
        // scrollToPage relies on.
        list.addAll(action.labels) ;

        adapter.setData(list);

        SmartRefreshLayout refreshLayout = suppView.findViewById(R.id.refreshLayout);
        // Auto load-more, over-scroll drag and nested scroll are turned off, so only a deliberate
        // pull at the list edge fires onRefresh or onLoadMore.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableNestedScroll(false);

        // On the first page, every header state shows the same order_photo_srl_header_nothing
        // text. onRefresh still calls goPreStep there.
        if (position == 0) {
            // The cast relies on the page layout declaring a ClassicsHeader; another header type
            // would throw ClassicCastException here.
            ClassicsHeader refreshHeader = (ClassicsHeader)refreshLayout.getRefreshHeader();
            refreshHeader.setTextPulling(activity.getString(R.string.order_photo_srl_header_nothing));
            refreshHeader.setTextRefreshing(activity.getString(R.string.order_photo_srl_header_nothing));
            refreshHeader.setTextLoading(activity.getString(R.string.order_photo_srl_header_nothing));
            refreshHeader.setTextRelease(activity.getString(R.string.order_photo_srl_header_nothing));
            refreshHeader.setTextFinish(activity.getString(R.string.order_photo_srl_header_nothing));
            refreshHeader.setTextFailed(activity.getString(R.string.order_photo_srl_header_nothing));
            refreshHeader.setTextUpdate(activity.getString(R.string.order_photo_srl_header_nothing));
            // updateText applies the new strings right away, since the header is already showing.
            refreshHeader.updateText();
        }

        // Only the last page, at index getCount() - 1, gets the footer text override; a
        // single-page pager gets both overrides.
        if (position == viewPagerHandler.getCount() - 1) {
            // The cast relies on the page layout declaring a ClassicsFooter.
            ClassicsFooter refreshFooter = (ClassicsFooter)refreshLayout.getRefreshFooter();
            refreshFooter.setTextPulling(activity.getString(R.string.order_photo_srl_footer_nothing));
            refreshFooter.setTextRefreshing(activity.getString(R.string.order_photo_srl_footer_nothing));
            refreshFooter.setTextLoading(activity.getString(R.string.order_photo_srl_footer_nothing));
            refreshFooter.setTextRelease(activity.getString(R.string.order_photo_srl_footer_nothing));
            refreshFooter.setTextFinish(activity.getString(R.string.order_photo_srl_footer_nothing));
            refreshFooter.setTextFailed(activity.getString(R.string.order_photo_srl_footer_nothing));
            refreshFooter.setTextNothing(activity.getString(R.string.order_photo_srl_footer_nothing));
            refreshFooter.updateText();
        }

        // One listener per page; its fields hold the drag state of this page's footer only.
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            // -1 means no drag has been seen; otherwise it holds the topbar alpha captured when
            // the drag began.
            private float startOffset = -1f ;
            private float lastProgress ;

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The refresh is finished with zero delay before navigating, so the header has
                // collapsed by the time the step changes.
                refreshLayout.finishRefresh(0);

                activity.goPreStep();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The load-more is likewise finished with zero delay before goNextStep(false)
                // runs.
                refreshLayout.finishLoadMore(0);

                activity.goNextStep(false);
            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int offset, int footerHeight) {
            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean isDragging) {
            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int offset, int bottomHeight) {
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int offset, int bottomHeight) {
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
                // The alpha is captured once per drag, so progress is measured from where the bar
                // stood when the pull began.
                if (startOffset == -1) {
                    startOffset = topbarHelper.getTopbarAlpha();
                }
                // A bar that was fully opaque at the start is left as is for the whole drag.
                if (startOffset != 1) {
                    float diff = topbarHelper.computeScrollProgress(offset) ;
                    // For example, with a start alpha of 0.4 and a computed diff of 0.8, the sum
                    // is 1.2, which is clamped to 1.
                    lastProgress = startOffset + diff;
                    if (lastProgress > 1) {
                        lastProgress = 1;
                    }
                    topbarHelper.applyScrollProgress(lastProgress);
                    // When the footer returns to offset 0 the start is cleared, so the next pull
                    // captures a fresh alpha.
                    if (offset == 0) {
                        startOffset = -1;
                    }
                }
            }
        });

        // The tag is set before the view is added, so scrollToPage can find this page once it is
        // attached.
        suppView.setTag(R.id.recyclerView, action);
        container.addView(suppView);
        // The page view itself serves as the pager's key object for this position.
        return suppView;
    }

}
