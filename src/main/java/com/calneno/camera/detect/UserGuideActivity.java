/*
 * Shows the user guide screen. It inflates the guide layout, sets up the status bar area through
 * StatusBarUtils, tells the shared CameraScanHelper listener that the activity was created, and
 * closes when the back icon is tapped.
 */
package com.calneno.camera.detect;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calneno.camera.detect.utils.StatusBarUtils;

public class UserGuideActivity extends AppCompatActivity {

    private FrameLayout statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);

        statusBarView = findViewById(R.id.guide_status_bar_view);
        StatusBarUtils.setStatusBarView(this, statusBarView);

        // The host listener is optional, and this null check keeps the guide working when none is
        // set.
        if (CameraScanHelper.getInstance().getCommonListener() != null) {
            CameraScanHelper.getInstance().getCommonListener().onCreateActivity(this);
        }

        findViewById(R.id.detect_guide_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
