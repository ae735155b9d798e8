/*
 * Shared constants for map package names, storage paths, byte sizes and preference keys.
 * MAJIA_TYPE, SDCARD_PATH and BASE_DIR are computed from LibCommonCtx when the class is first
 * loaded. They reflect whatever it returns at that moment and do not change afterwards. BASE_DIR
 * is the files directory joined with the majia type.
 */
package com.dralabex.module.common.other;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.file.SDCardUtils;

import java.io.File;

public class CommonConstants {

	public static final String MIN_MAP_PACKAGE = "com.dralabex.map.min";
	public static final String LOW_MAP_PACKAGE = "com.dralabex.map.low";
	public static final String DEFAULT_MAP_PACKAGE = "com.dralabex.map.default";
	public static final String HIGH_MAP_PACKAGE = "com.dralabex.map.high";
	public static final String MAX_MAP_PACKAGE = "com.dralabex.map.max";

	/**
	 * Android 数据存储子路径
	 */
	public static final String ANDROID_DATA_DIR = "Android/data";

	public static final int BYTES_PER_KB = 1024;
	public static final int BYTES_PER_MB = BYTES_PER_KB * BYTES_PER_KB;
	/**
	 * 1024 cubed is 1,073,741,824, which still fits in an int; one more factor of 1024 would
	 * overflow.
	 */
	public static final int BYTES_PER_GB = BYTES_PER_KB * BYTES_PER_KB * BYTES_PER_KB;


	public static final String BASE_DB_VERSION_KEY = "KEY_BASE_DB_VERSION";//upgrade base db flag

	public static final String COLLECT_UPGRADED_KEY = "KEY_COLLECT_UPGRADED";//upgrade collect db flag

	/**
	 * 马甲包类型
	 */
	public static final String MAJIA_TYPE = LibCommonCtx.getSdkAppInfo().getMajiaType();

	/**
	 * 沙盒路径
	 */
	public static final String SDCARD_PATH = SDCardUtils.getFilesDirPath(LibCommonCtx.getApplication());

	/**
	 * 根目录
	 */
	public static final String BASE_DIR = SDCARD_PATH + File.separator + MAJIA_TYPE;

}
