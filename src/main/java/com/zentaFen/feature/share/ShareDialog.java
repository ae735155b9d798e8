/*
 * Share dialog that lays out share targets in a grid sized from their count and sizes its window
 * to fit. On creation, initViews reads the title set beforehand, shows or hides the title row,
 * picks rows and columns with computeGridSize, sets the window height through resizeWindow and
 * hands the plugin list to a SharePluginAdapter. A grid item click goes to the registered
 * OnClickListener and then dismisses the dialog; the cancel button cancels it.
 */
package com.zentaFen.feature.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;

import java.util.List;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

    public String title;
    public TextView titleView;
    public RecyclerView shareRecyclerView;
    public SharePluginAdapter pluginAdapter;
    public Button cancelButton;
    public ShareDialog.OnClickListener itemClickListener;
    public Activity activity;
    public List<SharePluginInfo> pluginInfos;

    public ShareDialog(Activity activity, List<SharePluginInfo> pluginInfos) {
        super(activity, true);
        this.activity = activity;
        this.pluginInfos = pluginInfos;
    }

    /**
     * Lets a subclass or caller choose the theme and whether touching outside cancels, as
     * ShareBitmapDialog does.
     */
    public ShareDialog(@NonNull Activity activity, @StyleRes int theme, boolean cancelOnTouchOutside, List<SharePluginInfo> pluginInfos) {
        super(activity, theme, cancelOnTouchOutside);
        this.activity = activity;
        this.pluginInfos = pluginInfos;
    }

    /**
     * Reports the plugin at the clicked position, then dismisses whether or not a listener is
     * registered; position indexes pluginInfos directly, so the adapter must hold that same list.
     */
    private void onItemClick(View view, int position, Object[] args) {
        if (itemClickListener != null)
            itemClickListener.onPluginClick(this, position, pluginInfos.get(position));
        dismiss();
    }

    @Override
    public View createContentView(ViewGroup container) {
        return View.inflate(getContext(), R.layout.dialog_share, null);
    }

    /**
     * 计算分享选项的行数和列数
     *
     * @return {行数, 列数}
     */
    public int[] computeGridSize() {
        // Fewer than three targets sit on a single row, with one column per target.
        int num = pluginInfos.size(), columns;
        if (num < 3) {
            columns = num;
        } else {
            final int gap = 1;
            // Uses four columns when the count divides by four, or when it does not divide by
            // three and a four-wide last row would hold more than one item. For example, 7 gives 4
            // columns and 2 rows, 5 gives 3 columns and 2 rows, and 6 and 9 give 3 columns.
            if ((num % 4 == 0) || (num % 3 != 0 && (num % 4) > gap)) {
                columns = 4;
            } else {
                columns = 3;
            }
        }
        int line = (int) Math.ceil(num * 1.0D / columns);
        return new int[]{line, columns};
    }

    public void initViews() {
        titleView = findViewById(R.id.titleTv);
        shareRecyclerView = findViewById(R.id.rv_share);

        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        boolean hasLayoutChanged = false;
        // True when the title's emptiness differs from the text the title view currently shows,
        // meaning the title row must be switched between shown and hidden.
        if ((TextUtils.isEmpty(title) && !TextUtils.isEmpty(titleView.getText()))
                || (!TextUtils.isEmpty(title) && TextUtils.isEmpty(titleView.getText())))
            hasLayoutChanged = true;
        titleView.setText(title);
        if (hasLayoutChanged) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                if (getWindow() != null)
                    getWindow().getAttributes().height -= SizeUtils.dp2px(50);
            } else {
                titleView.setVisibility(View.VISIBLE);
                if (getWindow() != null)
                    getWindow().getAttributes().height += SizeUtils.dp2px(50);
            }
        }

        // Must run after the title visibility is settled, because resizeWindow reads it to pick
        // the title height.
        int[] iArr = computeGridSize();
        resizeWindow(iArr[0]);
        pluginAdapter = new SharePluginAdapter(activity);
        pluginAdapter.setOnItemClickListener((view, position, args) -> onItemClick(view, position, args));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, iArr[1]);
        shareRecyclerView.setLayoutManager(gridLayoutManager);
        shareRecyclerView.setAdapter(pluginAdapter);
        pluginAdapter.setData(pluginInfos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are only set up here, so setShareTitle and the plugin list must be in place before
        // the dialog is first created.
        initViews();
    }

    public void setItemClickListener(ShareDialog.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ShareDialog setShareTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置Dialog的宽度和高度, 高度不超过屏幕的一半
     *
     * @param row 行数
     */
    public void resizeWindow(int row) {
        Window window = getWindow();
        if (window == null)
            return;
        WindowManager.LayoutParams params = window.getAttributes();
        Point screenSize = ScreenUtils.getScreenSize(activity);
        // The width always matches the screen width reported by ScreenUtils.
        params.width = screenSize.x;
        // Starts from 50 dp without a title and 100 dp with one, adds 100 dp per grid row and one
        // extra pixel; for example, two rows with a title gives dp2px(300) + 1, which is then
        // capped at half the screen height.
        int titleHight = titleView.getVisibility() == View.GONE ? 50 : 100;
        int height = SizeUtils.dp2px(titleHight + row * 100) + 1;
        if (height > screenSize.y / 2) {
            height = screenSize.y / 2;
        }
        params.height = height;
        window.setAttributes(params);

    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener in this class.
        if (R.id.cancel == v.getId()) {
            cancel();
        }
    }

    /**
     * Callback for a chosen target, given the dialog, the item position and its SharePluginInfo.
     */
    public interface OnClickListener {
        void onPluginClick(Dialog dialog, int position, SharePluginInfo info);
    }
}
