// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

import java.util.concurrent.CancellationException;

/**
 * A background job was cancelled.
 */
public final class BackgroundJobCancellationException extends CancellationException {

    private static final long serialVersionUID = 1L;
}
