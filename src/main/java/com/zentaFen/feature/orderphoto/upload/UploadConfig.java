/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.zentaFen.feature.orderphoto.upload;

public final class UploadConfig {
}
