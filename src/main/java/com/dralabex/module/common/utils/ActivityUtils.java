package com.dralabex.module.common.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Looks up the fragments an activity shows.
 */
public class ActivityUtils {

    public static List<Fragment> getFragments(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments();
    }

    /** The dialog fragment shown on top (the last one added and not being removed), or null. */
    public static Fragment getTopFragment(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        List<Fragment> fragments = getFragments(activity);
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DialogFragment && fragment.isAdded() && !fragment.isRemoving()) {
                return fragment;
            }
        }
        return null;
    }

    /** The fragment added last and not being removed, of any kind, or null. */
    public static Fragment getCurrentFragment(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        List<Fragment> fragments = getFragments(activity);
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isAdded() && !fragment.isRemoving()) {
                return fragment;
            }
        }
        return null;
    }
}
