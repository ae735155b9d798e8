/*
 * Holds transient focus on the music stream while the activity is in the foreground: onResume
 * requests it and onPause gives it up. The AudioManager and a listener that ignores focus changes
 * are created on the first request and then reused, so the abandon call passes the same listener
 * object that made the request.
 */
package com.calneno.shortvideo.base;

import android.content.Context;
import android.media.AudioManager;

/**
 * @desciption: 音频焦点处理
 */

public abstract class AudioFocusBaseActivity extends BaseActivity {

    public AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener focusListener;

    @Override
    public void onPause() {
        super.onPause();
        releaseAudioFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestAudioFocus();
    }

    /**
     * 放弃音频焦点
     */
    public void releaseAudioFocus() {
        try {
            // Before the first requestAudioFocus both fields are null, so an early release does
            // nothing.
            if (audioManager != null && focusListener != null) {
                audioManager.abandonAudioFocus(focusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求音频焦点
     */
    public void requestAudioFocus() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (focusListener == null)
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };
        try {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
