/*
 * Draws a 270° track from canvas angle 135 (lower left) clockwise to 45 (lower right), fills the
 * share progress / max of it and puts the handle at the end of the fill. A touch becomes an angle
 * about the view's centre, is mapped onto the track and is stored through setProgress, which
 * clamps to 0..max. The listener hears only touches; setProgress called from code does not notify
 * it.
 */
package com.dravivia.doorbell.widget.mode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.doorbell.R;

/**
 * A sensitivity slider drawn as an arc (from the lower left round over the top to the lower right)
 * with a round handle (attribute handleSize): the finger moves the handle along the arc, and the
 * value runs from 0 at the left end to the maximum at the right.
 */
public class ArcSeekBar extends View {

    /** What the page hears: each new value, and the start and the end of a drag. */
    public interface OnProgressChangeListener {
        void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(ArcSeekBar seekBar);

        void onStopTrackingTouch(ArcSeekBar seekBar);
    }

    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float handleSize;
    private int max = 100;
    private int progress;
    private boolean touchable = true;
    private OnProgressChangeListener listener;

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcSeekBar);
        handleSize = a.getDimension(R.styleable.ArcSeekBar_handleSize, 12 * getResources().getDisplayMetrics().density);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is shrunk by one handle size on each side, so the handle, centred on the
        // track, stays inside the view.
        float size = Math.min(getWidth(), getHeight()) - handleSize * 2;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arc.set(left, top, left + size, top + size);
        paint.setStrokeWidth(handleSize / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, paint);
        paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        // Example: progress 50 of max 100 sweeps 135°, ending at 270°, straight above the centre,
        // where the handle is drawn.
        float sweep = SWEEP * progress / max;
        canvas.drawArc(arc, START_ANGLE, sweep, false, paint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) (arc.centerX() + Math.cos(angle) * size / 2),
                (float) (arc.centerY() + Math.sin(angle) * size / 2), handleSize / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Declines the touch, so no drag starts and the listener hears nothing.
            return false;
        }
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // Distance along the track from its start, in 0..360: a touch straight above the centre
        // has atan2 angle -90 and gives (-90 - 135 + 720) % 360 = 135, half of the track.
        double along = (angle - START_ANGLE + 720) % 360;
        if (along > SWEEP) {
            // Touches in the 90° gap at the bottom snap to the nearer end: past 315 to the start,
            // otherwise to the end, so a touch straight below (exactly 315) gives the maximum.
            along = along > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the handle goes where the finger is
            case MotionEvent.ACTION_MOVE:
                // Rounds to the nearest step; the listener is told on every move, even when the
                // value has not changed.
                setProgress((int) Math.round(max * along / SWEEP));
                if (listener != null) listener.onProgressChanged(this, progress, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return true;
        }
    }
}
