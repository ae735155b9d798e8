package com.dralabex.supermap.bookmark.bookmark;

public final class R {
    private R() {
    }
}
