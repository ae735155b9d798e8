/*
 * Contract that each vendor or JPush provider implements so MixPush can drive it without
 * vendor-specific code. MixPush matches incoming events to a provider by comparing getName with
 * the lowercase Type name, so the two must be equal for tokens and messages to reach it.
 */
package com.calneno.push;

import android.content.Context;

public interface PushProvider {

    enum Type {
        HUAWEI, XIAOMI, OPPO, VIVO, MEIZU, JPUSH;

        /**
         * Case-insensitive lookup: "xiaomi" gives XIAOMI. A null or unknown name gives null
         * instead of throwing.
         */
        public static Type fromName(String name) {
            try {
                return valueOf(name.toUpperCase());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Lowercase form used for name matching; for example, VIVO gives "vivo".
         */
        public String getName() {
            return this.name().toLowerCase();
        }
    }

    void init(Context context, PushConfig config);

    void register(Context context);

    void unregister(Context context);

    void pause(Context context);

    void resume(Context context);

    void setPushTime(Context context, int startHour, int startMinutes, int endHour, int endMinutes, String currency);

    /**
     * The optional hooks default to doing nothing, so a provider overrides only the ones it
     * supports.
     */
    default void setToken(String value) {
    }

    default void handleMessage(String message) {
    }

    String getName();

    default void checkPermissions(Context context) {
    }

    default void showNotification(Context context, int hour, int minute, int second, int millis, String json) {
    }

    default void clearNotifications(Context context) {
    }

    String getPushId(Context context);
}
