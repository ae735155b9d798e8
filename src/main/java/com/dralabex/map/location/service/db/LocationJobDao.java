package com.dralabex.map.location.service.db;

import java.util.List;

/**
 * The location jobs table (`location_jobs`): each job's id and its time window; LocationJobDao_Impl
 * is its implementation.
 */
public interface LocationJobDao {
    void insertJob(LocationJobEntity job);

    void deleteJobs(LocationJobEntity... job);

    void deleteJobList(List<LocationJobEntity> jobs);

    void updateJob(LocationJobEntity job);

    List<LocationJobEntity> getAllJobs();

    LocationJobEntity get(String id);

    void clear();

    /** The earliest start and latest end over all jobs. */
    TimeTuple getTimeSpan();

    void insertOrReplaceJobList(List<LocationJobEntity> jobs);

    void insertOrReplaceJobs(LocationJobEntity... job);

    void deleteJobById(String id);
}
