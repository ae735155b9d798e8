/*
 * Empty final class with no fields or methods, holding no state.
 */
package com.zentaFen.feature.home;

public final class HomePlaceholder {
}
