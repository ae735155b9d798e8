/*
 * Controls the status bar of an activity or window: its height, its background color, whether its
 * icons are dark, and whether content is laid out beneath it. Dark icons go through
 * setDarkModeForType, which picks either the platform light-status-bar flag or one of two vendor
 * paths that set private window fields by reflection. The translucent setup records the activity's
 * class name, adjusts fitsSystemWindows on the content root, switches the layout to fullscreen and
 * then colors the bar. Because the fullscreen step overwrites systemUiVisibility, dark icons must
 * be set after it.
 */
package com.dralabex.module.common.statusbar

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import java.lang.reflect.Method

object StatusBarUtil {

    /**
     * Any type other than the first two, including TYPE_DEFAULT, ends in setLightStatusBarIcons.
     */
    const val TYPE_MIUI = 0
    const val TYPE_MEIZU = 1
    const val TYPE_DEFAULT = 3

    @Retention(AnnotationRetention.SOURCE)
    annotation class ViewType

    /**
     * Keyed by localClassName, so every instance of one activity class shares an entry; entries
     * are only ever set to true and are never removed.
     */
    private val translucentActivities = HashMap<String, Boolean>()

    /**
     * 获取状态栏高度
     *
     * @param context
     * 上下文
     * @return
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        var statusBarHeight = 0
        //获取status_bar_height资源的ID
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is missing, in which case the height stays 0.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    @JvmStatic
    fun isTranslucent(activity: Activity): Boolean {
        return translucentActivities[activity.localClassName] ?: false
    }

    /**
     * 设置window文字颜色
     *
     * @param window    Window
     * @param darkMode  状态栏字体是否为深色
     */

    @JvmStatic
    fun setLightStatusBarIcons(window: Window, darkMode: Boolean): Boolean {
        val decorView = window.decorView

        // Read-modify-write keeps every other flag already on the decor view; only the
        // light-status-bar bit changes.
        var systemUi = decorView.systemUiVisibility

        /**
         * 深色文字图标需要添加SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
         */
        if (darkMode) {
            systemUi = systemUi or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            systemUi = systemUi and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        /**
         * 把新的flag值设置到decorView上
         */
        if (decorView.systemUiVisibility != systemUi) {
            decorView.systemUiVisibility = systemUi
        }
        return true
    }

    /**
     * 设置状态栏背景色
     *
     * @param activity 上下文
     * @param color 状态栏颜色
     */

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color//设置状态栏背景色
    }

    /**
     * 设置window文字颜色
     *
     * @param activity 上下文
     * @param darkMode 状态栏字体是否为深色
     * @return 是否设置成功
     */

    @JvmStatic
    fun setActivityDarkMode(activity: Activity, darkMode: Boolean): Boolean {
        val window = activity.window
        return setWindowDarkMode(window, darkMode)
    }

    @JvmStatic
    fun setWindowDarkMode(window: Window?, darkMode: Boolean): Boolean {
        if (window == null) {
            return false
        } else {
            // The result of setDarkModeForType is discarded, so true here means only that the
            // window was non-null.
            setDarkModeForType(window, TYPE_DEFAULT, darkMode)
            return true
        }
    }

    @JvmStatic
    fun setDarkModeForType(window: Window, @ViewType type: Int, darkMode: Boolean): Boolean {
        return when (type) {
            TYPE_MIUI -> setMiuiDarkIcon(window, darkMode)
            TYPE_MEIZU -> setMeizuDarkIcon(window, darkMode)
            TYPE_DEFAULT -> setLightStatusBarIcons(window, darkMode)
            else -> setLightStatusBarIcons(window, darkMode)
        }
    }

    /**
     * 设置透明状态栏
     *
     * @param activity
     * @param lightStatusBar
     * 内容布局是否fitsSystemWindows
     */

