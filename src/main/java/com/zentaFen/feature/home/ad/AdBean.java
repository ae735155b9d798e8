/*
 * Gson model of one ad: id, url, resource type, a list of resources each offering several sizes, a
 * sub icon, SSP display data, click and close events, extra string pairs and tracking data, each
 * bound to its JSON key by SerializedName. Besides plain accessors, two helpers do work:
 * Resource.getClosestSize picks the size whose width-to-height ratio is nearest a target, and
 * Ssp.getResolvedLink returns the link after AdManager macro replacement.
 */
package com.zentaFen.feature.home.ad;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 广告Bean
 */
public class AdBean {
    /**
     * Read from the JSON key id, not adId.
     */
    @SerializedName("id")
    private String adId;
    @SerializedName("url")
    private String url;
    @SerializedName("resourceType")
    private String resourceType;
    /**
     * Filled from the singular key resource, which holds a list.
     */
    @SerializedName("resource")
    private List<Resource> resources;
    @SerializedName("subIcon")
    private SubIcon subIcon;
    @SerializedName("ssp")
    private Ssp ssp;
    /**
     * Filled from the singular key event.
     */
    @SerializedName("event")
    private List<Event> events;
    @SerializedName("closeEventType")
    private String closeEventType;
    @SerializedName("clickEventType")
    private String clickEventType;
    /**
     * From the key extra; values are strings.
     */
    @SerializedName("extra")
    private Map<String, String> extras;
    /**
     * Tracking data from the short key tj.
     */
    @SerializedName("tj")
    private AdTJBean tracking;

    public String getClickEventType() {
        return clickEventType;
    }

    public String getCloseEventType() {
        return closeEventType;
    }

    public List<Event> getEvents() {
        return events;
    }

    /**
     * Returns the raw Map type, so callers lose the String to String typing.
     */
    public Map getExtras() {
        return extras;
    }

    public String getAdId() {
        return adId;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public SubIcon getSubIcon() {
        return subIcon;
    }

    public Ssp getSsp() {
        return ssp;
    }

    public String getUrl() {
        return url;
    }

    public String getResourceType() {
        return resourceType;
    }

    public AdTJBean getTracking() {
        return tracking;
    }


    /**
     * Setters here only assign; they neither validate nor copy the lists and maps they are given.
     */
    public void setClickEventType(String clickEventType) {
        this.clickEventType = clickEventType;
    }

    public void setCloseEventType(String closeEventType) {
        this.closeEventType = closeEventType;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Stores the caller's list itself, so a later getClosestSize reorders that same list.
     */
    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setSsp(Ssp ssp) {
        this.ssp = ssp;
    }

    public void setSubIcon(SubIcon subIcon) {
        this.subIcon = subIcon;
    }

    public void setTracking(AdTJBean tracking) {
        this.tracking = tracking;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Holds one url, read from the key url.
     */
    public static class SubIcon {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Every field, including the times and the repeat interval, is kept as the string received;
     * nothing is parsed here.
     */
    public static class Ssp {
        @SerializedName("adRepeatRule")
        private String adRepeatRule;
        @SerializedName("adRepeatInterval")
        private String adRepeatInterval;
        @SerializedName("link")
        private String link;
        @SerializedName("startTime")
        private String startTime;
        @SerializedName("endTime")
        private String endTime;
        @SerializedName("showTime")
        private String showTime;
        @SerializedName("showTitle")
        private String showTitle;
        @SerializedName("leadText")
        private String leadText;
        @SerializedName("showSubTitle1")
        private String showSubTitle1;
        @SerializedName("showSubTitle2")
        private String showSubTitle2;
        @SerializedName("verifyToken")
        private String verifyToken;

        public String getAdRepeatInterval() {
            return adRepeatInterval;
        }

        public String getAdRepeatRule() {
            return adRepeatRule;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getLeadText() {
            return leadText;
        }

        /**
         * There is no plain link getter: each call runs the stored link through the AdManager
         * singleton's replaceMacros, so setLink stores the unresolved form.
         */
        public String getResolvedLink() {
            return AdManager.getInstance().replaceMacros(link);
        }

        public String getShowSubTitle1() {
            return showSubTitle1;
        }

        public String getShowSubTitle2() {
            return showSubTitle2;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getShowTitle() {
            return showTitle;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getVerifyToken() {
            return verifyToken;
        }

        public void setAdRepeatInterval(String adRepeatInterval) {
            this.adRepeatInterval = adRepeatInterval;
        }

        public void setAdRepeatRule(String adRepeatRule) {
            this.adRepeatRule = adRepeatRule;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setLeadText(String leadText) {
            this.leadText = leadText;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setShowSubTitle1(String showSubTitle1) {
            this.showSubTitle1 = showSubTitle1;
        }

        public void setShowSubTitle2(String showSubTitle2) {
            this.showSubTitle2 = showSubTitle2;
        }

        public void setShowTime(String showTime) {
            this.showTime = showTime;
        }

        public void setShowTitle(String showTitle) {
            this.showTitle = showTitle;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setVerifyToken(String verifyToken) {
            this.verifyToken = verifyToken;
        }
    }

    /**
     * One entry of the event list: a type string and a target string, neither checked here.
     */
    public static class Event {
        @SerializedName("type")
        private String type;
        @SerializedName("target")
        private String target;

        public String getTarget() {
            return target;
        }

        public String getType() {
            return type;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * One creative of the ad, with a type and a list of alternative sizes read from the key sizes.
     */
    public static class Resource {
        @SerializedName("type")
        private String type;
        @SerializedName("sizes")
        private List<Sizes> sizes;

        /**
         * Sorts the stored sizes list in place by distance from the given ratio and returns the
         * first, or null when the list is null or empty. Collections.sort is stable, so of equally
         * close sizes the earlier one wins. Example: target 1.5 with ratios 1.0, 1.78 and 1.33
         * gives distances 0.5, 0.28 and 0.17, so 1.33 is returned and moves to the front.
         */
        public Sizes getClosestSize(final double ratio) {
            if (sizes == null || sizes.isEmpty()) {
                return null;
            }
            Collections.sort(sizes, new Comparator<Sizes>() {
                @Override
                public int compare(Sizes sizes1, Sizes sizes2) {
                    // Each comparison calls getRatio, so every size must have parseable width and
                    // height.
                    return Double.compare(Math.abs(sizes1.getRatio() - ratio), Math.abs(sizes2.getRatio() - ratio));
                }
            });
            return sizes.get(0);
        }

        public List<Sizes> getSizes() {
            return sizes;
        }

        public String getType() {
            return type;
        }

        public void setSizes(List<Sizes> sizes) {
            this.sizes = sizes;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Dimensions arrive as strings and are parsed only by getRatio.
         */
        public static class Sizes {
            @SerializedName("width")
            private String width;
            @SerializedName("height")
            private String height;
            @SerializedName("thumbnail")
            private String thumbnail;
            @SerializedName("src")
            private String src;

            public String getHeight() {
                return height;
            }

            /**
             * Parses both strings on each call; width 750 and height 500 give 1.5. Both must be
             * set and numeric, since Double.parseDouble throws on null or non-numeric text.
             */
            public double getRatio() {
                return Double.parseDouble(this.width) / Double.parseDouble(this.height);
            }

            public String getSrc() {
                return src;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public String getWidth() {
                return width;
            }

            public void setHeight(String height) {
                this.height = height;
            }

            public void setSrc(String src) {
                this.src = src;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public void setWidth(String width) {
                this.width = width;
            }
        }
    }

}
