/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.zentaFen.feature.driving;

public final class DrivingMarker {
}
