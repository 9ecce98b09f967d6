/*
 * Tracks one background job's status, timing and outcome around a CompletableFuture.
 * setStatus(WAITING) records the queue time, and setStatus(RUNNING) turns it into the waited
 * duration and starts the execution clock. complete() and completeExceptionally() set the final
 * status, fix the execution duration and then complete the inner future. Completion callbacks
 * receive a CompletionEvent with those durations, the operation context id and the failure mapped
 * to a BackgroundJobError kind, and run under the appId that MDC held when the callback was
 * registered. A latch counted down on completion lets awaitCompletion() wait with a timeout.
 */
package com.e1c.g5rt.backgroundjob.standalone.internal;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobCancellationException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobError;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobError.Kind;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobExecutionException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobHandlerNotFoundException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobInterruptedException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobStatus;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobUpdatableFuture;
import com.e1c.g5rt.appengine.core.variant.shared.a;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.utils.common.Closeable;
import com.e1c.g5rt.utils.dump.ThreadDumpUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import java8.util.concurrent.CompletableFuture;
import java8.util.concurrent.CompletionException;
import java8.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.threeten.bp.Duration;

public final class BackgroundJobFuture implements IBackgroundJobUpdatableFuture {

    private static final Logger LOGGER = LoggerFactory.getLogger("Jobs.Background");

    private final CompletableFuture<JobResult> completableFuture;
    /**
     * One-shot: counted down by the completion hook registered in the constructor.
     */
    private final CountDownLatch latch;
    /**
     * Fixed by the first switch to RUNNING; stays null for a job that never ran.
     */
    private Duration waitedDuration = null;
    private Duration executionDuration = null;

    /**
     * System.nanoTime() readings, meaningful only as differences.
     */
    private long queuedNano;
    private long startedNano;
    /**
     * Guards the execution duration, so a job completed without ever running keeps it null.
     */
    private boolean isRunning = false;
    private @Nullable OperationContextId operationContextId;
    private volatile BackgroundJobStatus status = BackgroundJobStatus.CREATED;

    public BackgroundJobFuture() {
        completableFuture = new CompletableFuture<>();
        latch = new CountDownLatch(1);
        completableFuture.whenComplete((jobResult, throwable) -> latch.countDown());
    }

    @Override
    public void setOperationContextId(@Nullable final OperationContextId operationContextId) {
        this.operationContextId = operationContextId;
    }

    @Override
    public @Nullable Duration getExecutionDuration() {
        return executionDuration;
    }

    @Override
    @Nullable
    public Duration getWaitedDuration() {
        return waitedDuration;
    }

    private void setWaiting() {
        this.queuedNano = System.nanoTime();
    }

    private void setRunning() {
        // Only the first switch to RUNNING fixes the wait, e.g. queued at 1,000,000 ns and started
        // at 4,500,000 ns gives 3.5 ms.
        if (waitedDuration == null) {
            waitedDuration = Duration.ofNanos(System.nanoTime() - queuedNano);
        }
        isRunning = true;
        startedNano = System.nanoTime();
    }

    @Override
    public void setStatus(final BackgroundJobStatus status) {
       // Stored first; statuses other than WAITING and RUNNING only change this field.
       this.status = status;
       if (status == BackgroundJobStatus.WAITING) {
           setWaiting();
       } else if (status == BackgroundJobStatus.RUNNING) {
           setRunning();
       }
    }

    @Override
    public boolean isDone() {
        return completableFuture.isDone();
    }

    @Override
    public boolean isCompletedExceptionally() {
        return completableFuture.isCompletedExceptionally();
    }

    @Override
    public JobResult join() {
        return completableFuture.join();
    }

    @Override
    public boolean complete(@Nullable final JobResult value) {
        // Status becomes COMPLETED even if the inner future was already completed, in which case
        // this returns false.
        this.status = BackgroundJobStatus.COMPLETED;
        if (this.executionDuration == null && this.isRunning) {
            executionDuration = Duration.ofNanos(System.nanoTime() - startedNano);
        }
        return completableFuture.complete(value);
    }

    @Override
    public boolean completeExceptionally(final BackgroundJobStatus status, final Throwable ex) {
        this.status = status;
        if (this.executionDuration == null && this.isRunning) {
            executionDuration = Duration.ofNanos(System.nanoTime() - startedNano);
        }
        return completableFuture.completeExceptionally(ex);
    }

    private BiConsumer<? super JobResult, ? super Throwable> completionAction(final ICompleteCallback callback) {
        // MDC is per thread, so appId is read on the registering thread; the callback may run on
        // the completing thread or on an executor.
        final String appId = MDC.get("appId");
        return (value, throwable) -> {
            // Durations are read when the callback runs, after complete() or
            // completeExceptionally() has already set them.
            final CompletionEvent event = new CompletionEvent(value, convertException(throwable), this.executionDuration, this.waitedDuration, operationContextId);
            if (appId != null) {
                try (final Closeable closeable = a.a(appId)) {
                    callback.accept(event);
                }
            } else {
                callback.accept(event);
            }
        };
    }

    @Override
    public void whenComplete(final ICompleteCallback callback) {
        completableFuture.whenComplete(completionAction(callback));
    }

    @Override
    public void whenCompleteAsync(final ICompleteCallback callback, final Executor executor) {
        completableFuture.whenCompleteAsync(completionAction(callback), executor);
    }

    @Override
    public boolean isCancelled() {
        return completableFuture.isCancelled();
    }

    @Override
    public boolean awaitCompletion(final Duration timeout) {
        try {
            // The timeout is cut to whole milliseconds, so a sub-millisecond timeout only checks
            // whether the job is already done.
            final boolean completed = latch.await(timeout.toMillis(), TimeUnit.MILLISECONDS);
            // On timeout a thread dump is logged at debug level.
            if (!completed && LOGGER.isDebugEnabled()) {
                LOGGER.debug(ThreadDumpUtil.threadDump());
            }
            return completed;
        } catch (final InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public BackgroundJobStatus getStatus() {
        return status;
    }

    @Nullable
    private BackgroundJobError convertException(@Nullable Throwable exception) {
        if (exception == null) {
            return null;
        }
        // Completion stages can wrap the failure in one or more CompletionException layers.
        while (exception instanceof CompletionException) {
            exception = exception.getCause();
        }
        if (exception instanceof BackgroundJobInterruptedException) {
            return new BackgroundJobError(Kind.INTERRUPTED, exception.getMessage());
        }
        if (exception instanceof BackgroundJobExecutionException) {
            final Kind kind = exception.getCause() instanceof BackgroundJobHandlerNotFoundException
                    ? Kind.HANDLER_NOT_FOUND
                    : Kind.EXECUTION;
            // Reports both the wrapper's message and the message of the exception it wraps.
            return new BackgroundJobError(kind, exception.getMessage(), exception.getCause().getMessage());
        }
        if (exception instanceof BackgroundJobCancellationException) {
            return new BackgroundJobError(Kind.CANCELLATION, exception.getMessage());
        }
        return new BackgroundJobError(Kind.UNKNOWN, exception.getMessage());

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
