/*
 * Ready and cancelled state checks passed to a provider's requestImage.
 */
package com.calneno.shortvideo.imageloader;

public interface OnRequestListener {

    boolean isReady();

    boolean isCancelled();

}
