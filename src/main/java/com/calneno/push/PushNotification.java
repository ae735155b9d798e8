/*
 * Holds the icon, id, text and color returned for a provider type by MixPush.getNotification. It
 * is created only through Builder, whose build copies each field into a new object. Unset fields
 * keep their defaults of zero or null. Unlike the other setters, setColor returns void, so it
 * cannot be chained and must be called as a separate statement before build.
 */
package com.calneno.push;

import androidx.annotation.ColorInt;

public class PushNotification {
    private int icon;
    private int id;
    private String text;
    private int color;

    private PushNotification() {
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    /**
     * A packed ARGB color int; zero when never set.
     */
    @ColorInt
    public int getColor() {
        return color;
    }

    public static class Builder {
        private int icon;
        private String text;
        private int id;
        private int color;

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public void setColor(@ColorInt int color) {
            this.color = color;
        }

        public PushNotification build() {
            PushNotification notification = new PushNotification();
            notification.icon = this.icon;
            notification.id = this.id;
            notification.text = this.text;
            notification.color = this.color;
            return notification;
        }
    }
}
