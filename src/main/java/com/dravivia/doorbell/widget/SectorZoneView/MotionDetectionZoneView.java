package com.dravivia.doorbell.widget.SectorZoneView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravivia.doorbell.R;

/**
 * What the motion sensor sees, from above: the device sits at the middle of the left edge and
 * looks right, over a half circle (the view is half as wide as it is tall). The part it detects
 * in is filled: the fan between two angles, in degrees clockwise from straight ahead (-90 is up,
 * 90 down), as SectorZoneBuilder gives one per level. It only shows a value; touches pass through.
 */
public class MotionDetectionZoneView extends View {

    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint detectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint devicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle, endAngle;

    public MotionDetectionZoneView(Context context) {
        this(context, null);
    }

    public MotionDetectionZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setColor(getResources().getColor(R.color.motion_zone_area));
        guidePaint.setColor(getResources().getColor(R.color.motion_zone_guide));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        detectPaint.setColor(getResources().getColor(R.color.motion_zone_detect));
        devicePaint.setColor(getResources().getColor(R.color.motion_zone_device));
    }

    /** The fan the sensor detects in; equal angles show none (detection off). */
    public void setSector(float start, float end) {
        this.startAngle = start;
        this.endAngle = end;
        invalidate();
    }

    /** The half circle's radius: the view's width, or half its height when that is less. */
    protected float radius() {
        return Math.max(0, Math.min(getWidth(), getHeight() / 2f) - getResources().getDisplayMetrics().density * 2);
    }

    /** Fills the fan between the angles out to the radius, from the device. */
    protected void drawFan(Canvas canvas, float radius, float start, float end) {
        if (radius <= 0 || end <= start) return;
        float cy = getHeight() / 2f;
        oval.set(-radius, cy - radius, radius, cy + radius);
        canvas.drawArc(oval, start, end - start, true, detectPaint);
    }

    /** The half circle the sensor can see, with guide arcs at the given fractions of its radius. */
    protected void drawArea(Canvas canvas, float... guides) {
        float r = radius(), cy = getHeight() / 2f;
        oval.set(-r, cy - r, r, cy + r);
        canvas.drawArc(oval, -90, 180, true, areaPaint);
        for (float g : guides) {
            oval.set(-r * g, cy - r * g, r * g, cy + r * g);
            canvas.drawArc(oval, -90, 180, false, guidePaint);
        }
        canvas.drawLine(0, cy - r, 0, cy + r, guidePaint);
    }

    /** The device, a small block on the wall at the fan's point. */
    protected void drawDevice(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density, cy = getHeight() / 2f;
        canvas.drawRoundRect(new RectF(0, cy - 12 * d, 6 * d, cy + 12 * d), 2 * d, 2 * d, devicePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArea(canvas, 1 / 3f, 2 / 3f);
        drawFan(canvas, radius(), startAngle, endAngle);
        drawDevice(canvas);
    }
}
