// Stand-in for an exception of the host runtime, which can't be had.
package com.e1c.g5rt.exceptions.common;

/**
 * Thrown by the engine when a job's thread is interrupted.
 */
public final class G5InterruptedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public G5InterruptedException(Throwable cause) {
        super(cause);
    }
}
