// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

import java.util.concurrent.Executor;

import org.threeten.bp.Duration;

/**
 * The read side of a background job's future.
 */
public interface IBackgroundJobFuture {

    Duration getExecutionDuration();

    Duration getWaitedDuration();

    boolean isDone();

    boolean isCompletedExceptionally();

    boolean isCancelled();

    JobResult join();

    void whenComplete(ICompleteCallback callback);

    void whenCompleteAsync(ICompleteCallback callback, Executor executor);

    boolean awaitCompletion(Duration timeout);

    BackgroundJobStatus getStatus();

    /**
     * Called when the job ends.
     */
    @FunctionalInterface
    interface ICompleteCallback {
        void accept(CompletionEvent event);
    }

    /**
     * How a job ended.
     */
    final class CompletionEvent {

        private final JobResult result;
        private final BackgroundJobError error;
        private final Duration executionDuration;
        private final Duration waitedDuration;
        private final OperationContextId operationContextId;

        public CompletionEvent(JobResult result, BackgroundJobError error, Duration executionDuration,
                Duration waitedDuration, OperationContextId operationContextId) {
            this.result = result;
            this.error = error;
            this.executionDuration = executionDuration;
            this.waitedDuration = waitedDuration;
            this.operationContextId = operationContextId;
        }

        public JobResult getResult() {
            return result;
        }

        public BackgroundJobError getError() {
            return error;
        }

        public Duration getExecutionDuration() {
            return executionDuration;
        }

        public Duration getWaitedDuration() {
            return waitedDuration;
        }

        public OperationContextId getOperationContextId() {
            return operationContextId;
        }
    }
}
