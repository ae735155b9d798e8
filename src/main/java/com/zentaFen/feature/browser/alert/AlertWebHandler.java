/*
 * Shows one web alert per activity inside the view with id alertWebLayout, inflating it from a
 * ViewStub the first time. Loading and showing are separate steps. showAlert posts
 * showWebFragment, which hides the container and reloads or adds the AlertWebFragment under its
 * class-name tag. scheduleShow later posts showView to make the container visible. pendingLoad
 * marks content still to load and pendingShow a show asked for but not yet done; view work runs on
 * the UI thread through ThreadManager.
 */
package com.zentaFen.feature.browser.alert;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentaFen.R;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.ActivityUtils;

public class AlertWebHandler {
    protected FragmentActivity activity;

    /**
     * The current alert. showAlert compares beans by reference, so an equal but new bean counts as
     * a change.
     */
    public AlertBean alertBean;

    // 是否需要切换内容
    public boolean pendingLoad;
    // 是否需要显示弹框
    public boolean pendingShow;

    protected View containerView;
    private AlertWebFragment webFragment;

    /**
     * Acts only while visible, so repeated hides notify the fragment once. INVISIBLE keeps the
     * container's layout space.
     */
    private void hideView() {
        View parent = containerView;
        if (parent == null) {
            return;
        }

        if (parent.getVisibility() == View.VISIBLE) {
            parent.setVisibility(View.INVISIBLE);

            if (webFragment != null) {
                webFragment.onVisibilityChanged("hide");
            }
        }
    }

    private void showWebFragment() {
        View parent = getContainerView();
        if (parent == null) {
            return;
        }

        pendingLoad = false;

        // Hides while new content loads. This also clears pendingShow, so a show must be asked for
        // again afterwards.
        hideViewAsync();

        String tag = AlertWebFragment.class.getSimpleName();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment existed = manager.findFragmentByTag(tag);
        // Reuses a fragment the FragmentManager still holds under the tag, such as after
        // re-creation, and points it back at this handler. Otherwise it adds a new one, committing
        // even after state was saved.
        if (existed instanceof AlertWebFragment) {
            webFragment = (AlertWebFragment) existed;
            webFragment.webHandler = this;

            // 重新设置URL，这里必然会Reload
            webFragment.reloadUrl(alertBean.url);
        } else {
            webFragment = new AlertWebFragment();
            webFragment.webHandler = this;

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(parent.getId(), webFragment, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    private void showView() {
        View parent = getContainerView();
        if (parent == null) {
            return;
        }

        if (parent.getVisibility() != View.VISIBLE) {
            parent.setVisibility(View.VISIBLE);

            if (webFragment != null) {
                webFragment.onVisibilityChanged("show");
            }
        }

        pendingShow = false;
    }

    /**
     * The container is found or inflated once and cached until showAlert sees another activity.
     * Inflating replaces the stub, so a later lookup finds the real layout.
     */
    public View getContainerView() {
        if (containerView == null) {
            View alertWebLayout = activity.findViewById(R.id.alertWebLayout);
            if (alertWebLayout instanceof ViewStub) {
                containerView = ((ViewStub) alertWebLayout).inflate();
            } else {
                containerView = alertWebLayout;
            }
        }
        return containerView;
    }

    /**
     * The flag is cleared at once, before the posted hide runs.
     */
    public void hideViewAsync() {
        ThreadManager.runOnUiThread(this::hideView);

        // hide 的时候，也取消该标记
        pendingShow = false;
    }

    public boolean isVisible() {
        return (containerView != null) && (containerView.getVisibility() == View.VISIBLE);
    }

    public boolean showCurrentAlert(FragmentActivity activity) {
        return showAlert(activity, alertBean);
    }

    /**
     * Repeats a show that was asked for and not since cancelled by a hide.
     */
    public void refreshPopup() {
        scheduleShow(pendingShow);
    }

    /**
     * Passing false does nothing, so callers can pass a condition straight through.
     */
    public void scheduleShow(boolean needSureShow) {
        if (!needSureShow) {
            return;
        }

        pendingShow = true;
        ThreadManager.runOnUiThread(this::showView);
    }

    public boolean showAlert(FragmentActivity activity, AlertBean bean) {
        if ((bean == null) || !bean.hasUrl() || !ActivityUtils.isActivityAlive(activity)) {
            return false;
        }

        // A different activity means the fragment and container must be found again in it.
        if (this.activity != activity) {
            pendingLoad = true;

            // 代表 Fragment 要重新创建，需要重新找 Container view
            containerView = null;

            this.activity = activity;
        }

        if (alertBean != bean) {
            pendingLoad = true;

            alertBean = bean;
        } else if (!pendingLoad) {
            return false;
        }

        ThreadManager.runOnUiThread(this::showWebFragment);
        return true;
    }

    /**
     * Returns true when a visible alert takes the back press. The fragment handles it, or the
     * container is set GONE when no fragment exists. Static, so it works without a handler.
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        if (activity == null) {
            return false;
        }

        View containerView = activity.findViewById(R.id.alertWebLayout);
        if ((containerView instanceof ViewGroup) && (containerView.getVisibility() == View.VISIBLE)) {
            String tag = AlertWebFragment.class.getSimpleName();
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag(tag);

            if (fragment instanceof AlertWebFragment) {
                ((AlertWebFragment) fragment).onBackPressed();
            } else {
                containerView.setVisibility(View.GONE);
            }

            return true;
        }

        return false;
    }
}
