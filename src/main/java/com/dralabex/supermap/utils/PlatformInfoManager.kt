/*
 * Holds one pending Flutter result and completes it with the map given to onCallback, then clears
 * it. Later calls do nothing until setInfoCallback stores another result.
 */
package com.dralabex.supermap.utils

import io.flutter.plugin.common.MethodChannel

object PlatformInfoManager {
    private var getInfoCallBack: MethodChannel.Result? = null

    fun setInfoCallback(callback: MethodChannel.Result){
        getInfoCallBack = callback
    }

    fun onCallback(data :Map<String,String>){
        getInfoCallBack?.success(data)
        getInfoCallBack = null
    }
}
