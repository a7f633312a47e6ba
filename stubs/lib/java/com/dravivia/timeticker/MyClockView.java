// Stand-in for the time-ticker library's MyClockView (not served by any registry): a text view that
// counts down to an offer's end, shown as hours, minutes and seconds.
package com.dravivia.timeticker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class MyClockView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            show();
            if (running && endAt > System.currentTimeMillis()) handler.postDelayed(this, 1000);
        }
    };

    public MyClockView(Context context) {
        this(context, null);
    }

    public MyClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(0xFF333333);
    }

    /** The time left, in milliseconds. */
    public void setDownCountTime(long millis) {
        endAt = System.currentTimeMillis() + millis;
        show();
    }

    public void start() {
        running = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private void show() {
        long left = Math.max(0, endAt - System.currentTimeMillis()) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
    }
}
