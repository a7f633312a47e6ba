/*
 * Every touch event of the view goes into a GestureDetector, built lazily on the first event
 * because only then are a View and its Context at hand. The detector's callbacks map confirmed
 * single taps, double taps and long presses onto the TouchCallback.
 */
package com.dravivia.doorbell.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a view's single taps, double taps and long presses apart and hands each to its callback.
 */
public class TouchListener implements View.OnTouchListener {

    public interface TouchCallback {
        void onDoubleClick();

        void onClick();

        void onLongClick();
    }

    private final TouchCallback callback;
    private GestureDetector detector;

    public TouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // One detector per listener, made with the context of the first view touched and reused
        // after that.
        if (detector == null) {
            detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true reports the down as handled, so the view keeps receiving the
                    // rest of the gesture.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // This fires only once the double-tap timeout passes with no second tap, so a
                    // double tap never also calls onClick.
                    callback.onClick();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    callback.onDoubleClick();
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    callback.onLongClick();
                }
            });
        }
        // The detector's result becomes the listener's return value, marking the events it handled
        // as consumed.
        return detector.onTouchEvent(event);
    }
}
