/*
 * Builds the parameter map that RecogController.start hands to the recognizer. fetch creates a new
 * ArrayMap on each call and fills it through parseParamArr with the same fixed entries, so a
 * caller can change one returned map without affecting later calls.
 */
package com.baidu.speech.recognization;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.Map;

public class CommonRecogParams {

    private static final String TAG = "RecogParams";

    protected Activity mActivity;

    public CommonRecogParams(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 将识别参数写入map
     *
     * @param map
     */
    private void parseParamArr(@NonNull Map<String, Object> map) {
        map.put("vad", "touch");

        map.put("vad.endpoint-timeout", 800);

        map.put("accept-audio-volume", true);

        map.put("key", "YOUR_API_KEY");

        map.put("secret", "YOUR_SECRET_KEY");

        map.put("appid", 0);
    }

    /**
     * 获取识别参数
     *
     * @return 识别参数
     */
    public Map<String, Object> fetch() {
        Map<String, Object> map = new ArrayMap<>();

        parseParamArr(map);
        return map;
    }

}
