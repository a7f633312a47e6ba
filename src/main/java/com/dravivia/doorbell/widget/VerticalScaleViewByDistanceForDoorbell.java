/*
 * Draws a vertical slider: tick dots joined by a line, a text label to the left of each tick, and
 * a filled cursor dot on the selected index. Vertical touches become an index, which is reported
 * through ValueCallBack. onMeasure must run before onDraw and before touch handling, because it
 * sets tickSpacing from the view height and max; onDraw then derives each tick's y from that
 * spacing and topPadding and records where the cursor goes. setValue maps device levels to
 * indices, touches set the index directly, and the offline flag greys the cursor and blocks
 * touches behind a throttled toast.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.DisplayUtils;

public class VerticalScaleViewByDistanceForDoorbell extends View {

    Context context;

    /**
     * Horizontal shift of the axis to the right of the view's centre; initialize replaces the
     * default with 13dp.
     */
    private int centerOffset = 10;
    private int viewWidth, viewHeight;
    private Paint linePaint;
    private Paint cursorPaint;
    private Paint labelPaint;
    private Paint offlineCursorPaint;
    private int strokeWidth;
    private int labelOffset;
    private int cursorRadius;
    private int tickRadius;
    private int topPadding;
    /**
     * Set by onDraw only when the loop reaches the index in value, so an index outside min..max
     * leaves the cursor where it was last drawn.
     */
    private int cursorY;
    int textHalfHeight;
    private int centerX;

    int min = 0;
    int max = 2;
    /**
     * A tick index counted from 0 at the top, not a device level; setValue translates levels into
     * it.
     */
    int value = 1;

    private int textSize = 11;
    /**
     * Placeholder until onMeasure replaces it with the height-derived spacing.
     */
    private int tickSpacing = 28;

    boolean touchable = true;
    /**
     * Y of the last tick drawn, used as the lower end of the axis line.
     */
    protected int lastTickY;

    ValueCallBack callback;
    public interface ValueCallBack{
        void onValueChanged(int cureentValue);
    }

    /**
     * Time in milliseconds of the last offline toast, used to throttle repeats.
     */
    long lastToastTime = 0;

    public VerticalScaleViewByDistanceForDoorbell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initialize(context, attrs);
    }

    private void initialize(Context ctx, AttributeSet attrs) {

        this.context=ctx;
        labelOffset = DisplayUtils.dpToPx(ctx, 17);
        strokeWidth = DisplayUtils.dpToPx(context, 2);
        cursorRadius = DisplayUtils.dpToPx(context, 8);
        tickRadius = DisplayUtils.dpToPx(context, 5);
        topPadding = DisplayUtils.dpToPx(context, 10);

        centerOffset= DisplayUtils.dpToPx(context,13);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.line));
        linePaint.setStrokeWidth(strokeWidth);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(getResources().getColor(R.color.scale_cursor));
        cursorPaint.setTextSize( DisplayUtils.spToPx(context, textSize) );

        offlineCursorPaint= new Paint();
        offlineCursorPaint.setAntiAlias(true);
        offlineCursorPaint.setColor(getResources().getColor(R.color.tick));
        offlineCursorPaint.setTextSize( DisplayUtils.spToPx(context, textSize) );

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setColor(getResources().getColor(R.color.line));
        labelPaint.setTextSize( DisplayUtils.spToPx(context, textSize) );

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed on every draw so it follows the measured width, e.g. width 400 with a 26px
        // offset gives 226.
        centerX = this.getMeasuredWidth() / 2+centerOffset;

        int height = this.getMeasuredHeight();

        for (int i = min; i < max+1; ++i) {

            // Both branches add topPadding, so with spacing 130 and padding 20 the ticks for 0, 1
            // and 2 land at 20, 150 and 280.
            int y = tickSpacing * (i - min);
            if( y == 0 ) y += topPadding;
            else y += topPadding;

            if (i == value) cursorY = y;

            lastTickY = y;

            if(y>0 || y < height){
                //a tick
                canvas.drawCircle(centerX, y, tickRadius, linePaint);
            }

            // Index 3 is labelled only if setMax raises max to 3 or more, since the loop stops at
            // max.
            if (i == 3) {
                // Labels are right-aligned, so the text ends labelOffset left of the axis; the
                // baseline sits a quarter of the text size below the tick.
                canvas.drawText("OFF", centerX-labelOffset, y + textHalfHeight/2, labelPaint);
            }else if (i == 2){
                canvas.drawText(context.getResources().getString(R.string.high), centerX-labelOffset, y + textHalfHeight/2, labelPaint);
            }
            else if (i == 1){
                canvas.drawText(context.getResources().getString(R.string.low), centerX-labelOffset, y + textHalfHeight/2, labelPaint);
            }

            else if ( i == 0) {
                canvas.drawText(context.getResources().getString(R.string.mute), centerX-labelOffset, y + textHalfHeight/2, labelPaint);
            }

        }

        // The axis runs from the first tick to the last, so it has to be drawn after the loop has
        // set lastTickY.
        canvas.drawLine(centerX, topPadding, centerX, lastTickY, linePaint);
        if(showCursor) {
            if (offline) {
                canvas.drawCircle(centerX, cursorY, cursorRadius, offlineCursorPaint);
            } else {
                canvas.drawCircle(centerX, cursorY, cursorRadius, cursorPaint);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Without an exact width the view asks for 200dp, rounded, e.g. density 2.0 gives
            // 400px.
            viewWidth = (int) (200 * density + 0.5);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without an exact height the view takes the full screen height in pixels.
            viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        setMeasuredDimension(viewWidth, viewHeight);
        textHalfHeight = DisplayUtils.spToPx(context, textSize) / 2;
        // The padded height is split evenly across max gaps, e.g. (300 - 40) / 2 = 130; max must
        // not be 0 or this divides by zero.
        tickSpacing=(viewHeight-topPadding*2) / max;
    }

    public void setSetValueCallBack(ValueCallBack callBack){
        this.callback = callBack;
    }

    public void setMin(int mi){
        this.min = mi;
    }

    public void setTouchable(boolean isTouchable){
        this.touchable = isTouchable;
    }

    boolean showCursor = true;

    /**
     * Only levels 15, 5 and 1 change the index (to 2, 1 and 0); any other level keeps the previous
     * index but still shows the cursor.
     */
    public void setValue(int value){
        showCursor = true;
        if(value == 0){
            // Level 0 hides the cursor and leaves the index unchanged.
            showCursor = false;
        }
        else if(value == 15){
            this.value = 2;
        }else if(value == 5){
            this.value = 1;
        }else if(value == 1){
            this.value = 0;
        }
        invalidate();
    }

    public void setMax(int max){
        this.max = max;
    }

    boolean offline = false;
    public void setDeviceOffline(boolean offline){
        this.offline = offline;
        invalidate();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!touchable){
            // The event is still consumed, so touches are swallowed rather than passed on to
            // parent views.
            return true;
        }
        if(offline){
            // A toast is shown at most once every 2000ms, however many events arrive.
            if(System.currentTimeMillis() - lastToastTime> 2000) {
                Toast.makeText(context, R.string.device_offline, Toast.LENGTH_LONG).show();
                lastToastTime = System.currentTimeMillis();
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch position maps to the nearest tick index, e.g. y 270 with top padding 20
                // and spacing 130 gives 2.
                value = min + Math.round((event.getY() - topPadding) / tickSpacing);
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag position is re-read on each move, so the cursor snaps from tick to
                // tick.
                value = min + Math.round((event.getY() - topPadding) / tickSpacing);
                invalidate();
                // A drag well above the top tick gives a negative index. It is raised to 0 before
                // reporting, and an index past max is lowered to max.
                if(value <= 0){
                    value = 0;
                }
                if(value > max){
                    value = max;
                }
                // callback is used without a null check, so setSetValueCallBack must be called
                // before any drag or release reaches this point.
                callback.onValueChanged(value);
                break;
            case MotionEvent.ACTION_UP:

                System.out.println("ddd value="+value);
                invalidate();
                if(value <= 0){
                    value = 0;
                }
                if(value > max){
                    value = max;
                }
                // A tap with no move reports the index from ACTION_DOWN after the same clamping.
                callback.onValueChanged(value);
                break;
        }
        return true;
    }

}
