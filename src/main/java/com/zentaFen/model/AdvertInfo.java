/*
 * Holds one splash ad (JSON key "first") and a list of pop-up ads ("pop"), each an AdvertEntity.
 * Entities keep begin, end and timeout in seconds as received and return them in milliseconds.
 * They decide availability against the current time and compare by id.
 */
package com.zentaFen.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.calneno.common.util.DateUtils;

import java.io.Serializable;
import java.util.List;

public class AdvertInfo implements Serializable {

    @SerializedName("first")
    private AdvertEntity splashAdvert;

    @SerializedName("pop")
    private List<AdvertEntity> popAdvert;

    public List<AdvertEntity> getPopAdvert() {
        return popAdvert;
    }

    public void setPopAdvert(List<AdvertEntity> popAdvert) {
        this.popAdvert = popAdvert;
    }

    public AdvertEntity getSplashAdvert() {
        return splashAdvert;
    }

    public void setSplashAdvert(AdvertEntity splashAdvert) {
        this.splashAdvert = splashAdvert;
    }

    public static class AdvertEntity implements Serializable {
        @SerializedName("aid")
        private String id;

        private String title;

        @SerializedName("img_url")
        private String imgUrl;

        @SerializedName("img_path")
        private String imgPath;

        @SerializedName("link_url")
        private String linkUrl;

        /**
         * begin_time, end_time and time_out are stored in seconds; their getters multiply by 1000.
         */
        @SerializedName("begin_time")
        private long beginTime;

        @SerializedName("end_time")
        private long endTime;

        @SerializedName("time_out")
        private long timeOut;

        @SerializedName("time_type")
        private String timeType;

        /**
         * Returned as stored, without the seconds-to-milliseconds scaling the other time getters
         * apply.
         */
        @SerializedName("showed_time")
        private long showedTime;
        // 按钮自定义文案
        public String btnText;

        public long getEndTime() {
            return endTime * 1000;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImgPath() {
            if (imgPath == null) {
                imgPath = "";
            }
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public long getBeginTime() {
            return beginTime * 1000;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public long getTimeOut() {
            return timeOut * 1000;
        }

        /**
         * Upper-cases the stored string and maps it with Enum.valueOf, so "day" gives DAY; null or
         * empty gives null, and a value that matches no constant throws IllegalArgumentException.
         */
        public TimeType getTimeType() {
            if (!TextUtils.isEmpty(timeType)) {
                return TimeType.valueOf(timeType.toUpperCase());
            }
            return null;
        }

        public long getShowedTime() {
            return showedTime;
        }

        public void setShowedTime(long showedTime) {
            this.showedTime = showedTime;
        }

        /**
         * Takes milliseconds, unlike setBeginTime and setEndTime, which store their argument as
         * seconds. Integer division drops the remainder, so 1500 stores 1 and getTimeOut then
         * returns 1000.
         */
        public void setTimeOut(long timeOut) {
            this.timeOut = timeOut / 1000;
        }

        /**
         * Stores the lower-case name so getTimeType can map it back; a null argument throws
         * NullPointerException.
         */
        public void setTimeType(TimeType timeType) {
            this.timeType = timeType.name().toLowerCase();
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Both bounds are inclusive and compared in milliseconds: a begin of 100 and an end of 200
         * seconds make the ad available from 100000 through 200000.
         */
        public boolean isAvailable() {
            long currentTime = DateUtils.getCurrentTime();
            return getBeginTime() <= currentTime && currentTime <= getEndTime();
        }

        /**
         * Equality rests on id alone via TextUtils.equals, so two entities whose ids are both null
         * are equal.
         */
        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }

            AdvertEntity that = (AdvertEntity) o;

            return TextUtils.equals(getId(), that.getId());

        }

        /**
         * A non-empty id hashes as 6 times its string hash plus 6, so equal non-empty ids give
         * equal hashes; otherwise the identity hash from Object is used.
         */
        @Override
        public int hashCode() {

            String value = getId();
            if (!TextUtils.isEmpty(value)) {
                return 6 * (value.hashCode()) + 6;
            }
            return super.hashCode();
        }

        public enum TimeType {
            EVEYONE, DAY, WEEK, MONTH
        }
    }
}
