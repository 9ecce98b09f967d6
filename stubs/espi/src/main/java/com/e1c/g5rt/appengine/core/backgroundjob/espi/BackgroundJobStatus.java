// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

/**
 * Status of a background job.
 */
public enum BackgroundJobStatus {
    CREATED, WAITING, RUNNING, COMPLETED, FAILED, CANCELLED
}
