/*
 * Scans the parallel width and height arrays once and keeps three candidates, so the fallback
 * order is settled after the loop.
 */
package com.zentaFen.feature.orderphoto.v2.camera;

/**
 * Picks the index of a capture size within the budget, preferring the target
 * aspect ratio, then the largest fitting size, then the smallest size overall.
 */
final class CameraCaptureSizePolicy {

    public CameraCaptureSizePolicy() {
    }

    public static int chooseSizeIndex(int[] widths, int[] heights,
                                      int targetWidth, int targetHeight,
                                      int maxDimension, long maxPixels) {
        // A null array or a non-positive limit yields -1. Mismatched array lengths only scan the
        // shorter length.
        if (widths == null || heights == null || maxDimension <= 0 || maxPixels <= 0) {
            return -1;
        }

        int count = Math.min(widths.length, heights.length);
        int exactIndex = -1;
        long exactArea = -1L;
        int largestSafeIndex = -1;
        long largestSafeArea = -1L;
        int smallestIndex = -1;
        long smallestArea = Long.MAX_VALUE;

        for (int index = 0; index < count; index++) {
            int width = widths[index];
            int height = heights[index];
            if (width <= 0 || height <= 0) {
                continue;
            }
            // The product is computed in long, because two large int edges could overflow int.
            long area = (long) width * height;
            // The smallest size is tracked before the budget check, so it can be returned even
            // when nothing fits.
            if (area < smallestArea) {
                smallestArea = area;
                smallestIndex = index;
            }
            if (Math.max(width, height) > maxDimension || area > maxPixels) {
                continue;
            }
            if (area > largestSafeArea) {
                largestSafeArea = area;
                largestSafeIndex = index;
            }
            // The aspect ratio is compared by cross-multiplication, with no division. For example,
            // with a 4:3 target, 3264x2448 matches because 2448*4 == 3264*3 == 9792. It also has
            // 7,990,272 pixels, within a limit of 3264 and 8,000,000.
            if (targetWidth > 0 && targetHeight > 0
                    && (long) targetHeight * width == (long) targetWidth * height
                    && area > exactArea) {
                exactArea = area;
                exactIndex = index;
            }
        }

        if (exactIndex >= 0) {
            return exactIndex;
        }
        if (largestSafeIndex >= 0) {
            return largestSafeIndex;
        }
        return smallestIndex;
    }
}
