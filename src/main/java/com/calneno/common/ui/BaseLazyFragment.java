/*
 * Lazy-loading fragment base for the setUserVisibleHint model, turning visibility hints and resume
 * or pause into first-visible, visible and invisible hooks. onFirstUserVisible waits for both the
 * activity-created callback and the first true hint, whichever comes second.
 */
package com.calneno.common.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public abstract class BaseLazyFragment extends BaseFragment {
    public boolean skipFirstResume = true;
    public boolean pendingFirstVisible = true;
    public boolean firstHiddenPending = true;
    public boolean firstVisibleDone;
    // 第二次调用时（视图已创建且首次可见）才触发 onFirstUserVisible
    public final synchronized void checkFirstUserVisible() {
        if (firstVisibleDone) {
            onFirstUserVisible();
        } else {
            firstVisibleDone = true;
        }
    }

    public final void onFirstUserInvisible() {
         Log.d("BaseLazyFragment","onFirstUserVisible");
    }
    public void onFirstUserVisible() {
        Log.d("BaseLazyFragment","onFirstUserVisible");
    }

    public void onUserInvisible() {
        Log.d("BaseLazyFragment","onFirstUserVisible");
    }

    public void onUserVisible() {
        Log.d("BaseLazyFragment","onFirstUserVisible");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkFirstUserVisible();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears Fragment's private child manager field by reflection; if no field has that
            // name, detach throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        boolean userVisibleHint = getUserVisibleHint();
        // Only a fragment marked visible to the user reports going invisible on pause.
        if (userVisibleHint) {

            onUserInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because first visibility is reported through
        // checkFirstUserVisible instead.
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        boolean userVisibleHint = getUserVisibleHint();
        if (userVisibleHint) {

            onUserVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only the first true hint goes through checkFirstUserVisible; later true hints call
            // onUserVisible directly, even if the first-visible hook has not fired yet.
            if (pendingFirstVisible) {
                pendingFirstVisible = false;
                checkFirstUserVisible();
            } else {
                onUserVisible();
            }
        } else {
            // Likewise the first false hint goes to onFirstUserInvisible and later ones to
            // onUserInvisible.
            if (firstHiddenPending) {
                firstHiddenPending = false;

                onFirstUserInvisible();
            } else {
                onUserInvisible();
            }
        }

    }
}
