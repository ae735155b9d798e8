/*
 * Downloads a background track once and reuses the saved file afterwards, keyed by the MD5 hex of
 * its url: the key names the .mp3 in the music directory and maps, in JPreferences, to the saved
 * path. Listeners are held weakly, and each dispatch method notifies only the last one added, if
 * still reachable. A screen should call addListener before downloadMusic, since events with no
 * live listener are dropped.
 */
package com.calneno.shortvideo.editor.bgm;

import com.zhy.http.okhttp.callback.FileCallBack;
import com.calneno.shortvideo.Md5Util;
import com.calneno.shortvideo.editor.util.TCEditerUtil;
import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.utils.JPreferences;
import com.calneno.shortvideo.utils.WK;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

public class MusicDownLoadManager {
    public static final String TAG = MusicDownLoadManager.class.getSimpleName();
    private MusicDownLoadManager(){

    }

    /**
     * Weak references let a registered screen be collected without removeListener; cleared
     * references stay in the list, and only the last element is ever notified.
     */
    public ArrayList<WeakReference<MusicDownloadListener>> listeners = new ArrayList<>();

    /**
     * INSTANCE is built when this holder class is first used, which getInstance triggers.
     */
    public static class MusicDownLoadHolder {
        public static MusicDownLoadManager INSTANCE = new MusicDownLoadManager();
        public static MusicDownLoadManager getInstance() {
            return INSTANCE;
        }
    }

    public static MusicDownLoadManager getInstance(){
        return MusicDownLoadHolder.getInstance();
    }

    public interface MusicDownloadListener{
        void onFinish(String filepath, String musicName);
        void onProgress(int progress);
        void onDownloadError(String message);
        void onDownloadStart();
    }

    /**
     * Matches by identity; a listener already present keeps its old position, so it does not
     * become the notified one if others were added after it.
     */
    public void addListener(MusicDownloadListener listener){
        for (WeakReference<MusicDownloadListener> listenerWeakReference : listeners) {
            if(listenerWeakReference.get() == listener){
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * With no saved path, or a saved file that no longer exists, the track is downloaded;
     * otherwise finish fires at once with the saved path and no start event.
     */
    public void downloadMusic(String musicId, final String musicUrl, int duration, final String musicName) {
        final String musicIdMD5 = Md5Util.md5Hex(musicUrl);
        // The empty default gives File(""), which does not exist, so both checks below send it to
        // download.
        String musicPath = JPreferences.getStringOrDefault(musicIdMD5, "");
        File file = new File(musicPath);
        if(WK.isTextEmpty(musicPath) || !file.exists()){
            dispatchStart();
            HttpUtils.downloadFile(TAG, musicUrl, new FileCallBack(TCEditerUtil.getMusicDir(), musicIdMD5 + ".mp3") {
                @Override
                public void inProgress(float progress, long total, int id) {
                    // The fraction is scaled and truncated to a percent: 0.427 becomes 42.
                    dispatchProgress((int) (progress * 100));
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    dispatchError(e.getMessage());
                }

                @Override
                public void onResponse(File response, int id) {
                    // The path is saved only on success, so a failed download is tried again on
                    // the next request.
                    dispatchFinish(response.getPath(), musicName);
                    JPreferences.commitString(musicIdMD5, response.getPath());
                }
            });
        }else{
            dispatchFinish(musicPath, musicName);
        }
    }

    /**
     * Only the last listener is tried; if its referent was collected, the event is dropped rather
     * than passed to an earlier one.
     */
    public final void dispatchError(String message){
        int size = listeners.size();
        if(size > 0){
            WeakReference<MusicDownloadListener> reference = listeners.get(size-1);
            if(reference.get() != null){
                reference.get().onDownloadError(message);
            }
        }
    }

    public final void dispatchProgress(int progress){
        int size = listeners.size();
        if(size > 0){
            WeakReference<MusicDownloadListener> reference = listeners.get(size-1);
            if(reference.get() != null){
                reference.get().onProgress(progress);
            }
        }
    }

    public final void dispatchStart(){
        int size = listeners.size();
        if(size > 0){
            WeakReference<MusicDownloadListener> reference = listeners.get(size-1);
            if(reference.get() != null){
                reference.get().onDownloadStart();
            }
        }
    }

    public final void dispatchFinish(String filepath, String musicName){
        int size = listeners.size();
        if(size > 0){
            WeakReference<MusicDownloadListener> reference = listeners.get(size-1);
            if(reference.get() != null){
                reference.get().onFinish(filepath, musicName);
            }
        }
    }

    /**
     * Removes the first identity match only; passing null matches the first cleared reference,
     * since its get() returns null.
     */
    public void removeListener(MusicDownloadListener listener){
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<MusicDownloadListener> listenerWeakReference = listeners.get(i);
            if(listenerWeakReference.get() == listener){
                listeners.remove(i);
                break;
            }
        }
    }
}
