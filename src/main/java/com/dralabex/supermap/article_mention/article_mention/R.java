package com.dralabex.supermap.article_mention.article_mention;

public final class R {
    private R() {
    }
}
