/*
 * Shows a warning banner for a denied permission by adding a fragment over the activity's content
 * view; the banner slides down from above while fading in, and is removed again with the reverse
 * animation. show clears any earlier warnings, then adds a new instance that keeps the denied list
 * in its arguments and the callback in a field. onViewCreated asks the callback for the icon,
 * title, text and extra top offset, using only the first permission. dismiss finds every warning
 * fragment, by tag and by type, runs dismissAnimated on each, and retries once on the next frame
 * if none is found yet.
 */
package com.calneno.common.tool.permission.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calneno.common.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 用于展示权限提醒的 Fragment。
 * </p>
 * <p>
 * 它通过 {@link #show(FragmentActivity, ArrayList, IPermissionWarningCallback)} 方法添加到
 * Activity 的内容 View 中，
 * 并通过 {@link #dismiss(FragmentActivity)} 方法将其移除。
 * </p>
 */
public final class PermissionWarningFragment extends Fragment {
    /** Fragment 标签 */
    public static final String TAG = PermissionWarningFragment.class.getName();

    /** 请求权限参数键 */
    public static final String REQUEST_PERMISSIONS_KEY = "request_permissions";

    /** 动画时长 */
    public static final int ANIMATION_DURATION = 250;

    /** 顶部偏移—动画距离 (单位：dp) */
    public static final int TRANSLATION_OFFSET_DP = 100;

    /** 回调提供的顶部偏移 (单位：px) */
    public int statusBarOffset;

    /**
     * Held only in memory, not in the arguments, so an instance recreated by the system has none
     * and onViewCreated removes it at once.
     */
    public IPermissionWarningCallback callback;
    /**
     * Non-null while the enter animation is held. It stops a second enter run and tells
     * reverseEnterAnimation whether there is anything to reverse.
     */
    public AnimatorSet animatorSet;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_warning, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped so the callback is not kept past the fragment's life.
        callback = null;
        statusBarOffset = 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView iconView = view.findViewById(R.id.warningIv);
        TextView titleTv = view.findViewById(R.id.titleTv);
        TextView descTv = view.findViewById(R.id.messageTv);
        List<String> requestPermissions = requireArguments().getStringArrayList(REQUEST_PERMISSIONS_KEY);
        IPermissionWarningCallback cb = callback;
        FragmentActivity activity = getActivity();
        // If any input is missing, the fragment removes itself without showing anything.
        if (requestPermissions == null || requestPermissions.isEmpty() || cb == null || activity == null) {
            finish();
            return;
        }
        // 取第一个权限
        String permission = requestPermissions.get(0);

        // A negative offset from the callback is treated as zero.
        statusBarOffset = Math.max(0, cb.getStatusBarHeight(activity, permission));
        Drawable icon = cb.getWarningIcon(activity, permission);
        if (icon != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        titleTv.setText(cb.getWarningTitle(activity, permission));
        descTv.setText(cb.getWarningText(activity, permission));

        // 入场动画
        showEnterAnimation();
    }

    private void showEnterAnimation() {
        // Only one enter animation per instance.
        if (animatorSet != null) {
            return;
        }

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIMATION_DURATION);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(getView(), "alpha", 0f, 1f);
        // Moves from 100dp above the final spot to the top offset. For example, with an offset of
        // 104px the view travels from about -100dp to 104px.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(getView(), "translationY", -SizeUtils.dp2px(TRANSLATION_OFFSET_DP), getTopOffset());
        animatorSet.playTogether(alphaAnimator, translationAnimator);

        animatorSet.start();
    }

    public final int getTopOffset() {
        FragmentActivity activity = getActivity();
        Context context = getContext();
        if (context == null) {
            // Falls back to the application-wide context when the fragment is detached.
            context = Utils.getContext();
        }
        // The status bar height counts only when the activity draws under a translucent status
        // bar.
        int statusOffset = (activity != null && StatusBarUtils.isTranslucentStatus(activity)) ? StatusBarUtils.getStatusBarHeight(context) : 0;
        return computeOffset(context.getResources().getDimensionPixelSize(R.dimen.dialog_shape_padding), statusOffset, statusBarOffset);
    }

    public static int computeOffset(int dialogShapePadding, int statusOffset, int callbackOffset) {
        // The larger of the two offsets, each clamped at zero, is added to the padding. For
        // example, padding 24, status 63 and callback 80 give 24 + 80 = 104; a callback value of
        // -5 would give 24 + 63 = 87.
        return dialogShapePadding + Math.max(Math.max(0, statusOffset), Math.max(0, callbackOffset));
    }

    public final boolean reverseEnterAnimation() {
        View view = getView();
        if (animatorSet == null || view == null) {
            return false;
        }

        // API 26 and later can reverse the stored set. The field is cleared first, so a second
        // dismiss finds nothing to reverse and removes the fragment at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AnimatorSet tmp = animatorSet;
            animatorSet = null;
            tmp.reverse();
        } else {
            // Older builds run a new set from the current top offset back up to 100dp above it.
            animatorSet = null;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(ANIMATION_DURATION);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, "translationY", getTopOffset(), -SizeUtils.dp2px(TRANSLATION_OFFSET_DP));
            animatorSet.playTogether(alphaAnimator, translationAnimator);
            animatorSet.start();
        }
        // true tells dismissAnimated that an exit animation is running and removal should wait.
        return true;
    }

    private void finish() {
        animatorSet = null;
        // Errors are swallowed, for example getParentFragmentManager throwing when the fragment is
        // no longer attached.
        try {
            getParentFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    public final void dismissAnimated() {
        View view = getView();
        // With nothing to reverse, or no view, the fragment is removed immediately.
        if (!reverseEnterAnimation() || view == null) {
            finish();
            return;
        }
        // Waits 250 + 10 = 260ms, so the exit animation finishes before the view is removed.
        view.postDelayed(this::finish, ANIMATION_DURATION + 10L);
    }

    public static void addIfWarningFragment(@NonNull List<PermissionWarningFragment> fragments, @Nullable Fragment fragment) {
        if (!(fragment instanceof PermissionWarningFragment)) {
            return;
        }
        // Skips duplicates, because the tagged fragment also appears in the active list.
        if (!fragments.contains(fragment)) {
            fragments.add((PermissionWarningFragment) fragment);
        }
    }

    public static List<PermissionWarningFragment> collectWarningFragments(
            @Nullable Fragment directFragment,
            @NonNull List<Fragment> activeFragments) {
        // Combines the tag lookup with a type check over every active fragment, which also catches
        // warnings added under another tag.
        ArrayList<PermissionWarningFragment> result = new ArrayList<>();
        addIfWarningFragment(result, directFragment);
        for (Fragment fragment : activeFragments) {
            addIfWarningFragment(result, fragment);
        }
        return result;
    }

    public static void removeFragments(@NonNull FragmentManager fragmentManager,
                                       @NonNull List<PermissionWarningFragment> fragments) {
        if (fragments.isEmpty()) {
            return;
        }
        // All removals go into one transaction; state loss is allowed, so this can run after the
        // activity saved its state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (PermissionWarningFragment fragment : fragments) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public final void setCallback(IPermissionWarningCallback callback) {
        this.callback = callback;
    }

    /**
     * 在传入的 [Activity] 中显示这个提醒
     *
     * @param activity   [FragmentActivity] 请求权限时关联的 activity
     * @param deniedList 显示权限的列表
     * @param callback   数据回调
     */
    public static void show(@NonNull FragmentActivity activity,
                            @NonNull ArrayList<String> deniedList,
                            @NonNull IPermissionWarningCallback callback) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // 如果已经存在，先移除旧的
        Fragment existDirectFragment = fragmentManager.findFragmentByTag(TAG);
        List<Fragment> fragments = fragmentManager.getFragments();
        // Any earlier warning, found by tag or by type, is removed before the new one is added, so
        // at most one is shown at a time.
        List<PermissionWarningFragment> warningFragments = collectWarningFragments(existDirectFragment, fragments);
        removeFragments(fragmentManager, warningFragments);

        PermissionWarningFragment fragment = new PermissionWarningFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(REQUEST_PERMISSIONS_KEY, deniedList);
        fragment.setArguments(args);

        fragment.setCallback(callback);

        // 添加到内容 View 中
        ViewUtils.getContentView(activity);
        // Added with TAG over android.R.id.content, so the lookups in show and dismissWarnings
        // find it. The commit is applied asynchronously, which is why dismissWarnings may need to
        // retry.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, TAG)
                .commitAllowingStateLoss();
    }

    /**
     * 从传入的 [Activity] 中关闭提醒
     *
     * @param activity [FragmentActivity] 显示了此提醒时关联的 activity
     */
    public static void dismiss(@NonNull FragmentActivity activity) {
        // Allows one retry, for a warning whose add has not been applied yet.
        dismissWarnings(activity, true);
    }

    public static void dismissWarnings(@NonNull FragmentActivity activity, boolean retryNextFrame) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment existDirectFragment = fragmentManager.findFragmentByTag(TAG);
            List<Fragment> fragments = fragmentManager.getFragments();

            List<PermissionWarningFragment> warningFragments = collectWarningFragments(existDirectFragment, fragments);
            if (warningFragments.isEmpty()) {
                // The retry passes false, so at most one extra attempt is posted to the content
                // view.
                if (retryNextFrame) {
                    ViewUtils.getContentView(activity)
                            .post(() -> dismissWarnings(activity, false));
                }
                return;
            }

            // 关闭所有提醒
            for (PermissionWarningFragment warningFragment : warningFragments) {
                // Each fragment runs its own exit animation and removes itself.
                warningFragment.dismissAnimated();
            }
        } catch (Exception e) {
            // 忽略关闭弹窗时可能出现的异常
        }
    }
}
