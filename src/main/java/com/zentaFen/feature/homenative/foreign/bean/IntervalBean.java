/*
 * Spacer item with a height and a color, both held as text.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

public class IntervalBean extends IHomeItem {


    public String height;
    public String color;

    /**
     * Sets only the height, so color stays null.
     */
    public IntervalBean(String height) {
        this.height = height;
    }

    /**
     * Leaves both height and color null.
     */
    public IntervalBean() {
    }
}
