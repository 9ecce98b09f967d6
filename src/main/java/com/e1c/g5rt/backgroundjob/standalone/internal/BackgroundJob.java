/*
 * Runs a named handler with its parameters as a background task for one application and reports
 * progress through an updatable future. execute() checks the job is still CREATED, marks it
 * WAITING and submits run() to an executor service. run() then marks it RUNNING, optionally
 * obtains an operation context id from the starting callback, obtains a plan, runs the handler and
 * completes the future with a result, a failure or a cancellation. cancel() can arrive at any
 * stage and works with run() only through the status held by the future. await(), get() and
 * getException() block on that future and then read the volatile result and failureCause fields
 * written by run().
 */
package com.e1c.g5rt.backgroundjob.standalone.internal;

import com.e1c.annotations.Nullable;
import com.e1c.g5.runtime.core.context.rapi.f;
import com.e1c.g5rt.appengine.core.backgroundjob.cspi.a;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobBslExecutionException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobCancellationException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobExecutionException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobStatus;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJob;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobUpdatableFuture;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobParams;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;
import com.e1c.g5rt.backgroundjob.standalone.IBackgroundJobExecutorService;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.exceptions.common.G5InterruptedException;
import com.e1c.g5rt.utils.common.Closeable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import java8.util.concurrent.CompletionException;
import java8.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.Duration;

