/*
 * Empty final class with no members, state or behavior.
 */
package com.zentaFen.feature.landmark.marker;

public final class SymbolMarkerHolder {
}
