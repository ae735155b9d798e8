/*
 * Runs one action after the user returns from system location settings, using a fragment with no
 * view. attachAndLaunch removes any earlier instance under TAG, adds a new one holding the action
 * and launches settings. Both a result and a failed launch clear the action, remove the fragment
 * and run the action once. The action is held only in memory.
 */
package com.zentaFen.feature.location;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 跳转系统定位设置页面，返回后执行回调的无界面 Fragment。
 */
public final class LocationSettingsResultFragment extends androidx.fragment.app.Fragment {

    public static final String TAG = "com.zentaFen.feature.location.LocationSettingsResultFragment";

    /**
     * Cleared before it runs so it fires at most once; it is not written to any Bundle, so
     * recreation loses it.
     */
    @Nullable
    public Runnable pendingAction;

    /**
     * Registered in a field initializer so registration happens before the fragment is created, as
     * the Activity Result API requires; the result code itself is never read.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));

    /**
     * 记录返回后要执行的操作，并跳转系统定位设置。
     */
    public static void attachAndLaunch(@NonNull FragmentActivity activity, @NonNull Runnable nextStep) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment existing = fragmentManager.findFragmentByTag(TAG);
        if (existing instanceof LocationSettingsResultFragment) {
            // Drops an older instance so only one fragment is registered under TAG.
            fragmentManager.beginTransaction().remove(existing).commitNowAllowingStateLoss();
        }

        LocationSettingsResultFragment fragment = new LocationSettingsResultFragment();
        fragment.pendingAction = nextStep;
        // Synchronous commit so the fragment is attached before its launcher is used on the next
        // line.
        fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.launchLocationSettings();
    }

    public final void onSettingsResult(ActivityResult result) {
        Runnable action = pendingAction;
        pendingAction = null;
        removeSelf();
        if (action != null) {
            action.run();
        }
    }

    /**
     * Any exception is swallowed, for example when the fragment no longer has a parent manager.
     */
    public final void removeSelf() {
        try {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    public final void launchLocationSettings() {
        Intent intent;
        try {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        } catch (Exception e) {
            // Falls back to the general settings screen.
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        try {
            settingsLauncher.launch(intent);
        } catch (Exception e) {
            // 启动定位设置页面失败，直接执行下一步
            Runnable action = pendingAction;
            // Same order as onSettingsResult: take the action, clear it, remove the fragment, then
            // run it.
            pendingAction = null;
            removeSelf();
            if (action != null) {
                action.run();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建后待执行操作已丢失，移除自身
        if (savedInstanceState != null && pendingAction == null) {
            removeSelf();
        }
    }
}
