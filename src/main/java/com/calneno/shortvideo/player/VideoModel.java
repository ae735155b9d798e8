package com.calneno.shortvideo.player;

import java.io.Serializable;

/**
 * What SuperPlayerActivity plays: the video url, and the cover shown until the first frame.
 */
public class VideoModel implements Serializable {
    public String videoUrl;
    public String coverUrl;
    public String title;
}
