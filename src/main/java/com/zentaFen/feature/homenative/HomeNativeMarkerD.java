package com.zentaFen.feature.homenative;

/**
 * 空的标记类
 */
public final class HomeNativeMarkerD {


}
