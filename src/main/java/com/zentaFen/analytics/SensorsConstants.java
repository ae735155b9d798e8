/*
 * Holds fixed string values for analytics events: objModule names, the performance event name and
 * the eagleeye channel name.
 */
package com.zentaFen.analytics;

public class SensorsConstants {
    // 事件的 objModule 取值
    public interface ObjModule {
        String RENTAL_MODULE = "zzc_rental";
        String RENTAL_CN_MODULE = "cn_rental";
        String UNKNOWN_MODULE = "unknown";
    }

    public static final String PERFORMANCE_EVENT = "performance";
    public static final String EAGLEEYE_CHANNEL = "eagleeye";

}
