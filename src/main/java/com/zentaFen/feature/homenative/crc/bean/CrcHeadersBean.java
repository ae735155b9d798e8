/*
 * Page header configuration deserialized by Gson. It covers search customization, pick-up and
 * drop-off times, a pre-auth entry, alerts, city and landmark, allowed time ranges and a
 * customization grid. Times, coordinates and hour and day limits are all kept as strings.
 */
package com.zentaFen.feature.homenative.crc.bean;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.feature.homenative.bean.BaseHeaderBean;
import com.zentaFen.feature.homenative.bean.HolidayAlert;
import com.zentaFen.feature.homenative.bean.LimitTimeAlert;
import com.zentaFen.feature.homenative.bean.OfficeTimeAlert;
import com.zentaFen.feature.homenative.bean.SearchAlert;

import java.io.Serializable;
import java.util.List;

public class CrcHeadersBean extends BaseHeaderBean {

    public SearchCustomization searchCustomization;
    /**
     * With alternate names, Gson fills the field from either key when reading and writes only the
     * primary name. If both keys appear, the last one read wins, and the same holds for every
     * annotated field below.
     */
    @SerializedName(value = "pickUpTimestamp", alternate = "pickUpDefaultTimestamp")
    public String pickUpTimestamp;
    public String pickUpDefaultTimestr;
    @SerializedName(value = "dropOffTimestamp", alternate = "dropOffDefaultTimestamp")
    public String dropOffTimestamp;
    public String dropOffDefaultTimestr;
    public LimitTimeAlert pickUpTimeAlert;
    public AliZhiMaAuth preAuth;
    public List<HolidayAlert> holidayAlerts;
    @SerializedName(value = "cityCode", alternate = "pickUpCityCode")
    public String cityCode;
    public String minTimestr;
    public String minTimestamp;
    public String maxTimestr;
    public String maxTimestamp;
    /**
     * The city and landmark fields accept either plain keys or their pickUp-prefixed forms, so one
     * class reads both payload shapes.
     */
    @SerializedName(value = "cityId", alternate = "pickUpCityId")
    public String cityId;
    @SerializedName(value = "cityName", alternate = "pickUpCityName")
    public String cityName;
    @SerializedName(value = "lat", alternate = "pickUpLandmarkLat")
    public String lat;
    @SerializedName(value = "lng", alternate = "pickUpLandmarkLng")
    public String lng;
    @SerializedName(value = "landmarkId", alternate = "pickUpLandmarkId")
    public String landmarkId;
    @SerializedName(value = "landmarkName", alternate = "pickUpLandmarkName")
    public String landmarkName;
    public String landmarkPrompt;
    public List<String> customizationCityCode;
    public Customization customization;

    public String pickUpAndDropOffMinHours;
    public String pickUpAndDropOffDefaultHours;
    public String pickUpAndDropOffMaxDays;
    public String pickUpMaxSelectedSpace;

    public SearchAlert diffPlaceAlert;
    public OfficeTimeAlert timeAlert;

    /**
     * A grid of titled items: gridLayout is an int taken from the payload, and customizationList
     * holds the cells.
     */
    public static class Customization implements Serializable {

        public String bigTitle;
        public int gridLayout;
        public List<CustomizationItem> customizationList;

        public static class CustomizationItem implements Serializable {
            public String title;
            public String content;
            public String icon;
            public int iconWidth;
            public int iconHeight;
        }

        /**
         * The only nested type here with a constructor, which takes the title directly.
         */
        public static class CustomizationTitleItem implements Serializable {
            public String title;

            public CustomizationTitleItem(String title) {
                this.title = title;
            }
        }
    }

    /**
     * Each image or icon string comes with its own int width and height.
     */
    public static class SearchCustomization implements Serializable {

        public String tagImg;
        public int tagImgWidth;
        public int tagImgHeight;

        public String buttonTextImg;
        public int buttonTextImgWidth;
        public int buttonTextImgHeight;

        public String buttonIcon;
        public int buttonIconWidth;
        public int buttonIconHeight;

        public String link;
    }
}
