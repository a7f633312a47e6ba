package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row that a finger slides to the left to show the actions behind it: the first child is
 * the actions, the last the row itself. The screen it is shown on hears of it when that screen is
 * a SwipeListener.
 */
public class SwipeView extends FrameLayout {

    /** Told when a row slides open, slides shut, or leaves the screen. */
    public interface SwipeListener {
        void onSwipeOpened(SwipeView view);

        void onSwipeClosed(SwipeView view);

        void onSwipeRemoved(SwipeView view);
    }

    private final SwipeListener listener;
    private float downX;
    private float startTranslation;
    private boolean open;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = context instanceof SwipeListener ? (SwipeListener) context : null;
    }

    /** How far the row slides: the width of the actions behind it. */
    private float reach() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private View row() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /** Slides the row shut. */
    public void close() {
        slideTo(false);
    }

    private void slideTo(boolean toOpen) {
        View row = row();
        if (row != null) row.setTranslationX(toOpen ? -reach() : 0);
        if (open != toOpen) {
            open = toOpen;
            if (listener != null) {
                if (toOpen) listener.onSwipeOpened(this);
                else listener.onSwipeClosed(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startTranslation = row() == null ? 0 : row().getTranslationX();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View row = row();
        if (row == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = row.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                row.setTranslationX(Math.max(-reach(), Math.min(0, startTranslation + event.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slideTo(row.getTranslationX() < -reach() / 2);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) listener.onSwipeRemoved(this);
    }
}
