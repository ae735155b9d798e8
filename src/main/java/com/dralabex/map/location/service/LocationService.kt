/*
 * Runs an abstract foreground Android service that collects location fixes from providers supplied
 * by subclasses and stores each fix in a Room database on an IO coroutine. onCreate posts the
 * notification, loads the config, and prepares the job scheduler, database and shared
 * LocationManager. It also registers the broadcast receivers. Each onStartCommand after the first
 * reschedules the keep-alive and report jobs and restarts updates. When startByJobConfig is set,
 * updates run only while the current epoch second lies inside the time span stored by the job DAO,
 * and this is rechecked on every date change. A connectivity broadcast restarts the service by
 * class name, so startLocation picks the Wi-Fi or normal interval again.
 */
package com.dralabex.map.location.service

import android.annotation.SuppressLint
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder
import android.os.PersistableBundle
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.room.Room
import com.dralabex.account.login.account.UserManager
import com.dralabex.map.location.Location
import com.dralabex.map.location.LocationManager
import com.dralabex.map.location.LocationProvider
import com.dralabex.map.location.LocationUtils
import com.dralabex.map.location.OnLocationChangeListener
import com.dralabex.map.location.service.db.LocationDB
import com.dralabex.map.location.service.db.LocationJobEntity
import com.dralabex.map.location.service.db.fromLocation
import com.dralabex.map.location.service.report.LocationReportJobService
import com.dralabex.map.log.LogUtil
import com.zyyoona7.extensions.currentTimeMills
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(DelicateCoroutinesApi::class)
abstract class LocationService : Service(), OnLocationChangeListener {

