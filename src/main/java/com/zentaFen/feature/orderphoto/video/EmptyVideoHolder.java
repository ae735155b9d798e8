/*
 * Declares a final class with no fields or methods.
 */
package com.zentaFen.feature.orderphoto.video;

public final class EmptyVideoHolder {
}
