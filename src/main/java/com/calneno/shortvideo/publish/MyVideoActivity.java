/*
 * Hosts MyVideoFragment under a title bar whose back icon, title text, title color and background
 * depend on whether the SDK's app source is TRAVEL. Every way out, the back button or the system
 * back key, goes through finishWithResult. That method returns the result code passed in the
 * launching intent, or VideoLauncher.REQUEST_CODE_VIDEO when none was passed. A new intent
 * delivered to the running activity reloads the list from the first page.
 */
package com.calneno.shortvideo.publish;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.BaseSingleFragmentActivity;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;

public class MyVideoActivity extends
        BaseSingleFragmentActivity<MyVideoFragment> {

    /**
     * Filled in onCreate from the extra key_my_video_result_code; it is Integer.MIN_VALUE when the
     * extra is missing.
     */
    public int resultCode;
    @Override
    public MyVideoFragment createFragment(Intent intent) {
        return new MyVideoFragment();
    }

    public static void backFromClick(MyVideoActivity activity) {
        activity.finishWithResult();
    }
    public final void finishWithResult(){
        // MIN_VALUE is the sentinel for "no code supplied". A caller that really passes
        // Integer.MIN_VALUE therefore gets REQUEST_CODE_VIDEO instead.
        if (resultCode == Integer.MIN_VALUE) {
            setResult(VideoLauncher.REQUEST_CODE_VIDEO);//设置默认值
        } else { //否则，使用传过来的参数
            setResult(resultCode);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_video;
    }

    @Override
    public int getBackIconRes() {
        // Any source other than TRAVEL falls through to the zzc icon. The same TRAVEL check picks
        // the title text, the title color and the container background below.
        if (VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource())){
            return R.drawable.icon_short_back_black;
        }
        return R.drawable.icon_zzc_back;
    }

    @Override
    public int getTitleBarColor() {
        return Color.WHITE;
    }

    @Override
    public String getTitleText() {
        if (VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource())){
            return getString(R.string.my_video_title_tips);
        }
        return  getString(R.string.my_video_zzc_title_tips);
    }

    @Override
    public int getContainerId() {
        return R.id.my_video_container;
    }

    @Override
    public String getFragmentTag() {
        return MyVideoFragment.TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate and before any click can reach finishWithResult, so the result
        // code is set before the activity can exit.
        resultCode = getIntent().getIntExtra("key_my_video_result_code", Integer.MIN_VALUE);

        VideoSDK.getInstance().handleUserAction(this,true);
        titleText.setTextColor(ContextCompat.getColor(BaseApp.application, VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource()) ? R.color.my_title_tv_color : R.color.my_title_zzc_color));
        // The title-bar back button takes the same path as the system back key, so both set a
        // result before finishing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFromClick(MyVideoActivity.this);
            }
        });
        View mainContainer = findViewById(R.id.my_video_container);
        mainContainer.setBackgroundColor(VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource()) ? ContextCompat.getColor(BaseApp.application, R.color.my_video_bg_travel) : ContextCompat.getColor(BaseApp.application, R.color.my_video_bg_zzc));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Direction 0 makes requestData clear the page cursor, so the list restarts from the first
        // page.
        fragment.refreshVideos(0);
    }
}
