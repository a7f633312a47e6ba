package com.dravivia.onlinehelp.widget;

import android.app.Activity;

/**
 * The soft keyboard's opening and closing under the official question screen's names: the same
 * watch as SoftKeyBoardListener.
 */
public class KeyboardHeightWatcher {

    public interface Listener {
        void onShown(int height);

        void onHidden(int height);
    }

    private final SoftKeyBoardListener watch;

    public KeyboardHeightWatcher(Activity activity) {
        watch = new SoftKeyBoardListener(activity);
    }

    public void setListener(Listener listener) {
        watch.setCallback(new SoftKeyBoardListener.SoftKeyboardCallback() {
            @Override
            public void onKeyboardShow(int height) {
                listener.onShown(height);
            }

            @Override
            public void onKeyboardHide(int height) {
                listener.onHidden(height);
            }
        });
    }
}
