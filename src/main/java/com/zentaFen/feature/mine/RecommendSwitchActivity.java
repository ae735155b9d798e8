/*
 * Shows a settings screen with one switch that turns recommendations on or off. onCreate loads the
 * stored flag into the switch, and each toggle writes the new value back through SPUtils and posts
 * a RecommendSwitchChangeEvent so other screens can react. The status bar is styled once the
 * content view has been set.
 */
package com.zentaFen.feature.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.homenative.event.RecommendSwitchChangeEvent;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

public class RecommendSwitchActivity extends BaseAppActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, RecommendSwitchActivity.class);
        return intent;
    }

    private void initStatusBar() {
        // When dark status-bar text can be applied, a plain white bar is used; otherwise the bar
        // falls back to the white color resource with the second setting shown below.
        if (StatusBarUtils.setStatusBarDarkText(this, true)) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        } else {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), 70);
        }
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        initStatusBar();
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_switch);
        AppCompatImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SwitchCompat recommendSwitch = findViewById(R.id.recommendSwitch);
        // Defaults to true, so the switch starts on for a user who has never toggled it.
        boolean isOpen = SPUtils.getBoolean("key_app_zzc_is_recommend_switch", true);
        recommendSwitch.setChecked(isOpen);
        // The listener is attached after setChecked, so restoring the saved state neither re-saves
        // it nor posts an event; only user toggles do.
        recommendSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // Saving before posting means a listener that reads the preference when the event
            // arrives already sees the new value.
            SPUtils.putBoolean("key_app_zzc_is_recommend_switch", isChecked);
            RecommendSwitchChangeEvent.post(isChecked);
        });
    }
}
