package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pan-tilt stick: a round pad. A finger that presses and drags on it gives the direction from
 * the pad's centre as an angle in degrees, clockwise from the right on the screen (0 right, 90
 * down, 180 left, 270 up); lifting the finger ends the move.
 */
public class RockerView extends View {

    public interface OnAngleChangeListener {
        void onStart();

        void onAngleChanged(double angle);

        void onFinish();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int defaultSize;
    private OnAngleChangeListener listener;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1565C0"));
        defaultSize = (int) (160 * getResources().getDisplayMetrics().density);
    }

    /** The pad's size in pixels where the layout leaves it open. */
    public void setDefaultSize(int size) {
        defaultSize = size;
        requestLayout();
    }

    public void setOnAngleChangeListener(OnAngleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStart();
                angle(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                angle(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onFinish();
                return true;
            default:
                return true;
        }
    }

    /** Reports where the finger is, unless it is on the centre, which has no direction. */
    private void angle(MotionEvent event) {
        double dx = event.getX() - getWidth() / 2.0;
        double dy = event.getY() - getHeight() / 2.0;
        if (dx == 0 && dy == 0) {
            return;
        }
        double degrees = Math.toDegrees(Math.atan2(dy, dx));
        listener.onAngleChanged(degrees < 0 ? degrees + 360 : degrees);
    }
}
