/*
 * Builds a full-screen dialog that ignores back presses and outside touches, from a title, a
 * description and a list of PermissionBean rows, inflating one item view per bean into a vertical
 * container. Clicks on the close icon and on each row only go to a PermissionItemClick listener;
 * the dialog itself never dismisses or changes a row on click. updateCheckState later re-marks
 * rows by position and then shows the dialog, so one instance can be shown again.
 */
package com.calneno.shortvideo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限配置项弹框
 */
public class PermissionDialog extends Dialog {
    public List<PermissionBean> permissionList;

    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView descView;
    public ImageView closeView;

    /**
     * setContentView must come before initContent, which finds its views in this layout.
     */
    public PermissionDialog(Context context, List<PermissionBean> beans, String title, String desc) {
        super(context, R.style.FullScreenDialog);
        setContentView(R.layout.view_permission);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The field has no initializer, so this branch always runs here; a null beans list would
        // make addAll throw.
        if (permissionList == null) {
            permissionList = new ArrayList<>();
        }
        permissionList.addAll(beans);
        initContent(title, desc);
    }

    /**
     * Row and close listeners read itemClickListener at click time, so a listener set after
     * construction still gets clicks, and while it is null, clicks do nothing.
     */
    public final void initContent(String title, String desc) {
        rootLayout = findViewById(R.id.ll_permission_root_layout);
        titleView = findViewById(R.id.tv_permission_title);
        descView = findViewById(R.id.tv_permission_desc);
        closeView = findViewById(R.id.iv_permission_close);

        titleView.setText(title);
        descView.setText(desc);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onCloseClick();
                }
            }
        });
        for (PermissionBean bean : permissionList) {
            View target = LayoutInflater.from(getContext()).inflate(R.layout.item_permission, null);
            ImageView checkedView = target.findViewById(R.id.iv_item_permission_checked);
            // Every row, the first included, is 80dp tall with a 10dp gap above it.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(80.0F));
            lp.topMargin = DensityUtil.dpToPx(10.0F);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, checkedView, bean);
                    }
                }
            });

            TextView titleView = target.findViewById(R.id.tv_item_permission_desc);
            titleView.setText(bean.title);
            checkedView.setVisibility(bean.checked ? View.VISIBLE : View.GONE);
            target.setSelected(bean.checked);
            // updateCheckState finds rows by this tag, so with duplicate tags only the first
            // matching row is updated.
            target.setTag(bean.tag);
            rootLayout.addView(target, lp);

        }
    }

    public PermissionItemClick itemClickListener;

    public void setItemClickListener(PermissionItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface PermissionItemClick {
        void onItemClick(View bgView, ImageView checkedView, PermissionBean permissionBean);
        void onCloseClick();
    }

    public static class PermissionBean {
        public boolean checked;
        public String title;
        public String tag;

        public PermissionBean(String title, String tag, boolean checked) {
            this.title = title;
            this.tag = tag;
            this.checked = checked;
        }
    }

    /**
     * Maps checks[i] to the i-th bean's row and changes only the views; bean.checked keeps its
     * value. With three beans, updateCheckState(true, false) ticks row 0, clears row 1 and leaves
     * row 2 as it was; values beyond the list size are ignored.
     */
    public void updateCheckState(boolean... checks) {
        if (rootLayout != null) {
            for (int i = 0; i < checks.length; i++) {
                boolean check = checks[i];
                if (i < permissionList.size()) {
                    PermissionBean bean = permissionList.get(i);
                    View target = rootLayout.findViewWithTag(bean.tag);
                    if (target != null) {
                        target.setSelected(check);
                        View checkedView = target.findViewById(R.id.iv_item_permission_checked);
                        checkedView.setVisibility(check ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
        // Runs even if nothing was updated, so calling with no arguments just shows the dialog.
        show();
    }
}
