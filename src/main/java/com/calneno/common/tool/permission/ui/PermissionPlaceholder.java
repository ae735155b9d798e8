/*
 * Empty final class with no fields, methods or behaviour.
 */
package com.calneno.common.tool.permission.ui;

public final class PermissionPlaceholder {
}
