/*
 * Decides whether a fragment currently counts as a visible page and reports page entry and exit to
 * PageAnalyticsManager from the fragment's resume, pause, visibility-hint and hidden callbacks.
 * Visibility is delegated to the fragment's own isPageVisible when it is one of the two known base
 * fragment types. Otherwise it is computed from the fragment's view state and, recursively, from
 * every ancestor fragment.
 */
package com.zentaFen.common.base;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentaFen.tool.analytics.PageAnalyticsManager;
import com.calneno.common.ui.AppActivity;
import com.calneno.common.ui.AppFragment;

import java.util.List;

import org.apache.cordova.browser.ui.BaseActivity;
import org.apache.cordova.browser.ui.BaseFragment;

public class FragmentUtils {

    public static boolean isFragmentPageVisible(Fragment fragment) {
        // The known base fragments answer for themselves, and their own answer is used even when a
        // parent is hidden.
        if (fragment instanceof AppFragment) {
            return ((AppFragment) fragment).isPageVisible();
        }
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).isPageVisible();
        }
        Fragment parent = fragment.getParentFragment();
        // One invisible ancestor makes the whole subtree invisible, checked recursively up to the
        // root.
        if (parent != null && !isFragmentPageVisible(parent)) {
            return false;
        }
        return isViewShown(fragment);
    }

    public static boolean isResumedAndVisible(Fragment fragment) {
        return fragment.isResumed() && isFragmentPageVisible(fragment);
    }

    public static boolean isViewShown(Fragment fragment) {
        // The fragment must be attached and not hidden, and its view must exist and be VISIBLE.
        return fragment.isAdded()
                && !fragment.isHidden()
                && fragment.getView() != null
                && fragment.getView().getVisibility() == View.VISIBLE;
    }

    // 隐藏时先通知子Fragment再上报本页离开；显示时先上报本页进入再通知子Fragment
    public static void dispatchHiddenChanged(Fragment fragment, boolean hidden) {
        if (!fragment.isAdded()) return;
        FragmentActivity activity = fragment.getActivity();
        // Changes are ignored while the host activity is not on top, so pages under another
        // activity report nothing.
        if (activity instanceof AppActivity && !((AppActivity) activity).isOnTop()) {
            return;
        }
        if (activity instanceof BaseActivity && !((BaseActivity) activity).isOnTop()) {
            return;
        }

        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        if (hidden) {
            if (children != null) {
                for (Fragment child : children) {
                    // Only children that are not themselves hidden are notified, so an already
                    // hidden child is not reported twice.
                    if (child != null && !child.isHidden()) child.onHiddenChanged(true);
                }
            }
        }
        // The page itself is reported only when its user visible hint is set, so off-screen pager
        // pages stay silent.
        if (fragment.getUserVisibleHint()) {
            if (hidden) {
                PageAnalyticsManager.getInstance().leavePage(fragment);
            } else {
                PageAnalyticsManager.getInstance().enterPage(fragment);
            }
        }
        if (!hidden && children != null) {
            for (Fragment child : children) {
                if (child != null && !child.isHidden()) child.onHiddenChanged(false);
            }
        }
    }

    public static void onFragmentPause(Fragment fragment) {
        // Entry and exit on resume and pause are reported only when the page is visible and its
        // visibility hint is set.
        if (isFragmentPageVisible(fragment) && fragment.getUserVisibleHint()) {
            PageAnalyticsManager.getInstance().leavePage(fragment);
        }
    }

    public static void onFragmentResume(Fragment fragment) {
        if (isFragmentPageVisible(fragment) && fragment.getUserVisibleHint()) {
            PageAnalyticsManager.getInstance().enterPage(fragment);
        }
    }

    public static void onUserVisibleChanged(Fragment fragment, boolean isVisibleToUser) {
        // Hint changes on a page that is not visible are ignored; otherwise the hint decides entry
        // or exit.
        if (!isFragmentPageVisible(fragment)) {
            return;
        }
        if (isVisibleToUser) {
            PageAnalyticsManager.getInstance().enterPage(fragment);
        } else {
            PageAnalyticsManager.getInstance().leavePage(fragment);
        }
    }
}
