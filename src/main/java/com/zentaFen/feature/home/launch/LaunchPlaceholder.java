/*
 * Declares an empty final class with no fields or methods.
 */
package com.zentaFen.feature.home.launch;

public final class LaunchPlaceholder {
}
