package app.cache.scheduled;

import app.cache.CacheSession;
import rx.Scheduler;

/**
 * Wraps a {@link CacheSession} together with an optional scheduler.
 */
public class CacheHolder extends SchedulerBase {
    private final CacheSession cache;

    /**
     * Calls the no-argument base constructor implicitly, so the scheduler stays null.
     */
    public CacheHolder(CacheSession cache) {
        this.cache = cache;
    }

    public CacheHolder(CacheSession cache, Scheduler scheduler) {
        super(scheduler);
        this.cache = cache;
    }
}
