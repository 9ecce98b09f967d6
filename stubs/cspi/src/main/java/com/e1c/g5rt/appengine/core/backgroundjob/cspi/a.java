// Stand-in for the host runtime's application engine, which can't be had: it runs a job's method
// with the handler given for that method's name.
package com.e1c.g5rt.appengine.core.backgroundjob.cspi;

import com.e1c.g5.runtime.core.context.rapi.f;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobHandlerNotFoundException;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobParams;
import com.e1c.g5rt.appengine.core.variant.shared.jobs.JobResult;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Application engine that runs background jobs' methods.
 */
public final class a {

    private final Map<String, Function<JobParams, JobResult>> handlers;

    /**
     * @param handlers the job methods' handlers by method name
     */
    public a(Map<String, Function<JobParams, JobResult>> handlers) {
        this.handlers = new HashMap<>(handlers);
    }

    /**
     * Makes the plan to run the method.
     *
     * @throws BackgroundJobHandlerNotFoundException if no handler is known for the method
     */
    public a_2 a(G5ApplicationId applicationId, String methodName) {
        Function<JobParams, JobResult> handler = handlers.get(methodName);
        if (handler == null) {
            throw new BackgroundJobHandlerNotFoundException(methodName);
        }
        return new a_2(handler);
    }

    /**
     * Runs the plan's handler on the params.
     */
    public JobResult a(a_2 plan, f interruptor, String methodName, JobParams params,
            OperationContextId operationContextId) {
        return plan.handler.apply(params);
    }

    /**
     * Releases the plan; takes null when no plan was made.
     */
    public void a(a_2 plan) {
        // The plan holds nothing to release.
    }

    /**
     * Plan to run a method: its handler.
     */
    public static final class a_2 {

        private final Function<JobParams, JobResult> handler;

        a_2(Function<JobParams, JobResult> handler) {
            this.handler = handler;
        }
    }
}
