/*
 * A tip entry that adds title, badge, link and UI type to one text run, and can merge several
 * AssistantText runs into one styled string. getRichText builds that string from richTexts once,
 * keeps it in spannedText and returns the kept value on later calls. Because spannedText is
 * transient, the kept string is not written by Java serialization and is rebuilt after reading.
 */
package com.zentaFen.feature.home.bean;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SpanUtils;

import java.util.List;

public class AssistantTip extends AssistantText {
    public String title;
    public String badge;
    public String link;
    public String uiType;

    public String businessType;
    public transient SpannableStringBuilder spannedText;//缓存结果
    public List<AssistantText> richTexts;//如果单一text，则该值为null

    /**
     * 可能有多种颜色的文本 获取生成的SpannableString
     *
     * @return 带样式的文字
     */
    public CharSequence getRichText() {
        // Reuses the kept result; an empty result counts as absent and is rebuilt.
        if (!TextUtils.isEmpty(spannedText)) {
            return spannedText;
        }

        // With no runs the plain text is returned and nothing is kept.
        if (richTexts == null || richTexts.isEmpty()) {
            return text;
        }

        SpanUtils spanUtils = new SpanUtils();
        for (int i = 0; i < richTexts.size(); i++) {
            AssistantText pt = richTexts.get(i);
            // Null runs and runs with empty text are skipped, so they add no characters and no
            // styling.
            if (pt != null && !TextUtils.isEmpty(pt.text)) {
                spanUtils.append(pt.text);

                // Fallback color for a null or unparseable textColor; Color.parseColor throws for
                // those, and the catch keeps this value.
                int defaultColor = 0xFF883D00;
                try {
                    defaultColor = Color.parseColor(pt.textColor);
                } catch (Exception e) {

                }

                spanUtils.setForegroundColor(defaultColor);

                // A missing or unparseable size falls back to 15, and the size is rounded, e.g.
                // "13.6" becomes 14.
                float defaultTextSize = NumberUtils.parseFloatOrDefault(pt.textSize, 15f);

                spanUtils.setFontSize(Math.round(defaultTextSize), true);
            }
        }

        spannedText = spanUtils.create();
        return spannedText;
    }
}
