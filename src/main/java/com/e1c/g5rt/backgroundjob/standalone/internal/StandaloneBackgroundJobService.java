/*
 * Accepts background job submissions for applications, builds a BackgroundJob for each and starts
 * it on the executor service, refusing work for any application that is not currently enabled.
 * Keyed submissions are tracked in a map from job id to live job, so a key has at most one tracked
 * job at a time. A new keyed submission for a busy key is either dropped or replaces the old job,
 * depending on the force flag. Finished keyed jobs remove themselves through a callback, and
 * cancellation and running-status queries read the same map.
 */
package com.e1c.g5rt.backgroundjob.standalone.internal;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.backgroundjob.cspi.a;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobCreationException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobId;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobStatus;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJob;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobService;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobParams;
import com.e1c.g5rt.backgroundjob.standalone.IBackgroundJobExecutorService;
import com.e1c.g5rt.backgroundjob.standalone.IBackgroundJobFutureFactory;
import com.e1c.g5rt.backgroundjob.standalone.IMessageList;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.utils.common.Closeable;
import com.e1c.g5rt.utils.common.G5Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import java8.util.function.Supplier;
import java8.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link IBackgroundJobService}.
 *
 */
public final class StandaloneBackgroundJobService implements IBackgroundJobService {

    private static final Logger LOGGER = LoggerFactory.getLogger("Jobs.Background");

    private final a appengine;
    private final IBackgroundJobExecutorService executorService;
    /**
     * Holds only jobs submitted with a BackgroundJobId; an entry lives until the job's finish
     * callback removes it or a forced submission replaces it.
     */
    private final ConcurrentHashMap<BackgroundJobId, BackgroundJob> liveJobs = new ConcurrentHashMap<>();
    /**
     * Used as a concurrent set of applications allowed to submit jobs; the mapped value is never
     * read.
     */
    private final ConcurrentHashMap<G5ApplicationId, Object> enabledApplications = new ConcurrentHashMap<>();
    private final StatisticLogger statisticLogger;
    private final IBackgroundJobFutureFactory jobFutureFactory;

    /**
     * Standard constructor.
     *
     * @param appengine {@link a}, never null
     * @param executorService {@link IBackgroundJobExecutorService}, never null
     * @param jobFutureFactory {@link IBackgroundJobFutureFactory}
     */
    public StandaloneBackgroundJobService(a appengine, IBackgroundJobExecutorService executorService,
            IBackgroundJobFutureFactory jobFutureFactory) {
        this.appengine = G5Preconditions.checkArgumentNotNull(appengine);
        this.executorService = G5Preconditions.checkArgumentNotNull(executorService);
        // Every job built here gets this one instance, which polls the same executor for
        // statistics.
        this.statisticLogger = new StatisticLogger(this.executorService);
        this.jobFutureFactory = jobFutureFactory;
    }

    /**
     * Untracked submission: the job never enters liveJobs, so cancelBackgroundJob and the
     * per-application queries cannot see it, and its future is created without a key or completion
     * callback.
     */
    @Override
    public IBackgroundJob executeBackgroundJobAsync(G5ApplicationId applicationId, String workerFqn,
            JobParams jobParams) {
        try (Closeable _ctx = com.e1c.g5rt.appengine.core.variant.shared.a.a(applicationId)) {
            LOGGER.trace("action=BACKGROUND_JOB_SUBMITTING,handler={}", workerFqn);

            // Rejects the submission before anything is built unless enableJobsForApplication was
            // called for this id and not undone by disableJobsForApplication.
            if (!enabledApplications.containsKey(applicationId)) {
                throw new BackgroundJobCreationException(IMessageList.Messages.appNotReady());
            }

            G5Preconditions.checkArgumentNotNull(applicationId);
            G5Preconditions.checkIsNotNullOrEmpty(workerFqn);

            BackgroundJob job = new BackgroundJob(appengine, applicationId, workerFqn, jobParams, statisticLogger,
                    jobFutureFactory.create(applicationId, null, null));

            job.execute(executorService);
            statisticLogger.trace();

            return job;
        }
    }

    /**
     * Keyed submission: the job's finish callback unregisters it from liveJobs, and the key and
     * completion callback go to the future factory.
     */
    @Override
    public IBackgroundJobFuture executeBackgroundJobAsync(BackgroundJobId backgroundJobId, String handlerFqn,
            JobParams params, Callable<OperationContextId> contextProvider,
            IBackgroundJobFuture.ICompleteCallback completeCallback, boolean force) {

        G5ApplicationId applicationId = backgroundJobId.getApplicationId();
        try (Closeable _ctx = com.e1c.g5rt.appengine.core.variant.shared.a.a(applicationId)) {

            if (!enabledApplications.containsKey(applicationId)) {
                throw new BackgroundJobCreationException(IMessageList.Messages.appNotReady());
            }

            // The job is built through a supplier so that construction happens inside the
            // synchronized executeJobAsync, after its argument checks.
            return executeJobAsync(backgroundJobId,
                () -> new BackgroundJob(appengine, applicationId, handlerFqn, params,
                    finishedJob -> notifyFinish(backgroundJobId, finishedJob), contextProvider, statisticLogger,
                    jobFutureFactory.create(applicationId, backgroundJobId.getKey(), completeCallback)),
                handlerFqn, force);
        }
    }

