// Stand-in for SpinKit's SpinKitView (com.github.ybq:Android-SpinKit, which no registry serves):
// the animated "loading" dots become a plain indeterminate progress bar.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
