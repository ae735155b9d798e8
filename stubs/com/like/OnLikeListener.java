/*
 * Stand-in for the LikeButton library's listener (com.like), written from its callers in
 * com.calneno.shortvideo: a hears an unlike, b a like, and c may stop a tap before it changes
 * anything by returning true.
 */
package com.like;

public interface OnLikeListener {

    void a(LikeButton likeButton);

    void b(LikeButton likeButton);

    boolean c(LikeButton likeButton);
}
