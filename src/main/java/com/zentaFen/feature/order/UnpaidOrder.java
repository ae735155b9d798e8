/*
 * Unpaid-order data for the guide: order id, pay link and a pay time limit in seconds, which
 * formatPayLimit renders as days, hours and minutes with Simplified or Traditional Chinese
 * suffixes.
 */
package com.zentaFen.feature.order;

import android.text.TextUtils;

import com.zentaFen.feature.language.LanguageUtils;
import com.calneno.common.util.NumberUtils;

import java.io.Serializable;

public class UnpaidOrder implements Serializable {

    /** 待支付 - 订单号 */
    public String orderId;

    /** 待支付 - 支付链接 */
    public String payUrl;

    /** 待支付 - 订单支付时效，单位s */
    private String payLimited;

    /**
     * 格式化支付时效
     * @return 带天、时或分的字符串
     */
    public String formatPayLimit() {
        boolean isGB2312 = LanguageUtils.isSimplifiedChinese();
        final String minuteSuffix = isGB2312 ? "分钟" : "分鐘";
        final String hoursSuffix = isGB2312 ? "小时" : "小時";

        // An empty limit counts as 0.
        long limitSecondVal = TextUtils.isEmpty(payLimited) ? 0 : NumberUtils.parseLong(payLimited);
        // Zero or negative limits fall back to 1,800 s, so "0" renders as 30 plus the minute
        // suffix.
        long limitSecond = limitSecondVal <= 0 ? (30 * 60) : limitSecondVal;

        // Leftover seconds are truncated: 5,430 s gives 90 minutes, then 1 hour and 30 minutes.
        long minute = limitSecond / 60;
        StringBuilder timeLimitStr = new StringBuilder();
        if (minute >= 60) {
            long hours = minute / 60;
            minute = minute % 60;
            // Example: 90,000 s gives 1,500 min and then 25 h 0 min, which prints as 1 day, 1
            // hour, 0 minutes; the minute part is always appended, even when it is zero.
            if (hours >= 24) {
                long day = hours / 24;
                hours = hours % 24;
                timeLimitStr.append(day).append("天").append(hours).append(hoursSuffix).append(minute).append(minuteSuffix);
            } else {
                timeLimitStr.append(hours).append(hoursSuffix).append(minute).append(minuteSuffix);
            }
        } else {
            timeLimitStr.append(minute).append(minuteSuffix);
        }

        return timeLimitStr.toString();
    }
}
