package app.cache.scheduled;

import rx.Scheduler;

/*
Base class holding an optional scheduler.
 */
class SchedulerBase {
    /*
    Null when no scheduler was given.
     */
    protected final Scheduler scheduler;

    /**
     * Leaves the scheduler null, so subclasses built this way have none.
     */
    SchedulerBase() {
        scheduler = null;
    }

    SchedulerBase(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
