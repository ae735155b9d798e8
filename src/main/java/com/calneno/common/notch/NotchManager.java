package com.calneno.common.notch;

import java.util.HashMap;

/**
 * Single-instance registry of notch handlers, keyed by each handler's getName().
 */
public enum NotchManager {
    INSTANCE;

    private final HashMap<String, BaseNotch> mNotchMap;

    NotchManager() {
        mNotchMap = new HashMap<>();
        // Only INSTANCE has ordinal 0, so the table is filled exactly once.
        final Class[] classes = ordinal() == 0 ? getNotchClasses() : null;
        if (classes != null) {
            try {
                for (Class klass : classes) {
                    // The catch sits outside the loop, so one failed newInstance skips every class
                    // listed after it.
                    BaseNotch notch = (BaseNotch) klass.newInstance();
                    mNotchMap.put(notch.getName(), notch);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 返回归属于此类的全部枚举常量 {@code NotchManager}.
     *
     * @return an array containing an instance of all enum constant of the.
     * {@code NotchManager} enum class the constants are in the order.
     * in which there were declared.
     */
    public static NotchManager[] getAllInstances() {
        final NotchManager[] myInstances = {INSTANCE};
        return myInstances;
    }

    /**
     * Return a list of Notch classes.
     */
    public static Class[] getNotchClasses() {
        return new Class[]{
                HuaWeiNotch.class,
                MiNotch.class,
                OppoNotch.class,
                ViVoNotch.class
        };
    }

    public BaseNotch getNotch(String brand) {
        // A null or empty brand returns null without a lookup.
        if (brand != null && !"".equals(brand)) {
            BaseNotch notch = mNotchMap.get(brand);
            return notch;
        }
        return null;
    }
}
