package com.calneno.common.framework.livevw.util;

import android.app.Activity;
import android.content.Context;

/** The activity helpers of com.calneno.common.util.ActivityUtils, plus lookups that check life. */
public class ActivityUtils extends com.calneno.common.util.ActivityUtils {

    /** The activity behind the context (unwrapping wrappers), or null. */
    public static Activity findActivity(Context context) {
        return getActivity(context);
    }

    /** The activity when it is neither finishing nor destroyed, else null. */
    public static Activity getValidActivity(Activity activity) {
        return isActivityAlive(activity) ? activity : null;
    }

    public static Activity getValidActivity(Context context) {
        return getValidActivity(getActivity(context));
    }
}
