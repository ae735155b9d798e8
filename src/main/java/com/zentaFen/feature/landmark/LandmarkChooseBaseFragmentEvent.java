/*
 * Carries a message between the chooser fragments. It holds a source tag, a target tag that
 * receivers compare with their own tag, a request code, and an optional selected search item set
 * after construction.
 */
package com.zentaFen.feature.landmark;

import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;

public class LandmarkChooseBaseFragmentEvent {
    public static final int DEFAULT_TYPE = 0;

    public final String      source;
    public final int         requestCode;
    /**
     * The only mutable field; it stays null until setSelectedItem is called.
     */
    public LandmarkChooseSearchDataItem selectedItem;


    public LandmarkChooseBaseFragmentEvent(String source, String target, int requestCode) {
        this.source = source;
        // target is declared final at the end of the class, so it must be assigned here.
        this.target = target;
        this.requestCode = requestCode;
    }

    public String getSource() {
        return source;
    }

    public LandmarkChooseSearchDataItem getSelectedItem() {
        return selectedItem;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getTarget() {
        return target;
    }

    public void setSelectedItem(LandmarkChooseSearchDataItem item) {
        this.selectedItem = item;
    }

    public final String target;

}
