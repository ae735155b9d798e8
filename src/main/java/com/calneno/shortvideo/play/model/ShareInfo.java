/*
 * Holds share title, content, photo, url, and an array of platform strings.
 */
package com.calneno.shortvideo.play.model;

public class ShareInfo {
    public String   title;
    public String   content;
    public String   photo;
    public String   url;
    public String[] platform;
}
