/*
 * A job that restarts a location service whose process is not running. It reads a process name and
 * a class name from the job extras, searches the running app processes for that name, and if none
 * matches asks LocationService to start the class by name. onStartJob returns false, so the job
 * counts as finished at once, and onStopJob returns false, so it is not rescheduled.
 */
package com.dralabex.map.location.service

import android.app.ActivityManager
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class LocationJobService : JobService() {

    companion object {
        const val PROCESS_NAME_KEY = "locationJobServiceProcessNameKey"
        const val CLASS_NAME_KEY = "locationJobServiceClassKey"
        private const val TAG = "LocationJobService"
        fun isServiceAlive(context: Context, serviceProcessName: String): Boolean {
            val myManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningService =
                myManager.runningAppProcesses
            var isAlive = false
            // The loop does not stop at the first match; the result is true if any process has the
            // name.
            for (i in runningService.indices) {
                if (runningService[i].processName == serviceProcessName) {
                    isAlive = true
                }
            }

            Log.e(TAG, "检查service是否存活 $isAlive")

            return isAlive
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        params?.apply {
            val processName = params.extras.getString(PROCESS_NAME_KEY, "")
            val className = params.extras.getString(CLASS_NAME_KEY, "")
            // If either extra is missing or empty, the job does nothing.
            if (processName == null || processName.isEmpty() || className == null || className.isEmpty()) {
                return@apply;
            }

            if (!isServiceAlive(applicationContext, processName)) {
                LocationService.startServiceByName(applicationContext, className)
            }
        }
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }
}
