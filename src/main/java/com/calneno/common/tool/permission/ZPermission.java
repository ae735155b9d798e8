/*
 * Wraps an XXPermissions request builder made from a Context so callers can add permission names,
 * choose an interceptor and attach granted or denied callbacks before calling execute. Names pass
 * through PermissionUtils.getPermissionInstances into the builder. execute installs a fallback
 * interceptor when none was chosen, then requests with a ZPermissionCallback that forwards results
 * to whichever callbacks are set when the results arrive. One static default interceptor is shared
 * by every instance. The static hasPermissions overloads all funnel into the Activity or Context
 * list forms, and the Context form also accepts a grant where only media permissions remain
 * denied.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Fluent request builder: set permissions, callbacks and optionally an interceptor, then call
 * execute.
 */
public class ZPermission {
    private final Context context;
    private final XXPermissions xxPermissions;
    /**
     * Static, so one value is shared by every instance; execute and getDefaultInterceptor both
     * read it.
     */
    private static IPermissionInterceptor defaultInterceptor;

    /**
     * Recorded only so execute can tell whether the caller picked an interceptor; passing null to
     * setInterceptor leaves this null, so execute still installs a fallback.
     */
    @Nullable
    private IPermissionInterceptor permissionInterceptor;
    @Nullable
    private OnPermissionDeniedCallback deniedCallback;
    @Nullable
    private OnPermissionGrantedCallback grantedCallback;

    public ZPermission(@NonNull Context context) {
        this.context = context;
        // The builder that collects permissions and the interceptor until execute calls request on
        // it.
        this.xxPermissions = XXPermissions.with(context);
    }

    public Context getContext() {
        return context;
    }

    public static ZPermission create(Context context) {
        return new ZPermission(context);
    }

    public static ZPermission createFromFragment(Fragment fragment) {
        // Builds from the fragment's context rather than the fragment itself.
        return new ZPermission(fragment.getContext());
    }

    public static void setDefaultInterceptor(IPermissionInterceptor defaultInterceptor) {
        ZPermission.defaultInterceptor = defaultInterceptor;
    }

    /**
     * Falls back to the library's global interceptor, whereas execute falls back to a new
     * PermissionInterceptor instead.
     */
    public static OnPermissionInterceptor getDefaultInterceptor() {
        IPermissionInterceptor defaultInterceptor = ZPermission.defaultInterceptor;
        if (defaultInterceptor != null) {
            return defaultInterceptor;
        }
        return XXPermissions.getPermissionInterceptor();
    }

    public ZPermission clearPermissions() {
        xxPermissions.clearPermissions();
        return this;
    }

    public ZPermission setInterceptor(@Nullable IPermissionInterceptor interceptor) {
        this.permissionInterceptor = interceptor;
        this.xxPermissions.interceptor(interceptor);
        return this;
    }

    /**
     * The anonymous class overrides nothing and keeps only the interface defaults; because it is
     * non-null, execute will not replace it with the fallback.
     */
    public ZPermission useEmptyInterceptor() {
        return setInterceptor(new IPermissionInterceptor() {
        });
    }

    public ZPermission setDeniedCallback(@Nullable OnPermissionDeniedCallback deniedCallback) {
        this.deniedCallback = deniedCallback;
        return this;
    }

    public ZPermission setGrantedCallback(@Nullable OnPermissionGrantedCallback grantedCallback) {
        this.grantedCallback = grantedCallback;
        return this;
    }

    /**
     * When either storage permission is requested, clearPermissions runs before the list is set. A null
     * list skips that check and is passed on unchanged.
     */
    public ZPermission setPermissions(@Nullable List<String> val) {
        if (val != null
                && (PermissionUtils.containsString(val, "android.permission.READ_EXTERNAL_STORAGE")
                || PermissionUtils.containsString(val, "android.permission.WRITE_EXTERNAL_STORAGE"))) {
            clearPermissions();
        }
        // Each name is turned into an IPermission instance before reaching the builder.
        this.xxPermissions.permission(PermissionUtils.getPermissionInstances(val));
        return this;
    }

    public ZPermission setPermissions(@Nullable String... val) {
        // The varargs become a list, so the storage check in the list overload still applies.
        return setPermissions(PermissionUtils.toArrayList(val));
    }

    public ZPermission setPermissions(@Nullable String[]... val) {
        // The arrays are joined through PermissionUtils.concatArrays and then handled by the list
        // overload.
        return setPermissions(PermissionUtils.concatArrays(val));
    }

    /**
     * Sets the image permissions for this SDK level (PermissionUtils.getImagePermissions), after
     * clearPermissions; execute sends the request.
     */
    public ZPermission requestImagePermissions() {
        return this.clearPermissions()
                .setPermissions(PermissionUtils.getImagePermissions());
    }

