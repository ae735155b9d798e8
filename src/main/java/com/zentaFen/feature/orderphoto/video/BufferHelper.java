/*
 * Copies a float array into a direct buffer in native byte order and returns a float view of it
 * rewound for reading.
 */
package com.zentaFen.feature.orderphoto.video;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferHelper {

    public static FloatBuffer toFloatBuffer(float[] array) {
        // Allocates four bytes per float, and position(0) rewinds after put so reads start at the
        // first element.
        return (FloatBuffer)ByteBuffer.allocateDirect(array.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(array)
                .position(0);
    }
}
