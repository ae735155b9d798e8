/*
 * Holds a city's local time in string and millisecond form, and moves the string time forward by
 * the device uptime that has passed since the object was built. getLocalTimeInZone parses
 * city_local_time_str in a given zone and adds the elapsed-realtime delta from clockTime. The
 * other local-time getters call it with the default zone or the Shanghai zone. getMinPickupTime
 * parses its own string with no such drift.
 */
package com.zentaFen.feature.home.bean;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.calneno.common.util.DateUtils;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * 存放城市时间
 */
public class LocalTimeInfo implements Serializable {
  /**
   * Uptime taken at construction; the delta to it is added to the parsed time, e.g. a parsed
   * 10:00:00 with 90 s of uptime since gives 10:01:30.
   */
  private long clockTime = SystemClock.elapsedRealtime();

  public String city_name;
  public String city_local_time_str;// "yyyy-MM-dd HH:mm:ss"
  public long city_local_time; // 城市时间戳,单位 ms
  public String city_min_pickup_time_str;// "yyyy-MM-dd HH:mm:ss"
  public long city_min_pickup_time; // 最早取车时间
  public String timezone; // 时区

  /**
   * 获取当前东八区的北京时间
   */
  public static long getCurrentTime() {
    // The stored info is read as Asia/Shanghai time; passing 0 as the default lets a failed parse
    // fall through to DateUtils.currentTimeMillis.
    LocalTimeInfo info = ZZCLocalStorage.getInstance().getLocalTimeInfo();
    if (info != null) {
      long c = info.getLocalTimeInZone(0, TimeZone.getTimeZone("Asia/Shanghai"));
      if (c > 0) {
        return c;
      }
    }
    return DateUtils.currentTimeMillis();
  }

  public long getLocalTimeMillis() {
    return getLocalTimeOrDefault(0);
  }

  public long getLocalTimeOrDefault(long defaultRs) {
    return getLocalTimeInZone(defaultRs, TimeZone.getDefault());
  }

  public long getLocalTimeInZone(long defaultRs, TimeZone sourceTimeZone) {
    // Both a positive clockTime and a non-empty string are needed; a parse result of 0 or less
    // also falls back to defaultRs.
    if (clockTime > 0 && !TextUtils.isEmpty(city_local_time_str)) {
      long result = DateUtils.parseTimeInZone(city_local_time_str,
          "yyyy-MM-dd HH:mm:ss", sourceTimeZone);
      if (result > 0) {
        return result + (SystemClock.elapsedRealtime() - clockTime);
      }
    }
    return defaultRs;
  }

  /**
   * Returns 0 when the string is empty or parses to 0 or less; the numeric city_min_pickup_time
   * field is not read here.
   */
  public long getMinPickupTime() {
    if (!TextUtils.isEmpty(city_min_pickup_time_str)) {
      long result = DateUtils.parseTime(city_min_pickup_time_str,
          "yyyy-MM-dd HH:mm:ss");
      if (result > 0) {
        return result;
      }
    }
    return 0;
  }
}
