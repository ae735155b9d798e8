package com.calneno.shortvideo.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the video module's fragments: the content comes from getLayoutId, and initView sees it
 * right after it is inflated.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract void initView(View view);

    /**
     * Told by the host when this page comes into view; nothing by default.
     */
    public void onPageShown() {
    }

    /**
     * Told by the host when this page leaves the view; nothing by default.
     */
    public void onPageHidden() {
    }

    /**
     * Shows the host activity's permission dialog, when the host is a BaseActivity.
     */
    public void showPermissionDialog(String message, String hint, String toast, String go) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showPermissionDialog(message, hint, toast, go);
        }
    }

    public void dismissPermissionDialog() {
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).dialog != null) {
            ((BaseActivity) getActivity()).dialog.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }
}
