/*
 * Shows a list of app permissions with their granted state, lets the user jump to this app's page
 * in system settings, and offers a switch that turns clipboard reading on or off. The list comes
 * from a serialized PermissionsInfo in the launching Intent, or is built from a default permission
 * set, and two fixed rows are appended before the layout is set. The holders send clicks back
 * through onItemClick, which routes them to the overridable openAppSettings or onDetailClick. A
 * settings jump sets pendingRefresh, so the next qualifying resume rebinds every row and rereads
 * each permission state.
 */
package com.calneno.common.tool.permission.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.R;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.ui.AppActivity;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.SystemBarInsetsUtils;
import com.calneno.common.view.CommonSlideButton;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so it is started through a concrete subclass, as startPermissionSettings requires.
 * Subclasses may override openAppSettings and onDetailClick, while onItemClick is final so click
 * routing stays fixed.
 */
public abstract class PermissionSettingsActivity extends AppActivity
        implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Assigned in onAfterSetContentView; onPageResume dereferences it without a null check.
     */
    public RecyclerView recyclerView;

    /** 延迟刷新标记（从权限页返回时刷新列表状态） */
    public boolean pendingRefresh;

    /** 权限列表包装类 */
    public PermissionsInfo permissionsInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra key is the simple class name, the same key startPermissionSettings writes.
        // When the extra is absent, the field stays null and the default set is built below with
        // no privacy URL, so no row shows a detail link.
        String permissionsInfoName = PermissionsInfo.class.getSimpleName();
        if (intent != null && intent.hasExtra(permissionsInfoName)) {
            permissionsInfo = (PermissionsInfo) intent.getSerializableExtra(permissionsInfoName);
        }

        if (permissionsInfo == null) {
            permissionsInfo = createDefaultPermissionsInfo(this, null);
        }

        // The two fixed rows are added only when a list exists: a normal row whose permission is
        // an empty string, and a clipboard row with no name or desc that ClipboardHolder renders.
        // They are appended after all supplied rows, so they always come last.
        if (permissionsInfo.permissionItems != null) {
            PermissionsInfo.PermissionItem item = new PermissionsInfo.PermissionItem();
            item.type = PermissionsInfo.PermissionItem.TYPE_NORMAL;
            item.name = "其他系统权限设置";
            item.desc = "悬浮窗、应用列表权限等系统设置管理";
            item.permission = "";
            permissionsInfo.permissionItems.add(item);

            PermissionsInfo.PermissionItem itemClip = new PermissionsInfo.PermissionItem();
            itemClip.type = PermissionsInfo.PermissionItem.TYPE_CLIPBOARD;
            permissionsInfo.permissionItems.add(itemClip);
        }

        // permissionsInfo is complete before this call, because onAfterSetContentView and
        // onToolbarCreated read it without null checks.
        setContentView(R.layout.activity_permission_settings);
    }

    /**
     * 默认常用权限信息
     * @param context     上下文
     * @param privacyUrl  隐私政策 URL（为 null 或空时"权限详情"链接不显示）
     * @return 默认的权限信息
     */
    public static PermissionsInfo createDefaultPermissionsInfo(@NonNull Context context,
                                                               @Nullable String privacyUrl) {
        String[] permissions;
        // Both storage permissions map to the same storage row in buildPermissionsInfo. The order
        // of the six entries becomes the row order on screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+：用 READ_MEDIA_IMAGES 替代 READ_EXTERNAL_STORAGE
            permissions = new String[]{
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };
        }
        return buildPermissionsInfo(context, permissions, privacyUrl);
    }

    @NonNull
    public static PermissionsInfo buildPermissionsInfo(@NonNull Context context,
                                                       @NonNull String[] permissions,
                                                       @Nullable String privacyUrl) {
        // Builds one row per recognised permission, in input order. Strings that match no case are
        // dropped, and a repeated permission yields a repeated row; for example, {CAMERA, "x",
        // CAMERA} gives two camera rows. Every row's url is privacyUrl, so a non-empty privacyUrl
        // gives each row a detail link.
        List<PermissionsInfo.PermissionItem> items = new ArrayList<>();
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.POST_NOTIFICATIONS: {
                    PermissionsInfo.PermissionItem item = new PermissionsInfo.PermissionItem();
                    item.name = context.getString(R.string.common_permission_allow_notifications);
                    item.permission = permission;
                    item.url = privacyUrl;
                    items.add(item);
                    break;
                }
                case Manifest.permission.ACCESS_COARSE_LOCATION: {
                    PermissionsInfo.PermissionItem item = new PermissionsInfo.PermissionItem();
                    // Apart from notifications, each row name is a category string followed by
                    // permission_suffix.
                    item.name = context.getString(R.string.common_permission_location) +
                                context.getString(R.string.permission_suffix);
                    item.permission = permission;
                    item.url = privacyUrl;
                    items.add(item);
                    break;
                }
                case Manifest.permission.READ_PHONE_STATE: {
                    PermissionsInfo.PermissionItem item = new PermissionsInfo.PermissionItem();
                    item.name = context.getString(R.string.common_permission_phone) +
                                context.getString(R.string.permission_suffix);
                    item.permission = permission;
                    item.url = privacyUrl;
                    items.add(item);
                    break;
                }
                // Both storage permissions share one label, but item.permission keeps the exact
                // string, so the granted check tests the permission actually listed.
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.READ_MEDIA_IMAGES: {
                    PermissionsInfo.PermissionItem item = new PermissionsInfo.PermissionItem();
                    item.name = context.getString(R.string.common_permission_storage) +
                                context.getString(R.string.permission_suffix);
                    item.permission = permission;
                    item.url = privacyUrl;
                    items.add(item);
                    break;
                }
                case Manifest.permission.CAMERA: {
                    PermissionsInfo.PermissionItem item = new PermissionsInfo.PermissionItem();
                    item.name = context.getString(R.string.common_permission_camera) +
                                context.getString(R.string.permission_suffix);
                    item.permission = permission;
                    item.url = privacyUrl;
                    items.add(item);
                    break;
                }
                case Manifest.permission.RECORD_AUDIO: {
                    PermissionsInfo.PermissionItem item = new PermissionsInfo.PermissionItem();
                    item.name = context.getString(R.string.common_permission_microphone) +
                                context.getString(R.string.permission_suffix);
                    item.permission = permission;
                    item.url = privacyUrl;
                    items.add(item);
                    break;
                }
                default:
                    break;
            }
        }

        PermissionsInfo info = new PermissionsInfo();
        info.title = context.getString(R.string.permission_toolbar_title);
        // tips is the permission_tips format string filled in with the app name.
        info.tips = context.getString(R.string.permission_tips, AppUtils.getAppName());
        info.privacyUrl = privacyUrl;
        info.permissionItems = items;
        return info;
    }

    /**
     * 启动权限设置页面
     *
     * @param context        上下文
     * @param activityClass  必须传入 PermissionSettingsActivity 的子类。
     *                       可重写 onPageResume、onDetailClick 方法
     * @param permissionsInfo 权限列表信息，可为 null，此时使用 createDefaultPermissionsInfo(context, null) 构建默认权限信息
     */
    public static void startPermissionSettings(Context context,
                                               Class<? extends PermissionSettingsActivity> activityClass,
                                               PermissionsInfo permissionsInfo) {
        // The extra is written only when the argument is non-null; otherwise onCreate falls back
        // to the defaults. The key must stay the simple class name that onCreate reads.
        Intent intent = new Intent(context, activityClass);
        if (permissionsInfo != null) {
            intent.putExtra(PermissionsInfo.class.getSimpleName(), permissionsInfo);
        }
        context.startActivity(intent);
    }

    /**
     * 打开应用权限管理页面（默认行为）
     * <p>
     * 该方法可由业务层重写，以实现自定义的权限管理页面打开逻辑。
     *
     * @param view The Item view
     * @param item 点击项对应的权限信息
     */
    public void openAppSettings(View view, PermissionsInfo.PermissionItem item) {
        // Clipboard rows are handled by ClipboardHolder, whose slide listener saves the switch
        // state itself, so nothing is opened for them.
        if (item != null && item.type == PermissionsInfo.PermissionItem.TYPE_CLIPBOARD) {
            return;
        }
        // 默认行为：打开系统应用信息设置页面
        try {
            // Opens this app's details page in system settings, addressed by a package: URI.
            // NEW_TASK lets the start work even when the view's context is not an Activity.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", view.getContext().getPackageName(), null);
            intent.setData(uri);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            // 备用方案：打开系统设置
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // Reached when the details page cannot be started, for example when no activity
            // handles that action; the general settings screen is opened instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * 权限详情链接点击事件（默认行为）
     * 当权限信息中 url 非空时显示详情链接，点击后回调此方法。
     * <p>
     * 该方法可由业务层重写，以实现自定义的详情页逻辑。
     *
     * @param view The Item view
     * @param item 点击项对应的权限信息
     */
    public void onDetailClick(View view, PermissionsInfo.PermissionItem item) {
        // 默认行为无需实现
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        ((TextView) findViewById(R.id.tipsTv)).setText(permissionsInfo.tips);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is both the adapter's context and its click listener, so every holder click
        // ends up in onItemClick.
        Adapter adapter = new Adapter(PermissionSettingsActivity.this);
        adapter.setOnItemClickListener(PermissionSettingsActivity.this);
        recyclerView.setAdapter(adapter);
        // The original padding is captured once, so each insets callback sets an absolute value
        // instead of adding to padding it already changed. For example, a base of 16px and an
        // inset of 48px give 64px; a negative inset is clamped, which gives 16px.
        final int originPaddingBottom = recyclerView.getPaddingBottom();
        SystemBarInsetsUtils.setOnNavigationBarInsetsChangedListener(recyclerView,
                (view, bottomInset, insets) -> SystemBarInsetsUtils.setPaddingBottom(
                        view,originPaddingBottom + Math.max(0, bottomInset)));

        // This is the same list that onCreate extended, so the two fixed rows are shown last.
        adapter.setData(permissionsInfo.permissionItems);
    }

    @Override
    public boolean onCreateCommonAppBar() {
        return true;
    }

    @Override
    public void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);
        // The title comes from permissionsInfo; the default set uses permission_toolbar_title.
        toolbar.setTitle(permissionsInfo.title);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageResume(boolean fromPause) {
        super.onPageResume(fromPause);
        // Refreshes only when fromPause is false and a settings jump was dispatched. The flag is
        // cleared first, so one jump causes at most one full rebind, and each Holder then rereads
        // its granted state.
        if (!fromPause && pendingRefresh) {
            pendingRefresh = false;
            recyclerView.getAdapter()
                        .notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemClick(View view, int position, Object... objects) {
        // The arrow, the clipboard switch and the detail link are told apart by view id, and
        // objects[0] is the bound item that each holder passes.
        if (view.getId() == R.id.arrowTv || view.getId() == R.id.slideButton) {
            openAppSettings(view, (PermissionsInfo.PermissionItem) objects[0]);
            // Set even for clipboard rows, where openAppSettings returns at once, so the list also
            // rebinds after a switch change.
            pendingRefresh = true;
        } else if (view.getId() == R.id.content2Tv) {
            onDetailClick(view, (PermissionsInfo.PermissionItem) objects[0]);
        }
    }

    /**
     * Picks a layout for each row type and passes the adapter's itemClickListener to every holder
     * it creates.
     */
    public static class Adapter extends BaseRecyclerAdapter<PermissionsInfo.PermissionItem> {
        public Adapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            PermissionsInfo.PermissionItem item = getItem(position);
            // A missing item falls back to the normal layout.
            return item != null ? item.type : PermissionsInfo.PermissionItem.TYPE_NORMAL;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == PermissionsInfo.PermissionItem.TYPE_CLIPBOARD) {
                return new ClipboardHolder(R.layout.item_permission_clipboard, parent, itemClickListener);
            }
            return new Holder(R.layout.item_permission_settings, parent, itemClickListener);
        }

        /**
         * Row holding the clipboard read switch. Its state comes from ClipboardUtils, not from the
         * item.
         */
        public static class ClipboardHolder extends BaseRecyclerHolder<PermissionsInfo.PermissionItem> {
            public TextView titleTv;
            public TextView descTv1;
            public TextView descTv2;
            public CommonSlideButton slideButton;
            public PermissionsInfo.PermissionItem item;

            public ClipboardHolder(int itemLayout, @NonNull ViewGroup parent, OnItemClickListener l) {
                super(itemLayout, parent, l);
            }

            @Override
            public void initView() {
                titleTv = findViewById(R.id.tv_clipboard_title);
                descTv1 = findViewById(R.id.tv_clipboard_desc1);
                descTv2 = findViewById(R.id.tv_clipboard_desc2);
                slideButton = findViewById(R.id.slideButton);
            }

            @Override
            public void initListener(OnItemClickListener l) {
                slideButton.setOnSlideListener(new CommonSlideButton.OnSlideListener() {
                    @Override
                    public void onSlide(boolean slidState) {
                        if (l != null) {
                            // isOpen is stored inverted, as the field's comment says: 0 when the
                            // switch is slid on and 1 when it is off. slideButton is passed as the
                            // view so onItemClick matches its id. The read flag is saved only when
                            // a listener exists.
                            item.isOpen = slidState ? 0 : 1;
                            l.onItemClick(slideButton, getLayoutPosition(), item);
                            ClipboardUtils.setReadEnabled(slidState);
                        }
                    }
                });
            }

            @Override
            public void bindData(Context context, int position, PermissionsInfo.PermissionItem item) {
                // Kept so the slide callback, which reads this field when the slide happens,
                // reports the row the recycled holder currently shows.
                this.item = item;
                // Text is overwritten only when non-empty; otherwise the view keeps the text it
                // already has, and the clipboard row added in onCreate sets neither value.
                if (!TextUtils.isEmpty(item.name)) {
                    titleTv.setText(item.name);
                }
                if (!TextUtils.isEmpty(item.desc)) {
                    descTv1.setText(item.desc);
                }
                // The switch always reflects the stored clipboard flag, and the item's isOpen is
                // kept in step with it.
                boolean isOpen = ClipboardUtils.isReadEnabled();
                slideButton.setOpen(isOpen);
                this.item.isOpen = isOpen ? 0 : 1;
            }
        }

        /**
         * Row showing one permission, its description or detail link, and its granted state in
         * arrowTv, which is also the tap target for opening settings.
         */
        public static class Holder extends BaseRecyclerHolder<PermissionsInfo.PermissionItem> {
            public TextView titleTv;
            public TextView desc1Tv;
            public TextView desc2Tv;
            public TextView arrowTv;
            public PermissionsInfo.PermissionItem item;

            public Holder(int itemLayout, @NonNull ViewGroup parent, OnItemClickListener l) {
                super(itemLayout, parent, l);
            }

            @Override
            public void initView() {
                titleTv = findViewById(R.id.titleTv);
                desc1Tv = findViewById(R.id.content1Tv);
                desc2Tv = findViewById(R.id.content2Tv);
                arrowTv = findViewById(R.id.arrowTv);
            }

            @Override
            public void initListener(final OnItemClickListener l) {
                // 跳转应用权限管理页面
                arrowTv.setOnClickListener(view -> dispatchArrowClick(l, view));
                // 点击权限详情Url
                desc2Tv.setOnClickListener(view -> dispatchDetailClick(l, view));
            }

            /**
             * Passes the bound item and current layout position; with no listener the tap does
             * nothing.
             */
            private void dispatchArrowClick(final OnItemClickListener l, View view) {
                if (l != null) {
                    l.onItemClick(view, getLayoutPosition(), item);
                }
            }

            public final void dispatchDetailClick(final OnItemClickListener l, View view) {
                if (l != null) {
                    l.onItemClick(view, getLayoutPosition(), item);
                }
            }

            @Override
            public void bindData(Context context, int position, PermissionsInfo.PermissionItem item) {
                this.item = item;
                titleTv.setText(item.name);

                // The visible texts depend on url, urlText and desc. With no url, only a non-empty
                // desc shows. With a url but no urlText, desc2 reads permission_details with the
                // name, and desc1 shows desc or, if desc is empty, permission_view_details. With
                // both url and urlText, desc2 shows urlText and desc1 shows only a non-empty desc.
                if (TextUtils.isEmpty(item.url)) {
                    desc2Tv.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.desc)) {
                        desc1Tv.setVisibility(View.GONE);
                    } else {
                        desc1Tv.setVisibility(View.VISIBLE);
                        desc1Tv.setText(item.desc);
                    }
                } else {
                    desc2Tv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(item.urlText)) {
                        desc2Tv.setText(context.getString(R.string.permission_details, item.name));
                        desc1Tv.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(item.desc)) {
                            desc1Tv.setText(R.string.permission_view_details);
                        } else {
                            desc1Tv.setText(item.desc);
                        }
                    } else {
                        desc2Tv.setText(item.urlText);
                        if (TextUtils.isEmpty(item.desc)) {
                            desc1Tv.setVisibility(View.GONE);
                        } else {
                            desc1Tv.setVisibility(View.VISIBLE);
                            desc1Tv.setText(item.desc);
                        }
                    }
                }

                // 权限状态
                boolean granted;
                // Notification rows are checked through AppUtils.isNotificationEnabled. Every
                // other row, including the one with an empty permission string, goes through
                // ZPermission.hasPermissions.
                if (TextUtils.equals(item.permission, Manifest.permission.POST_NOTIFICATIONS)) {
                    granted = AppUtils.isNotificationEnabled();
                } else {
                    granted = ZPermission.hasPermissions(context, item.permission);
                }
                // The status text is refreshed on every bind, which is how the rebind in
                // onPageResume updates it.
                arrowTv.setText(context.getString(
                        granted ? R.string.permission_granted : R.string.permission_denied));
            }
        }
    }
}
