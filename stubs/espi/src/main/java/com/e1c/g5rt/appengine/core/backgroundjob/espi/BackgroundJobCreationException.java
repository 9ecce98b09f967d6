// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

/**
 * A background job can't be created.
 */
public final class BackgroundJobCreationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BackgroundJobCreationException(String message) {
        super(message);
    }
}
