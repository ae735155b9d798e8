/*
 * EditText for phone numbers. When the app language is Simplified Chinese, it rewrites the text on
 * each change into 3-4-4 groups separated by spaces; getPhone returns the number with those spaces
 * removed.
 */
package com.zentaFen.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.zentaFen.feature.language.LanguageUtils;

public class PhoneEditText extends AppCompatEditText  {

    public final char separator = ' ';  // 空格分隔符

    public PhoneEditText(Context context) {
        super(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns an empty string for null or blank text; otherwise it trims the text and strips every
     * separator, so "138 1234 5678" becomes "13812345678".
     */
    public String getPhone(){
            if(getText() == null)
                return "";
            String trim = getText().toString().trim();
            if(TextUtils.isEmpty(trim))
                return "";
            return trim.replace(String.valueOf(separator), "");
    }

    /**
     * 按 3-4-4 的格式用空格分隔手机号
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (!TextUtils.isEmpty(charSequence)) {
            if (LanguageUtils.isSimplifiedChinese()) {// 只有中文才分割手机号,其他默认不分割
                StringBuilder stringBuilder = new StringBuilder();
                // Existing spaces are skipped and then re-inserted, so the result does not depend
                // on where the user typed them.
                for (int i = 0; i < charSequence.length(); i++) {
                    if (charSequence.charAt(i) == separator) {
                        continue;
                    }
                    stringBuilder.append(charSequence.charAt(i));
                    //长度为4或者9时，在最后一个字符前插入空格
                    if ((stringBuilder.length() == 4 || stringBuilder.length() == 9)
                            && stringBuilder.charAt(stringBuilder.length() - 1) != separator) {
                        // Inserting before the last character at builder lengths 4 and 9 gives the
                        // 3-4-4 grouping: "1381" becomes "138 1", and "138 12345" becomes "138
                        // 1234 5"; the inserted space counts toward the length checks.
                        stringBuilder.insert(stringBuilder.length() - 1, separator);
                    }
                }
                //对处理后的结果进行显示
                if (!TextUtils.equals(stringBuilder, charSequence)) {// 格式化结果与原文不同时重新设置文本
                    // setText calls onTextChanged again; the rebuilt text then equals the input,
                    // so the recursion stops after one extra pass.
                    setText(stringBuilder);
                    //把光标移到输入框末尾
                    setSelection(length());
                } else {
                    //末尾是空格时删除该空格
                    int iSelectIndex = stringBuilder.length() - 1;// 最后一个字符的index
                    if (separator == stringBuilder.charAt(iSelectIndex)) {
                        stringBuilder.deleteCharAt(iSelectIndex);
                        setText(stringBuilder);
                        //把光标移到输入框末尾
                        setSelection(length());
                    }
                }
            }
        }
    }

}
