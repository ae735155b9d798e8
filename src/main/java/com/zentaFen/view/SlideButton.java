/*
 * Subclass of CommonSlideButton whose three constructors pass their arguments straight to the
 * matching superclass constructors, adding nothing else.
 */
package com.zentaFen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calneno.common.view.CommonSlideButton;

public class SlideButton extends CommonSlideButton {
    public SlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideButton(Context context) {
        super(context);
    }
}
