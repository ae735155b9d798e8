/*
 * Tracks which annotated page is currently shown so that page-start and page-end analytics events
 * stay paired. Activity lifecycle hooks route to enterPage and leavePage. Both resolve the page id
 * through PageAnalyticsUtils.getScreenUrl, so targets without the PageAnalytics annotation yield
 * null and are skipped. The shared singleton holds the current target weakly, plus its page id.
 * Entering a new page first ends the recorded one, and exitPage clears the record only when the
 * ending id matches it.
 */
package com.zentaFen.tool.analytics;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.lib.umeng.UmengUtils;
import com.zentaFen.analytics.SensorsManager;

import java.lang.ref.WeakReference;

/**
 * 页面统计管理类
 * <p>
 * 只统计带有 {@link PageAnalytics} 注解的页面, 页面标识取自
 * {@link PageAnalyticsUtils#getScreenUrl(Object)}。
 */
public class PageAnalyticsManager {

    public static final PageAnalyticsManager instance = new PageAnalyticsManager();

    public static PageAnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Weak so a tracked Activity or Fragment can still be garbage-collected; once it is cleared,
     * leavePage returns early and ends nothing.
     */
    public WeakReference<Object> currentPageRef;
    /**
     * Holds the screen url returned by getScreenUrl, not a display label; null means no page is
     * currently recorded.
     */
    public String currentPageName;

    /**
     * 在 Activity 的 onPause 中调用.
     *
     * @see #leavePage
     */
    public void onPause(Activity activity) {
        leavePage(activity);
        // umeng数据统计
        UmengUtils.pauseAnalytics(activity);
    }

    /**
     * 在 Activity 的 onResume 中调用.
     *
     * @see #enterPage
     */
    public void onResume(Activity activity) {
        enterPage(activity);
        // umeng数据统计
        UmengUtils.resumeAnalytics(activity);
    }

    /**
     * <p>离开页面统计</p>
     *
     * @param target 统计对象
     */
    public void leavePage(Object target) {

        if (target == null) {
            return;
        }

        if (currentPageRef == null || currentPageRef.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(currentPageName)) {
            return;
        }

        // The id is taken from the target passed in, not the remembered one. Leaving a page other
        // than the current one therefore still ends its event but keeps the current record.
        String pageId = PageAnalyticsUtils.getScreenUrl(target);

        if (TextUtils.isEmpty(pageId)) {
            return;
        }

        exitPage(pageId);
    }

    public final void exitPage(@NonNull String pageId) {

        // 离开的是当前页面时清除记录

        if (TextUtils.equals(pageId, currentPageName)) {
            currentPageName = null;
            currentPageRef = null;
        }

        UmengUtils.endPage(pageId);
    }

    /**
     * <p>进入页面统计</p>
     *
     * @param target 统计对象
     */
    public void enterPage(Object target) {

        if (target == null) {
            return;
        }

        if (currentPageRef != null) {
            // A collected reference returns null, so equals fails and a re-created page is counted
            // as a new entry.
            if (target.equals(currentPageRef.get())) {
                // 同一页面重复进入时不再统计
                return;
            }
        }

        String pageId = PageAnalyticsUtils.getScreenUrl(target);

        if (TextUtils.isEmpty(pageId)) {
            return;
        }

        // For example, resuming B while A is recorded sends A's endPage before B's startPage.
        if (!TextUtils.isEmpty(currentPageName)) {
            exitPage(currentPageName); // 先结束上一个页面
        }

        currentPageName = pageId;
        currentPageRef = new WeakReference<>(target);

        // umeng数据统计
        UmengUtils.startPage(pageId);

        // sensors 统计
        SensorsManager.getInstance().trackScreenWithName(pageId, target);
    }
}
