/*
 * Loads pinyin dictionaries from app assets into ConcurrentHashMaps. openAsset opens an asset as
 * UTF-8 text, or logs and returns null if it cannot be opened. parse reads the text line by line
 * as key=value pairs, and loadDefault chains the two for the chinese.dict asset.
 */
package com.dralabex.module.common.other;

import android.content.res.AssetManager;
import android.util.Log;

import com.dralabex.module.common.LibCommonCtx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PinyinResource {

	public static final String TAG = "PinyinResource";

	public static Map<String, String> loadDefault() {
		return parse(openAsset("chinese.dict"));
	}

	public static Map<String, String> parse(Reader reader) {
		final Map<String, String> map = new ConcurrentHashMap<>();

		try {
			BufferedReader br = new BufferedReader(reader);

			for (String line; (line = br.readLine()) != null; ) {
				// Each trimmed line is split on '='. For "a=b" the key is a and the value is b.
				// Text after a second '=' is dropped, and a repeated key keeps the later value.
				String[] parts = line.trim().split("=");
				map.put(parts[0], parts[1]);
			}

			br.close();
			return map;
		} catch (IOException e) {
			// I/O failures surface as an unchecked RuntimeException, so callers such as the
			// ChineseHelper static initializer need no try block.
			throw new RuntimeException(e);
		}
	}

	public static Reader openAsset(String path) {
		AssetManager assetManager = LibCommonCtx.getApplication().getAssets();
		Reader reader = null;
		try {
			InputStream is = assetManager.open(path);
			reader = new InputStreamReader(is, "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "IOException : ", e);
		}

		return reader;
	}
}
