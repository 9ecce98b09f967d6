// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.variant.shared.jobs;

/**
 * The value a job's method returned, and whether it is a serialized ByteString.
 */
public final class JobResult {

    private final Object result;
    private final boolean serializedByteString;

    public JobResult(Object result, boolean serializedByteString) {
        this.result = result;
        this.serializedByteString = serializedByteString;
    }

    public Object result() {
        return result;
    }

    public boolean isSerializedByteString() {
        return serializedByteString;
    }
}
