package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.g5rt.appengine.core.backgroundjob.cspi.a;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobService;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.concurrent.ThreadFactory;

/**
 * The standalone background job service manages execution of background jobs and stores
 * execution result or exception in a background job future.
 *
 */
public interface IBackgroundJobServiceFacade extends IBackgroundJobService {

    /**
     * Start background job service.
     *
     * @param runtimeParametersService
     *            runtime parameters service
     * @param executorService
     *            background job executor service
     */
    void start(a runtimeParametersService, IBackgroundJobExecutorService executorService);

    /**
     * Enable start new jobs for application.
     *
     * @param applicationId
     *            application id
     */
    void enableStartNewJobs(G5ApplicationId applicationId);

    /**
     * Disable start new jobs for application.
     *
     * @param applicationId
     *            application id
     */
    void disableStartNewJobs(G5ApplicationId applicationId);

    /**
     * Returns factory for thread.
     *
     * @return thread factory
     */
    ThreadFactory newThreadFactory();
}
