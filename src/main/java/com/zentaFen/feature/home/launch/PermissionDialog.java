/*
 * Decides which runtime permissions to explain on launch and lists them in a modal dialog. Static
 * helpers read and write two keys through SPUtils: a stored permission version, which forces a
 * fresh request when below CURRENT_PERMISSION_VERSION, and the time of the last request, which
 * expires after two days. buildPermissionInfo collects the items to show (currently only fine
 * location), and the caller passes the result to the constructor. The confirm button only
 * dismisses the dialog; this class requests no permission and never calls recordRequest itself.
 */
package com.zentaFen.feature.home.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.tool.permission.PermissionUtils;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class PermissionDialog extends BaseDialog {

    public final static String KEY_LAST_REQUEST_TIME = "Permission_Request_Last_Time";
    public final static String KEY_PERMISSION_VERSION = "Permission_VERSION";
    /**
     * Any stored version below this, including a missing key read as 0, makes needsUpgrade true
     * until recordRequest stores 2.
     */
    public final static int CURRENT_PERMISSION_VERSION = 2;

    public final Activity activity;
    public final PermissionInfo info;

    public static boolean needsUpgrade() {
        return SPUtils.getInt(KEY_PERMISSION_VERSION, 0) < CURRENT_PERMISSION_VERSION;
    }

    public static boolean neverRequested() {
        // This checks only whether the key exists, not its value, so it turns false after the
        // first recordRequest.
        return !SPUtils.contains(KEY_LAST_REQUEST_TIME);
    }

    public static PermissionInfo buildPermissionInfo(@NonNull Activity activity) {
        PermissionInfo info = new PermissionInfo();

        boolean upgrade = needsUpgrade();

        // Each permission that qualifies adds a display item and its permission string at the same
        // position in the two lists.
        if (shouldRequestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, upgrade)) {
            PermissionInfo.PermissionItem item = new PermissionInfo.PermissionItem();
            item.img = R.drawable.icon_permission_location;
            item.name = R.string.common_permission_location;
            item.description = R.string.permission_location_desc;
            info.permissionItems.add(item);
            info.permissionStrs.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        return info;
    }

    public static boolean shouldRequestPermission(Activity activity, String permission, boolean upgrade) {
        boolean shouldRequest;
        // During an upgrade the permission is listed whether or not it is already granted.
        // Otherwise it is listed only when it is missing and the rationale should be shown.
        if (upgrade) {
            shouldRequest = true;
        } else {
            boolean hasPermission = ZPermission.hasPermissions(activity, permission);
            shouldRequest = !hasPermission && PermissionUtils.shouldShowRationale(activity, permission);
        }
        return shouldRequest;
    }

    public static boolean isRequestExpired() {
        long lastTime = SPUtils.getLong(KEY_LAST_REQUEST_TIME, 0L);
        // The limit is 2*24*3600*1000 = 172,800,000 ms, which fits in an int. A missing key gives
        // lastTime 0, so the request counts as expired.
        return DateUtils.currentTimeMillis() - lastTime > 2 * 24 * 3600 * 1000;//过期时间 2天
    }

    public static void recordRequest() {
        // Writing both keys together makes needsUpgrade and neverRequested false from then on.
        SPUtils.putInt(KEY_PERMISSION_VERSION, CURRENT_PERMISSION_VERSION);
        SPUtils.putLong(KEY_LAST_REQUEST_TIME, DateUtils.currentTimeMillis());
    }

    public PermissionDialog(Activity activity, PermissionInfo info) {
        super(activity);
        this.activity = activity;
        this.info = info;
        // The dialog cannot be closed by back press or outside touch; only the confirm button
        // closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getDialogWidth() {
        return SizeUtils.dp2px(300);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_permission, null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int dialogWidth = getDialogWidth();
        setContentView(createContentView(null), new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        PermissionAdapter permissionAdapter = new PermissionAdapter(activity);
        // The list shows info.permissionItems exactly as built, and an empty list gives an empty
        // dialog.
        permissionAdapter.setData(info.permissionItems);
        recyclerView.setAdapter(permissionAdapter);

        findViewById(R.id.confirmTv).setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        dismiss();
    }

    public static class PermissionAdapter extends BaseRecyclerAdapter<PermissionInfo.PermissionItem> {

        public PermissionAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(R.layout.item_permission, parent, onItemClickListener);
        }

        public static class Holder extends BaseRecyclerAdapter.BaseRecyclerHolder<PermissionInfo.PermissionItem> {

            public ImageView icon;
            public TextView permissionName;
            public TextView description;
            public TextView requiredLabel;

            public Holder(int layoutId, @NonNull ViewGroup parent, BaseRecyclerAdapter.OnItemClickListener listener) {
                super(layoutId, parent, listener);
            }

            @Override
            public void initViews() {
                icon = (ImageView) findViewById(R.id.iv);
                permissionName = (TextView) findViewById(R.id.permission);
                description = (TextView) findViewById(R.id.description);
                requiredLabel = (TextView) findViewById(R.id.required);
            }

            @Override
            public void bindData(Context context, int position, PermissionInfo.PermissionItem item) {
                icon.setImageResource(item.img);
                permissionName.setText(context.getString(item.name));
                description.setText(context.getString(item.description));
                // The required label shows only for items whose required flag is true.
                requiredLabel.setVisibility(item.required ? View.VISIBLE : View.GONE);
            }
        }
    }

}
