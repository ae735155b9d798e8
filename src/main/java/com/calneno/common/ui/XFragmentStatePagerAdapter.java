/*
 * Keeps one fragment per ViewPager page, pairs each page with a data item from the subclass, and
 * keeps fragment saved state so pages can be rebuilt after being destroyed or after a restore. The
 * pager calls startUpdate, then instantiateItem and destroyItem calls that all queue into the one
 * shared mCurTransaction, then finishUpdate, which commits it. On notifyDataSetChanged,
 * getItemPosition writes each page's new position into its ItemInfo and sets needsUpdate.
 * reorganizeItems then moves each ItemInfo to the slot that matches that position. itemInfos and
 * savedStates are both indexed by page position and padded with nulls as needed.
 */
package com.calneno.common.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class XFragmentStatePagerAdapter<T> extends PagerAdapter {

    public static final String TAG = "FragmentStatePagerAdapt";
    public static final boolean DEBUG = false;
    public final FragmentManager fragmentManager;
    public FragmentTransaction mCurTransaction = null;
    /**
     * Indexed by page position; a slot is null when no state was saved for it. destroyItem writes
     * it and instantiateItem reads it.
     */
    public final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Slot i holds the live page at position i, or null; the ItemInfo object itself is the key the
     * pager holds for each page.
     */
    public ArrayList<ItemInfo<T>> itemInfos = new ArrayList<>();
    public Fragment mCurrentPrimary = null;
    /**
     * Set by getItemPosition and cleared by reorganizeItems, so slots are rebuilt only after at
     * least one position was re-evaluated.
     */
    public boolean needsUpdate;

    public XFragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract boolean isItemChanged(T data, T oldData);

    public abstract T getItemData(int position);

    public abstract int findPosition(T data);

    public final void reorganizeItems() {
        if (!needsUpdate) {
            return;
        }

        needsUpdate = false;
        // Prefilled with nulls so temp.set works for any index below the old size; for example,
        // infos [A at 0, B at 2] in a list of size 2 become [A, null, B] once the loop grows temp.
        ArrayList<ItemInfo<T>> temp = new ArrayList<>(itemInfos.size());
        for (int i = 0; i < itemInfos.size(); i++) {
            temp.add(null);
        }

        for (ItemInfo<T> info : itemInfos) {
            if (info == null) {
                continue;
            } else if (info.position < 0) {
                continue;
            }

            while (temp.size() <= info.position) {
                temp.add(null);
            }
            temp.set(info.position, info);
        }

        itemInfos = temp;
    }

    public Fragment peekFragment(int position) {
        if (itemInfos.size() > position) {
            ItemInfo<T> info = itemInfos.get(position);
            if (info == null) {
                return null;
            } else {
                return info.fragment;
            }
        }

        return null;
    }

    public Fragment getPrimaryFragment() {
        return mCurrentPrimary;
    }

    public static class ItemInfo<D> {
        public Fragment fragment;
        public D data;
        public int position;

        public ItemInfo(Fragment fragment, D data, int position) {
            this.fragment = fragment;
            this.data = data;
            this.position = position;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (itemInfos.size() > position) {
            ItemInfo<T> info = itemInfos.get(position);
            if (info != null) {
                // A slot whose info still records this position is reused as is. Otherwise
                // positions have moved, so the slots are rebuilt first, and a new fragment is then
                // created for this position either way.
                if (info.position == position) {
                    return info;
                }

                reorganizeItems();
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        // State saved when this position was last destroyed must be set before the fragment is
        // added to the transaction.
        if (savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }

        while (itemInfos.size() <= position) {
            itemInfos.add(null);
        }
        // New pages start hidden; setPrimaryItem turns visibility on only for the current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        ItemInfo<T> info = new ItemInfo<>(fragment, getItemData(position), position);
        itemInfos.set(position, info);
        // Only queued here; the fragment is attached when finishUpdate commits.
        mCurTransaction.add(container.getId(), fragment);

        return info;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ItemInfo<T> info = (ItemInfo<T>) object;

        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }

        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // State is saved only for a fragment that is still attached; a fragment added in the same
        // uncommitted transaction leaves a null slot.
        savedStates.set(position,
                info.fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(info.fragment)
                        : null);
        itemInfos.set(position, null);
        mCurTransaction.remove(info.fragment);
    }

    public Fragment getFragment(int position) {
        if (position < 0 || position >= itemInfos.size()) {
            return null;
        }

        ItemInfo<T> info = itemInfos.get(position);
        if (info == null) {
            return null;
        }

        return info.fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        ItemInfo<T> info = (ItemInfo<T>) object;
        Fragment fragment = info == null ? null : info.fragment;
        // The old primary is hidden and the new one shown only when the page changes, so repeated
        // calls for the same page do nothing.
        if (fragment != mCurrentPrimary) {
            if (mCurrentPrimary != null) {
                mCurrentPrimary.setMenuVisibility(false);
                mCurrentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits synchronously, even after state was saved, then clears the field so the next
            // batch begins a fresh transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pager's key is the ItemInfo rather than the fragment, so the view is matched through
        // the fragment it holds.
        ItemInfo<T> info = (ItemInfo<T>) object;
        return info.fragment.getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        needsUpdate = true;

        ItemInfo<T> info = (ItemInfo<T>) object;
        // ItemInfo does not override equals, so this finds the object by reference; a key no
        // longer in the list is reported unchanged.
        int index = itemInfos.indexOf(info);
        if (index >= 0) {
            // When isItemChanged returns true, the page keeps its slot and no position is written.
            if (isItemChanged(info.data, getItemData(index))) {
                return POSITION_UNCHANGED;
            }

            ItemInfo<T> t = itemInfos.get(index);
            int position = findPosition(info.data);
            // A negative result from findPosition becomes POSITION_NONE, which reorganizeItems
            // later drops because it is negative.
            position = position < 0 ? POSITION_NONE : position;
            if (t != null) {
                t.position = position;
            }

            return position;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the pager has called getItemPosition for each page, so the positions written
        // there are applied to the slots here.
        reorganizeItems();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // The Bundle stays null when there are neither saved states nor attached fragments, and
        // the pager then receives null.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < itemInfos.size(); i++) {
            ItemInfo<T> info = itemInfos.get(i);
            if (info == null) {
                continue;
            }

            Fragment f = info.fragment;
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key is "f" plus the slot index, so "f3" is parsed back into index 3 by
                // restoreState.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are replaced wholesale by the contents of the restored Bundle.
            savedStates.clear();
            itemInfos.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only fragment keys begin with "f"; the "states" entry does not, so it is skipped
                // here.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (itemInfos.size() <= index) {
                            itemInfos.add(null);
                        }
                        f.setMenuVisibility(false);
                        // Data is taken from getItemData at restore time, so the subclass must
                        // already have the data for that index.
                        ItemInfo<T> info = new ItemInfo<>(f, getItemData(index), index);
                        itemInfos.set(index, info);
                    } else {
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

}
