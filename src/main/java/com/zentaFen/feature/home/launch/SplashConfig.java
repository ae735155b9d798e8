package com.zentaFen.feature.home.launch;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * [SplashConfig] 启动配置常量定义
 * <p>
 * 定义启动流程中使用的标志位常量
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SplashConfig {

    // 配置更新完成标志位：首位(0x01)
    // 表示启动配置已加载完成
    int FLAG_CONFIG_UPDATED = 0x01;

    // 对话框关闭完成标志位：第二位(0x02)
    // 表示启动对话框已关闭
    int FLAG_DIALOG_DISMISSED = 0x02;

}
