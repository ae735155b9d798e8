/*
 * Keeps an in-memory catalogue of background music: a list fetched from the server and a
 * most-recent-first list of tracks the user picked, which getAllMusic merges with recent entries
 * in front. loadMusicList first hands any cached server list to the listener and sets loaded, then
 * requests the list again. A valid reply replaces musicList, and the fresh data is reported only
 * if nothing came from cache. Failures and empty replies go through notifyEmptyResult, which
 * reports an empty list only when no cached result was already delivered.
 */
package com.calneno.shortvideo.editor.bgm;

import com.calneno.shortvideo.Md5Util;
import com.calneno.shortvideo.TokenGenerate;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.network.Response;
import com.calneno.shortvideo.network.ResponseCallback;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.presenter.base.RxPresenter;
import com.calneno.shortvideo.publish.model.MusicGroup;
import com.calneno.shortvideo.publish.model.status.MusicStatusGroup;
import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicDataManager {
    public static final String TAG = MusicDataManager.class.getSimpleName();
    /**
     * Created lazily by getInstance; the second check inside the synchronized block keeps two
     * racing threads from each building one.
     */
    public static MusicDataManager instance;
    /**
     * True only when the current loadMusicList call already gave the cached list to its listener;
     * the network callbacks read it to avoid reporting twice.
     */
    public boolean loaded = false;
    public List<MusicGroup.MusicBean> musicList = new ArrayList<>();
    public List<MusicGroup.MusicBean> recentList = new ArrayList<>();
    /**
     * Used as a set of urls passed to addRecent (values are always true), so addRecent only scans
     * recentList for urls seen before; clearRecent empties it together with recentList.
     */
    public Map<String, Boolean> urlMap = new HashMap<>();

    public static MusicDataManager getInstance() {
        if(instance == null){
            synchronized (MusicDataManager.class){
                if(instance == null){
                    instance = new MusicDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Moves a repeated url to the front instead of duplicating it: recent [A, B, C] plus B gives
     * [B, A, C], with a new bean carrying the latest name.
     */
    public void addRecent(String music_url, String music_name) {
        if (urlMap.containsKey(music_url)) {
            int position = -1;
            for (int i = 0, count = recentList.size(); i < count; i++) {
                if (music_url.equals(recentList.get(i).music_url)) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                recentList.remove(position);
            }
        }
        MusicGroup.MusicBean musicBean = new MusicGroup.MusicBean();
        musicBean.netType = -1;
        musicBean.music_url = music_url;
        musicBean.music_name = music_name;
        // Same MD5-of-url key that MusicDownLoadManager uses for its cached file and stored path.
        musicBean.music_id = Md5Util.md5Hex(music_url);
        recentList.add(0, musicBean);
        urlMap.put(music_url, true);
    }

    public void clearRecent(){
        if(recentList != null){
            recentList.clear();
        }
        urlMap.clear();
    }

    /**
     * Returns a new list with recent tracks first: recent [R1, R2] and server [S1] give [R1, R2,
     * S1]; a track in both lists appears twice, and the beans are the same objects.
     */
    public List<MusicGroup.MusicBean> getAllMusic() {
        List<MusicGroup.MusicBean> all = new ArrayList<>();
        if(!WK.isCollectionEmpty(musicList)){
            all.addAll(musicList);
        }
        if(!WK.isCollectionEmpty(recentList)){
            all.addAll(0, recentList);
        }
        return all;
    }

    /**
     * A fresh list, so callers can reorder or trim it without touching recentList.
     */
    public List<MusicGroup.MusicBean> getRecentMusic(){
        List<MusicGroup.MusicBean> all = new ArrayList<>();
        if(!WK.isCollectionEmpty(recentList)){
            all.addAll(recentList);
        }
        return all;
    }

    /**
     * Skipped when loaded is true, so a listener that already got cached data never has it
     * replaced by an empty result.
     */
    public final void notifyEmptyResult(MusicResultListener listener){
        if(!loaded && listener != null){
            listener.onResult(new ArrayList<MusicGroup.MusicBean>(), false);
        }
    }

    public interface MusicResultListener{
        void onResult(List<MusicGroup.MusicBean> musicList, boolean fromCache);
    }

    public void loadMusicList(final MusicResultListener listener) {
        if(!WK.isCollectionEmpty(musicList)){
            if(listener != null){
                listener.onResult(musicList, true);
            }
            loaded = true;
        }else{
            loaded = false;
        }
        // The token is computed over the common params before "_sign" is put in, so the signature
        // does not cover itself.
        Map<String, String> params = RxPresenter.buildCommonParams();
        String token = TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), params);
        params.put("_sign", token);
        HttpUtils.request(TAG, UrlUtils.MUSIC_LIST_URL, params, new ResponseCallback<MusicGroup, MusicStatusGroup>() {
            @Override
            public void onSuccess(Response<MusicGroup, MusicStatusGroup> response) {
                // Anything other than status 200 with code 0 in the nested status block is treated
                // like an empty result.
                if(response.getStatus() == null || response.getStatus().childIndex == null || response.getStatus().childIndex.status != 200 || response.getStatus().childIndex.code != 0){
                    notifyEmptyResult(listener);
                    return;
                }

                // musicList is replaced only by non-empty data, so an empty or malformed reply
                // leaves the earlier cache intact.
                if(response.getCode() == 0 && response.getData() != null && response.getData().musicIndex != null && !WK.isCollectionEmpty(response.getData().musicIndex.data)){
                    musicList.clear();
                    musicList.addAll(response.getData().musicIndex.data);
                    // When cache was already delivered, the fresh list is only stored and reaches
                    // callers on their next load; the listener here gets the response's own list,
                    // not musicList.
                    if(!loaded && listener != null){
                        listener.onResult(response.getData().musicIndex.data, true);
                    }
                }else{
                    notifyEmptyResult(listener);
                }
            }

            @Override
            public void onFailure(String message, Throwable t) {
                notifyEmptyResult(listener);
            }
        });
    }
}
