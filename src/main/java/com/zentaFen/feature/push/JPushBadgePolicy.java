/*
 * Fixed badge values for push handling: 0 clears the badge and 1 is set on each arrival.
 * clampBadgeCount raises negatives to 0, so -3 becomes 0 and 5 stays 5.
 */
package com.zentaFen.feature.push;

/**
 * 角标策略：收到通知后以 setBadge(1) 作为基准值，
 * 点击通知后以 setBadge(0) 清空。
 */
final class JPushBadgePolicy {

    public static final int RESET_BADGE_VALUE = 0;
    public static final int INCREMENT_BADGE_VALUE = 1;

    public JPushBadgePolicy() {
    }

    public static int getResetBadgeValue() {
        return RESET_BADGE_VALUE;
    }

    public static int getIncrementBadgeValue() {
        return INCREMENT_BADGE_VALUE;
    }

    public static int clampBadgeCount(int badgeCount) {
        return Math.max(0, badgeCount);
    }
}
