/*
 * Event posted on EventBus to ask for a tab to be selected by name, with a label and a counter
 * that increment raises by one.
 */
package com.zentaFen.feature.homenative.foreign.event;

public class TabChangeSelectEvent {
    public String name;
    public String label;
    public int count;

    public TabChangeSelectEvent(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }
}
