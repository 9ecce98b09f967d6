package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobsStatistic;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Executor for background jobs.
 */
public interface IBackgroundJobExecutorService {

    /**
     * Starts background job task.
     *
     * @param applicationId
     *            application for context where Runnable task should be executed.
     * @param task
     *            task to be started
     * @return a future representing pending completion of the task
     */
    Future<Void> submit(G5ApplicationId applicationId, Runnable task);

    /**
     * Creates not application dependent background job executor.
     *
     * @param executorService
     *            executor service to decorate
     * @return application independent execution service
     */
    static IBackgroundJobExecutorService createAppIndependent(ExecutorService executorService) {
        // The application id is ignored and every task goes to the one given executor. No
        // per-application data is kept, so getStatistic is always empty.
        return new IBackgroundJobExecutorService() {

            @Override
            public Future<Void> submit(G5ApplicationId applicationId, Runnable task) {
                // A null result makes the returned future yield null on success, as Future<Void>
                // expects.
                return executorService.submit(task, null);
            }

            @Override
            public Collection<BackgroundJobsStatistic> getStatistic() {
                return Collections.emptyList();
            }
        };
    }

    /**
     * Returns actual statistic by applications.
     *
     * @return statistic collection
     */
    Collection<BackgroundJobsStatistic> getStatistic();
}
