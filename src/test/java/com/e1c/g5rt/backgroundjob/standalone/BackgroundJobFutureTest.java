/*
 * Tests the futures that StandaloneBackgroundJobFutureFactory makes, both alone and wrapped in
 * BackgroundJobNotifyingFuture. A plain future reports its end through the callback given to
 * create, which appends to events. The wrapper reports states into states. JUnit makes a new
 * instance of the class for each test method, so both lists start empty in every test. The tests
 * check the order and content of reported states, which results the wrapper refuses, that a future
 * completes only once, and how thrown errors map to BackgroundJobError kinds.
 */
package com.e1c.g5rt.backgroundjob.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobCancellationException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobError.Kind;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobExecutionException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobId;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobInterruptedException;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobState;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobStatus;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture.CompletionEvent;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobUpdatableFuture;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;
import com.e1c.g5rt.bytes.ByteString;

import java.util.ArrayList;
import java.util.List;

import java8.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;
import org.threeten.bp.Duration;

/**
 * The futures that StandaloneBackgroundJobFutureFactory makes, alone and wrapped to notify states.
 */
final class BackgroundJobFutureTest {

    private final G5ApplicationId app = new G5ApplicationId("app");
    /**
     * Every notifying future is built with this one id object, so the test can check with
     * assertSame that a state carries this object itself.
     */
    private final BackgroundJobId id = new BackgroundJobId(app, "k");
    /**
     * Receives each CompletionEvent that a plain future passes to its callback, in the order the
     * futures hand them over.
     */
    private final List<CompletionEvent> events = new ArrayList<>();
    /**
     * Receives the BackgroundJobState objects that notifying futures report; several futures in
     * one test share this list.
     */
    private final List<BackgroundJobState> states = new ArrayList<>();

    private IBackgroundJobUpdatableFuture newFuture() {
        // Uses a new factory on each call. The future belongs to application app with key "k", and
        // it sends its completion event to events.
        return new StandaloneBackgroundJobFutureFactory().create(app, "k", events::add);
    }

    private BackgroundJobNotifyingFuture newNotifyingFuture() {
        // Wraps a new plain future, so one completion reaches both lists: the event goes to events
        // and the state goes to states.
        return new BackgroundJobNotifyingFuture(id, newFuture(), states::add);
    }

    @Test
    void notifyingFutureSendsEachState() {
        // Two notifying futures add to the shared states list. This first one adds a RUNNING state
        // and then a COMPLETED state. The second one, made at the end of this setup, adds a FAILED
        // state, so three states are expected in that order.
        BackgroundJobNotifyingFuture future = newNotifyingFuture();
        // A one-byte result. The assertSame below expects the COMPLETED state to hold this same
        // ByteString object.
        ByteString bytes = new ByteString(new byte[] {1});
        future.setStatus(BackgroundJobStatus.RUNNING);
        // Passes a ByteString with the flag true. The next test expects both a String flagged
        // false and a String flagged true to be refused.
        future.complete(new JobResult(bytes, true));
        newNotifyingFuture()
            .completeExceptionally(BackgroundJobStatus.FAILED, new BackgroundJobExecutionException(new Exception()));

        assertEquals(3, states.size());
        assertSame(id, states.get(0).getJobId());
        assertEquals(BackgroundJobStatus.RUNNING, states.get(0).getStatus());
        // A RUNNING state is expected to carry no result yet.
        assertNull(states.get(0).getResult());
        assertEquals(BackgroundJobStatus.COMPLETED, states.get(1).getStatus());
        assertSame(bytes, states.get(1).getResult());
        assertEquals(BackgroundJobStatus.FAILED, states.get(2).getStatus());
        // The BackgroundJobExecutionException is expected to map to the EXECUTION kind.
        assertEquals(Kind.EXECUTION, states.get(2).getError().getKind());
    }

    @Test
    void notifyingFutureRefusesResultThatIsNoSerializedByteString() {
        // Each case uses a new notifying future, so the first refusal can't affect the second.
        assertThrows(UnsupportedOperationException.class,
            () -> newNotifyingFuture().complete(new JobResult("r", false)));
        assertThrows(UnsupportedOperationException.class,
            () -> newNotifyingFuture().complete(new JobResult("r", true)));
    }

    @Test
    void futureCompletesOnceWithoutExecutionDurationWhenNeverRunning() {
        IBackgroundJobUpdatableFuture future = newFuture();
        future.setStatus(BackgroundJobStatus.WAITING);
        // With a zero timeout, awaitCompletion only reports whether the future has already ended.
        // A WAITING future has not ended, and it has sent no event.
        assertFalse(future.awaitCompletion(Duration.ZERO));
        assertTrue(events.isEmpty());

        future.completeExceptionally(BackgroundJobStatus.CANCELLED, new BackgroundJobCancellationException());
        // The second, FAILED completion is expected to change nothing. The future stays cancelled,
        // and events still holds one entry.
        future.completeExceptionally(BackgroundJobStatus.FAILED, new IllegalStateException());

        assertTrue(future.awaitCompletion(Duration.ZERO));
        assertTrue(future.isCancelled());
        // The status never reached RUNNING, so no execution duration is expected.
        assertNull(future.getExecutionDuration());
        assertEquals(1, events.size());
        assertEquals(Kind.CANCELLATION, events.get(0).getError().getKind());
    }

    @Test
    void otherErrorsMapToTheirKinds() {
        newFuture().completeExceptionally(BackgroundJobStatus.FAILED,
            new CompletionException(new BackgroundJobInterruptedException("stop")));
        newFuture().completeExceptionally(BackgroundJobStatus.FAILED, new IllegalStateException("odd"));

        // Relies on each future sending its event while being completed on this thread, so the
        // events keep the order of the two calls.
        assertEquals(Kind.INTERRUPTED, events.get(0).getError().getKind());
        assertEquals(Kind.UNKNOWN, events.get(1).getError().getKind());
        // An error of unknown kind still keeps the exception's own message.
        assertEquals("odd", events.get(1).getError().getMessage());
    }
}
