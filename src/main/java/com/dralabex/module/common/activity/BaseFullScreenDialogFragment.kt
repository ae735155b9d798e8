/*
 * Adjusts the full-screen dialog window on start so that content does not sit under a screen
 * notch, using RomUtils device checks. If the device uses a notch flag and that flag is set, the
 * window gets FLAG_FORCE_NOT_FULLSCREEN and nothing else changes. Otherwise, cutout-capable
 * devices get a cutout mode. Notch-check devices that report a notch get
 * FLAG_FORCE_NOT_FULLSCREEN.
 */
package com.dralabex.module.common.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.dralabex.map.common.R
import com.dralabex.module.common.LibCommonCtx
import com.dralabex.module.common.system.RomUtils

open class BaseFullScreenDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        // showsDialog is false when the fragment is embedded as a plain view, so there is no
        // dialog window to adjust.
        if (showsDialog) {
            val window = dialog?.window
            if (RomUtils.isNotchFlagRom() && RomUtils.hasNotchFlag()) {
                window!!.setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                )
                return
            }
            if (RomUtils.isCutoutRom()) {
                RomUtils.setCutoutMode(window)
            } else if (RomUtils.isNotchCheckRom()) {
                if (RomUtils.hasNotchInScreen(LibCommonCtx.application)) {
                    window!!.setFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    )
                }
            }
        }
    }
}
