package com.dravivia.doorbell.widget.SectorZoneView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The distance zone of a doorbell's sensor, which takes three distances: 1, 5 and 15 m.
 */
public class MotionDetectionZoneViewByDistanceForDoorbell extends MotionDetectionZoneViewForDistance {

    public MotionDetectionZoneViewByDistanceForDoorbell(Context context, AttributeSet attrs) {
        super(context, attrs, 1, 5, 15);
    }

    /** Draws the zone again. */
    public void refresh() {
        invalidate();
    }
}
