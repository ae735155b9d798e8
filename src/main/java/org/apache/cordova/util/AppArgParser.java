/*
 * Collects every value of a named argument from a URL's query and from the part of the fragment
 * after '?'. Values are decoded and split on commas.
 */
package org.apache.cordova.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AppArgParser {

	public AppArgParser() {}

	/**
	 * Keys are decoded and matched case-insensitively, while values are returned still encoded. A
	 * pair with no '=' yields an empty value.
	 */
	private static List<String> collect(String encodedValue, String argName) {
		if (TextUtils.isEmpty(encodedValue)) {
			return Collections.emptyList();
		}

		List<String> collected = new ArrayList<>();

		for (String pair : encodedValue.split("&", -1)) {
			int index = pair.indexOf('=');

			String key = index >= 0 ? pair.substring(0, index) : pair;
			String value = index >= 0 ? pair.substring(index + 1) : "";

			if (Uri.decode(key).equalsIgnoreCase(argName)) {
				collected.add(value);
			}
		}

		return collected;
	}

	private static String fragmentQuery(String encodedFragment) {
		if (TextUtils.isEmpty(encodedFragment)) {
			return null;
		}

		int index = encodedFragment.indexOf('?');

		// With no '?', the whole fragment is treated as a query, so "#a=1" gives "a=1".
		return index >= 0 ? encodedFragment.substring(index + 1) : encodedFragment;
	}

	/**
	 * 从url的query以及fragment中'?'之后的部分里取出argName对应的值，
	 * 解码后按逗号拆分，忽略空值
	 */
	public static List<String> parse(String url, String argName) {
		// Empty input, or any runtime exception while parsing, gives an empty list.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(argName)) {
			return Collections.emptyList();
		}

		try {
			Uri uri = Uri.parse(url);

			List<String> collected = new ArrayList<>();

			collected.addAll(collect(uri.getEncodedQuery(), argName));
			collected.addAll(collect(fragmentQuery(uri.getEncodedFragment()), argName));

			List<String> result = new ArrayList<>();

			// For example, ?tab=a,b#/x?TAB=c%2Cd&tab with argName "tab" collects "a,b", "c%2Cd"
			// and "". After decoding, splitting and dropping empty parts, this gives [a, b, c, d].
			for (String value : collected) {
				value = Uri.decode(value);
				for (String param : value.split(",", -1)) {
					if (!param.isEmpty()) {
						result.add(param);
					}
				}
			}

			// The returned list cannot be modified.
			return Collections.unmodifiableList(result);
		} catch (RuntimeException ignored) {
			return Collections.emptyList();
		}
	}
}
