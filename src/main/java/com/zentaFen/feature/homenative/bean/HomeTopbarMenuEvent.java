/*
 * Event object that carries a top-bar menu title, its visibility and the click listener to attach.
 */
package com.zentaFen.feature.homenative.bean;

import android.view.View;

public class HomeTopbarMenuEvent {
    public String title;
    public boolean visible;
    public View.OnClickListener clickListener;

    public HomeTopbarMenuEvent(String title, boolean visible, View.OnClickListener clickListener) {
        this.title = title;
        this.clickListener = clickListener;
        this.visible = visible;
    }
}
