/*
 * Fragment counterpart of the app-bar base activity. It inflates getLayoutId, optionally wrapped
 * by AppBarHelper, then in onViewCreated takes the toolbar from the helper or by id and wires its
 * navigation button to the activity's back handling. It also records lifecycle flags and a resume
 * count, and decides page visibility by walking up parent fragments.
 */
package com.calneno.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calneno.common.R;
import com.calneno.common.tool.AppBarHelper;

public abstract class AppFragment extends BaseFragment {
    public AppBarHelper appBarHelper;
    public Toolbar toolbar;
    /**
     * -1 before any resume, 1 during the first, 0 afterwards.
     */
    public int resumeState = -1;
    public boolean created;
    public boolean activityCreated;
    public boolean hiddenChanged;
    public boolean onTop = true;

    public boolean getFitSystemWindows() {
        return false;
    }

    public boolean isFirstResumed() {
        return resumeState == 1;
    }

    public static boolean isVisible(Fragment fragment) {
        // Visible only if added, not hidden, and the root view exists and is VISIBLE; INVISIBLE
        // and GONE both fail.
        return fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE;
    }
    public boolean isPageVisible() {
        Fragment parentFragment = getParentFragment();
        // An AppFragment parent is checked recursively up its own chain; any other parent is
        // checked alone, without its ancestors.
        if (parentFragment != null) {
            if(parentFragment instanceof AppFragment) {
                return ((AppFragment)parentFragment).isPageVisible() && isVisible(this);
            }else{
                return isVisible(parentFragment) && isVisible(this);
            }
        }
        return isVisible(this);
    }

    public boolean isTopVisible(){
        // Adds the resumed check, so a visible but paused fragment is not top visible.
        return isResumed() && isPageVisible();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        hiddenChanged = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutId = getLayoutId();
        // A layout id of 0 or less makes the fragment viewless, and Android then skips
        // onViewCreated.
        if(layoutId > 0) {
            if (onCreateCommonAppBar()) {
                // appBarHelper must be set here because onViewCreated reads its toolbar when
                // onCreateCommonAppBar is true, so both calls must give the same answer; container
                // is not passed on.
                appBarHelper = new AppBarHelper(activity, layoutId);
                View view = appBarHelper.applyStatusBarStyle(getFitSystemWindows());
                return view;
            } else {
                return inflater.inflate(layoutId, container, false);
            }
        }
        return null;
    }

    public void onToolbarCreated(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the host activity stored by BaseFragment at attach.
                activity.onBackPressed();
            }
        });
    }

    public void onPageResume(boolean firstTime) {
    }
    @Override
    public void onPause() {
        onTop = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        onTop = true;
        resumeState = (resumeState == -1) ? 1 : 0;
       super.onResume();
        onPageResume(isFirstResumed());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (onCreateCommonAppBar()) {
            toolbar = appBarHelper.getToolbar();
        } else {
            try {
                toolbar = view.findViewById(R.id.common_toolbar);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (toolbar != null) {
            onToolbarCreated(toolbar);
        }
    }

    /**
     * 是否用统一的标题栏包装
     */
    public abstract boolean onCreateCommonAppBar();
}
