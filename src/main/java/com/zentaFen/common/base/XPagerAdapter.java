/*
 * Pager adapter that serves a list of fragments set after construction, with an empty title for
 * every tab.
 */
package com.zentaFen.common.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class XPagerAdapter<T extends Fragment> extends CustomFragmentPageAdapter{

    public final Context context;

    @Override
    public String getTabTitle(int position) {
        return "";
    }

    public List<T> fragments;

    public XPagerAdapter(FragmentManager fm , Context context) {
        super(fm);
        this.context = context;
    }

    public void setFragments(@NonNull List<T> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // Reports zero pages until setFragments has been called.
        if (fragments == null) return 0;
        return fragments.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the list size return null, not an exception.
        if (position < getCount()) {
            return fragments.get(position);
        }
        return null;
    }
}
