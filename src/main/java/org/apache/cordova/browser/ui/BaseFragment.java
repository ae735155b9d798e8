package org.apache.cordova.browser.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the web page fragments: its layout (getLayoutId), its host activity, whether the page
 * is visible, and the page resume (first is true for the resume that follows creation).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, IControllerView {
    protected Activity mActivity;
    private boolean firstResume = true;
    /** Set once the page has been shown or hidden (onHiddenChanged). */
    protected boolean isHiddenChanged;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        return layoutId > 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        View view = getView();
        return view == null ? null : (T) view.findViewById(id);
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return mActivity != null ? mActivity.getTitle() : null;
    }

    /** The page is shown to the user: added, resumed, not hidden. */
    public boolean isPageVisible() {
        return isAdded() && isResumed() && !isHidden() && getUserVisibleHint();
    }

    /** True when the page handled the back key itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void onVisibilityChanged(boolean show) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiddenChanged = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean first = firstResume;
        firstResume = false;
        onPageResume(first);
    }

    public void onPageResume(boolean first) {
    }
}
