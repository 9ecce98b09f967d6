// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobParams;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

import java.util.concurrent.Callable;

/**
 * Runs background jobs of applications.
 */
public interface IBackgroundJobService {

    IBackgroundJob executeBackgroundJobAsync(G5ApplicationId applicationId, String workerFqn, JobParams jobParams);

    IBackgroundJobFuture executeBackgroundJobAsync(BackgroundJobId backgroundJobId, String handlerFqn,
            JobParams params, Callable<OperationContextId> contextProvider,
            IBackgroundJobFuture.ICompleteCallback completeCallback, boolean force);

    IBackgroundJobFuture cancelBackgroundJob(BackgroundJobId backgroundJobId);

    void disableJobsForApplication(G5ApplicationId applicationId);

    void enableJobsForApplication(G5ApplicationId applicationId);

    void cancelBackgroundJobsForApplication(G5ApplicationId applicationId);

    boolean hasRunningBackgroundJobsForApplication(G5ApplicationId applicationId);
}
