package com.zentaFen.feature.homenative.search.bean;

import android.content.Context;
import android.text.TextUtils;

import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user's unread message count (total, as the server sends it). It is also the
 * EventBus event that tells badges to redraw. The last known count is kept here; markShouldUpdate
 * flags it as stale so that the next refreshIfStale asks again.
 */
public class UserMessage {
    public String total;

    private static UserMessage current;
    private static boolean shouldUpdate = true;

    public static UserMessage getCurrent() {
        return current;
    }

    /**
     * Stores a new count and tells every badge.
     */
    public static void update(UserMessage message) {
        current = message;
        shouldUpdate = false;
        EventBus.getDefault().post(message == null ? new UserMessage() : message);
    }

    public static boolean hasUnreadMessages() {
        if (current == null || TextUtils.isEmpty(current.total)) {
            return false;
        }
        try {
            return Integer.parseInt(current.total.trim()) > 0;
        } catch (NumberFormatException e) {
            // A total that is no number (e.g. "99+") still means there is something unread.
            return true;
        }
    }

    public static void markShouldUpdate() {
        shouldUpdate = true;
    }

    public static void resetUnreadCount() {
        UserMessage message = new UserMessage();
        message.total = "0";
        update(message);
    }

    public static void refreshIfStale(Context context) {
        if (shouldUpdate) {
            refresh(context);
        }
    }

    /**
     * Asks for the count again. The answer arrives through update.
     */
    public static void refresh(Context context) {
        ApiService.getBookApi().homeMessage().subscribe(new ZResponseDataObserver<UserMessage>(null) {
            @Override
            public boolean isToastEnabled() {
                return false;
            }

            @Override
            public void onSuccess(UserMessage data) {
                update(data);
            }
        });
    }
}
