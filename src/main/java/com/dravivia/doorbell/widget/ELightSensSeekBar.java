package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The light-sensing slider of the monitor page: the light level (0 to 10, in the device's steps of
 * ten, see DeviceInfo.progressToBulbSensor) at which the device turns its light on, set with the
 * finger, and a ring on the track where the light the device measures now stands
 * (setCycleProgress).
 */
public class ELightSensSeekBar extends View {

    public static final int MAX = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 1;
    private float cycleProgress;

    public ELightSensSeekBar(Context context) {
        this(context, null);
    }

    public ELightSensSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public float getCycleProgress() {
        return cycleProgress;
    }

    /** The light the device measures now, on the slider's scale. */
    public void setCycleProgress(float cycleProgress) {
        this.cycleProgress = Math.max(0f, Math.min(MAX, cycleProgress));
        invalidate();
    }

    private float xOf(float value) {
        float r = getHeight() / 4f;
        float start = getPaddingLeft() + r;
        float end = getWidth() - getPaddingRight() - r;
        return start + (end - start) * value / MAX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float r = getHeight() / 4f;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(r / 2f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(0), y, xOf(MAX), y, paint);
        paint.setColor(isEnabled() ? Color.rgb(0xF9, 0xA8, 0x25) : Color.GRAY);
        canvas.drawLine(xOf(0), y, xOf(progress), y, paint);
        canvas.drawCircle(xOf(progress), y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(xOf(cycleProgress), y, r * 0.7f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float start = xOf(0);
        float end = xOf(MAX);
        float fraction = Math.max(0f, Math.min(1f, (event.getX() - start) / Math.max(1f, end - start)));
        setProgress(Math.round(fraction * MAX));
        return true;
    }
}
