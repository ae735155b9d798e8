/*
 * Declares a public final class here, holding no fields or methods.
 */
package com.calneno.common.util;

public final class ViewUtilsReservedD {
}
