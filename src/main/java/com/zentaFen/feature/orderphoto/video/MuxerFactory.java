/*
 * Wraps MediaMuxer construction in one static call that writes to an already open file descriptor
 * in the format the caller passes.
 */
package com.zentaFen.feature.orderphoto.video;

import android.annotation.SuppressLint;
import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 创建 MediaMuxer 的工厂类
 */
public final class MuxerFactory {

    /**
     * The lint suppression lets any int reach the constructor without being checked against the
     * muxer's format constants.
     */
    @SuppressLint("WrongConstant")
    public static MediaMuxer createMuxer(FileDescriptor outputFileDescriptor, int format) throws IOException {
        return new MediaMuxer(outputFileDescriptor, format);
    }
}
