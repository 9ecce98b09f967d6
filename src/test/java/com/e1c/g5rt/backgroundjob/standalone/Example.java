/*
 * Runs one keyed job from the command line. It registers two handlers, a sum over decimal
 * arguments and a handler that always throws. It starts the facade on a cached thread pool built
 * with the facade's thread factory, then enables the application. Start and enableStartNewJobs
 * come before the submission; the facade test expects a submission for an application that is not
 * enabled to be refused. The callback prints the result or the error kind and message, and the
 * main thread then waits up to a minute and prints the final status.
 */
package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.g5rt.appengine.core.backgroundjob.cspi.a;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobId;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobParams;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.threeten.bp.Duration;

/**
 * Does the host's part: starts the service on the engine stand-in and runs the method named by the
 * first argument, with the remaining arguments as params, as a keyed job.
 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) {
        Map<String, Function<JobParams, JobResult>> handlers = new HashMap<>();
        handlers.put("Sum", params -> {
            BigDecimal sum = BigDecimal.ZERO;
            for (Object arg : params.args()) {
                // Each argument is parsed from its text, so the arguments "1.5" and "2" sum to
                // 3.5. A non-numeric argument makes new BigDecimal throw NumberFormatException
                // inside the handler.
                sum = sum.add(new BigDecimal(String.valueOf(arg)));
            }
            return new JobResult(sum, false);
        });
        handlers.put("Fail", params -> {
            throw new IllegalStateException(String.valueOf(params.args().get(0)));
        });

        StandaloneBackgroundJobServiceFacade facade =
                new StandaloneBackgroundJobServiceFacade(new StandaloneBackgroundJobFutureFactory());
        // The cached pool creates threads on demand. The callback prints the thread's name, which
        // comes from the facade's factory.
        ExecutorService executor = Executors.newCachedThreadPool(facade.newThreadFactory());
        try {
            // Registers the handlers map by method name with a. The facade must be started before
            // any job can be submitted.
            facade.start(new a(handlers), IBackgroundJobExecutorService.createAppIndependent(executor));
            G5ApplicationId applicationId = new G5ApplicationId("example");
            facade.enableStartNewJobs(applicationId);

            // Maven's exec:java drops an empty argument, so no argument stands for an empty method name.
            String method = args.length > 0 ? args[0] : "";
            // Math.min(1, args.length) keeps copyOfRange in range: with no arguments it copies
            // from 0 to 0, instead of throwing for a start beyond the length. Object[].class makes
            // the copy an Object array rather than a String array. With no arguments the method
            // name is empty, and the facade test expects an empty name to be refused with
            // IllegalArgumentException. The final false leaves an earlier job with the same key in
            // place instead of replacing it.
            IBackgroundJobFuture future = facade.executeBackgroundJobAsync(
                    new BackgroundJobId(applicationId, "example"), method,
                    new JobParams(Arrays.copyOfRange(args, Math.min(1, args.length), args.length, Object[].class)),
                    () -> new OperationContextId("example"),
                    event -> System.out.println(Thread.currentThread().getName() + ": " + (event.getError() == null
                            ? event.getResult().result()
                            : event.getError().getKind() + " " + event.getError().getMessage())),
                    false);
            // The boolean result is ignored. If the job has not ended within the minute, the
            // status printed next is not a final one.
            future.awaitCompletion(Duration.ofMinutes(1));
            System.out.println(future.getStatus());
        } finally {
            // Runs even when start or submission throws. shutdown accepts no new tasks but lets a
            // job that is still running finish.
            executor.shutdown();
        }
    }
}