    companion object {
        /**
         * One id is shared by every startForeground call in this class, so each call replaces the
         * same notification instead of adding another.
         */
        const val FOREGROUND_ID = 2340
        /**
         * Each job id is cancelled before it is scheduled again, so there is at most one pending
         * job per id.
         */
        const val KEEP_ALIVE_JOB_ID = 8787
        const val REPORTER_JOB_ID = 8788

        /**
         * The DAO is nullable, so this and the two helpers below do nothing when the DAO is null.
         */
        fun deleteJob(db: LocationDB, id: String) {
            db.locationJobDao?.deleteJobById(id)
        }

        fun insertJob(db: LocationDB, id: String, count: Int, validCount: Int) {
            db.locationJobDao?.insertOrReplaceJobs(LocationJobEntity(id, count, validCount))
        }

        fun insertJobs(db: LocationDB, locationJobEntities: List<LocationJobEntity>) {
            db.locationJobDao?.insertOrReplaceJobList(locationJobEntities)
        }

        /**
         * Multi-instance invalidation lets database instances opened in other processes of the app
         * see table changes made here.
         */
        fun buildDatabase(applicationContext: Context): LocationDB {
            return Room.databaseBuilder(
                applicationContext,
                LocationDB::class.java,
                "database-location"
            )
                .enableMultiInstanceInvalidation()
                .build()
        }

        /**
         * On Android 8.0 and later, a service started this way must call startForeground soon
         * after starting, and onCreate does that first.
         */
        fun startServiceByName(
            context: Context,
            locationServiceClassName: String
        ) {
            val intentService = Intent().apply {
                setComponent(ComponentName(context, locationServiceClassName))
            }
            // Android 8.0使用startForegroundService在前台启动新的service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intentService)
            } else {
                context.startService(intentService)
            }
        }
    }

    /**
     * Set to false after the first onStartCommand. Only later calls schedule the jobs and start
     * updates.
     */
    private var isFirstStart = true

    /**
     * These four fields stay null until onCreate. The null checks there keep any value that is
     * already set.
     */
    var jobScheduler: JobScheduler? = null

    var locationDB: LocationDB? = null

    private lateinit var config: LocationServiceConfig

    var locationManager: LocationManager? = null

    var dateChangeReceiver: DateChangeBroadcastReceiver? = null
    var networkStateReceiver: BroadcastReceiver? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("LocationService", "onCreate")
        // Posted before any other setup so the foreground requirement of startForegroundService is
        // met early.
        startForeground(
            FOREGROUND_ID, LocationUtils.createLocationNotification(
                this,
                false
            )
        )
        // config is lateinit and read by onStartCommand and startLocation, so it must be loaded
        // here before those run.
        config = ConfigUtil.loadConfig(this)
        if (jobScheduler == null) {
            jobScheduler =
                getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        }
        if (locationDB == null) {
            locationDB = buildDatabase(applicationContext)
        }
        // Providers are added only when the manager is first assigned, so a repeated onCreate on
        // the same instance does not add them twice.
        if (locationManager == null) {
            locationManager = LocationManager.instance
            val locationProviders = getLocationProviders()
            if (locationProviders.isEmpty()) {
                // An empty list only logs an error. Setup continues, but no provider is added.
                Log.e("LocationService", "getLocationProviders empty,can not request location")
            }
            for (locationProvider in locationProviders) {
                locationManager?.addProvider(locationProvider)
            }
        }
        // Set on every onCreate and cleared in onDestroy, so fixes reach onLocationUpdate only
        // while the service is alive.
        locationManager?.callback = this
        registerNetworkStateReceiver()
        // Without startByJobConfig, dateChangeReceiver stays null and onDestroy skips
        // unregistering it.
        if (config.startByJobConfig) {
            registerDateChangeReceiver()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        Log.d("LocationService", "onDestroy")
        networkStateReceiver?.let {
            unregisterReceiver(it)
        }
        dateChangeReceiver?.let { unregisterReceiver(it) }
        locationManager?.callback = null
        // Stops updates and re-posts the notification in its inactive form.
        stopLocation()
        super.onDestroy()
    }

    override fun onGpsStateChange(provider: String, enabled: Boolean) {
    }

    /**
     * Null fixes are dropped. Each non-null fix is written on its own IO coroutine.
     */
    override fun onLocationUpdate(location: Location?) {
        location?.let {
            GlobalScope.launch(Dispatchers.IO) {
                // A zero accuracyType is overwritten with the current epoch seconds. For example,
                // currentTimeMills 5_000_999 gives 5000.
                if (location.accuracyType == 0) {
                    location.accuracyType = (currentTimeMills / 1000).toInt()
                }

                // The insert is skipped if the database or its DAO is null.
                locationDB?.locationDao?.let {
                    it.insertLocation(location.fromLocation().apply {
                        // The stored timestamp comes from currentTimeMills at insert time, not from
                        // the location itself.
                        timestamp = currentTimeMills
                    })
                }
            }
        }
    }

    override fun onStart(intent: Intent?, startId: Int) {
        // Re-posts the inactive notification. This applies on platforms that still call the older
        // onStart.
        startForeground(
            FOREGROUND_ID, LocationUtils.createLocationNotification(
                this,
                false
            )
        )
        super.onStart(intent, startId)
        Log.d("LocationService", "onStart")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("LocationService", "onStartCommand")
        Log.e("LocationService", "初始化参数 ${config}")
        // The first call only clears the flag. Later calls cancel and reschedule both jobs and
        // then restart location updates.
        if (!isFirstStart) {
            startKeepAliveJobService(config.keepAliveJobInterval)
            startLocationReportJob(config.reportJobInterval)
            startLocation()
        }
        isFirstStart = false
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    /**
     * Sent to the keep-alive job in its extras, together with getServiceName.
     */
    open fun getProcessName(): String {
        return applicationContext.packageName
    }

    /**
     * Also used by NetworkStateReceiver to restart this service by class name.
     */
    open fun getServiceName(): String {
        return javaClass.name
    }

    /**
     * Subclasses override this to supply providers. The default empty list leaves the manager
     * without any.
     */
    open fun getLocationProviders(): List<LocationProvider> {
        return emptyList()
    }

    @SuppressLint("MissingPermission")
    open fun startLocation() {
        // With startByJobConfig set, a failed time-window check stops updates and returns before
        // any restart.
        GlobalScope.launch(Dispatchers.Default) {
            if (config.startByJobConfig) {
                val checkResult = withContext(Dispatchers.IO) {
                    checkCanRequestLocation()
                }
                if (!checkResult) {
                    stopLocation()
                    return@launch
                }
            }
            // Running updates are stopped before the restart, so the newly chosen interval
            // replaces the old one.
            stopLocation()
            locationManager?.let {
                it.startUpdates(
                    if (NetworkUtils.isWifiConnected(applicationContext)) {
                        config.intervalWifi
                    } else {
                        config.interval
                    },
                    true,
                    true
                )
            }
            // The active notification is posted only after updates have been requested.
            startForeground(
                FOREGROUND_ID, LocationUtils.createLocationNotification(
                    this@LocationService,
                    true
                )
            )
        }
    }

    /**
     * 检查当前时间是否在允许定位的时间段内
     *
     * @return true 表示可以定位上报地址数据，false表示不可以
     */
    @WorkerThread
    fun checkCanRequestLocation(): Boolean {
        val canStartLocationService: Boolean
        // A null time span means no window is stored, and location is refused.
        val timeSpan =
            locationDB?.locationJobDao?.timeSpan
        if (timeSpan == null) {
            canStartLocationService = false
            LogUtil.logError("checkCanRequestLocation2 $canStartLocationService")
        } else {
            val now = currentTimeMills / 1000
            // Both bounds are inclusive and in seconds. With startTime 100 and endTime 200, now
            // 200 gives true and now 201 gives false.
            canStartLocationService =
                now <= timeSpan.endTime && timeSpan.startTime <= now
            LogUtil.logError("checkCanRequestLocation1 $now in [${timeSpan.startTime},${timeSpan.endTime}]  $canStartLocationService")
        }
        return canStartLocationService
    }

    fun startLocationReportJob(jobInterval: Long) {
        // The job is cancelled first, so a negative interval or a missing user removes the report
        // job without replacing it.
        jobScheduler?.cancel(REPORTER_JOB_ID)
        // The job is scheduled only if a test user id is configured or the user is logged in.
        if (jobInterval >= 0 && (!config.testUserId.isNullOrEmpty() || UserManager.isLoginZentafen())) {
            val jobInfo = JobInfo.Builder(
                REPORTER_JOB_ID,
                ComponentName(packageName, LocationReportJobService::class.java.name)
            ).let {
                it.setPeriodic(jobInterval)
                it.setRequiresCharging(false)
                // A persisted job survives a device reboot.
                it.setPersisted(true)
                it.setRequiresDeviceIdle(false)
                // The report job waits for any network connection.
                it.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                it
            }.build()
            // The result code returned by schedule is only logged.
            jobScheduler?.schedule(jobInfo)
                ?.also {
                    Log.e(LocationReportJobService::class.java.simpleName, "start LocationReportJobService result:$it")
                }
        }
    }

    /**
     * The default of 600000 ms is ten minutes. A negative interval only cancels the job.
     */
    fun startKeepAliveJobService(jobInterval: Long = 600000L) {
        jobScheduler?.cancel(KEEP_ALIVE_JOB_ID)
        if (jobInterval >= 0) {
            val jobInfo = JobInfo.Builder(
                KEEP_ALIVE_JOB_ID,
                ComponentName(packageName, LocationJobService::class.java.name)
            ).let {
                it.setPeriodic(jobInterval)
                it.setRequiresCharging(false)
                it.setPersisted(true)
                it.setRequiresDeviceIdle(false)
                // The keep-alive job runs without needing any network.
                it.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                val bundle = PersistableBundle().apply {
                    putString(
                        "locationJobServiceProcessNameKey",
                        getProcessName()
                    )
                    putString(
                        "locationJobServiceClassKey",
                        getServiceName()
                    )
                }
                // The extras carry the process name and service class name under fixed keys for
                // LocationJobService.
                it.setExtras(bundle)
                it
            }.build()
            jobScheduler?.schedule(jobInfo)
                ?.also {
                    Log.e(
                        LocationService.javaClass.simpleName,
                        "startKeepAliveJobService result:$it"
                    )
                }
        }
    }

    @SuppressLint("MissingPermission")
    open fun stopLocation() {
        locationManager?.stopUpdates()
        startForeground(
            FOREGROUND_ID, LocationUtils.createLocationNotification(
                this,
                false
            )
        )
    }

    fun registerNetworkStateReceiver() {
        // The receiver object is created once, but each call registers it again.
        if (networkStateReceiver == null) {
            networkStateReceiver = NetworkStateReceiver()
        }
        // On Android 13 and later a receiver-export flag must be passed, and RECEIVER_EXPORTED is
        // used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_EXPORTED)
        } else {
            registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    fun registerDateChangeReceiver() {
        if (dateChangeReceiver == null) {
            dateChangeReceiver = DateChangeBroadcastReceiver()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dateChangeReceiver, IntentFilter(Intent.ACTION_DATE_CHANGED), RECEIVER_EXPORTED)
        } else {
            registerReceiver(dateChangeReceiver, IntentFilter(Intent.ACTION_DATE_CHANGED))
        }
    }

    /**
     * As an inner class it calls the service's own check and stop methods. It can only stop
     * updates and never starts them.
     */
    inner class DateChangeBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_DATE_CHANGED) {
                // The check runs on IO and stopLocation runs on the default dispatcher.
                GlobalScope.launch() {
                    val checkResult = withContext(Dispatchers.IO) {
                        checkCanRequestLocation()
                    }
                    if (!checkResult) {
                        stopLocation()
                    }
                }
            }
        }
    }

    inner class NetworkStateReceiver : BroadcastReceiver() {

        val TAG = NetworkStateReceiver::class.java.name

        /**
         * Wi-Fi state is only logged. Every delivery with a context restarts the service, which
         * leads to onStartCommand and a fresh interval choice.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null) {
                return
            }
            if (NetworkUtils.isWifiConnected(context)) {
                Log.e(TAG, "wifi connected")
            } else {
                Log.e(TAG, "wifi not connected")
            }
            startServiceByName(context, getServiceName())
        }
    }
}
