/*
 * Hosts the video-picking screen inside a single-fragment activity shell. The getters give the
 * base class the layout, back icon, title bar color, title text, and the container id and tag for
 * the fragment. createFragment copies the release-source and topic extras into the arguments of
 * TCVideoFileFragment, and the fragment reads them in onCreate to pick which cutter launch to use.
 * onActivityResult finishes this screen when a result arrives whose request code and result code
 * both equal VideoLauncher.REQUEST_CODE_VIDEO.
 */
package com.calneno.shortvideo.choose;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.BaseSingleFragmentActivity;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.utils.WK;

public class ChooseVideoActivity extends BaseSingleFragmentActivity {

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
        return getString(R.string.native_choose_file_tips);
    }

    @Override
    public Fragment createFragment(Intent intent) {
        Fragment fragment = new TCVideoFileFragment();
        if (intent != null) {
            String releaseSource = intent.getStringExtra("key_release_source");
            String topicId = intent.getStringExtra("key_topic_id");
            String topicName = intent.getStringExtra("key_topic_name");
            // With a missing or empty release source, no arguments bundle is set at all, so topic
            // id and name are dropped even when the intent carries them. The fragment then falls
            // back to the plain cutter launch.
            if (WK.isTextEmpty(releaseSource)) {
                return fragment;
            }

            Bundle bundle = new Bundle();
            bundle.putString("key_release_source", releaseSource);
            bundle.putString("key_topic_id", topicId);
            bundle.putString("key_topic_name", topicName);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getContainerId() {
        return R.id.video_file_container;
    }

    @Override
    public String getFragmentTag() {
        return TCVideoFileFragment.TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal REQUEST_CODE_VIDEO. That same value is then set as this activity's
        // own result code before it finishes.
        if (requestCode == VideoLauncher.REQUEST_CODE_VIDEO && resultCode == VideoLauncher.REQUEST_CODE_VIDEO) {
            setResult(VideoLauncher.REQUEST_CODE_VIDEO);
            finish();
        }
    }
}
