/*
 * Base activity that can wrap every content view in a shared app bar and tracks resume and
 * foreground state for subclasses. Each setContentView overload either builds the layout through
 * AppBarHelper and takes its toolbar, or sets the view directly and looks the toolbar up by id.
 * Both paths end in onAfterSetContentView, which installs any toolbar found as the support action
 * bar, and onResume tells onPageResume whether this is the first resume.
 */
package com.calneno.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.calneno.common.R;
import com.calneno.common.tool.AppBarHelper;

public abstract class AppActivity extends BaseActivity {
  /**
   * -1 before any resume, 1 during the first, 0 afterwards; e.g. three resumes give 1, 0, 0.
   */
  public int resumeState = -1;
  /**
   * False from onPause until the next onResume or onNewIntent.
   */
  public boolean onTop = true;
  public AppBarHelper appBarHelper;
  public Toolbar toolbar;

    public boolean getFitSystemWindows() {
        return true;
    }

  public boolean isFirstResumed() {
    return resumeState == 1;
  }

  public boolean isOnTop() {
    return onTop;
  }

  public void onAfterSetContentView() {
    if (toolbar != null) {
      onToolbarCreated(toolbar);
    }
  }

  public void onBeforSetContentView() {
  }

    public CharSequence getPageTitle(Context context) {
        return getTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate, so a subclass that calls setContentView after super in its
        // own onCreate gets this hook first.
        onBeforSetContentView();
    }

    @Override
  public void onNewIntent(Intent intent) {
    onTop = true;
    super.onNewIntent(intent);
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
    // Called after super.onResume, with true only for the first resume.
    onPageResume(isFirstResumed());
  }


  public void onToolbarCreated(Toolbar toolbar) {
        setSupportActionBar(toolbar);
  }

    /**
     * 是否用统一的标题栏包装
     */
    public abstract boolean onCreateCommonAppBar();

  @Override
  public void setContentView(int layoutResID) {
    if (onCreateCommonAppBar()) {
      appBarHelper = new AppBarHelper(this, layoutResID);
      toolbar = appBarHelper.getToolbar();
      // The wrapped view replaces the raw layout; activities default getFitSystemWindows to true.
      super.setContentView(appBarHelper.applyStatusBarStyle(getFitSystemWindows()));
    } else {
        super.setContentView(layoutResID);
        try {
            // Without the wrapper the toolbar is optional: a layout lacking common_toolbar leaves
            // it null and onToolbarCreated is skipped.
            toolbar = findViewById(R.id.common_toolbar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    onAfterSetContentView();
  }

  @Override
  public void setContentView(View view) {
    if (onCreateCommonAppBar()) {
      appBarHelper = new AppBarHelper(this, view);
      toolbar = appBarHelper.getToolbar();
      super.setContentView(appBarHelper.applyStatusBarStyle(getFitSystemWindows()));
    } else {
        super.setContentView(view);
        try {
            toolbar = findViewById(R.id.common_toolbar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    onAfterSetContentView();
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    if (onCreateCommonAppBar()) {
      appBarHelper = new AppBarHelper(this, view);
      toolbar = appBarHelper.getToolbar();
      super.setContentView(appBarHelper.applyStatusBarStyle(getFitSystemWindows()), params);
    } else {
        super.setContentView(view, params);
        try {
            toolbar = findViewById(R.id.common_toolbar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    onAfterSetContentView();
  }
}
