package com.dravivia.doorbell.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.ToastHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the phone's network while a live view is open: every few seconds it checks the
 * connection and, when the phone has just lost it, tells the user that the live view cannot go on.
 */
public class DeviceMonitor {
    private static final long PERIOD_MS = 3000L;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer timer;
    private boolean connected = true;

    public DeviceMonitor(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("DeviceMonitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                check();
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    /** Stops the checks; the monitor can be started again. */
    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void check() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        if (connected && !now) {
            mainHandler.post(() -> ToastHelper.show(context, R.string.network_error));
        }
        connected = now;
    }
}
