/*
 * Builds a row of single-character XEditText boxes for entering a code, sized and styled from XML
 * attributes, and acts as the shared listener for every box. Each box's id is its index; focus
 * changes record that index in focusIndex, which typing, backspace and focus moves work from.
 * Typing a character moves focus on, backspace clears and steps back, and a pasted string of
 * exactly count characters fills every box. After each change notifyInput hands the listener each
 * box's Editable and, when all boxes are filled, their joined text.
 */
package com.zentaFen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.DateUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public class CaptchaLayout extends LinearLayout
        implements TextWatcher, View.OnKeyListener, View.OnFocusChangeListener,
        XEditText.OnSelectionChangedListener, XEditText.OnTextContextMenuListener {

    public static final int TYPE_NUMBER = 0;
    public static final int TYPE_NUMBER_PASSWORD = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_TEXT_PASSWORD = 3;

    @IntDef({TYPE_NUMBER, TYPE_NUMBER_PASSWORD, TYPE_TEXT, TYPE_TEXT_PASSWORD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InputType {
    }

    public final Context context;
    public final int itemWidth;
    public final int itemHeight;
    public final int textColor;
    public final int cursorRes;
    public final int itemBackgroundRes;
    public final float textSize;
    @InputType
    public final int inputType;
    /**
     * Number of boxes; a missing or non-positive attribute gives 4.
     */
    public int count;
    public int focusIndex;
    /**
     * Time of the last backspace, accepted or dropped, used for the 100 ms debounce.
     */
    public long lastDeleteTime;
    public Editable[] texts;
    public OnInputListener inputListener;

    public CaptchaLayout(Context context) {
        this(context, null);
    }

    public CaptchaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("PrivateApi")
    public CaptchaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CaptchaLayout);
        count = typedArray.getInteger(R.styleable.CaptchaLayout_captchaCount, 4);
        if (count <= 0) count = 4;
        itemWidth = typedArray.getDimensionPixelSize(R.styleable.CaptchaLayout_captchaWidth, dpToPx(context, 64));
        itemHeight = typedArray.getDimensionPixelSize(R.styleable.CaptchaLayout_captchaHeight, dpToPx(context, 80));
        itemBackgroundRes = typedArray.getResourceId(R.styleable.CaptchaLayout_captchaBackground,
                R.drawable.selector_bg_input_captcha);
        inputType = typedArray.getInt(R.styleable.CaptchaLayout_captchaInputType, TYPE_NUMBER);
        textColor = typedArray.getColor(R.styleable.CaptchaLayout_captchaTextColor, Color.BLACK);
        // Text size defaults to half the box height in pixels; setupChildView applies it as a
        // pixel size.
        textSize = typedArray.getDimensionPixelSize(R.styleable.CaptchaLayout_captchaTextSize,
                itemHeight / 2);
        cursorRes = typedArray.getResourceId(R.styleable.CaptchaLayout_captchaTextCursor, R.drawable.input_cursor);
        typedArray.recycle();
        initChildViews();
    }


    public interface OnInputListener {

        /**
         * 每次变化
         */
        void onInputChanged(Editable[] editables, boolean isFullInput);

        /**
         * 所有输入已经完成
         *
         * @param result 输入的内容
         */
        void onInputComplete(String result);
    }

    @Override
    public void onSelectionChanged2(XEditText view, int selStart, int selEnd, int oldSelStart, int oldSelEnd) {
        // Only when the previous selection was at 0,0, as when a box is first entered, is the
        // cursor pushed to the end of any existing text; errors from setSelection are ignored.
        if (oldSelStart == 0 && oldSelEnd == 0) {
            int textLen = view.getText().length();
            if (textLen > 0) {
                try {
                    view.setSelection(textLen);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any child other than XEditText is dropped without notice, so children declared in a
        // layout file never appear; only the boxes from initChildViews are added.
        if (child instanceof XEditText) {
            super.addView(child, index, params);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher is shared by all boxes, so the box is found through focusIndex rather than
        // from s; its selected state marks whether it holds text.
        XEditText editText = (XEditText) getChildAt(focusIndex);
        editText.setSelected(editText.getText().length() > 0);
        // A deletion leaves focus where it is; only an entered character advances.
        if (s.length() > 0) {
            focusNext();
        }
        notifyInput();
    }

    @Override
    public boolean onContextMenuItem(XEditText editText, int id, boolean fromActionMode, CharSequence content) {
        // From the action mode the given content is tried directly, and handlePastedText's result
        // is returned as is.
        if (fromActionMode) {
            return handlePastedText(content);
        }
        // For a paste menu item the clipboard is read here and true is returned whether or not the
        // text fit; text that does not fit only refocuses the box.
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            CharSequence pasteText = ClipboardUtils.getText();
            if (!handlePastedText(pasteText)) {
                editText.requestFocusFromTouch();
            }
            return true;
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the boxes change; the layout's own enabled flag is not touched.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    public final void handleBackspace() {
        long now = DateUtils.currentTimeMillis();
        // onKey passes only down events, but key repeats or duplicate deliveries can arrive close together.
        // A call within 100 ms of the previous one is dropped, though it still moves the
        // timestamp.
        if (now - lastDeleteTime <= 100) {
            lastDeleteTime = now;
            return;
        }
        // Walks back from focusIndex to find the box that actually holds focus; the first match is
        // handled and the loop ends.
        for (int i = focusIndex; i >= 0; i--) {
            XEditText editText = (XEditText) getChildAt(i);
            if (editText.hasFocus()) {
                //聚焦的输入框有内容则清空，否则清空前一个输入框
                if (editText.getText().length() > 0) {
                    editText.setText("");
                    editText.setSelected(false);
                } else {
                    if (i - 1 >= 0) {
                        XEditText preEditText = (XEditText) getChildAt(i - 1);
                        if (preEditText.getText().length() > 0) {
                            preEditText.setText("");
                            preEditText.setSelected(false);
                        }
                    }
                }
                //向前查找最后一个有内容的输入框，找不到时从第一个开始
                int index = 0;
                for (int j = i - 1; j >= 0; j--) {
                    XEditText e2 = (XEditText) getChildAt(j);
                    int textLen = e2.getText().length();
                    if (textLen <= 0) {
                        continue;
                    }
                    index = j;
                    break;
                }
                XEditText e3 = (XEditText) getChildAt(index);
                int textLen2 = e3.getText().length();
                if (textLen2 > 0) {
                    //聚焦到有内容输入框的下一个
                    index = index + 1;
                    getChildAt(index).requestFocus();
                } else {
                    Object child = getChildAt(index);
                    ((View) child).requestFocus();
                }
                break;
            }
        }
        lastDeleteTime = now;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBackspace();
        }
        // Returning false lets the key event continue to the box's own handling.
        return false;
    }

    /**
     * 通知输入改变
     */
    public final void notifyInput() {
        boolean isFullInput = true;
        // isFullInput becomes false at the first empty box; later boxes are still copied into
        // texts.
        for (int i = 0; i < count; i++) {
            XEditText editText = (XEditText) getChildAt(i);
            if (isFullInput) {
                if (editText.length() == 0) {
                    isFullInput = false;
                }
            }
            Editable text = editText.getText();
            texts[i] = text;
        }
        if (inputListener != null) {
            inputListener.onInputChanged(texts, isFullInput);
            //全部输入完成时回调完整内容
            if (isFullInput) {
                // Joins the boxes in order, so with the one-character filter the result has
                // exactly count characters.
                StringBuilder builder = new StringBuilder();
                for (Editable editable : texts) {
                    builder.append(editable);
                }
                inputListener.onInputComplete(builder.toString());
            }
        }
    }

    public void setOnInputListener(OnInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void clearInput() {
        // Each cleared box fires afterTextChanged and so notifyInput; boxes already empty are
        // skipped, and focus returns to the first box afterwards.
        for (int i = count - 1; i >= 0; i--) {
            XEditText editText = (XEditText) getChildAt(i);
            if (editText.getText().length() > 0) {
                editText.setText("");
                editText.setSelected(false);
            }
        }
        getChildAt(0).requestFocus();
    }

    public final int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, and adding
        // 0.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }

    //初始化EditText
    public final void initChildViews() {
        // Box ids equal their index, which onFocusChange copies into focusIndex; texts is sized
        // only after all boxes exist.
        for (int i = 0; i < count; i++) {
            XEditText editText = new XEditText(context);
            setupChildView(editText, i);
            addView(editText);
            if (i == 0) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }
        texts = new Editable[count];
    }

    public final void setupChildView(XEditText editText, int i) {
        LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams.gravity = Gravity.CENTER;
        editText.setLayoutParams(layoutParams);
        editText.setGravity(Gravity.CENTER);
        editText.setId(i);
        editText.setCursorVisible(true);
        editText.setMaxEms(1);
        editText.setTextColor(textColor);
        // The second call, in pixels, overrides this one, so textSize acts as a pixel value.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        //兼容大模式和不兼容大模式
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setMaxLines(1);
        // A length filter of 1 keeps each box to a single character, which fillText and the pasted
        // length check depend on.
        InputFilter[] filters = {new InputFilter.LengthFilter(1)};
        editText.setFilters(filters);
        editText.setBackgroundResource(itemBackgroundRes);
        switch (inputType) {
            case TYPE_NUMBER:
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case TYPE_NUMBER_PASSWORD:
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                        | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case TYPE_TEXT:
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                break;
            case TYPE_TEXT_PASSWORD:
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                        | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                editText.setInputType(android.text.InputType.TYPE_NULL);
                break;
        }
        editText.setPadding(0, 0, 0, 0);
        try {
            // Sets the cursor drawable through TextView's private field by reflection; if the
            // field cannot be reached, the default cursor stays and the error is only printed.
            @SuppressLint("SoonBlockedPrivateApi") Field mCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(editText, cursorRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All five listeners are this layout, so every box feeds the same handlers.
        editText.addTextChangedListener(this);
        editText.setOnKeyListener(this);
        editText.setOnSelectionChangedListener(this);
        editText.setOnFocusChangeListener(this);
        editText.setOnTextContextMenuListener(this);
    }

    public final void focusNext() {
        boolean isFocusChange = false;
        for (int i = focusIndex; i < count; i++) {
            XEditText preEditText = (XEditText) getChildAt(i);
            // isFocusChange stops the scan after one move; without it the newly focused next box
            // would match on the following pass and focus would run to the end. The last box keeps
            // its focus.
            if (!isFocusChange && preEditText.hasFocus() && i + 1 < count) {
                XEditText editText = (XEditText) getChildAt(i + 1);
                editText.requestFocus();
                isFocusChange = true;
            }
        }
    }

    /*
     * 填充粘贴的内容
     */
    public final void fillText(@NonNull String data) {
        // Clearing the last box first keeps notifyInput from reporting full input while earlier
        // boxes are rewritten; full input, and onInputComplete, come only once the last character
        // is set.
        int last = count - 1;
        ((XEditText) getChildAt(last)).setText("");
        for (int i = 0; i < count; i++) {
            XEditText e = (XEditText) getChildAt(i);
            e.setText(String.valueOf(data.charAt(i)));
            e.setSelected(true);
        }
        getChildAt(last).requestFocus();
    }

    /**
     * * 处理粘贴的内容
     */
    public final boolean handlePastedText(CharSequence content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Whitespace is stripped before the length check, so " 12 34 " fills four boxes as 1234,
        // while for number types "12a4" is refused by the digit check.
        String data = content.toString().replaceAll("\\s+", "");
        if (data.length() != count) {
            return false;
        }
        boolean isNum =
                this.inputType == CaptchaLayout.TYPE_NUMBER || this.inputType == CaptchaLayout.TYPE_NUMBER_PASSWORD;
        if (isNum && !data.matches("^\\d+$")) {
            return false;
        }
        fillText(data);
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Losing focus does not change focusIndex; only a gain records the box's index.
            focusIndex = v.getId();
        }
    }

}
