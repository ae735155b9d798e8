/*
 * Serializable search box config for the customized home: a link, date limits in days, people
 * pickers and destinations.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import java.io.Serializable;
import java.util.List;

public class CustomizedSearchBoxBean implements Serializable {

  public String link;
  public int minDateDays;
  public int maxDateDays;
  public int defaultSelectDays;
  public int maxSelectDays;

  public List<PeopleItemBean> peopleList;
  public List<DestinationItemBean> destinationList;

  public static class PeopleItemBean implements Serializable {
    public String name;
    public String sub;
    /**
     * A String here, unlike the int default in CharterSearchBoxBean's people picker.
     */
    public String defaultValue;
    public int max;
    public int min;
  }

  /**
   * A nested type with the same three fields as the top-level DestinationItemBean, which is a
   * separate class.
   */
  public static class DestinationItemBean implements Serializable {
    public String name;
    public String img;
    public boolean defaultChecked;
  }
}
