// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

import com.e1c.g5rt.bytes.ByteString;

import org.threeten.bp.Duration;

/**
 * A background job's state at one moment.
 */
public final class BackgroundJobState {

    private final BackgroundJobId jobId;
    private final BackgroundJobStatus status;
    private final Duration executionDuration;
    private final Duration waitedDuration;
    private final ByteString result;
    private final BackgroundJobError error;

    public BackgroundJobState(BackgroundJobId jobId, BackgroundJobStatus status, Duration executionDuration,
            Duration waitedDuration, ByteString result, BackgroundJobError error) {
        this.jobId = jobId;
        this.status = status;
        this.executionDuration = executionDuration;
        this.waitedDuration = waitedDuration;
        this.result = result;
        this.error = error;
    }

    public BackgroundJobId getJobId() {
        return jobId;
    }

    public BackgroundJobStatus getStatus() {
        return status;
    }

    public ByteString getResult() {
        return result;
    }

    public BackgroundJobError getError() {
        return error;
    }
}
