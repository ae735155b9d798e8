/*
 * Holds one cover image URL in a public field with no other logic.
 */
package com.calneno.shortvideo.publish.model;

public class CoverUploadInfo {

    public String url;
}
