/*
 * Renders one search result row whose title has every matched keyword coloured, and opens the
 * result's url when the row is tapped. render passes the bound item's title and its keyword list
 * to highlightKeywords. That method walks the text once and gives each keyword hit its own colour
 * span. highlightKeyword is a single-keyword variant that colours each non-overlapping occurrence.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSSearchItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

import java.util.List;

@HolderRes(R.layout.item_customservice_search)
public class CSSearchItemHolder extends TalentHolder<CSSearchItem> {

    public TextView textView;

    public CSSearchItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        textView = findView(R.id.textTv);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // data is read when the click happens, so this listener, set once, always opens
                // the url of the item bound at that moment.
                AppUrlUtils.openUrlIfValid(view.getContext(), data.url, false);
            }
        });
    }

    @Override
    public void render() {
        // String.valueOf gives the span builder a string even when the title is not already one.
        highlightKeywords(textView, String.valueOf(data.title), data._keyword);
    }

    /**
     * 高亮显示相关信息
     */
    public void highlightKeyword(TextView tv, String text, String keyword) {
        // Occurrences are found left to right without overlap: for text "aaaa" and keyword "aa",
        // spans cover 0–2 and 2–4, and the search resumes at each span's end.
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        boolean isEmptyContent = TextUtils.isEmpty(text)
                || TextUtils.isEmpty(keyword);
        if (!isEmptyContent) {
            int index = 0;
            while (index != -1) {
                index = text.indexOf(keyword, index);
                if (index == -1) {
                    break;
                }
                int len = keyword.length();
                int end = index + len;
                style.setSpan(new ForegroundColorSpan(0xff4e7cdd), index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                index = end;
            }
        }
        tv.setText(style);
    }

    public void highlightKeywords(TextView tv, String text, List<String> keywords) {
        // At each position the first keyword in list order that starts exactly there is coloured,
        // and the scan jumps past it. For "abcab" with ["ab","c"], "ab" colours 0–2, then "c"
        // colours 2–3, then "ab" colours 3–5. Positions with no hit advance by one.
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(text) && keywords != null && !keywords.isEmpty()) {
            int index = 0;

            while (index < text.length()) {
                int next = index;
                for (String keyword : keywords) {
                    int start = text.indexOf(keyword, index);
                    // indexOf from index may find a later hit, but only a match starting exactly
                    // at index counts, so later hits wait until the scan reaches them.
                    if (start == -1 || start != index) {
                        continue;
                    }
                    next = start + keyword.length();
                    style.setSpan(new ForegroundColorSpan(0xff4e7cdd), start, next, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
                // step past the current character when no keyword moved the position
                if (next == index) {
                    index = next + 1;
                } else {
                    index = next;
                }
            }
        }
        tv.setText(style);
    }
}
