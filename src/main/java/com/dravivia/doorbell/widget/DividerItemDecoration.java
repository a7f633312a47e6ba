package com.dravivia.doorbell.widget;

import android.content.Context;

/**
 * Leaves a gap of the given pixels below every row of a list and fills it with the colour: the
 * coloured SpaceItemDecoration under the name the lists use.
 */
public class DividerItemDecoration extends SpaceItemDecoration {

    public DividerItemDecoration(Context context, int colorRes, int height) {
        super(context, colorRes, height);
    }
}
