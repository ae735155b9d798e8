/*
 * An empty final class with no fields or methods, so it holds no state.
 */
package com.calneno.common.tool.permission;

public final class ConstructorMarker {
}
