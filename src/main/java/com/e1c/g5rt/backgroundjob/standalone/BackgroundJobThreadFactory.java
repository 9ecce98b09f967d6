package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.annotations.Nonnull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factory for threads executing background jobs. Threads get names with prefix "BackgroundJob-" and a sequence
 * number.
 */
public final class BackgroundJobThreadFactory implements ThreadFactory {
    private static final String THREAD_NAME_PREFIX = "BackgroundJob-";

    private final AtomicInteger counter = new AtomicInteger();

    @Override
    public Thread newThread(@Nonnull Runnable task) {
        // Numbering starts at 1 and is kept per factory instance, so two factories both name a
        // thread BackgroundJob-1.
        return new Thread(task, THREAD_NAME_PREFIX + counter.incrementAndGet());
    }
}
