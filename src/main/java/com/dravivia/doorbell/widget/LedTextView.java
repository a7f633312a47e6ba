/*
 * Counts a device's LED seconds down once a second on a daemon Timer thread, writing each new
 * value back to the Device and showing it as a duration on the UI thread. setDevice seeds the
 * count from the device. start marks the device as timing and begins ticking after one second. At
 * zero the ticker stops and the timing flag is cleared.
 */
package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dravivia.doorbell.model.Device;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The countdown of a device's LED on its card: the seconds left, one less each second, until the
 * LED goes off.
 */
public class LedTextView extends AppCompatTextView {

    /**
     * Used only to reach the UI thread; without it, show posts through this view.
     */
    private Activity activity;
    private Device device;
    private long timer;
    private Timer ticker;

    public LedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public void setDevice(Device device) {
        this.device = device;
        this.timer = device.getLedSeconds();
    }

    /** Seconds left. */
    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public synchronized void start() {
        // Cancels any running ticker first, so a second start never leaves two counting.
        stop();
        if (device != null) {
            device.setLedTiming(true);
        }
        ticker = new Timer(true);
        ticker.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 1000, 1000);
        show();
    }

    public synchronized void stop() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
    }

    private void tick() {
        // Clamped at zero: starting from 2 shows 1, then 0, then stops; a count already at 0 stops
        // on the first tick.
        timer = Math.max(0, timer - 1);
        if (device != null) {
            device.setLedSeconds((int) timer);
        }
        if (timer == 0) {
            stop();
            if (device != null) {
                device.setLedTiming(false);
            }
        }
        show();
    }

    private void show() {
        // tick runs on the Timer's thread, so the text must be set from the UI thread.
        Runnable update = () -> setText(DeviceInfo.formatDuration((int) timer));
        if (activity != null) {
            activity.runOnUiThread(update);
        } else {
            post(update);
        }
    }
}
