// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5.runtime.core.context.rapi;

import java.util.concurrent.Future;

/**
 * Interruptor of a job: the job's task future, set after the task is submitted.
 */
public final class f {

    private volatile Future<?> future;

    public void a(Future<?> future) {
        this.future = future;
    }
}