    @JvmStatic
    fun setTranslucentStatusBar(activity: Activity, lightStatusBar: Boolean) {
        translucentActivities[activity.localClassName] = true
        // The final setStatusBarColor replaces the transparent color set in makeLayoutFullscreen;
        // here it is transparent again, while setTranslucentStatusBarColor uses the caller's
        // color.
        setContentFitsSystemWindows(activity, lightStatusBar)
        makeLayoutFullscreen(activity)
        setStatusBarColor(activity, Color.parseColor("#00000000"))
    }

    /**
     * 设置透明状态栏
     *
     * @param activity
     * @param lightStatusBar
     * 内容布局是否fitsSystemWindows
     */

    @JvmStatic
    fun setTranslucentStatusBarColor(activity: Activity, lightStatusBar: Boolean, color: Int) {
        translucentActivities[activity.localClassName] = true
        setContentFitsSystemWindows(activity, lightStatusBar)
        makeLayoutFullscreen(activity)
        setStatusBarColor(activity, color)
    }

    @JvmStatic
    fun setTranslucentWindow(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // This is a plain assignment, not an or, so every earlier systemUiVisibility flag is
        // dropped, including the light-status-bar bit.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Clears FLAG_TRANSLUCENT_STATUS again, so after this method that flag is off whatever the
        // window had before.
        setWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        window.statusBarColor = Color.TRANSPARENT
    }

    @JvmStatic
    @TargetApi(19)
    fun makeLayoutFullscreen(activity: Activity) {
        val window = activity.window
        val decorView = window.decorView
        // As in setTranslucentWindow, this replaces all flags, so call setActivityDarkMode
        // afterwards to keep dark icons.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */

    fun setMeizuDarkIcon(window: Window, dark: Boolean): Boolean {
        var result = false
        // Any missing field or access failure throws, is caught and printed, and makes the method
        // return false.
        try {
            val lp = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The bit is a static constant, so it is read with a null receiver; the flags field is
            // an instance field on this window's params.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            if (dark) {
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Reassigning the attributes is what makes the window apply the modified params.
            window.attributes = lp
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 设置状态栏图标为深色和miui特定的文字风格
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */

    fun setMiuiDarkIcon(window: Window, dark: Boolean): Boolean {
        var result = false
        val clazz = window.javaClass
        try {
            val darkModeFlag: Int
            // If the class, field or method is absent, the exception is caught and printed and
            // false is returned.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            // The field is static, so reflection ignores the object passed to getInt.
            darkModeFlag = field.getInt(layoutParams)
            var extraFlagField: Method? = null
            @Suppress("DEPRECATION")
            if (dark) {    //状态栏亮色且黑色字体
                extraFlagField = clazz.getDeclaredMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                extraFlagField.isAccessible = true
                // Both branches pass the same flag as the second argument; only the first differs,
                // being the flag for dark icons and 0 to clear them.
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
            } else {//清除黑色字体
                extraFlagField = clazz.getDeclaredMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                extraFlagField.isAccessible = true
                extraFlagField.invoke(window, 0, darkModeFlag)
            }
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 设置内容布局的fitsSystemWindows
     *
     * @param activity 需要设置的activity
     */
    fun setContentFitsSystemWindows(activity: Activity, fitsSystemWindows: Boolean) {
        // Must run after a layout is set. The content root's first child must be a ViewGroup or
        // the cast throws, and with no children nothing changes.
        val contentFrameLayout = activity.findViewById<View>(android.R.id.content) as ViewGroup
        if (contentFrameLayout.childCount > 0) {
            val parentView = contentFrameLayout.getChildAt(0) as ViewGroup
            parentView.fitsSystemWindows = fitsSystemWindows
        }
    }

    /**
     * 为window添加flags
     *
     * @param window The Windows.
     * @param bits   The flags to enable.
     * @param on     Whether to enable the flags.
     */
    private fun setWindowFlag(window: Window, bits: Int, on: Boolean) {
        // Uses the same read-modify-write as the decor flags; for example, flags 0b0110 with bits
        // 0b0100 turned off gives 0b0010, and the reassignment then applies it.
        val winParams = window.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        window.attributes = winParams
    }
}
