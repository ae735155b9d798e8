/*
 * Serializable search box config for the charter home: pick-up city, landmark and time zone, date
 * limits in days, hours and timestamps with local strings, arrival and departure services, people
 * pickers and destinations.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import java.io.Serializable;
import java.util.List;

public class CharterSearchBoxBean implements Serializable {

  public String localPickUpDefaultTimeStr;
  public int maxDateDays;
  public String link;
  public int minDateDays;
  public String localWeek;
  public int defaultDays;
  public int defaultSelectDays;
  public int maxSelectDays;
  public String localMaxTimeStr;
  public int pickUpAndDropOffMaxDays;
  public String pickUpCityId;
  public String pickUpLandmarkId;
  public String pickUpLandmarkLat;
  public String pickUpLandmarkName;
  public String pickUpCityName;
  /**
   * Upper bound of the selectable time window, paired with localMaxTimeStr; minTimestamp is the
   * lower bound.
   */
  public long maxTimestamp;
  public String pickUpLandmarkLng;
  public long minTimestamp;
  public int calendarMaxHour;
  public String pickUpTimeZone;
  public int calendarMinHour;
  public String localMinTimeStr;

  public ArrivalServiceBean arrivalService;
  public DepartureServiceBean departureService;

  public List<PeopleItemBean> peopleList;

  public List<DestinationItemBean> destinationList;

  /**
   * One people picker row with an int default and its allowed min and max.
   */
  public static class PeopleItemBean implements Serializable {
    public int defaultValue;
    public String sub;
    public String name;
    public int max;
    public int min;
  }
}
