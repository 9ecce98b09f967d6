// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.variant.shared.application;

/**
 * Identifies an application.
 */
public final class G5ApplicationId {

    private final String id;

    public G5ApplicationId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof G5ApplicationId && id.equals(((G5ApplicationId) other).id);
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
