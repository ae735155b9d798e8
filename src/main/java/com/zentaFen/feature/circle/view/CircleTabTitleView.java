/*
 * Pager tab title that, on top of the base color transition, switches its text size between a
 * normal and a selected dp value and can also toggle bold.
 */
package com.zentaFen.feature.circle.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class CircleTabTitleView extends ColorTransitionPagerTitleView {

    /**
     * Both sizes are in dp and default to 14, so the size stays the same until a setter gives them
     * different values.
     */
    private int mNormalTextSize = 14; //dp
    private int mSelectTextSize = 14; //dp

    private boolean mSelectBold;

    public CircleTabTitleView(Context context) {
        super(context);
    }

    public void setSelectBold(boolean selectBold){
        mSelectBold = selectBold;
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        // Setters only take effect at the next selection change; the typeface is reset only when
        // bold switching is enabled.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, mNormalTextSize);
        if (mSelectBold) {
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, mSelectTextSize);
        if (mSelectBold) {
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public void setNormalTextSizeWithDp(int textSize) {
        mNormalTextSize = textSize;
    }

    public void setSelectTextSizeWithDp(int textSize) {
        mSelectTextSize = textSize;
    }


}
