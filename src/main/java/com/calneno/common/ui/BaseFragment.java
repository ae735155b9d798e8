/*
 * Base fragment that keeps its host as a BaseActivity, tells that activity when it is destroyed,
 * and offers a view lookup, an argument helper and a finish that pops or removes itself.
 */
package com.calneno.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,IFragmentForceLifecycle {
  public BaseActivity activity;

    public BaseFragment() {
    }

    @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast requires every host to be a BaseActivity; any other activity throws
    // ClassCastException at attach.
    this.activity = (BaseActivity) activity;
  }

    @LayoutRes
  public abstract int getLayoutId();

  /**
   * 获取页面名称
   */
  public CharSequence getPageTitle(Context context) {
    return null;
  }
  public <T extends View> T findViewById(@IdRes int id) {
    // getView is null before onCreateView returns a view and after the view is destroyed, so
    // calling this then throws NullPointerException; the cast to T is unchecked.
    return (T) (this.getView().findViewById(id));
  }

  @Override
  public void onDestroy() {
    activity.onFragmentDestroyed(this);
    super.onDestroy();
  }


    /**
     * 移除当前Fragment，若位于返回栈顶则出栈
     */
    public void finish() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            int index = fragments.indexOf(this);
            // Pops only when the back stack has more than one entry and this is the last fragment
            // in the manager's list; otherwise the fragment is removed by its own transaction.
            if (fragmentManager.getBackStackEntryCount() > 1 && index == fragments.size() - 1) {
                fragmentManager.popBackStack();
            } else {
                fragmentManager.beginTransaction().remove(this).commit();
            }
        }
    }

    public static BaseFragment withArguments(@NonNull BaseFragment fragment, @Nullable Bundle args) {
        // A null args leaves any existing arguments in place.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }
}
