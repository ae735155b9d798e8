/*
 * Turns an email field into a domain picker: each filtering pass chooses a list of "@domain"
 * suffixes, rebuilds the adapter with it and runs the standard filter with "@". Rows show the
 * typed local part joined to a suffix, and choosing one keeps the text before "@" and appends the
 * suffix. EmailSuffixMatcher does the domain matching, and setEmailSufixs can replace both suffix
 * lists.
 */
package com.zentaFen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.zentaFen.R;

public class EmailAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * Shown when the text has no "@" or nothing after it; it holds a copy, so changing it leaves
     * the matcher's constants alone.
     */
    public String[] suffixes = EmailSuffixMatcher.getCommonSuffixes();

    public String[] allSuffixes = EmailSuffixMatcher.getAllSuffixes();

    public EmailAutoCompleteAdapter adapter;

    public final Context context;

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize() {
        updateAdapter(suffixes);
        // 设置输入框含有一个字符时就开始自动提示
        setThreshold(1);
        setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_white_pop));
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Refilters on regaining focus so a field that already holds text can offer
                // suggestions again; empty text is skipped.
                if (hasFocus) {
                    String etInput = getText().toString();
                    if (!"".equals(etInput))
                        performFiltering(etInput, 0);
                }
            }
        });
    }

    public final void updateAdapter(String[] suffixes) {
        adapter = new EmailAutoCompleteAdapter(context, R.layout.register_auto_complete_item, suffixes);
        setAdapter(adapter);
    }

    @Override
    public boolean enoughToFilter() {
        // Filtering while typing starts only once an "@" is present, whatever the threshold says.
        return getText().toString().contains("@");
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        String etInput = text.toString();
        if (etInput.indexOf("@") == -1) {
            // 没有@号
            if (etInput.matches("^[a-zA-Z0-9_]+$")) { //有内容才会提示
                updateAdapter(suffixes);
                //  直接提示
                super.performFiltering("@", keyCode);
            } else {
                // 不显示提示
                this.dismissDropDown();
            }
        } else {
            // For "tom@ya" this yields "@yahoo.com.tw" and "@yahoo.com.hk"; for "tom@" it yields
            // the normalized common list.
            String[] emailSuffixs = EmailSuffixMatcher.filterSuffixes(etInput, suffixes, allSuffixes);
            if (emailSuffixs.length == 0) {
                this.dismissDropDown();
                return;
            }
            updateAdapter(emailSuffixs);
            // "@" is a prefix of every normalized suffix, so the adapter's own filter keeps the
            // whole new list.
            super.performFiltering("@", keyCode);
        }
    }

    @Override
    public void replaceText(CharSequence text) {
        String etInput = this.getText().toString();
        int index = etInput.indexOf("@");
        if (index != -1) {
            etInput = etInput.substring(0, index);
        }
        super.replaceText(etInput + text);
    }


    public class EmailAutoCompleteAdapter extends ArrayAdapter<String> {

        public EmailAutoCompleteAdapter(Context context, int layoutResourceId, String[] emailSufixs) {
            super(context, layoutResourceId, emailSufixs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.register_auto_complete_item, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.tv);
            String etInput = EmailAutoCompleteTextView.this.getText().toString();
            int index = etInput.indexOf("@");
            if (index != -1) {
                etInput = etInput.substring(0, index);
            }
            // The label is built from the field's current text, so rows follow what is being
            // typed.
            tv.setText(String.format("%s%s", etInput, getItem(position)));
            return view;
        }
    }


    public void setEmailSufixs(String[] emailSufixs) {
        emailSufixs = EmailSuffixMatcher.normalizeSuffixes(emailSufixs);
        suffixes = emailSufixs;
        // Both lists become the same normalized array, so an empty domain shows the whole custom
        // list and matching searches that same list.
        allSuffixes = emailSufixs;
        updateAdapter(suffixes);
    }

}
