package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * Management interface for background job service.
 *
 */
public interface IBackgroundJobServiceFacadeMobile {

    /**
     * Cancel all jobs that were submitted for the application.
     *
     * @param applicationId
     *            application id
     */
    void cancelBackgroundJobs(G5ApplicationId applicationId);

    /**
     * Checks that there are running background jobs.
     *
     * @param applicationId
     *            application id
     * @return true if application has running background jobs
     */
    boolean hasRunningBackgroundJobs(G5ApplicationId applicationId);

}
