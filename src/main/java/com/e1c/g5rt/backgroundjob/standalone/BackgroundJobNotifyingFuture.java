/*
 * Wraps an updatable background job future and reports each state change to a consumer. Queries
 * and completion callbacks pass straight to the wrapped future. The three state-changing calls
 * (complete, completeExceptionally and setStatus) first update the wrapped future and then send a
 * fresh BackgroundJobState to the consumer, so the consumer sees the state after the change. A
 * successful result is reported only as a ByteString; any other result type makes the notification
 * throw UnsupportedOperationException.
 */
package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobError;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobId;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobState;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobStatus;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobUpdatableFuture;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.threeten.bp.Duration;

/**
 * Wraps an origin background job future and notifies the state consumer when state of background job was changed.
 */
public final class BackgroundJobNotifyingFuture implements IBackgroundJobUpdatableFuture {

    /**
     * Copied into every state snapshot; the wrapped future is never given this id.
     */
    private final BackgroundJobId jobId;

    private final IBackgroundJobUpdatableFuture realFuture;

    /**
     * Called synchronously on the thread that changes the state, inside complete,
     * completeExceptionally and setStatus.
     */
    private final Consumer<BackgroundJobState> stateConsumer;

    public BackgroundJobNotifyingFuture(BackgroundJobId jobId, IBackgroundJobUpdatableFuture realFuture,
            Consumer<BackgroundJobState> stateConsumer) {
        this.jobId = jobId;
        this.realFuture = realFuture;
        this.stateConsumer = stateConsumer;
    }

    @Override
    public void setOperationContextId(OperationContextId contextId) {
        realFuture.setOperationContextId(contextId);
    }

    @Override
    public Duration getExecutionDuration() {
        return realFuture.getExecutionDuration();
    }

    @Override
    public Duration getWaitedDuration() {
        return realFuture.getWaitedDuration();
    }

    @Override
    public boolean isDone() {
        return realFuture.isDone();
    }

    @Override
    public boolean isCompletedExceptionally() {
        return realFuture.isCompletedExceptionally();
    }

    @Override
    public JobResult join() {
        return realFuture.join();
    }

    @Override
    public void whenComplete(IBackgroundJobFuture.ICompleteCallback callback) {
        realFuture.whenComplete(callback);
    }

    @Override
    public void whenCompleteAsync(IBackgroundJobFuture.ICompleteCallback callback, Executor executor) {
        realFuture.whenCompleteAsync(callback, executor);
    }

    @Override
    public boolean isCancelled() {
        return realFuture.isCancelled();
    }

    @Override
    public boolean awaitCompletion(Duration timeout) {
        return realFuture.awaitCompletion(timeout);
    }

    @Override
    public boolean complete(JobResult result) {
        // The wrapped future is completed first so the snapshot shows the done status and result;
        // the consumer is notified even when the wrapped call returns false.
        final boolean complete = realFuture.complete(result);
        notifyState(null /* jobError */);
        return complete;
    }

    @Override
    public boolean completeExceptionally(BackgroundJobStatus status, Throwable throwable) {
        // The callback is registered before completing, so it can capture the error the wrapped
        // future records; if the callback has not run by the time notifyState reads ref, the
        // snapshot carries a null error.
        AtomicReference<BackgroundJobError> ref = new AtomicReference<>(null);
        realFuture.whenComplete(backgroundJobState -> ref.set(backgroundJobState.getError()));
        final boolean completeExceptionally = realFuture.completeExceptionally(status, throwable);
        notifyState(ref.get() /* jobError */);
        return completeExceptionally;
    }

    @Override
    public void setStatus(BackgroundJobStatus status) {
        realFuture.setStatus(status);
        notifyState(null /* jobError */);
    }

    @Override
    public BackgroundJobStatus getStatus() {
        return realFuture.getStatus();
    }

    /**
     * Reads every value back through this wrapper's getters, so the snapshot reflects the wrapped
     * future at the moment of notification.
     */
    private void notifyState(@Nullable BackgroundJobError jobError) {
        stateConsumer.accept(new BackgroundJobState(jobId, getStatus(), getExecutionDuration(), getWaitedDuration(),
                getJobResultAsByteString(), jobError));
    }

    @Nullable
    private ByteString getJobResultAsByteString() {
        // Only a job that finished normally has a result; pending, cancelled or failed jobs give
        // null, and join is reached only when the job is done.
        if (isDone() && !isCancelled() && !isCompletedExceptionally()) {
            JobResult jobResult = join();
            if (jobResult.isSerializedByteString()) {
                Object result = jobResult.result();
                // A null result passes through as null, but a non-ByteString result, or one not
                // flagged as serialized bytes, throws out of the calling mutator after the wrapped
                // future has already changed.
                if (result == null || result instanceof ByteString) {
                    return (ByteString) result;
                } else {
                    throw new UnsupportedOperationException();
                }
            } else {
                throw new UnsupportedOperationException();
            }
        }
        return null;
    }
}
