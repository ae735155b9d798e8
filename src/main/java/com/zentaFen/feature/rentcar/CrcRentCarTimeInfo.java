/*
 * Serializable holder for rental time limits and the selectable time window. Every value, counts
 * and timestamps alike, is kept as a String, and nothing here parses or checks it.
 */
package com.zentaFen.feature.rentcar;

import java.io.Serializable;

public class CrcRentCarTimeInfo implements Serializable {
    /**
     * 最大可选可租车-还车间隔天数
     */
    public String pickUpAndDropOffMaxDays;
    /**
     * 最小可租-还车间隔小时数
     */
    public String pickUpAndDropOffMinHours;
    /**
     * 最大可选取车时间距离当前时间差
     */
    public String pickUpMaxSelectedSpace;
    /**
     * 取车-还车默认间隔小时数
     */
    public String pickUpAndDropOffDefaultHours;
    /**
     * 可用时间区段的最小值
     */
    public String minTimestamp;
    /**
     * 可用时间区段的最大值
     */
    public String maxTimestamp;
}
