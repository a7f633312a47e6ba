package com.dravivia.doorbell.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.activity.RegisterOrLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, oldest first, and how many of them are in front: BaseActivity tells
 * from these counts when the whole app has gone to the background.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();
    private int resumedCount = 0;

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The screen in front, or null when none is open. */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Closes every open screen of the class. */
    public synchronized void finishActivity(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (cls.isInstance(activity)) activity.finish();
        }
    }

    /** Same as getTopActivity. */
    public Activity currentActivity() {
        return getTopActivity();
    }

    public synchronized void onActivityResumed() {
        resumedCount++;
    }

    public synchronized void onActivityPaused() {
        if (resumedCount > 0) resumedCount--;
    }

    /** Open screens that are not in front. */
    public synchronized int getPausedCount() {
        return activities.size() - resumedCount;
    }

    public synchronized int getActivityCount() {
        return activities.size();
    }

    /**
     * The stack's extent: how many screens are open. It is wider than it is high
     * ({@link #getHeight()}, the screens not in front) while a screen of the app is in front.
     */
    public synchronized int getWidth() {
        return activities.size();
    }

    public synchronized int getHeight() {
        return getPausedCount();
    }

    /** The session has ended (relogin, password changed): back to the login form. */
    public void backToLogin(Activity activity) {
        toLogin(activity);
    }

    /** The account was deleted or signed out from its security page: back to the login form. */
    public void restartToLogin(Activity activity) {
        toLogin(activity);
    }

    /** The user logged out: back to the login form. */
    public void logout(Context context) {
        toLogin(context);
    }

    /**
     * Drops the saved session, closes every screen and opens the login form, the app's login
     * entry.
     */
    private void toLogin(Context context) {
        PrefsUtils.putString(context, "session_id", "");
        DoorbellApplication.clearSession();
        Intent intent = new Intent(context, RegisterOrLogin.class);
        intent.putExtra("show_privacy_this_time", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        finishAll();
    }

    private void finishAll() {
        List<Activity> open;
        synchronized (this) {
            open = new ArrayList<>(activities);
        }
        for (Activity a : open) {
            a.finish();
        }
    }
}
