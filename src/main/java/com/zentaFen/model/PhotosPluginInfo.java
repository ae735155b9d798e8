package com.zentaFen.model;

import java.io.Serializable;
import java.util.List;

/** The photos a page hands to the photo browser: a title, the photos and the one to show first. */
public class PhotosPluginInfo implements Serializable {
    public String title;
    public int showIndex;
    public List<PhotosEntity> photos;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public List<PhotosEntity> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotosEntity> photos) {
        this.photos = photos;
    }

    public static class PhotosEntity implements Serializable {
        public String url;
        public String description;
        public String descHTML;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescHTML() {
            return descHTML;
        }

        public void setDescHTML(String descHTML) {
            this.descHTML = descHTML;
        }
    }
}
