package com.dravivia.doorbell.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the live picture. While moving is enabled (the full-screen picture without its controls)
 * two fingers zoom the picture in, up to four times, and one finger moves the zoomed picture
 * within its frame; once moving is disabled the picture goes back to its plain size.
 */
public class ZoomLayout extends FrameLayout {
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private boolean enableMove;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                apply(0, 0);
                return true;
            }
        });
    }

    public void setEnableMove(boolean enableMove) {
        this.enableMove = enableMove;
        if (!enableMove) {
            scale = 1f;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setScaleX(1f);
                child.setScaleY(1f);
                child.setTranslationX(0f);
                child.setTranslationY(0f);
            }
        }
    }

    /** The configuration shows the screen in landscape. */
    public boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enableMove && (event.getPointerCount() > 1 || scale > 1f) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableMove) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    apply(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /** Scales each child and moves it by (dx, dy), keeping the zoomed picture over its frame. */
    private void apply(float dx, float dy) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float maxX = child.getWidth() * (scale - 1f) / 2f;
            float maxY = child.getHeight() * (scale - 1f) / 2f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(Math.max(-maxX, Math.min(maxX, child.getTranslationX() + dx)));
            child.setTranslationY(Math.max(-maxY, Math.min(maxY, child.getTranslationY() + dy)));
        }
    }
}
