/*
 * Hosts one fragment under getFragmentTag inside getContainerId. onCreate looks the fragment up by
 * tag, so one restored by the FragmentManager after recreation is reused. onResume adds a new one
 * from createFragment(getIntent()) only when none was found, then shows it.
 */
package com.calneno.shortvideo.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * @desciption: 仅有一个Fragment的Activity基类
 */

public abstract class BaseSingleFragmentActivity<T extends Fragment> extends BaseTitleActivity {

    public T fragment;
    public String fragmentTag;
    public int containerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTag = getFragmentTag();
        containerId = getContainerId();
        fragment = (T) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    @Override
    public void onResume() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = createFragment(getIntent());
            if (fragment == null) {
                // createFragment must not return null; a null result stops the activity with this
                // exception.
                throw new RuntimeException("getFragment(data) return null");
            }
            transaction.add(containerId, fragment, fragmentTag);
        }
        // commitAllowingStateLoss lets the commit run even after the state has been saved, but the
        // change may then be lost on restore.
        transaction.show(fragment).commitAllowingStateLoss();
        super.onResume();
    }

    public abstract T createFragment(Intent intent);

    public abstract int getContainerId();

    public abstract String getFragmentTag();
}