final class BackgroundJob implements IBackgroundJob, Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger("Jobs.Background");

    private final a appengine;
    private final G5ApplicationId applicationId;
    private final String handlerFqn;
    private final JobParams args;
    private final IBackgroundJobUpdatableFuture future;

    /**
     * Null in the first constructor, in which case run() passes a null operation context id to the
     * handler.
     */
    private final Callable<OperationContextId> startingCallback;
    private final f lateInitInterruptor = new f();
    private final StatisticLogger statisticLogger;
    /**
     * Called with this job when it completes, fails or is cancelled; null in the first
     * constructor, and then notifyJobNotRunning() does nothing.
     */
    private final Consumer<BackgroundJob> jobNotRunningNotification;
    /**
     * Assigned before the future is completed exceptionally as FAILED, so a thread released from
     * join() in await() sees it; it stays null on success and on cancellation.
     */
    private volatile BackgroundJobExecutionException failureCause;
    private volatile @Nullable JobResult result;
    /**
     * Written in run() and handed back to appengine in run()'s finally block.
     */
    private volatile a.a_2 plan;

    /**
     * Executor handle for the submitted task, null until execute() submits; cancel() interrupts
     * the task through it.
     */
    private volatile Future<Void> realFuture = null;

    BackgroundJob(final a appengine, final G5ApplicationId applicationId, final String handlerFqn, final JobParams args,
            final StatisticLogger statisticLogger, final IBackgroundJobUpdatableFuture future) {
        this.appengine = appengine;
        this.applicationId = applicationId;
        this.handlerFqn = handlerFqn;
        this.args = args;
        this.statisticLogger = statisticLogger;
        this.future = future;
        this.startingCallback = null;

        // Logs queue and execution times once the future completes, whichever path completes it.
        this.future.whenComplete(event -> logFutureCompletion(event.getExecutionDuration()));

        this.jobNotRunningNotification = null;
    }

    BackgroundJob(final a appengine, final G5ApplicationId applicationId, final String handlerFqn, final JobParams args,
            final Consumer<BackgroundJob> jobNotRunningNotification, final Callable<OperationContextId> startingCallback,
            final StatisticLogger statisticLogger, final IBackgroundJobUpdatableFuture future) {
        this.appengine = appengine;
        this.applicationId = applicationId;
        this.handlerFqn = handlerFqn;
        this.args = args;
        this.startingCallback = startingCallback;
        this.statisticLogger = statisticLogger;
        this.future = future;

        this.future.whenComplete(event -> logFutureCompletion(event.getExecutionDuration()));

        this.jobNotRunningNotification = jobNotRunningNotification;
    }

    /**
     * The wait is printed in milliseconds: the nanosecond count with scale 6, rounded to three
     * significant digits, e.g. 1,234,567 ns becomes 1.234567 and then 1.23; a missing or zero wait
     * prints 0.
     */
    private void logFutureCompletion(final @Nullable Duration executionDuration) {
        final Duration waitedDuration = future.getWaitedDuration();
        if (LOGGER.isTraceEnabled()) {
            try (final Closeable closeable = com.e1c.g5rt.appengine.core.variant.shared.a.a(applicationId)) {
                LOGGER.trace("action=FINISH,job={},key={},waitedInQueue={}ms,timeElapsed={}ms", //$NON-NLS-1$ //$NON-NLS-2$
                        hashCode(), handlerFqn,
                        waitedDuration == null || waitedDuration.isZero() ? 0 : BigDecimal.valueOf(waitedDuration.toNanos(), 6).round(new MathContext(3)),
                        executionDuration == null ? 0 : executionDuration.toMillis());
             }
         }
    }

    /**
     * Legal only from CREATED: an already cancelled job returns silently, and any other status
     * throws IllegalStateException; if the calling thread is already interrupted the job completes
     * as cancelled without being submitted.
     */
    void execute(final IBackgroundJobExecutorService service) {

        try (final Closeable closeable = com.e1c.g5rt.appengine.core.variant.shared.a.a(applicationId)) {
            final BackgroundJobStatus status = this.future.getStatus();
            if (status == BackgroundJobStatus.CANCELLED) {
                return;
            } else if (status != BackgroundJobStatus.CREATED) {
                throw new IllegalStateException();
            }

            LOGGER.trace("action=SUBMIT,job={},handler={}", hashCode(), handlerFqn); //$NON-NLS-1$
            try {
                final Thread thread = Thread.currentThread();
                if (thread.isInterrupted()) {
                    completeAsCancelled();
                } else {
                    // Set before submitting so the queue start time is recorded before the task
                    // can start and measure its wait from it.
                    this.future.setStatus(BackgroundJobStatus.WAITING);
                    realFuture = service.submit(applicationId, () -> {
                        // cancel() interrupts whichever thread runs the task through realFuture,
                        // so running on the submitting thread would interrupt the caller instead.
                        if (Thread.currentThread() == thread) {
                            throw new UnsupportedOperationException("The background job executor can not use a calling thread for a scheduled task execution owing to the cancellation logic.");
                        }
                        run();
                    });
                    // The submitted future goes to lateInitInterruptor, the same object later
                    // passed to the handler call in run().
                    this.lateInitInterruptor.a(realFuture);
                }
            } catch (final Exception e) {
                failureCause = new BackgroundJobExecutionException(e);
                future.completeExceptionally(BackgroundJobStatus.FAILED, e);
                notifyJobNotRunning();
                throw e;
            }
        }
    }

    IBackgroundJobFuture getFuture() {
        return future;
    }

    @Override
    public void cancel() {
        LOGGER.trace("action=CANCEL_REQUEST_BEGIN,job={},key={}", hashCode(), handlerFqn);
        // realFuture is null until execute() submits. A task still WAITING is left in the queue,
        // since a cancelled task never calls run(); run() sees CANCELLED when it starts. A job not
        // yet executed is completed here.
        final BackgroundJobStatus status = future.getStatus();
        if (realFuture != null && status != BackgroundJobStatus.WAITING) {
            LOGGER.trace("action=FUTURE_INTERRUPT,job={},key={}", hashCode(), handlerFqn);
            realFuture.cancel(true);
        }
        future.setStatus(BackgroundJobStatus.CANCELLED);
        if (status == BackgroundJobStatus.CREATED) {
            completeAsCancelled();
        }
        LOGGER.trace("action=CANCEL_REQUEST_END,job={},key={}", hashCode(), handlerFqn);
    }

    /**
     * Makes waiting on a job that execute() was never called for throw instead of blocking.
     */
    private void checkJobIsExecuted() {
        if (future.getStatus() == BackgroundJobStatus.CREATED) {
            throw new IllegalStateException();
        }
    }

    @Override
    public void await() {
        checkJobIsExecuted();
        try {
            future.join();
        } catch (CompletionException e) {
            // join() reports an exceptional completion as CompletionException; the stored
            // failureCause is thrown in its place.
            throw failureCause;
        }
    }

    @Override
    public @Nullable JobResult get() {
        checkJobIsExecuted();
        await();
        // result is assigned before future.complete(), so after await() returns it holds the
        // handler's value.
        return result;
    }

    @Override
    public BackgroundJobStatus getStatus() {
        return future.getStatus();
    }

    @Override
    public @Nullable Throwable getException() {
        // Waits for completion while ignoring what await() throws, then returns the cause of the
        // stored failure, or null after success or cancellation.
        checkJobIsExecuted();
        try {
            await();
        } catch (Exception e) {
            // ignore
        }
        return failureCause == null ? null : failureCause.getCause();
    }

    @Override
    public void run() {
        try (final Closeable closeable = com.e1c.g5rt.appengine.core.variant.shared.a.a(applicationId)) {
            // No any action if job was cancelled
            if (future.getStatus() == BackgroundJobStatus.CANCELLED) {
                completeAsCancelled();
                return;
            }
            future.setStatus(BackgroundJobStatus.RUNNING);

            LOGGER.trace("action=STARTING,job={},key={}", hashCode(), handlerFqn); //$NON-NLS-1$

            try {
                OperationContextId operationContextId = null;
                if (startingCallback != null) {
                    operationContextId = startingCallback.call();
                    future.setOperationContextId(operationContextId);
                }
                plan = appengine.a(applicationId, handlerFqn);
                result = appengine.a(plan, lateInitInterruptor, handlerFqn, args, operationContextId);

                // The result is kept only if the job is still RUNNING; if cancel() set CANCELLED
                // during the handler, the next check completes the job as cancelled.
                if (future.getStatus() == BackgroundJobStatus.RUNNING) {
                    future.complete(result);
                    notifyJobNotRunning();
                    LOGGER.trace("action=COMPLETE,job={},key={}", hashCode(), handlerFqn); //$NON-NLS-1$
                }
                if (future.getStatus() == BackgroundJobStatus.CANCELLED) {
                    completeAsCancelled();
                }
            } catch (final BackgroundJobBslExecutionException e) {
                if (future.getStatus() != BackgroundJobStatus.CANCELLED) {
                    failureCause = e;
                    future.completeExceptionally(BackgroundJobStatus.FAILED, failureCause);
                    notifyJobNotRunning();
                    LOGGER.debug("action=BSL_EXCEPTION,job={},key={},exception={}", hashCode(), handlerFqn, e.toString()); //$NON-NLS-1$
                } else {
                    completeAsCancelled();
                }
            } catch (final G5InterruptedException e) {
                completeAsCancelled();
            } catch (final Exception e) {
                if (future.getStatus() != BackgroundJobStatus.CANCELLED) {
                    // The exception is wrapped so that getException() returns it again through
                    // getCause().
                    failureCause = new BackgroundJobExecutionException(e);
                    future.completeExceptionally(BackgroundJobStatus.FAILED, failureCause);
                    notifyJobNotRunning();
                    LOGGER.warn("action=BSL_EXCEPTION,job=" + hashCode() + ",key=" + handlerFqn, e); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    completeAsCancelled();
                }
            } finally {
                // Runs on every path; plan is still null here if the starting callback or the plan
                // lookup threw.
                appengine.a(plan);
                statisticLogger.trace();
            }
        }
    }

    /**
     * Reached from execute(), cancel() and run(); the status is overwritten on each call, but the
     * inner CompletableFuture keeps its first completion.
     */
    private void completeAsCancelled() {
        future.completeExceptionally(BackgroundJobStatus.CANCELLED, new BackgroundJobCancellationException());
        notifyJobNotRunning();
        LOGGER.trace("action=CANCELLED,job={},key={}", hashCode(), handlerFqn);
    }

    private void notifyJobNotRunning() {
        if (jobNotRunningNotification != null) {
            jobNotRunningNotification.accept(this);
        }
    }
}
