/*
 * Stand-in for the LikeButton library's listener (com.like), written from its callers in
 * com.calneno.shortvideo: unLiked hears an unlike, liked a like, and onInterceptClick may stop a
 * tap before it changes anything by returning true.
 */
package com.like;

public interface OnLikeListener {

    void unLiked(LikeButton likeButton);

    void liked(LikeButton likeButton);

    boolean onInterceptClick(LikeButton likeButton);
}
