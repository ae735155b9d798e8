/*
 * Shows a dialog listing customer-service hot lines, with a cancel button and a button that copies
 * the user action id. At most one dialog is tracked, in a static field. create dismisses the
 * previous dialog and stores the new one, and the dismiss listener clears the field. setHotLines
 * supplies the list before show, because onCreate hands it to the adapter; after that,
 * refreshHotLines replaces it, but only on a showing dialog. dismissCurrent closes the tracked
 * dialog if it is on screen.
 */
package com.zentaFen.feature.customservice.support.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.customservice.repository.bean.CSHotLine;
import com.zentaFen.feature.customservice.support.holder.CSPhoneCallHolder;
import com.zentaFen.feature.customservice.support.holder.CSPhoneOnlineHolder;
import com.zentaFen.util.AppUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.List;

/**
 * 电话拨号
 * <p>
 */
public class CSPhoneCallDialog extends Dialog {

    /**
     * Holds the dialog from the latest create call; create, refreshHotLines, dismissCurrent and
     * onDismissed all work through it.
     */
    private static CSPhoneCallDialog instance;
    /**
     * Read in onCreate, which runs on the first show, so it must be set before then; later changes
     * need refreshHotLines.
     */
    private List<CSHotLine> hotLines;

    private CSPhoneCallDialog(@NonNull Context context) {
        super(context, R.style.ZDialog_Transparent);
        //设置点击屏幕Dialog消失
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * 关闭当前显示的对话框
     */
    public static void dismissCurrent() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    /**
     * 取消
     */
    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * 拷贝用户行为ID
     */
    private void copyUserActionId(View view) {
        try {
            // Any exception, such as a null account, reaches the catch and shows the failure
            // toast; if no clipboard service comes back, no toast shows at all.
            String clipboardData = ZZCApplication.getInstance().getAccount().getUserActionId();
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipData clipData = ClipData.newPlainText(null, clipboardData);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showShort("拷贝成功~");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("拷贝失败~");
        }
    }


    /**
     * 销毁回调
     */
    private static void onDismissed(DialogInterface dialog) {
        // The identity check stops a dismiss callback from an earlier dialog from clearing the
        // reference when it arrives after create has stored a newer one.
        if (instance == dialog) {
            instance = null;
        }
    }

    /**
     * 必须先调用这个方法创建新的对话框
     */
    public static CSPhoneCallDialog create(@NonNull Context context) {
        if (instance != null) {
            // Closes the previous dialog first, so only the newest one stays tracked and visible.
            instance.dismiss();
        }
        instance = new CSPhoneCallDialog(context);
        return instance;
    }

    /**
     * new 之后再刷新数据
     * return {@code true} 刷新成功，{@code false} 刷新失败
     */
    public static boolean refreshHotLines(List<CSHotLine> hotLines) {
        // A dialog that was created but not yet shown counts as a failure here, and its hotLines
        // stay as they were; setHotLines covers that case.
        if (instance == null || !instance.isShowing()) {
            return false;
        }
        try {
            instance.hotLines = hotLines;
            ((TalentSupportAdapter) ((RecyclerView) instance.findViewById(R.id.listRv)).getAdapter()).s(hotLines);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setHotLines(List<CSHotLine> hotLines) {
        this.hotLines = hotLines;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customservice_call);//设置布局
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = SizeUtils.b(327.0F);

        RecyclerView listView = findViewById(R.id.listRv);
        ImageView cancelView = findViewById(R.id.cancelIv);
        TextView codeTv = findViewById(R.id.codeTv);
        AppUtils.d0(codeTv);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        // CSPhoneOnlineHolder binds CSOnlineWrapper items and CSPhoneCallHolder binds CSHotLine
        // items, and both classes are passed to this one adapter.
        adapter.n(CSPhoneOnlineHolder.class);
        adapter.n(CSPhoneCallHolder.class);
        listView.setAdapter(adapter);
        //必须，否则列表不会显示数据
        adapter.s(this.hotLines);

        //取消
        cancelView.setOnClickListener(this::onCancelClicked);
        findViewById(R.id.copyTv).setOnClickListener(this::copyUserActionId);
        //销毁回调
        setOnDismissListener(CSPhoneCallDialog::onDismissed);
    }
}
