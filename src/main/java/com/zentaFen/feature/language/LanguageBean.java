package com.zentaFen.feature.language;

/**
 * Posted on the EventBus when the app language changes. type tells how far the change goes:
 * 1 and 2 only re-localize the current screen; above 2 the pages reload their data too.
 */
public class LanguageBean {

    public final String language;
    public final int type;

    public LanguageBean(String language, int type) {
        this.language = language;
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public int getType() {
        return type;
    }

    public int getChangeType() {
        return type;
    }
}
