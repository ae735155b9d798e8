/*
 * A single hotTop card with its texts, image, link and nested items; CustomizedModel adds each
 * card to the home list with the section's uiType.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.io.Serializable;
import java.util.List;

public class CharterHotTopElementBean extends IHomeItem {
  public String subtitle;
  public String title;

  /**
   * 增加上级标题
   */
  public String headline;
  public String desc;
  public String img;
  public String link;
  public List<HotTopItemBean> items;

  public static class HotTopItemBean implements Serializable {
    public String img;
    public String tag;
    public String desc;
    public String link;
  }
}
