// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

/**
 * A background job failed.
 */
public class BackgroundJobExecutionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BackgroundJobExecutionException(Throwable cause) {
        super(cause);
    }
}
