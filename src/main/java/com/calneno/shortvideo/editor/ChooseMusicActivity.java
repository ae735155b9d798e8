/*
 * Hosts a single MusicFileFragment for picking a music file, supplying the layout, container,
 * close icon, title bar color and title text that the base activity asks for.
 */
package com.calneno.shortvideo.editor;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.BaseSingleFragmentActivity;

public class ChooseMusicActivity extends BaseSingleFragmentActivity<MusicFileFragment> {

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_video;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.selector_media_close;
    }

    @Override
    public int getTitleBarColor() {
        return ContextCompat.getColor(BaseApp.application, R.color.video_title_color);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.native_choose_music_tips);
    }

    @Override
    public int getContainerId() {
        return R.id.video_file_container;
    }

    @Override
    public String getFragmentTag() {
        return MusicFileFragment.TAG;
    }

    @Override
    public MusicFileFragment createFragment(Intent intent) {
        return new MusicFileFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment's PermissionManager handles the storage permission result, so the activity
        // passes every result on after the base handling; this needs the base class to have set
        // fragment before any result arrives.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
