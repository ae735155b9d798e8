/*
 * Holds a mutable pair of strings, a key and a value, both set by the constructor and changeable
 * through setters, with no checks on null or empty values.
 */
package com.zentaFen.model;

public class MbrowerTitle {
    private String titleKey;
    private String titleValue;

    public MbrowerTitle(String titleKey, String titleValue) {
        this.titleKey = titleKey;
        this.titleValue = titleValue;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getTitleValue() {
        return titleValue;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public void setTitleValue(String titleValue) {
        this.titleValue = titleValue;
    }
}
