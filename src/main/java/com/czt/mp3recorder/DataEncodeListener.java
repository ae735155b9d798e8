/*
 * Callback interface that receives a start signal and encoded-data lengths.
 */
package com.czt.mp3recorder;

public interface DataEncodeListener {
    void onStart();
    void onDataEncoded(int length);
}
