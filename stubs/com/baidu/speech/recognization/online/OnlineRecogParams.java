// Stand-in for the Baidu speech SDK sample's OnlineRecogParams (the SDK is not served): the
// online recognition parameters, with the language the page chose (saved by index).
package com.baidu.speech.recognization.online;

import android.app.Activity;
import android.content.Context;

import com.baidu.speech.recognization.CommonRecogParams;

import java.util.Map;

public class OnlineRecogParams extends CommonRecogParams {
    private static final String PREFS = "baidu_asr";
    private static final String KEY_LANGUAGE = "language";
    /** The SDK's model ids by language index: Mandarin, English, Cantonese, Sichuanese. */
    private static final int[] PIDS = {1537, 1737, 1637, 1837};

    public OnlineRecogParams(Activity activity) {
        super(activity);
    }

    public static void saveLanguage(Context context, int language) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_LANGUAGE, language).apply();
    }

    public static int getLanguage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_LANGUAGE, 0);
    }

    @Override
    public Map<String, Object> fetch() {
        Map<String, Object> map = super.fetch();
        int language = getLanguage(mActivity);
        map.put("pid", PIDS[language >= 0 && language < PIDS.length ? language : 0]);
        return map;
    }
}
