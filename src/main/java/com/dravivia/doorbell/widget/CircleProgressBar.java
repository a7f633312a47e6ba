/*
 * Draws a gray full-circle track with a green arc on top whose sweep follows the progress.
 * setProgress clamps the value and invalidates, and onDraw works out the bounds from the current
 * size on every draw.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100 (a download's percentage).
 */
public class CircleProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels turned into real pixels, for example 12 px at a density
        // of 3.
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0xFFE0E0E0);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(0xFF2E7D32);
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the progress, kept within 0 to 100, and redraws. */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0, and the sweep never
        // passes one full turn.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by half its width keeps it inside
        // the view instead of clipped at the sides.
        float inset = arc.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // -90 degrees is the top. Progress 25 sweeps 360 * 25 / 100 = 90 degrees, to three
        // o'clock; the float literal keeps the fraction, so 33 gives 118.8 degrees.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, arc);
    }
}
