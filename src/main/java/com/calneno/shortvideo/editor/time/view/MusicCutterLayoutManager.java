/*
 * Linear layout manager whose horizontal scrolling can be switched off by a flag.
 * MusicCutterRecycleView clears the flag once the scroll reaches its end and sets it again when
 * the user drags back toward the start.
 */
package com.calneno.shortvideo.editor.time.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MusicCutterLayoutManager extends LinearLayoutManager {

    public boolean scrollEnabled = true;

    public MusicCutterLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
