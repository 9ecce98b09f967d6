// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

/**
 * A background job's future that the service updates.
 */
public interface IBackgroundJobUpdatableFuture extends IBackgroundJobFuture {

    void setOperationContextId(OperationContextId contextId);

    void setStatus(BackgroundJobStatus status);

    boolean complete(JobResult result);

    boolean completeExceptionally(BackgroundJobStatus status, Throwable throwable);
}
