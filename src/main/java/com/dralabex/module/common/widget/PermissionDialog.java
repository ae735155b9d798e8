/*
 * Non-cancelable dialog that explains permissions. It shows a title and a RecyclerView of rows
 * taken from a PermissionInfo, each with an icon, name, description and a required marker, and
 * offers only its confirm button as a way to close. PermissionAdapter builds Holder rows from
 * item_permission_common and passes its showLine flag to every holder. needsPermissionRequest is a
 * static check that callers can use to decide whether to show the dialog. onCreate reads
 * info.permissionItems, so info must be non-null by the time the dialog is shown.
 */
package com.dralabex.module.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.map.common.R;
import com.dralabex.module.common.other.BaseRecyclerAdapter;
import com.dralabex.module.common.utils.SizeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionDialog extends BaseDialog {

    public static class PermissionInfo implements Serializable {
        public List<PermissionItem> permissionItems = new ArrayList<>();
        public List<String> permissionStrs = new ArrayList<>();

        /**
         * img, name and description hold resource ids: bind passes img to setImageResource and the
         * other two to getString, so they must be valid drawable and string ids.
         */
        public static class PermissionItem implements Serializable {
            public int img;
            public int name;
            public int description;
            public boolean required;
        }
    }

    public static class PermissionAdapter extends BaseRecyclerAdapter<PermissionInfo.PermissionItem> {

        public static class Holder extends BaseRecyclerAdapter.BaseRecyclerHolder<PermissionInfo.PermissionItem> {
            public ImageView icon;
            public TextView permissionView, descriptionView, requiredView;
            public View line;
            public boolean showLine;

            /**
             * Child views are looked up once at creation; the row layout must contain the iv,
             * permission, description, required and line ids, or bind fails.
             */
            public Holder(@LayoutRes int layoutId, boolean showLine, @NonNull ViewGroup parent, OnItemClickListener listener) {
                super(layoutId, parent, listener);
                this.showLine = showLine;
                icon = itemView.findViewById(R.id.iv);
                permissionView = itemView.findViewById(R.id.permission);
                descriptionView = itemView.findViewById(R.id.description);
                requiredView = itemView.findViewById(R.id.required);
                line = itemView.findViewById(R.id.line);
            }

            @Override
            public void bind(Context context, int position, PermissionInfo.PermissionItem item) {
                icon.setImageResource(item.img);
                permissionView.setText(context.getString(item.name));
                descriptionView.setText(context.getString(item.description));
                // For an optional item the required label is GONE, so it takes no space in the
                // row.
                requiredView.setVisibility(item.required ? View.VISIBLE : View.GONE);
                line.setVisibility(showLine ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * All rows share this flag, fixed at construction; the one-argument constructor turns
         * divider lines on.
         */
        public boolean showLine;

        public PermissionAdapter(Context context) {
            this(context, true);
        }

        public PermissionAdapter(Context context, boolean showLine) {
            super(context);
            this.showLine = showLine;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PermissionAdapter.Holder(R.layout.item_permission_common, showLine, parent, mOnItemClickListener);
        }
    }

    public Activity activity;
    @StringRes
    public int titleResId;
    public PermissionInfo info;

    /**
     * Back key and outside touch are both disabled, so the confirm button is the dialog's own way
     * to close.
     */
    public PermissionDialog(Activity activity, @StringRes int titleResId, PermissionInfo permissionInfo) {
        super(activity);
        this.activity = activity;
        this.titleResId = titleResId;
        info = permissionInfo;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** 是否需要请求权限，true表示需要，false表示不需要 */
    public static boolean needsPermissionRequest(Activity activity, String permission, boolean show_permission_dialog) {
        return PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                // 未询问过相应权限，或者已勾选“不再询问”选项，都不需要去授权，否则当展示我们自己定义且解释该权限用途的弹窗时，用户点击“不再询问”导致我们的弹窗始终在展示
                // 如果展示提示需要权限弹窗，或者用户选择了拒绝请求该权限时(非“不在询问”)，那么我们应该解释权限用途，并提供弹窗允许用户再次选择是否需要授权
                && (show_permission_dialog || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
    }

    @Override
    public int getDialogWidth() {
        // A fixed 300 dp converted to pixels; BaseDialog uses it as the minimum width and onCreate
        // uses it as the layout width.
        return SizeUtils.dp2px(activity, 300);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_permission_common, null);
    }

    public final void onConfirmClicked(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already set a FrameLayout wrapper; the setContentView below replaces
        // it with a second inflation at the fixed width, so the views found afterwards belong to
        // that second copy.
        super.onCreate(savedInstanceState);
        int width = getDialogWidth();
        setContentView(createContentView(null), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(titleResId);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        BaseRecyclerAdapter<PermissionInfo.PermissionItem> adapter = new PermissionAdapter(activity);
        // Rows come from info.permissionItems, and the adapter's default shows divider lines.
        adapter.setItems(info.permissionItems);
        recyclerView.setAdapter(adapter);

        // onConfirmClicked only dismisses the dialog.
        findViewById(R.id.confirmTv).setOnClickListener(this::onConfirmClicked);
    }
}
