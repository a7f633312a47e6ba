package com.dravivia.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The pan-tilt panel of the two-channel live view: the area that holds the rocker, shown in place
 * of the bottom controls while the pan-tilt button is on.
 */
public class PannelView extends RelativeLayout {

    public PannelView(Context context) {
        super(context);
    }

    public PannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
