package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobFuture;
import com.e1c.g5rt.appengine.core.backgroundjob.espi.IBackgroundJobUpdatableFuture;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * Factory to create {@link IBackgroundJobUpdatableFuture}.
 *
 */
public interface IBackgroundJobFutureFactory {

    /**
     * Create background job future.
     *
     * @param applicationId
     *            application identifier for background job
     * @param userName
     *            user name for background job, can be <b>null</b>
     * @param jobCompleteCallback
     *            complete callback
     * @return {@link IBackgroundJobUpdatableFuture}
     */
    IBackgroundJobUpdatableFuture create(G5ApplicationId applicationId, @Nullable String userName,
            IBackgroundJobFuture.ICompleteCallback jobCompleteCallback);
}
