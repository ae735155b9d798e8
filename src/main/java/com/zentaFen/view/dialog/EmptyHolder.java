/*
 * Declares an empty final class with no members or behavior.
 */
package com.zentaFen.view.dialog;

public final class EmptyHolder {
}
