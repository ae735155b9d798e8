package com.zentaFen.model;

import java.io.Serializable;

/** A photo album (a media-store bucket): its id, name, cover image path and photo count. */
public class Album implements Serializable {
    public String id;
    public String name;
    public String coverPath;
    public int count;

    public Album() {
    }

    public Album(String id, String name, String coverPath, int count) {
        this.id = id;
        this.name = name;
        this.coverPath = coverPath;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }
}
