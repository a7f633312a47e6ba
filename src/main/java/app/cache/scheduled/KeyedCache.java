package app.cache.scheduled;

import app.cache.Cache;
import rx.Scheduler;

/**
 * Wraps a {@link Cache} together with an optional scheduler.
 */
public class KeyedCache<T, K> extends SchedulerBase {
    private final Cache<T,K> cache;

    public KeyedCache(Cache<T,K> cache) {
        // Passing null gives the same state as the no-argument base constructor.
        this(cache, null);
    }

    public KeyedCache(Cache<T,K> cache, Scheduler scheduler) {
        super(scheduler);
        this.cache = cache;
    }
}
