// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

/**
 * The job's own method failed; the cause is its error.
 */
public final class BackgroundJobBslExecutionException extends BackgroundJobExecutionException {

    private static final long serialVersionUID = 1L;

    public BackgroundJobBslExecutionException(Throwable cause) {
        super(cause);
    }
}
