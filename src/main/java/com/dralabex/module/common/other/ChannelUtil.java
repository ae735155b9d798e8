/*
 * Reads the app's distribution channel with WalleChannelReader, using "fir" as the fallback, and
 * caches it in a static field. isFirChannel compares the cached value with "fir".
 */
package com.dralabex.module.common.other;

import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;
import com.dralabex.module.common.LibCommonCtx;

public class ChannelUtil {

	public static final String TAG = "ChannelUtil";

	public static String channel = "";

	public static String getChannel() {
		if (TextUtils.isEmpty(channel)) {
			channel = loadChannel();
		}
		return channel;
	}

	public static boolean isFirChannel() {
		return TextUtils.equals(getChannel(), "fir");
	}

	public static String loadChannel() {
		return WalleChannelReader.getChannel(LibCommonCtx.getApplication(), "fir");
	}
}
