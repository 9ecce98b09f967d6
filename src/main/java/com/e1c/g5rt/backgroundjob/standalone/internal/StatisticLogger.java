/*
 * Writes per-application executor statistics to the trace log, throttled to one snapshot per
 * 30-second period shared by all callers. The timestamp starts at construction, so nothing is
 * logged during the first period after the service is created.
 */
package com.e1c.g5rt.backgroundjob.standalone.internal;

import com.e1c.g5rt.appengine.core.backgroundjob.espi.BackgroundJobsStatistic;
import com.e1c.g5rt.backgroundjob.standalone.IBackgroundJobExecutorService;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.Duration;

/**
 * Logger for {@link BackgroundJobsStatistic}.
 *
 */
public final class StatisticLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger("Jobs.Background");
    /**
     * Kept in nanoseconds because it is compared with differences of System.nanoTime.
     */
    private static final long TRACE_PERIOD = Duration.ofSeconds(30).toNanos();

    private final IBackgroundJobExecutorService executorService;
    private final AtomicLong traceTime = new AtomicLong(System.nanoTime());

    StatisticLogger(IBackgroundJobExecutorService executorService) {
        this.executorService = executorService;
    }

    void trace() {
        // Unlocked pre-check skips the lock entirely when tracing is off or the period has not
        // elapsed.
        if (LOGGER.isTraceEnabled() && System.nanoTime() - traceTime.get() > TRACE_PERIOD) {
            Collection<BackgroundJobsStatistic> statistic = null;
            synchronized (this) {
                // Re-checked under the lock so that of several threads passing the pre-check
                // together only the first fetches statistics; the rest see the new time and log
                // nothing.
                if (System.nanoTime() - traceTime.get() > TRACE_PERIOD) {
                    try {
                        statistic = executorService.getStatistic();
                    } catch (Exception ignore) {
                        // A failed fetch leaves traceTime unchanged, so the next call retries
                        // instead of waiting another period.
                        return;
                    }
                    traceTime.set(System.nanoTime());
                }
            }

            // Logging runs outside the lock, and statistic stays null for threads that lost the
            // race.
            if (statistic != null) {
                for (BackgroundJobsStatistic item : statistic) {
                    LOGGER.trace("action=BACKGROUND_JOB_STATISTIC,application={},permits={},completed={},"
                            + "running={},waiting={},threads={}",
                        item.getApplicationId(),
                        item.getMaxThreadsCount(),
                        item.getCompletedJobsCount(),
                        item.getRunningJobsCount(),
                        item.getWaitingJobsCount(),
                        item.getUsedThreadsCount());
                }
            }
        }
    }
}
