/*
 * Binds one search result. It shows the place name with every keyword match colored, and the
 * vicinity as the address line.
 */
package com.zentaFen.feature.landmark.holder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.LandmarkChooseBaseAdapter;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class LandmarkChooseSearchHolder extends LandmarkChooseBaseAdapter.LandmarkChooseBaseHolder<LandmarkChooseSearchDataItem> {

    public TextView nameView;
    public TextView addressView;

    public LandmarkChooseSearchHolder(@LayoutRes int layout, @NonNull ViewGroup container, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(layout, container, listener);
    }

    @Override
    public void findViews() {
        nameView = (TextView) findViewById(R.id.tv_search_name);
        addressView = (TextView) findViewById(R.id.tv_search_address);
    }

    @Override
    public void bind(Context context, int position, LandmarkChooseSearchDataItem item) {
        if (item == null) {
            return;
        }
        highlightKeyword(nameView, item.getValue(), item.getKeyword());
        addressView.setText(item.getVicinity());
    }

    /**
     * 高亮关键字
     */
    private void highlightKeyword(TextView textView, final String srcValue, final String subValue) {
        if (textView == null) {
            return;
        }

        if (TextUtils.isEmpty(srcValue)) {
            textView.setText("");
            return;
        }

        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(srcValue);
            int start = 0;
            int index;
            // Each search starts just past the previous match, so matches never overlap. For
            // example, "aaa" with keyword "aa" colors only characters 0 and 1. An empty keyword is
            // rejected because indexOf("", start) would return start forever without advancing.
            // Matching is case-sensitive.
            while (!TextUtils.isEmpty(srcValue) && !TextUtils.isEmpty(subValue) && (index = srcValue.indexOf(subValue, start)) != -1) {
                start = index + subValue.length();
                // Applies an opaque ARGB foreground color to the characters from index up to the
                // end of the match.
                builder.setSpan(new ForegroundColorSpan(0xFF476BD7), index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView.setText(builder);
        } catch (Exception e) {
            // On any span error the row falls back to the plain, unhighlighted name.
            e.printStackTrace();
            textView.setText(srcValue);
        }
    }
}
