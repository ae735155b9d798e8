/*
 * Static helpers that set app-wide defaults for SmartRefreshLayout: a baseline setup for every
 * layout, a ZZCHeader factory and a ZZCFooter factory. initDefaults has to run before layouts are
 * built for these defaults to reach them. applyStatusBarPadding makes a single layout's header
 * make room for the status bar. If that header does not exist yet, it waits until the layout is
 * attached to a window.
 */
package com.zentaFen.view.refresh;

import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.zentaFen.R;

public class SmartRefreshUtils {
    public SmartRefreshUtils() {
        // The public constructor always throws, so the class is used only through its static
        // methods.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * initialize some default static for SmartRefreshLayout.
     */
    public static void initDefaults() {

        //设置全局默认配置（优先级最低，会被其他设置覆盖）
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            //全局设置（优先级最低）
            layout.setReboundDuration(300);
            layout.setPrimaryColorsId(R.color.transparent);
            // Load more is off by default, so the footer appears only where a layout turns it on.
            layout.setEnableLoadMore(false);
            layout.setEnableOverScrollDrag(false);
        });

        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            ZZCHeader zzcHeader = new ZZCHeader(context);
            //布局标记为状态栏透明时，头部让出状态栏高度
            Object tag = ((SmartRefreshLayout) layout).getTag();
            // The layout's view tag is compared with the isStatusBarTransparent string resource.
            // Any other tag, including null, leaves the header without the status-bar padding.
            if (context.getString(R.string.isStatusBarTransparent).equals(tag)) {
                zzcHeader.applyStatusBarPadding();
            }
            return zzcHeader;
        });

        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            return new ZZCFooter(context);
        });
    }

    public static void applyStatusBarPadding(SmartRefreshLayout mRefreshLayout) {
        if (null != mRefreshLayout) {
            RefreshHeader refreshHeader = mRefreshLayout.getRefreshHeader();
            if (null == refreshHeader) {
                //头部尚未创建时，等 View attach 到窗口后再处理
                View.OnAttachStateChangeListener stateChangeListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) { //view attached
                        //移除自身
                        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) v;
                        // Removing the listener first makes it fire once only, so later
                        // re-attaches do not apply the padding again.
                        smartRefreshLayout.removeOnAttachStateChangeListener(this);

                        RefreshHeader header = smartRefreshLayout.getRefreshHeader();
                        // Only a ZZCHeader gets the padding; any other header type is left
                        // unchanged.
                        if (header instanceof ZZCHeader) {
                            ((ZZCHeader) header).applyStatusBarPadding();
                        }

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) { //view detached
                    }
                };
                //view添加attach or detach 监听事件
                mRefreshLayout.addOnAttachStateChangeListener(stateChangeListener);
            } else {
                // The header already exists here, so the padding is applied at once and no
                // listener is needed.
                if (refreshHeader instanceof ZZCHeader) {
                    ((ZZCHeader) refreshHeader).applyStatusBarPadding();
                }
            }
        }
    }
}
