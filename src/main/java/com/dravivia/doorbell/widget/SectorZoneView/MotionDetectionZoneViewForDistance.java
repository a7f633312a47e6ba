package com.dravivia.doorbell.widget.SectorZoneView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The zone of a sensor set by distance: the half circle is cut into one band per distance the
 * sensor takes (1, 5, 10 and 15 m), and the fan is filled out to the band of the set distance; 0
 * (detection off) fills nothing. A distance between two bands reaches the nearer one.
 */
public class MotionDetectionZoneViewForDistance extends MotionDetectionZoneView {

    private final int[] distances;
    private int distance;

    public MotionDetectionZoneViewForDistance(Context context, AttributeSet attrs) {
        this(context, attrs, 1, 5, 10, 15);
    }

    protected MotionDetectionZoneViewForDistance(Context context, AttributeSet attrs, int... distances) {
        super(context, attrs);
        this.distances = distances;
    }

    /** The distance the sensor detects to, in metres; 0 is off. */
    public void setPIRDistanceValue(int distance) {
        this.distance = distance;
        invalidate();
    }

    /** How many bands the distance covers: the listed distances it reaches. */
    int bands() {
        int bands = 0;
        for (int d : distances) {
            if (distance >= d) bands++;
        }
        return bands;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] guides = new float[distances.length];
        for (int i = 0; i < distances.length; i++) {
            guides[i] = (i + 1f) / distances.length;
        }
        drawArea(canvas, guides);
        drawFan(canvas, radius() * bands() / distances.length, -90, 90);
        drawDevice(canvas);
    }
}
