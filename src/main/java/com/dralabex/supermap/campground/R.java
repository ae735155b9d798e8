package com.dralabex.supermap.campground;

public final class R {
    private R() {
    }
}
