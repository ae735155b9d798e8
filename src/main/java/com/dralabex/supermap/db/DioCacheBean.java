/*
 * Holds one cache row: the hashed key and sub-key, two integer age limits, and the content as
 * Base64-decoded by the reader.
 */
package com.dralabex.supermap.db;

public class DioCacheBean {

  public String key; // md5
  public String subKey; // md5
  public int max_age_date;
  public int max_stale_date;
  public String content;

  @Override
  public String toString() {
    return "DioCacheBean{" +
      "key='" + key + '\'' +
      ", subKey='" + subKey + '\'' +
      ", max_age_date=" + max_age_date +
      ", max_stale_date=" + max_stale_date +
      ", content='" + content + '\'' +
      '}';
  }
}
