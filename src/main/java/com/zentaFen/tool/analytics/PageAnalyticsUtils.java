/*
 * Resolves page ids and display labels for Activities and Fragments that carry the PageAnalytics
 * annotation. getPageId and getPageLabel read the annotation first and then fall back to
 * DynamicPageAnalytics. For Activities, the label can also come from the manifest through
 * getActivityInfo2 and getActivityLabel. getScreenUrl, which the manager uses as the page id,
 * returns null for unannotated targets and otherwise delegates to SAPageTools.
 */
package com.zentaFen.tool.analytics;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.core.business.SAPageTools;

/**
 * 页面标识辅助类
 */
public class PageAnalyticsUtils {

    /**
     * Looks up the manifest entry for a class name within the context's own package and returns
     * null when no such activity is declared.
     */
    public static ActivityInfo getActivityInfo2(Context context, String clazzName) {

        ComponentName componentName = new ComponentName(context, clazzName);

        PackageManager pm = context.getPackageManager();

        try {
            return pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // 未在 AndroidManifest 中声明
            return null;
        }
    }

    public static String getActivityLabel(Context context, String clazzName) {

        ActivityInfo activityInfo = getActivityInfo2(context, clazzName);

        if (activityInfo == null) {
            return null;
        }

        // A literal label string in the manifest is stored here and returned untrimmed, whereas a
        // resource label below is trimmed.
        if (activityInfo.nonLocalizedLabel != null) {
            return activityInfo.nonLocalizedLabel.toString();
        }

        // A labelRes of 0 means no label resource; getText resolves it against the activity's
        // package and application info.
        if (activityInfo.labelRes != 0) {

            CharSequence label = context.getPackageManager().getText(
                    activityInfo.packageName,
                    activityInfo.labelRes,
                    activityInfo.applicationInfo);

            if (label != null) {
                return label.toString().trim();
            }
        }

        return null;
    }

    // 根据注解获取页面id, 注解 id 为空时向 DynamicPageAnalytics 取值.

    public static String getPageId(Object target) {

        PageAnalytics annotated = target.getClass().getAnnotation(PageAnalytics.class);

        if (annotated == null) {
            return null;
        }

        // An empty id counts as unset, so id = "" falls through to the dynamic interface.
        if (!TextUtils.isEmpty(annotated.id())) {
            return annotated.id();
        }

        if (target instanceof DynamicPageAnalytics) {
            String pageId = ((DynamicPageAnalytics) target).getPageId();
            if (!TextUtils.isEmpty(pageId)) {
                return pageId;
            }
        }

        return null;
    }

    public static String getPageLabel(Object target) {

        boolean isActivity = (target instanceof Activity);
        boolean isFragment = (target instanceof Fragment);
        boolean isAppFragment = (target instanceof android.app.Fragment);

        // Checked before the annotation lookup, so any other type throws even when it is
        // annotated.
        if (!isActivity && !isFragment && !isAppFragment) {
            throw new IllegalArgumentException("Only Activtiy and Fragment supported.");
        }

        PageAnalytics annotated = target.getClass().getAnnotation(PageAnalytics.class);

        if (annotated == null) {
            return null;
        }

        if (!TextUtils.isEmpty(annotated.label())) {
            return annotated.label();
        }

        Context context;

        if (isActivity) {
            context = (Activity) target;
        } else if (isFragment) {
            // For a Fragment, the context is its host Activity.
            context = ((Fragment) target).getActivity();
        } else {
            context = ((android.app.Fragment) target).getActivity();
        }

        // Precedence: label, then labelRes, then the DynamicPageAnalytics label, then the manifest
        // label (Activity only), then the class name. For example, an annotated Fragment with
        // nothing set and no interface gets its fully qualified class name.
        if (annotated.labelRes() != 0) {
            return context.getString(annotated.labelRes());
        }

        // otherwise

        if (target instanceof DynamicPageAnalytics) {
            String pageLabel = ((DynamicPageAnalytics) target).getPageLabel();
            if (!TextUtils.isEmpty(pageLabel)) {
                return pageLabel;
            }
        }

        final String className = target.getClass().getName();

        if (isActivity) {
            String activityLabel = getActivityLabel(context, className);
            if (activityLabel != null) {
                return activityLabel;
            }
        }

        // Only unannotated targets get null; every annotated target reaches at least this
        // fallback.
        return className;
    }

    // 只有带 PageAnalytics 注解的页面才返回神策的 screen url

    public static String getScreenUrl(Object target) {

        PageAnalytics annotated = target.getClass().getAnnotation(PageAnalytics.class);

        if (annotated == null) {
            return null;
        }

        // Annotation fields are not consulted here; only the annotation's presence matters.
        String screenUrl = SAPageTools.getScreenUrl(target);

        return screenUrl;
    }
}
