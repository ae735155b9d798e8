package com.calneno.shortvideo.editor;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands one TXVideoEditer, its video info, trim range, thumbnails and background music from the
 * pre-process screen to the editor, and fans the editer's preview callbacks out to the screens
 * that listen.
 */
public class TCVideoEditerWrapper {

    public interface TXVideoPreviewListenerWrapper {
        void onPreviewProgress(int time);

        void onPreviewFinished();
    }

    public static TCVideoEditerWrapper instance;

    public TXVideoEditer editer;
    public TXVideoEditConstants.TXVideoInfo videoInfo;
    public long startTime;
    public long endTime;
    public String bgmPath;
    public final List<Bitmap> thumbnails = new ArrayList<>();
    public final List<TXVideoPreviewListenerWrapper> previewListeners = new ArrayList<>();

    public final TXVideoEditer.TXVideoPreviewListener previewListener = new TXVideoEditer.TXVideoPreviewListener() {
        @Override
        public void onPreviewProgress(int time) {
            for (TXVideoPreviewListenerWrapper listener : new ArrayList<>(previewListeners)) {
                listener.onPreviewProgress(time);
            }
        }

        @Override
        public void onPreviewFinished() {
            for (TXVideoPreviewListenerWrapper listener : new ArrayList<>(previewListeners)) {
                listener.onPreviewFinished();
            }
        }
    };

    public static synchronized TCVideoEditerWrapper getInstance() {
        if (instance == null) {
            instance = new TCVideoEditerWrapper();
        }
        return instance;
    }

    public TXVideoEditer getEditer() {
        return editer;
    }

    /**
     * The wrapper becomes the editer's preview listener.
     */
    public void setEditer(TXVideoEditer editer) {
        this.editer = editer;
        if (editer != null) {
            editer.setTXVideoPreviewListener(previewListener);
        }
    }

    public TXVideoEditConstants.TXVideoInfo getTXVideoInfo() {
        return videoInfo;
    }

    public void setTXVideoInfo(TXVideoEditConstants.TXVideoInfo info) {
        this.videoInfo = info;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The trim range in ms; equal values mean no trim.
     */
    public void setCutterTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getBgmPath() {
        return bgmPath;
    }

    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }

    public void addThumbnailBitmap(long timeMs, Bitmap bitmap) {
        thumbnails.add(bitmap);
    }

    public List<Bitmap> getAllThumbnails() {
        return thumbnails;
    }

    public void addPreviewListener(TXVideoPreviewListenerWrapper listener) {
        if (listener != null && !previewListeners.contains(listener)) {
            previewListeners.add(listener);
        }
    }

    public void removePreviewListener(TXVideoPreviewListenerWrapper listener) {
        previewListeners.remove(listener);
    }

    /**
     * Drops the editer, info, trim range, music and thumbnails; listeners stay.
     */
    public void clear() {
        if (editer != null) {
            editer.setTXVideoPreviewListener(null);
        }
        editer = null;
        videoInfo = null;
        startTime = 0;
        endTime = 0;
        bgmPath = null;
        thumbnails.clear();
    }

    /**
     * clear, and the listeners too.
     */
    public void release() {
        clear();
        previewListeners.clear();
    }
}
