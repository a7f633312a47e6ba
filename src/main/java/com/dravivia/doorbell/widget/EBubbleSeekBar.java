package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The human-detection sensitivity slider of the motion pages: a horizontal track from 15 to 50
 * with a round thumb and, above it, a bubble with the value. While a finger drags it the listener
 * hears onStartTrackingTouch with each new value; when the finger lifts it hears
 * onStopTrackingTouch and then onProgressChanged with the value it settled on.
 */
public class EBubbleSeekBar extends View {

    /** What the page hears from the slider. */
    public interface OnProgressChangedListener {
        /** The value moves under the finger. */
        void onStartTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        /** The value the slider settled on once the finger lifted. */
        void onProgressChanged(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        /** The finger lifted. */
        void onStopTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int min = 15;
    private int max = 50;
    private int progress = 25;
    private boolean touchable = true;
    private OnProgressChangedListener listener;

    public EBubbleSeekBar(Context context) {
        this(context, null);
    }

    public EBubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    public float getProgressFloat() {
        return progress;
    }

    /** Shows the value, held within the slider's range; the listener is not told. */
    public void setProgress(int progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    /** False: the slider shows its value but does not follow the finger. */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return getHeight() / 6f;
    }

    private float trackStart() {
        return getPaddingLeft() + radius();
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - radius();
    }

    private float thumbX() {
        return trackStart() + (trackEnd() - trackStart()) * (progress - min) / (float) (max - min);
    }

    private int progressAt(float x) {
        float fraction = (x - trackStart()) / Math.max(1f, trackEnd() - trackStart());
        fraction = Math.max(0f, Math.min(1f, fraction));
        return Math.round(min + fraction * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 2f / 3f;
        float r = radius();
        paint.setStrokeWidth(r / 2f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), y, trackEnd(), y, paint);
        paint.setColor(isEnabled() ? Color.rgb(0x2E, 0x7D, 0x32) : Color.GRAY);
        canvas.drawLine(trackStart(), y, thumbX(), y, paint);
        canvas.drawCircle(thumbX(), y, r, paint);
        paint.setTextSize(r * 1.6f);
        canvas.drawText(String.valueOf(progress), thumbX(), y - r * 1.6f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int value = progressAt(event.getX());
                if (value != progress || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setProgress(value);
                    if (listener != null) {
                        listener.onStartTrackingTouch(this, progress, progress, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(progressAt(event.getX()));
                if (listener != null) {
                    listener.onStopTrackingTouch(this, progress, progress);
                    listener.onProgressChanged(this, progress, progress, true);
                }
                return true;
            default:
                return true;
        }
    }
}
