// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * Identifies the operation context that a job runs in.
 */
public final class OperationContextId {

    private final String id;

    public OperationContextId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OperationContextId && id.equals(((OperationContextId) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
