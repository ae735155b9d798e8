/*
 * Extends OnPermissionInterceptor under this package's own name and adds no members.
 */
package com.calneno.common.tool.permission;

import com.hjq.permissions.OnPermissionInterceptor;

public interface IPermissionInterceptor extends OnPermissionInterceptor {
}
