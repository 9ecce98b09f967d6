// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.Objects;

/**
 * Identifies a keyed background job of an application.
 */
public final class BackgroundJobId {

    private final G5ApplicationId applicationId;
    private final String key;

    public BackgroundJobId(G5ApplicationId applicationId, String key) {
        this.applicationId = applicationId;
        this.key = key;
    }

    public G5ApplicationId getApplicationId() {
        return applicationId;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BackgroundJobId && applicationId.equals(((BackgroundJobId) other).applicationId)
                && key.equals(((BackgroundJobId) other).key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(applicationId, key);
    }
}
