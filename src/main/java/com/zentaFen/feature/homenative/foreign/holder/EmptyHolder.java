/*
 * Declares an empty final class with no fields or methods.
 */
package com.zentaFen.feature.homenative.foreign.holder;

public final class EmptyHolder {
}
