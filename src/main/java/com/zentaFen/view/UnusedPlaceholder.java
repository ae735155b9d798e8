/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.zentaFen.view;

public final class UnusedPlaceholder {
}