    /**
     * Two-argument remove drops the entry only if the key still maps to this very job, so a job
     * displaced by a forced submission that finishes later gets false here and leaves its
     * successor registered.
     */
    private synchronized void notifyFinish(BackgroundJobId key, BackgroundJob job) {
        boolean removeSelf = liveJobs.remove(key, job);
        LOGGER.trace("action=NOT_RUNNING_NOTIFICATION,key={},removeSelf={}", key.getKey(), removeSelf);
    }

    /**
     * Synchronized on the service so registration and finish notifications do not interleave.
     * Example: key K maps to running J1 and J2 arrives; with force false, J2 is cancelled
     * unstarted and its future returned while J1 runs on; with force true, J1 is cancelled, K is
     * remapped to J2 and J2 starts.
     */
    @SuppressWarnings({"PMD.AvoidSynchronizedStatement", "PMD.CyclomaticComplexity"})
    private synchronized IBackgroundJobFuture executeJobAsync(BackgroundJobId backgroundJobId,
            Supplier<BackgroundJob> jobBuilder, String handlerFqn, boolean force) {
        G5Preconditions.checkArgumentNotNull(backgroundJobId);
        LOGGER.trace("action=SERVICE_SUBMITTING_JOB,key={},handler={}", backgroundJobId.getKey(), handlerFqn);
        G5Preconditions.checkIsNotNullOrEmpty(handlerFqn);

        BackgroundJob job = jobBuilder.get();

        // putIfAbsent both checks for a live job under the key and registers the new job when
        // there is none.
        BackgroundJob existing = liveJobs.putIfAbsent(backgroundJobId, job);
        if (existing != null) {
            if (force) {
                // Locks the existing job just as cancelBackgroundJob does when it cancels.
                synchronized (existing) {
                    existing.cancel();
                    LOGGER.trace("action=SERVICE_SUBMIT_EXISTING_CANCELLED,key={},handler={}",
                        backgroundJobId.getKey(), handlerFqn);
                    liveJobs.put(backgroundJobId, job);
                }
            } else {
                job.cancel();
                LOGGER.trace("action=SERVICE_SUBMIT_SKIPPED,key={},handler={}", backgroundJobId.getKey(), handlerFqn);
                return job.getFuture();
            }
        }

        // Execution starts only after registration, so a job that finishes at once still finds its
        // own entry to remove.
        job.execute(executorService);

        LOGGER.trace("action=SERVICE_SUBMITTED_JOB,key={},handler={}", backgroundJobId.getKey(), handlerFqn);
        statisticLogger.trace();
        return job.getFuture();
    }

    /**
     * Returns the cancelled job's future, or null when no job is tracked under the id.
     */
    @Nullable
    @Override
    public IBackgroundJobFuture cancelBackgroundJob(BackgroundJobId backgroundJobId) {
        try (Closeable _ctx = com.e1c.g5rt.appengine.core.variant.shared.a.a(backgroundJobId.getApplicationId())) {
            BackgroundJob job = liveJobs.get(backgroundJobId);
            if (job != null) {
                synchronized (job) {
                    LOGGER.trace("action=CANCELLING_JOB,key={}", backgroundJobId.getKey());
                    job.cancel();
                }
                return job.getFuture();
            }
            return null;
        }
    }

    /**
     * Only blocks new submissions; jobs already tracked keep running.
     */
    @Override
    public void disableJobsForApplication(G5ApplicationId applicationId) {
        enabledApplications.remove(applicationId);
    }

    @Override
    public void enableJobsForApplication(G5ApplicationId applicationId) {
        enabledApplications.putIfAbsent(applicationId, new Object());
    }

    @Override
    public void cancelBackgroundJobsForApplication(G5ApplicationId applicationId) {
        // Iterates a weakly consistent view of the map, so jobs registered concurrently may be
        // missed; no entries are removed here.
        StreamSupport.stream(liveJobs.entrySet())
                .filter(entry -> entry.getKey().getApplicationId().equals(applicationId))
                .forEach(entry -> entry.getValue().cancel());
    }

    @Override
    public boolean hasRunningBackgroundJobsForApplication(G5ApplicationId applicationId) {
        // True once any tracked job of the application reports RUNNING; jobs in other states or
        // untracked jobs do not count.
        return StreamSupport.stream(liveJobs.entrySet())
                .filter(entry -> entry.getKey().getApplicationId().equals(applicationId)
                        && entry.getValue().getStatus() == BackgroundJobStatus.RUNNING)
                .findAny()
                .isPresent();
    }
}
