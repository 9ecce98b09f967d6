/*
 * Builds plain BackgroundJobFuture instances for the standalone service; the application id and
 * user name are ignored.
 */
package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobUpdatableFuture;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.backgroundjob.standalone.internal.BackgroundJobFuture;

/**
 * Factory to create {@link IBackgroundJobUpdatableFuture}.
 *
 */
public final class StandaloneBackgroundJobFutureFactory implements IBackgroundJobFutureFactory {

    @Override
    public IBackgroundJobUpdatableFuture create(G5ApplicationId applicationId, @Nullable String userName,
            @Nullable IBackgroundJobFuture.ICompleteCallback jobCompleteCallback) {
        BackgroundJobFuture future = new BackgroundJobFuture();
        // The interface parameter is non-null by package default, but this implementation also
        // accepts null and then registers no callback.
        if (jobCompleteCallback != null) {
            future.whenComplete(jobCompleteCallback);
        }
        return future;
    }
}
