package com.zentaFen.feature.place.ui;

/**
 * 城市地图常量定义
 */
public class CityMapConstants {
    
    // 基础尺寸常量
    public static final int padding = 10;           // 基础内边距
    /**
     * These are bare numbers. Nothing here converts them, so each caller decides whether they are
     * dp or px.
     */
    public static final int spacing = 15;           // 列表项间距
    public static final int smallSpacing = 5;      // 小间距
    public static final int cornerRadius = 8;       // 圆角半径
    public static final int strokeWidth = 4;        // 边框宽度
    
    // 城市列表样式常量
    public static final int itemWidth = 75;         // 城市项宽度
    public static final int iconSize = 15;          // 图标大小
    public static final int iconPadding = 15;       // 图标左间距
    public static final int buttonHeight = 25;      // 按钮高度
    public static final int headerHeight = 40;      // 标题高度
    public static final int dotSize = 5;            // 圆点大小
    
    // 地图块尺寸
    public static final float mapWidth = 266f;      // 基础地图块宽度
    public static final float mapHeight = 80f;      // 基础地图块高度
    
    // 字体大小
    public static final float textSizeSmall = 12f;   // 小字体
    public static final float textSize = 13f;       // 正常字体
    
    // 缓存大小
    public static final int maxCacheSize = 2000;    // 最大缓存项数量
}
