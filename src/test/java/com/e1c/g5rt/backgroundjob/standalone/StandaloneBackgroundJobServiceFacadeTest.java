/*
 * Tests jobs run through the facade. Before each test a fresh facade is started with four handlers
 * on a fixed pool of two threads and enabled for app; after each test the pool is stopped with
 * shutdownNow. Keyed jobs go through submit, whose callback puts completion events into a blocking
 * queue that tests read in order of arrival. The Block handler adds a permit to started when it
 * begins and then waits on release. Tests acquire a permit to know a job is running before they
 * cancel it or submit a rival, and they count release down to let every Block run return.
 */
package com.e1c.g5rt.backgroundjob.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.appengine.core.backgroundjob.cspi.a;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobBslExecutionException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobCancellationException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobCreationException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobError.Kind;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobExecutionException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobId;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobStatus;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJob;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture.CompletionEvent;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobParams;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.exceptions.common.G5InterruptedException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.threeten.bp.Duration;

/**
 * Jobs run through the facade as a host starts it, on two threads. "Block" runs until the test
 * releases it.
 */
final class StandaloneBackgroundJobServiceFacadeTest {

    /**
     * Bounds each wait in assertEnds, so a job that never ends fails the test instead of hanging
     * it.
     */
    private static final Duration TIMEOUT = Duration.ofMinutes(1);

    private final G5ApplicationId app = new G5ApplicationId("app");
    /**
     * Starts with no permits. Each Block run adds one, so after the test's own acquires the
     * remaining permits count Block runs that started unexpectedly.
     */
    private final Semaphore started = new Semaphore(0);
    /**
     * A one-shot latch: once it is counted down, every Block run, both current and later, returns
     * at once.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * A blocking queue, because callbacks run on pool threads; take waits until an event arrives.
     */
    private final BlockingQueue<CompletionEvent> events = new LinkedBlockingQueue<>();
    private StandaloneBackgroundJobServiceFacade facade;
    private ExecutorService executor;

