/*
 * A single customized hotTop card with its texts, image, link and nested items, each item having
 * its own image, tag, description and link.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.io.Serializable;
import java.util.List;

public class CustomizedHotTopElementBean extends IHomeItem {
  public String subtitle;
  public String title;

  /**
   * Section-level title slot on the card, kept apart from the card's own title.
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
