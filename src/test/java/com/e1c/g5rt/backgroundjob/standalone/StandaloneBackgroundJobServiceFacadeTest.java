package com.e1c.g5rt.backgroundjob.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.e1c.g5rt.appengine.core.backgroundjob.cspi.a;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJob;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobParams;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs run through the facade as a host starts it.
 */
final class StandaloneBackgroundJobServiceFacadeTest {

    private final G5ApplicationId app = new G5ApplicationId("app");
    private final Map<String, Function<JobParams, JobResult>> handlers = new HashMap<>();
    private StandaloneBackgroundJobServiceFacade facade;
    private ExecutorService executor;

    @BeforeEach
    void start() {
        handlers.put("Concat", params -> new JobResult(String.valueOf(params.args()), false));
        facade = new StandaloneBackgroundJobServiceFacade(new StandaloneBackgroundJobFutureFactory());
        executor = Executors.newCachedThreadPool(facade.newThreadFactory());
        facade.start(new a(handlers), IBackgroundJobExecutorService.createAppIndependent(executor));
        facade.enableStartNewJobs(app);
    }

    @AfterEach
    void stop() {
        executor.shutdownNow();
    }

    @Test
    void unkeyedJobReturnsHandlerResult() {
        IBackgroundJob job = facade.executeBackgroundJobAsync(app, "Concat", new JobParams("x", 1));

        assertEquals("[x, 1]", job.get().result());
    }
}
