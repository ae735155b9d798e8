/*
 * Declares an empty final class that has no fields or methods.
 */
package com.zentaFen.tool.image;

public final class ReservedMarker {
}
