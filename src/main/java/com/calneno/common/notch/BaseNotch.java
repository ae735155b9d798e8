/*
 * Contract for per-system notch probes, each found by the name getName returns.
 */
package com.calneno.common.notch;

import android.content.Context;

public abstract class BaseNotch {

    public abstract String getName();

    public abstract boolean hasNotch(Context context);

    public abstract int[] getNotchSize(Context context);

}