    public ZPermission requestNotification() {
        // Unlike requestImagePermissions, this does not call clearPermissions first.
        return this.setPermissions(PermissionUtils.getNotificationPermission());
    }

    public void execute() {
        if (this.permissionInterceptor == null) {
            // Fallback order: the static default if set, otherwise a new PermissionInterceptor;
            // the library's global interceptor is not consulted here.
            this.xxPermissions.interceptor(defaultInterceptor != null ? defaultInterceptor : new PermissionInterceptor());
        }
        // The callback fields are read when results arrive, not when execute runs, so a callback
        // set after execute but before the result still fires.
        this.xxPermissions.request(new ZPermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                // Both callbacks are optional; when one is unset, that outcome is dropped.
                if (getGrantedCallback(ZPermission.this) != null) {
                    getGrantedCallback(ZPermission.this).onGranted(permissions, allGranted);
                }
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain, boolean all) {
                if (getDeniedCallback(ZPermission.this) != null) {
                    getDeniedCallback(ZPermission.this).onDenied(permissions, doNotAskAgain, all);
                }
            }
        });
    }

    /**
     * With useEmptyInterceptor the empty interceptor is set, so neither the default nor
     * PermissionInterceptor is installed.
     */
    public static void request(Context c, boolean useEmptyInterceptor) {
        // Convenience path that builds a request for the notification permission and sends it at
        // once.
        ZPermission myself = create(c);
        if (useEmptyInterceptor) {
            myself.useEmptyInterceptor();
        }
        myself.requestNotification().execute();
    }

    @Nullable
    private static OnPermissionDeniedCallback getDeniedCallback(ZPermission myself) {
        return myself.deniedCallback;
    }

    @Nullable
    private static OnPermissionGrantedCallback getGrantedCallback(ZPermission myself) {
        return myself.grantedCallback;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return hasPermissions(context, PermissionUtils.toArrayList(permissions));
    }

    public static boolean hasPermissions(Context context, String[]... permissions) {
        return hasPermissions(context, PermissionUtils.concatArrays(permissions));
    }

    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        // A null or detached fragment yields false instead of an exception.
        return fragment != null && fragment.getContext() != null &&
                hasPermissions(fragment.getContext(), permissions);
    }

    public static boolean hasPermissions(Fragment fragment, String[]... permissions) {
        return fragment != null && fragment.getContext() != null &&
                hasPermissions(fragment.getContext(), permissions);
    }

    public static boolean hasPermissions(Fragment fragment, List<String> permissions) {
        return fragment != null && fragment.getContext() != null &&
                hasPermissions(fragment.getContext(), permissions);
    }

    public static boolean hasPermissions(Activity activity, String... permissions) {
        return hasPermissions(activity, PermissionUtils.toArrayList(permissions));
    }

    public static boolean hasPermissions(Activity activity, String[]... permissions) {
        return hasPermissions(activity, PermissionUtils.concatArrays(permissions));
    }

    public static boolean hasPermissions(Activity activity, List<String> permissions) {
        // Strict check only: unlike the Context form, a partial media grant here counts as not
        // granted. Overload choice follows the static type, so an Activity typed as Context takes
        // the Context path.
        return activity != null && XXPermissions.isGrantedPermissions(activity, PermissionUtils.getPermissionInstances(permissions));
    }

    public static boolean hasPermissions(Context context, List<String> permissions) {
        if (context == null) {
            return false;
        }
        List<IPermission> requestedList = PermissionUtils.getPermissionInstances(permissions);
        // An empty or unrecognised list reports false rather than a vacuous true.
        if (requestedList.isEmpty()) {
            return false;
        }
        if (XXPermissions.isGrantedPermissions(context, requestedList)) {
            return true;
        }
        // The partial-media leniency below applies only when this check passes; otherwise any
        // denial means false.
        if (!PermissionUtils.hasVisualUserSelectedPermission(context)) {
            return false;
        }
        List<IPermission> deniedList = XXPermissions.getDeniedPermissions(context, requestedList);
        if (deniedList.isEmpty()) {
            return true;
        }
        // If denied holds only media permissions the result is true; if it holds one media and one
        // non-media permission, the loop meets the non-media one and returns false.
        for (IPermission deniedPermission : deniedList) {
            if (!PermissionUtils.isMediaPermission(deniedPermission.getPermissionName())) {
                // 如果没有授予的权限中包含非媒体权限，则证明没有获取到全部权限
                return false;
            }
        }
        // 如果没有授予的权限中只包含媒体权限，则证明授予了部分的媒体权限
        return true;
    }

    /**
     * A one-argument consumer with no return value.
     */
    public interface Action<T> {
        void accept(T value);
    }
}
