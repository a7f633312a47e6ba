package com.dravivia.doorbell.lifecycle;

/**
 * Knows when the app last came back to the front.
 */
public class AppForegroundTracker {

    private static final AppForegroundTracker instance = new AppForegroundTracker();

    private long lastForegroundTime;

    public static AppForegroundTracker getInstance() {
        return instance;
    }

    public void onForeground() {
        lastForegroundTime = System.currentTimeMillis();
    }
}
