/*
 * Exposes the standalone job service through both the full facade and the mobile management
 * interface, forwarding every job operation to one StandaloneBackgroundJobService. That service is
 * created only when start runs, from the runtime parameters, the executor and the future factory
 * given to the constructor. Every method except newThreadFactory therefore requires start to have
 * been called first. Name pairs such as enableStartNewJobs and enableJobsForApplication reach the
 * same delegate method, so either one has the same effect.
 */
package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.g5rt.appengine.core.backgroundjob.cspi.a;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobId;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJob;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobParams;
import com.e1c.g5rt.backgroundjob.standalone.internal.StandaloneBackgroundJobService;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;

/**
 * The standalone background job service manages execution of background jobs and stores
 * execution result or exception in {@link IBackgroundJobFuture}
 *
 */
public final class StandaloneBackgroundJobServiceFacade
        implements IBackgroundJobServiceFacade, IBackgroundJobServiceFacadeMobile {

    /**
     * Not final because start creates it; it stays null until start runs, and a second start call
     * replaces it with a new service built from the same factory.
     */
    private StandaloneBackgroundJobService backgroundJobService;

    /**
     * Kept from construction so that start can pass it to the service it builds.
     */
    private final IBackgroundJobFutureFactory backgroundJobFutureFactory;

    public StandaloneBackgroundJobServiceFacade(IBackgroundJobFutureFactory backgroundJobFutureFactory) {
        this.backgroundJobFutureFactory = backgroundJobFutureFactory;
    }

    @Override
    public void start(a runtimeParametersService, IBackgroundJobExecutorService executorService) {
        this.backgroundJobService = new StandaloneBackgroundJobService(runtimeParametersService, executorService,
                backgroundJobFutureFactory);
    }

    public IBackgroundJob executeBackgroundJobAsync(G5ApplicationId applicationId, String qualifiedMethodName,
            JobParams params) {
        return backgroundJobService.executeBackgroundJobAsync(applicationId, qualifiedMethodName, params);
    }

    /**
     * All arguments, including replaceIfPresent and contextIdProvider, pass through unchanged; how
     * an existing job with the same id is handled is decided by the delegate.
     */
    public IBackgroundJobFuture executeBackgroundJobAsync(BackgroundJobId jobId, String qualifiedMethodName,
            JobParams params, Callable<OperationContextId> contextIdProvider,
            IBackgroundJobFuture.ICompleteCallback jobCompleteCallback, boolean replaceIfPresent) {
        return backgroundJobService.executeBackgroundJobAsync(jobId, qualifiedMethodName, params, contextIdProvider,
                jobCompleteCallback, replaceIfPresent);
    }

    /**
     * Returns the delegate's future for the job, so the caller can observe the cancellation
     * outcome.
     */
    public IBackgroundJobFuture cancelBackgroundJob(BackgroundJobId id) {
        return backgroundJobService.cancelBackgroundJob(id);
    }

    /**
     * Same effect as enableJobsForApplication; this name comes from the facade interface, the
     * other from IBackgroundJobService.
     */
    @Override
    public void enableStartNewJobs(G5ApplicationId applicationId) {
        backgroundJobService.enableJobsForApplication(applicationId);
    }

    @Override
    public void disableStartNewJobs(G5ApplicationId applicationId) {
        backgroundJobService.disableJobsForApplication(applicationId);
    }

    /**
     * Same delegate call as cancelBackgroundJobsForApplication, exposed here for the mobile
     * management interface.
     */
    @Override
    public void cancelBackgroundJobs(G5ApplicationId applicationId) {
        backgroundJobService.cancelBackgroundJobsForApplication(applicationId);
    }

    @Override
    public boolean hasRunningBackgroundJobs(G5ApplicationId applicationId) {
        return backgroundJobService.hasRunningBackgroundJobsForApplication(applicationId);
    }

    @Override
    public void enableJobsForApplication(G5ApplicationId applicationId) {
        backgroundJobService.enableJobsForApplication(applicationId);
    }

    @Override
    public void disableJobsForApplication(G5ApplicationId applicationId) {
        backgroundJobService.disableJobsForApplication(applicationId);
    }

    @Override
    public void cancelBackgroundJobsForApplication(G5ApplicationId applicationId) {
        backgroundJobService.cancelBackgroundJobsForApplication(applicationId);
    }

    @Override
    public boolean hasRunningBackgroundJobsForApplication(G5ApplicationId applicationId) {
        return backgroundJobService.hasRunningBackgroundJobsForApplication(applicationId);
    }

    /**
     * Returns a new factory on each call, so thread numbering restarts at BackgroundJob-1 for each
     * factory; no started service is needed.
     */
    @Override
    public ThreadFactory newThreadFactory() {
        return new BackgroundJobThreadFactory();
    }
}
