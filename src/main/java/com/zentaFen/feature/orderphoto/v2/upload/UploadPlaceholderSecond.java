/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

public final class UploadPlaceholderSecond {
}
