/*
 * Groups one video player with its url, list position, view, and play and pause flags.
 */
package com.calneno.shortvideo.play;

import android.view.View;

import com.tencent.rtmp.TXVodPlayer;

public class PlayerInfo
{
    public String    url;
    public boolean   isPlaying;
    public boolean   isPaused = false;
    public int       position;
    public View      view;
    public TXVodPlayer player;
}
