// Stand-in for the XXPermissions library (not served): asks the system for permissions on behalf
// of an activity, through a window-less fragment that receives the answer.
package com.hjq.permissions.fragment.factory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionChannel;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragmentFactory<A extends Activity, F> {

    public static final int REQUEST_CODE = 0x5150;

    public final A activity;

    public PermissionFragmentFactory(A activity) {
        this.activity = activity;
    }

    /**
     * Asks for those of the permissions not granted yet (runtime ones in the system dialog, the
     * others on the app's settings screen) and runs onDone once the answer is back. Without a
     * FragmentActivity, or with nothing to ask, onDone runs at once.
     */
    public void request(List<IPermission> permissions, Runnable onDone) {
        List<IPermission> denied = XXPermissions.getDeniedPermissions(activity, permissions);
        if (denied.isEmpty() || !(activity instanceof FragmentActivity)) {
            onDone.run();
            return;
        }
        ArrayList<String> runtime = new ArrayList<>();
        boolean settings = false;
        for (IPermission permission : denied) {
            if (permission.getPermissionChannel(activity) == PermissionChannel.START_ACTIVITY) {
                settings = true;
            } else {
                runtime.add(permission.getPermissionName());
            }
        }
        RequestFragment fragment = new RequestFragment();
        fragment.runtimePermissions = runtime;
        fragment.openSettings = settings;
        fragment.onDone = onDone;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /** Asks once when added, then removes itself and reports. */
    public static class RequestFragment extends Fragment {
        public ArrayList<String> runtimePermissions = new ArrayList<>();
        public boolean openSettings;
        public Runnable onDone;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (onDone == null) {
                // recreated without its request: nothing to report to
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (!runtimePermissions.isEmpty()) {
                requestPermissions(runtimePermissions.toArray(new String[0]), REQUEST_CODE);
            } else {
                startSettings();
            }
        }

        public void startSettings() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", requireContext().getPackageName(), null));
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (openSettings) {
                openSettings = false;
                startSettings();
                return;
            }
            finish();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                finish();
            }
        }

        public void finish() {
            Runnable done = onDone;
            onDone = null;
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (done != null) {
                done.run();
            }
        }
    }
}
