// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

/**
 * No handler is known for the job's method.
 */
public final class BackgroundJobHandlerNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BackgroundJobHandlerNotFoundException(String methodName) {
        super("No handler for the method " + methodName);
    }
}
