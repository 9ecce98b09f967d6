// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * Background job counts of an application.
 */
public interface BackgroundJobsStatistic {

    G5ApplicationId getApplicationId();

    int getMaxThreadsCount();

    long getCompletedJobsCount();

    int getRunningJobsCount();

    int getWaitingJobsCount();

    int getUsedThreadsCount();
}
