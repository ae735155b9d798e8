/*
 * Base dialog fragment that keeps style, animation, immersion and full-screen settings, which
 * callers set through chainable setters before showing. onCreate applies the style as the dialog
 * theme. onStart runs the immersion setup once and, a second later, sets the window animations to
 * the same style if the fragment is still resumed. onPause switches the window to a no-animation
 * style. dismiss and show keep isDismissed in step with the dialog.
 */
package com.dralabex.module.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dralabex.map.common.R
import com.dralabex.module.common.statusbar.StatusBarUtil
import com.dralabex.module.common.thread.UiThread

open class BaseDialogFragment : DialogFragment() {

    companion object {
        const val FRAGMENT_ANIM_TYPE_NONE = 0
        const val FRAGMENT_ANIM_TYPE_NORMAL = -1
        const val FRAGMENT_ANIM_TYPE_BOTTOM = 1
        const val FRAGMENT_ANIM_TYPE_FADE = 2

        const val FRAGMENT_OPEN_TYPE_KEY = "fragment_open_type_key"

        const val FRAGMENT_OPEN_TYPE_FLUTTER = 1

        const val FRAGMENT_STATE_KEY = "fragment_state_key"

        const val FRAGMENT_STATE_STARTED = 3
        const val FRAGMENT_STATE_RESUMED = 4
        const val FRAGMENT_STATE_PAUSED = 5
        const val FRAGMENT_STATE_STOPPED = 6

        /**
         * Runs a second after onStart. The isResumed check skips fragments that were paused or
         * closed in the meantime.
         */
        private fun applyStyleAnimation(fragment: BaseDialogFragment) {
            if (fragment.isResumed) {
                val window = fragment.dialog?.window

                window?.setWindowAnimations(fragment.style)
            }
        }
    }

    var showAnimationType = FRAGMENT_ANIM_TYPE_NORMAL

    /**
     * Used as the dialog theme in onCreate and as the window animation style in
     * applyStyleAnimation. A change therefore affects the theme only if it is made before
     * onCreate.
     */
    var style: Int = R.style.TopDialogFragmentStyle

    /**
     * Limits initImmersion to the first onStart, so a later restart does not apply it again.
     */
    private var isFirstShow = true

    var isImmersion = false

    var darkTheme = false

    private var isFullScreen = false

    var isDismissed = false

    /**
     * Inflated by onCreateView. Subclasses override it to supply their own layout.
     */
    open fun getLayoutRes(): Int {
        return R.layout.fragment_dialog_wrapper
    }

    open fun initImmersion() {
        dialog?.window?.let {
            if (darkTheme) {
                StatusBarUtil.setTranslucentWindow(it)
                StatusBarUtil.setWindowDarkMode(it, true)
            } else {
                StatusBarUtil.setTranslucentWindow(it)
                StatusBarUtil.setWindowDarkMode(it, false)
            }
        }
    }

    fun isFullScreen(): Boolean {
        return isFullScreen
    }

    fun setFullScreen(fullScreen: Boolean): BaseDialogFragment {
        isFullScreen = fullScreen
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, style)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onStart() {
        super.onStart()
        if (isImmersion && isFirstShow) {
            isFirstShow = false
            initImmersion()
        }
        // Puts the style's animations back after the no-animation style that onPause sets.
        UiThread.postDelayed({
            applyStyleAnimation(this)
        }, 1000)
    }

    override fun onPause() {
        val window = dialog?.window
        // Stays in effect until the delayed post from the next onStart restores the style.
        window?.setWindowAnimations(R.style.TopDialogFragmentAnimNoneStyle)
        super.onPause()
    }

    override fun dismiss() {
        super.dismiss()
        isDismissed = true
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        isDismissed = true
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        isDismissed = false
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }

    /**
     * By default the back press is reported as not handled.
     */
    open fun backPressed(): Boolean {
        return false
    }

    fun setImmersionEnable(immersion: Boolean): BaseDialogFragment {
        isImmersion = immersion
        return this
    }

    fun setDarkThemeEnable(darkEnable: Boolean): BaseDialogFragment {
        darkTheme = darkEnable
        return this
    }

    fun setAnimationType(type: Int): BaseDialogFragment {
        showAnimationType = type
        return this
    }

}
