package com.calneno.common.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The base of the library's screens: an AppCompat activity that handles its views' clicks and
 * hears when one of its BaseFragments is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** Called by a BaseFragment of this activity in its onDestroy. */
    public void onFragmentDestroyed(Fragment fragment) {
    }
}
