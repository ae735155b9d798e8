/*
 * Runs a location service and converts each incoming fix from WGS-84 to GCJ-02 coordinates before
 * passing it to the base LocationService. The service also reports its process name and its class
 * name to the base class, and it lists no providers of its own. intiConfig saves settings through
 * ConfigUtil. It stores either the config it is given or a default one that keeps the previously
 * saved lastReportDate.
 */
package com.dralabex.supermap.trackx

import android.content.Context
import android.content.Intent
import com.dralabex.map.location.Location
import com.dralabex.map.location.LocationProvider
import com.dralabex.map.location.service.ConfigUtil
import com.dralabex.map.location.service.LocationService
import com.dralabex.map.location.service.LocationServiceConfig
import com.dralabex.map.log.LogUtil
import com.dralabex.module.common.network.UrlConstants
import com.dralabex.module.common.system.AppInfo
import com.dralabex.supermap.location.CoordConv

class TrackxLocationService:LocationService(){
    companion object{
        /**
         * 初始化配置
         */
        fun intiConfig(context: Context,serviceConfig: LocationServiceConfig?){
            // The old config is read only so that its lastReportDate carries into the default
            // config. When a config is passed in, the loaded one goes unused.
            val oldConfig = ConfigUtil.loadConfig(context)
            // The local name shadows the parameter. The default is built from positional
            // arguments, so their order must match LocationServiceConfig's constructor.
            val serviceConfig = serviceConfig ?: LocationServiceConfig(
                10000L,
                10000L,
                900000L,
                1800000L,
                AppInfo.AES_ENDOCE_ID(),
                "4",
                true,
                true, null, UrlConstants.Config.userAgent,
                true,
                oldConfig.lastReportDate
            )
            ConfigUtil.saveConfig(context,serviceConfig)
        }
    }

    /**
     * 指定提供定位支持
     */
    override fun getLocationProviders(): List<LocationProvider> {
        return emptyList()
    }

    /**
     * 自定义进程名（定位独立进程）
     */
    override fun getProcessName(): String {
        // The result is packageName with ":trackxLocation" appended.
        return packageName + ":trackxLocation"
    }

    /**
     * 获取服务类的路径
     */
    override fun getServiceName(): String {
        return TrackxLocationService::class.java.name
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)

    }

    override fun onLocationUpdate(location: Location?) {
        // The latitude and longitude are overwritten in place before super runs, so the base class
        // and the log see GCJ-02 values. A null location skips the conversion but still reaches
        // super and the log.
        location?.run {
            val gps: CoordConv.Gps = CoordConv.gps84_To_Gcj02(latitude, longitude)
            latitude = gps.lat
            longitude = gps.lng
        }
        super.onLocationUpdate(location)
        LogUtil.logInfo("定位更新 $location")
    }
}
