/*
 * An EditText that reports each selection change with both the previous and the new range. It also
 * sends context-menu actions and text committed by the input method to one listener.
 * onSelectionChanged stores the range in selectionStart and selectionEnd so the next call can pass
 * them as the old values. onCreateInputConnection wraps the framework connection in
 * MyInputConnection. Its commitText notifies the listener with id 0, isCommit true and the
 * committed text before passing the text on.
 */
package com.zentaFen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * 支持选择、包含文本改变监听的 EditText
 */
public class XEditText extends AppCompatEditText {
    /**
     * Last selection seen; both are 0 until the first onSelectionChanged.
     */
    public int selectionStart;
    public int selectionEnd;

    public OnSelectionChangedListener selectionListener;
    public OnTextContextMenuListener contextMenuListener;

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    public InputConnection onCreateInputConnection(@NonNull EditorInfo outAttrs) {
        // A new wrapper per call; it reads contextMenuListener at commit time, so a listener set
        // later is still notified.
        return new MyInputConnection(super.onCreateInputConnection(outAttrs), false, this);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        int oldSelectionStart = this.selectionStart;
        int oldSelectionEnd = this.selectionEnd;
        this.selectionStart = selStart;
        this.selectionEnd = selEnd;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged2(this, oldSelectionStart, oldSelectionEnd, selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The listener gets isCommit false and empty text; returning true consumes the item and
        // skips the default handling.
        if (contextMenuListener == null || !contextMenuListener.onContextMenuItem(this, id, false, "")) {
            return super.onTextContextMenuItem(id);
        }
        return true;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    public void setOnTextContextMenuListener(OnTextContextMenuListener listener) {
        this.contextMenuListener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged2(XEditText view, int oldSelectionStart, int oldSelectionEnd, int selectionStart, int selectionEnd);
    }

    public interface OnTextContextMenuListener {
        boolean onContextMenuItem(XEditText view, int id, boolean isCommit, CharSequence committedText);
    }

    public static class MyInputConnection extends InputConnectionWrapper implements InputConnection {
        public final XEditText editText;

        public MyInputConnection(InputConnection target, boolean mutable, @NonNull XEditText editText) {
            super(target, mutable);
            this.editText = editText;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            OnTextContextMenuListener listener = editText.contextMenuListener;
            if (listener != null) {
                // The return value is ignored, so the listener cannot block the commit; it sees
                // the text before it is inserted.
                listener.onContextMenuItem(editText, 0, true, text);
            }
            return super.commitText(text, newCursorPosition);
        }
    }
}
