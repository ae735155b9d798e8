/*
 * A JobScheduler service that, when started with parameters, opens the location database if needed
 * and hands it to LocationReporter to report stored locations.
 */
package com.dralabex.map.location.service.report

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import androidx.annotation.RequiresApi
import com.dralabex.map.location.service.LocationService
import com.dralabex.map.location.service.db.LocationDB
import com.dralabex.map.log.LogUtil

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class LocationReportJobService : JobService() {

    /**
     * Kept across jobs on this service instance and rebuilt when null or closed.
     */
    var db: LocationDB? = null

    override fun onStartJob(params: JobParameters?): Boolean {
        LogUtil.logError("LocationReportJobService  onStartJob")
        params?.let {
            if(db ==  null || db?.isOpen == false) {
                db = LocationService.buildDatabase(applicationContext)
            }
            LocationReporter.reportLocations(applicationContext, db!!)
        }
        // Returning false tells the scheduler the work finished within this call, so no
        // jobFinished call follows.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Returning false asks the scheduler not to reschedule a stopped job.
        return false
    }
}
