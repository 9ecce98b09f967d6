// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.backgroundjob.espi;

/**
 * Why a background job did not complete normally.
 */
public final class BackgroundJobError {

    /**
     * Kind of the error.
     */
    public enum Kind {
        EXECUTION, HANDLER_NOT_FOUND, INTERRUPTED, CANCELLATION, UNKNOWN
    }

    private final Kind kind;
    private final String message;
    private final String causeMessage;

    public BackgroundJobError(Kind kind, String message) {
        this(kind, message, null);
    }

    public BackgroundJobError(Kind kind, String message, String causeMessage) {
        this.kind = kind;
        this.message = message;
        this.causeMessage = causeMessage;
    }

    public Kind getKind() {
        return kind;
    }

    public String getMessage() {
        return message;
    }
}
