/*
 * Renders one photo menu entry: its name, a done marker shown only when the entry has a bitmap
 * path, and selection styling driven by currentSelect through bold text, selected state and a
 * translucent highlight background.
 */
package com.zentaFen.feature.orderphoto.v2;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.CameraMenu;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 拍照菜单项ViewHolder
 */
@HolderRes(R.layout.item_camera_menu)
public class CameraMenuHolder extends TalentSupportHolder<CameraMenu> {

    // ==================== 常量 ====================

    /** 高亮背景色（半透明蓝色） */
    public static final int highlightColor = Color.parseColor("#1A2871F7");

    // ==================== 视图引用 ====================

    public TextView descText;

    public View doneLayout;

    // ==================== 构造方法 ====================

    public CameraMenuHolder(View itemView) {
        super(itemView);
    }

    // ==================== 生命周期方法 ====================

    @Override
    public void injectViews() {
        descText = (TextView) findView(R.id.tv_pic_desc);
        doneLayout = findView(R.id.ll_done);
    }

    /**
     * TextUtils.isEmpty treats both a null and an empty bitmapPath as not done, so the marker is
     * hidden in either case.
     */
    @Override
    public void render() {
        // 显示描述文字
        descText.setText(data.name);

        // 显示/隐藏已完成标记
        doneLayout.setVisibility(TextUtils.isEmpty(data.bitmapPath) ? View.GONE : View.VISIBLE);

        // 设置高亮状态
        descText.setTextColor(Color.parseColor("#333333"));
        // Color and size are fixed but reapplied on every bind along with each selection flag, so
        // a recycled row never keeps the bold text or highlight of the item it showed before.
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        descText.getPaint().setFakeBoldText(data.currentSelect);
        descText.setSelected(data.currentSelect);
        itemView.setSelected(data.currentSelect);
        itemView.setBackgroundColor(data.currentSelect ? highlightColor : Color.TRANSPARENT);
    }
}
