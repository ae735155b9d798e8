/*
 * Registered with a FragmentManager, it logs attach, detach, start, resume, pause and stop for
 * each fragment and stores the latest of those states as an int in the fragment's arguments Bundle
 * under "fragment_state_key". onFragmentPreAttached creates that Bundle first so that later writes
 * have a place to go. When a DialogFragment detaches, the fragment now on top of its activity is
 * asked to resume, which brings back the dialog that was underneath.
 */
package com.dralabex.module.common.fragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.dralabex.module.common.log.LogUtils
import com.dralabex.module.common.utils.ActivityUtils

/**
 * Classes listed here are matched exactly, so a subclass of an excluded class still has its state
 * recorded.
 */
open class FragmentLifecycleCallbacks(
    /**
     * 特殊处理，不需要进行lifecycle修改的fragment
     */
    vararg val excludeFragments: Class<*>
) : FragmentManager.FragmentLifecycleCallbacks() {

    val TAG: String = "FragmentLifecycleCallbacks"

    /**
     * Only the two dialog base types are handled; any other top fragment, or null, leaves nothing
     * to do.
     */
    fun resumeDialog(activity: FragmentActivity) {
        val parentFragment = ActivityUtils.getTopFragment(activity)
        if (parentFragment is DialogWrapperFragment) {
            parentFragment.resumeChildFragment()
        } else if (parentFragment is BaseDialogFragment) {
            parentFragment.onResume()
        }
    }


    /**
     * Nothing is written if the fragment has no arguments, which happens when
     * onFragmentPreAttached could not create them because state was already saved.
     */
    fun setFragmentState(f: Fragment, state: Int) {
        //排除列表中的fragment不记录状态
        if (!excludeFragments.contains(f::class.java)) {
            f.arguments?.putInt("fragment_state_key", state)
        }
    }

    /**
     * Walks up the parentFragment chain and does not check f itself. For example, f whose parent's
     * parent is a BaseDialogFragment returns true after two steps, and reaching a fragment with no
     * parent returns false.
     */
    fun hasParentDialogFragment(f: Fragment): Boolean {
        var parentFragment: Fragment? = f
        while (parentFragment != null) {
            if (parentFragment.parentFragment != null) {
                if (parentFragment.parentFragment is BaseDialogFragment) {
                    return true
                } else {
                    parentFragment = parentFragment.parentFragment
                }
            } else {
                break
            }
        }
        return false
    }

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        LogUtils.logError(TAG, f.javaClass.simpleName + "     onFragmentAttached")
        super.onFragmentAttached(fm, f, context)
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        LogUtils.logError(TAG, f.javaClass.simpleName + "     onFragmentDetached")
        if (f is DialogFragment) {
            //DialogFragment移除后，恢复当前顶部的dialog
            resumeDialog(f.requireActivity())
        }
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        LogUtils.logError(TAG, f.javaClass.simpleName + "     onFragmentPaused")
        super.onFragmentPaused(fm, f)
        // Values written are 3 on start, 4 on resume, 5 on pause and 6 on stop.
        setFragmentState(f, 5)
    }

    override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
        //保证arguments存在，用于记录fragment状态
        if (f.arguments == null && !f.isStateSaved) {
            f.arguments = Bundle()
        }
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        LogUtils.logError(TAG, f.javaClass.simpleName + "     onFragmentResumed")
        super.onFragmentResumed(fm, f)
        setFragmentState(f, 4)

    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        LogUtils.logError(TAG, f.javaClass.simpleName + "     onFragmentStarted")
        super.onFragmentStarted(fm, f)
        setFragmentState(f, 3)
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        LogUtils.logError(TAG, f.javaClass.simpleName + "     onFragmentStopped")
        super.onFragmentStopped(fm, f)
        setFragmentState(f, 6)
    }


}
