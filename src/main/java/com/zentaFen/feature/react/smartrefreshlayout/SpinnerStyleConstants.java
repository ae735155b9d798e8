package com.zentaFen.feature.react.smartrefreshlayout;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.util.HashMap;
import java.util.Map;

/**
 * The spinnerStyle values the JS header props use, mapped to the refresh layout's styles. Unknown
 * values map to null.
 */
public final class SpinnerStyleConstants {

    public static final Map<String, SpinnerStyle> STYLES = new HashMap<>();

    static {
        STYLES.put("translate", SpinnerStyle.Translate);
        STYLES.put("scale", SpinnerStyle.Scale);
        STYLES.put("fixBehind", SpinnerStyle.FixedBehind);
        STYLES.put("fixFront", SpinnerStyle.FixedFront);
        STYLES.put("matchLayout", SpinnerStyle.MatchLayout);
    }

    private SpinnerStyleConstants() {
    }
}
