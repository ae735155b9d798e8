/*
 * Binds one city cell in a group's grid: flag, name, and a height kept at a width ratio of 80 to
 * 266 that is measured once and shared through the static cachedHeight. bindData applies the
 * cached height or, if none exists yet, posts onWidthMeasured to read the laid-out width; it also
 * picks a 12sp or 13sp name size after checking the wrapped line count just before drawing.
 */
package com.zentaFen.feature.place.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.place.model.bean.Region;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_place_city_child_index)
public class CityHolder extends TalentHolder<Region> {

    public View cityChildView;
    public TextView nameView;
    public ImageView flagView;
    /**
     * Shared by every CityHolder and 0 until some cell reports a positive width; a 532px-wide cell
     * gives 160px.
     */
    public static int cachedHeight;

    public CityHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onInitView() {
        // 隐藏定位横幅
        View openLocation = findView(R.id.openLocation);
        if (openLocation != null) {
            openLocation.setVisibility(View.GONE);
        }

        cityChildView = findView(R.id.cityChild);
        nameView = (TextView) findView(R.id.nameTv);
        flagView = (ImageView) findView(R.id.flagIv);
    }

    @Override
    public void bindData() {
        applyCachedHeight();
        cityChildView.setVisibility(View.VISIBLE);
        flagView.setVisibility(data.easy ? View.VISIBLE : View.GONE);
        // Uses city_cn when hasCityCn() is true, otherwise region_cn.
        nameView.setText(data.hasCityCn() ? data.city_cn : data.region_cn);
        nameView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed before use so it runs once per bind and listeners do not pile up across
                // binds; returning true lets this frame draw.
                nameView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Text that wraps past one line drops to 12sp; the 13sp branch restores the size
                // on a recycled cell that was shrunk before.
                if (nameView.getLineCount() > 1) {
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }
                return true;
            }
        });
    }

    public final void setItemHeight(int height) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Skips the layout request when params are missing or the height already matches.
        if (layoutParams != null && layoutParams.height != height) {
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);
        }
    }

    public final void onWidthMeasured() {
        final int width = itemView.getWidth();
        // A zero width means layout has not happened yet; nothing is cached and the next bind
        // posts another attempt.
        if (width > 0) {
            // The cast truncates, so 500px wide gives 150.37 and then 150.
            final int height = (int) (width * 80f / 266f);
            cachedHeight = height;
            setItemHeight(height);
        }
    }

    public final void applyCachedHeight() {
        if (cachedHeight > 0) {
            setItemHeight(cachedHeight);
        } else {
            itemView.post(() -> onWidthMeasured());
        }
    }

}
