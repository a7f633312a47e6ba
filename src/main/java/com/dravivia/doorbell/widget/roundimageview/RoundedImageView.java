/*
 * Draws its image clipped to a rounded rectangle the size of the view, with corners of a fixed
 * radius in density-independent pixels.
 */
package com.dravivia.doorbell.widget.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with rounded corners: the device's cover on its card.
 */
public class RoundedImageView extends AppCompatImageView {

    private static final float RADIUS_DP = 8f;

    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns the 8 dp radius into pixels on each draw; at a display density of 2.0 the corners
        // get a 16 px radius.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        // The bounds and path are rebuilt from the current size on every draw, so a resized view
        // rounds its new corners.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving before the clip and restoring after the image keeps the rounded clip from
        // applying to anything drawn on the canvas afterwards.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
