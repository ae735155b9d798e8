/*
 * RecyclerView holder base for ad items, holding the item's ratio, a clickable flag fixed at
 * construction and a visible flag. bindAd, onShow, onHide and onClose do nothing here; subclasses
 * override them.
 */
package com.zentaFen.feature.home.ad;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AdBaseViewHolder extends RecyclerView.ViewHolder {
    public final boolean clickable;
    public double ratio;
    /**
     * Only changed through setVisible; the lifecycle callbacks here leave it alone.
     */
    public boolean visible;

    public AdBaseViewHolder(@NonNull View itemView, double ratio, boolean clickable) {
        super(itemView);
        this.ratio = ratio;
        this.clickable = clickable;
    }

    public double getRatio() {
        return ratio;
    }

    /**
     * 广告item是否可点击
     */
    public boolean isClickable() {
        return clickable;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 子类重写这个函数，绑定广告数据
     */
    public void bindAd(AdBean bean, AdBean.Resource resource) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onClose() {
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
