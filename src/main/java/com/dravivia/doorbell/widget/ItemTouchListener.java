package com.dravivia.doorbell.widget;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a touch that starts on the list with the list, so that a card dragged sideways does not
 * turn the page the list sits in.
 */
public class ItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    private final RecyclerView recyclerView;

    public ItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && recyclerView.getParent() != null) {
            recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }
}
