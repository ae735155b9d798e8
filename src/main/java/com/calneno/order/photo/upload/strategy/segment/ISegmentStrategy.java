/*
 * Turns a file's total byte count into a number of upload segments.
 */
package com.calneno.order.photo.upload.strategy.segment;

/***
 * 根据文件大小, 计算总分片个数
 */
public interface ISegmentStrategy {

    long calculateSegmentCount(long totalBytes);
}
