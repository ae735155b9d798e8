package com.zentaFen.tool.analytics;

import androidx.annotation.StringRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面统计
 * <p>
 * 1. 动态匹配：如果 {@link #id} 为空, 则向实现了 {@link DynamicPageAnalytics} 的类取值;
 * 2. 动态匹配：如果 {@link #label} 和 {@link #labelRes} 为空, 则向实现了 {@link DynamicPageAnalytics} 的类取值;
 * 3. 排除统计：没有此注解的类不做页面统计;
 * 4. 如果有 {@link DynamicPageAnalytics}, 使用其名称;
 * 5. 对于 Activity, 如果获取不到名称, 则使用其Manifest中label的值;
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageAnalytics {

    /**
     * Empty means the id is taken from DynamicPageAnalytics. The manager keys pages by screen URL,
     * not by this id.
     */
    String id() default "";

    String label() default "";

    /**
     * Zero means unset. It is used only when label is empty.
     */
    @StringRes int labelRes() default 0;
}
