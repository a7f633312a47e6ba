/*
 * Watches the window's layout passes and compares the visible frame's height with the last height
 * it recorded. A drop of more than 200 pixels is reported as the keyboard showing, and a rise of
 * more than 200 as it hiding, each with the difference as the height. Changes that happen before a
 * callback is set still move the recorded height.
 */
package com.dravivia.onlinehelp.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, with its height: the visible part of the
 * screen's window shrinks by more than 200 pixels when it opens.
 */
public class SoftKeyBoardListener {

    public interface SoftKeyboardCallback {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    private final View rootView;
    private int visibleHeight;
    private SoftKeyboardCallback callback;

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                // Zero means no baseline yet, so the first layout pass only records one and
                // reports nothing.
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                // Example: a baseline of 1920 and a frame of 1100 give 820, so show(820) fires and
                // 1100 becomes the baseline; going back to 1920 then fires hide(820). Changes of
                // 200 or less keep the old baseline.
                if (visibleHeight - height > 200) {
                    if (callback != null) callback.onKeyboardShow(visibleHeight - height);
                    visibleHeight = height;
                } else if (height - visibleHeight > 200) {
                    if (callback != null) callback.onKeyboardHide(height - visibleHeight);
                    visibleHeight = height;
                }
            }
        });
    }

    public void setCallback(SoftKeyboardCallback callback) {
        this.callback = callback;
    }
}
