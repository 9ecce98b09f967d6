// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

/**
 * A background job was interrupted.
 */
public final class BackgroundJobInterruptedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BackgroundJobInterruptedException(String message) {
        super(message);
    }
}
