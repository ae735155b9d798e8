/*
 * Declares an ImageSpan that subclasses must give a click handler; ClickableMovementMethod looks
 * up these spans under a touch and calls onClick.
 */
package com.zentaFen.util.ImageSpannUtils;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public abstract class ClickableImageSpan extends ImageSpan {
	public ClickableImageSpan(Drawable d) {
		super(d);
	}
	public ClickableImageSpan(Drawable d, int verticalAlignment) {
		super(d,verticalAlignment);
	}
	public abstract void onClick(View widget);
}
