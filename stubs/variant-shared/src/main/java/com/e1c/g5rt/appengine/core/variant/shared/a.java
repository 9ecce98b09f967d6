// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.variant.shared;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.utils.common.Closeable;

import org.slf4j.MDC;

/**
 * Application context: puts the application id into the MDC key "appId" for a scope.
 */
public final class a {

    private static final String APP_ID = "appId";

    private a() {
    }

    public static Closeable a(G5ApplicationId applicationId) {
        return a(applicationId.toString());
    }

    /**
     * The returned scope restores the previous value on close.
     */
    public static Closeable a(String appId) {
        final String previous = MDC.get(APP_ID);
        MDC.put(APP_ID, appId);
        return () -> {
            if (previous == null) {
                MDC.remove(APP_ID);
            } else {
                MDC.put(APP_ID, previous);
            }
        };
    }
}
