/*
 * Dialog fragment that hosts another fragment in its fragment_container and routes back presses to
 * it. of and ofWithArguments store the child, and onViewCreated then adds it, or the child
 * restored under childTag, to the child FragmentManager. showChildFragment pushes further
 * fragments onto the back stack and removeChildFragment takes them off, both animated according to
 * showAnimationType. The created dialog calls handleBackPressed on each back press.
 */
package com.dralabex.module.common.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import com.dralabex.map.common.R
import com.dralabex.module.common.activity.OnBackPressListener
import com.dralabex.module.common.statusbar.StatusBarUtil

/**
 * Dialog容器
 *
 */
class DialogWrapperFragment : BaseDialogFragment() {

    /**
     * Bound in onCreateView, so setStatusBarColor throws if it is called before the view exists.
     */
    lateinit var statusBarPlace: View

    /**
     * The tag is the same for every instance, so a restored child is found under it.
     */
    val childTag = "child"

    var childFragment: Fragment? = null

    fun showChildFragment(sub: Fragment?) {
        when {
            // Skips null fragments and fragments that are already added.
            sub != null && !sub.isAdded -> {
                val subFragmentTransaction = childFragmentManager.beginTransaction()
                // BOTTOM and FADE set slide or fade animations for enter, exit and the back-stack
                // pop. NONE sets all four to 0, meaning no animation. Any other value, such as
                // NORMAL (-1), keeps the transaction's defaults.
                when (showAnimationType) {
                    FRAGMENT_ANIM_TYPE_BOTTOM -> {
                        subFragmentTransaction.setCustomAnimations(
                            R.anim.anim_bottom_in,
                            R.anim.anim_bottom_out,
                            R.anim.anim_bottom_in,
                            R.anim.anim_bottom_out
                        )
                    }

                    FRAGMENT_ANIM_TYPE_FADE -> {
                        subFragmentTransaction.setCustomAnimations(
                            R.anim.anim_fade_in,
                            R.anim.anim_fade_out,
                            R.anim.anim_fade_in,
                            R.anim.anim_fade_out
                        )
                    }

                    FRAGMENT_ANIM_TYPE_NONE -> {

                        subFragmentTransaction.setCustomAnimations(
                            0,
                            0,
                            0,
                            0
                        )
                    }
                }
                // The back-stack entry lets handleBackPressed pop this fragment on a back press.
                subFragmentTransaction
                    .add(R.id.fragment_container, sub!!, "child2")
                    .addToBackStack("child2")
                    .commitAllowingStateLoss()
            }
        }
    }

    fun pauseChildFragment() {
        childFragment?.onPause()
    }

    fun resumeChildFragment() {
        childFragment?.onResume()
    }

    fun removeChildFragment(sub: Fragment?) {
        when {
            sub != null -> {
                val subFragmentTransaction = childFragmentManager.beginTransaction()
                // There is no FADE case here, so a fade-type wrapper removes the fragment without
                // custom animations.
                when (showAnimationType) {
                    FRAGMENT_ANIM_TYPE_BOTTOM -> {
                        subFragmentTransaction.setCustomAnimations(
                            R.anim.anim_bottom_in,
                            R.anim.anim_bottom_out,
                            R.anim.anim_bottom_in,
                            R.anim.anim_bottom_out
                        )
                    }

                    FRAGMENT_ANIM_TYPE_NONE -> {

                        subFragmentTransaction.setCustomAnimations(
                            0,
                            0,
                            0,
                            0
                        )
                    }
                }
                // Not recorded on the back stack, so popping does not bring the fragment back.
                subFragmentTransaction
                    .remove(sub)
                    .commitAllowingStateLoss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // this is the wrapper. A true result stops BaseDialog from running its default back
        // handling.
        return BaseDialog(requireActivity(), theme) {
            handleBackPressed(this)
        }
    }

    override fun backPressed(): Boolean {
        return (childFragment as? OnBackPressListener)?.onBackPressed()
            ?: super.backPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(
                R.layout.fragment_dialog_wrapper,
                container,
                false
            )
        statusBarPlace = view.findViewById<View>(R.id.statusBarPlace)!!
        // In full-screen mode the root does not fit system windows, so content can extend under
        // the status bar.
        view.fitsSystemWindows = !isFullScreen()
        // Set after onCreate, so it changes only the window animations.
        style = R.style.TopDialogFragmentAnimStyle
        dialog?.window?.setWindowAnimations(style)
        return view
    }

    fun setStatusBarColor(@ColorRes color: Int): DialogWrapperFragment {
        statusBarPlace.setBackgroundColor(resources.getColor(color))
        return this
    }

    fun setStatusBarDarkMode(isDarkMode: Boolean): DialogWrapperFragment {
        dialog?.window?.also { window ->
            StatusBarUtil.setWindowDarkMode(window, isDarkMode)
        }

        return this
    }

    override fun initImmersion() {
        // Only full-screen wrappers get a translucent window. Others change just the status-bar
        // icon mode.
        if (isFullScreen()) {
            super.initImmersion()
        } else {
            dialog?.window?.also { window ->
                StatusBarUtil.setWindowDarkMode(window, darkTheme)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        childFragment?.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the field is null, so the child that the FragmentManager restored is
        // looked up by its tag.
        if (childFragment == null) {
            childFragment = childFragmentManager.findFragmentByTag(childTag)
        }
        if (childFragment != null && !childFragment!!.isAdded) {
            val subFragmentTransaction = childFragmentManager.beginTransaction()
            // Only BOTTOM animates the first child. Other types add it with the default
            // animations.
            if (showAnimationType == FRAGMENT_ANIM_TYPE_BOTTOM) {

                subFragmentTransaction.setCustomAnimations(
                    R.anim.anim_bottom_in,
                    R.anim.anim_bottom_out,
                    R.anim.anim_bottom_in,
                    R.anim.anim_bottom_out
                )
            }
            // No back-stack entry is made, so with only this child the stack is empty and a back
            // press goes to the dialog.
            subFragmentTransaction
                .add(
                    R.id.fragment_container, childFragment!!,
                    childTag
                )
                .commitAllowingStateLoss()
        }
    }

    companion object {

        @JvmStatic
        fun of(fragment: Fragment) =
            DialogWrapperFragment().apply {
                childFragment = fragment
            }

        @JvmStatic
        fun ofWithArguments(fragment: Fragment, bundle: Bundle? = null) =
            DialogWrapperFragment().apply {
                childFragment = fragment
                arguments = bundle
            }

        private fun handleBackPressed(fragment: DialogWrapperFragment): Boolean {
            // For example, if the child consumes the press, the result is true. With two fragments
            // pushed, the count is 2, so one is popped and the result is true. With a count of 0
            // the result is false and BaseDialog runs its default handling.
            val consume = (fragment.childFragment as? OnBackPressListener)
                ?.onBackPressed() ?: false
            if (consume) {
                return true
            }
            return if (fragment.childFragmentManager.backStackEntryCount > 0) {
                fragment.childFragmentManager.popBackStack()
                true
            }
            else {
                false
            }
        }
    }
}
