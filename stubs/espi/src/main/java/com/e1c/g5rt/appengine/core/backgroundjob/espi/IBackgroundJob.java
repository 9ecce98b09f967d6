// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;

/**
 * An unkeyed background job.
 */
public interface IBackgroundJob {

    void cancel();

    void await();

    JobResult get();

    BackgroundJobStatus getStatus();

    Throwable getException();
}
