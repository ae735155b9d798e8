/*
 * Routes taps in a TextView to the span under the finger: a touch-down selects the span's text and
 * a touch-up calls its onClick, with regular ClickableSpans tried before ClickableImageSpans.
 * getInstance hands out one shared, lazily created object.
 */
package com.zentaFen.util.ImageSpannUtils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {
	public static ClickableMovementMethod instance;

	public static ClickableMovementMethod getInstance() {
		if (instance == null)
			instance = new ClickableMovementMethod();
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Turns the view-relative touch point into layout coordinates by removing padding and
			// adding scroll, so x=120 with 20 px left padding and scrollX 30 maps to 130.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off,ClickableSpan.class);
			//同时查找自定义的ClickableImageSpan
			ClickableImageSpan imgLinks[] = buffer.getSpans(off, off,ClickableImageSpan.class);
			// If both kinds of span cover the offset, the ClickableSpan wins and the image span is
			// never consulted.
			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(widget);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer,buffer.getSpanStart(links[0]),buffer.getSpanEnd(links[0]));
				}
				return true;
			}
			//若是自定义图片链接，链接不为空则执行子类的方法。
			if (imgLinks.length != 0){
				if(action == MotionEvent.ACTION_UP){
					imgLinks[0].onClick(widget);
				}else if(action == MotionEvent.ACTION_DOWN){
					Selection.setSelection(buffer,buffer.getSpanStart(imgLinks[0]), buffer.getSpanEnd(imgLinks[0]));
				}
				return true;
			}
			// A down or up off any span clears the selection and returns false, as does every
			// other action.
			Selection.removeSelection(buffer);
		}
		return false;

	}
}
