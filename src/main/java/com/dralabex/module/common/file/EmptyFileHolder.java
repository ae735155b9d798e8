/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.dralabex.module.common.file;

public final class EmptyFileHolder {
}