    @BeforeEach
    void start() {
        Map<String, Function<JobParams, JobResult>> handlers = new HashMap<>();
        handlers.put("Concat", params -> new JobResult(String.valueOf(params.args()), false));
        handlers.put("Block", params -> {
            started.release();
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting, such as the one shutdownNow sends at teardown, ends
                // the handler with G5InterruptedException.
                throw new G5InterruptedException(e);
            }
            // Returns its first argument, so the result of a finished Block job shows which
            // submission ran.
            return new JobResult(params.args().get(0), false);
        });
        handlers.put("Fail", params -> {
            throw new IllegalStateException(String.valueOf(params.args().get(0)));
        });
        handlers.put("Bsl", params -> {
            // Throws the BSL subclass itself, so failuresOfUnkeyedJobs can check that the
            // exception's exact class reaches the caller.
            throw new BackgroundJobBslExecutionException(new IllegalStateException("bsl"));
        });
        facade = new StandaloneBackgroundJobServiceFacade(new StandaloneBackgroundJobFutureFactory());
        // Exactly two threads, so two Block jobs fill the pool and a third one waits in the queue.
        executor = Executors.newFixedThreadPool(2, facade.newThreadFactory());
        facade.start(new a(handlers), IBackgroundJobExecutorService.createAppIndependent(executor));
        // submissionsNeedEnabledApplication checks that an application which is not enabled gets
        // its submissions refused.
        facade.enableStartNewJobs(app);
    }

    @AfterEach
    void stop() {
        // shutdownNow interrupts Block runs still waiting on release, so their threads end with
        // the test.
        executor.shutdownNow();
    }

    private IBackgroundJobFuture submit(BackgroundJobId id, String method, String param, boolean replace) {
        // Passes the one param as the job's only argument. The context id is "ctx-" plus the
        // param, which lets a test match an event to its submission.
        return facade.executeBackgroundJobAsync(id, method, new JobParams(param),
            () -> new OperationContextId("ctx-" + param), events::add, replace);
    }

    private static void assertEnds(BackgroundJobStatus status, IBackgroundJobFuture future) {
        // Fails if the job has not ended within TIMEOUT, then compares the final status.
        assertTrue(future.awaitCompletion(TIMEOUT));
        assertEquals(status, future.getStatus());
    }

    @Test
    void unkeyedJobReturnsHandlerResult() {
        IBackgroundJob job = facade.executeBackgroundJobAsync(app, "Concat", new JobParams("x", 1));

        // Concat renders the argument list with String.valueOf, so the arguments "x" and 1 give
        // "[x, 1]".
        assertEquals("[x, 1]", job.get().result());
    }

    @Test
    void keyedJobCallsBackWithResultAndContextId() throws InterruptedException {
        // Counts down first, so Block returns "r" as soon as it runs.
        release.countDown();
        IBackgroundJobFuture future = submit(new BackgroundJobId(app, "k"), "Block", "r", false);

        // Waits for the event that the pool thread delivers.
        CompletionEvent event = events.take();
        assertEquals("r", event.getResult().result());
        assertEquals(new OperationContextId("ctx-r"), event.getOperationContextId());
        assertEnds(BackgroundJobStatus.COMPLETED, future);
    }

    @Test
    void sameKeyIsSkippedOrReplaced() throws InterruptedException {
        BackgroundJobId id = new BackgroundJobId(app, "k");
        IBackgroundJobFuture first = submit(id, "Block", "first", false);
        // Waits until the first job is running, so the next submission finds a running job under
        // the same key.
        started.acquire();

        IBackgroundJobFuture skipped = submit(id, "Block", "skipped", false);
        // With replace false, the rival is expected to end CANCELLED without starting, while the
        // first job keeps running.
        assertEnds(BackgroundJobStatus.CANCELLED, skipped);
        assertEquals(Kind.CANCELLATION, events.take().getError().getKind());
        assertEquals(BackgroundJobStatus.RUNNING, first.getStatus());

        // With replace true, the running first job is expected to be cancelled and the second job
        // to start.
        IBackgroundJobFuture second = submit(id, "Block", "second", true);
        assertEnds(BackgroundJobStatus.CANCELLED, first);
        assertEquals(Kind.CANCELLATION, events.take().getError().getKind());
        release.countDown();
        // Trace: the first job's permit was taken at the acquire above, and the skipped job added
        // none, so the one permit left is the second job's.
        assertEnds(BackgroundJobStatus.COMPLETED, second);
        assertEquals("second", second.join().result());
        // Only the first and the second job started.
        assertEquals(1, started.availablePermits());
    }

    @Test
    void cancelBackgroundJobCancelsRunningJob() throws InterruptedException {
        BackgroundJobId id = new BackgroundJobId(app, "k");
        IBackgroundJobFuture future = submit(id, "Block", "r", false);
        started.acquire();

        // For a known id, the facade is expected to return the same future it gave on submission.
        assertSame(future, facade.cancelBackgroundJob(id));
        assertEnds(BackgroundJobStatus.CANCELLED, future);
        assertEquals(Kind.CANCELLATION, events.take().getError().getKind());
        // An id with no job is expected to give null.
        assertNull(facade.cancelBackgroundJob(new BackgroundJobId(app, "none")));
    }

    @Test
    void cancelledQueuedJobEndsWithoutRunning() throws InterruptedException {
        submit(new BackgroundJobId(app, "a"), "Block", "a", false);
        submit(new BackgroundJobId(app, "b"), "Block", "b", false);
        // Both pool threads now hold waiting Block jobs, so the next job can only wait in the
        // executor's queue.
        started.acquire(2);
        BackgroundJobId queuedId = new BackgroundJobId(app, "queued");
        IBackgroundJobFuture queued = submit(queuedId, "Block", "queued", false);

        // Cancels the queued job before release lets the pool threads free up.
        facade.cancelBackgroundJob(queuedId);
        release.countDown();
        assertEnds(BackgroundJobStatus.CANCELLED, queued);
        // If the queued handler had run, it would have added a permit; none is left.
        assertEquals(0, started.availablePermits());
    }

    @Test
    void submissionFromInterruptedThreadIsCancelled() {
        // Sets the interrupt flag on the submitting thread before it submits.
        Thread.currentThread().interrupt();
        IBackgroundJobFuture future = submit(new BackgroundJobId(app, "k"), "Concat", "r", false);
        // Clears the flag, so the wait in assertEnds and later code on this thread are not
        // affected by it.
        Thread.interrupted();
        assertEnds(BackgroundJobStatus.CANCELLED, future);
    }

    @Test
    void cancelBackgroundJobsCancelsOnlyThatApplication() throws InterruptedException {
        G5ApplicationId other = new G5ApplicationId("other");
        facade.enableStartNewJobs(other);
        IBackgroundJobFuture mine = submit(new BackgroundJobId(app, "k"), "Block", "mine", false);
        // Uses the same key under another application; BackgroundJobId equality compares both the
        // application and the key, so these are two different jobs.
        IBackgroundJobFuture others = submit(new BackgroundJobId(other, "k"), "Block", "others", false);
        started.acquire(2);
        assertTrue(facade.hasRunningBackgroundJobs(app));

        facade.cancelBackgroundJobs(app);
        assertEnds(BackgroundJobStatus.CANCELLED, mine);
        // The other application's job is expected to be untouched.
        assertFalse(others.isDone());
        assertTrue(facade.hasRunningBackgroundJobs(other));

        release.countDown();
        assertEnds(BackgroundJobStatus.COMPLETED, others);
        // Once its only job has ended, the other application is expected to report no running
        // jobs.
        assertFalse(facade.hasRunningBackgroundJobs(other));
    }

    @Test
    void submissionsNeedEnabledApplication() {
        G5ApplicationId fresh = new G5ApplicationId("fresh");
        BackgroundJobId id = new BackgroundJobId(fresh, "k");
        Executable unkeyed = () -> facade.executeBackgroundJobAsync(fresh, "Concat", new JobParams());
        Executable keyed = () -> submit(id, "Concat", "r", false);
        // The fresh application has not been enabled in any way yet.
        assertNotReady(unkeyed);

        facade.enableJobsForApplication(fresh);
        // Trace: enableJobsForApplication alone is enough here, and the empty argument list
        // renders as "[]".
        assertEquals("[]", facade.executeBackgroundJobAsync(fresh, "Concat", new JobParams()).get().result());
        facade.disableStartNewJobs(fresh);
        // Stopping new jobs is expected to refuse keyed submissions as well.
        assertNotReady(keyed);
        facade.enableStartNewJobs(fresh);
        facade.disableJobsForApplication(fresh);
        // Disabling jobs for the application is expected to refuse submissions even while new
        // starts are enabled.
        assertNotReady(unkeyed);
    }

    private static void assertNotReady(Executable submission) {
        // The refusal message is expected to equal IMessageList.Messages.appNotReady().
        assertEquals(IMessageList.Messages.appNotReady(),
            assertThrows(BackgroundJobCreationException.class, submission).getMessage());
    }

    @Test
    void cancelledUnkeyedJob() throws InterruptedException {
        IBackgroundJob job = facade.executeBackgroundJobAsync(app, "Block", new JobParams("r"));
        started.acquire();

        // release is never counted down here. If cancel does not end the handler, the interrupt
        // from shutdownNow at teardown does.
        job.cancel();
        assertThrows(BackgroundJobCancellationException.class, job::await);
        assertEquals(BackgroundJobStatus.CANCELLED, job.getStatus());
        // A cancelled job is expected to keep no exception; the cancellation appears only through
        // await and the status.
        assertNull(job.getException());
    }

    @Test
    void threadFactoryNumbersThreadsFromOne() {
        ThreadFactory factory = facade.newThreadFactory();
        assertEquals("BackgroundJob-1", factory.newThread(() -> { }).getName());
        assertEquals("BackgroundJob-2", factory.newThread(() -> { }).getName());
        // Each factory keeps its own count, so a new factory again names its first thread
        // BackgroundJob-1.
        assertEquals("BackgroundJob-1", facade.newThreadFactory().newThread(() -> { }).getName());
    }

    @Test
    void failuresOfUnkeyedJobs() {
        IBackgroundJob failed = facade.executeBackgroundJobAsync(app, "Fail", new JobParams("oops"));
        BackgroundJobExecutionException thrown = assertThrows(BackgroundJobExecutionException.class, failed::await);
        assertEquals(BackgroundJobStatus.FAILED, failed.getStatus());
        // The thrown BackgroundJobExecutionException is expected to wrap the same object that
        // getException returns, here the handler's IllegalStateException with the message "oops".
        assertSame(thrown.getCause(), failed.getException());
        assertEquals("oops", failed.getException().getMessage());

        IBackgroundJob bsl = facade.executeBackgroundJobAsync(app, "Bsl", new JobParams());
        Throwable bslThrown = assertThrows(BackgroundJobExecutionException.class, bsl::await);
        // The BSL exception is expected to reach the caller as is, not wrapped in a plain
        // BackgroundJobExecutionException.
        assertEquals(BackgroundJobBslExecutionException.class, bslThrown.getClass());
        assertSame(bslThrown.getCause(), bsl.getException());

        // An empty method name is expected to be refused when the job is submitted, on both the
        // unkeyed path and the keyed path.
        assertThrows(IllegalArgumentException.class, () -> facade.executeBackgroundJobAsync(app, "", new JobParams()));
        assertThrows(IllegalArgumentException.class, () -> submit(new BackgroundJobId(app, "k"), "", "r", false));
    }

    @Test
    void failuresOfKeyedJobsReachCallback() throws InterruptedException {
        assertEnds(BackgroundJobStatus.FAILED, submit(new BackgroundJobId(app, "fail"), "Fail", "oops", false));
        assertEquals(Kind.EXECUTION, events.take().getError().getKind());

        // No handler is registered for "Nope", so the job is expected to fail with the
        // HANDLER_NOT_FOUND kind instead of throwing at submission.
        assertEnds(BackgroundJobStatus.FAILED, submit(new BackgroundJobId(app, "nope"), "Nope", "r", false));
        assertEquals(Kind.HANDLER_NOT_FOUND, events.take().getError().getKind());

        // A rejected submission leaves no job behind under its key.
        executor.shutdown();
        BackgroundJobId rejected = new BackgroundJobId(app, "rejected");
        // After shutdown, the pool's RejectedExecutionException is expected to reach the caller of
        // submit unchanged.
        assertThrows(RejectedExecutionException.class, () -> submit(rejected, "Concat", "r", false));
        assertNull(facade.cancelBackgroundJob(rejected));
    }
}
